package com.zendavel.qsyncpro.nasfilelist;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qsyncpro.QsyncApplication;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Link status after a login to the NAS stand-in over the LAN: the address the app reached and the storage figures. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class LinkStatusTest extends DrawerTestBase {

    /**
     * The stand-in is reached by this machine's name: 127.0.0.1 is the address that the app's cloud link tunnel uses.
     * The device has 1,000,000 blocks of storage, and the network is up.
     */
    @Override
    protected QCL_Server login(String user, String password) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()));
        super.login(user, password);
        QBW_ServerController servers = new QBW_ServerController(app);
        List<QCL_Server> saved = servers.getServerList();
        QCL_Server nas = saved.get(saved.size() - 1);
        nas.setHost("localhost");
        servers.updateServer(nas.getUniqueID(), nas);
        return nas;
    }

    @Test
    public void linkStatusShowsTheLanAddressAndTheStorage() throws Exception {
        // A pair of a device folder and a NAS folder that holds 2 KB: the NAS figures are those of its share.
        File local = new File(Environment.getExternalStorageDirectory(), "Photos");
        local.mkdirs();
        new File(root, "Public/Backup").mkdirs();
        Files.write(new File(root, "Public/Backup/a.bin").toPath(), new byte[2048]);
        boolean[] added = {false};
        FolderSyncPairManager.getInstance(app).PairFolderAdd(Arrays.asList(new PairFolderInfo(app, server.getUniqueID(), server.getNASUid(),
                local.getAbsolutePath() + "/", "/Public/Backup/", "", EnumUtil.SyncMethod.Both, true, false, -1)), new IThreadCallback() {
            public void onCancelled() { }
            public void onThreadCompleted(Object o, int worked, int taskId) { }
            public void onThreadStart() { }
            public void onThreadCompletedUI() { added[0] = true; }
        });
        until(() -> added[0]);
        FolderSyncActivity a = openDrawer();
        TextView connect = a.findViewById(R.id.remote_server_connect);
        until(() -> "localhost".equals(connect.getText().toString()));
        assertEquals("localhost", connect.getText().toString());
        // The space that the app may use by default: the second of its choices below the device's total (4 GB).
        assertEquals("512 MB", ((TextView) a.findViewById(R.id.local_available_total_size)).getText().toString());
        assertEquals("2 KB", ((TextView) a.findViewById(R.id.remote_use_total_size)).getText().toString());
        long free = QCL_FileSizeConvert.humanToByte(((TextView) a.findViewById(R.id.remote_available_total_size)).getText().toString());
        assertEquals(root.getUsableSpace(), free, root.getUsableSpace() / 50.0);   // the stand-in's disk
        a.findViewById(R.id.remote_progress).performClick();   // the capacity pages: the NAS share of the pair
        until("the NAS share's capacity", () -> texts(a).contains("/Public/") && texts(a).contains("2 KB"));
    }
}
