/*
 * Turns a login reply into lists of strings, one list for each field, using SAX end-element
 * events. parserEndElement matches the closing tag name case-insensitively and calls the matching
 * setter, which appends the value, so repeated tags add up in order. dataCount counts closed
 * "data" elements and can be read, incremented or reset by callers; nothing links it to the sizes
 * of the lists. Getters return the live lists.
 */
package com.zendavel.qdk.qtshttpapi.musicstation.xmlgetterssetters;

import com.lanmetro.common.library.parser.QCL_BaseSaxXMLParser;

import java.util.ArrayList;

public class XMLGettersSettersLogin implements QCL_BaseSaxXMLParser {

    /**
     * Every field is a list rather than a single string, so a reply with several entries keeps
     * each one. For example, two status tags give a two-element list.
     */
    private ArrayList<String> status = new ArrayList<String>();
    private ArrayList<String> isAdmin = new ArrayList<String>();
    private ArrayList<String> userId = new ArrayList<String>();
    private ArrayList<String> sid = new ArrayList<String>();
    private ArrayList<String> upnp = new ArrayList<String>();
    private ArrayList<String> localPlayback = new ArrayList<String>();
    private ArrayList<String> internetRadio = new ArrayList<String>();
    private ArrayList<String> id3TagEditor = new ArrayList<String>();
    private ArrayList<String> playlistManager = new ArrayList<String>();
    private ArrayList<String> usedSystemAccount = new ArrayList<String>();
    private ArrayList<String> msVersion = new ArrayList<String>();
    private ArrayList<String> builtinFirmwareVersion = new ArrayList<String>();
    private ArrayList<String> appVersion = new ArrayList<String>();
    private ArrayList<String> auth = new ArrayList<String>();
    private ArrayList<String> account = new ArrayList<String>();
    /**
     * Counts "data" end tags only. Parsing never resets it, so reusing the object for a second
     * reply adds to the old count unless ResetDataCount is called first.
     */
    private int dataCount = 0;

    public ArrayList<String> getStatus() {
        return status;
    }

    /**
     * Appends, like every setter here, so earlier values are neither replaced nor deduplicated.
     */
    public void setStatus(String status) {
        this.status.add(status);
    }

    public int getDataCount(){
        return dataCount;
    }

    public void increaseDataCount(){
        dataCount++;
    }

    /**
     * Sets the count back to zero but leaves every list as it is.
     */
    public void ResetDataCount(){
        dataCount = 0;
    }

    public ArrayList<String> getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin.add(isAdmin);
    }

    public ArrayList<String> getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId.add(userId);
    }

    public ArrayList<String> getSID() {
        return sid;
    }

    public void setSID(String sid) {
        this.sid.add(sid);
    }

    public ArrayList<String> getUPNP() {
        return upnp;
    }

    public void setUPNP(String upnp) {
        this.upnp.add(upnp);
    }

    public ArrayList<String> getLocalPlayback() {
        return localPlayback;
    }

    public void setLocalPlayback(String localPlayback) {
        this.localPlayback.add(localPlayback);
    }

    public ArrayList<String> getInternetRadio() {
        return internetRadio;
    }

    public void setInternetRadio(String internetRadio) {
        this.internetRadio.add(internetRadio);
    }

    public ArrayList<String> getID3TagEditor() {
        return id3TagEditor;
    }

    public void setID3TagEditor(String id3TagEditor) {
        this.id3TagEditor.add(id3TagEditor);
    }

    public ArrayList<String> getPlaylistManager() {
        return playlistManager;
    }

    public void setPlaylistManager(String playlistManager) {
        this.playlistManager.add(playlistManager);
    }

    public ArrayList<String> getUsedSystemAccount() {
        return usedSystemAccount;
    }

    public void setUsedSystemAccount(String usedSystemAccount) {
        this.usedSystemAccount.add(usedSystemAccount);
    }

    public ArrayList<String> getMSVersion() {
        return msVersion;
    }

    public void setMSVersion(String msVersion) {
        this.msVersion.add(msVersion);
    }

    public ArrayList<String> getBuiltinFirmwareVersion() {
        return builtinFirmwareVersion;
    }

    public void setBuiltinFirmwareVersion(String builtinFirmwareVersion) {
        this.builtinFirmwareVersion.add(builtinFirmwareVersion);
    }

    public ArrayList<String> getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion.add(appVersion);
    }

    public ArrayList<String> getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth.add(auth);
    }

    public ArrayList<String> getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account.add(account);
    }

    /**
     * Start tags are ignored, because all values arrive with the end event.
     */
    @Override
    public void parserStartElement(String uri, String localName, String name, String value) {
    }

    @Override
    public void parserEndElement(String uri, String localName, String name, String value) {
        // End events with a null value or a null name are skipped before any comparison, so no
        // list gains a null entry from this method. A "data" end with a null value also leaves
        // dataCount unchanged.
        if (value != null && localName != null){
            if (localName.equalsIgnoreCase("status")){
                setStatus(value);
            }
            else if (localName.equalsIgnoreCase("is_admin")){
                setIsAdmin(value);
            }
            else if (localName.equalsIgnoreCase("usr_id")) {
                // The tag matched here is usr_id, while the list and its accessors are named
                // userId.
                setUserId(value);
            }
            else if (localName.equalsIgnoreCase("sid")){
                setSID(value);
            }
            else if (localName.equalsIgnoreCase("upnp")){
                setUPNP(value);
            }
            else if (localName.equalsIgnoreCase("localplayback")){
                setLocalPlayback(value);
            }
            else if (localName.equalsIgnoreCase("internetradio")){
                setInternetRadio(value);
            }
            else if (localName.equalsIgnoreCase("id3tageditor")){
                setID3TagEditor(value);
            }
            else if (localName.equalsIgnoreCase("playlistmanager")){
                setPlaylistManager(value);
            }
            else if (localName.equalsIgnoreCase("usedsystemaccount")){
                setUsedSystemAccount(value);
            }
            else if (localName.equalsIgnoreCase("MSVersion")){
                // The version tags are kept as the text received, with no parsing or comparison of
                // version numbers.
                setMSVersion(value);
            }
            else if (localName.equalsIgnoreCase("builtinFirmwareVersion")){
                setBuiltinFirmwareVersion(value);
            }
            else if (localName.equalsIgnoreCase("appVersion")){
                setAppVersion(value);
            }
            else if (localName.equalsIgnoreCase("auth")){
                setAuth(value);
            }
            else if (localName.equalsIgnoreCase("account")){
                setAccount(value);
            }
            else if(localName.equalsIgnoreCase("data")){
                increaseDataCount();
            }
        }
    }
}
