/*
 * One account's push notification settings, kept in the list of MMSPushNotificationInfo that
 * getAccountConfig returns and setAccountConfig takes.
 */
package com.zendavel.qdk.qtshttp.mailstation;

public class MMSPushNotificationEntry {
    /**
     * accountID is a String here, while MMSMailAccountEntry keeps it as an int, so matching the
     * two needs a conversion.
     */
    private String accountID = "";
    private String accountName = "";
    /**
     * enabled, newMail and invalidAccount are ints that start at 0, not booleans; the class gives
     * no meaning to any value.
     */
    private int enabled = 0;
    private int newMail = 0;
    private int invalidAccount = 0;

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public int getNewMail() {
        return newMail;
    }

    public void setNewMail(int newMail) {
        this.newMail = newMail;
    }

    public int getInvalidAccount() {
        return invalidAccount;
    }

    public void setInvalidAccount(int invalidAccount) {
        this.invalidAccount = invalidAccount;
    }
}
