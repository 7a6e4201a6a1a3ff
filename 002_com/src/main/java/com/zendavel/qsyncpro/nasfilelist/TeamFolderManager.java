package com.zendavel.qsyncpro.nasfilelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.LocalFileListController;
import com.zendavel.qsyncpro.database.BlackListDatabaseManager;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.LeaveShareReturnValue;
import com.zendavel.qsyncpro.filestation.QtsFileStationDefineValue;
import com.zendavel.qsyncpro.filestation.UnShareReturnValue;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_team_folder;
import com.zendavel.qsyncpro.teamfolder.TeamFolderDefineValue;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every per-server method rebuilds the SharedPreferences name from its arguments, so the singleton
 * holds no mutable fields and callers share state only through the stored preference files.
 */
public final class TeamFolderManager {
    /**
     * Eagerly created, so getInstance needs no locking.
     */
    private static final TeamFolderManager ourInstance = new TeamFolderManager();
    private static final String TEAM_FOLDER_QTF_PATH_SET = "team_folder_qtf_path_set";
    public static final String QSYNC_TEAM_FOLDER_PAIR_LOCAL_PREFIX = "team_";
    public static final String QSYNC_DISP_PATH_PREFIX = "/Qsync";
    public static final String QSYNC_DISP_PATH_PREFIX_END_SEP = "/Qsync/";
    public static final String QSYNC_REAL_PATH_PREFIX = "/home/.Qsync";
    public static final String QSYNC_REAL_PATH_PREFIX_END_SEP = "/home/.Qsync/";
    public static final String QSYNC_TEAM_FOLDER_PATH_QTF = "qtf://";
    public static final String QSYNC_TEAM_FOLDER_PATH = "/.Qtf_TeamFolder";
    public static final String QSYNC_TEAM_FOLDER_DISPLAY_PREFIX = "/Qsync/";
    /**
     * Built from the constants above, this equals "/home/.Qsync/.Qtf_TeamFolder/".
     */
    public static final String QSYNC_TEAM_FOLDER_PATH_PREFIX = "/home/.Qsync" + QSYNC_TEAM_FOLDER_PATH + "/";
    public static final String QSYNC_TEAM_FOLDER_NAME = ".Qtf_TeamFolder";
    public static final String QSYNC_TEAM_FOLDER_PATH_QTF_PREFIX = "qtf";
    public static final byte QSYNC_TEAM_FOLDER_SHARE_FOLDER = 1; //Shared Folders
    public static final byte QSYNC_TEAM_FOLDER_ACCEPTED_FOLDER = 2; //Accepted Folders
    private final static String TEAM_FOLDER_QTF_PATH_ENABLE_SET_APPEND_KEY = "_enable";
    /**
     * Page size for the team folder list requests and the threshold that decides whether another
     * page is fetched.
     */
    private final static int LIST_ITEM_PAGE_SIZE = 500;

    public static TeamFolderManager getInstance() {
        return ourInstance;
    }

    private TeamFolderManager() {
    }

    /**
     * Adds path to the shared record and, when a sync pair exists for
     * QSYNC_REAL_PATH_PREFIX_END_SEP, creates a team folder pair under that pair's local folder.
     * The stored list is rebuilt from the existing set plus the new entry because
     * updateSharedTeamFolderPref rewrites the whole file. The new pair copies the parent's sync
     * method and enabled state. Its local folder name is customDispName or, when that is null, the
     * stored display name.
     */
    public void OnShareTeamFolder(QCL_Session session, Context context, String path, String customDispName) {
        String serverUniqueID = session.getServer().getUniqueID();
        String dispName;
        Set<String> existingTeamFolderSet = getSharedTeamFolderQtfSetPref(context, serverUniqueID);
        FileItem fileItem;
        ArrayList<FileItem> teamFolderList = new ArrayList<>();
        for (String qtfPath : existingTeamFolderSet) {
            dispName = getSharedTeamFolderDispName(context, serverUniqueID, true, qtfPath);
            fileItem = new FileItem();
            fileItem.setTargetPath(qtfPath);
            fileItem.setTitle(dispName);
            teamFolderList.add(fileItem);
        }
        fileItem = new FileItem();
        fileItem.setTargetPath(path);
        fileItem.setTitle(customDispName);
        teamFolderList.add(fileItem);

        // Must run before the display name lookup below, which reads the name for path back from
        // the file written here.
        updateSharedTeamFolderPref(context, serverUniqueID, teamFolderList);
        PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(context).getPairFolderInfo(
                serverUniqueID, QSYNC_REAL_PATH_PREFIX_END_SEP);
        if (pairFolderInfo != null) {
            String parentLocalPath = pairFolderInfo.localPath;
            String teamFolderName = getInstance().getSharedTeamFolderDispName(context, serverUniqueID, true, path);
            if (SyncUtils.isStringNotEmpty(teamFolderName)) {
                String localPath = SyncUtils.formatPath(true, parentLocalPath, customDispName == null ? teamFolderName : customDispName);
                // The blacklist entry for this path is removed before the pair is inserted.
                BlackListDatabaseManager.getInstance().delete(context, serverUniqueID, path, true, EnumUtil.DbBlackListAddBy.BY_SIBLING_FOLDER);
                FolderSyncPairManager.getInstance(context).insertPairFolder(session, path, localPath, path, pairFolderInfo.syncMethod, pairFolderInfo.enabled, true);
            } else {
                DebugLog.log("OnShareTeamFolder, teamFolderName is null");
            }

        }
    }
    /**
     * Creates a sync pair for an accepted team folder under the pair for
     * QSYNC_REAL_PATH_PREFIX_END_SEP, then rescans folder sync for only that path. Unlike
     * OnShareTeamFolder it writes no preferences, so path must already be in the accepted record
     * or the lookup yields "" and only a log line is written.
     */
    @QsyncAnnotation.non_UiThread
    public void OnAcceptTeamFolder(QCL_Session session, Context context, String path, String customDispName) {
        // Returns at once without a session or a non-empty session ID.
        if (session == null || !SyncUtils.isStringNotEmpty(session.getSid())) {
            return;
        }
        String serverUniqueID = session.getServer().getUniqueID();
        PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(context).getPairFolderInfo(
                serverUniqueID, QSYNC_REAL_PATH_PREFIX_END_SEP);
        if (pairFolderInfo != null) {
            String parentLocalPath = pairFolderInfo.localPath;
            String teamFolderName = getInstance().getAcceptTeamFolderDispName(context, serverUniqueID, true, path);
            if (SyncUtils.isStringNotEmpty(teamFolderName)) {
                String localPath = SyncUtils.formatPath(true, parentLocalPath, customDispName == null ? teamFolderName : customDispName);
                BlackListDatabaseManager.getInstance().delete(context, serverUniqueID, path, true, EnumUtil.DbBlackListAddBy.BY_SIBLING_FOLDER);
                if (FolderSyncPairManager.getInstance(context).insertPairFolder(session, path, localPath, path, pairFolderInfo.syncMethod, pairFolderInfo.enabled, true)) {
                    // A rescan is started only when the insert returned true and the parent pair
                    // is enabled; the stop callback is left empty.
                    if (pairFolderInfo.enabled) {
                        SyncFileManager.getInstance(context).ReScanFolderSync(false, new SyncFileManager.OnSetFolderSync() {
                            @Override
                            public void onStopFinish(String remotePath, boolean isEnable, boolean isStopSuccess) {

                            }
                        }, null, new ArrayList(Arrays.asList(path)),
                                new ArrayList(Arrays.asList(path)));
                    }
                }
            } else {
                DebugLog.log("OnAcceptTeamFolder, teamFolderName is null");
            }
        }
    }
    /**
     * errorCode stays -2 when no server call is made, is -1 when the call was made but the
     * controller did not report 81, and otherwise is the unshare status. Removal of the shared
     * record entry for currentPath happens whether or not the server call ran or succeeded, and
     * sync pairs are left alone here.
     */
    @QsyncAnnotation.non_UiThread
    public void OnUnShareTeamFolder(boolean isUnShare, QCL_Session session, Context context, String oriTeamFolderPath, String currentPath, QBW_CommandResultController qbwCommandResultController) {
        int errorCode = -2;
        if (isUnShare) {
            errorCode = unShareTeamFolder(session, context, oriTeamFolderPath, qbwCommandResultController);
        }
        if (SyncUtils.isStringNotEmpty(currentPath)) {
            String serverUniqueID = session.getServer().getUniqueID();
            // Whether currentPath names a directory decides if the key is normalized with
            // formatDir before removal.
            boolean isCurrentFile = SyncUtils.isDirectoryByPath(currentPath);
            getInstance().removeSharedTeamFolderPref(context, serverUniqueID, isCurrentFile, currentPath);
        }
        DebugLog.log("OnUnShareTeamFolder, result:" + errorCode + ", isDelPairFolder:" + false + ", remotePath:" + currentPath);
    }
    /**
     * Uses the same -2 / -1 / status codes as OnUnShareTeamFolder. After the optional leave call,
     * the pair matching currentPath is deleted if it is a team folder pair, or else paused. Any
     * offline browsing entries under currentPath are then passed to doOfflineBrowsingMulti. The
     * offline step runs even when currentPath is empty.
     */
    @QsyncAnnotation.non_UiThread
    public void OnLeaveTeamFolder(boolean isLeaveAccepted, QCL_Session session, Context context,
                                  String oriTeamFolderPath, String teamFolderName, String currentPath, QBW_CommandResultController qbwCommandResultController) {
        int errorCode = -2;
        if (isLeaveAccepted) {
            errorCode = leaveTeamFolder(session, context, oriTeamFolderPath, teamFolderName, qbwCommandResultController);
        }
        boolean isDelPairFolder = false;
        if (SyncUtils.isStringNotEmpty(currentPath)) {
            String serverUniqueID = session.getServer().getUniqueID();
            PairFolderInfo pairFolderInfo = FolderSyncPairManager.getInstance(context).searchPairFolderInfo(serverUniqueID, currentPath);
            if (pairFolderInfo != null) {
                if (pairFolderInfo.isTeamFolder) {
                    String keyFolderPath = pairFolderInfo.remotePath;
                    isDelPairFolder = FolderSyncPairManager.getInstance(context).delPairFolder(keyFolderPath, session.getServer(), false, true);
                } else {
                    FolderSyncPairManager.getInstance(context).pausePairFolderByErrorPauseAndNasPairFolderLost(serverUniqueID, null, pairFolderInfo.remotePath);
                }
            }
        }

        QCL_Server server = session.getServer();
        OfflineFileInfoDatabaseManager databaseManager = OfflineFileInfoDatabaseManager.getInstance();
        ArrayList<FileItem> fileList = new ArrayList<>();
        try {
            // Any exception from the query or its parsing is logged and leaves fileList empty, so
            // nothing is submitted below.
            Cursor cursor = databaseManager.queryOfflineBrowsingByStartWithFolder(server.getUniqueID(), currentPath, true);
            LocalFileListController.parseCursorDateToList(context, cursor, fileList, currentPath, true);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        if (fileList.size() > 0) {
            SyncFileManager.getInstance(context).doOfflineBrowsingMulti(true, server, fileList, new IThreadComplete() {
                @Override
                public void onCompleted(Object result) {

                }
            });
        }
        DebugLog.log("OnLeaveTeamFolder, result:" + errorCode + ", isDelPairFolder:" + isDelPairFolder + ", remotePath:" + currentPath);
    }

    @QsyncAnnotation.non_UiThread
    private int unShareTeamFolder(QCL_Session session, Context context, String sharedPath, QBW_CommandResultController qbwCommandResultController) {
        int errorCode = -1;
        UnShareReturnValue unShare = ListController.unshare(session, context, sharedPath, null, qbwCommandResultController);
        if (qbwCommandResultController.getErrorCode() == 81) {
            errorCode = unShare.getStatus();
        }

        return errorCode;
    }

    /**
     * Same result rule as unShareTeamFolder, applied to the leave-share call, which also receives
     * the folder name.
     */
    @QsyncAnnotation.non_UiThread
    private int leaveTeamFolder(QCL_Session session, Context context, String teamFolderPath, String teamFolderName, QBW_CommandResultController qbwCommandResultController) {
        int errorCode = -1;
        LeaveShareReturnValue leaveShare = ListController.leaveShare(session, context, teamFolderPath, teamFolderName, null, qbwCommandResultController);
        if (qbwCommandResultController.getErrorCode() == 81) {
            errorCode = leaveShare.getStatus();
        }
        return errorCode;
    }

    /**
     * Requests pages 1, 2, 3… of folders this user shares, with bounds from
     * TeamFolderDefineValue.getListItemBound, and appends each page converted to FileItems under
     * parentPath. The loop ends on a null response or when the response total is below
     * LIST_ITEM_PAGE_SIZE. For example, a total of 120 ends it after the first page, and a total
     * of 500 or more asks for the next index.
     */
    @QsyncAnnotation.non_UiThread
    public ArrayList<FileItem> getSharedTeamFolderList(Context context, QCL_Session session, String parentPath, QBW_CommandResultController qbwCommandResultController) {
        ArrayList<FileItem> fileItems = new ArrayList<>();
        for (int index = 1; index < Integer.MAX_VALUE; index++) {
            int[] listItemRange = TeamFolderDefineValue.getListItemBound(index, LIST_ITEM_PAGE_SIZE);
            int total = 0;
            qbox_team_folder teamFolderList = ListController.getTeamFolderList(session, context, QtsFileStationDefineValue.EventType.SHARE, 0, listItemRange[0], listItemRange[1], qbwCommandResultController);
            if (teamFolderList != null) {
                total = teamFolderList.getTotal();
                fileItems.addAll(qbox_team_folder.transferTeamFolderListToQCL_FileItemList(teamFolderList.getTeam_folder(), parentPath));
            }
            if (teamFolderList == null ||  total < LIST_ITEM_PAGE_SIZE) {
                break;
            }
        }
        return fileItems;
    }

    /**
     * Same paging loop as getSharedTeamFolderList, but it asks for the SHARED event type with 32
     * instead of SHARE with 0, giving the accepted list.
     */
    @QsyncAnnotation.non_UiThread
    public ArrayList<FileItem> getAcceptTeamFolderList(Context context, QCL_Session session, String parentPath, QBW_CommandResultController qbwCommandResultController) {
        ArrayList<FileItem> fileItems = new ArrayList<>();
        for (int index = 1; index < Integer.MAX_VALUE; index++) {
            int[] listItemRange = TeamFolderDefineValue.getListItemBound(index, LIST_ITEM_PAGE_SIZE);
            int total = 0;
            qbox_team_folder teamFolderList = ListController.getTeamFolderList(session, context, QtsFileStationDefineValue.EventType.SHARED, 32, listItemRange[0], listItemRange[1], qbwCommandResultController);
            if (teamFolderList != null) {
                total = teamFolderList.getTotal();
                fileItems.addAll(qbox_team_folder.transferTeamFolderListToQCL_FileItemList(teamFolderList.getTeam_folder(), parentPath));
            }
            if (teamFolderList == null ||  total < LIST_ITEM_PAGE_SIZE) {
                break;
            }
        }
        return fileItems;
    }
    @QsyncAnnotation.non_UiThread
    public void updateSharedTeamFolderPref(Context context, String serverUniqueID, ArrayList<FileItem> teamFolderList) {
        updateTeamFolderPref(false, context, serverUniqueID, teamFolderList);
    }

    @QsyncAnnotation.non_UiThread
    public void updateAcceptTeamFolderPref(Context context, String serverUniqueID, ArrayList<FileItem> teamFolderList) {
        updateTeamFolderPref(true, context, serverUniqueID, teamFolderList);
    }

    /**
     * Replaces the whole record with the given list: each item's path is normalized with formatDir
     * and used both as the key for its title and as a set member. An empty list leaves the stored
     * file untouched rather than clearing it. Because Android applies Editor.clear before the puts
     * of the same commit, the puts survive, but every path + "_enable" flag is dropped, so
     * getTeamFolderEnablePref returns -1 for all paths afterwards. Duplicate paths collapse in the
     * set, and the last title written wins.
     */
    private void updateTeamFolderPref(boolean isAccepted, Context context, String serverUniqueID, ArrayList<FileItem> teamFolderList) {
        // The loop works on this copy of the list.
        ArrayList<FileItem> copiedList = new ArrayList<>(teamFolderList);
        if (copiedList.size() > 0) {
            SharedPreferences.Editor editor = context.getSharedPreferences(getSharedPreferenceName(isAccepted) + serverUniqueID, Context.MODE_PRIVATE).edit();
            editor.clear();
            Set<String> qtfSet = new HashSet<>();
            for (FileItem fileItem : copiedList) {
                String qtfPath = SyncUtils.formatDir(fileItem.getPath());
                editor.putString(qtfPath, fileItem.getTitle());
                qtfSet.add(qtfPath);
            }
            editor.putStringSet(TEAM_FOLDER_QTF_PATH_SET, qtfSet);
            editor.commit();
        }
    }

    public Set<String> getSharedTeamFolderQtfSetPref(Context context, String serverUniqueID) {
        return getTeamFolderQtfSetPref(false, context, serverUniqueID);
    }

    public Set<String> getAcceptTeamFolderQtfSetPref(Context context, String serverUniqueID) {
        return getTeamFolderQtfSetPref(true, context, serverUniqueID);
    }

    /**
     * Returns a fresh HashSet, empty when nothing is stored, because Android does not allow the
     * set returned by getStringSet to be modified; callers may therefore change the result freely.
     */
    private Set<String> getTeamFolderQtfSetPref(boolean isAccepted, Context context, String serverUniqueID) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPreferenceName(isAccepted) + serverUniqueID, Context.MODE_PRIVATE);
        Set<String> qtfSet = new HashSet<>();
        Set<String> keySet = sp.getStringSet(TEAM_FOLDER_QTF_PATH_SET, null);
        if (keySet != null) {
            qtfSet.addAll(keySet);
        }
        return qtfSet;
    }

    public Set<String> getSharedTeamFolderDispSetPref(Context context, String serverUniqueID, String pairLocalPath) {
        return getTeamFolderDispSetPref(false, context, serverUniqueID, pairLocalPath);
    }

    public Set<String> getAcceptTeamFolderDispSetPref(Context context, String serverUniqueID, String pairLocalPath) {
        return getTeamFolderDispSetPref(true, context, serverUniqueID, pairLocalPath);
    }

    /**
     * Maps each stored team folder to its local path by joining pairLocalPath with the folder's
     * display name through formatPath. Two folders with the same display name yield one entry.
     */
    private Set<String> getTeamFolderDispSetPref(boolean isAccepted, Context context, String serverUniqueID, String pairLocalPath) {
        String teamFolderName;
        Set<String> dispSet = new HashSet<>();
        Set<String> existingTeamFolderSet = getTeamFolderQtfSetPref(isAccepted, context, serverUniqueID);
        for (String qtfPath : existingTeamFolderSet) {
            teamFolderName = getTeamFolderDispName(isAccepted, context, serverUniqueID, true, qtfPath);
            dispSet.add(SyncUtils.formatPath(true, pairLocalPath, teamFolderName));
        }
        return dispSet;
    }

    /**
     * For each accepted team folder that is not blacklisted, sets enabled and error-paused on its
     * pair info and writes it back through updatePairFolderInfo. The write-back call is made even
     * when no pair info was found.
     */
    public void setAcceptTeamFolderAllEnable(Context context, String serverUniqueID, boolean isEnable, boolean isErrorPaused) {
        Set<String> list = getAcceptTeamFolderQtfSetPref(context, serverUniqueID);
        PairFolderInfo pairFolderInfo;
        for (String remoteTeamFolder : list) {
            if (FilterDirManager.getInstance(context).isPathInBlackList(serverUniqueID, remoteTeamFolder, true)) {
                continue;
            }
            pairFolderInfo = FolderSyncPairManager.getInstance(context).getPairFolderInfo(serverUniqueID, remoteTeamFolder);
            if (pairFolderInfo != null) {
                pairFolderInfo.setEnabled(isEnable);
                pairFolderInfo.setErrorPaused(isErrorPaused);
            }
            FolderSyncPairManager.getInstance(context).updatePairFolderInfo(serverUniqueID, remoteTeamFolder, pairFolderInfo);
        }
        return;
    }

    public void setSharedTeamFolderEnablePref(Context context, String serverUniqueID, boolean isEnable, String qtfPath) {
        setTeamFolderEnablePref(false, context, serverUniqueID, isEnable, qtfPath);
    }

    public void setAcceptTeamFolderEnablePref(Context context, String serverUniqueID, boolean isEnable, String qtfPath) {
        setTeamFolderEnablePref(true, context, serverUniqueID, isEnable, qtfPath);
    }

    private void setTeamFolderEnablePref(boolean isAccepted, Context context, String serverUniqueID, boolean isEnable, String qtfPath) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPreferenceName(isAccepted) + serverUniqueID, Context.MODE_PRIVATE);
        if (sp.contains(qtfPath)) {
            sp.edit().putBoolean(qtfPath + TEAM_FOLDER_QTF_PATH_ENABLE_SET_APPEND_KEY, isEnable).commit();
        }
    }

    public int getSharedTeamFolderEnablePref(Context context, String serverUniqueID, boolean isDir, String qtfPath) {
        return getTeamFolderEnablePref(false, context, serverUniqueID, isDir, qtfPath);
    }

    public int getAcceptTeamFolderEnablePref(Context context, String serverUniqueID, boolean isDir, String qtfPath) {
        return getTeamFolderEnablePref(true, context, serverUniqueID, isDir, qtfPath);
    }

    /**
     * Returns 1 for a stored true flag, 0 for false and -1 when no flag exists. isDir normalizes
     * the path with formatDir first so it matches keys written by updateTeamFolderPref.
     */
    private int getTeamFolderEnablePref(boolean isAccepted, Context context, String serverUniqueID, boolean isDir, String qtfPath) {
        if (isDir) {
            qtfPath = SyncUtils.formatDir(qtfPath);
        }
        SharedPreferences sp = context.getSharedPreferences(getSharedPreferenceName(isAccepted) + serverUniqueID, Context.MODE_PRIVATE);
        if (sp.contains(qtfPath + TEAM_FOLDER_QTF_PATH_ENABLE_SET_APPEND_KEY)) {
            return sp.getBoolean(qtfPath + TEAM_FOLDER_QTF_PATH_ENABLE_SET_APPEND_KEY, false) ? 1 : 0;
        } else {
            return -1;
        }
    }



    /**
     * Deletes both the accepted and the shared preference files for the server.
     */
    public final  void deleteMetadataFiles(Context context, String serverUniqueID){
        SyncUtils.deleteSharePreference(context, getSharedPreferenceName(true) + serverUniqueID);
        SyncUtils.deleteSharePreference(context, getSharedPreferenceName(false) + serverUniqueID);
    }

    /**
     * The literal file prefix and "_enable" suffix here equal getSharedPreferenceName(true) and
     * TEAM_FOLDER_QTF_PATH_ENABLE_SET_APPEND_KEY. Only the flag is removed; the name key and the
     * set are kept.
     */
    public void removeAcceptTeamFolderEnablePref(Context context, String serverUniqueID, boolean isDir, String qtfName) {
        String qtfKey = isDir ? SyncUtils.formatDir(qtfName) : qtfName;
        context.getSharedPreferences("teamFolder_id_map_name_" + serverUniqueID, Context.MODE_PRIVATE).edit().remove(qtfKey + "_enable").commit();
    }

    public void removeSharedTeamFolderPref(Context context, String serverUniqueID, boolean isDir, String qtfPath) {
        removeTeamFolderPref(false, context, serverUniqueID, isDir, qtfPath);
    }

    public void removeAcceptTeamFolderPref(Context context, String serverUniqueID, boolean isDir, String qtfPath) {
        removeTeamFolderPref(true, context, serverUniqueID, isDir, qtfPath);
    }

    private void removeTeamFolderPref(boolean isAccepted, Context context, String serverUniqueID, boolean isDir, String qtfPath) {
        if (isDir) {
            qtfPath = SyncUtils.formatDir(qtfPath);
        }
        SharedPreferences sp = context.getSharedPreferences(getSharedPreferenceName(isAccepted) + serverUniqueID, Context.MODE_PRIVATE);
        Set<String> storedQtfSet = sp.getStringSet(TEAM_FOLDER_QTF_PATH_SET, null);
        // Copied because the set returned by getStringSet must not be modified in place.
        Set<String> qtfSet = storedQtfSet != null ? new HashSet<>(storedQtfSet) : null;
        if (qtfSet != null) {
            qtfSet.remove(qtfPath);
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(qtfPath).remove(qtfPath + TEAM_FOLDER_QTF_PATH_ENABLE_SET_APPEND_KEY);
        if (qtfSet != null && qtfSet.size() != 0) {
            editor.putStringSet(TEAM_FOLDER_QTF_PATH_SET, qtfSet);
        } else {
            // Android runs clear before the other edits in this commit, so the file ends up empty
            // regardless of the removes queued above.
            editor.clear();
        }
        editor.commit();
    }

    public String getSharedTeamFolderDispMappingQtfPath(Context context, String serverUniqueID, String path) {
        String displayPrefix;
        String teamFolderName;
        SharedPreferences sp = context.getSharedPreferences(getSharedPreferenceName(false) + serverUniqueID, Context.MODE_PRIVATE);
        Set<String> existingTeamFolderSet = sp.getStringSet(TEAM_FOLDER_QTF_PATH_SET, null);
        if (existingTeamFolderSet != null) {
            for (String qtfPath : existingTeamFolderSet) {
                teamFolderName = sp.getString(qtfPath, "");
                displayPrefix = QSYNC_REAL_PATH_PREFIX_END_SEP + teamFolderName;
                if (!teamFolderName.isEmpty() && path.startsWith(displayPrefix)) {
                    return qtfPath;
                }
            }
        }
        return "";
    }
    /**
     * Same prefix search in the accepted record, but it returns the path with the display prefix
     * swapped for the stored key run through formatDirNoEndSeparator. When nothing matches, the
     * input path comes back unchanged. String.replace swaps every occurrence of the prefix, not
     * only the leading one.
     */
    public String getAcceptTeamFolderDispMappingQtfFullPath(Context context, String serverUniqueID, String path) {
        String displayPrefix;
        String teamFolderName;
        SharedPreferences sp = context.getSharedPreferences(getSharedPreferenceName(true) + serverUniqueID, Context.MODE_PRIVATE);
        Set<String> existingTeamFolderSet = sp.getStringSet(TEAM_FOLDER_QTF_PATH_SET, null);
        if (existingTeamFolderSet != null) {
            for (String qtfPath : existingTeamFolderSet) {
                teamFolderName = sp.getString(qtfPath, "");
                displayPrefix = QSYNC_REAL_PATH_PREFIX_END_SEP + teamFolderName;
                if (!teamFolderName.isEmpty() && path.startsWith(displayPrefix)) {
                    return path.replace(displayPrefix,SyncUtils.formatDirNoEndSeparator(qtfPath));
                }
            }
        }
        return path;
    }

    /**
     * Matches the bare display name, without the QSYNC_REAL_PATH_PREFIX_END_SEP prefix, at the
     * start of path and swaps the name for the stored key. The input comes back unchanged when no
     * non-empty name matches.
     */
    public String getAcceptTeamFolderDispNameMappingQtfPath(Context context, String serverUniqueID, String path) {
        SharedPreferences sp = context.getSharedPreferences(getSharedPreferenceName(true) + serverUniqueID, Context.MODE_PRIVATE);
        Set<String> existingTeamFolderSet = sp.getStringSet(TEAM_FOLDER_QTF_PATH_SET, null);
        if (existingTeamFolderSet != null) {
            String teamFolderName;
            for (String teamFolderDir : existingTeamFolderSet) {
                teamFolderName = sp.getString(teamFolderDir, "");
                if (!teamFolderName.isEmpty() && path.startsWith(teamFolderName)) {
                    return path.replace(teamFolderName,teamFolderDir);
                }
            }
        }
        return path;
    }
    public String getSharedTeamFolderQtfMappingDispPath(Context context, boolean endWithSlash, String serverUniqueID, String path) {
        String teamFolderName = getInstance().getSharedTeamFolderDispName(context, serverUniqueID, true, path);
        if (SyncUtils.isStringNotEmpty(teamFolderName)) {
            return SyncUtils.formatPath(endWithSlash, QSYNC_REAL_PATH_PREFIX_END_SEP,
                    path.replace(getTeamFolderDir(path), (teamFolderName + "/")));
        } else {
            return "";
        }
    }

    public String getSharedTeamFolderDispName(Context context, String serverUniqueID, boolean isDir, String qtfPath) {
        return getTeamFolderDispName(false, context, serverUniqueID, isDir, qtfPath);
    }

    public String getAcceptTeamFolderDispName(Context context, String serverUniqueID, boolean isDir, String qtfPath) {
        return getTeamFolderDispName(true, context, serverUniqueID, isDir, qtfPath);
    }

    private String getTeamFolderDispName(boolean isAccepted, Context context, String serverUniqueID, boolean isDir, String qtfPath) {
        if (isDir) {
            qtfPath = SyncUtils.formatDir(qtfPath);
        }
        SharedPreferences sp = context.getSharedPreferences(getSharedPreferenceName(isAccepted) + serverUniqueID, Context.MODE_PRIVATE);
        return sp.getString(getTeamFolderDir(qtfPath), "");
    }

    public String getAcceptTeamFolderPathToDisplayPath(Context context, String serverUniqueID, boolean isDir, String qtfPath) {
        if (isDir) {
            qtfPath = SyncUtils.formatDir(qtfPath);
        }
        String teamFolderDir=getTeamFolderDir(qtfPath);
        String displayName = getAcceptTeamFolderDispName(context, serverUniqueID, isDir, qtfPath);
        if(displayName.isEmpty()){
            return qtfPath;
        }
        return qtfPath.replace(teamFolderDir, QSYNC_DISP_PATH_PREFIX_END_SEP+context.getString(R.string.accepted_team_folder)+"/"+displayName + "/");
    }
    public String getAcceptTeamFolderPathToDisplayPathIfQtf(Context context, String serverUniqueID, boolean isDir, String qtfPath) {
        return (qtfPath.startsWith(QSYNC_TEAM_FOLDER_PATH_QTF))?getAcceptTeamFolderPathToDisplayPath(context, serverUniqueID, isDir, qtfPath):qtfPath;
    }
    public static String getQsyncLogParsedPath(boolean isDir, String path) {
        if (path.startsWith("/share") && path.contains("/.team_folder/")) {
            if (isDir) path = SyncUtils.formatDir(path);
            return path.replaceFirst("\\/share\\/[A-Z]+[0-9]+_[A-Z]+\\/.team_folder\\/",QSYNC_TEAM_FOLDER_PATH_QTF);
        }
        return parseFilePath(path, isDir);
    }

    /**
     * Strips a server volume prefix: splitting on the greedy pattern that ends at
     * "/CACHEDEV<n>_DATA" leaves the remainder in element 1. For example,
     * "/share/CACHEDEV1_DATA/homes/u/f" gives "/homes/u/f". Otherwise, a prefix ending in
     * "/homes/<user>/.Qsync" is replaced by QSYNC_REAL_PATH_PREFIX. Null or empty input is
     * returned unchanged, and directories are normalized both before and after the transform.
     */
    public static String parseFilePath(String inputPath, boolean isDir) {
        String outputPath = inputPath;
        if (inputPath == null || inputPath.isEmpty()) {
            return inputPath;
        }
        if (isDir) {
            inputPath = SyncUtils.formatDir(inputPath);
        }
        String[] pathList = inputPath.split("[\\s\\S]*\\/CACHEDEV\\d+_DATA");
        if (pathList.length > 1) {
            outputPath = pathList[1];
        } else {
            String homePrefix = "[\\s\\S]*\\/homes\\/[\\s\\S]+\\/.Qsync";
            String targetHomePrefix = QSYNC_REAL_PATH_PREFIX;
            pathList = inputPath.split(homePrefix);
            if (pathList.length > 1) {
                outputPath = inputPath.replaceFirst(homePrefix, targetHomePrefix);
            }
        }
        return isDir ? SyncUtils.formatDir(outputPath) : outputPath;
    }

    public static String getValidCurrentPath(String currentPath) {
        if (currentPath == null) {
            return null;
        }
        Pattern pattern = Pattern.compile(QSYNC_TEAM_FOLDER_PATH_QTF + "[a-zA-Z0-9]");
        Matcher matcher = pattern.matcher(currentPath);
        if (matcher.find()) {
            currentPath = currentPath.substring(currentPath.indexOf(matcher.group(0)));
        }
        return currentPath;
    }

    /**
     * Exact match only; isTeamFolderSub below also accepts the root itself, since it checks
     * containment anywhere in the path.
     */
    public static boolean isTeamFolderRoot(String path) {
        if (!SyncUtils.isStringNotEmpty(path)) return false;
        return path.equals(QSYNC_TEAM_FOLDER_PATH);
    }

    public static boolean isTeamFolderSub(String targetPath) {
        if (!SyncUtils.isStringNotEmpty(targetPath)) return false;
        return targetPath.contains(QSYNC_TEAM_FOLDER_PATH);
    }

    public static boolean isTeamFolderQTFRoot(String path) {
        if (!SyncUtils.isStringNotEmpty(path)) return false;
        return path.equals(getTeamFolderDir(path));
    }

    public static boolean isTeamFolderPrefix(String targetPath) {
        if (targetPath == null) {
            return false;
        }
        return targetPath.startsWith(QSYNC_TEAM_FOLDER_PATH_QTF);
    }

    public static boolean isQsyncPrefix(String targetPath) {
        if (targetPath == null) {
            return false;
        }
        return targetPath.startsWith(QSYNC_REAL_PATH_PREFIX);
    }

    public static String getDestinationPathByTargetPath(String targetPath) {
        if (targetPath == null) {
            return null;
        }
        if (!targetPath.startsWith(QSYNC_TEAM_FOLDER_PATH_QTF)) {
            return targetPath;
        }
        String qtfDir = "";
        Matcher qtfFindMatcher = Pattern.compile(QSYNC_TEAM_FOLDER_PATH_QTF + "[a-zA-Z0-9]+/").matcher(targetPath);
        if (qtfFindMatcher.find()) {
            qtfDir = qtfFindMatcher.group(0);
        }
        String dest = qtfFindMatcher.replaceAll(String.valueOf(qtfDir.hashCode()) + "/").trim();
        DebugLog.log("TeamFolder dest:" + dest + ", qtf dir:" + qtfDir);
        return dest;
    }
    public static String getTeamFolderDir(String qtfPath) {
        Pattern qtfFindPattern = Pattern.compile(QSYNC_TEAM_FOLDER_PATH_QTF + "[a-zA-Z0-9]+/");
        Matcher qtfFindMatcher = qtfFindPattern.matcher(qtfPath);
        if (qtfFindMatcher.find()) {
            return qtfFindMatcher.group(0);
        }
        return "";
    }

    public static String getTeamFolderShareId(String qtfPath) {
        Pattern qtfFindPattern = Pattern.compile("("+QSYNC_TEAM_FOLDER_PATH_QTF+")([\\w]*)");
        Matcher qtfFindMatcher = qtfFindPattern.matcher(qtfPath);
        if (qtfFindMatcher.find()) {
            return qtfFindMatcher.group(2);
        }
        return "";
    }


    public static String ReplaceQTFPath(Context context,String qtfPath){
        return ReplaceQTFPathTo(context, qtfPath,context.getString(R.string.accepted_team_folder)+"/");
    }

    public static String ReplaceQTFPathTo(Context context,String qtfPath, String newText){
        if(context==null||!SyncUtils.isStringNotEmpty(qtfPath))return  "";
            return qtfPath.replaceFirst(QSYNC_TEAM_FOLDER_PATH_QTF+"[\\w]*"+"/",newText);
    }


    /**
     * The accepted record and the shared record are separate files; the server unique ID is
     * appended to this prefix.
     */
    private String getSharedPreferenceName(boolean isAccepted) {
        return isAccepted ? "teamFolder_id_map_name_" : "teamFolder_id_shared_";
    }
}
