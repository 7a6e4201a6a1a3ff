/*
 * Holds one entry of the folder selector list: the path and name shown to the user, the real path
 * and name used on storage, a type string and two flags. It is Serializable so the chosen entry
 * can travel in a result Intent. The constructor fills the five strings and leaves both flags
 * false; afterwards only the display dir, the real path and the flags can change.
 */
package com.zendavel.qsyncpro.common.FolderSelector;

import java.io.Serializable;

public final class FolderInfo implements Serializable {
    private String displayDir = "";
    private String displayName = "";
    private String realName = "";
    private String realPath = "";
    private String folderType = "";
    private boolean isFolderToUpperLayer;
    /**
     * isFolderToUpperLayer is set true only on the synthetic ".." row, which the list uses to go
     * up one level.
     */
    private boolean isQsyncFolder = false;

    public FolderInfo(String dispDir, String name, String realName, String realPath, String folderType) {
        this.displayDir = dispDir;
        this.realName = realName;
        this.displayName = name;
        this.folderType = folderType;
        this.realPath = realPath;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getRealName() {
        return this.realName;
    }

    public String getFolderType() {
        return this.folderType;
    }

    public String getRealPath(){ return this.realPath; }
    public void setRealPath(String realPath){ this.realPath = realPath; }

    public void setDisplayDir(final String displayDir) {
        this.displayDir = displayDir;
    }
    public String getDisplayDir() {
        return this.displayDir;
    }


    public boolean isFolderToUpperLayer() {
        return isFolderToUpperLayer;
    }

    public void setFolderToUpperLayer(boolean folderToUpperLayer) {
        isFolderToUpperLayer = folderToUpperLayer;
    }

    public void setQsyncFolder(boolean qsyncFolder) {
        isQsyncFolder = qsyncFolder;
    }

    public boolean isQsyncFolder() {
        return isQsyncFolder;
    }
}
