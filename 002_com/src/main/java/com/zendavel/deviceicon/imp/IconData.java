package com.zendavel.deviceicon.imp;

// Basic Icon data class, not for using directly
public class IconData {
    // model is ID, should not be null
    public final String model;
    // generalName is the generic type of this model, should not be null
    public final String name;
    // svg data, it should not be null
    public final byte[] svg;

    public IconData(String model, String generalName, byte[] svg) {
        this.model = model;
        this.name = generalName;
        this.svg = svg;
    }
}
