/*
 * Counts and lists a mail's attachments, as getMailAttachmentList returns them.
 */
package com.zendavel.qdk.qtshttp.mailstation;

import java.util.ArrayList;

public class MMSMailAttachmentInfo {
    private int total = 0;
    /**
     * The list is named mailList but holds MMSMailAttachmentEntry items; it is null until
     * setMailList, and total is set apart from it.
     */
    private ArrayList<MMSMailAttachmentEntry> mailList = null;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<MMSMailAttachmentEntry> getMailList() {
        return mailList;
    }

    public void setMailList(ArrayList<MMSMailAttachmentEntry> mailList) {
        this.mailList = mailList;
    }
}
