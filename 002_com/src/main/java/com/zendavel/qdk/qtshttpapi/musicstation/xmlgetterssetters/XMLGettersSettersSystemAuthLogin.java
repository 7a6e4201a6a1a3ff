/*
 * Holds the fields of a login response as lists of strings, one list per field. Each setter
 * appends its argument to that field's list instead of replacing it, so setting a field twice
 * keeps both values in call order, and each getter returns the live list. The class implements no
 * parse callbacks, so whatever fills it must call the setters itself.
 */
package com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters;

import java.util.ArrayList;

public class XMLGettersSettersSystemAuthLogin {

    /**
     * All lists start empty, never null, so a getter for a field that was never set returns an
     * empty list rather than null.
     */
    private ArrayList<String> version = new ArrayList<String>();
    private ArrayList<String> build = new ArrayList<String>();
    private ArrayList<String> webPort = new ArrayList<String>();
    private ArrayList<String> webSSLPort = new ArrayList<String>();
    private ArrayList<String> systemPort = new ArrayList<String>();
    private ArrayList<String> systemSSLPort = new ArrayList<String>();
    private ArrayList<String> msv2WebEnabled = new ArrayList<String>();
    private ArrayList<String> msv2WebSSLEnabled = new ArrayList<String>();
    private ArrayList<String> multiMediaEnabled = new ArrayList<String>();
    private ArrayList<String> authPassed = new ArrayList<String>();
    private ArrayList<String> authSid = new ArrayList<String>();
    private ArrayList<String> isAdmin = new ArrayList<String>();
    private ArrayList<String> errorValue = new ArrayList<String>();
    private ArrayList<String> musicStationEnable = new ArrayList<String>();

    /**
     * Like the lists above, starts empty and grows by one entry per setWebEnable call.
     */
    private ArrayList<String> webEnable = new ArrayList<String>();

    /**
     * Returns the list itself rather than a copy, so a caller that clears or edits it changes what
     * later getters see.
     */
    public ArrayList<String> getVersion() {
        return version;
    }

    public void setVersion(String version) {

        // Adds the value as given, null included, with no duplicate check; calling setVersion("a")
        // then setVersion("b") leaves ["a","b"]. Every setter below follows the same pattern.
        this.version.add(version);
    }

    public ArrayList<String> getBuild() {
        return build;
    }

    public void setBuild(String build) {

        this.build.add(build);
    }

    public ArrayList<String> getWebPort() {
        return webPort;
    }

    public void setWebPort(String webPort) {

        this.webPort.add(webPort);
    }

    public ArrayList<String> getWebSSLPort() {
        return webSSLPort;
    }

    public void setWebSSLPort(String webSSLPort) {

        this.webSSLPort.add(webSSLPort);
    }

    public ArrayList<String> getSystemPort() {
        return systemPort;
    }

    public void setSystemPort(String systemPort) {

        this.systemPort.add(systemPort);
    }

    public ArrayList<String> getSystemSSLPort() {
        return systemSSLPort;
    }

    public void setSystemSSLPort(String systemSSLPort) {

        this.systemSSLPort.add(systemSSLPort);
    }

    public ArrayList<String> getMSV2WebEnabled() {
        return msv2WebEnabled;
    }

    public void setMSV2WebEnabled(String msv2WebEnabled) {

        this.msv2WebEnabled.add(msv2WebEnabled);
    }

    public ArrayList<String> getMSV2WebSSLEnabled() {
        return msv2WebSSLEnabled;
    }

    public void setMSV2WebSSLEnabled(String msv2WebSSLEnabled) {

        this.msv2WebSSLEnabled.add(msv2WebSSLEnabled);
    }

    public ArrayList<String> getMultimediaEnabled() {
        return multiMediaEnabled;
    }

    public void setMultimediaEnabled(String multiMediaEnabled) {

        this.multiMediaEnabled.add(multiMediaEnabled);
    }

    public ArrayList<String> getAuthPassed() {
        return authPassed;
    }

    public void setAuthPassed(String authPassed) {

        this.authPassed.add(authPassed);
    }

    public ArrayList<String> getAuthSid() {
        return authSid;
    }

    public void setAuthSid(String authSid) {

        // Reading one value means picking an index, such as the first; get(0) on an empty list
        // throws IndexOutOfBoundsException.
        this.authSid.add(authSid);
    }

    public ArrayList<String> getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {

        this.isAdmin.add(isAdmin);
    }

    public ArrayList<String> getErrorValue() {
        return errorValue;
    }

    public void setErrorValue(String errorValue) {

        this.errorValue.add(errorValue);
    }

    public ArrayList<String> getMusicStationEnable() {
        return musicStationEnable;
    }

    public void setMusicStationEnable(String musicStationEnable) {

        this.musicStationEnable.add(musicStationEnable);
    }

    public ArrayList<String> getWebEnable() {
        return webEnable;
    }

    public void setWebEnable(String webEnable) {

        this.webEnable.add(webEnable);
    }
}
