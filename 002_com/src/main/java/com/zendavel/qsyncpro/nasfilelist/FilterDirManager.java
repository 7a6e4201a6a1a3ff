/*
 * Decides whether a remote path should be skipped by sync, and keeps per-server filter data cached
 * in memory. Two maps keyed by server unique ID, one of blocked paths and one of file-name
 * patterns, are loaded from BlackListDatabaseManager by initFilterList and swapped in under their
 * own locks. isPathInAllFilterList runs an ordered chain of checks against them and returns the
 * first matching FilterReason. Methods that change blocked paths write to the database and then
 * reload both maps, while addDefaultFilterStrings reloads only the pattern map. Each match applies
 * a Guava predicate to a one-element set through Collections2.filter, so a non-empty result means
 * a match.
 */
package com.zendavel.qsyncpro.nasfilelist;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.Nullable;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.database.BlackListDatabaseManager;
import com.zendavel.qsyncpro.database.SmartDeleteDatabaseManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;

public final class FilterDirManager {
    /**
     * Guards reads and replacement of mBlackDirList; checkDataValid takes it before
     * mFileFilterObjLock, so any code holding both locks must take them in that order.
     */
    private static final Object mBlackDirObjLock = new Object();
    /**
     * Guards reads and replacement of mFileFilterList.
     */
    private static final Object mFileFilterObjLock = new Object();
    /**
     * Single shared instance; it keeps the Context passed on the first getInstance call, and
     * contexts passed later are ignored.
     */
    private static FilterDirManager ourInstance;

    // Default file filters
    public static final String[] DEFAULT_FILTER_STRING = {"#*.*", "*.!BW!", "*.~*", "*.crdownload", "*.NU*", "*.part*", ".*", "~*.*", "thumbs.db"};

    private Context mContext= null;
    /**
     * Blocked remote paths per server unique ID; a reload replaces the whole table, and only the
     * purge in checkDataValid removes entries in place.
     */
    private Hashtable<String, ArrayList<String> > mBlackDirList = new Hashtable<String, ArrayList<String> >();
    /**
     * File-name filter patterns per server unique ID, loaded and replaced the same way.
     */
    private Hashtable<String, ArrayList<String> > mFileFilterList = new Hashtable<String, ArrayList<String> >();
    @Deprecated
    private Set<Integer> mSmartDeleteSet = null;

    private FilterDirManager(Context context) {
        mContext = context;
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static FilterDirManager getInstance(Context context) {
        if (ourInstance == null) {
            ourInstance = new FilterDirManager(context);
        }
        return ourInstance;
    }

    /**
     * Each query runs while its lock is held, so lookups wait until the new table is in place and
     * see either the old table or the new one. When refreshWrongData is true, the background purge
     * of entries for servers that no longer exist starts afterwards.
     */
    public void initFilterList(boolean refreshWrongData)
    {
        BlackListDatabaseManager dbBlackListManager = BlackListDatabaseManager.getInstance();
        synchronized (mBlackDirObjLock) {
            mBlackDirList = dbBlackListManager.query(mContext);
        }
        synchronized (mFileFilterObjLock) {
            mFileFilterList = dbBlackListManager.queryFileFilter(mContext, true);
        }

        if(refreshWrongData) {
            checkDataValid();
        }
    }

    // Removes the filter entries of servers that no longer exist
    private void checkDataValid()
    {
        // Runs on a new thread so server lookups and database deletes don't block the caller;
        // initFilterList returns before the purge finishes.
        Thread purgeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                QBW_ServerController serverController = new QBW_ServerController(mContext);
                // Both locks are held for the whole pass, so neither map is swapped or read while
                // entries are removed.
                synchronized (mBlackDirObjLock) {
                synchronized (mFileFilterObjLock) {

                    try {
                        // Only server IDs that have blocked paths are checked; a server that has
                        // only file-name patterns is left alone.
                        Iterator<String> key = mBlackDirList.keySet().iterator();
                        while (key.hasNext()) {
                            String serverUniqueID = key.next();
                            QCL_Server server = serverController.getServer(serverUniqueID);
                            if (server == null) {
                                // Removes the server's rows from the database first, then its
                                // cached entries in both maps. key.remove() goes through the
                                // iterator because Hashtable's fail-fast key iterator does not
                                // allow direct removal during iteration.
                                BlackListDatabaseManager.getInstance().deleteByServerUniqueId(serverUniqueID);

                                // Update local Hash
                                key.remove();
                                mFileFilterList.remove(serverUniqueID);
                            }
                        }
                    }
                    catch(Exception e) {
                        // Any exception ends the pass; entries already removed stay removed and
                        // the rest are kept.
                        e.printStackTrace();
                    }
                }
                }
            }
        });
        purgeThread.start();
    }

    /**
     * Reloads only the pattern map; the blocked-path map is untouched.
     */
    public void updateFileFilterList() {
        BlackListDatabaseManager dbBlackListManager = BlackListDatabaseManager.getInstance();
        synchronized (mFileFilterObjLock) {
            mFileFilterList = dbBlackListManager.queryFileFilter(mContext, true);
        }
    }

    /**
     * if the Path is filtered, don't do sync action
     */
    public EnumUtil.FilterReason isPathInAllFilterList(String serverUniqueId, String remotePath) {
        // Checks run in a fixed order and the first hit decides the reason, so a path outside
        // every sync folder reports FILTER_NOT_SYNC_FOLDER even if it is also blocked. FILTER_NONE
        // means sync may proceed. Null or empty paths are caught first, so the later checks never
        // receive them.
        if ((remotePath == null) || remotePath.isEmpty()) {
            DebugLog.log("Filter: Path is empty, path:" + remotePath);
            return EnumUtil.FilterReason.FILTER_EMPTY_PATH;

        } else if (!FolderSyncPairManager.getInstance(mContext).isFolderSyncRemoteFolder(serverUniqueId, remotePath)) {
            DebugLog.log("Filter: Path is filtered by NOT sync folder, path:" + remotePath);
            return EnumUtil.FilterReason.FILTER_NOT_SYNC_FOLDER;

        } else if (!FolderSyncPairManager.getInstance(mContext).isRemotePathEnabled(serverUniqueId, remotePath)) {
            DebugLog.log("Filter: Path is filtered by current directory is disabled, path:" + remotePath);
            return EnumUtil.FilterReason.FILTER_PAUSE_DISABLED_SYNC_FOLDER;

        } else if (isDefaultFilterDirectory(remotePath)) { // check the path is filter by default Filter
            DebugLog.log("Filter: Path is filtered by matching default filter, path:" + remotePath);
            return EnumUtil.FilterReason.FILTER_DEFAULT_NOT_SYNC_FOLDER;

        } else if (isPathInBlackList(serverUniqueId, remotePath, true)) {// If the black list include this path
            DebugLog.log("Filter: Path is in black filter list, path:" + remotePath);
            return EnumUtil.FilterReason.FILTER_REMOTE_PATH_IN_BLACK_LIST;

        } else if (!SyncUtils.isDirectoryByPath(remotePath) && isFileNameInFileFilterList(serverUniqueId, FilenameUtils.getName(remotePath))) {
            DebugLog.log("Filter: Path is in file filter list, path:" + remotePath);
            return EnumUtil.FilterReason.FILTER_FILE_NAME;

        }
        return EnumUtil.FilterReason.FILTER_NONE;
    }

    /**
     * Asks SmartDeleteDatabaseManager on each call, with no cached set, whether this server, pair
     * ID and remote path form a smart-delete item; the result is FILTER_SMART_DELETE or
     * FILTER_NONE.
     */
    public EnumUtil.FilterReason isPathInSmartDeleteList(String serverUniqueId, int pairId, String remotePath, String localAbsPath, String fileName) {
        if (SmartDeleteDatabaseManager.getInstance().isSmartDeleteItem(serverUniqueId, pairId, remotePath)) {
            DebugLog.log("Filter: Path is in Smart Delete list-1, path:" + remotePath);
            return EnumUtil.FilterReason.FILTER_SMART_DELETE;
        }
        return EnumUtil.FilterReason.FILTER_NONE;
    }

    // Check this File in mapping pair filter list, black list
    public boolean isPathInBlackList(String pServerUniqueId, String remotePath, boolean isCheckForDeleteAction) {
        // The lock is held only to fetch this server's list; matching then runs outside the lock.
        ArrayList<String> mImgItems = null;

        synchronized (mBlackDirObjLock) {
            mImgItems = mBlackDirList.get(pServerUniqueId);
        }

        // No table entry or an empty list means nothing is blocked for this server.
        if (mImgItems == null)  return false;
        if (mImgItems.size() == 0) return false;

        String lsFilter[] = new String[mImgItems.size()];
        lsFilter = mImgItems.toArray(lsFilter);

        Collection<String> filterCollection;
        Set<String> oFilterable = Collections.singleton(remotePath);
        // Delete checks use prefix matching so children of a blocked path match. With /A/ blocked,
        // /A/x.txt matches by prefix but not by equality, and callers passing false get equality.
        if (isCheckForDeleteAction) {
            filterCollection = Collections2.filter(oFilterable, filterFileNameStartWith(lsFilter));
        } else {
            filterCollection = Collections2.filter(oFilterable, filterFileNameEquals(lsFilter));
        }

        // The filtered view of the one-element set is non-empty only when the predicate accepted
        // remotePath.
        if (filterCollection.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the blocked path through the database manager's no-duplicate insert, then reloads
     * both maps without the purge so lookups see the change at once.
     */
    public void insertBlockPathNotDuplicated(String serverUniqueId, String blockPathName, boolean isTeamFoler, boolean isAutoInsert, EnumUtil.DbBlackListAddBy dbBlackListAddBy) {
        BlackListDatabaseManager.getInstance().insertBlockPathNotDuplicated(serverUniqueId, blockPathName, isTeamFoler, dbBlackListAddBy);
        this.initFilterList(false);
    }

    /**
     * Returns the database manager's result after reloading both maps.
     */
    public int updateBlackList(String serverUniqueID, String shareFolderRoot, String oldBlockPath) {
        int returnvalue = BlackListDatabaseManager.getInstance().update(mContext, serverUniqueID, shareFolderRoot, oldBlockPath);
        this.initFilterList(false);
        return  returnvalue;
    }

    /**
     * pBlackDir must not be null, because equals is called on it.
     */
    public int deleteBlackList(String pServerUniqueID, String pBlackDir, @Nullable EnumUtil.DbBlackListAddBy dbBlackListAddBy) {
        int returnvalue = BlackListDatabaseManager.getInstance().delete(mContext, pServerUniqueID, pBlackDir, true, dbBlackListAddBy);

        // Deleting /home/.Qsync/ also deletes the qtf:// entry
        if (pBlackDir.equals("/home/.Qsync/")) {
            // The two results are added, so the return value covers both deletions.
            returnvalue = returnvalue + BlackListDatabaseManager.getInstance().delete(mContext, pServerUniqueID, "qtf://", true, dbBlackListAddBy);
        }

        // Reloads once, after all deletes, so the cached tables match the database.
        this.initFilterList(false);

        return returnvalue;
    }

    /**
     * Returns true when pFileName starts with any filter; once isMatch is true it stays true for
     * the remaining filters. With filters /A/ and /B/, the path /A/x matches on the first filter
     * and stays matched. An empty array gives false.
     */
    private Predicate<String> filterFileNameStartWith(final String[] lsFilter) {
        return new Predicate<String>() {
            @Override
            public boolean apply(String pFileName) {
                if (lsFilter.length <= 0) return false;
                boolean isMatch = false;
                for (String strOneFilter : lsFilter) {
                    if (isMatch || pFileName.startsWith(strOneFilter)) {
                        isMatch = true;
                    } else {
                        isMatch = false;
                    }
                }

                return isMatch;
            }
        };
    }

    /**
     * Same shape as the prefix predicate, but a match needs exact equality with one filter.
     */
    private Predicate<String> filterFileNameEquals(final String[] lsFilter) {
        return new Predicate<String>() {
            @Override
            public boolean apply(String pFileName) {
                if (lsFilter.length <= 0) return false;
                boolean isMatch = false;
                for (String strOneFilter : lsFilter) {
                    if (isMatch || pFileName.equals(strOneFilter)) {
                        isMatch = true;
                    } else {
                        isMatch = false;
                    }
                }

                return isMatch;
            }
        };
    }

    /**
     * Joins all filters into one alternation and passes it to SyncUtils.isMatch with the file
     * name: for filters a and b the loop builds a|b|, and substring drops the trailing bar to
     * leave a|b. A single filter is used as it is, and an empty array yields a predicate that
     * always returns false. Filters are inserted unescaped, so their characters take whatever
     * meaning SyncUtils.isMatch gives them.
     */
    private Predicate<String> filterFileNameContains(final String[] lsFilter) {
        final String complexRegexString;
        if (lsFilter.length > 1) {
            String regexString = "";
            for (String strOneFilter : lsFilter) {
                regexString = regexString + strOneFilter + "|";
            }
            complexRegexString = regexString.substring(0, regexString.length() - 1);

        } else if (lsFilter.length > 0) {
            complexRegexString = lsFilter[0];

        } else {
            return new Predicate<String>() {
                @Override
                public boolean apply(@Nullable String s) {
                    return false;
                }
            };
        }

        return new Predicate<String>() {
            @Override
            public boolean apply(String pFileName) {
                return SyncUtils.isMatch(complexRegexString, pFileName);
            }
        };
    }

    // Default Filter Directory
    private boolean isDefaultFilterDirectory(String path) {
        // Flags a path when SyncUtils.isMatch matches it against any listed segment, such as
        // /@Recycle, or when it contains .wfm_upload_ anywhere; the non-short-circuit | evaluates
        // both tests every time.
        boolean bRet = SyncUtils.isMatch( "\\/.qsync|\\/.qsyncing_db|\\/.timemachine|\\/.syncing_db|\\/@Recycle|\\/@Recently-Snapshot", path);
        bRet = bRet | path.contains(".wfm_upload_");
        return bRet;
    }

    // Check the file name against the file filter list of the server
    private boolean isFileNameInFileFilterList(String serverUniqueId, String fileName) {
        // Same locking pattern as isPathInBlackList: the lock is held only to fetch this server's
        // pattern list.
        ArrayList<String> fileFilterList = null;

        synchronized (mFileFilterObjLock) {
            fileFilterList = mFileFilterList.get(serverUniqueId);
        }

        if (fileFilterList == null) return false;
        if (fileFilterList.size() == 0) return false;

        Collection<String> filterCollection;
        Set<String> oFileNameSet = Collections.singleton(fileName);

        String lsFilter[] = new String[fileFilterList.size()];
        lsFilter = fileFilterList.toArray(lsFilter);

        // A new predicate, and with it a new combined pattern string, is built on every call.
        filterCollection = Collections2.filter(oFileNameSet, filterFileNameContains(lsFilter));

        if (filterCollection.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes only to the database; the cached pattern map keeps the old patterns until
     * updateFileFilterList or initFilterList runs.
     */
    public int updateFileFilter(String serverUniqueId, String pShareFolderRoot, String pNewFilterString) {
        return  BlackListDatabaseManager.getInstance().updateFileFilter(this.mContext, serverUniqueId, pShareFolderRoot, pNewFilterString);
    }

    /**
     * Likewise leaves the cached pattern map unchanged until a reload.
     */
    public int deleteFileFilter(String serverUniqueID, String fileFilter) {
        return BlackListDatabaseManager.getInstance().deleteFileFilter(this.mContext, serverUniqueID, fileFilter);
    }

    @Deprecated
    private Set<Integer> updateSmartDeleteHashItem(String serverUniqueId) {
        return SmartDeleteDatabaseManager.getInstance().queryItem(serverUniqueId);
    }

    // Use the SmartDeleteDatabaseManager to query the database row directly
    private boolean isSmartDeleteItem(String serverUniqueId, String remotePath) {
        // Queries the smart-delete table directly on each call instead of using any cached set.
        return SmartDeleteDatabaseManager.getInstance().queryItem(serverUniqueId, remotePath);
    }

    /**
     * Inserts one row per default pattern, nine in all, as a single batch. Each row has an empty
     * share root and block path and is_teamfolder 0. The pattern map is then reloaded so
     * isPathInAllFilterList applies the new patterns.
     */
    public void addDefaultFilterStrings(String serverUniqueId) {
        BlackListDatabaseManager dbMgr = BlackListDatabaseManager.getInstance();

        ArrayList<ContentValues> arrayList = new ArrayList<ContentValues>();
        for (String oneFilterString : DEFAULT_FILTER_STRING) {
            ContentValues oFilterVal = new ContentValues();
            oFilterVal.put("server_uid", serverUniqueId);
            oFilterVal.put ("share_folder_root", "");
            oFilterVal.put("block_path", "");
            oFilterVal.put("is_teamfolder", "0");
            oFilterVal.put("file_filter", oneFilterString);
            arrayList.add(oFilterVal);
        }
        dbMgr.insertFileFilter(this.mContext, arrayList);

        updateFileFilterList();
    }


}
