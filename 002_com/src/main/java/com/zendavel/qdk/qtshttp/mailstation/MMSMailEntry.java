/*
 * One mail as listed in the MMSMailInfo of getMailList or searchMail: header fields, size, time,
 * the folder it is in, and flags for attachment, seen, flagged, selected and deleted. Lists of
 * these entries are what deleteMail, archiveMail, moveMail, copyMail, restoreMail and markMail act
 * on, and replyMail and forwardMail each take one as the source mail. All fields have non-null
 * defaults, so a fresh entry reads as zero, empty or false. zoneType and isSelected have no
 * matching key in Constants.
 */
package com.zendavel.qdk.qtshttp.mailstation;

public class MMSMailEntry {
    /**
     * An int with no values defined in this class; callers decide what each number means.
     */
    private int zoneType = 0;
    private int id = 0;
    /**
     * id and uid are both int here, while getMailContent, getMailAttachmentList and
     * getDownloadFileURL take uid as long, so getUid() widens to long without loss.
     */
    private int uid = 0;
    private String subject = "";
    private String from = "";
    private String to = "";
    private String cc = "";
    private String bcc = "";
    private String replyTo = "";
    /**
     * date is kept as text and timeStamp as a number; each is stored as given, and neither is
     * computed from the other.
     */
    private String date = "";
    /**
     * A long, so a mail above 2 GiB still fits.
     */
    private long size = 0;
    private String encoding = "";
    private String charset = "";
    private String contentType = "";
    private long timeStamp = 0;
    /**
     * priority is a String, not a number, so any ordering of priorities must be done on text or
     * after parsing.
     */
    private String priority = "";
    /**
     * The folder the mail is in; moveMail and copyMail take their target folder as a separate
     * argument.
     */
    private String folder = "";
    private boolean hasAttachment = false;
    /**
     * Setting isSeen, isFlagged or isDeleted changes only this object; markMail is the interface
     * call that takes a flag for a list of mails.
     */
    private boolean isSeen = false;
    private boolean isFlagged = false;
    /**
     * isSelected is kept only on the entry and starts false for each new one.
     */
    private boolean isSelected = false;
    private boolean isDeleted = false;

    public int getZoneType() {
        return zoneType;
    }

    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public boolean getHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public boolean getIsSeen() {
        return isSeen;
    }

    public void setIsSeen(boolean isSeen) {
        this.isSeen = isSeen;
    }

    public boolean getIsFlagged() {
        return isFlagged;
    }

    public void setIsFlagged(boolean isFlagged) {
        this.isFlagged = isFlagged;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
}
