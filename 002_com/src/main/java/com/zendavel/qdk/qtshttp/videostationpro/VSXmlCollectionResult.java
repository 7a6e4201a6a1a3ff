/*
 * Each getter passes one fixed field key to the inherited list() and returns its Strings.
 * getDataCount is the only exception and reads the inherited itemCount directly. Nothing here
 * parses, joins or reorders the lists.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import java.util.ArrayList;

/** The collections (albums) of a video station answer, one list per field. */
public class VSXmlCollectionResult extends VSXmlValues {
    /**
     * Reads the inherited itemCount field instead of taking the size of any list returned here.
     */
    public int getDataCount() {
        return itemCount;
    }

    /**
     * The getter names keep the keys' leading lowercase letters (getiVideoAlbumId, getcAlbumTitle,
     * getiAlbumCover), and the string literal, not the method name, decides which field is read,
     * so a rename must keep the literal.
     */
    public ArrayList<String> getiVideoAlbumId() {
        return list("iVideoAlbumId");
    }

    public ArrayList<String> getcAlbumTitle() {
        return list("cAlbumTitle");
    }

    public ArrayList<String> getDateCreated() {
        return list("dateCreated");
    }

    public ArrayList<String> getDateModified() {
        return list("dateModified");
    }

    public ArrayList<String> getAlbumType() {
        return list("albumType");
    }

    public ArrayList<String> getiAlbumCover() {
        return list("iAlbumCover");
    }

    public ArrayList<String> getInvalidFlag() {
        return list("invalidFlag");
    }

    public ArrayList<String> getProtectionStatus() {
        return list("protectionStatus");
    }

    public ArrayList<String> getOwner() {
        return list("owner");
    }

    public ArrayList<String> getExpiration() {
        return list("expiration");
    }

    /**
     * Counts and sizes such as videoCount, coverWidth and coverHeight come back as Strings, so
     * callers parse them, e.g. Integer.parseInt on each element.
     */
    public ArrayList<String> getVideoCount() {
        return list("videoCount");
    }

    public ArrayList<String> getCoverWidth() {
        return list("coverWidth");
    }

    public ArrayList<String> getCoverHeight() {
        return list("coverHeight");
    }

    public ArrayList<String> getCoverCode() {
        return list("coverCode");
    }

    public ArrayList<String> getQts() {
        return list("qts");
    }

    public ArrayList<String> getShared() {
        return list("shared");
    }

    public ArrayList<String> getOpened() {
        return list("opened");
    }

    public ArrayList<String> getEditbyo() {
        return list("editbyo");
    }

    public ArrayList<String> getConfig() {
        return list("config");
    }
}
