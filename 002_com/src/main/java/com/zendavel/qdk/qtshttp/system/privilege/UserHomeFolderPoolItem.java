/*
 * Holds one pool's ID and byte sizes as strings defaulting empty.
 */
package com.zendavel.qdk.qtshttp.system.privilege;

public class UserHomeFolderPoolItem {
    public String poolID = "";
    public String capacity_bytes = "";
    public String freesize_bytes = "";
}
