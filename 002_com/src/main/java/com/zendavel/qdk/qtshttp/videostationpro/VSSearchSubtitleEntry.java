/*
 * Describes one subtitle search hit by file name, type, language, sites and url, all Strings that
 * start as "" and are stored as given. sites is a single String, not a list. url is not checked
 * for form, so callers must handle "" before using it as a link.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSSearchSubtitleEntry {
    private String fileName = "";
    private String type = "";
    private String language = "";
    private String sites = "";
    private String url = "";

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSites() {
        return sites;
    }

    public void setSites(String sites) {
        this.sites = sites;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
