package com.zendavel.qsyncpro.transferstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.ActionTodo;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The transfer queue: an item handed to the transfer manager runs in the transfer service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class TransferQueueTest {
    private File root;
    private File local;
    private int port;
    private QCL_Server nas;

    @Before
    public void setUp() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        local = Files.createTempDirectory("local").toFile();
        port = NasStub.start(0, root, null, -1);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        network(ConnectivityManager.TYPE_WIFI);
        // the program makes the sync manager (and its databases) before any transfer
        SyncFileManager.getInstance(app);
        QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(app)
                .setAuthenticationAPI(new AuthController(app)).seLoginStatusListener(null).setSupportRedirect(true).build());
        // the system's part of binding: the service the manager binds to is the real one
        TransferService service = Robolectric.buildService(TransferService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TransferService.class),
                service.onBind(new Intent(app, TransferService.class)));
    }

    @After
    public void tearDown() {
        TransferManager.deInitialize();
        NasStub.stop();
    }

    /** A queued download is accepted, runs on the service's pool and leaves the file here. */
    @Test
    public void queuedDownloadRuns() throws Exception {
        Files.createDirectories(new File(root, "Public").toPath());
        Files.write(new File(root, "Public/q.txt").toPath(), "queued".getBytes(StandardCharsets.UTF_8));
        TransferManager manager = queue("q.txt", 6);
        File downloaded = new File(local, "q.txt");
        until(downloaded, "queued");
        assertEquals("queued", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * A download that failed (no such file yet) runs again when the download center's menu starts the incomplete
     * ones; the menu's remove-completed then clears it from the list.
     */
    @Test
    public void failedDownloadRetriesFromTheCenterMenu() throws Exception {
        queue("late.txt", 4);
        File downloaded = new File(local, "late.txt");
        waitFor(downloaded);
        assertFalse(downloaded.exists());

        Files.createDirectories(new File(root, "Public").toPath());
        Files.write(new File(root, "Public/late.txt").toPath(), "late".getBytes(StandardCharsets.UTF_8));
        TransferStatusCenterActivity center = center(TransferStatusCenterActivity.CENTER_TYPE_DOWNLOAD);
        menu(center, R.id.action_start_all_incomplete);
        until(downloaded, "late");
        assertEquals("late", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));

        row(center, "late.txt", RuntimeEnvironment.getApplication().getString(R.string.downloaded), true);
        menu(center, R.id.action_remove_completed);
        long end = System.currentTimeMillis() + 10000;
        while (listed("late.txt") && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertFalse(listed("late.txt"));
    }

    /** A list row that showed a failed item (red) shows the next item's normal status in the row's own colour. */
    @Test
    public void recycledRowDropsTheFailedRed() {
        TransferManager manager = TransferManager.initialize(RuntimeEnvironment.getApplication(), null);
        TextView status = new TextView(RuntimeEnvironment.getApplication());
        int normal = status.getCurrentTextColor();
        FileItem item = new FileItem();
        item.setActionType(TypeCode.TYPE_DOWNLOAD.ordinal());
        item.setTransferStatus(3);
        manager.showTransferStatus(status, item);
        assertEquals(Color.RED, status.getCurrentTextColor());
        item.setTransferStatus(2);
        manager.showTransferStatus(status, item);
        assertEquals(normal, status.getCurrentTextColor());
    }

    /** Whether the status table holds a download of that name. */
    private static boolean listed(String name) {
        for (FileItem item : TransferManager.getInstance().getDBTransferStatusList(null, TypeCode.TYPE_DOWNLOAD, null)) {
            if (name.equals(item.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Picks the center's menu item and confirms its question. */
    private static void menu(TransferStatusCenterActivity center, int item) {
        shadowOf(center).clickMenuItem(item);
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private TransferManager queue(String name, int size) {
        return queue(TypeCode.TYPE_DOWNLOAD, ActionTodo.DOWNLOAD, name, size);
    }

    /** The stand-in NAS, saved in the program's server list (where the queue looks it up again to restart a task) and logged in. */
    private QCL_Server nas() {
        if (nas == null) {
            QCL_Server server = new QCL_Server();
            server.setName("NAS " + port);
            server.setHost("127.0.0.1");
            server.setPort(String.valueOf(port));
            server.setSSL("0");
            server.setUsername("admin");
            server.setPassword("admin");
            QBW_ServerController controller = new QBW_ServerController(RuntimeEnvironment.getApplication());
            controller.newServer(server);
            for (QCL_Server saved : controller.getServerList()) {
                if (server.getName().equals(saved.getName())) {
                    nas = saved;
                }
            }
            // logged in, as the screens that queue transfers are: the NAS's ids are known
            assertTrue(SessionManager.getSingletonObject().acquireSession(nas, new QBW_CommandResultController()) != null);
        }
        return nas;
    }

    private TransferManager queue(TypeCode type, ActionTodo action, String name, int size) {
        QCL_Server server = nas();
        // as FolderSyncActivity does when it opens with this NAS
        SyncFileManager.getInstance(RuntimeEnvironment.getApplication()).setLoginServer(server);
        TransferManager manager = TransferManager.initialize(RuntimeEnvironment.getApplication(), server);
        ShadowLooper.idleMainLooper();
        assertTrue(manager.getTransferService() != null);

        FileItem item = new FileItem();
        item.setName(name);
        item.setSize(String.valueOf(size));
        item.setTime(String.valueOf(System.currentTimeMillis()));
        item.setDownloadDestPath(local.getPath() + "/");
        FolderSyncManager.SubmitTaskResult submitted = manager.addTransferItem(type,
                new TransferTaskParam("test", action, server, item, "/Public/", TransferTaskParam.SyncType.NOT_SYNC));
        assertEquals(FolderSyncManager.SubmitTaskResult.SUBMIT_OK, submitted);
        return manager;
    }

    /**
     * The download center lists a failed download with its buttons: pause stops it, and once the file is on
     * the NAS, play starts it again (the task is rebuilt from the status table and the server list).
     */
    @Test
    public void downloadCenterStopsAndResumesAFailedDownload() throws Exception {
        queue("gone.txt", 4);
        File downloaded = new File(local, "gone.txt");
        waitFor(downloaded);
        TransferStatusCenterActivity center = center(TransferStatusCenterActivity.CENTER_TYPE_DOWNLOAD);
        Application app = RuntimeEnvironment.getApplication();
        View row = row(center, "gone.txt", app.getString(R.string.str_download_failed_waiting_for_retry), true);
        row.findViewById(R.id.imageview_Pause).performClick();
        row = row(center, "gone.txt", app.getString(R.string.str_stopped), false);

        Files.createDirectories(new File(root, "Public").toPath());
        Files.write(new File(root, "Public/gone.txt").toPath(), "back".getBytes(StandardCharsets.UTF_8));
        row.findViewById(R.id.imageview_Play).performClick();
        until(downloaded, "back");
        assertEquals("back", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
        row(center, "gone.txt", app.getString(R.string.downloaded), true);
    }

    /**
     * Wi-Fi only keeps an upload off the mobile network while the transfer notification shows the queue and the
     * summary counts it; the upload center's play button asks, then sends it over the mobile network.
     */
    @Test
    public void uploadCenterSendsAWifiOnlyUploadOnRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit().putBoolean("wifi_only", true).commit();
        network(ConnectivityManager.TYPE_MOBILE);
        Files.write(new File(local, "w.txt").toPath(), "mobile".getBytes(StandardCharsets.UTF_8));
        queue(TypeCode.TYPE_UPLOAD, ActionTodo.UPLOAD, "w.txt", 6);
        File uploaded = new File(root, "Public/w.txt");
        waitFor(uploaded, TypeCode.TYPE_UPLOAD);
        assertFalse(uploaded.exists());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        until("the transfer notification", () -> shadowOf(notifications).getNotification(555555) != null);
        // the summary notification with its cancel button (shown when the setting is on): the button removes it
        app.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit().putInt("show_transfer_status_notification", 1).commit();
        CommonResource.updateNotification(app);
        shadowOf(notifications).getNotification(555555).contentView.apply(app, null).findViewById(R.id.notification_btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(notifications).getNotification(555555));

        // the summary counts the waiting upload and opens the upload center
        TransferStatusSummaryActivity summary = Robolectric.buildActivity(TransferStatusSummaryActivity.class).setup().get();
        View uploads = summary.findViewById(R.id.include_summary_info_upload);
        TextView incomplete = uploads.findViewById(R.id.textView_IncompleteCount);
        // the status table outlives a test in this process: the summary shows all incomplete uploads in it
        String waiting = String.valueOf(TransferManager.getInstance().getDBTransferAllIncompleteList(null, TypeCode.TYPE_UPLOAD).size());
        long end = System.currentTimeMillis() + 10000;
        while (!waiting.equals(String.valueOf(incomplete.getText())) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(waiting, String.valueOf(incomplete.getText()));
        uploads.performClick();
        TransferStatusCenterActivity center = Robolectric.buildActivity(TransferStatusCenterActivity.class,
                shadowOf(summary).getNextStartedActivity()).setup().get();
        row(center, "w.txt", app.getString(R.string.only_syncs_when_connected_to_wifi), true).findViewById(R.id.imageview_Play).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(uploaded, "mobile");
        assertEquals("mobile", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * With Wi-Fi only and charging only set, uploads wait while the device is on the mobile network; once Wi-Fi
     * connects while charging (the manifest's connectivity receiver) they go, but for one removed in the upload
     * center. Off power the rule holds.
     */
    @Test
    public void networkAndPowerRulesHoldAndResumeTheQueue() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("wifi_only", true).putBoolean("charging_only", true).commit();
        network(ConnectivityManager.TYPE_MOBILE);
        Files.write(new File(local, "r.txt").toPath(), "rule".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(local, "x.txt").toPath(), "removed".getBytes(StandardCharsets.UTF_8));
        queue(TypeCode.TYPE_UPLOAD, ActionTodo.UPLOAD, "x.txt", 7);
        waitFor(new File(root, "Public/x.txt"), TypeCode.TYPE_UPLOAD);
        TransferManager manager = queue(TypeCode.TYPE_UPLOAD, ActionTodo.UPLOAD, "r.txt", 4);
        File uploaded = new File(root, "Public/r.txt");
        waitFor(uploaded, TypeCode.TYPE_UPLOAD);
        assertFalse(uploaded.exists());
        // the upload center's remove button cancels the other upload for good
        TransferStatusCenterActivity center = center(TransferStatusCenterActivity.CENTER_TYPE_UPLOAD);
        row(center, "x.txt", app.getString(R.string.only_syncs_when_connected_to_wifi), true).findViewById(R.id.imageview_Remove).performClick();
        ShadowLooper.idleMainLooper();
        power(BatteryManager.BATTERY_PLUGGED_AC);
        assertEquals(-2, manager.isCanDoTransfer(false, false, false));
        // the rule's pass on the plug change (it pauses the queue) ends before the network changes
        until("the rule's pass on the plug change to end",
                () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "ExecuteTransferRuleThread".equals(t.getName())));

        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()));
        until(uploaded, "rule");
        assertEquals("rule", new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8));
        Thread.sleep(1000);
        assertFalse(new File(root, "Public/x.txt").exists());

        power(0);
        assertEquals(-3, manager.isCanDoTransfer(false, false, false));
    }

    /** The battery's plug state, as the system broadcasts it. */
    private static void power(int plugged) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, 50));
        ShadowLooper.idleMainLooper();
    }

    private TransferStatusCenterActivity center(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TransferStatusCenterActivity.class)
                .putExtra(TransferStatusCenterActivity.INTENT_CENTER_TYPE, type);
        return Robolectric.buildActivity(TransferStatusCenterActivity.class, intent).setup().get();
    }

    /** The center's row of the file that shows the status text; reload: once the center has read its list again. */
    private static View row(TransferStatusCenterActivity center, String name, String status, boolean reload) throws Exception {
        ListView list = center.findViewById(R.id.listView_commonlist);
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            if (reload) {
                center.onConfigurationChanged(center.getResources().getConfiguration());   // the center reads its list again
                Thread.sleep(200);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView text = row.findViewById(R.id.textView_ItemStatus);
                TextView file = row.findViewById(R.id.textView_SlaveInfo);
                if (text != null && status.equals(String.valueOf(text.getText())) && name.equals(String.valueOf(file.getText()))) {
                    return row;
                }
            }
        }
        throw new AssertionError("no row of " + name + " shows " + status);
    }

    private static void network(int type) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    private static void waitFor(File file) throws Exception {
        waitFor(file, TypeCode.TYPE_DOWNLOAD);
    }

    /** Waits until the file holds the text's bytes (the NAS stand-in's file shows before its bytes). */
    private static void until(File file, String text) throws Exception {
        until(file.getName() + " holding " + text, () -> file.length() == text.length());
    }

    /** Runs the main looper until the condition holds; fails naming what was awaited when it does not in 20 s. */
    private static void until(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    /** Waits until the queue has run the file's item and holds it back (failed, or kept by a rule) and runs no task of the type. */
    private static void waitFor(File file, TypeCode type) throws Exception {
        until("the queue to hold back " + file.getName(), () -> TransferManager.getInstance().getRunningTransferTask(type) == 0
                && TransferManager.getInstance().getDBTransferStatusList(null, type, null).stream()
                .anyMatch(item -> file.getName().equals(item.getName()) && FileListDefineValue.isFail(item.getTransferStatus())));
    }
}
