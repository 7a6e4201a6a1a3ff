/*
 * Holds one file or folder entry with its local and remote paths, media tags, video transcoding
 * flags, thumbnail and transfer progress, and passes it between Android components as a
 * Parcelable. Items are built by the constructors, by the static factories from a java.io.File or
 * a path string, or by copying another item, and the type string they get decides whether path
 * helpers and setSize treat them as folders. writeToParcel and fileItem(Parcel) must write and
 * read the same fields in the same order, with booleans as 1 or 0 ints and the transcoding map
 * flattened to one string. getLocalPath and getRemotePath join the name onto downloadDestPath or
 * targetPath through formatPath and formatDir.
 */
package com.zendavel.qsyncpro.datastruct;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanmetro.common.library.datastruct.QCL_FileListDefineValue;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

/**
 * Equality is object identity, since equals only defers to Object, so a copy made through the copy
 * constructor or a parcel never equals its source.
 */
public class FileItem implements Parcelable {


    protected String name = "";
    protected String extension = "";
    /**
     * Holds whatever string the caller passes as the image resource; the class itself never reads
     * it.
     */
    protected String image = "";
    protected String path = "";
    protected String webDavPath = "";
    protected String httpPath = "";
    protected String time = "";
    protected String insertTime = "";
    protected String completeTime = "";
    /**
     * Either "Folder" (any string starting with it counts as a folder in isFolderType), one of the
     * filterType labels "audio", "video", "image" or "document", a value taken from the media type
     * lists, or "" when nothing matched.
     */
    protected String type = "";
    protected String searchPath = "";
    protected String destName = "";
    protected String album = "";
    protected String artist = "";
    protected String title = "";
    protected String trackNumber = "";
    protected String did = "";
    protected String audioPlaytime = "";
    /**
     * Kept as a string, and forced to "0" by setSize when the item is a folder.
     */
    protected String size = "";
    protected String convertStatus = "";
    protected String length = "";
    protected String description = "";
    protected String originalPath = "";
    protected String targetPath = "";
    protected String newLocalPath = "";
    protected String newRemotePath = "";
    protected String downloadDestPath = "";
    /**
     * Within this class it changes only through setTargetPathAndDisplayPath, the copy constructor
     * or a parcel.
     */
    protected String displayPath = "";
    protected String airplayPath = "";
    protected String duration = "";
    protected String bitrate = "";
    protected String videoCodec = "";
    protected String audioCodec = "";
    protected String rotate = "";
    protected String folderPath = "";
    protected String genre = "";
    protected String linkID = "";
    protected String year = "";
    protected String albumArtist = "";
    protected String discNumber = "";
    protected String serverUniqueId = "";
    protected String localLastModifyTime = "";
    /**
     * Unlike the other string fields this starts as null rather than "".
     */
    protected String actionTodo = null;
    protected int actionType = 0;
    /**
     * Starts at Long.MIN_VALUE until a log id is set.
     */
    protected long qsyncLogId = Long.MIN_VALUE;
    protected boolean hasSubFolder = false;
    protected boolean convertFileExist = false;
    protected boolean videoSupport = false;
    protected boolean downloadThumbFail = false;
    protected boolean isAlbumReady = false;
    protected boolean isReady = false;
    protected boolean isLocalFile = false;
    protected boolean isNew = false;
    protected int height = 0;
    protected int width = 0;
    protected int listType = 0;
    protected int transferStatus = 0;
    protected int thumbRetryCount = 0;
    protected int subthumbnail = 0;
    /**
     * Starts at -1 rather than 0, so a value of 0 set later is distinct from the unset default.
     */
    protected int progress = -1;
    /**
     * is360File reports true only for the value 1; the default -1 is not 1.
     */
    protected int projectionType = -1;
    protected int itemId = -1;
    /**
     * Left null by default, so it stays null until set, unlike most string fields.
     */
    protected String serverName;
    protected float transferRate;
    protected long transferredSize;
    protected long transferTotalSize;
    /**
     * Keys read here are "rtt_support" and "mp4_240" through "flv_720"; null means no info, and
     * the transcoding getters then return "".
     */
    protected HashMap<String, String> videoSupportInfo = null;
    /**
     * Written to and read from a parcel with writeValue and readValue, and shared by reference in
     * the copy constructor.
     */
    protected Bitmap thumbnail = null;
    protected boolean isSelected = false;
    protected byte teamFolderType = 0;

    public FileItem() {
    }

    /**
     * Builds a copy of another item; a null argument leaves every field at its default.
     */
    public FileItem(FileItem item) {
        fileItem(item);
    }

    /**
     * Sets the basic listing fields only; hasdir fills hasSubFolder, which isFolderType never
     * reads, so a folder also needs a type starting with "Folder".
     */
    public FileItem(String name, String ext, String imgRes, String fullPath, String time, boolean hasdir, String type) {
        this.name = name;
        this.extension = ext;
        this.image = imgRes;
        this.path = fullPath;
        this.time = time;
        this.hasSubFolder = hasdir;
        this.type = type;
    }

    /**
     * Same as the basic listing constructor, plus the music tags and the original path.
     */
    public FileItem(String name, String ext, String imgRes, String fullPath, String origFullPath,
                    String time, boolean hasdir, String type, String album, String artist, String title, String trackNumber) {
        this.name = name;
        this.extension = ext;
        this.image = imgRes;
        this.path = fullPath;
        this.time = time;
        this.hasSubFolder = hasdir;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = origFullPath;
    }

    /**
     * Stores the given videoSupportInfo map by reference, so later changes the caller makes to
     * that map show through the transcoding getters.
     */
    public FileItem(String name, String ext, String imgRes, String fullPath, String origFullPath,
                    String time, boolean hasdir, String type, String album, String artist, String title, String trackNumber, String size, HashMap<String, String> videoSupportInfo) {
        this.name = name;
        this.extension = ext;
        this.image = imgRes;
        this.path = fullPath;
        this.time = time;
        this.hasSubFolder = hasdir;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = origFullPath;
        this.size = size;
        this.videoSupportInfo = videoSupportInfo;
    }

    /**
     * Same fields as the music constructor, plus searchPath, which comes first in the argument
     * list.
     */
    public FileItem(String searchPath, String name, String ext, String imgRes, String fullPath, String origFullPath,
                    String time, boolean hasdir, String type, String album, String artist, String title, String trackNumber) {
        this.name = name;
        this.extension = ext;
        this.image = imgRes;
        this.path = fullPath;
        this.time = time;
        this.hasSubFolder = hasdir;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = origFullPath;
        this.searchPath = searchPath;
    }

    public FileItem(String searchPath, String name, String ext, String imgRes, String fullPath, String origFullPath,
                    String time, boolean hasdir, String type, String album, String artist, String title, String trackNumber, String size) {
        this.name = name;
        this.extension = ext;
        this.image = imgRes;
        this.path = fullPath;
        this.time = time;
        this.hasSubFolder = hasdir;
        this.type = type;
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = origFullPath;
        this.size = size;
        this.searchPath = searchPath;
    }

    /**
     * Leaves type as "", so isFolderType returns false here even when hasdir is true.
     */
    public FileItem(String name, String ext, String fullPath, String time, boolean hasdir, String size) {
        this.name = name;
        this.extension = ext;
        this.path = fullPath;
        this.time = time;
        this.hasSubFolder = hasdir;
        this.size = size;
    }

    /**
     * The only constructor that marks the item as local; valueOf, newFileItem and
     * convertToMediaFileItem all build through it.
     */
    public FileItem(String name, String ext, String type, String path, String originalPath) {
        this.name = name;
        this.extension = ext;
        this.type = type;
        this.path = path;
        this.originalPath = originalPath;
        isLocalFile = true;
    }

    /**
     * Leaves extension and type at "", so such an item is never treated as a folder and setSize
     * keeps whatever size it gets.
     */
    public FileItem(String did, String name, String path, String originalPath, String time,
                    String audioPlaytime, String album, String artist, String title, String trackNumber) {
        setDid(did);
        this.name = name;
        this.path = path;
        this.time = time;
        setAudioPlaytime(audioPlaytime);
        this.album = album;
        this.artist = artist;
        this.title = title;
        this.trackNumber = trackNumber;
        this.originalPath = originalPath;
    }

    /**
     * Android rebuilds items from a parcel through this static CREATOR, which hands the parcel to
     * the Parcel constructor.
     */
    public static final Creator<FileItem> CREATOR = new Creator<FileItem>() {
        @Override
        public FileItem createFromParcel(Parcel in) {
            return new FileItem(in);
        }

        @Override
        public FileItem[] newArray(int size) {
            return new FileItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order of every write below must match fileItem(Parcel) field for field; adding,
        // dropping or moving one write without the matching read shifts every later value.
        parcel.writeString(name);
        parcel.writeString(extension);
        parcel.writeString(image);
        parcel.writeString(path);
        parcel.writeString(webDavPath);
        parcel.writeString(httpPath);
        parcel.writeString(time);
        parcel.writeString(insertTime);
        parcel.writeString(completeTime);
        parcel.writeString(type);
        parcel.writeString(searchPath);
        parcel.writeString(destName);
        parcel.writeString(album);
        parcel.writeString(artist);
        parcel.writeString(title);
        parcel.writeString(trackNumber);
        parcel.writeString(did);
        parcel.writeString(audioPlaytime);
        parcel.writeString(size);
        parcel.writeString(convertStatus);
        parcel.writeString(length);
        parcel.writeString(description);
        parcel.writeString(originalPath);
        parcel.writeString(targetPath);
        parcel.writeString(newLocalPath);
        parcel.writeString(newRemotePath);
        parcel.writeString(downloadDestPath);
        parcel.writeString(displayPath);
        parcel.writeString(airplayPath);
        parcel.writeString(duration);
        parcel.writeString(bitrate);
        parcel.writeString(videoCodec);
        parcel.writeString(audioCodec);
        parcel.writeString(rotate);
        parcel.writeString(folderPath);
        parcel.writeString(genre);
        parcel.writeString(linkID);
        parcel.writeString(year);
        parcel.writeString(albumArtist);
        parcel.writeString(discNumber);
        parcel.writeString(serverUniqueId);
        parcel.writeString(localLastModifyTime);
        parcel.writeString(actionTodo);
        parcel.writeInt(actionType);
        parcel.writeLong(qsyncLogId);
        // Each boolean is written as an int 1 or 0 and read back as true only when it equals 1.
        parcel.writeInt(hasSubFolder ? 1 : 0);
        parcel.writeInt(convertFileExist ? 1 : 0);
        parcel.writeInt(videoSupport ? 1 : 0);
        parcel.writeInt(downloadThumbFail ? 1 : 0);
        parcel.writeInt(isAlbumReady ? 1 : 0);
        parcel.writeInt(isReady ? 1 : 0);
        parcel.writeInt(isLocalFile ? 1 : 0);
        parcel.writeInt(isNew ? 1 : 0);
        parcel.writeInt(height);
        parcel.writeInt(width);
        parcel.writeInt(listType);
        parcel.writeInt(transferStatus);
        parcel.writeInt(thumbRetryCount);
        // The map goes out as a "key,value;" string; a null map is written as "" and comes back as
        // an empty map, not null.
        parcel.writeString(ConverHashMapToString(videoSupportInfo));
        // writeValue records the value's kind along with it, so a null thumbnail round-trips as
        // null.
        parcel.writeValue(thumbnail);
        parcel.writeInt(subthumbnail);
        parcel.writeInt(progress);
        parcel.writeInt(projectionType);
        parcel.writeInt(itemId);
        parcel.writeString(serverName);
        parcel.writeFloat(transferRate);
        parcel.writeLong(transferredSize);
        parcel.writeLong(transferTotalSize);
        parcel.writeInt(isSelected ? 1 : 0);
        parcel.writeByte(teamFolderType);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    public FileItem(Parcel in) {
        fileItem(in);
    }

    /**
     * Copies every field from item, giving this instance its own HashMap for videoSupportInfo; the
     * Bitmap thumbnail stays shared with the source.
     */
    protected void fileItem(FileItem item) {
        if (item == null) return;
        this.name = item.name;
        this.extension = item.extension;
        this.image = item.image;
        this.path = item.path;
        this.webDavPath = item.webDavPath;
        this.httpPath = item.httpPath;
        this.time = item.time;
        this.insertTime = item.insertTime;
        this.completeTime = item.completeTime;
        this.type = item.type;
        this.searchPath = item.searchPath;
        this.destName = item.destName;
        this.album = item.album;
        this.artist = item.artist;
        this.title = item.title;
        this.trackNumber = item.trackNumber;
        this.did = item.did;
        this.audioPlaytime = item.audioPlaytime;
        this.size = item.size;
        this.convertStatus = item.convertStatus;
        this.length = item.length;
        this.description = item.description;
        this.originalPath = item.originalPath;
        this.targetPath = item.targetPath;
        this.newLocalPath = item.newLocalPath;
        this.newRemotePath = item.newRemotePath;
        this.downloadDestPath = item.downloadDestPath;
        this.displayPath = item.displayPath;
        this.airplayPath = item.airplayPath;
        this.duration = item.duration;
        this.bitrate = item.bitrate;
        this.videoCodec = item.videoCodec;
        this.audioCodec = item.audioCodec;
        this.rotate = item.rotate;
        this.folderPath = item.folderPath;
        this.genre = item.genre;
        this.linkID = item.linkID;
        this.year = item.year;
        this.albumArtist = item.albumArtist;
        this.discNumber = item.discNumber;
        this.serverUniqueId = item.serverUniqueId;
        this.localLastModifyTime = item.localLastModifyTime;
        this.actionTodo = item.actionTodo;
        this.actionType = item.actionType;
        this.qsyncLogId = item.qsyncLogId;
        this.hasSubFolder = item.hasSubFolder;
        this.convertFileExist = item.convertFileExist;
        this.videoSupport = item.videoSupport;
        this.downloadThumbFail = item.downloadThumbFail;
        this.isAlbumReady = item.isAlbumReady;
        this.isReady = item.isReady;
        this.isLocalFile = item.isLocalFile;
        this.isNew = item.isNew;
        this.height = item.height;
        this.width = item.width;
        this.listType = item.listType;
        this.transferStatus = item.transferStatus;
        this.thumbRetryCount = item.thumbRetryCount;

        // When the source map is null this one keeps its current value, which is null for an item
        // built with the copy constructor.
        if (item.videoSupportInfo != null) {
            this.videoSupportInfo = new HashMap<>();
            this.videoSupportInfo.putAll(item.videoSupportInfo);
        }

        this.thumbnail = item.thumbnail;
        this.subthumbnail = item.subthumbnail;
        this.progress = item.progress;
        this.projectionType = item.projectionType;
        this.itemId = item.itemId;
        this.serverName = item.serverName;
        this.transferRate = item.transferRate;
        this.transferredSize = item.transferredSize;
        this.transferTotalSize = item.transferTotalSize;
        this.isSelected = item.isSelected;
        this.teamFolderType = item.teamFolderType;
    }

    /**
     * Must read in exactly writeToParcel's order; any mismatch puts values into the wrong fields
     * or misreads the int and long slots.
     */
    protected void fileItem(Parcel in) {
        name = in.readString();
        extension = in.readString();
        image = in.readString();
        path = in.readString();
        webDavPath = in.readString();
        httpPath = in.readString();
        time = in.readString();
        insertTime = in.readString();
        completeTime = in.readString();
        type = in.readString();
        searchPath = in.readString();
        destName = in.readString();
        album = in.readString();
        artist = in.readString();
        title = in.readString();
        trackNumber = in.readString();
        did = in.readString();
        audioPlaytime = in.readString();
        size = in.readString();
        convertStatus = in.readString();
        length = in.readString();
        description = in.readString();
        originalPath = in.readString();
        targetPath = in.readString();
        newLocalPath = in.readString();
        newRemotePath = in.readString();
        downloadDestPath = in.readString();
        displayPath = in.readString();
        airplayPath = in.readString();
        duration = in.readString();
        bitrate = in.readString();
        videoCodec = in.readString();
        audioCodec = in.readString();
        rotate = in.readString();
        folderPath = in.readString();
        genre = in.readString();
        linkID = in.readString();
        year = in.readString();
        albumArtist = in.readString();
        discNumber = in.readString();
        serverUniqueId = in.readString();
        localLastModifyTime = in.readString();
        actionTodo = in.readString();
        actionType = in.readInt();
        qsyncLogId = in.readLong();
        hasSubFolder = in.readInt() == 1;
        convertFileExist = in.readInt() == 1;
        videoSupport = in.readInt() == 1;
        downloadThumbFail = in.readInt() == 1;
        isAlbumReady = in.readInt() == 1;
        isReady = in.readInt() == 1;
        isLocalFile = in.readInt() == 1;
        isNew = in.readInt() == 1;
        height = in.readInt();
        width = in.readInt();
        listType = in.readInt();
        transferStatus = in.readInt();
        thumbRetryCount = in.readInt();
        // After this line videoSupportInfo is never null, so the transcoding getters return the
        // map lookup (null for a missing key) instead of "".
        videoSupportInfo = ConverStringToHashMap(in.readString());
        // The Bitmap class loader lets readValue rebuild the thumbnail written by writeValue.
        thumbnail = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
        subthumbnail = in.readInt();
        progress = in.readInt();
        projectionType = in.readInt();
        itemId = in.readInt();
        serverName = in.readString();
        transferRate = in.readFloat();
        transferredSize = in.readLong();
        transferTotalSize = in.readLong();
        isSelected = in.readInt() == 1;
        teamFolderType = in.readByte();
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return this.extension;
    }

    /**
     * Also overwrites type from the extension, so calling this on a folder item replaces "Folder"
     * with "" or a media label; for example setExtension("MP3") sets type to "audio" when "mp3" is
     * in the audio list.
     */
    public void setExtension(String ext) {
        this.extension = ext;
        this.type = filterType(ext);
    }

    public String getImage() {
        return this.image;
    }

    public void setImage(String resId) {
        this.image = resId;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHttpPath() {
        return this.httpPath;
    }

    public void setHttpPath(String httpPath) {
        this.httpPath = httpPath;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String modifiedDate) {
        this.time = modifiedDate;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(String insertTime) {
        this.insertTime = insertTime;
    }

    public String getCompleteTime() {
        return completeTime;
    }

    public void setCompleteTime(String completeTime) {
        this.completeTime = completeTime;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSearchPath() {
        return this.searchPath;
    }

    public void setSearchPath(String searchPath) {
        this.searchPath = searchPath;
    }

    public void setHasSubFolder(boolean hasdir) {
        this.hasSubFolder = hasdir;
    }

    public boolean isHasSubFolder() {
        return this.hasSubFolder;
    }

    public void setReady(boolean ready) {
        this.isReady = ready;
    }

    public boolean isReady() {
        return this.isReady;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDid() {
        return this.did;
    }

    public void setAudioPlaytime(String time) {
        this.audioPlaytime = time;
    }

    public String getAudioPlaytime() {
        return this.audioPlaytime;
    }

    public void setLocalFile(boolean isLocalFile) {
        this.isLocalFile = isLocalFile;
    }

    public boolean isLocalFile() {
        return this.isLocalFile;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public boolean isNew() {
        return this.isNew;
    }

    /**
     * Folder items always store "0", whatever size is passed, so type has to be set before calling
     * this for the rule to apply.
     */
    public void setSize(String size) {
        if (isFolderType()) {
            size = "0";
        }
        this.size = size;
    }

    public String getSize() {
        return this.size;
    }

    public void setConvertStatus(String status) {
        this.convertStatus = status;
    }

    public String getConvertStatus() {
        return this.convertStatus;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getLength() {
        return this.length;
    }

    public void setConvertFileExist(boolean exist) {
        this.convertFileExist = exist;
    }

    public boolean isConvertFileExist() {
        return this.convertFileExist;
    }

    public void setVideoSupport(boolean support) {
        this.videoSupport = support;
    }

    public boolean isVideoSupport() {
        return this.videoSupport;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return this.height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return this.width;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setAlbumReady(boolean isAlbumReady) {
        this.isAlbumReady = isAlbumReady;
    }

    public boolean isAlbumReady() {
        return this.isAlbumReady;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return this.originalPath;
    }

    public void setWebDavPath(String webDavPath) {
        this.webDavPath = webDavPath;
    }

    public String getWebDavPath() {
        return this.webDavPath;
    }

    public void setDownloadDestPath(String path) {
        this.downloadDestPath = path;
    }

    public String getDownloadDestPath() {
        return this.downloadDestPath;
    }

    public String getDisplayPath() {
        return this.displayPath;
    }

    public void setTargetPathAndDisplayPath(String targetPath, String displayPath) {
        this.targetPath = targetPath;
        if (targetPath != null && targetPath.startsWith("qtf://"))
            this.displayPath = displayPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getTargetPath() {
        return this.targetPath;
    }

    public String getNewLocalPath() {
        return newLocalPath;
    }

    public void setNewLocalPath(String newLocalPath) {
        this.newLocalPath = newLocalPath;
    }

    public String getNewRemotePath() {
        return newRemotePath;
    }

    public void setNewRemotePath(String newRemotePath) {
        this.newRemotePath = newRemotePath;
    }

    public String getSupportRealTimeTranscoding() {
        // Returns "" only when the map is null; a map without the key gives null.
        return (videoSupportInfo != null) ? videoSupportInfo.get("rtt_support") : "";
    }

    public String getVideoTranscoded240P() {
        return (videoSupportInfo != null) ? videoSupportInfo.get("mp4_240") : "";
    }

    public String getVideoTranscoded360P() {
        return (videoSupportInfo != null) ? videoSupportInfo.get("mp4_360") : "";
    }

    public String getVideoTranscoded480P() {
        return (videoSupportInfo != null) ? videoSupportInfo.get("mp4_480") : "";
    }

    public String getVideoTranscoded720P() {
        return (videoSupportInfo != null) ? videoSupportInfo.get("mp4_720") : "";
    }

    public String getVideoTranscoded1080P() {
        return (videoSupportInfo != null) ? videoSupportInfo.get("mp4_1080") : "";
    }

    public String getVideoTranscodedFLV720P() {
        return (videoSupportInfo != null) ? videoSupportInfo.get("flv_720") : "";
    }

    /**
     * Returns the live map, so callers that change it change this item.
     */
    public HashMap<String, String> getVideoSupportInfo() {
        return this.videoSupportInfo;
    }

    /**
     * Stores the reference as given, without the copy the copy constructor makes.
     */
    public void setVideoSupportInfo(HashMap<String, String> videoSupportInfo) {
        this.videoSupportInfo = videoSupportInfo;
    }

    public void setDestFileName(String destName) {
        this.destName = destName;
    }

    public String getDestFileName() {
        return destName;
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public int getListType() {
        return listType;
    }

    public String getAirplayPath() {
        return airplayPath;
    }

    public void setAirplayPath(String airplayPath) {
        this.airplayPath = airplayPath;
    }

    /**
     * Returns null when the file does not exist; otherwise builds a local item whose originalPath
     * is the parent directory.
     */
    public static FileItem valueOf(File file) {
        if (file.exists() == false) {
            return null;
        }
        String tmpType;
        // Directories get type "Folder"; files get their type from the extension through
        // filterType.
        if (file.isDirectory()) {
            tmpType = "Folder";
        } else {
            tmpType = filterType(FilenameUtils.getExtension(file.getName()));
        }
        FileItem fileItem = new FileItem(file.getName(), FilenameUtils.getExtension(file.getName()), tmpType, file.getAbsolutePath(), file.getParent());
        // For a directory setSize stores "0", because the constructor already set type to
        // "Folder".
        fileItem.setSize(Long.toString(file.length()));
        return fileItem;
    }

    /**
     * Works only on the string, without touching the file system: a path ending in a separator is
     * a folder, because getFullPath then returns the whole path.
     */
    public static FileItem valueOf(String filePath) {
        String parentFolderPath = FilenameUtils.getFullPath(filePath);

        boolean isFolderType;

        // Example: "/a/b/" gives a full path of "/a/b/", equal to the input, so it is a folder
        // with name ""; "/a/b/song.mp3" gives "/a/b/", so it is a file named "song.mp3" with
        // extension "mp3".
        if (filePath.equals(parentFolderPath)) {
            isFolderType = true;
        } else {
            isFolderType = false;
        }

        String fileName = FilenameUtils.getName(filePath);
        String fileExtension = FilenameUtils.getExtension(fileName);

        String tmpType;

        if (isFolderType) {
            tmpType = "Folder";
        } else {
            tmpType = filterType(fileExtension);
        }

        return new FileItem(fileName, fileExtension, tmpType, filePath, parentFolderPath);
    }

    /**
     * Builds an item for a transfer, splitting each path into its folder part and storing them as
     * downloadDestPath and targetPath so getLocalPath and getRemotePath can join the name back on.
     */
    public static FileItem newFileItem(boolean isFolderType, String filePath, String targetPath) {

        // Appending "/" to folder paths makes getFullPath return the folder itself; for example
        // "/x/dir" becomes "/x/dir/", which is both the parent path and gives an empty name.
        if (isFolderType) {
            filePath = formatDir(filePath);

            targetPath = formatDir(targetPath);
        }

        String parentFolderPath = FilenameUtils.getFullPath(filePath);

        String targetFolderPath = FilenameUtils.getFullPath(targetPath);

        String fileName = "";

        // When filePath is null or empty the name comes from targetPath instead, while path stays
        // as passed.
        if (filePath != null && !filePath.isEmpty()) {
            fileName = FilenameUtils.getName(filePath);
        } else {
            fileName = FilenameUtils.getName(targetPath);
        }

        String fileExtension = FilenameUtils.getExtension(fileName);

        String tmpType;
        if (isFolderType) {
            tmpType = "Folder";
        } else {
            tmpType = filterType(fileExtension);
        }

        // Example for a file: filePath "/x/a.txt" and targetPath "/r/b.txt" give name "a.txt",
        // downloadDestPath "/x/" and targetPath "/r/", so getRemotePath returns "/r/a.txt".
        FileItem item = new FileItem(fileName, fileExtension, tmpType, filePath, "");
        item.setDownloadDestPath(parentFolderPath);
        item.setTargetPath(targetFolderPath);
        return item;
    }

    /**
     * Joins the name onto downloadDestPath; for a folder from newFileItem the name is "", so this
     * returns the folder path itself with a trailing "/".
     */
    public String getLocalPath() {

        return formatPath(isFolderType(), getDownloadDestPath(), getName());
    }

    /**
     * Same join as getLocalPath but on targetPath; for example targetPath "/r/" and name "a.txt"
     * give "/r/a.txt".
     */
    public String getRemotePath() {
        return formatPath(isFolderType(), getTargetPath(), getName());
    }

    /**
     * Reads only type, so hasSubFolder has no effect here; the check is case-sensitive and accepts
     * any type beginning with "Folder".
     */
    public boolean isFolderType() {
        boolean flag = false;
        if (type != null && !type.isEmpty() && type.startsWith("Folder"))
            flag = true;
        return flag;
    }

    public boolean is360File() {
        boolean flag = false;
        if (projectionType == 1) {
            flag = true;
        }

        return flag;
    }

    /**
     * Lowercases the extension and checks the audio, video, photo and document lists in that
     * order; the first list with a non-null entry decides the label, and "" is returned when none
     * match.
     */
    private static String filterType(String ext) {
        String retVal = "";
        String currExt = ext;
        currExt = currExt.toLowerCase();
        if (QCL_FileListDefineValue.AUDIO_TYPE_LIST.get(currExt) != null) {
            retVal = "audio";
        } else if (QCL_FileListDefineValue.VIDEO_TYPE_LIST.get(currExt) != null) {
            retVal = "video";
        } else if (QCL_FileListDefineValue.PHOTO_TYPE_LIST.get(currExt) != null) {
            retVal = "image";
        } else if (QCL_FileListDefineValue.DOCUMENT_TYPE_LIST.get(currExt) != null) {
            retVal = "document";
        }
        return retVal;
    }

    /**
     * Returns an item only for photo or video files, with type set to the value stored in the
     * matching list rather than filterType's labels; directories and every other extension give
     * null.
     */
    public static FileItem convertToMediaFileItem(String filePath) {

        FileItem fileItem = null;

        File f = new File(filePath);

        // Existence is not checked, so a path to a missing file still yields an item when its
        // extension matches.
        if (f.isDirectory()) {
            fileItem = null;
        } else {

            String fileName = f.getName();

            String extension = "";

            // Takes the text after the last dot only when the dot is neither first nor last, so
            // ".hidden" and "name." both give "".
            int index = fileName.lastIndexOf('.');

            // get the extension of file from the filename
            if ((index > 0) && (index < fileName.length() - 1))
                extension = fileName.substring(index + 1).toLowerCase();

            String fileType = "";

            // Photo is checked before video, so an extension present in both lists yields a photo
            // item.
            if (QCL_FileListDefineValue.PHOTO_TYPE_LIST.get(extension) != null) {
                fileType = QCL_FileListDefineValue.PHOTO_TYPE_LIST.get(extension);

                fileItem = new FileItem(fileName, extension, fileType, f.getAbsolutePath(), f.getParent());
            } else if (QCL_FileListDefineValue.VIDEO_TYPE_LIST.get(extension) != null) {
                fileType = QCL_FileListDefineValue.VIDEO_TYPE_LIST.get(extension);

                fileItem = new FileItem(fileName, extension, fileType, f.getAbsolutePath(), f.getParent());

            } else {
                fileItem = null;
            }
        }


        return fileItem;
    }

    /**
     * Splits the input on ':' for the leading parts and on '&' for parameters; only segments that
     * begin with "source_path=" or "source_file=" give usable values, since the prefix is cut by
     * length after a contains check.
     */
    private String converFileManagerPathToWebDavPath(String filePath, String connectPath) {
        String webDavPath = "";
        if (filePath != null && !filePath.equals("")) {
            String[] path = filePath.split(":");
            String[] paths = filePath.split("&");
            String filename = "";
            String pathname = "";
            for (int i = 0; i < paths.length; i++) {
                if (paths[i].contains("source_path")) {
                    pathname = paths[i].substring("source_path=".length());
                    // Only encoded slashes are decoded; any other percent escapes stay as they
                    // are.
                    pathname = pathname.replace("%2F", "/");
                }
                if (paths[i].contains("source_file")) {
                    filename = paths[i].substring("source_file=".length());
                }
            }
            // Without any ':' in the input the result stays ""; otherwise only the first two
            // ':'-separated parts are kept ahead of connectPath, the path and the file name.
            if (path.length > 1) {
                webDavPath = path[0] + ":" + path[1] + ":" + connectPath + pathname + "/" + filename;
            }
        }
        return webDavPath;
    }

    /**
     * Flattens the map to "key,value;" pairs in the map's iteration order; for example
     * {"mp4_240":"1"} becomes "mp4_240,1;", and a null or empty map becomes "".
     */
    private String ConverHashMapToString(HashMap<String, String> map) {
        String str = "";
        if (map != null) {
            Set set = map.entrySet();
            Iterator iterator = set.iterator();
            while (iterator.hasNext()) {
                HashMap.Entry hashMapEntry = (HashMap.Entry) iterator.next();
                str += hashMapEntry.getKey() + "," + hashMapEntry.getValue() + ";";
            }
        }
        return str;
    }

    /**
     * Rebuilds the map written by ConverHashMapToString; null or "" gives an empty map, never
     * null.
     */
    private HashMap<String, String> ConverStringToHashMap(String source) {
        HashMap<String, String> data = new HashMap<String, String>();
        if (source == null || source.isEmpty()) return data;

        String[] datas = source.split(";");
        for (int i = 0; i < datas.length; i++) {
            // The -1 limit keeps an empty value after the comma, so "k,;" gives key "k" with value
            // "".
            String[] keyValue = datas[i].split(",", -1);
            data.put(keyValue[0], keyValue[1]);

        }
        // When splitting gives no entries, for example a source made only of semicolons, the whole
        // source is stored as both key and value.
        if (data.size() == 0) data.put(source, source);
        return data;
    }

    /**
     * For a folder the name is joined first and the result gets a trailing "/", as in (true,
     * "/a/", "sub") giving "/a/sub/"; for a file only the folder part is normalised, as in (false,
     * "/a", "b.txt") giving "/a/b.txt".
     */
    public static String formatPath(boolean isFolderType, String folderPath, String fileName) {
        String tmpPath = "";
        if (isFolderType) {
            tmpPath = formatDir(folderPath + fileName);
        } else {
            tmpPath = formatDir(folderPath) + fileName;
        }

        return tmpPath;
    }

    /**
     * Appends "/" unless the path already ends with it; null or "" gives "", so formatPath then
     * returns just the name for a file.
     */
    public static String formatDir(String folderPath) {
        String ret = "";

        if (folderPath != null && !folderPath.isEmpty()) {
            ret = folderPath;
            if (folderPath.charAt(folderPath.length() - 1) != '/') {
                ret += "/";
            }
        }

        return ret;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(String videoCodec) {
        this.videoCodec = videoCodec;
    }

    public String getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(String audioCodec) {
        this.audioCodec = audioCodec;
    }

    public String getRotate() {
        return rotate;
    }

    public void setRotate(String rotate) {
        this.rotate = rotate;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getDestName() {
        return destName;
    }

    public void setDestName(String destName) {
        this.destName = destName;
    }

    public String getLinkID() {
        return linkID;
    }

    public void setLinkID(String linkID) {
        this.linkID = linkID;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public String getDiscNumber() {
        return discNumber;
    }

    public void setDiscNumber(String discNumber) {
        this.discNumber = discNumber;
    }

    public int getTransferStatus() {
        return transferStatus;
    }

    public void setTransferStatus(int transferStatus) {
        this.transferStatus = transferStatus;
    }

    public boolean isDownloadThumbFail() {
        return downloadThumbFail;
    }

    public void setDownloadThumbFail(boolean downloadThumbFail) {
        this.downloadThumbFail = downloadThumbFail;
    }

    public int getThumbRetryCount() {
        return thumbRetryCount;
    }

    public void setThumbRetryCount(int thumbRetryCount) {
        this.thumbRetryCount = thumbRetryCount;
    }

    public int getSubthumbnail() {
        return subthumbnail;
    }

    public void setSubthumbnail(int subthumbnail) {
        this.subthumbnail = subthumbnail;
    }

    /**
     * Adds one with no upper bound; any retry limit is left to the caller.
     */
    public void addThumbRetryCount() {
        thumbRetryCount = thumbRetryCount + 1;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProjectionType() {
        return projectionType;
    }

    public void setProjectionType(int projectionType) {
        this.projectionType = projectionType;
    }

    public String getServerUniqueId() {
        return serverUniqueId;
    }

    public void setServerUniqueId(String serverUniqueId) {
        this.serverUniqueId = serverUniqueId;
    }

    public String getLocalLastModifyTime() {
        return localLastModifyTime;
    }

    public void setLocalLastModifyTime(String localLastModifyTime) {
        this.localLastModifyTime = localLastModifyTime;
    }

    public String getActionTodo() {
        return actionTodo;
    }

    public void setActionTodo(String actionTodo) {
        this.actionTodo = actionTodo;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public long getQsyncLogId() {
        return qsyncLogId;
    }

    public void setQsyncLogId(long qsyncLogId) {
        this.qsyncLogId = qsyncLogId;
    }

    /**
     * Uses identity, so List.contains or remove find only the same instance, not an equal copy.
     */
    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public long getTransferTotalSize() {
        return transferTotalSize;
    }

    public void setTransferTotalSize(long size) {
        this.transferTotalSize = size;
    }

    public float getTransferRate() {
        return transferRate;
    }

    public void setTransferRate(float transferRate) {
        this.transferRate = transferRate;
    }

    public long getTransferredSize() {
        return transferredSize;
    }

    public void setTransferredSize(long transferredSize) {
        this.transferredSize = transferredSize;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public byte getTeamFolderType() {
        return teamFolderType;
    }

    public void setTeamFolderType(byte teamFolderType) {
        this.teamFolderType = teamFolderType;
    }
}
