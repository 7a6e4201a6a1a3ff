package com.zendavel.qdk.qtshttpapi.photostation;

/** A face found in a photo: the person's id and name. */
public class FaceItem {
    private String id = "";
    private String name = "";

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
}
