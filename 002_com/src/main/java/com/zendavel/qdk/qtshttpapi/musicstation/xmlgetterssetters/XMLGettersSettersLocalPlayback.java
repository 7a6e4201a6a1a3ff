/*
 * Holds the fields of a local playback reply as lists of strings. Each set method appends rather
 * than replaces, so calling a setter several times keeps every value in arrival order, and each
 * get method returns the live list itself. The class does no parsing itself; values come from
 * whatever code calls the setters. The lists are independent, so index i of one list matches index
 * i of another only if callers set every field for every entry.
 */
package com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters;

import java.util.ArrayList;

public class XMLGettersSettersLocalPlayback {

    /**
     * Every list starts empty rather than null, so the getter for a field that never arrived
     * returns an empty list.
     */
    private ArrayList<String> status = new ArrayList<String>();
    private ArrayList<String> action = new ArrayList<String>();
    private ArrayList<String> volume = new ArrayList<String>();
    private ArrayList<String> sourcepath = new ArrayList<String>();
    private ArrayList<String> filepath = new ArrayList<String>();
    private ArrayList<String> lastplayedtime = new ArrayList<String>();
    private ArrayList<String> checksoundenable = new ArrayList<String>();
    private ArrayList<String> nextmusic = new ArrayList<String>();
    private ArrayList<String> repeatmode = new ArrayList<String>();
    private ArrayList<String> pausetime = new ArrayList<String>();
    private ArrayList<String> totaltime = new ArrayList<String>();
    private ArrayList<String> errorcode = new ArrayList<String>();

    public ArrayList<String> getStatus() {
        // Returns the list held by this object, not a copy, so changes a caller makes to it show
        // up here as well.
        return status;
    }

    public void setStatus(String status) {
        // Appends to the list. For example, setStatus("a") followed by setStatus("b") makes
        // getStatus() return ["a","b"], with the first value at index 0 and the latest at
        // size()-1.
        this.status.add(status);
    }

    public ArrayList<String> getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action.add(action);
    }

    public ArrayList<String> getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume.add(volume);
    }

    public ArrayList<String> getSourcePath() {
        return sourcepath;
    }

    public void setSourcePath(String sourcepath) {
        this.sourcepath.add(sourcepath);
    }

    public ArrayList<String> getFilePath() {
        return filepath;
    }

    public void setFilePath(String filepath) {
        this.filepath.add(filepath);
    }

    public ArrayList<String> getLastPlayedTime() {
        return lastplayedtime;
    }

    public void setLastPlayedTime(String lastplayedtime) {
        this.lastplayedtime.add(lastplayedtime);
    }

    public ArrayList<String> getCheckSoundEnable() {
        return checksoundenable;
    }

    public void setCheckSoundEnable(String checksoundenable) {
        this.checksoundenable.add(checksoundenable);
    }

    public ArrayList<String> getNextMusic() {
        return nextmusic;
    }

    public void setNextMusic(String nextmusic) {
        this.nextmusic.add(nextmusic);
    }

    public ArrayList<String> getRepeatMode() {
        return repeatmode;
    }

    public void setRepeatMode(String repeatmode) {
        this.repeatmode.add(repeatmode);
    }

    public ArrayList<String> getPauseTime() {
        return pausetime;
    }

    public void setPauseTime(String pausetime) {
        this.pausetime.add(pausetime);
    }

    public ArrayList<String> getTotalTime() {
        return totaltime;
    }

    public void setTotalTime(String totaltime) {
        this.totaltime.add(totaltime);
    }

    public ArrayList<String> getErrorCode(){
        return errorcode;
    }

    public void setErrorCode(String errorcode){
        // Works the same way as the other setters: nothing is replaced, trimmed or deduplicated.
        this.errorcode.add(errorcode);
    }
}
