/*
 * One sender identity with its signature; getSignatureInfo returns a list of these for an account.
 * Its identityId is the kind of String that composeMail, replyMail, forwardMail and sendDraftMail
 * take as identityId. Every field is a String that starts empty, including changed, del and
 * standard, so callers must parse them if they need numbers or booleans.
 */
package com.zendavel.qdk.qtshttp.mailstation;

public class MMSSignatureInfo {
    private String identityId = "";
    /**
     * userId is separate text from identityId, and the class doesn't link the two.
     */
    private String userId = "";
    private String changed = "";
    private String del = "";
    private String standard = "";
    private String name = "";
    private String organization = "";
    private String email = "";
    /**
     * replyTo and bcc belong to the identity and are kept apart from the per-mail recipients of
     * MMSBasicMailEntry.
     */
    private String replyTo = "";
    private String bcc = "";
    /**
     * The plain and HTML forms of the signature are separate fields; neither is derived from the
     * other, so a caller must set both to keep them in step.
     */
    private String signature = "";
    private String htmlSignature = "";

    public String getIdentityId() {
        return identityId;
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getChanged() {
        return changed;
    }

    public void setChanged(String changed) {
        this.changed = changed;
    }

    public String getDel() {
        return del;
    }

    public void setDel(String del) {
        this.del = del;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getBcc() {
        return bcc;
    }

    public void setBcc(String bcc) {
        this.bcc = bcc;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getHtmlSignature() {
        return htmlSignature;
    }

    public void setHtmlSignature(String htmlSignature) {
        this.htmlSignature = htmlSignature;
    }
}
