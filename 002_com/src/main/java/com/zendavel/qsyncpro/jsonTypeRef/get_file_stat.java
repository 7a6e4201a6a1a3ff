/*
 * Jackson model for a file status response, plus a deserializer that turns one status entry into
 * fields on a FileItem the caller supplies. The deserializer reads the entry as a tree and binds
 * it with lenient, case-insensitive mapping. It then either fills the item's path, name, type,
 * size and time, or drops its own reference to the item. In both cases it writes a result code
 * into slot 0 of a shared int array. After parsing, the caller reads that array and its own
 * FileItem.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * Field visibility ANY lets Jackson bind the fields directly, even those that are not public,
 * without going through the accessors.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public final class get_file_stat {
    long total;
    long real_total;
    int status;
    /**
     * Starts as null and stays null unless the parsed input supplies this property.
     */
    ArrayList<get_file_stat.stat_datas> Datas = null;


    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getReal_total() {
        return real_total;
    }

    public void setReal_total(long real_total) {
        this.real_total = real_total;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<get_file_stat.stat_datas> getDatas() {
        return Datas;
    }

    public void setDatas(ArrayList<get_file_stat.stat_datas> datas) {
        Datas = datas;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static final class stat_datas {
        /**
         * Holds the time as text; deserialize turns it into milliseconds by appending three zeros,
         * so "1700000000" becomes "1700000000000".
         */
        private String epochmt;
        /**
         * Only the value 1 counts as existing in deserialize; every other value takes the missing
         * branch.
         */
        private int exist;
        private String filename;
        private String filesize;
        /**
         * The value 1 marks a folder; any other value is handled as a file.
         */
        private int isfolder;
        private String mt;

        public String getEpochmt() {
            return epochmt;
        }

        public void setEpochmt(String epochmt) {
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

        public int getIsfolder() {
            return isfolder;
        }

        public void setIsfolder(int isfolder) {
            this.isfolder = isfolder;
        }

        public String getMt() {
            return mt;
        }

        public void setMt(String mt) {
            this.mt = mt;
        }
    }

    /**
     * Fills one shared FileItem from a status entry. Its results are the mutated item and the code
     * in mCommandResultCode[0], not the returned stat_datas.
     */
    public static final class FileItemCreator extends JsonDeserializer<stat_datas> {
        private String mRemoteFolderPath = null;
        private FileItem mFileItem = null;
        /**
         * One-element out-parameter. deserialize writes 5 here on the missing branch or 2 on the
         * filled branch, and the caller reads it after parsing.
         */
        private int[] mCommandResultCode = null;

        private QBW_CommandResultController mCommandResult;

        public FileItemCreator(String currentFolder, FileItem output, @NonNull int[] commandResultCode, QBW_CommandResultController commandResult) {
            mRemoteFolderPath = currentFolder;
            mFileItem = output;
            mCommandResultCode = commandResultCode;
            mCommandResult = commandResult;
        }

        @Override
        public stat_datas deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            // The cancellation check runs before the tree is read, so a cancelled command consumes
            // no entry data and returns null.
            if (mCommandResult != null && mCommandResult.isCancelled()) {
                DebugLog.log("onCancelled, get_file_stat is interrupted");
                return null;
            }
            JsonNode node = jp.getCodec().readTree(jp);

            // A new mapper is built for each entry. It ignores unknown properties and matches
            // names regardless of case, so extra or differently cased fields do not make the bind
            // fail.
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            stat_datas stat_data = objectMapper.convertValue(node, stat_datas.class);

            if (stat_data == null) {
                return null;
            }
            String path = mRemoteFolderPath;
            boolean exist = stat_data.getExist() == 1;
            String epocMt = stat_data.getEpochmt() + "000";
            // Time counts as present only when epochmt is non-null, non-empty and not "0". For a
            // null value, epocMt above is "null000", so this flag is what the branch tests.
            boolean epocMtExist = stat_data.getEpochmt() != null && !stat_data.getEpochmt().equals("") && !stat_data.getEpochmt().equals("0");
            String filename = stat_data.getFilename();

            // The path is set before the branch, so an existing entry keeps the current folder
            // path even when its time is missing.
            if (exist) {
                mFileItem.setPath(path);
            }

            // Missing entry or missing time: only the creator's own reference is cleared, so the
            // caller's FileItem keeps whatever was set before, and code 5 is reported.
            if (!exist || !epocMtExist) {
                mFileItem = null;
                mCommandResultCode[0] = 5;
            } else if (exist && epocMtExist) {

                // Folders at the root keep the current path. Otherwise the filename is joined to
                // that path, and formatDir formats the result as a directory. The name is then
                // cleared.
                if (stat_data.getIsfolder() == 1) {
                    String folderPath;
                    if (SyncUtils.isAtRootFolder(path)) {
                        folderPath = SyncUtils.formatDir(path);
                    } else {
                        folderPath = SyncUtils.formatDir(SyncUtils.formatPath(path, filename));
                    }
                    mFileItem.setPath(folderPath);
                    mFileItem.setName("");
                    mFileItem.setType("Folder");
                } else {
                    // Files keep the path set above. They get the name and the text after its last
                    // dot, so "a.tar.gz" yields the extension "gz" and a name without a dot yields
                    // "".
                    mFileItem.setName(filename);
                    String ext = FilenameUtils.getExtension(filename);
                    mFileItem.setExtension(ext);
                }

                // Size is copied as the server's text, and the time is the millisecond string
                // built above. Code 2 signals that the item was filled.
                mFileItem.setSize(stat_data.getFilesize());
                String filetime = epocMt;
                mFileItem.setTime(filetime);
                mCommandResultCode[0] = 2;
            }

            DebugLog.log("[SYNCED] isNASFileItem exist:" + exist + ", epocMtExist:" + epocMtExist + ", folderPath:" + path);

            // The bound entry is returned on both branches; the caller's results are the item and
            // the code.
            return stat_data;
        }
    }
}
