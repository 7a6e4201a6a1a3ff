package com.zendavel.qsyncpro.nasfilelist;

import static org.robolectric.Shadows.shadowOf;
import android.app.Application;
import android.content.ComponentName;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.mediaplayer.component.*;
import com.zendavel.qsyncpro.transferstatus.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class ExploreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    File root; QCL_Server server;
    @Test public void explore() throws Exception {
        root = Files.createTempDirectory("nas").toFile();
        int port = NasStub.start(0, root, null, -1);
        new File(root, "Public/docs").mkdirs();
        Files.write(new File(root, "Public/b.txt").toPath(), "bb".getBytes());
        Files.write(new File(root, "Public/a.txt").toPath(), "a".getBytes());
        server = new QCL_Server();
        server.setUniqueID("files-test-nas"); server.setName("NAS stand-in"); server.setHost("127.0.0.1");
        server.setPort(String.valueOf(port)); server.setSSL("0"); server.setUsername("admin"); server.setPassword("admin"); server.setRememberPassword("1");
        new QBW_ServerController(app).newServer(server);
        SyncFileManager.getInstance(app);
        QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(app)
                .setAuthenticationAPI(new AuthController(app)).seLoginStatusListener(null).setSupportRedirect(true).build());
        bind(TransferService.class); bind(AudioService.class); bind(PhotoService.class); bind(VideoService.class);
        Intent intent = new Intent(app, FolderSyncActivity.class).putExtra("server", (android.os.Parcelable) server);
        FolderSyncActivity a = Robolectric.buildActivity(FolderSyncActivity.class, intent).setup().get();
        settle(8);
        System.out.println("XX start " + texts(a.getWindow().getDecorView()));
        a.processDelaySlideMenuClick(new SlideMenuItem(-1022, ""));
        settle(8);
        System.out.println("XX host " + texts(a.getWindow().getDecorView()));
        clickText(a.getWindow().getDecorView(), "Public");
        settle(8);
        System.out.println("XX public " + texts(a.getWindow().getDecorView()));
        for (String s : System.getProperty("xx.items", "-1001,-1025,-1026,-1002,-1031,-1028").split(",")) {
            a.processDelaySlideMenuClick(new SlideMenuItem(Integer.parseInt(s), ""));
            settle(8);
            System.out.println("XX " + s + " " + texts(a.getWindow().getDecorView()));
        }
        NasStub.stop();
    }
    static boolean clickText(View v, String t) {
        if (v instanceof TextView && t.equals(String.valueOf(((TextView) v).getText()))) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.isClickable()) { System.out.println("XX click " + p); return p.performClick(); }
            }
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (clickText(((ViewGroup) v).getChildAt(i), t)) return true;
        return false;
    }
    private void bind(Class<? extends Service> cls) {
        Service service = Robolectric.buildService(cls).create().get();
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
    }
    static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); Thread.sleep(150); }
        shadowOf(Looper.getMainLooper()).idle();
    }
    static List<String> texts(View view) { List<String> out = new ArrayList<>(); texts(view, out); return out; }
    static void texts(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) out.add(String.valueOf(((TextView) view).getText()).trim());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }
}
