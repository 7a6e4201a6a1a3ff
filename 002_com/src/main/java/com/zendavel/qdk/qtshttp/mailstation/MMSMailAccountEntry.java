/*
 * One mail account: its numeric id, account name, display name and a map from special folder role
 * to folder name.
 */
package com.zendavel.qdk.qtshttp.mailstation;

import java.util.HashMap;

public class MMSMailAccountEntry {
    /** The account's special folders by role: drafts_mbox, sent_mbox, junk_mbox, trash_mbox. */
    private HashMap<String, String> specialInfo = new HashMap<String, String>();
    /**
     * This id is the int key under which MMSMailAccountInfo's map holds the entry, and the kind of
     * int accountId that calls such as getMailList and composeMail take.
     */
    private int accountID = 0;
    private String accountName = "";
    private String displayName = "";

    public int getAccountID() {
        return accountID;
    }

    public void setAccountID(int accountID) {
        this.accountID = accountID;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the map itself, not a copy, so changes made through it show in this entry.
     */
    public HashMap<String, String> getSpecialInfo() {
        return specialInfo;
    }

    /**
     * HashMap.put replaces an earlier folder for the same role, so each role keeps only the last
     * folder added.
     */
    public void addSpecialInfo(String role, String folder) {
        specialInfo.put(role, folder);
    }
}
