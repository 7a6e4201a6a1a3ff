/*
 * Jackson model for a folder listing response, plus two deserializers for its entries that report
 * through side effects rather than return values. FileItemCreator reads each entry as a tree,
 * filters hidden names, and adds a folder or file FileItem to a list owned by the caller.
 * WriteItemToFormatlsCommand binds each entry into Datas and collects folder names and file paths
 * into caller lists. It can also append one ls-style line per entry to a text file, after a header
 * written when it is constructed. Both return null for each entry, so results reach the caller
 * only through the lists and file it supplied.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * Field visibility ANY lets Jackson set the fields, including package-private datas, without the
 * accessors.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public final class get_list {
    private long real_total;
    private int rtt_support;
    private long total;
    private int status;
    ArrayList<get_list.Datas> datas;

    public long getReal_total() {
        return real_total;
    }

    public void setReal_total(long real_total) {
        this.real_total = real_total;
    }

    public int getRtt_support() {
        return rtt_support;
    }

    public void setRtt_support(int rtt_support) {
        this.rtt_support = rtt_support;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public ArrayList<get_list.Datas> getDatas() {
        return datas;
    }

    public void setDatas(ArrayList<get_list.Datas> datas) {
        this.datas = datas;
    }


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Datas {
        private int exist;
        /**
         * Holds seconds; WriteItemToFormatlsCommand multiplies the value by 1000 to get
         * milliseconds.
         */
        private long epochmt;
        private String filename;
        private String filesize;
        private int filetype;
        private String group;
        private int have_child;
        private int iscommpressed;
        /**
         * Kept as text; WriteItemToFormatlsCommand treats exactly "1" as a folder and anything
         * else as a file.
         */
        private String isfolder;
        private int mp4_1080;
        private int mp4_240;
        private int mp4_360;
        private int mp4_480;
        private int mp4_720;
        private String mt;
        private String owner;
        private String qbox_share_id;
        private int qbox_share_id_status;
        private int versioning_support;

        @QsyncAnnotation.CGI(version = "4.3")
        private int qbox_type;

        public long getEpochmt() {
            return epochmt;
        }

        public void setEpochmt(int epochmt) {
            this.epochmt = epochmt;
        }

        public int getExist() {
            return exist;
        }

        public void setExist(int exist) {
            this.exist = exist;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getFilesize() {
            return filesize;
        }

        public void setFilesize(String filesize) {
            this.filesize = filesize;
        }

        public int getFiletype() {
            return filetype;
        }

        public void setFiletype(int filetype) {
            this.filetype = filetype;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }

        public int getIscommpressed() {
            return iscommpressed;
        }

        public void setIscommpressed(int iscommpressed) {
            this.iscommpressed = iscommpressed;
        }

        public String getIsfolder() {
            return isfolder;
        }

        public void setIsfolder(String isfolder) {
            this.isfolder = isfolder;
        }

        public int getMp4_1080() {
            return mp4_1080;
        }

        public void setMp4_1080(int mp4_1080) {
            this.mp4_1080 = mp4_1080;
        }

        public int getMp4_240() {
            return mp4_240;
        }

        public void setMp4_240(int mp4_240) {
            this.mp4_240 = mp4_240;
        }

        public int getMp4_360() {
            return mp4_360;
        }

        public void setMp4_360(int mp4_360) {
            this.mp4_360 = mp4_360;
        }

        public int getMp4_480() {
            return mp4_480;
        }

        public void setMp4_480(int mp4_480) {
            this.mp4_480 = mp4_480;
        }

        public int getMp4_720() {
            return mp4_720;
        }

        public void setMp4_720(int mp4_720) {
            this.mp4_720 = mp4_720;
        }

        public String getMt() {
            return mt;
        }

        public void setMt(String mt) {
            this.mt = mt;
        }

        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public String getQbox_share_id() {
            return qbox_share_id;
        }

        public void setQbox_share_id(String qbox_share_id) {
            this.qbox_share_id = qbox_share_id;
        }

        public int getQbox_share_id_status() {
            return qbox_share_id_status;
        }

        public void setQbox_share_id_status(int qbox_share_id_status) {
            this.qbox_share_id_status = qbox_share_id_status;
        }

        public int getQbox_type() {
            return qbox_type;
        }

        public void setQbox_type(int qbox_type) {
            this.qbox_type = qbox_type;
        }

        public int getVersioning_support() {
            return versioning_support;
        }

        public void setVersioning_support(int versioning_support) {
            this.versioning_support = versioning_support;
        }

        public int getHave_child() {
            return have_child;
        }

        public void setHave_child(int have_child) {
            this.have_child = have_child;
        }
    }

    /**
     * Builds FileItems for one folder listing or one search. The folder context lives in fields
     * and is reused for every entry parsed with this instance.
     */
    public static final class FileItemCreator extends JsonDeserializer<get_list.Datas> {
        ArrayList<FileItem> fileItemList = null;
        private String mNasFW;
        /**
         * The value 1 shows names starting with "."; any other value hides them, folders included.
         */
        private int mShowHiddenItems;
        private String mCurrentFolderDir;
        private String mCurrentDisplayDir;
        private QCL_Session mSession;
        private String mServerUniqueId;
        private String mRttSupport;

        /**
         * When true, each entry's filename holds a full path. deserialize splits that path into
         * name and folder, overwriting mCurrentFolderDir on every entry.
         */
        private boolean mIsSearchType = false;

        private QBW_CommandResultController mCommandResult;


        /**
         * Search constructor: it sets mIsSearchType. mRttSupport stays null here, so the extras
         * map stores a null rtt_support.
         */
        public FileItemCreator(ArrayList<FileItem> filesList, String firmwareVersion, int showHiddenItems, String currentFolderDir, String currentDisplayDir, QCL_Session session, String serverUniqueId, QBW_CommandResultController commandResult) {
            super();
            fileItemList = filesList;
            mNasFW = firmwareVersion;
            mShowHiddenItems = showHiddenItems;
            mCurrentFolderDir = currentFolderDir;
            mCurrentDisplayDir = currentDisplayDir;
            mSession = session;
            mServerUniqueId = serverUniqueId;

            mIsSearchType = true;
            mCommandResult = commandResult;
        }

        /**
         * Listing constructor: it reuses the search constructor, then stores rttSupport and clears
         * the search flag again.
         */
        public FileItemCreator(ArrayList<FileItem> filesList, String firmwareVersion, int showHiddenItems, String currentFolderDir, String currentDisplayDir, QCL_Session session, String serverUniqueId, String rttSupport, QBW_CommandResultController commandResult) {
            this(filesList, firmwareVersion, showHiddenItems, currentFolderDir, currentDisplayDir, session, serverUniqueId, commandResult);
            mRttSupport = rttSupport;
            mIsSearchType = false;
        }

        @Override
        public get_list.Datas deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // A cancelled command stops the conversion before reading the entry, so no FileItem is
            // added for it.
            if (mCommandResult != null && mCommandResult.isCancelled()) {
                DebugLog.log("onCancelled, get_list is interrupted");
                return null;
            }
            JsonNode node = jp.getCodec().readTree(jp);
            // filename, filesize and isfolder are read without a presence check, so each entry is
            // expected to carry them; qbox_type and the time fields are optional.
            String fileName = node.get("filename").asText();
            String size = node.get("filesize").asText();
            int qboxType = 0;
            if(node.has("qbox_type")) {
                qboxType = node.get("qbox_type").asInt();
            }
            if (mIsSearchType) {
                // For a search hit whose formatted path is /Public/docs/a.txt, the name becomes
                // "a.txt" and mCurrentFolderDir becomes "/Public/docs/".
                String formattedFileName = SyncUtils.formatDirNoEndSeparator(fileName);
                fileName = FilenameUtils.getName(formattedFileName);
                mCurrentFolderDir = FilenameUtils.getFullPath(formattedFileName);
            }
            int isfolder = node.get("isfolder").asInt();

            // epochmt is preferred and converted from seconds, so 1700000000 becomes
            // "1700000000000". If it is absent, mt is used as text; if both are absent, the time
            // stays "".
            String filetime = "";
            if (node.has("epochmt")) {
                long tmp_filetime = node.get("epochmt").asLong();
                filetime = String.valueOf(tmp_filetime * 1000);

            } else if (node.has("mt")) {
                filetime = node.get("mt").asText();
            }

            HashMap<String, String> map = null;
            // The extras map exists only when validNASFWversion accepts "4.0.0" against mNasFW;
            // otherwise both FileItem kinds get a null map. The map holds rtt_support plus
            // whichever video variant keys the entry has, as text.
            if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mNasFW)) {
                map = new HashMap<String, String>();
                map.put("rtt_support", mRttSupport);

                if (node.has("mp4_240")) map.put("mp4_240", node.get("mp4_240").asText());
                if (node.has("mp4_360")) map.put("mp4_360", node.get("mp4_360").asText());
                if (node.has("mp4_480")) map.put("mp4_480", node.get("mp4_480").asText());
                if (node.has("mp4_720")) map.put("mp4_720", node.get("mp4_720").asText());
                if (node.has("flv_720")) map.put("flv_720", node.get("flv_720").asText());
                if (node.has("mp4_1080")) map.put("mp4_1080", node.get("mp4_1080").asText());
            }

            DebugLog.log("showHiddenItems: " + mShowHiddenItems);

            boolean isfolderTrue = false; //查看是否为文件夹
            boolean addFile = false;
            //if (showHiddenItems (是否显示隐藏文件) == 1) {
            //  should show all file, include hidden file
            //} else if (is a hidden file) {
            //  do not show hidden file
            //}

            if (mShowHiddenItems == 1) {
                // The two flags never both end up true. Folders set isfolderTrue, other entries
                // set addFile, and an entry with both false is skipped.
                if (isfolder != 1) {
                    isfolderTrue = false;
                    addFile = true;
                } else {
                    isfolderTrue = true;
                    addFile = false;
                }
            } else {
                // The hidden test comes before the folder test, so with hiding on, ".cache" is
                // dropped even when isfolder is 1.
                if (fileName.startsWith(".")) {
                    isfolderTrue = false;
                    addFile = false;
                } else {
                    if (isfolder != 1) {
                        isfolderTrue = false;
                        addFile = true;
                    } else {
                        isfolderTrue = true;
                        addFile = false;
                    }
                }
            }

            if (isfolderTrue) {
                // have_child defaults to true when absent. asBoolean turns the number 0 into false
                // and other numbers into true.
                boolean haveChild = true;
                if (node.has("have_child")) {
                    haveChild = node.get("have_child").asBoolean();
                }

                String fileType = CommonResource.FOLDER_TYPE;
                // A qbox_type of 4 swaps the plain folder type for
                // CommonResource.FOLDER_TYPE_TEAM_SHARED; every other value keeps FOLDER_TYPE.
                if (qboxType == 4) {
                    fileType = CommonResource.FOLDER_TYPE_TEAM_SHARED;
                }

                // Folder items have no extension or download path; they carry the name, time,
                // child flag, type, size and extras map.
                FileItem f = new FileItem(
                        fileName, "",
                        "", "",
                        "", filetime,
                        haveChild, fileType,
                        "", "",
                        "", "", size, map);
                f.setServerUniqueId(mServerUniqueId);
                // Target path is mCurrentFolderDir, which in search mode is the parent folder of
                // this entry rather than the folder the search started from.
                f.setTargetPathAndDisplayPath(mCurrentFolderDir, mCurrentDisplayDir);
                fileItemList.add(f);
            } else if (addFile) {
                // The extension keeps its case on the item, but filterType receives it lowercased.
                // For example, "Clip.MP4" stores "MP4" while the lookup uses "mp4".
                String ext = FilenameUtils.getExtension(fileName);
                // The download path and the extra path set below are both built by ListController
                // from the session, the current folder and the name.
                String path = ListController.DownloadPath(mSession, mCurrentFolderDir, fileName);
                //TODO : 1.當檔名為空， 空白， null 2.當一個檔名有多個dot
                String type = ListController.filterType(ext.toLowerCase());
                FileItem fn = new FileItem(
                        fileName, ext,
                        ext, path,
                        "", filetime,
                        false, type,
                        "", "",
                        "", "", size, map);
                fn.setAirplayPath(ListController.generateAirplayPath(mSession, mCurrentFolderDir, fileName));

                fn.setServerUniqueId(mServerUniqueId);
                fn.setTargetPathAndDisplayPath(mCurrentFolderDir, mCurrentDisplayDir);
                fileItemList.add(fn);
                DebugLog.log("Added file name: " + fileName);
                DebugLog.log("path: " + path);
                DebugLog.log("hasSubFolder: " + isfolderTrue);
            }
            // Null on every path; the added FileItems are the real output.
            return null;
        }
    }

    /**
     * Produces an ls-like text listing of one folder and, alongside it, the names of subfolders
     * and the paths of files.
     */
    public static final class WriteItemToFormatlsCommand extends JsonDeserializer<get_list.Datas> {
        /**
         * Receives the bare names of existing folders, with no parent path.
         */
        private ArrayList<String> mDirList;
        /**
         * Optional; when non-null it receives each existing file joined to mCurrentFolderDir by
         * SyncUtils.formatPath.
         */
        private ArrayList<String> mItemList;
        private String mOutputFilePath;
        private int mShowHiddenItems;
        private String mRootDir;
        private String mCurrentFolderDir;

        //write the command result to file for sync
        private boolean mIsWriteResultToFile = false;

        /**
         * Per-instance lock held around every append, so concurrent calls on one instance never
         * interleave their writes.
         */
        private final Object mWriteFileLock = new Object();


        private QBW_CommandResultController mCommandResult;

        public WriteItemToFormatlsCommand(ArrayList<String> dirList, @Nullable ArrayList<String> itemList, String outputPath
                , boolean isSearch, int showHiddenItems, String rootDir, String currentFolderDir, boolean isWriteResultToFile, QBW_CommandResultController commandResult
        ) {
            super();
            mDirList = dirList;
            mItemList = itemList;
            mOutputFilePath = outputPath;
            mShowHiddenItems = showHiddenItems;
            mRootDir = rootDir;
            mCurrentFolderDir = currentFolderDir;
            mIsWriteResultToFile = isWriteResultToFile;
            mCommandResult = commandResult;

            // The header is written at construction, before any entry. The file then reads as a
            // blank line, a "folder:" line, and one line per existing entry.
            if (mIsWriteResultToFile) {
                synchronized (mWriteFileLock) {
                    createEmptyMetadataFile(mOutputFilePath, mCurrentFolderDir);
                }
            }
        }

        /**
         * Appends rather than truncates: for folder "/Sync/A" it adds a blank line, then
         * "/Sync/A:". An IOException is printed and swallowed, so callers cannot see that a write
         * failed.
         */
        public static void createEmptyMetadataFile(String outputFilePath, String currentFolderDir) {
            String outputStr = currentFolderDir + ":";
            DebugLog.log("outputStr:" + outputStr);
            File destFile = new File(outputFilePath);
            try {
                FileUtils.write(destFile, "\n", Charset.defaultCharset(), true);
                FileUtils.write(destFile, outputStr + "\n", Charset.defaultCharset(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Like createEmptyMetadataFile, but first appends a section headed by the parent folder.
         * That section holds one synthetic directory line named by getParentFolderName. The header
         * for currentFolderDir itself follows.
         */
        public static void createEmptyMetadataFileAndParent(String outputFilePath, String currentFolderDir) {
            String outputStr = currentFolderDir + ":";
            DebugLog.log("outputStr:" + outputStr);
            File destFile = new File(outputFilePath);
            try {
                String parentFolderPath = SyncUtils.getParentFolderDir(SyncUtils.formatDir(currentFolderDir));
                parentFolderPath = SyncUtils.formatDirNoEndSeparator(parentFolderPath);

                FileUtils.write(destFile, "\n", Charset.defaultCharset(), true);
                FileUtils.write(destFile, parentFolderPath + ":" + "\n", Charset.defaultCharset(), true);

                // Fixed values fill the type, privilege, owner, group, size and timestamp fields
                // of the synthetic line, because no server entry exists for it.
                String fileType = "d";
                String privilege = "rwxrwx---";
                String owner = "root";
                String group = "sdcard_r";
                String fileSize = "0";
                String lastModifiedDate = "2019-03-29";
                String lastModifiedTime = "18:00";
                String parentFilePath = SyncUtils.getParentFolderName(SyncUtils.formatDir(currentFolderDir));
                parentFilePath = SyncUtils.formatDirNoEndSeparator(parentFilePath);
                // Line layout: type letter joined to privilege, then owner, five spaces, group,
                // three spaces, size, date, time, a "|", and the name. An example is "drwxrwx---
                // root     sdcard_r   0 <date> <time>|Docs".
                String formattedString = String.format("%s%s %s     %s   %s %s %s|%s"
                        , fileType, privilege, owner, group, fileSize
                        , lastModifiedDate, lastModifiedTime, parentFilePath);
                FileUtils.write(destFile, formattedString + "\n", Charset.defaultCharset(), true);

                FileUtils.write(destFile, "\n", Charset.defaultCharset(), true);
                FileUtils.write(destFile, outputStr + "\n", Charset.defaultCharset(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public get_list.Datas deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            JsonNode node = jp.getCodec().readTree(jp);

            // Uses the same lenient, case-insensitive binding as FileItemCreator, so extra or
            // differently cased fields are ignored.
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            get_list.Datas data = objectMapper.convertValue(node, get_list.Datas.class);
            if (data == null) {
                return null;
            }
            int exists = data.getExist();
            // Only entries with exist equal to 1 are recorded; any other value produces no list
            // entry and no line.
            if (exists == 1) {
                boolean isFolder = data.getIsfolder().equals("1");
                // Folders always report size "0"; files keep the server's size text.
                String fileSize = isFolder ? "0" : data.getFilesize();
                // The timestamp is converted from seconds to milliseconds and formatted. Slashes
                // then become dashes and everything from the last colon on is removed, so "Y/M/D
                // h:m:s" becomes "Y-M-D h:m".
                String lastModifiedDate = QCL_HelperUtil.transferTimeFormat(data.getEpochmt() * 1000).replace("/", "-");
                lastModifiedDate = lastModifiedDate.substring(0, lastModifiedDate.lastIndexOf(":"));
                // write epoch time to local to compare the time between async and local desync
                String lastModifiedEpochTime = String.valueOf(data.getEpochmt() * 1000);
                String fileName = data.getFilename();
                String fileType = isFolder ? "d" : "-";
                String privilege = "rwxrwx---";
                String owner = "root";
                String group = "sdcard_r";

                // the epoch time is written in place of the time of day
                String formattedString = String.format("%s%s %s     %s   %s %s %s|%s"
                        , fileType, privilege, owner, group, fileSize
                        , lastModifiedDate, lastModifiedEpochTime, fileName);

                // Folder names go into mDirList as they are. File paths go into mItemList only
                // when that list was given.
                if (isFolder) {
                    mDirList.add(fileName);
                    DebugLog.log("191120 - get_list deserialize fileName:" + fileName);
                } else {
                    if (mItemList != null) {
                        String path = SyncUtils.formatPath(mCurrentFolderDir, fileName);
                        mItemList.add(path);
                    }
                }

                // Appending under the lock keeps each line whole. A failed write is printed and
                // the entry is still counted in the lists.
                if (mIsWriteResultToFile) {
                    synchronized (mWriteFileLock) {
                        String outputStr = formattedString;
                        DebugLog.log("outputStr:" + outputStr);
                        File destFile = new File(mOutputFilePath);
                        try {
                            FileUtils.write(destFile, outputStr + "\n", Charset.defaultCharset(), true);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Returns null for every entry; the caller reads mDirList, mItemList and the output
            // file instead.
            return null;
        }
    }

}
