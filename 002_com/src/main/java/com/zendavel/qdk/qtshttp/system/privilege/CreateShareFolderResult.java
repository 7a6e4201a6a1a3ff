/*
 * Plain result holder with public string fields, each defaulting to an empty string, so readers
 * get "" rather than null until a field is assigned.
 */
package com.zendavel.qdk.qtshttp.system.privilege;

public class CreateShareFolderResult {

    //common items
    public String authPassed = "";

    public String count = "";
    public String max_count = "";
    public String iso_count = "";
    public String iso_max_count = "";
    public String volumeStat = "";

    //common
    public String volumeDisks = "";
    public String volumeValue = "";
    public String freeSize = "";

    public String fstype = "";

    public String supportImageShare = "";

    //error
    public String errorValue = "";
}
