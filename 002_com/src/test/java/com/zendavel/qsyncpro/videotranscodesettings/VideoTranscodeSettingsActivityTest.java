package com.zendavel.qsyncpro.videotranscodesettings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.datastruct.FileItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The resolutions offered follow the NAS firmware: 480p and 1080p only from 4.1.0 on, and only an offered one enables the confirm button. */
@RunWith(RobolectricTestRunner.class)
public class VideoTranscodeSettingsActivityTest {
    private static Activity open(String firmware) {
        Context context = RuntimeEnvironment.getApplication();
        QCL_Session session = new QCL_Session();
        session.setFirmwareVersion(firmware);
        FileItem video = new FileItem();
        video.setName("clip.mp4");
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
        older.findViewById(R.id.checkBox480p).performClick();
        assertFalse(older.findViewById(R.id.ConfirmButton).isEnabled());
        older.findViewById(R.id.checkBox720p).performClick();
        assertTrue(older.findViewById(R.id.ConfirmButton).isEnabled());
    }
}
