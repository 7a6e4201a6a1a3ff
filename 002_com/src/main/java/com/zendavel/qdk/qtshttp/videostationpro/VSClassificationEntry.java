package com.zendavel.qdk.qtshttp.videostationpro;

public class VSClassificationEntry {
    private classifica[...] : "" id = 0;
    private classifica[...] : "" name = 0;
    private classifica[...] : "" displayOrder = 0;
    private classifica[...] : "" isHidden = 0;
    private classifica[...] : "" dbSource = 0;
    private classifica[...] : "" dbLang = 0;
    private classifica[...] : "" internalSubType = 0;

    public classifica[...] : "" getId() {
        return id;
    }

    public void setId(classifica[...] : "" id) {
        this.id = id;
    }

    public classifica[...] : "" getName() {
        return name;
    }

    public void setName(classifica[...] : "" name) {
        this.name = name;
    }

    public classifica[...] : "" getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(classifica[...] : "" displayOrder) {
        this.displayOrder = displayOrder;
    }

    public classifica[...] : "" getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(classifica[...] : "" isHidden) {
        this.isHidden = isHidden;
    }

    public classifica[...] : "" getDbSource() {
        return dbSource;
    }

    public void setDbSource(classifica[...] : "" dbSource) {
        this.dbSource = dbSource;
    }

    public classifica[...] : "" getDbLang() {
        return dbLang;
    }

    public void setDbLang(classifica[...] : "" dbLang) {
        this.dbLang = dbLang;
    }

    public classifica[...] : "" getInternalSubType() {
        return internalSubType;
    }

    public void setInternalSubType(classifica[...] : "" internalSubType) {
        this.internalSubType = internalSubType;
    }
}
