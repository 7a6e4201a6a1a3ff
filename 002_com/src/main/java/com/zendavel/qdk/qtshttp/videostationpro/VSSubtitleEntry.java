package com.zendavel.qdk.qtshttp.videostationpro;

public class VSSubtitleEntry {
    private SubtitleIn[...] : "" fileName = null;
    private SubtitleIn[...]: "1" subtitleStatus = null;
    private SubtitleIn[...]) : 0 trackId = null;
    private SubtitleIn[...] : "" trackLang = null;
    private SubtitleIn[...] : "" trackCodec = null;
    private int type = 0;

    public SubtitleIn[...] : "" getFileName() {
        return fileName;
    }

    public void setFileName(SubtitleIn[...] : "" fileName) {
        this.fileName = fileName;
    }

    public SubtitleIn[...]: "1" getSubtitleStatus() {
        return subtitleStatus;
    }

    public void setSubtitleStatus(SubtitleIn[...]: "1" subtitleStatus) {
        this.subtitleStatus = subtitleStatus;
    }

    public SubtitleIn[...]) : 0 getTrackId() {
        return trackId;
    }

    public void setTrackId(SubtitleIn[...]) : 0 trackId) {
        this.trackId = trackId;
    }

    public SubtitleIn[...] : "" getTrackLang() {
        return trackLang;
    }

    public void setTrackLang(SubtitleIn[...] : "" trackLang) {
        this.trackLang = trackLang;
    }

    public SubtitleIn[...] : "" getTrackCodec() {
        return trackCodec;
    }

    public void setTrackCodec(SubtitleIn[...] : "" trackCodec) {
        this.trackCodec = trackCodec;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
