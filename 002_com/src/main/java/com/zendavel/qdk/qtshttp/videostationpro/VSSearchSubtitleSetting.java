/*
 * Holds the online subtitle search settings as plain mutable fields, each with a getter and a
 * setter, and does no checking or conversion of its own.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

/** The settings of the online subtitle search: whether it is on, the account it logs in with, and the languages. */
public class VSSearchSubtitleSetting {
    /**
     * Every field starts at false or an empty string, so a new instance reads as search off, no
     * login and no languages until the setters run.
     */
    private boolean searchEnable = false;
    private boolean loginAccount = false;
    private String loginId = "";
    private String password = "";
    private String langs = "";

    public boolean getSearchEnable() {
        return searchEnable;
    }

    public void setSearchEnable(boolean searchEnable) {
        this.searchEnable = searchEnable;
    }

    public boolean getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(boolean loginAccount) {
        this.loginAccount = loginAccount;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The password is kept and handed back exactly as given; the setter has no null check, so
     * after setPassword(null) getPassword returns null.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getLangs() {
        return langs;
    }

    /**
     * langs is one String and is never split here, so the list format is up to whoever writes and
     * reads it.
     */
    public void setLangs(String langs) {
        this.langs = langs;
    }
}
