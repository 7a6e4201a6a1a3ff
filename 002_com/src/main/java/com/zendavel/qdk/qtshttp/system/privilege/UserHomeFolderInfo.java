/*
 * Groups volume items and pool items; both lists start null.
 */
package com.zendavel.qdk.qtshttp.system.privilege;

import java.util.List;

public class UserHomeFolderInfo {

    public List<UserHomeFolderVolumeItem> itemList;

    public List<UserHomeFolderPoolItem> poolItemList;


}
