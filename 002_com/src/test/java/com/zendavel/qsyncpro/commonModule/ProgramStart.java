/*
 * Drives the app's start-up screens under Robolectric and prints what each one shows; it does not
 * assert anything. start() brings up the NasStub server and points the NAS search and release-feed
 * properties at it. It then binds the services through ServiceHost and calls follow() three times,
 * changing the stored preferences between calls. follow() resolves the launcher and works through
 * a queue of in-app activity intents. For each intent, open() builds the screen, settle() drains
 * the main looper, and texts() with print() dump visible text, new dialogs and new toasts.
 * mSeenDialogs and mLastToast live for the whole test, so a dialog or toast from one run is not
 * printed again in the next.
 */
package com.zendavel.qsyncpro.commonModule;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavel.nasstub.NasStub;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * The program's start (README): the NAS stand-in up, the launcher activity of the manifest opened under
 * Robolectric after the Application class, then each screen that the program opens by itself, with the
 * texts that it shows. A first start on fresh data, a later start (tutorial seen, privacy accepted), and a
 * start with a saved NAS (the stand-in, user admin) chosen for folder sync.
 * Runs only with -Dprogram.start=true; it prints what it reaches and never fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
    /**
     * Caps how many intents one follow() call opens, so screens that keep launching each other
     * cannot loop forever; with the launcher counted as one, at most seven further screens are
     * opened.
     */
    private static final int MAX_SCREENS = 8;
    /**
     * Dialogs already printed; ShadowDialog.getShownDialogs() can still return dialogs shown on
     * earlier screens, so open() checks this list to print each one once.
     */
    private final List<Dialog> mSeenDialogs = new ArrayList<>();
    /**
     * ShadowToast only reports the latest toast, so open() prints a toast when its text differs
     * from this remembered text.
     */
    private String mLastToast;

    @Test
    public void start() throws Exception {
        // An assumption rather than an assertion: without the property, JUnit marks the test
        // skipped instead of failed.
        Assume.assumeTrue("run with -Dprogram.start=true", Boolean.getBoolean("program.start"));
        int port = NasStub.start();
        // These properties are set before any activity is built, so code that reads them during
        // start-up gets the local server's addresses; the HTTP port from start() goes into the
        // feed URL and getUdpPort() into the search port.
        System.setProperty("nas.search.address", "127.0.0.1");
        System.setProperty("nas.search.port", String.valueOf(NasStub.getUdpPort()));
        System.setProperty("software.release.site", "http://127.0.0.1:" + port + "/SoftwareReleaseS.xml");
        Application app = RuntimeEnvironment.getApplication();
        say("NAS stand-in: http://127.0.0.1:" + port + " (UDP answer on port " + NasStub.getUdpPort() + ")");
        say("Application: " + app.getClass().getName());
        // bindAll returns one "name: exception" line per service it could not create, so an empty
        // string means every service was bound.
        String unbound = ServiceHost.bindAll(app);
        if (!unbound.isEmpty()) {
            say("services that could not be created: " + unbound);
        }
        // The finally stops the NasStub server even when a run throws, so it is not left running
        // after the test.
        try {
            say("=== First start");
            follow(app);
            // commit() writes synchronously, so the next follow() already reads the tutorial flag
            // as false and the privacy status as 1.
            app.getSharedPreferences("QBU_TUTORIAL_PROPERTY", Context.MODE_PRIVATE).edit().putBoolean("bFirstIn", false).commit();
            app.getSharedPreferences("QNAP_NEW_PRIVACY_PROPERTY", Context.MODE_PRIVATE).edit().putInt("privacy_user_check_status", 1).commit();
            say("=== Later start (tutorial seen, privacy accepted)");
            follow(app);
            say("=== Start with a saved NAS (localhost:" + port + ", admin)");
            // The third run happens only if saveNas returned true; on failure the reason has
            // already been printed.
            if (saveNas(app, port)) {
                follow(app);
            }
        } finally {
            NasStub.stop();
        }
    }

    /** Saves the stand-in as the folder sync NAS, through the program's own server list. */
    private boolean saveNas(Application app, int port) {
        try {
            // Built by reflection, so a missing class, constructor or setter becomes a Throwable
            // that the catch below turns into a printed message.
            Object server = Class.forName("com.lanmetro.common.library.datastruct.QCL_Server").getConstructor().newInstance();
            // Each pair is a setter name and its argument; every setter is looked up as taking one
            // String, so port, SSL and remember-password are passed as text, for example the port
            // as "8080" and SSL as "0".
            String[][] fields = {{"setUniqueID", "program-start-nas"}, {"setName", "NAS stand-in"}, {"setHost", "localhost"},
                    {"setPort", String.valueOf(port)}, {"setSSL", "0"}, {"setUsername", "admin"}, {"setPassword", "admin"},
                    {"setRememberPassword", "1"}};
            for (String[] field : fields) {
                server.getClass().getMethod(field[0], String.class).invoke(server, field[1]);
            }
            Class<?> controllerClass = Class.forName("com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController");
            Object controller = controllerClass.getConstructor(Context.class).newInstance(app);
            controllerClass.getMethod("newServer", server.getClass()).invoke(controller, server);
            // the server list gives a new server its own id
            Object saved = ((List<?>) controllerClass.getMethod("getServerList").invoke(controller)).get(0);
            app.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).edit()
                    .putString("folder_sync_server_uniqueid", (String) saved.getClass().getMethod("getUniqueID").invoke(saved)).commit();
            return true;
        } catch (Throwable t) {
            say("  could not save the NAS: " + rootCause(t));
            return false;
        }
    }

    /** Opens the launcher, then every activity that each screen starts, in order. */
    private void follow(Application app) {
        // setPackage keeps resolution to this app's own launcher activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launch, 0);
        if (info == null || info.activityInfo == null) {
            say("no launcher activity in the manifest");
            return;
        }
        // The component is set explicitly because open() reads the class name from
        // intent.getComponent().
        launch.setClassName(app.getPackageName(), info.activityInfo.name);
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Empties Robolectric's started-activity queue, so intents left by the previous run, such
        // as launches beyond MAX_SCREENS, are not followed now.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what an earlier run left
        }
        Deque<Intent> queue = new ArrayDeque<>();
        queue.add(launch);
        // Breadth-first: if the launcher starts A and B, A opens next, then B, then whatever A
        // started.
        for (int screens = 0; !queue.isEmpty() && screens < MAX_SCREENS; screens++) {
            Intent intent = queue.poll();
            Activity activity = open(intent);
            Intent next;
            // Drains every intent the screen just started; only those whose component is in this
            // app's package are queued, and others, including intents with no component, are
            // printed.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    queue.add(next);
                } else {
                    say("  -> outside the program: " + next);
                }
            }
            // A screen that is still open, with nothing left to follow, is reported as waiting for
            // input.
            if (activity != null && !activity.isFinishing() && queue.isEmpty()) {
                say("  (waits for the user)");
            }
        }
    }

    /**
     * setup() takes the activity through create, start and resume to visible; null is returned
     * only when building fails, and a built activity is returned even if later steps threw.
     */
    private Activity open(Intent intent) {
        String name = intent.getComponent().getClassName();
        say("--- Screen: " + name);
        Activity activity;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            activity = Robolectric.buildActivity(cls, intent).setup().get();
        } catch (Throwable t) {
            say("  could not open: " + rootCause(t));
            return null;
        }
        try {
            // A failure in posted work is printed, but the screen's texts are still read, since
            // the activity object exists.
            settle();
        } catch (Throwable t) {
            say("  failed while running: " + rootCause(t));
        }
        List<String> texts = new ArrayList<>();
        // Starting at the decor view reads the whole window, not just the content layout.
        texts(activity.getWindow().getDecorView(), texts);
        print(texts);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs and dialogs without a window are skipped, since neither has a view
            // tree to read.
            if (dialog.isShowing() && !mSeenDialogs.contains(dialog) && dialog.getWindow() != null) {
                mSeenDialogs.add(dialog);
                List<String> dialogTexts = new ArrayList<>();
                texts(dialog.getWindow().getDecorView(), dialogTexts);
                say("  [dialog]");
                print(dialogTexts);
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(mLastToast)) {
            mLastToast = toast;
            say("  [toast] " + toast);
        }
        if (activity.isFinishing()) {
            say("  (closes itself)");
        }
        return activity;
    }

    /** Runs the main looper while background work posts back: timers, loads, the NAS stand-in's answers. */
    private void settle() throws InterruptedException {
        // Eight rounds, each moving the fake clock one second and then sleeping 100 ms of real
        // time so background threads can post back: about 8 simulated seconds and 0.8 real seconds
        // in all.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        // A final idle() runs what threads posted during the last sleep, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first in child order; a view that is INVISIBLE or GONE skips its whole subtree. An
     * EditText is bracketed: empty with hint "Name" gives "[Name]", empty without a hint gives
     * "[]". Newlines become spaces so each text prints on one line.
     */
    private static void texts(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            String text = tv.getText() == null ? "" : tv.getText().toString().trim();
            if (text.isEmpty() && view instanceof EditText && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            } else if (view instanceof EditText) {
                text = "[" + text + "]";
            }
            if (!text.isEmpty()) {
                out.add(text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /**
     * An empty list prints "(no text)", so a blank screen still appears in the output.
     */
    private static void print(List<String> texts) {
        if (texts.isEmpty()) {
            say("  (no text)");
        }
        for (String text : texts) {
            say("  | " + text);
        }
    }

    /**
     * Follows getCause() to the innermost exception, so an error wrapped by reflection or by
     * Robolectric prints as the actual error.
     */
    private static String rootCause(Throwable t) {
        while (t.getCause() != null) {
            t = t.getCause();
        }
        return t.toString();
    }

    /**
     * The "[start]" prefix lets these lines be picked out of other test output.
     */
    private static void say(String line) {
        System.out.println("[start] " + line);
    }
}
