/*
 * Carries the parts of an outgoing mail that the user writes: subject, body and the to, cc and bcc
 * recipients. MailStationInterface takes it in composeMail, replyMail, forwardMail,
 * saveMailToDraft and sendDraftMail.
 */
package com.zendavel.qdk.qtshttp.mailstation;

public class MMSBasicMailEntry {
    private String subject = "";
    private String content = "";
    /**
     * Each recipient field is one String, so several addresses go into it as a single text; the
     * class checks no format.
     */
    private String toEmailId = "";
    /**
     * The field and its accessors are spelled ccEamilId, and callers use that spelling.
     */
    private String ccEamilId = "";
    private String bccEmailId = "";

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getToEmailId() {
        return toEmailId;
    }

    public void setToEmailId(String toEmailId) {
        this.toEmailId = toEmailId;
    }

    public String getCcEamilId() {
        return ccEamilId;
    }

    public void setCcEamilId(String ccEamilId) {
        this.ccEamilId = ccEamilId;
    }

    public String getBccEmailId() {
        return bccEmailId;
    }

    public void setBccEmailId(String bccEmailId) {
        this.bccEmailId = bccEmailId;
    }
}
