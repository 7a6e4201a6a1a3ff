/*
 * Holds one subtitle record, made up of a file name, a status string, a track id, language and
 * codec, and an int type, as plain fields with getters and setters and no logic.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSSubtitleEntry {
    private String fileName = "";
    private String subtitleStatus = "";
    /**
     * trackId and type default to 0, so from this class alone a 0 cannot be told apart from a
     * value that was never set.
     */
    private int trackId = 0;
    private String trackLang = "";
    private String trackCodec = "";
    private int type = 0;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSubtitleStatus() {
        return subtitleStatus;
    }

    public void setSubtitleStatus(String subtitleStatus) {
        this.subtitleStatus = subtitleStatus;
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public String getTrackLang() {
        return trackLang;
    }

    public void setTrackLang(String trackLang) {
        this.trackLang = trackLang;
    }

    public String getTrackCodec() {
        return trackCodec;
    }

    public void setTrackCodec(String trackCodec) {
        this.trackCodec = trackCodec;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
