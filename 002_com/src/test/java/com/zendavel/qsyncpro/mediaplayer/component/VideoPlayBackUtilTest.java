/*
 * Checks how VideoPlayBackUtil turns a NAS video's per-resolution support flags and the NAS
 * transcoding flag into the quality labels a player offers. It also checks which label a given
 * VideoInfo selects, and whether seeking on an on-the-fly stream uses a callback or is locked,
 * depending on the session's firmware version. A second test checks that MediaControllerCustom
 * still shows its quality button after it is anchored to the same view a second time.
 */
package com.zendavel.qsyncpro.mediaplayer.component;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.uicomponent.MediaControllerCustom;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.datastruct.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedList;

/** Which streams a NAS video offers (transcoded copies, on-the-fly transcoding, original) and which one plays. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayBackUtilTest {

    @Test
    public void qualityChoiceAndSeekLock() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        CommonResource.setCurrentFolderPath(new LinkedList<>());   // a folder the list shows, not @Transcode
        QCL_Session session = new QCL_Session();
        session.setFirmwareVersion("4.3.0");
        FileItem video = new FileItem();
        video.setWidth(1280);
        video.setHeight(720);
        // Keys set to "0" show up only as on-the-fly labels, and only while transcoding is on; the
        // one key set to "1" shows up as a plain label both times.
        HashMap<String, String> support = new HashMap<>();
        for (String key : new String[]{"mp4_240", "mp4_360", "mp4_720", "mp4_1080"})
            support.put(key, "0");
        support.put("mp4_480", "1");
        support.put("rtt_support", "1");
        video.setVideoSupportInfo(support);

        // The third argument "1" turns NAS transcoding on. This gives 240P, 360P and 720P on the
        // fly, 480P as is, and Original last. No 1080P entry is expected for this 1280x720 video.
        String[] qualities = VideoPlayBackUtil.convertToQualityList(
                VideoPlayBackUtil.getVideoResolutionTable(activity, session, "1", "info", video, null));
        assertArrayEquals(new String[]{"240P (On-the-fly transcoding)", "360P (On-the-fly transcoding)", "480P",
                "720P (On-the-fly transcoding)", "Original"}, qualities);
        // Building the table also fills a static map with one entry per offered stream, so its
        // size matches the five labels.
        assertEquals(qualities.length, VideoPlayBackUtil.getVideoPlaybackProcessMap().size());
        // without transcoding on the NAS only the ready copy and the original remain
        assertArrayEquals(new String[]{"480P", "Original"}, VideoPlayBackUtil.convertToQualityList(
                VideoPlayBackUtil.getVideoResolutionTable(activity, session, "0", "info", video, null)));

        // Both indices point into the five-label list: index 2 is "480P" and index 4 is
        // "Original".
        assertEquals(2, VideoPlayBackUtil.getSelectResolutionIndex(new VideoInfo(0x1003, false), qualities));
        assertEquals(4, VideoPlayBackUtil.getSelectResolutionIndex(new VideoInfo(5, false), qualities));

        // The same on-the-fly VideoInfo gives opposite answers once only the firmware changes.
        // Version 4.3.0 asks for a seek callback and leaves seeking free, while 4.0.3 locks
        // seeking instead.
        VideoInfo onTheFly = new VideoInfo(4, true);
        assertTrue(VideoPlayBackUtil.needSeekCallback(onTheFly, session));
        assertFalse(VideoPlayBackUtil.isLockSeekMode(onTheFly, session));
        session.setFirmwareVersion("4.0.3");
        assertFalse(VideoPlayBackUtil.needSeekCallback(onTheFly, session));
        assertTrue(VideoPlayBackUtil.isLockSeekMode(onTheFly, session));
    }

    /** The system player's controller keeps its quality button when the video view anchors it again for a new stream. */
    @Test
    public void qualityButtonStaysOnNewStream() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        MediaControllerCustom controller = new MediaControllerCustom(activity);
        controller.setAnchorView(container);
        // The listener does nothing, since the test only looks for a button carrying the first
        // label.
        controller.setVideoQualitySelectListener(index -> { }, new String[]{"480P", "Original"});
        controller.setAnchorView(container);   // what the video view does on each stream it opens
        // OR-ing over every child lets the test pass if any child is a visible Button whose text
        // is "480P", wherever the controller placed it.
        boolean shown = false;
        for (int i = 0; i < controller.getChildCount(); i++)
            shown |= controller.getChildAt(i) instanceof Button && "480P".equals(((Button) controller.getChildAt(i)).getText().toString())
                    && controller.getChildAt(i).getVisibility() == View.VISIBLE;
        assertTrue(shown);
    }
}
