/*
 * Plain data holder for one storage item, either a volume or a pool, with its label, sizes,
 * identifiers and folder count.
 */
package com.lanmetro.base.ui.activity.mmc;

public class QBU_UserHomeFolderVolumePoolItem {
    public static int TYPE_VOLUME = 0;
    public static int TYPE_POOL = 1;

    /**
     * New items start as volumes; set this to TYPE_POOL so isPool returns true.
     */
    public int type = TYPE_VOLUME;
    public boolean isVolume(){
        return type == TYPE_VOLUME;
    }
    public boolean isPool(){
        return type == TYPE_POOL;
    }
    public String volumeLabel;
    public long freesize_bytes;
    public long capacity_bytes;
    public int volumeValue;
    public int is_default_volume;
    public int poolID;
    public int freeSize;
    public int FolderCounter;
}
