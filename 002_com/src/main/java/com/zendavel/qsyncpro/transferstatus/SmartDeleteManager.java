/*
 * Eager singleton that forwards smart-delete record changes for a server to
 * SmartDeleteDatabaseManager. It reads whether the feature is enabled from the qsync_preferences
 * store. Insert and delete calls go straight to the database manager, and the delete calls pass
 * its returned counts back to the caller.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zendavel.qsyncpro.QsyncApplication;
import com.zendavel.qsyncpro.database.SmartDeleteDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SmartDeleteManager {
    private Context mContext ;
    private static final SmartDeleteManager sInstance = new SmartDeleteManager();
    private SmartDeleteManager(){
        // The context is captured once when the class initializes, because sInstance is built
        // eagerly. QsyncApplication.mAppContext must already be set by then, or
        // isEnableSmartDelete will dereference null.
        mContext = QsyncApplication.mAppContext;
    }
    public static SmartDeleteManager getInstance(){
         return sInstance;
    }
    /**
     * Returns the same shared instance as getInstance; it creates nothing.
     */
    public SmartDeleteManager initInstance(){
        return getInstance();
    }
     boolean isEnableSmartDelete(){
        // A missing preference reads as false, so the feature is off until it is explicitly
        // enabled.
        boolean isEnable =
                mContext.getSharedPreferences("qsync_preferences",0)
                        .getBoolean("pref_global_setting_smart_delete",false);
        DebugLog.log("onHandleDeleteEvent, isEnable Smart Delete:" +isEnable);
        return isEnable;
    }

    /**
     * insert each item into the smart delete db, then remove the sub items under their remote paths
     */
    public void insertSmartDeleteItem(String serverUniqueID,@NonNull List<FileItem> virtualSmartDeleteList){
        List<String> remotePaths = new ArrayList<>();
        for (FileItem item : virtualSmartDeleteList) {
            // Each item is inserted as its own one-element list, giving one database insert per
            // item. The paths are gathered for a single sub-item removal afterwards, which runs
            // even for an empty list.
            insertSmartDeleteItemInternal(serverUniqueID, Arrays.asList(new FileItem[]{item}));
            remotePaths.add(item.getRemotePath());
        }
        SmartDeleteDatabaseManager.getInstance().deleteSubFolderItem(null, serverUniqueID, remotePaths);
    }
    public int deleteSubFolderItem(String serverUniqueID,String ... subItemPathPatterns){
        // With no patterns an empty list is passed; the returned count comes straight from the
        // database manager.
        return SmartDeleteDatabaseManager.getInstance().deleteSubItem(null,serverUniqueID, Arrays.asList(subItemPathPatterns));
    }
    private void insertSmartDeleteItemInternal(String serverUniqueID,@NonNull List<FileItem> virtualSmartDeleteList){
       SmartDeleteDatabaseManager.getInstance().insertItem(serverUniqueID,  virtualSmartDeleteList);
    }

    /**
     *  remove item from db
     */
    public int deleteSmartDelete(String serverUniqueID, boolean isShared, String itemParentAbsPath,String itemFileName){
        return SmartDeleteDatabaseManager.getInstance().deleteByRemotePath(serverUniqueID, isShared, itemParentAbsPath,itemFileName);
    }
    public int deleteSmartDelete(String serverUniqueID,String itemParentAbsPath, List<String> itemFileNames){
        return SmartDeleteDatabaseManager.getInstance().deleteItem(serverUniqueID, itemParentAbsPath,itemFileNames);
    }

    /**
     * Passes only the server ID, with no path arguments, and returns the database manager's count.
     */
    int deleteSmartDeleteByServerUniqueId(String serverUniqueID){
        return SmartDeleteDatabaseManager.getInstance().deleteItemByServerUniqueId(serverUniqueID);
    }

    /**
     *  check whether is in smart delete list
     */
    public boolean isPathInSmartDeleteList(String serverUniqueID, String itemPathOnly,String itemName ,String thisDeleteStampPath){

        return false ;
    }

    public void removeSmartDeleteItem(String deleteStampPath,String fileName) {
    }
}
