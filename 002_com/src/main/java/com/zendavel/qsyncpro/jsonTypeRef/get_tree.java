package com.zendavel.qsyncpro.jsonTypeRef;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * One node of a get_tree reply (the reply is an array of these). id is the folder path, text
 * its display name, iconCls the node kind ("folder", "external" ...) and cls the access ("w" for
 * writable).
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
final public class get_tree
{
    private String id = "";
    private String text = "";
    private String iconCls = "";
    private String cls = "";

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getIconCls() {
        return iconCls;
    }

    public String getCls() {
        return cls;
    }
}
