package com.lanmetro.common.library.sdcard;

/**
 * One storage volume of the device: where it is mounted, its volume UUID (the id that document
 * URIs of the volume carry; "primary" for the internal storage), whether it is the emulated
 * internal storage ("Yes"/"No") and what kind of volume it is.
 */
public class QCL_StorageInfo {
    public enum StorageType {
        Internal,
        ExternalSD,
        USB
    }

    public String mAbsolutePath = "";
    public String mUUID = "";
    public String mIsEmulated = "No";
    public String mSubSystem = "";
    public StorageType mStorageType = StorageType.Internal;

    public QCL_StorageInfo(String absolutePath, String uuid, boolean isEmulated, String subSystem, StorageType storageType) {
        mAbsolutePath = absolutePath != null ? absolutePath : "";
        mUUID = uuid != null ? uuid : "";
        mIsEmulated = isEmulated ? "Yes" : "No";
        mSubSystem = subSystem != null ? subSystem : "";
        mStorageType = storageType;
    }
}
