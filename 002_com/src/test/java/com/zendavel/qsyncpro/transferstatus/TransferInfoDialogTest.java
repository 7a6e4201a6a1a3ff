/*
 * Opens FolderSyncActivity through DrawerTestBase.openDrawer and adds a TransferStatusFragment to
 * its main container. It then feeds the fragment one FileItem through updateUIByItemList and lays
 * out the RecyclerView by hand so that a row view exists. The row's info button opens a popup
 * menu; the test picks its Info item through the shadow's listener. It then checks that the latest
 * dialog shows the status group, the waiting text and the file name.
 */
package com.zendavel.qsyncpro.transferstatus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.DrawerTestBase;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.Collections;

/** The transfer-status screen's row menu: Info opens the details of the row, with its status. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class TransferInfoDialogTest extends DrawerTestBase {
    @Test
    public void infoShowsTheRowsStatus() throws Exception {
        FolderSyncActivity a = openDrawer();
        TransferStatusFragment screen = new TransferStatusFragment();
        screen.setExecuting(false);
        a.addFragmentToMainContainer(screen, true);
        settle(2);
        FileItem item = new FileItem();
        item.setName("report.txt");
        item.setDid("0");
        item.setTargetPath("/Public/report.txt");
        item.setDownloadDestPath("/sdcard/report.txt");
        screen.updateUIByItemList(Collections.singletonList(item), 1);
        RecyclerView list = screen.getView().findViewById(R.id.qbu_flgv_recyclerview);
        // A RecyclerView makes its child rows only once it has been measured and laid out; a fixed
        // 1080 by 1920 size lets getChildAt(0) return the single row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View row = list.getChildAt(0);
        row.findViewById(R.id.qbu_base_item_info).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The shadow hands back the listener the fragment set on the popup, so calling it with the
        // Info item acts as picking it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_info));
        settle(0);
        Dialog info = ShadowDialog.getLatestDialog();
        // The status group must be visible for this item, not hidden.
        assertEquals(View.VISIBLE, info.findViewById(R.id.info_status_group).getVisibility());
        // a queued item: the row's status, waiting, is shown in the details
        assertEquals(app.getString(R.string.wating), ((TextView) info.findViewById(R.id.info_status)).getText().toString());
        assertEquals("report.txt", ((TextView) info.findViewById(R.id.info_file_name)).getText().toString());
    }
}
