/*
 * Tests the video transcode settings screen against the NAS firmware in its session. Both open()
 * overloads build the screen's intent from a fresh QCL_Server, the session and a clip in /Public,
 * and then run the activity through setup. The first test compares firmware 4.3.0 with 4.0.0 to
 * see which resolution boxes show and which of them enable Confirm. The second test logs in to a
 * NasStub over HTTP and confirms 720p. It then idles the main looper until the screen finishes,
 * and checks the result code and the resolution the stub queued.
 */
package com.zendavel.qsyncpro.videotranscodesettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.nasstub.NasStub;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundVideoTranscodeTask;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.VideoTranscodeController;
import com.zendavel.qsyncpro.datastruct.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The resolutions offered follow the NAS firmware: 480p and 1080p only from 4.1.0 on, and only an offered one enables the confirm button. */
@RunWith(RobolectricTestRunner.class)
public class VideoTranscodeSettingsActivityTest {
    /**
     * Only the firmware version is set on the session, which is enough for the choice checks.
     */
    private static Activity open(String firmware) {
        QCL_Session session = new QCL_Session();
        session.setFirmwareVersion(firmware);
        return open(session);
    }

    private static Activity open(QCL_Session session) {
        Context context = RuntimeEnvironment.getApplication();
        FileItem video = new FileItem();
        video.setName("clip.mp4");
        // The video is only a FileItem named clip.mp4; the screen gets its folder, "/Public", as a
        // separate argument.
        return Robolectric.buildActivity(VideoTranscodeSettingsActivity.class,
                VideoTranscodeSettingsActivity.createIntent(context, new QCL_Server(), session, "/Public", video)).setup().get();
    }

    @Test
    public void choicesFollowTheFirmware() {
        Activity newer = open("4.3.0");
        assertTrue(newer.findViewById(R.id.checkBox480p).getVisibility() == View.VISIBLE);
        newer.findViewById(R.id.checkBox480p).performClick();
        assertTrue(newer.findViewById(R.id.ConfirmButton).isEnabled());

        Activity older = open("4.0.0");
        assertFalse(older.findViewById(R.id.checkBox480p).getVisibility() == View.VISIBLE);
        // A click on the hidden 480p box must not enable Confirm on firmware 4.0.0.
        older.findViewById(R.id.checkBox480p).performClick();
        assertFalse(older.findViewById(R.id.ConfirmButton).isEnabled());
        older.findViewById(R.id.checkBox720p).performClick();
        assertTrue(older.findViewById(R.id.ConfirmButton).isEnabled());
    }

    /** Confirm puts the video in the NAS's transcode queue at the chosen resolution, once; the task's report closes the screen. */
    @Test
    public void confirmQueuesTheVideoOnTheNas() throws Exception {
        File root = Files.createTempDirectory("nas").toFile();
        // The port that start() returns is used in every URL below.
        int port = NasStub.start(0, root, null, -1);
        try {
            // An empty clip.mp4 is enough, since only its path is put in the queue.
            new File(root, "Public/clip.mp4").createNewFile();
            String reply = ListController.getRequest("http://127.0.0.1:" + port + "/cgi-bin/authLogin.cgi?user=admin&pwd=admin", new QCL_Session());
            // The sid may come with or without a CDATA wrapper: both "<authSid><![CDATA[abc]]>"
            // and "<authSid>abc</authSid>" give "abc", because the group stops at '<' or ']'.
            Matcher m = Pattern.compile("<authSid>(?:<!\\[CDATA\\[)?([^<\\]]+)").matcher(reply);
            assertTrue(reply, m.find());
            QCL_Session session = new QCL_Session("nas", "127.0.0.1", port, "admin", "admin");
            // The scheme is set to plain http to match the stub's http login URL.
            session.setSSL("http://");
            session.setSid(m.group(1));
            session.setServer(new QCL_Server());
            session.setFirmwareVersion("4.0.0");
            Activity screen = open(session);
            screen.findViewById(R.id.checkBox720p).performClick();
            screen.findViewById(R.id.ConfirmButton).performClick();
            // Confirm turns disabled as soon as it is tapped, before the background task answers.
            assertFalse("a second tap would queue it again", screen.findViewById(R.id.ConfirmButton).isEnabled());
            // Waits up to 600 rounds of 100 ms, about 60 seconds, idling the main looper each
            // round so the task's result, posted there, can close the screen.
            for (int i = 0; i < 600 && !screen.isFinishing(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertTrue("waited in vain for the screen to close", screen.isFinishing());
            assertEquals(BackgroundVideoTranscodeTask.RESULT_SUCCESS, shadowOf(screen).getResultCode());
            // The stub records the queued resolution per path, and it must equal the 720 constant
            // that was chosen.
            assertEquals(Integer.valueOf(VideoTranscodeController.RESOLUTION_720), NasStub.getTranscodeQueued("/Public/clip.mp4"));
        } finally {
            // The stub is stopped in finally, so a failed assertion does not leave it running.
            NasStub.stop();
        }
    }
}
