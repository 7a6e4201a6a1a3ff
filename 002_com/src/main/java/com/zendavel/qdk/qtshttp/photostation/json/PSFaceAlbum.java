package com.zendavel.qdk.qtshttp.photostation.json;

/** The album of one recognised person: id, name, the photo on its cover and how many photos it holds. */
public class PSFaceAlbum {
    public String id = "";
    public String name = "";
    public String cover = "";
    public int count = 0;
}
