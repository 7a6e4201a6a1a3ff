/*
 * Robolectric tests of the media features reached from the NAS file list, each run against a
 * NasStub server rooted at a new temporary folder. login grants permissions, fixes the media info
 * of the platform player's shadow, starts the stub, stores a server for it, initialises
 * QBW_SessionManager with AuthController, and binds TransferService plus the audio, photo and
 * video services, so the activities that bind them get these same instances. Each test writes
 * files under the root's Public folder, opens it through openPublic, taps a row, and then polls
 * with until, which advances the main looper while real time passes for the stub's replies.
 * stopNas tears down the per-process managers and the stub. Private fields and methods are reached
 * by reflection.
 */
package com.zendavel.qsyncpro.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The media jobs from the NAS file list: audio, video, photo players and output devices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = QsyncApplication.class)
public class MediaJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder the stub serves as its root. Tests write their media under its "Public" subfolder.
     */
    private File root;
    /**
     * Stored in login and passed as the "server" extra to every screen the tests build.
     */
    private QCL_Server server;
    /**
     * The service instances created in bind, kept so tests can read playback state directly.
     */
    private AudioService audio;
    private VideoService video;
    private PhotoService photo;

    @Before
    public void login() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.POST_NOTIFICATIONS,
                android.Manifest.permission.READ_MEDIA_AUDIO, android.Manifest.permission.READ_MEDIA_IMAGES,
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_PHONE_STATE);
        // The platform player (Robolectric's) decodes nothing: every source is a one-minute track.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0));
        root = Files.createTempDirectory("nas").toFile();
        // Starts the stub on this test's root folder and returns the port the server below
        // connects to.
        int port = NasStub.start(0, root, null, -1);
        server = new QCL_Server();
        // For example, port 41000 gives the ID "media-test-nas-41000".
        server.setUniqueID("media-test-nas-" + port);   // sessions are kept per server id: one per NAS run
        server.setName("NAS stand-in");
        server.setHost("127.0.0.1");
        server.setPort(String.valueOf(port));
        server.setSSL("0");
        server.setUsername("admin");
        server.setPassword("admin");
        server.setRememberPassword("1");
        new QBW_ServerController(app).newServer(server);
        // Called only so the singleton exists before the services are bound; the returned instance
        // is not used.
        SyncFileManager.getInstance(app);
        QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(app)
                .setAuthenticationAPI(new AuthController(app)).seLoginStatusListener(null).setSupportRedirect(true).build());
        // Bound so that transfers from the screens find the service, but the instance is not kept.
        bind(TransferService.class);
        audio = (AudioService) bind(AudioService.class);
        photo = (PhotoService) bind(PhotoService.class);
        video = (VideoService) bind(VideoService.class);
    }

    @After
    public void stopNas() {
        // the managers are per process: unbind them so that the next test binds its own services
        for (String type : new String[]{"audio", "photo", "video"})
            MediaPlayerManager.deInitialize(type);
        TransferManager.deInitialize();
        // Destroyed only when an instance exists.
        if (com.zendavel.qsyncpro.multizone.MultiZoneManager.getInstance() != null)   // it keeps its NAS session
            com.zendavel.qsyncpro.multizone.MultiZoneManager.getInstance().destroy();
        NasStub.stop();
    }

    /** A tapped song plays in the audio player with the folder's songs queued; the notification follows it. */
    @Test
    public void audioFromFileListPlaysWithQueueAndNotification() throws Exception {
        // Three songs of zeros. Their content does not matter, because the shadow player reports
        // the same media info for every source.
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"})
            Files.write(new File(root, "Public/" + name).toPath(), new byte[2048]);
        FolderSyncActivity a = openPublic();
        tap(a.getWindow().getDecorView(), "b.mp3");
        // next skips intents for other classes, so the assertion below only confirms the class it
        // waited for.
        Intent started = next(AudioPlayerActivity.class);
        assertEquals(AudioPlayerActivity.class.getName(), started.getComponent().getClassName());
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, started).setup().get();
        settle(2);
        // The tapped song is current, the whole folder is queued, and playback has started.
        assertEquals("b.mp3", audio.getCurrentAudioFile().getName());
        assertEquals(3, audio.getQueue().size());
        assertTrue(audio.isPlaying());
        until("2 / 3 shown", () -> texts(player.getWindow().getDecorView()).contains("2 / 3"));   // the player's header follows a background thread's message

        player.findViewById(R.id.imageButton_Next).performClick();
        settle(1);
        assertEquals("c.mp3", audio.getCurrentAudioFile().getName());
        // the notification's buttons send these actions to the service
        NotificationManager notes = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Exactly one notification is shown while a song plays.
        assertEquals(1, shadowOf(notes).getAllNotifications().size());
        // onStart is called directly with each action, as a notification button would send it. The
        // start IDs 1, 2 and 3 are distinct.
        audio.onStart(new Intent(app, AudioService.class).setAction(AudioService.ACTION_PLAY_PREVIOUS), 1);
        settle(1);
        assertEquals("b.mp3", audio.getCurrentAudioFile().getName());
        audio.onStart(new Intent(app, AudioService.class).setAction(AudioService.ACTION_PLAY_PAUSE), 2);
        settle(1);
        // ACTION_PLAY_PAUSE toggles, so while playing it pauses.
        assertTrue(!audio.isPlaying());
        audio.onStart(new Intent(app, AudioService.class).setAction(AudioService.ACTION_STOP), 3);
        settle(1);
        // ACTION_STOP removes the notification.
        assertEquals(0, shadowOf(notes).getAllNotifications().size());
    }

    /** A tapped video offers the players that can take it; the app's own player streams it from the NAS with its subtitle. */
    @Test
    public void videoOpensInChosenPlayer() throws Exception {
        Files.write(new File(root, "Public/movie.mp4").toPath(), new byte[4096]);
        // Only movie.srt shares the video's base name. other.srt is there to show that
        // non-matching subtitles are skipped.
        Files.write(new File(root, "Public/movie.srt").toPath(), "1\n00:00:01,000 --> 00:00:02,000\nHi\n".getBytes());
        Files.write(new File(root, "Public/other.srt").toPath(), "1\n00:00:01,000 --> 00:00:02,000\nNo\n".getBytes());
        FolderSyncActivity a = openPublic();
        tap(a.getWindow().getDecorView(), "movie.mp4");
        // The chooser is found by its native-player entry. dialog() is null before any dialog
        // exists, and clickText and texts handle that.
        until("the choice of players", () -> texts(dialog()).contains(app.getString(R.string.android_system_native_player)));
        // The app's own player is the entry labelled with the app name.
        assertTrue(clickText(dialog(), app.getString(R.string.appName)));
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, next(VideoPlayerActivity.class)).setup().get();
        // it plays once the subtitles are fetched from the NAS
        until("movie.mp4 playing", () -> video.getCurrentPlaybackPath() != null && video.getCurrentPosition() > 0);
        // Playback is streamed from the stub's viewer URL that names the file.
        assertTrue(video.getCurrentPlaybackPath(), video.getCurrentPlaybackPath().contains("func=get_viewer")
                && video.getCurrentPlaybackPath().contains("source_file=movie.mp4"));
        int position = video.getCurrentPosition();
        assertTrue(position > 0);                      // the player's clock runs
        // subtitles: the ones named after the video are fetched from the NAS and handed to the player
        Object fragment = field(player, "mPlayerFragment");
        java.util.List<?> subtitles = (java.util.List<?>) field(fragment, "mSubtitleSelectedFiles");
        // One subtitle file, the one named after the video.
        assertEquals(1, subtitles.size());
        assertTrue(String.valueOf(subtitles.get(0)).endsWith("/movie.srt"));
        // The VLC player is expected to report two subtitle tracks once the fetched file has been
        // handed to it.
        assertEquals(2, ((org.videolan.libvlc.MediaPlayer) field(fragment, "mVLCMediaPlayer")).getSpuTracksCount());
    }

    /** A tapped photo opens in the photo player: double tap zooms, next moves on, a 360 photo shows in the 360 view. */
    @Test
    public void photoOpensWithZoomNextAnd360() throws Exception {
        Files.write(new File(root, "Public/a.jpg").toPath(), new byte[1024]);
        // Only the XMP projection marker is written, and this is what makes this file show in the
        // 360 view.
        Files.write(new File(root, "Public/pano.jpg").toPath(),
                "<x:xmpmeta><GPano:ProjectionType>equirectangular</GPano:ProjectionType></x:xmpmeta>".getBytes());
        FolderSyncActivity a = openPublic();
        tap(a.getWindow().getDecorView(), "a.jpg");
        PhotoPlayerActivity player = Robolectric.buildActivity(PhotoPlayerActivity.class, next(PhotoPlayerActivity.class)).setup().get();
        settle(3);
        // The title counts position over total among the folder's two photos.
        assertEquals("1 / 2", String.valueOf(player.getSupportActionBar().getTitle()));
        com.zendavel.common.imagezoom.ImageViewMatrix image = player.findViewById(R.id.CurrentPhoto);
        // the photo that the NAS sends (or the error picture) replaces the stub, and with it the zoom
        until("a.jpg loaded", () -> image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.photo_default);
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++)
            image.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 40, i % 2 == 0 ? 0 : 1, 100, 100, 0));
        settle(1);
        // A double tap zooms in, so the scale rises above 1.
        assertTrue(image.getScale() > 1f);

        java.lang.reflect.Method next = PhotoPlayerActivity.class.getDeclaredMethod("showNextPhoto");  // a swipe's action
        next.setAccessible(true);
        next.invoke(player);
        // The view switch happens after the next photo is loaded, so it is polled for.
        until("pano.jpg in the 360 view", () -> player.findViewById(R.id.pano_view).getVisibility() == View.VISIBLE);
        assertEquals("2 / 2", String.valueOf(player.getSupportActionBar().getTitle()));
        // The photo service reports its current item through getCurrentAudioFile.
        assertEquals("pano.jpg", photo.getCurrentAudioFile().getName());
        assertEquals(View.VISIBLE, player.findViewById(R.id.pano_view).getVisibility());
        // The flat image view is hidden while the 360 view shows.
        assertEquals(View.GONE, image.getVisibility());
    }

    /** The NAS folder's files as the list holds them (their paths are the NAS's download links). */
    private static java.util.ArrayList<com.zendavel.qsyncpro.datastruct.FileItem> listed(androidx.fragment.app.FragmentManager fm) throws Exception {
        return new java.util.ArrayList<>((java.util.List<com.zendavel.qsyncpro.datastruct.FileItem>) field(nasList(fm), "mFileList"));
    }

    /**
     * Searches fragments depth first, including child managers, and returns the first
     * NasFileListFragment, or null if none is attached.
     */
    private static androidx.fragment.app.Fragment nasList(androidx.fragment.app.FragmentManager fm) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            androidx.fragment.app.Fragment found = f instanceof com.zendavel.qsyncpro.nasfilelist.NasFileListFragment ? f : nasList(f.getChildFragmentManager());
            if (found != null)
                return found;
        }
        return null;
    }

    /** A song's "Streaming to" plays it on the renderer picked from the NAS's list; the audio player follows it. */
    @Test
    public void streamingToRendererFromFileList() throws Exception {
        Files.write(new File(root, "Public/a.mp3").toPath(), new byte[2048]);
        // The renderer is registered with the stub under this ID and display name.
        NasStub.addRenderer("uuid-spk", "Kitchen speaker");
        FolderSyncActivity a = openPublic();
        // The row must be listed before mFileList is read for its position.
        until("a.mp3 listed", () -> texts(a.getWindow().getDecorView()).contains("a.mp3"));
        androidx.fragment.app.Fragment list = nasList(a.getSupportFragmentManager());
        int row = 0;
        while (!listed(a.getSupportFragmentManager()).get(row).getName().equals("a.mp3")) row++;
        java.lang.reflect.Method command = com.zendavel.qsyncpro.nasfilelist.NasFileListFragment.class
                .getDeclaredMethod("doFileDetailCommand", boolean.class, int.class, int.class);
        command.setAccessible(true);
        command.invoke(list, false, row, 16);           // the file menu's "Streaming to"
        // Polls by clicking until the renderer's name shows in the picker dialog.
        until("Kitchen speaker to show", () -> clickText(dialog(), "Kitchen speaker"));
        // The audio player is started with dmcviewmode set when it follows a renderer.
        assertTrue(next(AudioPlayerActivity.class).getBooleanExtra("dmcviewmode", false));
        // Renderer states read as the state word, a space, and the NAS path.
        rendererState("uuid-spk", "PLAYING /Public/a.mp3");
        assertEquals(AudioPlayerService.OUTPUTMODE_DMC_DEVICE_DLNA, audio.getOutputMode());
        // Pausing through the audio manager must reach the renderer on the NAS.
        MediaPlayerManager.getInstance("audio").pause();
        rendererState("uuid-spk", "PAUSED /Public/a.mp3");
    }

    /**
     * Walks from the object's class up through its superclasses and returns the value of the first
     * field with that name. It returns null both when no field matches and when the field holds
     * null.
     */
    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
        return null;
    }

    /** The DLNA screen lists the renderers that the NAS drives; play and stop on one reach that renderer. */
    @Test
    public void dlnaDevicesListedAndPlayedTo() throws Exception {
        Files.write(new File(root, "Public/a.mp3").toPath(), new byte[2048]);
        NasStub.addRenderer("uuid-tv", "Living room TV");
        NasStub.addRenderer("uuid-spk", "Kitchen speaker");
        FolderSyncActivity a = openPublic();
        until("a.mp3 listed", () -> texts(a.getWindow().getDecorView()).contains("a.mp3"));
        // The file list is set statically before the screen is built, so the device screen plays
        // the listed files.
        com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity.setFileList(listed(a.getSupportFragmentManager()));
        Intent intent = new Intent(app, com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity.class)
                .putExtra("MultiMediaDeviceType", "DLNA").putExtra("server", (android.os.Parcelable) server);
        android.app.Activity devices = Robolectric.buildActivity(com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity.class, intent).setup().get();
        until("the NAS's renderers listed", () -> texts(devices.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Living room TV", "Kitchen speaker")));
        android.widget.ListView list = devices.findViewById(R.id.listView_DLNADevices);
        // One row for each registered renderer.
        assertEquals(2, list.getCount());
        // Builds the view for position 1 from the adapter. The clicks go through that view's own
        // button listeners.
        View speaker = list.getAdapter().getView(1, null, list);
        speaker.findViewById(R.id.imageButton_Airplay_Play).performClick();
        rendererState("uuid-spk", "PLAYING /Public/a.mp3");
        // The untouched renderer stays stopped with an empty path after the space.
        assertEquals("STOPPED ", NasStub.getRendererState("uuid-tv"));
        speaker.findViewById(R.id.imageButton_Airplay_Stop).performClick();
        rendererState("uuid-spk", "STOPPED /Public/a.mp3");
    }

    /** A file's "AirPlay" opens the AirPlay screen with the devices of the NAS's AirPlay add-on; play and stop reach one. */
    @Test
    public void airplayDevicesListedAndPlayedTo() throws Exception {
        Files.write(new File(root, "Public/a.mp3").toPath(), new byte[2048]);
        NasStub.addAirplayDevice("ap-tv", "Bedroom TV");
        NasStub.addAirplayDevice("ap-spk", "Patio speaker");
        FolderSyncActivity a = openPublic();
        until("a.mp3 listed", () -> texts(a.getWindow().getDecorView()).contains("a.mp3"));
        int row = 0;
        while (!listed(a.getSupportFragmentManager()).get(row).getName().equals("a.mp3")) row++;
        java.lang.reflect.Method command = com.zendavel.qsyncpro.nasfilelist.NasFileListFragment.class
                .getDeclaredMethod("doFileDetailCommand", boolean.class, int.class, int.class);
        command.setAccessible(true);
        command.invoke(nasList(a.getSupportFragmentManager()), false, row, 12);      // the file menu's "AirPlay"
        android.app.Activity devices = Robolectric.buildActivity(com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity.class,
                next(com.zendavel.qsyncpro.multimediadevicelist.MultiMediaDeviceActivity.class)).setup().get();
        until("the AirPlay devices listed", () -> texts(devices.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Bedroom TV", "Patio speaker")));
        android.widget.ListView list = devices.findViewById(R.id.listView_AirplayDevices);
        assertEquals(2, list.getCount());
        View speaker = null;
        // The row is found by text, not position, because the order of AirPlay rows is not
        // assumed. If no row matches, speaker stays null.
        for (int i = 0; i < list.getCount(); i++)
            if (texts(list.getAdapter().getView(i, null, list)).contains("Patio speaker")) speaker = list.getAdapter().getView(i, null, list);
        speaker.findViewById(R.id.imageButton_Airplay_Play).performClick();
        // AirPlay states name the file without its folder, unlike renderer states.
        until("ap-spk PLAYING a.mp3", () -> "PLAYING a.mp3".equals(NasStub.getAirplayState("ap-spk")));
        assertEquals("STOPPED ", NasStub.getAirplayState("ap-tv"));
        speaker.findViewById(R.id.imageButton_Airplay_Stop).performClick();
        until("ap-spk STOPPED a.mp3", () -> "STOPPED a.mp3".equals(NasStub.getAirplayState("ap-spk")));
    }

    /** Multi-zone: the audio player's output menu lists the NAS's renderers; picking one switches the output to it. */
    @Test
    public void multiZoneOutputMenuSwitchesToRenderer() throws Exception {
        Files.write(new File(root, "Public/a.mp3").toPath(), new byte[2048]);
        NasStub.addRenderer("uuid-tv", "Living room TV");
        FolderSyncActivity a = openPublic();
        tap(a.getWindow().getDecorView(), "a.mp3");
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, next(AudioPlayerActivity.class)).setup().get();
        settle(2);
        com.zendavel.qsyncpro.multizone.MultiZoneManager zones = com.zendavel.qsyncpro.multizone.MultiZoneManager.getInstance();
        // A one-element array lets the polling lambda hand the found row out.
        View[] tv = new View[1];
        // the menu lists the NAS's renderers once the player has its NAS session: it is opened again until they show
        until("Living room TV in the output menu", () -> {
            shadowOf(player).clickMenuItem(R.id.action_select_output_device);
            // The output list field is null until the menu has built it, and the loop allows for
            // that.
            android.widget.ListView rows = (android.widget.ListView) field(zones, "mListViewDeviceOutput");
            for (int i = 0; rows != null && i < rows.getCount(); i++)
                if (texts(rows.getAdapter().getView(i, null, rows)).contains("Living room TV")) tv[0] = rows.getAdapter().getView(i, null, rows);
            return tv[0] != null;
        });
        tv[0].performClick();
        settle(1);
        // The output mode and the device ID both switch to the picked renderer.
        assertEquals(2, zones.getRenderDeviceOutputMode());
        assertEquals("uuid-tv", zones.getOutputDeviceInfo().getRenderDeviceID());
    }

    /** The next started activity of the given class, skipping others (permission requests); fails if it never starts. */
    static Intent next(Class<?> cls) throws Exception {
        Intent[] found = new Intent[1];
        until(cls.getSimpleName() + " to start", () -> {
            // Takes queued intents one by one. Intents for other classes are dropped, and polling
            // stops at the first match, leaving any later intents queued.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Creates the service through Robolectric and registers its onBind binder for intents naming
     * this class, so bindService calls from the app connect to this instance.
     */
    private Service bind(Class<? extends Service> cls) {
        Service service = Robolectric.buildService(cls).create().get();
        Intent intent = new Intent(app, cls);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls), service.onBind(intent));
        return service;
    }

    /**
     * Builds FolderSyncActivity for the server, gives it eight seconds to set up, invokes the
     * drawer handler by reflection to show the NAS files, and taps the Public folder.
     */
    private FolderSyncActivity openPublic() throws Exception {
        Intent intent = new Intent(app, FolderSyncActivity.class).putExtra("server", (android.os.Parcelable) server);
        FolderSyncActivity a = Robolectric.buildActivity(FolderSyncActivity.class, intent).setup().get();
        settle(8);
        java.lang.reflect.Method click = null;   // the drawer's "NAS files" item (-1022)
        // The handler may be declared on a superclass, so the search climbs the hierarchy until it
        // finds it.
        for (Class<?> c = a.getClass(); click == null; c = c.getSuperclass())
            for (java.lang.reflect.Method m : c.getDeclaredMethods())
                if (m.getName().equals("processDelaySlideMenuClick")) click = m;
        click.setAccessible(true);
        click.invoke(a, new com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem(-1022, ""));
        tap(a.getWindow().getDecorView(), "Public");
        return a;
    }

    /** Clicks the clickable view that holds the given text, as a tap on a list row. */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
                if (p.isClickable()) {
                    return p.performClick();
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

    /** Runs the main looper until the condition holds (the NAS stand-in answers in real time); fails, naming what it awaited, after 60 s. */
    static void until(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // A 60 s wall-clock deadline. The condition is checked first, so one that already holds
        // returns without idling.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("waited in vain for " + what);
            // Each round advances 100 ms of looper time and then sleeps 100 ms of real time for
            // replies from other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Taps the view that shows the given text once it shows (a row that a background load lists); fails if it never does. */
    static void tap(View v, String text) throws Exception {
        // Retries the click until the row exists.
        until(text + " to show", () -> clickText(v, text));
    }

    /** Waits until the NAS's renderer reports the state (the player drives it from background threads). */
    static void rendererState(String id, String state) throws Exception {
        until(id + " " + state, () -> state.equals(NasStub.getRendererState(id)));
    }

    /** The window of the dialog shown last, if any. */
    static View dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Returns null while no dialog has been shown yet.
        return d == null ? null : d.getWindow().getDecorView();
    }

    /**
     * Each second is one simulated second plus 150 ms of real sleep. The final idle runs whatever
     * is due at the end, so settle(0) only idles.
     */
    static void settle(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(150);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the trimmed text of visible TextViews depth first. A view that is invisible or gone
     * adds nothing, and neither do its children. A null view gives an empty list.
     */
    static java.util.List<String> texts(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (v == null || v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()).trim());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }
}
