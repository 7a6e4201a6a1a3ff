package com.zendavel.chromecast;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

public class CastUtils {
    /**
     * @return this device's id, which the cast media carries as "uniqueID" so that a receiver's
     * media can be told apart from another device's
     */
    public static String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /**
     * The MediaInfo that the receiver loads for the item: photo, music or movie metadata by its
     * MIME type, buffered whether streamed or a local file (contentType), with the title, the cover image and the sender's "uniqueID" and "appPackageName".
     */
    public static MediaInfo buildMediaInfo(Context context, CastMediaItem item, int contentType, String uniqueId, String appPackageName) {
        if (item == null)
            return null;
        String mime = item.getMimeType();
        int metadataType = MediaMetadata.MEDIA_TYPE_MOVIE;
        if (mime.startsWith("image/"))
            metadataType = MediaMetadata.MEDIA_TYPE_PHOTO;
        else if (mime.startsWith("audio/"))
            metadataType = MediaMetadata.MEDIA_TYPE_MUSIC_TRACK;
        MediaMetadata metadata = new MediaMetadata(metadataType);
        metadata.putString(MediaMetadata.KEY_TITLE, item.getTitle());
        metadata.putString("uniqueID", uniqueId != null ? uniqueId : "");
        metadata.putString("appPackageName", appPackageName != null ? appPackageName : "");
        if (!item.getImageUrl().isEmpty())
            metadata.addImage(new WebImage(Uri.parse(item.getImageUrl())));
        return new MediaInfo.Builder(item.getFileUrl())
                .setContentType(mime)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .build();
    }
}
