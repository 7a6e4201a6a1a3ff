package com.zendavel.qdk.qtshttp.photostation.json;

/** An album in a photo station JSON answer. */
public class PSAlbumItem {
    public String id = "";
    public String name = "";
    public String type = "";
    public String cover = "";
    public int photoCount = 0;
    public int videoCount = 0;
}
