/*
 * Exercises the VLC player that QMediaPlayerFactory builds, through the IMediaPlayer interface. A
 * helper sets listeners, a data source and prepareAsync, then idles the main looper so posted
 * callbacks land in an event list the tests compare. Separate tests cover play, pause, resume and
 * stop state, start called before preparation has run, a missing file, and MediaFormatUtil's codec
 * checks.
 */
package com.zendavel.playerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.zendavel.media.util.MediaFormatUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The VLC path of the players (QMediaPlayerFactory's VLC type) and its codec rules. */
@RunWith(RobolectricTestRunner.class)
public class VlcMediaPlayerImplTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Listeners are set before setDataSource and prepareAsync so no callback fires unheard;
     * returns the events seen after one looper idle, in arrival order.
     */
    private List<String> play(IMediaPlayer player, String path) throws Exception {
        final List<String> events = new ArrayList<>();
        player.setOnPreparedListener(mp -> events.add("prepared"));
        player.setOnErrorListener((mp, what, extra) -> events.add("error"));
        player.setOnCompletionListener(mp -> events.add("completed"));
        player.setDataSource(path);
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        return events;
    }

    @Test
    public void playsPausesAndResumesLocalFile() throws Exception {
        File song = new File(context.getCacheDir(), "song.ogg");
        // The file only has to exist; a three-byte body is still reported as prepared, as the
        // assert below shows.
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        IMediaPlayer player = QMediaPlayerFactory.getMediaPlayer(context, QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC);
        assertEquals(QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC, QMediaPlayerFactory.getPlayerType(player));

        // Reaching prepared also starts playback here, so isPlaying is true without a start call.
        assertEquals(List.of("prepared"), play(player, song.getPath()));
        assertTrue(player.isPlaying());
        player.pause();
        assertFalse(player.isPlaying());
        player.start();
        assertTrue(player.isPlaying());
        player.stop();
        assertFalse(player.isPlaying());
        player.release();
    }

    @Test
    public void startRightAfterPrepareReportsPrepared() throws Exception {
        File song = new File(context.getCacheDir(), "song.ogg");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        IMediaPlayer player = QMediaPlayerFactory.getMediaPlayer(context, QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC);
        assertEquals(List.of("prepared"), play(player, song.getPath()));
        // After stop the same player takes another prepareAsync without a new data source.
        player.stop();

        final List<String> events = new ArrayList<>();
        player.setOnPreparedListener(mp -> events.add("prepared"));
        player.prepareAsync();
        // start comes before the looper runs the prepare work, so the player must keep the
        // request, report prepared exactly once and then be playing.
        player.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("prepared"), events);
        assertTrue(player.isPlaying());
        player.release();
    }

    @Test
    public void missingFileReportsError() throws Exception {
        IMediaPlayer player = QMediaPlayerFactory.getMediaPlayer(context, QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC);
        // The path names a file never written, so the error listener must fire and prepared must
        // not.
        List<String> events = play(player, new File(context.getCacheDir(), "gone.mp3").getPath());
        assertTrue(events.toString(), events.contains("error"));
        assertFalse(events.contains("prepared"));
        assertFalse(player.isPlaying());
    }

    @Test
    public void refusesCodecsWithoutDecoder() {
        // HEVC is refused while H264 passes; on the audio side the DTS constant is refused and
        // MPEG audio accepted.
        assertFalse(MediaFormatUtil.VerifyVideoFormatSupport("HEVC (H.265) Main"));
        assertTrue(MediaFormatUtil.VerifyVideoFormatSupport("H264 - MPEG-4 AVC (part 10)"));
        assertFalse(MediaFormatUtil.VerifyAudioFormatSupport(MediaFormatUtil.VLC_CODECT_DTS));
        assertTrue(MediaFormatUtil.VerifyAudioFormatSupport("MPEG Audio layer 1/2/3"));
    }
}
