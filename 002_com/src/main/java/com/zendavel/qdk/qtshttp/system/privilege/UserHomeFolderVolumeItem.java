/*
 * Describes one volume with string and flag fields, and decides from them whether the volume may
 * be offered for privilege settings.
 */
package com.zendavel.qdk.qtshttp.system.privilege;

import android.text.TextUtils;

public class UserHomeFolderVolumeItem {
    public String volumeStat = "";
    public String volumeDisks = "";
    public String volumeStatus = "";
    public String volumeMngStatus = "";
    public String volumeValue = "";
    public String freeSize = "";
    public String fstype = "";
    public String volumLable = "";

    public boolean FSRVP_support = false;
    public boolean encryptfs_bool = false;
    public boolean encryptfs_active_bool = false;
    public String encryptfs_key_flag = "";

    /**
     * Starts from true, and each failing check sets false and never back to true, so the order of
     * the checks does not matter. For example, fstype "12" gives false even when every other field
     * is empty.
     */
    public boolean canBeUsedForPrivilegeSetting() {
        boolean bResult = true;
        //filter volumes whose status is -3 or 72
        if (!TextUtils.isEmpty(volumeStatus)) {
            if (volumeStatus.equals("-3") || volumeStatus.equals("72")) {
                bResult = false;
            }
        }

        // An empty or null string skips its check, since TextUtils.isEmpty treats both as empty.
        if (!TextUtils.isEmpty(fstype)) {
            if (fstype.equalsIgnoreCase("0") || fstype.equalsIgnoreCase("12")) {
                bResult = false;
            }
        }

        if (!TextUtils.isEmpty(volumeStat)) {
            if (volumeStat.equals("vdd")) {
                bResult = false;
            }
        }

        if (encryptfs_bool) {
            if (!encryptfs_active_bool) {
                bResult = false;
            }
        }

        if (FSRVP_support) {
            bResult = false;
        }
        return bResult;
    }
}
