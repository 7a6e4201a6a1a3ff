/*
 * Holds a snapshot of playback state as plain mutable fields, with one getter and one setter per
 * field and no logic. Numeric-looking values are split between types: playerState, playMode,
 * subtitleSize and subtitleSeek are ints that default to 0. volume, the track counters and the
 * times are Strings that default to "", so callers must parse them and treat "" as unset.
 * VSDMCEntry keeps one of these in its playerStatusEntry field. Setters do no validation, and
 * passing null to a String setter replaces the empty default with null.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSDMCPlayerStatusEntry {
    /**
     * playerState and playMode are raw ints with no range check. Zero is both the default and an
     * ordinary value, so a fresh object looks the same as one explicitly set to 0.
     */
    private int playerState = 0;
    private int playMode = 0;
    private boolean isMute = false;
    private String deviceName = "";
    private String playerType = "";
    private String playlistTitle = "";
    private String appType = "";
    private String trackType = "";
    private String trackContent = "";
    private String trackContentType = "";
    /**
     * currTrack and totalTracks are Strings, so they must be parsed before any numeric comparison.
     * Compared as text, "10" sorts before "9", and "" is the unset value.
     */
    private String currTrack = "";
    private String totalTracks = "";
    /**
     * currentTime and totalTime are Strings with no unit fixed here. A progress ratio needs both
     * to be parsed, plus a check that totalTime is not zero or empty before dividing.
     */
    private String currentTime = "";
    private String totalTime = "";
    private String playlistOwner = "";
    private String playlistTag = "";
    /**
     * volume is a String, like maxVolume in VSDMCEntry, so comparing a level against its maximum
     * means parsing both first.
     */
    private String volume = "";
    /**
     * The two current-subtitle Strings are independent, and nothing here stops both from being set
     * at once.
     */
    private String currentExtSubtitle = "";
    private String currentAutoSubtitle = "";
    /**
     * subtitleSize and subtitleSeek are ints that default to 0, so 0 also means never set.
     * subtitleColor and subtitleEncoding beside them are Strings that default to "".
     */
    private int subtitleSize = 0;
    private String subtitleColor = "";
    private String subtitleEncoding = "";
    private int subtitleSeek = 0;

    public int getPlayerState() {
        return playerState;
    }

    public void setPlayerState(int playerState) {
        this.playerState = playerState;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public boolean getIsMute() {
        return isMute;
    }

    public void setIsMute(boolean isMute) {
        this.isMute = isMute;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPlayerType() {
        return playerType;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }

    public String getPlaylistTitle() {
        return playlistTitle;
    }

    public void setPlaylistTitle(String playlistTitle) {
        this.playlistTitle = playlistTitle;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getTrackType() {
        return trackType;
    }

    public void setTrackType(String trackType) {
        this.trackType = trackType;
    }

    public String getTrackContent() {
        return trackContent;
    }

    public void setTrackContent(String trackContent) {
        this.trackContent = trackContent;
    }

    public String getTrackContentType() {
        return trackContentType;
    }

    public void setTrackContentType(String trackContentType) {
        this.trackContentType = trackContentType;
    }

    public String getCurrTrack() {
        return currTrack;
    }

    public void setCurrTrack(String currTrack) {
        this.currTrack = currTrack;
    }

    public String getTotalTracks() {
        return totalTracks;
    }

    public void setTotalTracks(String totalTracks) {
        this.totalTracks = totalTracks;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getPlaylistOwner() {
        return playlistOwner;
    }

    public void setPlaylistOwner(String playlistOwner) {
        this.playlistOwner = playlistOwner;
    }

    public String getPlaylistTag() {
        return playlistTag;
    }

    public void setPlaylistTag(String playlistTag) {
        this.playlistTag = playlistTag;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getCurrentExtSubtitle() {
        return currentExtSubtitle;
    }

    public void setCurrentExtSubtitle(String currentExtSubtitle) {
        this.currentExtSubtitle = currentExtSubtitle;
    }

    public String getCurrentAutoSubtitle() {
        return currentAutoSubtitle;
    }

    public void setCurrentAutoSubtitle(String currentAutoSubtitle) {
        this.currentAutoSubtitle = currentAutoSubtitle;
    }

    public int getSubtitleSize() {
        return subtitleSize;
    }

    public void setSubtitleSize(int subtitleSize) {
        this.subtitleSize = subtitleSize;
    }

    public String getSubtitleColor() {
        return subtitleColor;
    }

    public void setSubtitleColor(String subtitleColor) {
        this.subtitleColor = subtitleColor;
    }

    public String getSubtitleEncoding() {
        return subtitleEncoding;
    }

    public void setSubtitleEncoding(String subtitleEncoding) {
        this.subtitleEncoding = subtitleEncoding;
    }

    public int getSubtitleSeek() {
        return subtitleSeek;
    }

    public void setSubtitleSeek(int subtitleSeek) {
        this.subtitleSeek = subtitleSeek;
    }
}
