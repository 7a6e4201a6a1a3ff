/*
 * Builds a QBU_FolderView in a Robolectric activity. One folder and two files are added out of
 * order, and the files are sorted by title. The tests check, through the view's adapter, what each
 * grid slot shows and which listener call each click gives. Listener calls are written as strings
 * into events, so each test asserts order and content by index.
 */
package com.lanmetro.base.ui.widget.folderview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.widget.basetype.QBU_FolderItemInfo;
import com.lanmetro.base.ui.widget.recycleview.viewholder.QBU_BaseViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The folder grid: folders first, padding to the end of their row, sorted files, clicks and selection. */
@RunWith(RobolectricTestRunner.class)
public class QBU_FolderViewTest {
    private QBU_FolderView view;
    /**
     * Entries read "click <position> <attached>" or "select <position> <selected> <attached>",
     * where attached is the third argument given to addItem.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new QBU_FolderView(activity);
        view.setOnItemClickListener(new QBU_FolderViewListener.OnItemClickListener() {
            @Override
            public int onItemClick(int position, Object attached) {
                events.add("click " + position + " " + attached);
                return 0;
            }
        });
        view.setOnItemSelectListener(new QBU_FolderViewListener.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position, boolean selected, Object attached) {
                events.add("select " + position + " " + selected + " " + attached);
            }
        });
        view.addItem(QBU_FolderView.VIEW_TYPE_FILE, "b", "file-b");
        view.addItem(QBU_FolderView.VIEW_TYPE_FOLDER, "Docs", "folder");
        view.addItem(QBU_FolderView.VIEW_TYPE_FILE, "a", "file-a");
        // Orders by title, so "a" comes before "b" even though it was added after it.
        view.sortFileList(new Comparator<QBU_FolderItemInfo>() {
            @Override
            public int compare(QBU_FolderItemInfo o1, QBU_FolderItemInfo o2) {
                return o1.mTitle.compareTo(o2.mTitle);
            }
        });
        view.notifyDataSetChanged();
    }

    /**
     * Makes a new holder for the slot's view type and binds it. Tests can then read a slot's title
     * and listeners without laying the view out. Each call gives a fresh holder.
     */
    private QBU_BaseViewHolder bind(int position) {
        RecyclerView.Adapter adapter = view.getAdapter();
        QBU_BaseViewHolder holder = (QBU_BaseViewHolder) adapter.createViewHolder(view, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void gridPadsTheFolderRowAndReportsSortedFilesByOrder() {
        // Two columns: the folder, one empty slot, then the files in title order.
        assertEquals(4, view.getAdapter().getItemCount());
        assertEquals("Docs", bind(0).mTittle.getText().toString());
        // The empty slot that pads the folder row takes no clicks.
        assertFalse(bind(1).itemView.hasOnClickListeners());
        assertEquals("a", bind(2).mTittle.getText().toString());

        bind(3).itemView.performClick();
        // Click positions count real items only: folder 0, "a" 1, "b" 2. So slot 3 reports 2, and
        // the padding slot is not counted.
        assertEquals("click 2 file-b", events.get(0));
    }

    @Test
    public void actionModeTogglesSelectionInsteadOfOpening() {
        view.setActionMode(true);
        // Slot 2 holds "a", which is item 1 by the same count.
        QBU_BaseViewHolder holder = bind(2);
        // The first click selects the item and the second deselects it, and neither opens it.
        holder.itemView.performClick();
        holder.itemView.performClick();
        assertEquals("select 1 true file-a", events.get(0));
        assertEquals("select 1 false file-a", events.get(1));

        // After everything is selected, a click on the folder toggles it off rather than on.
        view.selectAll(true);
        bind(0).itemView.performClick();
        assertEquals("select 0 false folder", events.get(2));

        view.setActionMode(false);
        bind(0).itemView.performClick();
        // Once action mode ends, the same click goes to the item click listener again.
        assertEquals("click 0 folder", events.get(3));
    }
}
