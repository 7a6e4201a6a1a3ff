/*
 * Holds one share's name, used size and type as text; every field starts empty and each setter
 * stores its argument as given, null included.
 */
package com.zendavel.qdk.qtshttp.system;

public class FolderElement {
    private String sharename = "";
    private String used_size = "";
    private String type = "";

    public String getSharename() {
        return sharename;
    }

    public void setSharename(String sharename) {
        this.sharename = sharename;
    }

    public String getUsed_size() {
        return used_size;
    }

    public void setUsed_size(String used_size) {
        this.used_size = used_size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
