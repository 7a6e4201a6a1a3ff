/*
 * The result of getAccountInfoList: the accounts keyed by account id, plus the id of the default
 * account.
 */
package com.zendavel.qdk.qtshttp.mailstation;

import java.util.LinkedHashMap;

public class MMSMailAccountInfo {
    /**
     * A LinkedHashMap iterates in insertion order, so accounts are listed in the order they were
     * put in; the field starts null.
     */
    private LinkedHashMap<Integer,MMSMailAccountEntry> accountLinkedMap = null;
    /**
     * Zero by default, and nothing here checks that the id is a key of accountLinkedMap.
     */
    private int defaultAccountID = 0;

    public LinkedHashMap<Integer,MMSMailAccountEntry> getAccountLinkedMap() {
        return accountLinkedMap;
    }

    public void setAccountLinkedMap(LinkedHashMap<Integer,MMSMailAccountEntry> accountLinkedMap) {
        this.accountLinkedMap = accountLinkedMap;
    }

    public int getDefaultAccountID() {
        return defaultAccountID;
    }

    public void setDefaultAccountID(int defaultAccountID) {
        this.defaultAccountID = defaultAccountID;
    }
}
