/*
 * Turns a list answer into XMLFileItem objects with SAX: the text buffer is cleared at every
 * element start and end, a FileItem start opens an item preset as scanned, each child element
 * closing inside it is lower-cased and sent to the matching setter, and the FileItem end appends
 * the item. Outside an item, the closing status and count elements fill the header fields. The tag
 * helper is shared with the other photo station readers.
 */
package com.zendavel.qdk.qtshttpapi.photostation;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads a photo station list answer: the status ("0" for success), the folder, photo, video and
 * total counts, and one XMLFileItem for each FileItem element, whose child elements are named
 * after the item's fields (in any letter case). A resolution flag is set by "1"; an item counts as
 * scanned unless it has a scanned element other than "1", as the older list reader has it.
 */
public class XMLHandlerListV3 extends DefaultHandler {
    /**
     * Holds only the text since the last element start or end, so a parent with children gets just
     * the text after its last child.
     */
    private final StringBuilder text = new StringBuilder();
    private final ArrayList<XMLFileItem> fileList = new ArrayList<XMLFileItem>();
    /**
     * Set from a FileItem start to its end; while set, every child element goes to the item and
     * the header fields cannot change.
     */
    private XMLFileItem item = null;
    private String status = "";
    /**
     * Counts keep the raw text and stay "0" when the answer lacks the element; nothing parses
     * them.
     */
    private String folderCount = "0";
    private String photoCount = "0";
    private String videoCount = "0";
    private String dataCount = "0";

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if (tag(localName, qName).equalsIgnoreCase("FileItem")) {
            item = new XMLFileItem();
            // Preset here because the scanned case below runs only when that element is present.
            item.setScanned(true);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Lower-cased with a fixed locale so that "ISO" becomes "iso" whatever the default locale,
        // since the string switch below is case-sensitive.
        String tag = tag(localName, qName).toLowerCase(Locale.US);
        String value = text.toString().trim();
        text.setLength(0);
        if (tag.equals("fileitem")) {
            // A closing FileItem without a matching start finds item null and adds nothing.
            if (item != null) {
                fileList.add(item);
            }
            item = null;
        } else if (item != null) {
            // Unknown child names fall to the default and are dropped; each known one stores the
            // trimmed text, "" for an empty element.
            switch (tag) {
                case "id":
                    item.setId(value);
                    break;
                case "filename":
                    item.setFileName(value);
                    break;
                case "picturetitle":
                    item.setPictureTitle(value);
                    break;
                case "filesize":
                    item.setFileSize(value);
                    break;
                case "width":
                    item.setWidth(value);
                    break;
                case "height":
                    item.setHeight(value);
                    break;
                case "yearmonth":
                    item.setYearMonth(value);
                    break;
                case "yearmonthday":
                    item.setYearMonthDay(value);
                    break;
                case "duration":
                    item.setDuration(value);
                    break;
                case "datetime":
                    item.setDateTime(value);
                    break;
                case "datecreated":
                    item.setDateCreated(value);
                    break;
                case "datemodified":
                    item.setDateModified(value);
                    break;
                case "addtodbtime":
                    item.setAddToDbTime(value);
                    break;
                case "colorlevel":
                    item.setColorLevel(value);
                    break;
                case "orientation":
                    item.setOrientation(value);
                    break;
                case "protectionstatus":
                    item.setProtectionStatus(value);
                    break;
                case "longitude":
                    item.setLongitude(value);
                    break;
                case "latitude":
                    item.setLatitude(value);
                    break;
                case "lensinfo":
                    item.setLensInfo(value);
                    break;
                case "maker":
                    item.setMaker(value);
                    break;
                case "model":
                    item.setModel(value);
                    break;
                case "focallength":
                    item.setFocalLength(value);
                    break;
                case "aperture":
                    item.setAperture(value);
                    break;
                case "exposure":
                    item.setExposure(value);
                    break;
                case "iso":
                    item.setISO(value);
                    break;
                case "whitebalance":
                    item.setWhiteBalance(value);
                    break;
                case "flashfiring":
                    item.setFlashFiring(value);
                    break;
                case "meteringmode":
                    item.setMeteringMode(value);
                    break;
                case "prefix":
                    item.setPrefix(value);
                    break;
                case "mediatype":
                    item.setMediaType(value);
                    break;
                case "uid":
                    item.setUid(value);
                    break;
                case "importyearmonthday":
                    item.setImportYearMonthDay(value);
                    break;
                case "mime":
                    item.setMime(value);
                    break;
                case "keywords":
                    item.setKeywords(value);
                    break;
                case "comment":
                    item.setComment(value);
                    break;
                case "rating":
                    item.setRating(value);
                    break;
                // Only the exact text "1" sets a flag, while "0", "" or "true" give false; for
                // example <V720P>1</V720P> sets v720P, and <v480p> 1 </v480p> sets v480P too
                // because the value was trimmed.
                case "v1080p":
                    item.setV1080P(value.equals("1"));
                    break;
                case "v720p":
                    item.setV720P(value.equals("1"));
                    break;
                case "v480p":
                    item.setV480P(value.equals("1"));
                    break;
                case "v360p":
                    item.setV360P(value.equals("1"));
                    break;
                case "v240p":
                    item.setV240P(value.equals("1"));
                    break;
                case "code":
                    item.setCode(value);
                    break;
                case "scanned":
                    // <scanned>0</scanned> turns the preset true into false, while
                    // <scanned>1</scanned> keeps it.
                    item.setScanned(value.equals("1"));
                    break;
                case "dimension":
                    item.setDimension(value);
                    break;
                case "realpath":
                    item.setRealPath(value);
                    break;
                default:
                    break;
            }
        } else if (tag.equals("status")) {
            status = value;
        } else if (tag.equals("foldercount")) {
            folderCount = value;
        } else if (tag.equals("photocount")) {
            photoCount = value;
        } else if (tag.equals("videocount")) {
            videoCount = value;
        } else if (tag.equals("datacount")) {
            dataCount = value;
        }
    }

    /**
     * Uses localName when the parser supplies one, as a namespace-aware parser does, else qName;
     * for a parser that is not namespace-aware localName is empty and qName, prefix included, is
     * returned.
     */
    static String tag(String localName, String qName) {
        return localName == null || localName.isEmpty() ? qName : localName;
    }

    /**
     * Empty until a status element outside an item has closed.
     */
    public String getStatus() {
        return status;
    }

    public String getFolderCount() {
        return folderCount;
    }

    public String getPhotoCount() {
        return photoCount;
    }

    public String getVideoCount() {
        return videoCount;
    }

    public String getDataCount() {
        return dataCount;
    }

    /**
     * Returns the live list in document order; nothing here clears it, so a second parse with the
     * same handler appends to it.
     */
    public ArrayList<XMLFileItem> getXMLFilelist() {
        return fileList;
    }
}
