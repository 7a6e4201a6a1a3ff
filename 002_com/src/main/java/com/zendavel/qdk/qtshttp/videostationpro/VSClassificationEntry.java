/*
 * Holds one classification record as seven text fields: id, name, display order, isHidden,
 * dbSource, dbLang and internalSubType. All start as empty strings and setters store their
 * argument as given.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

public class VSClassificationEntry {
    private String id = "";
    private String name = "";
    /**
     * Display order is text, so sorting it as a string puts "10" before "2"; parse it first for
     * numeric order.
     */
    private String displayOrder = "";
    /**
     * isHidden is text, not a boolean; callers compare its value themselves.
     */
    private String isHidden = "";
    private String dbSource = "";
    private String dbLang = "";
    private String internalSubType = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(String displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(String isHidden) {
        this.isHidden = isHidden;
    }

    public String getDbSource() {
        return dbSource;
    }

    public void setDbSource(String dbSource) {
        this.dbSource = dbSource;
    }

    public String getDbLang() {
        return dbLang;
    }

    public void setDbLang(String dbLang) {
        this.dbLang = dbLang;
    }

    public String getInternalSubType() {
        return internalSubType;
    }

    public void setInternalSubType(String internalSubType) {
        this.internalSubType = internalSubType;
    }
}
