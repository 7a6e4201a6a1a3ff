/*
 * Records each authPassed, isAdmin and firmware version value of a login answer, one entry per
 * occurrence, into a static result that startDocument replaces at every new parse, so getXMLData
 * returns the last document parsed by any instance.
 */
package com.zendavel.qdk.qtshttpapi.photostation;

/**
 * Reads an authLogin.cgi answer: authPassed, isAdmin and the firmware's version element. The
 * result of the last parse is kept for getXMLData().
 */
public class XMLHandlerAuthLogin extends XMLHandlerBase {
    private static XMLGettersSettersAuthLogin xmlData = new XMLGettersSettersAuthLogin();
    private boolean inFirmware = false;

    public static XMLGettersSettersAuthLogin getXMLData() {
        return xmlData;
    }

    @Override
    public void startDocument() {
        xmlData = new XMLGettersSettersAuthLogin();
    }

    @Override
    protected void onStart(String tag) {
        if (tag.equalsIgnoreCase("firmware")) {
            inFirmware = true;
        }
    }

    @Override
    protected void onEnd(String tag, String value) {
        if (tag.equalsIgnoreCase("authPassed")) {
            xmlData.getAuth().add(value);
        } else if (tag.equalsIgnoreCase("isAdmin")) {
            xmlData.getIsAdmin().add(value);
        } else if (tag.equalsIgnoreCase("version") && inFirmware) {
            xmlData.getFwVersion().add(value);
        } else if (tag.equalsIgnoreCase("firmware")) {
            inFirmware = false;
        }
    }
}
