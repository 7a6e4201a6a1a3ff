/*
 * Builds a parsed album list answer as parallel lists. A reader calls setValue with each element's
 * tag and text, flagging whether it is inside an album, and calls endAlbum when an album ends.
 * Index i of every list belongs to the same album only while each album carries every field
 * exactly once; a missing or repeated field shifts that list against the others and against
 * dataCount. setValue and endAlbum are package-private, so only code in this package fills the
 * object.
 */
package com.zendavel.qdk.qtshttpapi.photostation;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The albums of a photo station album list answer: one list per field, one entry per album in
 * document order, the status ("0" for success) and the number of albums read.
 */
public class XMLGettersSettersAlbum {
    private String status = "";
    /**
     * dataCount counts endAlbum calls, not list entries, and equals each list's size only when
     * every album set every field once.
     */
    private int dataCount = 0;
    private ArrayList<String> iPhotoAlbumId = new ArrayList<String>();
    private ArrayList<String> cAlbumTitle = new ArrayList<String>();
    private ArrayList<String> dateCreated = new ArrayList<String>();
    private ArrayList<String> dateModified = new ArrayList<String>();
    private ArrayList<String> albumType = new ArrayList<String>();
    private ArrayList<String> iAlbumCover = new ArrayList<String>();
    private ArrayList<String> config = new ArrayList<String>();
    private ArrayList<String> invalidFlag = new ArrayList<String>();
    private ArrayList<String> protectionStatus = new ArrayList<String>();
    private ArrayList<String> owner = new ArrayList<String>();
    private ArrayList<String> expiration = new ArrayList<String>();
    private ArrayList<String> photoCount = new ArrayList<String>();
    private ArrayList<String> videoCount = new ArrayList<String>();
    private ArrayList<String> coverType = new ArrayList<String>();

    public String getStatus() {
        return status;
    }

    public int getDataCount() {
        return dataCount;
    }

    public ArrayList<String> getiPhotoAlbumId() {
        return iPhotoAlbumId;
    }

    public ArrayList<String> getcAlbumTitle() {
        return cAlbumTitle;
    }

    public ArrayList<String> getDateCreated() {
        return dateCreated;
    }

    public ArrayList<String> getDateModified() {
        return dateModified;
    }

    public ArrayList<String> getAlbumType() {
        return albumType;
    }

    public ArrayList<String> getiAlbumCover() {
        return iAlbumCover;
    }

    public ArrayList<String> getConfig() {
        return config;
    }

    public ArrayList<String> getInvalidFlag() {
        return invalidFlag;
    }

    public ArrayList<String> getProtectionStatus() {
        return protectionStatus;
    }

    public ArrayList<String> getOwner() {
        return owner;
    }

    public ArrayList<String> getExpiration() {
        return expiration;
    }

    public ArrayList<String> getPhotoCount() {
        return photoCount;
    }

    public ArrayList<String> getVideoCount() {
        return videoCount;
    }

    public ArrayList<String> getCoverType() {
        return coverType;
    }

    /** Stores the text of one element: a field of the current album, or the answer's status. */
    void setValue(String tag, String value, boolean inAlbum) {
        // Outside an album only the status tag is kept, matched without regard to case, and every
        // other tag is dropped, album field names included. A null tag throws NullPointerException
        // on either path.
        if (!inAlbum) {
            if (tag.equalsIgnoreCase("status")) {
                // A later status element overwrites an earlier one.
                status = value;
            }
            return;
        }
        // Lowercasing with Locale.US makes "IPhotoAlbumId" match "iphotoalbumid" even under a
        // Turkish default locale, where "I" would become a dotless ı. A null value is added to its
        // list as is.
        switch (tag.toLowerCase(Locale.US)) {
                case "iphotoalbumid":
                    iPhotoAlbumId.add(value);
                    break;
                case "calbumtitle":
                    cAlbumTitle.add(value);
                    break;
                case "datecreated":
                    dateCreated.add(value);
                    break;
                case "datemodified":
                    dateModified.add(value);
                    break;
                case "albumtype":
                    albumType.add(value);
                    break;
                case "ialbumcover":
                    iAlbumCover.add(value);
                    break;
                case "config":
                    config.add(value);
                    break;
                case "invalidflag":
                    invalidFlag.add(value);
                    break;
                case "protectionstatus":
                    protectionStatus.add(value);
                    break;
                case "owner":
                    owner.add(value);
                    break;
                case "expiration":
                    expiration.add(value);
                    break;
                case "photocount":
                    photoCount.add(value);
                    break;
                case "videocount":
                    videoCount.add(value);
                    break;
                case "covertype":
                    coverType.add(value);
                    break;
            // Unknown tags inside an album are ignored and add to no list.
            default:
                break;
        }
    }

    void endAlbum() {
        // Called once for each finished album, after that album's fields have been stored.
        dataCount++;
    }
}
