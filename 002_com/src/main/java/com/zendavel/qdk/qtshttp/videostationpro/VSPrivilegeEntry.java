/*
 * Links a user id and name to two permission flags. Both flags default to false, so an entry that
 * was never filled grants neither right. The id and name are Strings that default to "" and are
 * stored unchecked, and each flag can be set on or off independently.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSPrivilegeEntry {
    private String userId = "";
    private String userName = "";
    private boolean hasRealTimeTranscodeRight = false;
    private boolean hasMultizoneRight = false;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean getHasRealTimeTranscodeRight() {
        return hasRealTimeTranscodeRight;
    }

    public void setHasRealTimeTranscodeRight(boolean hasRealTimeTranscodeRight) {
        this.hasRealTimeTranscodeRight = hasRealTimeTranscodeRight;
    }

    public boolean getHasMultizoneRight() {
        return hasMultizoneRight;
    }

    public void setHasMultizoneRight(boolean hasMultizoneRight) {
        this.hasMultizoneRight = hasMultizoneRight;
    }
}
