/*
 * Describes one attachment, either of a received mail, as listed in the MMSMailAttachmentInfo that
 * getMailAttachmentList returns, or of a mail being written, as returned by uploadAttachment and
 * attachNasFile. It has fields for both uses, and each field starts at 0, false or an empty
 * string.
 */
package com.zendavel.qdk.qtshttp.mailstation;

public class MMSMailAttachmentEntry {
    private String fileName = "";
    /**
     * attachmentID is an int and uploadAttachmentId a String; they are separate fields, and
     * neither is derived from the other.
     */
    private int attachmentID = 0;
    private String mimeType = "";
    private String charset = "";
    /**
     * Held as long, so sizes above 2 GiB fit, unlike the int size of MMSAccountFolderEntry.
     */
    private long size = 0;
    private String encoding = "";
    private String uploadAttachmentId = "";
    /**
     * composeID is the same kind of String as the composeId that uploadAttachment and
     * attachNasFile take.
     */
    private String composeID = "";
    /**
     * Starts false, and only setIsUploaded changes it; the class doesn't tie it to
     * uploadAttachmentId being set.
     */
    private boolean isUploaded = false;
    /**
     * A plain int with no constants defined here, so its values come from whatever code fills the
     * entry.
     */
    private int attachmentType = 0;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getAttachmentID() {
        return attachmentID;
    }

    public void setAttachmentID(int attachmentID) {
        this.attachmentID = attachmentID;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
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

    public String getUploadAttachmentId() {
        return uploadAttachmentId;
    }

    public void setUploadAttachmentId(String uploadAttachmentId) {
        this.uploadAttachmentId = uploadAttachmentId;
    }

    public String getComposeID() {
        return composeID;
    }

    public void setComposeID(String composeID) {
        this.composeID = composeID;
    }

    public boolean getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(boolean isUploaded) {
        this.isUploaded = isUploaded;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }
}
