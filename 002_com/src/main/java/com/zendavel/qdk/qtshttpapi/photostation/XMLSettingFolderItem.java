package com.zendavel.qdk.qtshttpapi.photostation;

/** One folder of the photo station folder settings and the user's rights on it ("R", "RW"). */
public class XMLSettingFolderItem {
    private String name = "";
    private String rights = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }
}
