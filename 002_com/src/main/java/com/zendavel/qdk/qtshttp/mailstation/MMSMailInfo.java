/*
 * A page of mails from getMailList or searchMail: the total count and the list, plus three
 * validate fields that match Constants.VALIDATE_VALID, VALIDATE_USERNAME and VALIDATE_URL.
 */
package com.zendavel.qdk.qtshttp.mailstation;

import java.util.ArrayList;

public class MMSMailInfo {
    private int total = 0;
    /**
     * Null until setMailList; total is set apart from the list, so it need not equal the list's
     * size.
     */
    private ArrayList<MMSMailEntry> mailList = null;
    /**
     * Defaults to false, so an answer that never sets it reads as not valid; the username and url
     * start empty.
     */
    private boolean validateValid = false;
    private String validateUsername = "";
    private String validateUrl = "";

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<MMSMailEntry> getMailList() {
        return mailList;
    }

    public void setMailList(ArrayList<MMSMailEntry> mailList) {
        this.mailList = mailList;
    }

    public boolean getValidateValid() {
        return validateValid;
    }

    public void setValidateValid(boolean validateValid) {
        this.validateValid = validateValid;
    }

    public String getValidateUsername() {
        return validateUsername;
    }

    public void setValidateUsername(String validateUsername) {
        this.validateUsername = validateUsername;
    }

    public String getValidateUrl() {
        return validateUrl;
    }

    public void setValidateUrl(String validateUrl) {
        this.validateUrl = validateUrl;
    }
}
