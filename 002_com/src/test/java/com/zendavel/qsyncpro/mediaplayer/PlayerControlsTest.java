package com.zendavel.qsyncpro.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.mediaplayer.component.AudioService;
import com.zendavel.qsyncpro.multizone.MultiZoneManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The audio player's controls while its output is a renderer that the NAS drives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class PlayerControlsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService audio;
    private AudioPlayerActivity player;

    /** Logs in to the NAS stand-in, taps a song in Public and picks the renderer in the player's output menu. */
    @Before
    public void playOnRenderer() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.POST_NOTIFICATIONS,
                android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_PHONE_STATE);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        File root = Files.createTempDirectory("nas").toFile();
        int port = NasStub.start(0, root, null, -1);
        for (String name : new String[]{"a.mp3", "b.mp3"})
            Files.write(new File(root, "Public/" + name).toPath(), new byte[2048]);
        NasStub.addRenderer("uuid-tv", "Living room TV");
        QCL_Server server = new QCL_Server();
        server.setUniqueID("controls-test-nas-" + port);
        server.setName("NAS stand-in");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(port));
        server.setSSL("0");
        server.setUsername("admin");
        server.setPassword("admin");
        server.setRememberPassword("1");
        new QBW_ServerController(app).newServer(server);
        QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(app)
                .setAuthenticationAPI(new AuthController(app)).seLoginStatusListener(null).setSupportRedirect(true).build());
        com.zendavel.qsyncpro.transferstatus.SyncFileManager.getInstance(app);
        bind(TransferService.class);
        audio = (AudioService) bind(AudioService.class);
        bind(com.zendavel.qsyncpro.mediaplayer.component.PhotoService.class);
        bind(com.zendavel.qsyncpro.mediaplayer.component.VideoService.class);

        FolderSyncActivity files = Robolectric.buildActivity(FolderSyncActivity.class,
                new Intent(app, FolderSyncActivity.class).putExtra("server", (android.os.Parcelable) server)).setup().get();
        settle(8);
        java.lang.reflect.Method click = null;   // the drawer's "NAS files" item (-1022)
        for (Class<?> c = files.getClass(); click == null; c = c.getSuperclass())
            for (java.lang.reflect.Method m : c.getDeclaredMethods())
                if (m.getName().equals("processDelaySlideMenuClick")) click = m;
        click.setAccessible(true);
        click.invoke(files, new com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem(-1022, ""));
        settle(6);
        tap(files.getWindow().getDecorView(), "Public");
        settle(6);
        tap(files.getWindow().getDecorView(), "a.mp3");
        settle(3);
        Intent started;
        while (!(started = shadowOf(app).getNextStartedActivity()).getComponent().getClassName().equals(AudioPlayerActivity.class.getName())) ;
        player = Robolectric.buildActivity(AudioPlayerActivity.class, started).setup().get();
        settle(2);
        shadowOf(player).clickMenuItem(R.id.action_select_output_device);
        settle(3);
        java.lang.reflect.Field f = MultiZoneManager.class.getDeclaredField("mListViewDeviceOutput");
        f.setAccessible(true);
        ListView rows = (ListView) f.get(MultiZoneManager.getInstance());
        for (int i = 0; i < rows.getCount(); i++)
            tap(rows.getAdapter().getView(i, null, rows), "Living room TV");
        settle(4);
    }

    private Service bind(Class<? extends Service> cls) {
        Service service = Robolectric.buildService(cls).create().get();
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
        return service;
    }

    @After
    public void stopNas() {
        for (String type : new String[]{"audio", "photo", "video"})
            MediaPlayerManager.deInitialize(type);
        TransferManager.deInitialize();
        MultiZoneManager.getInstance().destroy();
        NasStub.stop();
    }

    /** Picking a renderer in the output menu moves the play list to it, and next plays there. */
    @Test
    public void outputMenuMovesPlayListToRenderer() throws Exception {
        assertEquals(2, audio.getOutputMode());
        assertEquals("PLAYING /Public/a.mp3", NasStub.getRendererState("uuid-tv"));
        player.findViewById(R.id.imageButton_Next).performClick();
        settle(3);
        assertEquals("PLAYING /Public/b.mp3", NasStub.getRendererState("uuid-tv"));
    }

    /** The volume dialog of a renderer output sets the renderer's volume. */
    @Test
    public void volumeDialogSetsRendererVolume() throws Exception {
        player.findViewById(R.id.imageButton_Volume).performClick();
        settle(1);
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.volumeSeekBar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
        settle(6);
        assertEquals(3, MediaPlayerManager.getInstance("audio").getCurrentVolume());
    }

    private static boolean tap(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
                if (p.isClickable())
                    return p.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (tap(((ViewGroup) v).getChildAt(i), text))
                return true;
        return false;
    }

    private static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(150);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
