/*
 * Calls TransferExTask.call() directly on the test thread against a NasStub server whose files
 * live in a temp folder. Each test checks the TaskResult, the FileItem's transfer status and the
 * files on both sides. task() builds a task with an admin server on the stub's port, a FileItem
 * aimed at /Public/ and an observer that collects results, and run() calls it and checks that the
 * observer got that very result. setUp gives each test a new local folder, a Wi-Fi network, the
 * SyncFileManager and an inited QBW_SessionManager. sync() turns a task into a folder-sync one,
 * and asAliceInto swaps its login and target.
 */
package com.zendavel.qsyncpro.transferstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.ActionTodo;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A transfer task's download and upload against the NAS stand-in, and the rules it runs by. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class TransferExTaskTest {
    /**
     * Made once per class, so the NAS's files outlive a single test; each test uses its own file
     * names.
     */
    private static File root;
    /**
     * The port that NasStub.start returned when given 0; task() writes it into every server.
     */
    private static int port;
    private Context context;
    private File local;
    /**
     * Filled by each task's observer. JUnit makes a new test instance for each test, so the list
     * starts empty in each.
     */
    private final List<TaskResult> results = new ArrayList<>();

    @BeforeClass
    public static void startNas() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        port = NasStub.start(0, root, null, -1);
    }

    @AfterClass
    public static void stopNas() {
        NasStub.stop();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        local = Files.createTempDirectory("local").toFile();
        // A connected Wi-Fi network by default; wifiOnlyAndSkipExisting switches to mobile and
        // back.
        network(ConnectivityManager.TYPE_WIFI);
        // the program makes the sync manager (and its databases) before any transfer
        SyncFileManager.getInstance(context);
        // The session manager is a singleton that can stay inited between tests in this JVM, so
        // init runs only when it is not yet inited.
        if (!QBW_SessionManager.getSingletonObject().isInited()) {
            QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(context)
                    .setAuthenticationAPI(new AuthController(context)).seLoginStatusListener(null).setSupportRedirect(true).build());
        }
    }

    /** A download writes the NAS file here; an upload puts the local file on the NAS. */
    @Test
    public void downloadThenUpload() throws Exception {
        write(new File(root, "Public/dl.txt"), "from nas");
        // The size passed is the content's byte count: "from nas" is 8 bytes, and "from device"
        // below is 11.
        TaskResult result = run(task(TypeCode.TYPE_DOWNLOAD, ActionTodo.DOWNLOAD, "dl.txt", 8));
        assertEquals(TaskResult.ReturnCode.SUCCESS, result.getError());
        // The item's status is checked as well as the return code; this success must leave 2.
        assertEquals(2, result.getFileItem().getTransferStatus());
        assertEquals("from nas", read(new File(local, "dl.txt")));

        write(new File(local, "up.txt"), "from device");
        result = run(task(TypeCode.TYPE_UPLOAD, ActionTodo.UPLOAD, "up.txt", 11));
        assertEquals(TaskResult.ReturnCode.SUCCESS, result.getError());
        assertEquals("from device", read(new File(root, "Public/up.txt")));
    }

    /** A failed download waits for a retry; the retried task succeeds once the file is there. */
    @Test
    public void retryAfterFailure() throws Exception {
        TransferExTask task = task(TypeCode.TYPE_DOWNLOAD, ActionTodo.DOWNLOAD, "late.txt", 4);
        // late.txt is not on the NAS yet, so this first call fails, and run still sees exactly one
        // result from the observer.
        run(task);
        assertEquals(3, task.getFileItem().getTransferStatus());
        assertFalse(new File(local, "late.txt").exists());

        write(new File(root, "Public/late.txt"), "late");
        // The same task object is reused, with retry() before the second call(), now that late.txt
        // is on the NAS.
        task.retry();
        assertEquals(TaskResult.ReturnCode.SUCCESS, run(task).getError());
        assertEquals("late", read(new File(local, "late.txt")));
    }

    /** Wi-Fi only keeps the task off a mobile network; skip-existing keeps a local file. */
    @Test
    public void wifiOnlyAndSkipExisting() throws Exception {
        write(new File(root, "Public/rule.txt"), "new");
        write(new File(local, "rule.txt"), "old");
        network(ConnectivityManager.TYPE_MOBILE);
        TransferExTask task = task(TypeCode.TYPE_DOWNLOAD, ActionTodo.DOWNLOAD, "rule.txt", 3);
        // Policy 1 on the mobile network set just above must give FAILED_WIFI_ONLY and status 7.
        task.setNetworkPolicy(1);
        assertEquals(TaskResult.ReturnCode.FAILED_WIFI_ONLY, run(task).getError());
        assertEquals(7, task.getFileItem().getTransferStatus());

        network(ConnectivityManager.TYPE_WIFI);
        // Back on Wi-Fi the network rule passes, so the skip-existing policy decides: the local
        // rule.txt exists, so the task returns SKIPPED with status 6 and keeps "old" instead of
        // the NAS's "new".
        task.retry();
        task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING);
        assertEquals(TaskResult.ReturnCode.SKIPPED, run(task).getError());
        assertEquals(6, task.getFileItem().getTransferStatus());
        assertEquals("old", read(new File(local, "rule.txt")));
    }

    /** The conflict policy picks the side: 4 replaces the local file, 3 replaces the NAS file. */
    @Test
    public void conflictPolicyChoosesTheSide() throws Exception {
        write(new File(root, "Public/c.txt"), "nas");
        write(new File(local, "c.txt"), "local");
        TransferExTask task = task(TypeCode.TYPE_SYNC_DOWNLOAD, ActionTodo.DOWNLOAD, "c.txt", 3);
        // sync() marks the task as a folder sync before handleConflict sees it; the conflict is
        // the NAS's "nas" against the local "local".
        sync(task);
        // One session for the task's admin server, used by both handleConflict calls.
        QCL_Session session = SessionManager.getSingletonObject().acquireSession(task.getServer(), new QBW_CommandResultController());
        SyncFileConflictPolicy policy = SyncFileConflictPolicy.getInstance(context);
        // Called directly rather than through run(), so the results list is not checked here and
        // the outcome is read from the files.
        policy.handleConflict(task, 4, session, task.getFileItem(), TypeCode.TYPE_SYNC_DOWNLOAD,
                TransferTaskParam.SyncType.FOLDER_SYNC, EnumUtil.SyncMethod.Both, new TaskResult(), task);
        assertEquals("nas", read(new File(local, "c.txt")));

        write(new File(local, "c.txt"), "mine");
        // A new upload task for the same file, made after the local side became "mine"; its size
        // of 4 matches that text.
        task = task(TypeCode.TYPE_SYNC_UPLOAD, ActionTodo.UPLOAD, "c.txt", 4);
        sync(task);
        policy.handleConflict(task, 3, session, task.getFileItem(), TypeCode.TYPE_SYNC_UPLOAD,
                TransferTaskParam.SyncType.FOLDER_SYNC, EnumUtil.SyncMethod.Both, new TaskResult(), task);
        assertEquals("mine", read(new File(root, "Public/c.txt")));
    }

    /** A folder that the NAS refuses to make (another user's home) fails the upload instead of passing as done. */
    @Test
    public void refusedFolderUploadFails() throws Exception {
        new File(local, "dir").mkdirs();
        // A folder upload with size 0, for the local dir made just above.
        TransferExTask task = task(TypeCode.TYPE_UPLOAD, ActionTodo.UPLOAD, "dir", 0);
        asAliceInto(task, "/homes/bob/");
        // The refusal must come back as FAILED_PERMISSION_DENIED with status 8, and no dir may
        // appear under bob's home on the NAS.
        assertEquals(TaskResult.ReturnCode.FAILED_PERMISSION_DENIED, run(task).getError());
        assertEquals(8, task.getFileItem().getTransferStatus());
        assertFalse(new File(root, "homes/bob/dir").exists());
    }

    /** A synced folder that the NAS refuses to make (another user's home) fails its MKDIR instead of passing as made. */
    @Test
    public void refusedSyncFolderMkdirFails() throws Exception {
        // The name is empty, and asAliceInto points the target at /homes/bob/dir/, the folder
        // whose absence is checked below.
        TransferExTask task = task(TypeCode.TYPE_SYNC_UPLOAD, ActionTodo.MKDIR, "", 0);
        sync(task);
        asAliceInto(task, "/homes/bob/dir/");
        // A plain FAILED with the FAIL_MKDIR status, unlike the permission code of the folder
        // upload.
        assertEquals(TaskResult.ReturnCode.FAILED, run(task).getError());
        assertEquals(FileListDefineValue.FAIL_MKDIR, task.getFileItem().getTransferStatus());
        assertFalse(new File(root, "homes/bob/dir").exists());
    }

    /** The task as alice, into a folder of the NAS that only bob may write to. */
    private static void asAliceInto(TransferExTask task, String targetPath) {
        // The unique ID changes on both the server and the item, keeping them equal as task() set
        // them.
        task.getServer().setUniqueID("alice-nas");
        task.getServer().setUsername("alice");
        task.getServer().setPassword("alice123");
        task.getFileItem().setServerUniqueId("alice-nas");
        task.getFileItem().setTargetPath(targetPath);
    }

    /**
     * Each call builds a fresh server and item, so changes made by sync() or asAliceInto reach
     * only that one task.
     */
    private TransferExTask task(TypeCode type, ActionTodo action, String name, long size) {
        QCL_Server server = new QCL_Server();
        server.setUniqueID("h11-nas");
        server.setName("NAS");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(port));
        server.setSSL("0");
        server.setUsername("admin");
        server.setPassword("admin");
        FileItem item = new FileItem();
        item.setName(name);
        item.setSize(String.valueOf(size));
        item.setTime(String.valueOf(System.currentTimeMillis()));
        item.setTargetPath("/Public/");
        item.setDownloadDestPath(local.getPath() + "/");
        item.setServerUniqueId(server.getUniqueID());
        // as TransferProcess.addItem fills it when it queues the item
        item.setDid(String.valueOf(TransferTaskParam.SyncType.NOT_SYNC.ordinal()));
        TransferExTask task = new TransferExTask(type);
        task.setContext(context);
        task.setServer(server);
        task.setFileItem(item);
        task.setActionTodo(action);
        // Every result the task reports is collected here, and run() counts them.
        task.addObserver((observable, arg) -> results.add((TaskResult) arg));
        return task;
    }

    private static void sync(TransferExTask task) {
        task.setSyncType(TransferTaskParam.SyncType.FOLDER_SYNC);
        // The item's did mirrors the task's sync type, just as task() sets it to the NOT_SYNC
        // ordinal.
        task.getFileItem().setDid(String.valueOf(TransferTaskParam.SyncType.FOLDER_SYNC.ordinal()));
    }

    private TaskResult run(TransferExTask task) {
        // Counted before and after: exactly one result must arrive during call(), and it must be
        // the very object call() returns (checked with ==, not equals).
        int before = results.size();
        TaskResult result = task.call();
        assertEquals(before + 1, results.size());
        assertTrue(results.get(before) == result);
        return result;
    }

    private void network(int type) {
        // Only the shadow's active network changes and no broadcast is sent, so the next task sees
        // the type when it runs.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    private static void write(File file, String text) throws Exception {
        // Makes the parent folders first, such as Public/ on the NAS side for the first file
        // written there.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
