package com.zendavel.qdk.qtshttpapi.photostation;

import java.util.ArrayList;

/**
 * The fields of an authLogin.cgi answer that the photo station calls read, one entry per
 * occurrence: authPassed, isAdmin and the firmware version.
 */
public class XMLGettersSettersAuthLogin {
    private ArrayList<String> auth = new ArrayList<String>();
    private ArrayList<String> isAdmin = new ArrayList<String>();
    private ArrayList<String> fwVersion = new ArrayList<String>();

    public ArrayList<String> getAuth() {
        return auth;
    }

    public ArrayList<String> getIsAdmin() {
        return isAdmin;
    }

    public ArrayList<String> getFwVersion() {
        return fwVersion;
    }
}
