package com.zendavel.qsyncpro.nasfilelist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.component.AudioService;
import com.zendavel.qsyncpro.mediaplayer.component.PhotoService;
import com.zendavel.qsyncpro.mediaplayer.component.VideoService;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A login to the NAS stand-in and the drawer, as FileScreensTest has them, for the tests of the screens that it opens. */
public abstract class DrawerTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected File root;
    protected QCL_Server server;

    @Before
    public void login() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        System.setProperty("software.release.site", "http://127.0.0.1:" + NasStub.start(0, root, null, -1) + "/SoftwareReleaseS.xml");   // the screens' update checks
        server = login("admin", "admin");
        new File(SystemConfig.getDownloadPath(app)).mkdirs();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/" + app.getPackageName() + "/files").mkdirs();
        org.robolectric.shadows.ShadowStatFs.registerStats(new File(SystemConfig.getDownloadPath(app)), 100000, 100000, 100000);
        SyncFileManager.getInstance(app);
        QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(app)
                .setAuthenticationAPI(new AuthController(app)).seLoginStatusListener(null).setSupportRedirect(true).build());
        for (Class<? extends Service> cls : java.util.Arrays.asList(TransferService.class, AudioService.class, PhotoService.class, VideoService.class)) {
            org.robolectric.android.controller.ServiceController<? extends Service> service = Robolectric.buildService(cls).create();
            Intent intent = new Intent(app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.get().onBind(intent));
            service.startCommand(0, 1);
        }
    }

    protected QCL_Server login(String user, String password) {
        QCL_Server nas = new QCL_Server();
        nas.setUniqueID("files-test-nas-" + user);
        nas.setName("NAS stand-in");
        nas.setHost("localhost");
        nas.setPort(String.valueOf(NasStub.getPort()));
        nas.setSSL("0");
        nas.setUsername(user);
        nas.setPassword(password);
        nas.setRememberPassword("1");
        new QBW_ServerController(app).newServer(nas);
        return nas;
    }

    @After
    public void stopNas() {
        QBU_DialogMgr.getInstance().closeDialog();
        TransferManager.deInitialize();
        com.zendavel.chromecast.ChromeCastManager.deInitialize();
        NasStub.stop();
    }

    protected FolderSyncActivity openDrawer() throws Exception {
        Intent intent = new Intent(app, FolderSyncActivity.class).putExtra("server", (android.os.Parcelable) server);
        FolderSyncActivity a = Robolectric.buildActivity(FolderSyncActivity.class, intent).setup().get();
        settle(8);
        return a;
    }

    /** Opens a drawer item and returns the texts that the screen then shows. */
    protected List<String> click(FolderSyncActivity a, int item) throws Exception {
        a.processDelaySlideMenuClick(new SlideMenuItem(item, ""));
        settle(8);
        return texts(a);
    }

    /** The NAS file list of a share folder, opened from the drawer's share list, once it has listed the folder. */
    protected NasFileListFragment browse(FolderSyncActivity a, String share) throws Exception {
        click(a, -1022);
        tap(a.getWindow().getDecorView(), share);
        until(share + " listed", () -> fragment(a.getSupportFragmentManager(), NasFileListFragment.class) != null
                && ("/" + share + "/").equals(com.zendavel.qsyncpro.common.CommonResource.getCurrentFolderPath())
                && listed(fragment(a.getSupportFragmentManager(), NasFileListFragment.class)));
        return fragment(a.getSupportFragmentManager(), NasFileListFragment.class);
    }

    /** Whether the NAS file list has its folder's listing and no further listing of it running. */
    protected static boolean listed(NasFileListFragment list) {
        return list.mBackgroundTask != null && ((android.os.AsyncTask<?, ?, ?>) list.mBackgroundTask).getStatus() == android.os.AsyncTask.Status.FINISHED;
    }

    /** A command of the file list's detail menu on the named item (5 rename, 6 copy, 8 delete, 19 share to users). */
    protected static void command(NasFileListFragment list, boolean folder, String name, int command) {
        list.doFileDetailCommand(folder, names(list).indexOf(name), command);
    }

    /** The activity that the given one starts next, opened. */
    protected static <T extends Activity> T next(Activity from, Class<T> cls) throws InterruptedException {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens Public/docs in the folder selector and confirms it once listed. */
    protected static void confirmInPublicDocs(Activity selector) throws InterruptedException {
        tap(selector.getWindow().getDecorView(), "Public");
        tap(selector.getWindow().getDecorView(), "docs");
        // its loading dialog gone, as a tap can't reach the button through it (hiding it would cancel the copy or move)
        until("the selector in /Public/docs, listed",
                () -> "/Public/docs".equals(((TextView) selector.findViewById(R.id.IDTV_CURRENT_FOLDER)).getText().toString())
                        && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        selector.findViewById(R.id.UploadPathConfirmButton).performClick();
    }

    protected static <T> T fragment(androidx.fragment.app.FragmentManager fm, Class<T> cls) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            T found = cls.isInstance(f) ? cls.cast(f) : fragment(f.getChildFragmentManager(), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static List<String> names(BaseFileListFragment list) {
        List<String> out = new ArrayList<>();
        for (FileItem f : list.mFileList) {
            out.add(f.getName());
        }
        return out;
    }

    /** Runs the main looper until the condition holds (background tasks here wait in real time); fails if it never does. */
    protected static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        until("the awaited state", condition);
    }

    /** As until(condition), naming what is awaited when the wait runs out (the machines are shared and often busy). */
    public static void until(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited in vain for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Taps the view that shows the given text once it shows (a row that a background load lists); fails if it never does. */
    protected static void tap(View v, String text) throws InterruptedException {
        until(text + " to show", () -> clickText(v, text));
    }

    /** Waits until the view shows the given text (a row or notice that a background load brings); fails if it never does. */
    protected static void see(View v, String text) throws InterruptedException {
        until(text + " to show", () -> texts(v).contains(text));
    }

    /** Runs the main looper while the screens' background loads post back. */
    protected static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(150);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the shown dialog that says the given text by clicking its button with the given label. */
    protected static void answer(String text, String button) throws InterruptedException {
        View[] dialog = new View[1];
        until(() -> {
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
                    dialog[0] = d.getWindow().getDecorView();
                }
            }
            return dialog[0] != null;
        });
        if (dialog[0] == null || !clickText(dialog[0], button)) {
            throw new AssertionError("no dialog says " + text);
        }
        settle(0);
    }

    /** The list row (the child of a list view) that shows the given text. */
    protected static View row(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.getParent() instanceof android.widget.AdapterView) {
                    return p;
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = row(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The info icon of the list row that shows the given text. */
    protected static View infoIcon(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.findViewById(R.id.qbu_base_item_info) != null) {
                    return p.findViewById(R.id.qbu_base_item_info);
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = infoIcon(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the clickable view that holds the given text, as a tap on a list row. */
    public static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.isClickable() && !(p instanceof android.widget.AdapterView)) {
                    return p.performClick();
                }
                if (p.getParent() instanceof android.widget.AdapterView) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) p.getParent();
                    int position = list.getPositionForView(p);
                    return list.performItemClick(p, position, list.getItemIdAtPosition(position));
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    protected static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    private static void texts(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(String.valueOf(((TextView) view).getText()).trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
