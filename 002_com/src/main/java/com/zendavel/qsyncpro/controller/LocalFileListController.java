/*
 * Builds lists of FileItem entries for local and offline browsing. One method reads a device
 * folder directly, and the others read rows from OfflineFileInfoDatabaseManager cursors and turn
 * each row into a FileItem. The cursor-based methods share one pattern: skip rows marked as wiped,
 * copy columns onto the item, prefer modify time over insert time, and split folder rows into a
 * parent path plus a folder name. Each cursor-reading method closes its cursor in a finally block
 * and catches exceptions, so callers get whatever was collected before a failure. The
 * "qsync_preferences" file supplies the hidden-file setting used when listing folders.
 */
package com.zendavel.qsyncpro.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * Holds only static helpers; the class keeps no state, and the status codes below are plain
 * constants.
 */
public class LocalFileListController {
    public static final int ResponseStatusFailure = 0; //Command fail with unknown reason
    public static final int ResponseStatusSuccess = 1; //Command success
    public static final int ResponseStatusFileExists = 2; //The file already exists
    public static final int ResponseStatusAuthFail = 3; //User permission denied (Session Id lose)
    public static final int ResponseStatusPermissionDenied = 4; //User permission denied
    public static final int ResponseStatusFileNotExist = 5; //Source file or directory no longer exists
    public static final int ResponseStatusFileExtracting = 6; //The file is extracting
    public static final int ResponseStatusFileIOError = 7; //File I/O error
    public static final int ResponseStatusWFMClose = 8; //WFM service isn't running
    public static final int ResponseStatusQuotaLimitExceeded = 9; //Quota limitation is exceeded
    public static final int ResponseStatusDenySource = 10; //Source folder is not accessible
    public static final int ResponseStatusDenyDest = 11; //Destination folder is not write-able.
    public static final int ResponseStatusMountIllegalName = 12; //Cross folder/global mount share name conflict or connect invalid.
    public static final int ResponseStatusMountExceedMax = 13; //Cross folder/global mount share number exceeds max.
    public static final int ResponseStatusExceedShareMax = 14; //Cross-folder/mount folder exceed max sharing folder number.
    public static final int ResponseStatusNeedCheck = 15; //Not support "multiple thumbnail" action when select an item for copy/move action
    public static final int ResponseStatusAjaxFail = 91; //Ajax connection fail
    public static final int ResponseStatusEmptyResponse = 92; //Response is empty

    /**
     * Returns null, not an empty list, when location is not a directory, when listFiles fails, or
     * when the folder has no entries, so callers must check for null. Each item's path is the
     * listed folder itself, not the child, so path plus name gives the child's location: a folder
     * "/sdcard/Docs" holding "a.pdf" yields path "/sdcard/Docs", name "a.pdf" and extension "pdf".
     */
    public static ArrayList<FileItem> getFileListInFolder(String location, Context context, Handler handler, QCL_Server server) {
        File localFileCurrentDic = new File(location);
        if (!localFileCurrentDic.isDirectory()) return null;
        File[] localFileList = localFileCurrentDic.listFiles();

        if (localFileList == null || localFileList.length <= 0) return null;

        ArrayList<FileItem> localFileItemList = new ArrayList<>();
        FileItem localFolderItem = null;

        // Hidden files are shown only when there is no context or no preferences object; otherwise
        // the stored setting decides, and it defaults to hiding them.
        boolean showHideenFile = true;
        if (context != null) {
            SharedPreferences setting = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
            if (setting != null) {
                showHideenFile = setting.getBoolean("show_hidden_files", false);
            }
        }
        for (File localFile : localFileList) {
            if (!showHideenFile && localFile.isHidden()) {
                continue;
            }

            localFolderItem = new FileItem();
            localFolderItem.setLocalFile(true);
            localFolderItem.setPath(location);
            localFolderItem.setOriginalPath(location);
            String fileName = localFile.getName();
            localFolderItem.setName(fileName);
            // Time is lastModified in milliseconds since the epoch and size is length in bytes,
            // both stored as decimal strings.
            localFolderItem.setTime(String.valueOf(localFile.lastModified()));
            localFolderItem.setSize(String.valueOf(localFile.length()));
            localFolderItem.setHasSubFolder(localFile.isDirectory());
            if (localFile.isDirectory()) {
                localFolderItem.setType(CommonResource.FOLDER_TYPE);
            } else {
                // getExtension returns the text after the last dot, so "backup.tar.gz" gives "gz"
                // and a name with no dot gives an empty string; only files get an extension.
                String extension = FilenameUtils.getExtension(fileName);
                localFolderItem.setExtension(extension);
                localFolderItem.setType(ListController.filterType(extension));
            }
            localFileItemList.add(localFolderItem);
        }

        return localFileItemList;
    }

    /**
     * Builds the root list of offline share folders for one NAS user from the stored path
     * prefixes. The Qsync root goes to index 0 and shares follow in cursor order, while prefixes
     * beginning with "qtf" produce no entry of their own. On an exception the stack trace is
     * printed and the partial list is returned; the cursor is closed either way.
     */
    public static ArrayList<FileItem> getOfflineLocalShareRootFolderList(Context context, String nasUserUid) {
        ArrayList<FileItem> localFileItemList = new ArrayList<FileItem>();
        boolean hasQtfPrefix = false;
        boolean hasQsync = false;
        Cursor cursor = OfflineFileInfoDatabaseManager.getInstance().getOfflinePathPrefix(nasUserUid);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String pathPrefix = "";
                    // A missing PathPrefix column leaves the prefix empty, so the row falls
                    // through to the share-folder branch.
                    if (cursor.getColumnIndex("PathPrefix") != -1) {
                        pathPrefix = cursor.getString(cursor.getColumnIndex("PathPrefix"));
                    }
                    if (pathPrefix.startsWith("qtf")) {
                        hasQtfPrefix = true;
                        // A continue inside a do-while jumps to the moveToNext condition, so the
                        // cursor still advances past this row.
                        continue;
                    }
                    FileItem shareFolderItem = new FileItem();
                    String folderPath = "";
                    if (pathPrefix.equals("/home/.Qsync/")) {
                        folderPath = ".Qsync";
                        shareFolderItem.setType(CommonResource.FOLDER_TYPE_QSYNC);
                        hasQsync = true;
                    } else {
                        folderPath = SyncUtils.getParentFolderName(pathPrefix);
                        shareFolderItem.setType(CommonResource.FOLDER_TYPE_SHARE_FOLDER);
                    }
                    shareFolderItem.setPath(pathPrefix);
                    shareFolderItem.setFolderPath(folderPath);
                    shareFolderItem.setTargetPath(pathPrefix);
                    shareFolderItem.setHasSubFolder(true);
                    // Inserting at 0 keeps the Qsync root ahead of any shares already added,
                    // whatever its position in the cursor.
                    if (pathPrefix.equals("/home/.Qsync/")) {
                        localFileItemList.add(0, shareFolderItem);
                    } else {
                        localFileItemList.add(shareFolderItem);
                    }
                } while (cursor.moveToNext());
                // team folder entries need the Qsync root even if it has no own entry
                if (hasQtfPrefix && !hasQsync) {
                    FileItem shareFolderItem = new FileItem();
                    String folderPath = "";
                    folderPath = ".Qsync";
                    shareFolderItem.setType(CommonResource.FOLDER_TYPE_QSYNC);
                    shareFolderItem.setPath("/home/.Qsync/");
                    shareFolderItem.setFolderPath(folderPath);
                    shareFolderItem.setTargetPath("/home/.Qsync/");
                    shareFolderItem.setHasSubFolder(true);
                    localFileItemList.add(0, shareFolderItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return localFileItemList;
    }


    /**
     * Lists offline files for the given user by calling queryOfflineBrowsingByStartWithFolder with
     * the server's unique ID, or with null when server is null. Because displayAll is false,
     * folder and team-folder rows are left out. A failure while parsing yields only the rows read
     * so far.
     */
    public static ArrayList<FileItem> getOfflineFileList(String nasUserUid,Context context,Handler handler,QCL_Server server){
        ArrayList<FileItem> localFileItemList = new ArrayList<FileItem>();
        Cursor cursor = null;
        OfflineFileInfoDatabaseManager manager = OfflineFileInfoDatabaseManager.getInstance();
        if (server != null) {
            cursor = manager.queryOfflineBrowsingByStartWithFolder(server.getUniqueID(), nasUserUid, true);
        } else {
            cursor = manager.queryOfflineBrowsingByStartWithFolder(null, nasUserUid, true);
        }

        // parseCursorDateToList closes the cursor, so the cursor must not be used after this call.
        parseCursorDateToList(context, cursor, localFileItemList, nasUserUid, false);

        boolean showHideenFile = true;
        if (context != null) {
            SharedPreferences setting = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
            if (setting != null) {
                showHideenFile = setting.getBoolean("show_hidden_files", false);
            }
        }

        return localFileItemList;
    }

    /**
     * Builds one FileItem per team-folder row for the given server. The target path is the
     * team-folder root plus the teamFolder value. The display path joins "/Qsync/", the localized
     * accepted-team-folder label and the title stored in preferences under that value. For
     * example, a row with teamFolder "t1" whose title is "Design" gets target path
     * "/home/.Qsync/.Qtf_TeamFolder/t1" and display path "/Qsync/<label>/Design".
     */
    public static ArrayList<FileItem> getOfflineFileTeamFolderList(Context context, QCL_Server server){
        ArrayList<FileItem> localFileItemList = new ArrayList<>();
        Cursor cursor = null;
        String SERVER_UNIQUE_ID = "server_unique_id";
        String TEAMFOLDERSHARED_PREFERENCES_NAME = "teamFolder_id_map_name_";
        String TEAMFOLDER_FULL_PATH = "/home/.Qsync/.Qtf_TeamFolder/";
        String ACCEPTED_TEAM_FOLDER = "/Qsync/";
        String SHARED_TEAM_FOLER_TITLE = "";
        String FULL_PATH = "";
        String TEAMFOLDER_LOGO_PATH = "";
        OfflineFileInfoDatabaseManager manager = OfflineFileInfoDatabaseManager.getInstance();
        if (server != null) {
            // With a server the query is scoped by unique ID, NAS UID and NAS user ID; without one
            // all three are passed as null.
            cursor = manager.queryOfflineFileInfoTeamFolder(server.getUniqueID(),server.getNASUid(),server.getNasUserId());
        } else {
            cursor = manager.queryOfflineFileInfoTeamFolder(null, null,null);
        }
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // The title map is a per-server preferences file named by the fixed prefix
                // followed by the server's unique ID; a teamFolder value with no stored title gets
                // an empty title.
                SharedPreferences sharedPreferences = context.getSharedPreferences(TEAMFOLDERSHARED_PREFERENCES_NAME + server.getUniqueID(), Context.MODE_PRIVATE);
                do {
                    String unique_id = cursor.getString(cursor.getColumnIndex(SERVER_UNIQUE_ID));
                    String teamFolderName = cursor.getString(cursor.getColumnIndex("teamFolder"));
                    String teamFolder = cursor.getString(cursor.getColumnIndex("teamFolder"));
                    SHARED_TEAM_FOLER_TITLE = sharedPreferences.getString(teamFolder, "");
                    FULL_PATH = TEAMFOLDER_FULL_PATH + teamFolder;
                    TEAMFOLDER_LOGO_PATH = ACCEPTED_TEAM_FOLDER + context.getString(R.string.accepted_team_folder) + "/" + SHARED_TEAM_FOLER_TITLE;
                    // Both the name and the path come from the teamFolder column, and the size is
                    // "0".
                    FileItem fileItem = new FileItem(teamFolderName, "", "", teamFolder, teamFolder, "", false, "", "", "", "", "", "0", null);
                    fileItem.setType(CommonResource.FOLDER_TYPE_QSYNC_TEAM_SUB);
                    fileItem.setServerUniqueId(unique_id);
                    fileItem.setTargetPathAndDisplayPath(FULL_PATH,TEAMFOLDER_LOGO_PATH);
                    fileItem.setTitle(SHARED_TEAM_FOLER_TITLE);
                    localFileItemList.add(fileItem);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // return what has been collected so far
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return localFileItemList;
    }

    /**
     * Appends one FileItem per usable cursor row to localFileItemList. It returns true only if an
     * exception stopped the loop, and false for a null or empty cursor. From here on the method
     * owns the cursor and closes it in finally, even on failure. Context must not be null, because
     * the preferences are read before the try block and a null context throws instead of setting
     * the error flag.
     */
    public static boolean parseCursorDateToList(Context context, Cursor cursor, ArrayList<FileItem> localFileItemList, String currentPath, boolean displayAll){
        boolean wifiOnly = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).getBoolean("wifi_only", false);
        int downloadPolicy = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE).getInt("download_rule", 0);
        int overwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
        if (downloadPolicy == 1) {
            overwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING;
        } else {
            overwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
        }

        boolean hasError = false;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String DEVICE_WIPED = cursor.getString(cursor.getColumnIndex("device_wiped"));
                    // Rows whose device_wiped column is "1" are skipped; a null value counts as
                    // not wiped.
                    if (DEVICE_WIPED != null && DEVICE_WIPED.equals("1"))
                        continue;
                    FileItem fileItem = null;
                    String SERVER_UNIQUE_ID = cursor.getString(cursor.getColumnIndex("server_unique_id"));
                    String FILE_NAME = cursor.getString(cursor.getColumnIndex("file_name"));
                    String FILE_EXTENSION = FilenameUtils.getExtension(FILE_NAME);
                    String FROM_PATH = cursor.getString(cursor.getColumnIndex("from_path"));
                    String TO_PATH = cursor.getString(cursor.getColumnIndex("to_path"));
                    String DISPLAY_PATH = cursor.getString(cursor.getColumnIndex("display_path"));
                    String CONTENT_TYPE = cursor.getString(cursor.getColumnIndex("content_type"));
                    String INSERT_TIME = cursor.getString(cursor.getColumnIndex("insert_time"));
                    String MODIFY_TIME = cursor.getString(cursor.getColumnIndex("modify_time"));
                    String COMPLETE_TIME = cursor.getString(cursor.getColumnIndex("complete_time"));
                    String LOCAL_FILE_LAST_MODIFY_TIME = cursor.getString(cursor.getColumnIndex("local_file_last_modify_time"));
                    String FILE_SIZE = cursor.getString(cursor.getColumnIndex("file_size"));
                    int NETWORK_POLICY = cursor.getInt(cursor.getColumnIndex("network_policy"));
                    int OVERWRITE_POLICY = cursor.getInt(cursor.getColumnIndex("overwrite_policy"));
                    int TASK_STATUS = cursor.getInt(cursor.getColumnIndex("task_status"));

                    /** should not add folder and team folder to display list */
                    if (!displayAll) {
                        if (CONTENT_TYPE.equals(CommonResource.FOLDER_TYPE) || CONTENT_TYPE.equals(CommonResource.FOLDER_TYPE_QSYNC_TEAM)) {
                            continue;
                        }
                    }
                    // The item is first built with to_path as its path; from_path and display_path
                    // are then passed to setTargetPathAndDisplayPath, and to_path is also kept as
                    // the download destination.
                    fileItem = new FileItem(FILE_NAME, FILE_EXTENSION, "", TO_PATH, TO_PATH, MODIFY_TIME, false, "", "", "", "", "", FILE_SIZE, null);
                    fileItem.setTransferStatus(TASK_STATUS);
                    fileItem.setTargetPathAndDisplayPath(FROM_PATH, DISPLAY_PATH);
                    fileItem.setDownloadDestPath(TO_PATH);
                    fileItem.setLocalFile(true);
                    fileItem.setType(CONTENT_TYPE);
                    fileItem.setInsertTime(INSERT_TIME);
                    fileItem.setCompleteTime(COMPLETE_TIME);
                    fileItem.setLocalLastModifyTime(LOCAL_FILE_LAST_MODIFY_TIME);
                    // An empty or missing modify time falls back to the insert time, so the list
                    // can still show a time for the row.
                    if(SyncUtils.isStringNotEmpty(MODIFY_TIME)) {
                        fileItem.setTime(MODIFY_TIME);
                    } else {
                        fileItem.setTime(INSERT_TIME);
                    }
                    fileItem.setServerUniqueId(SERVER_UNIQUE_ID);

                    if (CommonResource.isFolderType(CONTENT_TYPE)) {
                        // currentPath is compared with the untrimmed target path, before the split
                        // below, so the folder being listed is not shown inside itself.
                        if (currentPath.equals(fileItem.getTargetPath()))
                            continue; // remove current directory item
                        // For target path "/share/a/b/", getFullPathNoEndSeparator gives
                        // "/share/a/b", getName gives "b" and getFullPath gives "/share/a/". The
                        // item is therefore named "b" and points at its parent folder, and the
                        // download destination is trimmed the same way.
                        String tempFullPath = FilenameUtils.getFullPathNoEndSeparator(fileItem.getTargetPath()); // remove / at the end then get path & name
                        String tempDownloadDestFullPath = FilenameUtils.getFullPathNoEndSeparator(fileItem.getDownloadDestPath());

                        String folderName = FilenameUtils.getName(tempFullPath);
                        String folderPath = FilenameUtils.getFullPath(tempFullPath);
                        String tempDownloadDest = FilenameUtils.getFullPath(tempDownloadDestFullPath);

                        fileItem.setTargetPath(folderPath);
                        fileItem.setDownloadDestPath(tempDownloadDest);
                        fileItem.setName(folderName);
                    }
                    localFileItemList.add(fileItem);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // The return value is the only signal of failure; rows added before the exception stay
            // in the list.
            hasError = true;
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasError;
    }

    /* not login server  */
    public static ArrayList<FileItem> getOfflineFileListNotLoginServer(String currentDirPath, QCL_Server OfflineListTarget, String uniqueId, Context context, Handler handler, int shareDirLevel, QBW_CommandResultController commandResultController) {
        // shareDirLevel picks the query. Level 0 lists one entry per server and user from
        // queryOfflineList. Levels above 1 list the contents of currentDirPath through
        // queryByFolder, scoped to OfflineListTarget when it is given and unscoped otherwise.
        ArrayList<FileItem> localFileItemList = new ArrayList<FileItem>();
        Cursor cursor = null;
        OfflineFileInfoDatabaseManager manager = OfflineFileInfoDatabaseManager.getInstance();
        String NasUserUID ="";
        if(shareDirLevel == 0) {//list server
            cursor = manager.queryOfflineList(null, null, null, "server_unique_id,NasUserUid");
        } else {//list items in server
            if(shareDirLevel >1) {//list sub path
                if(OfflineListTarget != null) {
                    cursor = manager.queryByFolder(OfflineListTarget.getUniqueID(), OfflineListTarget.getNASUid(), OfflineListTarget.getNasUserId(), currentDirPath);
                } else {
                    cursor = manager.queryByFolder(null, null, null, currentDirPath);
                }
            }
        }
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Cancellation is checked once per row; breaking out returns the items
                    // gathered so far, and the finally block still closes the cursor.
                    if (commandResultController != null && commandResultController.isCancelled()) {
                        break;
                    }
                    String DEVICE_WIPED = cursor.getString(cursor.getColumnIndex("device_wiped"));
                    if (DEVICE_WIPED != null && DEVICE_WIPED.equals("1"))
                        continue;
                    FileItem fileItem = null;
                    String SERVER_UNIQUE_ID = cursor.getString(cursor.getColumnIndex("server_unique_id"));
                    if(shareDirLevel == 1) {/** remove items which do not belong to the target server*/
                        if (!uniqueId.equals(SERVER_UNIQUE_ID))
                            continue;
                    }
                    String SERVER_NAME = cursor.getString(cursor.getColumnIndex("server_name"));
                    String FILE_NAME = cursor.getString(cursor.getColumnIndex("file_name"));
                    String FILE_EXTENSION = cursor.getString(cursor.getColumnIndex("extension"));
                    String FROM_PATH = cursor.getString(cursor.getColumnIndex("from_path"));
                    String TO_PATH = cursor.getString(cursor.getColumnIndex("to_path"));
                    String DISPLAY_PATH = cursor.getString(cursor.getColumnIndex("display_path"));
                    String CONTENT_TYPE = cursor.getString(cursor.getColumnIndex("content_type"));
                    String INSERT_TIME = cursor.getString(cursor.getColumnIndex("insert_time"));
                    String MODIFY_TIME = cursor.getString(cursor.getColumnIndex("modify_time"));
                    String COMPLETE_TIME = cursor.getString(cursor.getColumnIndex("complete_time"));
                    String LOCAL_FILE_LAST_MODIFY_TIME = cursor.getString(cursor.getColumnIndex("local_file_last_modify_time"));
                    String FILE_SIZE = cursor.getString(cursor.getColumnIndex("file_size"));
                    int NETWORK_POLICY = cursor.getInt(cursor.getColumnIndex("network_policy"));
                    int OVERWRITE_POLICY = cursor.getInt(cursor.getColumnIndex("overwrite_policy"));
                    String NAS_UID = cursor.getString(cursor.getColumnIndex("nas_uid"));
                    // NasUserUID keeps the value from the last row read; at level 0 it is the key
                    // for the login-name lookup below.
                    NasUserUID = cursor.getString(cursor.getColumnIndex("NasUserUid"));
                    fileItem = new FileItem(FILE_NAME,FILE_EXTENSION,"",TO_PATH,TO_PATH,MODIFY_TIME,false,"","","","","",FILE_SIZE,null);
                    fileItem.setTransferStatus(cursor.getInt(cursor.getColumnIndex("task_status")));
                    fileItem.setServerName(SERVER_NAME);
                    fileItem.setTargetPathAndDisplayPath(FROM_PATH,DISPLAY_PATH);
                    fileItem.setDownloadDestPath(TO_PATH);
                    fileItem.setLocalFile(true);
                    fileItem.setType(CONTENT_TYPE);
                    fileItem.setInsertTime(INSERT_TIME);
                    fileItem.setCompleteTime(COMPLETE_TIME);
                    fileItem.setLocalLastModifyTime(LOCAL_FILE_LAST_MODIFY_TIME);
                    if(SyncUtils.isStringNotEmpty(MODIFY_TIME)) {
                        fileItem.setTime(MODIFY_TIME);
                    } else {
                        fileItem.setTime(INSERT_TIME);
                    }
                    fileItem.setServerUniqueId(SERVER_UNIQUE_ID);
                    /** get user name*/
                    if(shareDirLevel == 0) {
                        // At level 0 each row becomes a server folder named from the server name
                        // and the login ID stored for that NasUserUid, or "unknown" when none is
                        // stored. For example, "Office NAS" and "admin" give "Office NAS - admin".
                        String userName = context.getSharedPreferences("qsync_server_uid_map_loginid", Context.MODE_PRIVATE).getString(NasUserUID, "unknown");
                        fileItem.setName(SERVER_NAME + " - " + userName);
                        fileItem.setType(CommonResource.FOLDER_TYPE);
                        fileItem.setTransferStatus(0);
                        // The title packs nas_uid and NasUserUid around a "$", as in "N1$U1", and
                        // the transfer status is reset to 0 for these server rows.
                        fileItem.setTitle(NAS_UID + "$" + NasUserUID);
                        localFileItemList.add(fileItem);
                    } else if(CommonResource.isFolderType(CONTENT_TYPE)){
                        // As in parseCursorDateToList, the folder being listed is skipped, and
                        // other folder rows are split into parent path and folder name before
                        // being added.
                        if (currentDirPath.equals(fileItem.getTargetPath()))
                            continue; // remove current directory item
                        String tempFullPath = FilenameUtils.getFullPathNoEndSeparator(fileItem.getTargetPath()); // remove / at the end then get path & name
                        String tempDownloadDestFullPath = FilenameUtils.getFullPathNoEndSeparator(fileItem.getDownloadDestPath());

                        String folderName = FilenameUtils.getName(tempFullPath);
                        String folderPath = FilenameUtils.getFullPath(tempFullPath);
                        String tempDownloadDest = FilenameUtils.getFullPath(tempDownloadDestFullPath);

                        fileItem.setTargetPath(folderPath);
                        fileItem.setDownloadDestPath(tempDownloadDest);
                        fileItem.setName(folderName);
                        localFileItemList.add(fileItem);
                    } else {
                        localFileItemList.add(fileItem);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return localFileItemList;
    }

}
