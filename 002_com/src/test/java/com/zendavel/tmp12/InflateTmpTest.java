package com.zendavel.tmp12;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.PopupMenu;

import com.zendavel.qsyncpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InflateTmpTest {
    @Test
    public void inflateAll() {
        Activity a = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        int[] ls = {R.layout.player, R.layout.playlist_player, R.layout.mini_player, R.layout.adv_setting, R.layout.volume_ctrl,
                R.layout.hd_volume_ctrl, R.layout.hd_layout_audioplayer, R.layout.activity_video_player, R.layout.hd_layout_videoplayer,
                R.layout.hd_video_player, R.layout.hd_vr_fragment, R.layout.hd_photo_player, R.layout.hd_photo_player_no_vr,
                R.layout.audio_player_notification, R.layout.widget_listitem_deviceoutput_header, R.layout.widget_listitem_deviceoutput_target,
                R.layout.activity_multi_media_device_airplay, R.layout.activity_multi_media_device_dlna};
        for (int l : ls) {
            LayoutInflater.from(a).inflate(l, null);
        }
        for (int m : new int[]{R.menu.multi_room_menu, R.menu.video_player_action_menu, R.menu.activity_photo_player_actions}) {
            new androidx.appcompat.widget.PopupMenu(a, a.getWindow().getDecorView()).getMenuInflater().inflate(m, new androidx.appcompat.widget.PopupMenu(a, a.getWindow().getDecorView()).getMenu());
        }
    }
}
