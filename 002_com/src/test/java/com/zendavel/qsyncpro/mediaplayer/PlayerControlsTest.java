package com.zendavel.qsyncpro.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zendavel.qsyncpro.mediaplayer.MediaJobsTest.clickText;
import static com.zendavel.qsyncpro.mediaplayer.MediaJobsTest.next;
import static com.zendavel.qsyncpro.mediaplayer.MediaJobsTest.rendererState;
import static com.zendavel.qsyncpro.mediaplayer.MediaJobsTest.settle;
import static com.zendavel.qsyncpro.mediaplayer.MediaJobsTest.tap;
import static com.zendavel.qsyncpro.mediaplayer.MediaJobsTest.texts;
import static com.zendavel.qsyncpro.mediaplayer.MediaJobsTest.until;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.mediaplayer.component.AudioPlayerService;
import com.zendavel.qsyncpro.mediaplayer.component.AudioService;
import com.zendavel.qsyncpro.mediaplayer.component.PhotoService;
import com.zendavel.qsyncpro.mediaplayer.component.VideoService;
import com.zendavel.qsyncpro.multizone.MultiZoneManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncActivity;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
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

/** The players' output menu and controls while the output is a renderer that the NAS drives. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class PlayerControlsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private QCL_Server server;
    private File root;
    private org.robolectric.android.controller.ActivityController<? extends Activity> playerRun;
    private AudioService audio;

    @Before
    public void login() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.POST_NOTIFICATIONS,
                android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_PHONE_STATE);
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        root = Files.createTempDirectory("nas").toFile();
        int port = NasStub.start(0, root, null, -1);
        NasStub.addRenderer("uuid-tv", "Living room TV");
        app.getSharedPreferences("qsync_preferences", 0).edit().putInt("video_playback_player", 0).commit();  // the app's own player
        server = new QCL_Server();
        server.setUniqueID("controls-test-nas-" + port);
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(port));
        server.setSSL("0");
        server.setUsername("admin");
        server.setPassword("admin");
        server.setRememberPassword("1");
        new QBW_ServerController(app).newServer(server);
        SyncFileManager.getInstance(app);
        QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(app)
                .setAuthenticationAPI(new AuthController(app)).seLoginStatusListener(null).setSupportRedirect(true).build());
        for (Class<? extends Service> cls : java.util.Arrays.asList(TransferService.class, PhotoService.class, VideoService.class, AudioService.class)) {
            Service service = Robolectric.buildService(cls).create().get();
            Intent intent = new Intent(app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
            if (service instanceof AudioService) audio = (AudioService) service;
        }
    }

    @After
    public void stopNas() {
        playerRun.pause().stop().destroy();   // the player leaves the event bus
        for (String type : new String[]{"audio", "photo", "video"})
            MediaPlayerManager.deInitialize(type);
        TransferManager.deInitialize();
        MultiZoneManager.getInstance().destroy();
        NasStub.stop();
    }

    /** Taps the first of the files in the NAS list's Public folder, opens the player it starts and picks the renderer in its output menu. */
    private <T extends Activity> T playOnRenderer(Class<T> playerClass, String... names) throws Exception {
        for (String name : names)
            Files.write(new File(root, "Public/" + name).toPath(), new byte[2048]);
        FolderSyncActivity files = Robolectric.buildActivity(FolderSyncActivity.class,
                new Intent(app, FolderSyncActivity.class).putExtra("server", (android.os.Parcelable) server)).setup().get();
        settle(8);
        java.lang.reflect.Method click = null;   // the drawer's "NAS files" item (-1022)
        for (Class<?> c = files.getClass(); click == null; c = c.getSuperclass())
            for (java.lang.reflect.Method m : c.getDeclaredMethods())
                if (m.getName().equals("processDelaySlideMenuClick")) click = m;
        click.setAccessible(true);
        click.invoke(files, new com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem(-1022, ""));
        tap(files.getWindow().getDecorView(), "Public");
        tap(files.getWindow().getDecorView(), names[0]);
        playerRun = Robolectric.buildActivity(playerClass, next(playerClass)).setup();
        T player = playerClass.cast(playerRun.get());
        settle(3);
        pickOutput(player, "Living room TV");
        rendererState("uuid-tv", "PLAYING /Public/" + names[0]);
        return player;
    }

    /** Picks the named device in the player's output menu, opened again until it lists the device (it looks the NAS's devices up once the player has its NAS session). */
    private void pickOutput(Activity player, String device) throws Exception {
        until(device + " in the output menu", () -> {
            shadowOf(player).clickMenuItem(R.id.action_select_output_device);   // the popup drops from the menu's action view
            ListView list = outputMenu();
            for (int i = 0; list != null && i < list.getCount(); i++)
                if (clickText(list.getAdapter().getView(i, null, list), device))
                    return true;
            return false;
        });
    }

    /** The rows of the output menu as it opened last. */
    private static ListView outputMenu() throws Exception {
        java.lang.reflect.Field rows = MultiZoneManager.class.getDeclaredField("mListViewDeviceOutput");
        rows.setAccessible(true);
        return (ListView) rows.get(MultiZoneManager.getInstance());
    }

    /** How many rows of the output menu name the device. */
    private static int menuRows(String device) throws Exception {
        ListView list = outputMenu();
        int count = 0;
        for (int i = 0; i < list.getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains(device)) count++;
        return count;
    }

    /**
     * Picking a renderer in the audio player's output menu moves the play list to it, and next plays there; picking another
     * stops the first. The menu lists each renderer once however often it opens. Once the audio player is closed, a video
     * moves from renderer to renderer the same way.
     */
    @Test
    public void audioPlayListMovesToRenderer() throws Exception {
        NasStub.addRenderer("uuid-spk", "Kitchen speaker");
        AudioPlayerActivity player = playOnRenderer(AudioPlayerActivity.class, "a.mp3", "b.mp3", "a.mp4");   // a.mp4 for the video below: the list keeps the folder as first read
        assertEquals(AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA, audio.getOutputMode());
        assertEquals("PLAYING /Public/a.mp3", NasStub.getRendererState("uuid-tv"));
        player.findViewById(R.id.imageButton_Next).performClick();
        rendererState("uuid-tv", "PLAYING /Public/b.mp3");
        pickOutput(player, "Kitchen speaker");
        rendererState("uuid-tv", "STOPPED /Public/b.mp3");
        rendererState("uuid-spk", "PLAYING /Public/b.mp3");
        assertEquals(1, menuRows("Living room TV"));     // the menu has opened twice
        assertEquals(1, menuRows("Kitchen speaker"));

        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        playerRun.pause().stop().destroy();
        VideoPlayerActivity video = playOnRenderer(VideoPlayerActivity.class, "a.mp4");
        assertEquals("PLAYING /Public/a.mp4", NasStub.getRendererState("uuid-tv"));
        pickOutput(video, "Kitchen speaker");
        rendererState("uuid-tv", "STOPPED /Public/a.mp4");
        rendererState("uuid-spk", "PLAYING /Public/a.mp4");
    }

    /** The volume dialog of a renderer output sets the renderer's volume. */
    @Test
    public void volumeDialogSetsRendererVolume() throws Exception {
        playOnRenderer(AudioPlayerActivity.class, "a.mp3", "b.mp3").findViewById(R.id.imageButton_Volume).performClick();
        until("the volume dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.volumeSeekBar) != null);
        SeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.volumeSeekBar);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3, true);
        until("the renderer's volume at 3", () -> MediaPlayerManager.getInstance("audio").getCurrentVolume() == 3);
    }

    /** The photo player's output menu opens on a phone-wide screen, and the picked renderer shows the photos. */
    @Test
    public void photoListMovesToRenderer() throws Exception {
        playOnRenderer(PhotoPlayerActivity.class, "a.jpg", "b.jpg");
        assertEquals("PLAYING /Public/a.jpg", NasStub.getRendererState("uuid-tv"));
    }

    /** The video player's output menu moves the video to the picked renderer. */
    @Test
    public void videoMovesToRenderer() throws Exception {
        playOnRenderer(VideoPlayerActivity.class, "movie.mp4");
        assertEquals("PLAYING /Public/movie.mp4", NasStub.getRendererState("uuid-tv"));
    }
}
