/*
 * Binds a syncing-folder list response to a total and a list of folderItem entries with path,
 * privilege, volume and usage fields. Two custom deserializers for folderItem each read an entry
 * as a tree and convert it with a lenient mapper that ignores unknown keys and key case.
 * FileItemCreator turns each entry with nonzero privilege into a share-folder FileItem appended to
 * a caller-owned list, and can leave out the folder named "Qsync". ParsingNameMappingPath gives
 * names a leading slash. When a folder's shared name differs from its parsed real path, it records
 * that pair for the server through FolderSyncPairManager.
 */
package com.zendavel.qsyncpro.jsonTypeRef;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;

import java.io.IOException;
import java.util.ArrayList;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
final public class qbox_get_syncing_folder_list
{
    private int total;
    private ArrayList<folderItem> folder;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<folderItem> getFolder() {
        return folder;
    }

    public void setFolder(ArrayList<folderItem> folder) {
        this.folder = folder;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    final public static class folderItem
    {
        /**
         * These fields are package-private; field visibility ANY still lets Jackson bind them.
         */
        String name;
        String path;
        int privilege;
        int read_deletable;
        int volume_id;
        String used_unit;
        long used_size;
        String capacity_unit;
        long free_size;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public int getPrivilege() {
            return privilege;
        }

        public void setPrivilege(int privilege_) {
            this.privilege = privilege_;
        }

        public int getRead_deletable() {
            return read_deletable;
        }

        public void setRead_deletable(int value) {
            read_deletable = value;
        }

        public int getVolume_id() {
            return volume_id;
        }

        public void setVolume_id(int volume_id_) {
            this.volume_id = volume_id_;
        }

        public String getUsed_unit() {
            return used_unit;
        }

        public void setUsed_unit(String unit) {
            this.used_unit = unit;
        }

        public long getUsed_size() {
            return used_size;
        }

        public void setUsed_size(long size) {
            this.used_size = size;
        }

        public String getCapacity_unit() {
            return capacity_unit;
        }

        public void setCapacity_unit(String capacity_unit_) {
            capacity_unit = capacity_unit_;
        }

        public long getFree_size() {
            return free_size;
        }

        public void setFree_size(long free_size_) {
            free_size = free_size_;
        }
    }

    public enum SHARE_FOLDER_PERMISSION
    {
        PERMISSION_DENY, READ_ONLY, READ_WRITE
    }
    public static final class FileItemCreator extends JsonDeserializer<folderItem> {

        private ArrayList<FileItem> mFileItemList = null;
        /**
         * When false, a folder named exactly "Qsync" is returned but gets no FileItem.
         */
        private boolean mIsAddQsyncFolder = true;

        @Override
        public folderItem deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            JsonNode node = jsonParser.getCodec().readTree(jsonParser);
            // A fresh mapper carries none of the custom deserializers, so convertValue binds the
            // node by plain field matching; unknown keys are ignored and key case does not matter.
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

            folderItem folderItem = mapper.convertValue(node, folderItem.class);

            // An entry that converts to null is skipped and the list is left unchanged.
            if (folderItem == null)
                return null;

            // Privilege 0 (Integer.valueOf("0") unboxes to 0) drops the entry: null is returned
            // and no FileItem is added.
            if (folderItem.getPrivilege() == Integer.valueOf("0"))
                return null;

            String parsePath = TeamFolderManager.parseFilePath(folderItem.getPath(), true);
            String jsonItemName = folderItem.getName();

            // The name must be non-empty, because charAt(0) below is read for every entry that
            // reaches it.
            if(!mIsAddQsyncFolder && jsonItemName.equals("Qsync"))
                return folderItem;

            String fileName = jsonItemName;
            // One leading slash is stripped for the folder path and name, e.g. "/Public" becomes
            // "Public", while setPath keeps "/Public".
            if (jsonItemName.charAt(0) == '/') {
                fileName = jsonItemName.substring(1);
            }

            FileItem fileItem = new FileItem();
            fileItem.setPath(jsonItemName);
            fileItem.setFolderPath(fileName);
            fileItem.setOriginalPath(parsePath);
            String homePath = "/home/.Qsync";
            // The exact name "/home/.Qsync" keeps its full form as the display name, though its
            // folder path is still "home/.Qsync".
            if (homePath.equals(jsonItemName)) {
                fileName = homePath;
            }
            fileItem.setName(fileName);
            fileItem.setType(CommonResource.FOLDER_TYPE_SHARE_FOLDER);
            fileItem.setHasSubFolder(true);
            // Each accepted entry adds exactly one FileItem, typed as a share folder and marked as
            // having subfolders.
            mFileItemList.add(fileItem);

            return folderItem;
        }
        public FileItemCreator(ArrayList<FileItem> fileItemList, boolean isAddQsyncFolder )
        {
            mFileItemList = fileItemList;
            mIsAddQsyncFolder = isAddQsyncFolder;
        }
    }
    public static final class ParsingNameMappingPath extends JsonDeserializer<folderItem> {

        private Context context;
        private String serverUniqueId;

        /**
         * context is passed to FolderSyncPairManager, and serverUniqueId keys the mapping it
         * updates.
         */
        public ParsingNameMappingPath(Context context, String serverUniqueId) {
            this.context = context;
            this.serverUniqueId = serverUniqueId;
        }

        @Override
        public folderItem deserialize(JsonParser jsonParser, DeserializationContext ctxt) throws IOException, JsonProcessingException {
            JsonNode node = jsonParser.getCodec().readTree(jsonParser);
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            mapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

            folderItem folderItem = mapper.convertValue(node, folderItem.class);

            if (folderItem == null) return null;

            String originalName = folderItem.getName();
            boolean fromQtfs = originalName.equals("Qsync") || originalName.startsWith("qtf://");
            if(originalName != null && !fromQtfs) {
                if(!originalName.startsWith("/")) {
                    originalName = "/" + originalName;
                    folderItem.setName(originalName);
                }
            }
            // The real path parsed from the entry's path is compared with the shared-folder name
            // after SyncUtils.formatDir; only a mismatch, for a name other than "Qsync", updates
            // the stored pair for this server.
            String originalPath = TeamFolderManager.getQsyncLogParsedPath(true, folderItem.getPath());
            String sharedFolder = SyncUtils.formatDir(folderItem.getName());
            if(!sharedFolder.equals(originalPath) && !"Qsync".equals(folderItem.getName())) {
                FolderSyncPairManager manager = FolderSyncPairManager.getInstance(context);
                manager.updateNasRealVsSharedFolder(serverUniqueId, originalPath, sharedFolder);
            }
            // Returns the item with its possibly rewritten name; the mapping update happens as a
            // side effect during parsing.
            return folderItem;
        }
    }
}
