package com.zendavel.deviceicon.imp;

// Used for easily cached path with file and glide usage
public class IconPath {
    public final String modelName;
    // please use this if you want to use Glide, Glide should use checksum for key
    public final String cacheName;
    public final String path;

    public IconPath(String model, String cacheName, String path) {
        this.modelName = model;
        this.cacheName = cacheName;
        this.path = path;
    }
}
