/*
 * Builds a QBU_TreeView over a RecyclerView with a root and two folder children. The test drives
 * it by clicking the node and check icons of freshly bound rows. The listener writes open and
 * check events as strings. Node state is read straight from the QBU_TreeNode objects, and data
 * lists come from getItemDataList.
 */
package com.lanmetro.base.ui.widget.treeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The folder tree of the sync selection: opening nodes, and checks that spread to children and parents. */
@RunWith(RobolectricTestRunner.class)
public class QBU_TreeViewTest {
    private final List<String> events = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * Only opening and checking are recorded; the other callbacks are left empty.
     */
    private final QBU_TreeViewInterface listener = new QBU_TreeViewInterface() {
        @Override
        public void itemClick(QBU_TreeViewBinder.ViewHolder holder, View view, QBU_TreeNode node) {
        }

        @Override
        public void toggleClickOpen(QBU_TreeViewBinder.ViewHolder holder, View view, QBU_TreeNode node) {
            events.add("open " + node.getPath());
        }

        @Override
        public void checked(QBU_TreeViewBinder.ViewHolder holder, View view, boolean checked, QBU_TreeNode node) {
            events.add("checked " + node.getNodeName() + " " + checked);
        }

        @Override
        public void toggled(QBU_TreeViewBinder.ViewHolder holder, View view, boolean toggled, QBU_TreeNode node) {
        }

        @Override
        public void onRefresh() {
        }
    };

    /**
     * Creates and binds a new holder for a row, so clicks reach the binder's listeners without
     * laying the list out.
     */
    private View row(int position) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void openingShowsChildrenAndChecksSpreadToChildrenAndParents() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        recyclerView = new RecyclerView(activity);
        QBU_TreeView tree = new QBU_TreeView(recyclerView, activity, listener);
        // The root path keeps its trailing slash, and the root carries null data.
        QBU_TreeNode root = tree.createRootNode("/home/Sync/", null);
        // The first argument is the shown name, which also builds the path. The second is the data
        // that getItemDataList returns.
        QBU_TreeNode docs = tree.createBranchNode("Docs", "docs");
        QBU_TreeNode photos = tree.createBranchNode("Photos", "photos");
        root.addChild(docs);
        root.addChild(photos);
        tree.addTreeNode(root);
        tree.notifyDataSetChanged();
        // A closed root shows only its own row.
        assertEquals(1, recyclerView.getAdapter().getItemCount());

        // The ivNode icon opens the node, and the listener is given the root's path.
        row(0).findViewById(R.id.ivNode).performClick();
        assertEquals("open /home/Sync/", events.get(0));
        // The root plus its two children. Rows 1 and 2 are Docs and Photos, in the order they were
        // added.
        assertEquals(3, recyclerView.getAdapter().getItemCount());
        // A child's path is its parent's path plus its name and a slash: "/home/Sync/" + "Photos"
        // + "/".
        assertEquals("/home/Sync/Photos/", photos.getPath());

        // Checking the root checks both folders.
        row(0).findViewById(R.id.ivCheck).performClick();
        assertTrue(docs.isChecked() && photos.isChecked());
        // Lists the data of checked nodes in child order. The root is checked too, but its null
        // data does not appear.
        assertEquals(Arrays.asList("docs", "photos"), tree.getItemDataList(true));

        // Unchecking one folder leaves the root partly checked; unchecking the other unchecks it.
        row(1).findViewById(R.id.ivCheck).performClick();
        // The root stays checked while one child still is, and isChildPartialChecked marks the
        // mix.
        assertTrue(root.isChecked() && root.isChildPartialChecked());
        row(2).findViewById(R.id.ivCheck).performClick();
        assertFalse(root.isChecked());
        // With both children unchecked, the false list holds both of their data values.
        assertEquals(Arrays.asList("docs", "photos"), tree.getItemDataList(false));
        assertEquals("checked Photos false", events.get(events.size() - 1));
    }
}
