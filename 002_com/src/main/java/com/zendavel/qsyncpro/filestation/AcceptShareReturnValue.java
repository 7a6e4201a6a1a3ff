package com.zendavel.qsyncpro.filestation;

/**
 * Result of accepting a team folder shared with the user; filePath is where the NAS put it.
 */
public class AcceptShareReturnValue extends CgiReturnValue {
    private String filePath = "";

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
