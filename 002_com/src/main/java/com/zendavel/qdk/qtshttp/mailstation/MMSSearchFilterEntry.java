/*
 * Seven independent flags that searchMail takes alongside an int searchFilter. The setters don't
 * touch one another, so turning on searchSubject leaves searchAll true unless the caller also sets
 * it false.
 */
package com.zendavel.qdk.qtshttp.mailstation;

/** Which parts of a mail a search looks in; searching all of them is the default. */
public class MMSSearchFilterEntry {
    private boolean searchAll = true;
    /**
     * The six specific flags start false; after setSearchFrom(true) and setSearchAll(false), for
     * example, searchFrom is the only flag that is true.
     */
    private boolean searchSubject = false;
    private boolean searchContent = false;
    private boolean searchFrom = false;
    private boolean searchTo = false;
    private boolean searchCc = false;
    private boolean searchBcc = false;

    /**
     * The boolean getters here use the is prefix, unlike the getIs style of MMSMailEntry.
     */
    public boolean isSearchAll() {
        return searchAll;
    }

    public void setSearchAll(boolean searchAll) {
        this.searchAll = searchAll;
    }

    public boolean isSearchSubject() {
        return searchSubject;
    }

    public void setSearchSubject(boolean searchSubject) {
        this.searchSubject = searchSubject;
    }

    public boolean isSearchContent() {
        return searchContent;
    }

    public void setSearchContent(boolean searchContent) {
        this.searchContent = searchContent;
    }

    public boolean isSearchFrom() {
        return searchFrom;
    }

    public void setSearchFrom(boolean searchFrom) {
        this.searchFrom = searchFrom;
    }

    public boolean isSearchTo() {
        return searchTo;
    }

    public void setSearchTo(boolean searchTo) {
        this.searchTo = searchTo;
    }

    public boolean isSearchCc() {
        return searchCc;
    }

    public void setSearchCc(boolean searchCc) {
        this.searchCc = searchCc;
    }

    public boolean isSearchBcc() {
        return searchBcc;
    }

    public void setSearchBcc(boolean searchBcc) {
        this.searchBcc = searchBcc;
    }
}
