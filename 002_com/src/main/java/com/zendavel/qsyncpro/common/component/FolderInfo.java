/*
 * Holds a folder's real name, display name and type as strings. The one-argument constructor uses
 * the same name for both names and takes the type from CommonResource; the three-argument form
 * stores whatever it is given.
 */
package com.zendavel.qsyncpro.common.component;

import com.zendavel.qsyncpro.common.CommonResource;

public final class FolderInfo {
    private String realName ="";
    private String displayName = "";
    private String folderType = "";
    public FolderInfo(String folderName){
        this.realName = folderName;
        this.displayName = folderName;
        this.folderType = CommonResource.FOLDER_TYPE;
    }
    public FolderInfo(String realName, String displayName, String folderType){
        this.realName = realName;
        this.displayName = displayName;
        this.folderType = folderType;
    }
    public String getDisplayName(){
        return displayName;
    }
    public String getRealName(){
        return realName;
    }
    public String getFolderType(){
        return folderType;
    }
}
