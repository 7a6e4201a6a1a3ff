package com.lanmetro.common.library.sdcard;

import android.net.Uri;

/**
 * A folder tree the user granted through the storage access framework: the tree URI and the
 * path it stands for on the device.
 */
public class QCL_ExternalStoragePermissionInfo {
    public String mAbsolutePath = "";
    public String mUUID = "";
    public Uri mTreeUri = null;

    public QCL_ExternalStoragePermissionInfo(String absolutePath, String uuid, Uri treeUri) {
        mAbsolutePath = absolutePath != null ? absolutePath : "";
        mUUID = uuid != null ? uuid : "";
        mTreeUri = treeUri;
    }
}
