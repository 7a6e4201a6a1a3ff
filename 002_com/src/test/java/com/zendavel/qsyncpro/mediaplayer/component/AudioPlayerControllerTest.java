package com.zendavel.qsyncpro.mediaplayer.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zendavel.qsyncpro.datastruct.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The audio play list: insert positions, next/previous with repeat and shuffle, removal of the playing item. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerControllerTest {

    private static FileItem item(String name) {
        FileItem item = new FileItem();
        item.setName(name);
        return item;
    }

    @Test
    public void playListOrderRepeatAndShuffle() {
        AudioPlayerController player = new AudioPlayerController(RuntimeEnvironment.getApplication());
        FileItem a = item("a.mp3"), b = item("b.mp3"), c = item("c.mp3"), d = item("d.mp3");
        player.addPlaylistItems(new ArrayList<>(Arrays.asList(a, b, c)), 2);
        assertSame(a, player.getCurrentPlaybackFile());

        player.play(a);
        player.next();
        assertSame(b, player.getCurrentPlaybackFile());
        player.next();
        player.next();                       // repeat all (the default, 2) wraps to the first
        assertSame(a, player.getCurrentPlaybackFile());
        player.previous();                   // and back to the last
        assertSame(c, player.getCurrentPlaybackFile());

        player.setRepeatMode(0);             // no repeat: the ends hold
        player.next();
        assertSame(c, player.getCurrentPlaybackFile());
        player.previous();
        assertSame(b, player.getCurrentPlaybackFile());

        player.setRepeatMode(3);             // repeat one: next and previous keep the track
        player.next();
        assertSame(b, player.getCurrentPlaybackFile());

        player.addPlaylistItems(new ArrayList<>(Arrays.asList(d)), 1);   // "play next": after the current one
        assertEquals(Arrays.asList(a, b, d, c), player.getPlaylist());

        player.deletePlaylistItems(new ArrayList<>(Arrays.asList(b)));  // the playing item goes: its follower plays
        assertEquals(Arrays.asList(a, d, c), player.getPlaylist());
        assertSame(d, player.getCurrentPlaybackFile());

        player.setRepeatMode(2);
        player.setShuffleMode(1);
        for (int i = 0; i < 10; i++) {
            player.next();
            assertTrue(player.getPlaylist().contains(player.getCurrentPlaybackFile()));
        }
    }
}
