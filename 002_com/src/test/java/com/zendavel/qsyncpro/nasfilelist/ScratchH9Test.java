package com.zendavel.qsyncpro.nasfilelist;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.zendavel.qsyncpro.QsyncApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Scratch walk (H9): every drawer screen, every menu item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class ScratchH9Test extends DrawerTestBase {
    static final List<String> faults = new ArrayList<>();

    interface R0 { void run() throws Throwable; }

    static void tryIt(String label, R0 r) {
        System.out.println("H9STEP " + label);
        try { r.run(); } catch (Throwable t) {
            faults.add(label + ": " + t);
            System.out.println("H9FAULT " + label + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    static androidx.appcompat.widget.Toolbar toolbar(View v) {
        if (v instanceof androidx.appcompat.widget.Toolbar && ((androidx.appcompat.widget.Toolbar) v).getMenu().size() > 0) return (androidx.appcompat.widget.Toolbar) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            androidx.appcompat.widget.Toolbar t = toolbar(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    static void closeDialogs() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            try { if (d.isShowing()) d.dismiss(); } catch (Throwable t) { }
        }
    }

    void openStarted(Activity from, String label, int depth) {
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            Intent n = next;
            if (n.getComponent() == null) { System.out.println("H9INTENT " + label + " " + n); continue; }
            System.out.println("H9STARTED " + label + " -> " + n.getComponent().getClassName());
            tryIt(label + " start " + n.getComponent().getShortClassName(), () -> {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(n.getComponent().getClassName());
                Activity b = Robolectric.buildActivity(cls, n).setup().get();
                settle(3);
                System.out.println("H9TEXTS " + texts(b));
                if (depth > 0) menus(b, label + ">" + cls.getSimpleName(), depth - 1);
                closeDialogs();
            });
        }
        Intent svc;
        while ((svc = shadowOf(from).getNextStartedService()) != null) System.out.println("H9SERVICE " + label + " " + svc);
    }

    void menus(Activity a, String label, int depth) throws Exception {
        androidx.appcompat.widget.Toolbar tb = toolbar(a.getWindow().getDecorView());
        if (tb == null) { System.out.println("H9NOMENU " + label); return; }
        Menu m = tb.getMenu();
        List<MenuItem> items = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) {
            if (m.getItem(i).isVisible()) items.add(m.getItem(i));
        }
        System.out.println("H9MENU " + label + " " + items);
        for (MenuItem it : items) {
            String l = label + " menu " + it.getTitle() + "(" + a.getResources().getResourceEntryName(it.getItemId()) + ")";
            tryIt(l, () -> {
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, it);
                settle(3);
                System.out.println("H9TEXTS " + texts(a));
                for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) System.out.println("H9DIALOG " + texts(d.getWindow().getDecorView()));
                closeDialogs();
                openStarted(a, l, depth);
            });
        }
    }

    void walkMenus(FolderSyncActivity a, String label, R0 open) throws Throwable {
        open.run();
        androidx.appcompat.widget.Toolbar tb = toolbar(a.getWindow().getDecorView());
        if (tb == null) { System.out.println("H9NOMENU " + label); return; }
        List<Integer> ids = new ArrayList<>();
        Menu m = tb.getMenu();
        for (int i = 0; i < m.size(); i++) if (m.getItem(i).isVisible()) ids.add(m.getItem(i).getItemId());
        System.out.println("H9MENU " + label + " " + ids.size());
        for (int id : ids) {
            tryIt(label + " reopen", open);
            tb = toolbar(a.getWindow().getDecorView());
            MenuItem it = tb == null ? null : tb.getMenu().findItem(id);
            if (it == null) { System.out.println("H9GONE " + label + " " + id); continue; }
            String l = label + " menu " + it.getTitle() + "(" + a.getResources().getResourceEntryName(id) + ")";
            tryIt(l, () -> {
                a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, it);
                settle(3);
                System.out.println("H9TEXTS " + texts(a));
                for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) System.out.println("H9DIALOG " + texts(d.getWindow().getDecorView()));
                closeDialogs();
                openStarted(a, l, 1);
            });
        }
    }

    @Test
    public void walkScreens() throws Throwable {
        new File(root, "Public/docs").mkdirs();
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        int[] ids = Integer.getInteger("h9.ids") != null ? new int[]{Integer.getInteger("h9.ids")} : new int[]{-1028, -1031, -1032, -1029, -1002, -1001, -1000, -1024, -1026, -1027};
        for (int id : ids) {
            walkMenus(a, "drawer " + id, () -> { a.processDelaySlideMenuClick(new com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem(id, "")); settle(3); System.out.println("H9OPEN " + texts(a)); });
        }
        System.out.println("H9FAULTS " + faults);
    }

    @Test
    public void walkNasList() throws Throwable {
        new File(root, "Public/docs").mkdirs();
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        walkMenus(a, "nas", () -> { browse(a, "Public"); settle(2); System.out.println("H9OPEN " + texts(a)); });
        System.out.println("H9FAULTS " + faults);
    }

    @Test
    public void walkCommands() throws Throwable {
        new File(root, "Public/docs").mkdirs();
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(root, "Public/z.zip")))) {
            z.putNextEntry(new java.util.zip.ZipEntry("in.txt")); z.write("in".getBytes()); z.closeEntry();
        }
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        FolderSyncActivity a = openDrawer();
        String names = System.getProperty("h9.names", "a.txt,docs,z.zip");
        String only = System.getProperty("h9.cmds");
        for (String name : names.split(",")) {
            for (int cmd = 1; cmd <= 20; cmd++) {
                if (only != null && !("," + only + ",").contains("," + cmd + ",")) continue;
                int c = cmd;
                String l = "cmd " + name + " " + cmd;
                tryIt(l, () -> {
                    NasFileListFragment list = browse(a, "Public");
                    settle(1);
                    command(list, name.equals("docs"), name, c);
                    settle(6);
                    System.out.println("H9TEXTS " + texts(a));
                    for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) System.out.println("H9DIALOG " + texts(d.getWindow().getDecorView()));
                    closeDialogs();
                    openStarted(a, l, 1);
                    System.out.println("H9FILES " + org.apache.commons.io.FileUtils.listFiles(app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().getParentFile(), null, true));
                    System.out.println("H9TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                });
            }
        }
        tryIt("nas details", () -> {
            NasFileListFragment list = browse(a, "Public");
            list.onFileInfoClick(false, 1, list.mFileList.get(1), null, server, null);
            settle(2);
            System.out.println("H9TEXTS " + texts(a));
        });
        System.out.println("H9FAULTS " + faults);
    }

    @Test
    public void walkActionMode() throws Throwable {
        new File(root, "Public/docs").mkdirs();
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        java.lang.reflect.Field fm = NasFileListFragment.class.getDeclaredField("mActionMode"); fm.setAccessible(true);
        java.lang.reflect.Field fc = NasFileListFragment.class.getDeclaredField("mActionModeCallback"); fc.setAccessible(true);
        int[] ids = {com.zendavel.qsyncpro.R.id.action_delete, com.zendavel.qsyncpro.R.id.action_copy, com.zendavel.qsyncpro.R.id.action_move, com.zendavel.qsyncpro.R.id.action_compress,
            com.zendavel.qsyncpro.R.id.action_offline, com.zendavel.qsyncpro.R.id.action_cancel_offline, com.zendavel.qsyncpro.R.id.action_sharelink, com.zendavel.qsyncpro.R.id.action_streamingto};
        for (int id : ids) {
            String l = "cab " + a.getResources().getResourceEntryName(id);
            tryIt(l, () -> {
                NasFileListFragment list = browse(a, "Public");
                settle(1);
                shadowOf(a).clickMenuItem(com.zendavel.qsyncpro.R.id.action_edit);
                settle(1);
                clickText(a.getWindow().getDecorView(), "a.txt");
                settle(1);
                androidx.appcompat.view.ActionMode mode = (androidx.appcompat.view.ActionMode) fm.get(list);
                MenuItem it = mode.getMenu().findItem(id);
                System.out.println("H9CAB " + l + " visible=" + it.isVisible() + " enabled=" + it.isEnabled());
                ((androidx.appcompat.view.ActionMode.Callback) fc.get(list)).onActionItemClicked(mode, it);
                settle(3);
                System.out.println("H9TEXTS " + texts(a));
                for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) System.out.println("H9DIALOG " + texts(d.getWindow().getDecorView()));
                closeDialogs();
                openStarted(a, l, 1);
                System.out.println("H9TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                if (fm.get(list) != null) ((androidx.appcompat.view.ActionMode) fm.get(list)).finish();
                settle(1);
            });
        }
        System.out.println("H9FAULTS " + faults);
    }

    @Test
    public void shareNow() throws Throwable {
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes(StandardCharsets.UTF_8));
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        java.lang.reflect.Field f = com.lanmetro.debugtools.DebugLog.class.getDeclaredField("sEnable"); f.setAccessible(true); f.set(null, true);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        FolderSyncActivity a = openDrawer();
        NasFileListFragment list = browse(a, "Public");
        System.out.println("H9GO");
        command(list, false, "a.txt", Integer.getInteger("h9.cmd", 17));
        settle(8);
        openStarted(a, "sharenow", 0);
        System.out.println("H9END");
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try { java.lang.reflect.Field f = c.getDeclaredField(name); f.setAccessible(true); return f.get(o); } catch (NoSuchFieldException e) { }
        }
        return null;
    }

    void walkCab(FolderSyncActivity a, String label, R0 openAndSelect, Class<? extends androidx.fragment.app.Fragment> cls) throws Throwable {
        openAndSelect.run();
        Object frag = fragment(a.getSupportFragmentManager(), cls);
        androidx.appcompat.view.ActionMode mode = (androidx.appcompat.view.ActionMode) field(frag, "mActionMode");
        if (mode == null) { System.out.println("H9NOCAB " + label); return; }
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < mode.getMenu().size(); i++) if (mode.getMenu().getItem(i).isVisible()) ids.add(mode.getMenu().getItem(i).getItemId());
        System.out.println("H9CABMENU " + label + " " + ids.size() + " title=" + mode.getTitle());
        mode.finish(); settle(1);
        for (int id : ids) {
            String l = label + " cab " + a.getResources().getResourceEntryName(id);
            tryIt(l, () -> {
                openAndSelect.run();
                Object fr = fragment(a.getSupportFragmentManager(), cls);
                androidx.appcompat.view.ActionMode m = (androidx.appcompat.view.ActionMode) field(fr, "mActionMode");
                ((androidx.appcompat.view.ActionMode.Callback) field(fr, "mActionModeCallback")).onActionItemClicked(m, m.getMenu().findItem(id));
                settle(3);
                System.out.println("H9TEXTS " + texts(a));
                for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) System.out.println("H9DIALOG " + texts(d.getWindow().getDecorView()));
                closeDialogs();
                openStarted(a, l, 1);
                Object m2 = field(fr, "mActionMode");
                if (m2 != null) ((androidx.appcompat.view.ActionMode) m2).finish();
                settle(1);
            });
        }
    }

    @Test
    public void walkFilled() throws Throwable {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Files.write(new File(root, "Public/report.txt").toPath(), "data".getBytes(StandardCharsets.UTF_8));
        com.zendavel.qsyncpro.datastruct.FileItem file = new com.zendavel.qsyncpro.datastruct.FileItem();
        file.setName("report.txt");
        Activity settings = Robolectric.buildActivity(com.zendavel.qsyncpro.sharelinksetting.ShareLinkSettingExActivity.class,
                com.zendavel.qsyncpro.sharelinksetting.ShareLinkSettingExActivity.createIntent(app, server, "/Public", file)).setup().get();
        settings.findViewById(com.zendavel.qsyncpro.R.id.share_link_create).performClick();
        until(settings::isFinishing);
        File dl = new File(com.zendavel.qsyncpro.common.SystemConfig.getDownloadPath(app), "docs/d.txt");
        dl.getParentFile().mkdirs();
        Files.write(dl.toPath(), "d".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dl.getParentFile(), "e.txt").toPath(), "e".getBytes(StandardCharsets.UTF_8));
        FolderSyncActivity a = openDrawer();
        String which = System.getProperty("h9.which", "links,download");
        if (which.contains("links")) {
            walkMenus(a, "links", () -> { a.processDelaySlideMenuClick(new com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem(-1000, "")); settle(3); System.out.println("H9OPEN " + texts(a)); });
            walkCab(a, "links", () -> {
                a.processDelaySlideMenuClick(new com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem(-1000, "")); settle(3);
                shadowOf(a).clickMenuItem(com.zendavel.qsyncpro.R.id.action_edit); settle(1);
                clickText(a.getWindow().getDecorView(), "report.txt"); settle(1);
            }, com.zendavel.qsyncpro.sharelinklist.ShareLinkListFragment.class);
            tryIt("links item", () -> {
                a.processDelaySlideMenuClick(new com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem(-1000, "")); settle(3);
                clickText(a.getWindow().getDecorView(), "report.txt"); settle(3);
                System.out.println("H9TEXTS " + texts(a));
                for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) System.out.println("H9DIALOG " + texts(d.getWindow().getDecorView()));
                closeDialogs();
                openStarted(a, "links item", 1);
            });
        }
        if (which.contains("download")) {
            R0 open = () -> { a.processDelaySlideMenuClick(new com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem(-1002, "")); settle(3);
                clickText(a.getWindow().getDecorView(), "docs"); settle(2); System.out.println("H9OPEN " + texts(a)); };
            walkMenus(a, "download", open);
            walkCab(a, "download", () -> { open.run(); shadowOf(a).clickMenuItem(com.zendavel.qsyncpro.R.id.action_edit); settle(1);
                clickText(a.getWindow().getDecorView(), "d.txt"); settle(1); }, DownloadFolderFileListFragment.class);
        }
        System.out.println("H9FAULTS " + faults);
    }
}
