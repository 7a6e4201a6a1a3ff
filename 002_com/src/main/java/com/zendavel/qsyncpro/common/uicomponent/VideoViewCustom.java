package com.zendavel.qsyncpro.common.uicomponent;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video view of the native player. A stream is opened together with the unique id of the
 * NAS it comes from, so the view knows which server the playing stream belongs to.
 */
public class VideoViewCustom extends VideoView {
    private String mServerId = "";

    public VideoViewCustom(Context context) {
        super(context);
    }

    public VideoViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoURI(Uri uri, String serverId) {
        mServerId = (serverId != null) ? serverId : "";
        setVideoURI(uri);
    }

    public String getServerId() {
        return mServerId;
    }
}
