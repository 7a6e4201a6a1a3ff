package com.zendavel.qdk.qtshttpapi.photostation;

/** A new album: its name, whether it is shared, open to everyone and shown on the wall ("1"/"0"), its expiry, and the request's hash key. */
public class AlbumConfig {
    private String albumName = "";
    private String shared = "0";
    private String opened = "0";
    private String qtsWall = "0";
    private String expire = "";
    private String h = "";

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getShared() {
        return shared;
    }

    public void setShared(String shared) {
        this.shared = shared;
    }

    public String getOpened() {
        return opened;
    }

    public void setOpened(String opened) {
        this.opened = opened;
    }

    public String getQtsWall() {
        return qtsWall;
    }

    public void setQtsWall(String qtsWall) {
        this.qtsWall = qtsWall;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getH() {
        return h;
    }

    public void setH(String h) {
        this.h = h;
    }

}
