package com.zendavel.qdk.qtshttp.videostationpro;

public class VSSearchSubtitleEntry {
    private SubtitleIn[...] : "" fileName = null;
    private SubtitleIn[...] : "" type = null;
    private SubtitleIn[...] : "" language = null;
    private SubtitleIn[...] : "" sites = null;
    private SubtitleIn[...] : "" url = null;

    public SubtitleIn[...] : "" getFileName() {
        return fileName;
    }

    public void setFileName(SubtitleIn[...] : "" fileName) {
        this.fileName = fileName;
    }

    public SubtitleIn[...] : "" getType() {
        return type;
    }

    public void setType(SubtitleIn[...] : "" type) {
        this.type = type;
    }

    public SubtitleIn[...] : "" getLanguage() {
        return language;
    }

    public void setLanguage(SubtitleIn[...] : "" language) {
        this.language = language;
    }

    public SubtitleIn[...] : "" getSites() {
        return sites;
    }

    public void setSites(SubtitleIn[...] : "" sites) {
        this.sites = sites;
    }

    public SubtitleIn[...] : "" getUrl() {
        return url;
    }

    public void setUrl(SubtitleIn[...] : "" url) {
        this.url = url;
    }
}
