/*
 * Mutable holder whose fields start empty, 0 or false; setters store each argument unchanged and
 * nothing is validated here.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

/** A collection to create or change: name, type, expiry, its smart-collection config (JSON) and its sharing flags. */
public class VSCollectionConfig {
    private String collectionName = "";
    /**
     * Starts at 0; any other type is whatever the caller sets, with no range check.
     */
    private int collectionType = 0;
    private String expire = "";
    /**
     * Held as a ready JSON string; this class neither builds nor checks it, so a malformed string
     * is kept as given.
     */
    private String config = "";
    private boolean shared = false;
    private boolean opened = false;
    /**
     * The three flags start false, so a fresh config is not shared, not opened and gives no edit
     * right to the owner until set.
     */
    private boolean hasEditRightByOwner = false;

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public boolean isHasEditRightByOwner() {
        return hasEditRightByOwner;
    }

    public void setHasEditRightByOwner(boolean hasEditRightByOwner) {
        this.hasEditRightByOwner = hasEditRightByOwner;
    }
}
