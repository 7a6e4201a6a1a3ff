/*
 * Decides what a sync pass should do with one item by gathering four views of it: the offline
 * table record (O), the file actually on local storage (L, found through O's download path), the
 * NAS's current info (N, fetched through ListController) and the synced view record (S).
 * syncProcess sums which of O, N and S exist into a small number, then compares name, modify time,
 * size and local modify time pairwise to pick a CompareDecision such as DOWNLOAD, UPLOAD, RENAME
 * or CONFLICT. The remaining methods keep the offline, synced view and transfer tables in step,
 * inserting, updating and deleting rows keyed by server ids, remote folder and file name, and
 * turning cursor rows back into FileItem objects. The NAS lookup blocks on the network, so the
 * comparison methods are marked non_UiThread.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.zendavel.qsyncpro.QsyncAnnotation.non_UiThread;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.database.FileUpdateCenterDatabaseManager;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.database.SmartDeleteDatabaseManager;
import com.zendavel.qsyncpro.database.SyncedViewDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FilterDirManager;
import com.zendavel.qsyncpro.process.SyncProcessDefineValue.CompareDecision;
import com.zendavel.qsyncpro.process.SyncProcessDefineValue.CompareResult;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam.SyncType;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Usually reached through getInstance, though the public constructor also allows separate
 * instances; the Context is its only instance state, used for preferences, local files and the
 * folder sync and filter managers.
 */
public class SyncProcessHelper {

    /**
     * Context captured at construction; for the getInstance instance it is the one passed on the
     * very first call.
     */
    private Context mContext;
    /**
     * Process-wide instance created lazily by getInstance and never replaced afterwards.
     */
    private static SyncProcessHelper sInstance = null;
    /**
     * Message of the IllegalArgumentException thrown when syncProcess gets a null item.
     */
    private static final String ERROR_WRONG_ARGUMENTS = "Wrong arguments";

    /*
    * @usage get service layer instance
    * @param context: from activity or service
    * @return SyncProcessHelper instance
    * */
    public static SyncProcessHelper getInstance(Context context) {
        // Creates the instance on the first call only; later calls return it and ignore their
        // context argument, so every caller works with the context given first. There is no
        // locking around this null check.
        if (sInstance == null) {
            sInstance = new SyncProcessHelper(context);
        }
        return sInstance;

    }

    public SyncProcessHelper(Context context) {
        mContext = context;
    }

    /**
     * Presence values summed in syncProcess: a NAS item adds 1, a synced view record adds 2 and an
     * offline record adds 4, so each sum from 0 to 7 names one combination. Example: offline
     * record and NAS item present, synced view absent, gives 4 + 1 = 5, which is
     * ACTION_STATUS_OFFLINE_FILE_AND_NAS_FILE_EXIST.
     */
    private static final int ACTION_STATUS_ALL_FILE_NOT_EXIST = 0b000;
    private static final int ACTION_STATUS_NAS_FILE_EXIST = 0b001;
    private static final int ACTION_STATUS_SYNCED_VIEW_EXIST = 0b010;
    private static final int ACTION_STATUS_SYNCED_VIEW_AND_NAS_FILE_EXIST = 0b011;
    private static final int ACTION_STATUS_OFFLINE_FILE_EXIST = 0b100;
    private static final int ACTION_STATUS_OFFLINE_FILE_AND_NAS_FILE_EXIST = 0b0101;
    private static final int ACTION_STATUS_OFFLINE_FILE_AND_SYNCED_VIEW_EXIST = 0b0110;
    private static final int ACTION_STATUS_ALL_FILE_EXIST = 0b0111;
    private static final int ACTION_STATUS_SYNCED_VIEW_AND_NAS_FILE_EXIST_BUT_INFO_DIFF = 0b1000;
    private static final int ACTION_STATUS_OFFLINE_FILE_AND_NAS_FILE_EXIST_BUT_INFO_DIFF = 0b1001;
    private static final int ACTION_STATUS_OFFLINE_FILE_AND_SYNCED_VIEW_EXIST_BUT_INFO_DIFF = 0b1010;
    private static final int ACTION_STATUS_ALL_FILE_EXIST_BUT_INFO_DIFF = 0b1011;
    private static final int ACTION_STATUS_ALL_FILE_EXIST_BUT_SYNCED_VIEW_AND_NAS_FILE_THE_SAME = 0b1100;
    private static final int ACTION_STATUS_ALL_FILE_EXIST_BUT_OFFLINE_FILE_AND_NAS_FILE_THE_SAME = 0b1101;
    private static final int ACTION_STATUS_ALL_FILE_EXIST_BUT_OFFLINE_FILE_AND_SYNCED_VIEW_THE_SAME = 0b1110;

    /*
    * @usage check if the related logic table has data
    * @param fileItem: FileItem from fileBrowser or transferStatus...
    * @param qclSession: related account's session, to get server's UniqueId
    * @return CompareDecision: DOWNLOAD/UPLOAD/RENAME... which logic will be used to next transfer process
    * */
    @Deprecated
    @non_UiThread
    protected CompareDecision syncProcess(FileItem fileItem, QCL_Session qclSession) {
        // Passes null for the NAS output array, so the fetched NAS item is not handed back to the
        // caller.
        return syncProcess(fileItem, qclSession, null);
    }

    /*
     * @usage check if the related logic table has data(may fetching NAS file info from server, so only available in non-UI thread)
     * @param fileItem: FileItem from fileBrowser or transferStatus...
     * @param qclSession: related account's session, to get server's UniqueId and used in related table query
     * @param fileItemNasArray: pass to get retrieved NAS's file info
     * @return CompareDecision: DOWNLOAD/UPLOAD/RENAME... which logic will be used to next transfer process
     * */
    @Deprecated
    @non_UiThread
    public CompareDecision syncProcess(FileItem fileItem, QCL_Session qclSession, FileItem[] fileItemNasArray) {

        // A null item is rejected with an exception, while a null session just yields NOT_THING
        // two steps below.
        if (fileItem == null) {
            throw new IllegalArgumentException(ERROR_WRONG_ARGUMENTS);
        }

        CompareDecision compareDecision = CompareDecision.NOT_THING;
        // Filled by the NAS lookup; its error code is read together with responseStatus to tell a
        // missing NAS file from other failures.
        QBW_CommandResultController commandResultController = new QBW_CommandResultController();
        if (qclSession == null) {
            return CompareDecision.NOT_THING;
        }
        // The offline record is looked up by the item's remote folder and name under the session's
        // server account; it also supplies the local download path that the local-file check
        // needs.
        FileItem fileItemO = getOfflineFileInfo(fileItem.getTargetPath(), fileItem.getName(), qclSession.getServer());
        // getLocalActualFileInfo rewrites name, size and times on the item it receives, so it is
        // given a new FileItem built from fileItemO rather than fileItemO itself, leaving the
        // stored record's values for the comparisons below.
        FileItem fileItemL = getLocalActualFileInfo(new FileItem(fileItemO));
        // Single-element array used as an out parameter; the NAS lookup writes its response status
        // into element 0, which stays 0 if the lookup returns before contacting the NAS.
        int[] responseStatus = new int[1];
        FileItem fileItemN = getNasFileInfo(fileItem, qclSession, responseStatus, commandResultController);

        // Optional out parameter: the fetched NAS item, possibly null, goes back to the caller in
        // element 0 when the array has room for it.
        if (fileItemNasArray != null && fileItemNasArray.length > 0)
            fileItemNasArray[0] = fileItemN;

        // The synced view record is found by the same remote folder and name as the offline
        // record.
        FileItem fileItemS = getSyncedViewInfo(fileItem.getTargetPath(), fileItem.getName(), qclSession.getServer());
        DebugLog.log(String.format("[SYNC] - syncProcess, O:%s, L:%s, N:%s, S:%s", fileItemO, fileItemL, fileItemNasArray, fileItemS));

        // Without a session id no result is used, even though for a non-null session the table and
        // NAS lookups above have already run.
        if (qclSession == null || qclSession.getSid() == null || qclSession.getSid().isEmpty()) {
            //session expired or not initialed yet, so abort the search of related table
            return CompareDecision.NOT_THING;
        } else {
            // Status 5 ends the comparison: with error code 81, which the four-argument overload
            // and isFileOnNas treat as a file not found on the NAS, the result is
            // NAS_FILE_NON_EXIST; with any other code it is NOT_THING, so nothing is transferred.
            if (responseStatus[0] == 5) {
                return commandResultController.getErrorCode() == 81 ? CompareDecision.NAS_FILE_NON_EXIST : CompareDecision.NOT_THING;
            }

            //Special process for folder type
            if (fileItemO != null && fileItemL == null) {
                // An offline record whose local file is gone forces a download before any presence
                // sum or NAS comparison is made.
                return CompareDecision.DOWNLOAD_FORCE;
            }else if (CommonResource.isFolderType(fileItem.getType()) &&
                    fileItemL != null && responseStatus[0] == 2) { //Folder exists at NAS and local
                // A folder present locally with NAS status 2 has the NAS item's size and time and
                // the local folder's modify time written to all three tables, and counts as
                // identical without entering the switch.
                updateTableTimeAndSize(mContext, qclSession.getServer(), fileItemN, fileItemL.getLocalLastModifyTime());
                compareDecision = CompareDecision.IDENTICAL;
                return compareDecision;
            }

            // Builds the 0 to 7 presence sum; in this overload the NAS bit depends only on
            // fileItemN being non-null.
            int actionStatus = ACTION_STATUS_ALL_FILE_NOT_EXIST;
            actionStatus = fileItemN != null ? actionStatus + ACTION_STATUS_NAS_FILE_EXIST : actionStatus;
            actionStatus = fileItemS != null ? actionStatus + ACTION_STATUS_SYNCED_VIEW_EXIST : actionStatus;
            actionStatus = fileItemO != null ? actionStatus + ACTION_STATUS_OFFLINE_FILE_EXIST : actionStatus;

            // Each sum from 0 to 7 has its own case, so the result always comes from one of them.
            switch (actionStatus) {
                case ACTION_STATUS_ALL_FILE_NOT_EXIST:
                    compareDecision = CompareDecision.NOT_THING;
                    break;

                case ACTION_STATUS_NAS_FILE_EXIST:
                    compareDecision = CompareDecision.DOWNLOAD;
                    break;

                case ACTION_STATUS_SYNCED_VIEW_EXIST:
                    compareDecision = CompareDecision.DELETE_SYNCED_VIEW;
                    break;

                case ACTION_STATUS_SYNCED_VIEW_AND_NAS_FILE_EXIST:
                    // Synced view and NAS item without an offline record: if name, time or size
                    // differ the NAS copy is downloaded, otherwise the decision is
                    // DELETE_NAS_FILE.
                    if (checkFile(fileItemS, fileItemN) == CompareResult.NON_EQUAL) {
                        compareDecision = CompareDecision.DOWNLOAD;
                    }else
                        compareDecision = CompareDecision.DELETE_NAS_FILE;
                    break;

                case ACTION_STATUS_OFFLINE_FILE_EXIST:
                    compareDecision = CompareDecision.UPLOAD;
                    break;

                case ACTION_STATUS_OFFLINE_FILE_AND_NAS_FILE_EXIST:
                    // For a folder, checkFolder compares the offline record's remote folder with
                    // the NAS item's path, giving UPLOAD when they differ and NOT_THING when they
                    // match. For a file, any difference in name, time or size is a CONFLICT, while
                    // a full match only needs the synced view refreshed.
                    if (CommonResource.isFolderType(fileItemO.getType()))
                        compareDecision = checkFolder(fileItemO, fileItemN) == CompareResult.NON_EQUAL ? CompareDecision.UPLOAD : CompareDecision.NOT_THING;
                    else
                        compareDecision = checkFile(fileItemO, fileItemN) == CompareResult.NON_EQUAL ? CompareDecision.CONFLICT : CompareDecision.UPDATE_SYNCED_VIEW;
                    break;

                case ACTION_STATUS_OFFLINE_FILE_AND_SYNCED_VIEW_EXIST:
                    // Offline record and synced view without a NAS item: a mismatch between them
                    // gives UPLOAD, a match gives DELETE_LOCAL_FILE.
                    if (checkFile(fileItemO, fileItemS) == CompareResult.NON_EQUAL) {
                        compareDecision = CompareDecision.UPLOAD;
                    }else
                        compareDecision = CompareDecision.DELETE_LOCAL_FILE;
                    break;

                case ACTION_STATUS_ALL_FILE_EXIST:
                    // All three exist. checkItem compares time and size before the name, so
                    // NON_EQUAL_NAME means same time and size under a different name, which is
                    // what the two rename branches look for.
                    CompareResult compareResultOS = checkItem(fileItemO, fileItemS);
                    CompareResult compareResultSN = checkItem(fileItemS, fileItemN);
                    CompareResult compareResultON = checkItem(fileItemO, fileItemN);
                    DebugLog.log(String.format("[SYNC] - syncProcess compare, O.S:%s, S.N:%s, O.N:%s, L:%s", compareResultOS, compareResultSN, compareResultON, fileItemL));

                    // O matches S but N carries another name with the same time and size: fileItem
                    // gets an original path from O's name and a new path from N's name, both in
                    // O's local download folder, for a local rename.
                    if (compareResultOS == CompareResult.EQUAL && compareResultSN == CompareResult.NON_EQUAL_NAME) {
                        fileItem.setOriginalPath(SyncUtils.formatPath(fileItemO.getDownloadDestPath(), fileItemO.getName()));
                        fileItem.setPath(SyncUtils.formatPath(fileItemO.getDownloadDestPath(), fileItemN.getName()));
                        compareDecision = CompareDecision.RENAME_LOCAL;
                    } else if (compareResultOS == CompareResult.NON_EQUAL_NAME && checkItem(fileItemS, fileItemN) == CompareResult.EQUAL) {
                        fileItem.setOriginalPath(SyncUtils.formatPath(fileItemN.getTargetPath(), fileItemN.getName()));
                        fileItem.setPath(SyncUtils.formatPath(fileItemN.getTargetPath(), fileItemO.getName()));
                        compareDecision = CompareDecision.RENAME;
                    } else if (compareResultOS == CompareResult.EQUAL && compareResultSN == CompareResult.NON_EQUAL) {
                        // Offline record and synced view agree but the NAS content changed, so the
                        // NAS copy is downloaded over the local one.
                        compareDecision = CompareDecision.DOWNLOAD_FORCE;
                    } else if (compareResultOS == CompareResult.NON_EQUAL && compareResultSN == CompareResult.EQUAL) {
                        // The offline record changed since the synced view while the NAS still
                        // matches the synced view, so the local side is uploaded.
                        compareDecision = CompareDecision.UPLOAD;
                    } else if (compareResultON == CompareResult.EQUAL && compareResultSN == CompareResult.NON_EQUAL) {
                        // Offline record already matches the NAS and only the synced view differs,
                        // so just the synced view is refreshed.
                        compareDecision = CompareDecision.UPDATE_SYNCED_VIEW;
                    } else if (compareResultON == CompareResult.NON_EQUAL && compareResultSN == CompareResult.NON_EQUAL && compareResultOS == CompareResult.NON_EQUAL) {
                        // All three pairs differ, so both sides changed independently.
                        compareDecision = CompareDecision.CONFLICT;
                    } else if (fileItemL == null) {
                        compareDecision = CompareDecision.DOWNLOAD;
                    } else {
                        compareDecision = CompareDecision.IDENTICAL;
                    }
                    break;

                default:
                    break;
            }
        }
        return compareDecision;
    }

    /**
     * Current form of the comparison. Unlike the deprecated overload it requires a non-empty
     * session id before any lookup, reports through existedFlag whether the NAS item counts as
     * existing, can stop with NAS_FILE_ABNORMAL or OVER_FILE_SIZE, sets the NAS bit from the
     * response status instead of the returned item, and settles the all-exist tie with local
     * modify times and the item's pending action.
     */
    @non_UiThread
    public CompareDecision syncProcess(FileItem fileItem, QCL_Session qclSession, FileItem[] fileItemNasArray, Boolean[] existedFlag) {

        // A null item is rejected with an exception before any lookup.
        if (fileItem == null) {
            throw new IllegalArgumentException(ERROR_WRONG_ARGUMENTS);
        }

        CompareDecision compareDecision = CompareDecision.NOT_THING;
        // With no session or an empty session id nothing is looked up and the result stays
        // NOT_THING; existedFlag and fileItemNasArray are then left untouched.
        if (qclSession != null && SyncUtils.isStringNotEmpty(qclSession.getSid())) {
            QBW_CommandResultController commandResultController = new QBW_CommandResultController();
            int[] responseStatus = new int[1];
            FileItem fileItemO = getOfflineFileInfo(fileItem.getTargetPath(), fileItem.getName(), qclSession.getServer());
            // A new FileItem built from fileItemO is passed because getLocalActualFileInfo
            // overwrites name, size and times on its argument.
            FileItem fileItemL = getLocalActualFileInfo(new FileItem(fileItemO));
            FileItem fileItemN = getNasFileInfo(fileItem, qclSession, responseStatus, commandResultController);


            // The NAS item is handed back before any early return below, so callers receive it
            // even for NAS_FILE_ABNORMAL, OVER_FILE_SIZE or NOT_THING.
            if (fileItemNasArray != null && fileItemNasArray.length > 0) {
                fileItemNasArray[0] = fileItemN;
            }

            // Synced view record by the same remote folder and name as the offline record.
            FileItem fileItemS = getSyncedViewInfo(fileItem.getTargetPath(), fileItem.getName(), qclSession.getServer());

            // Statuses 3 to 12, other than 5, combined with error code 81 end the comparison as
            // NAS_FILE_ABNORMAL. The status is written onto the returned NAS item, which is also
            // the one stored in fileItemNasArray[0], when there is one.
            if (responseStatus[0] >= 3 && responseStatus[0] <= 12 && responseStatus[0] != 5 && commandResultController.getErrorCode() == 81) {
                compareDecision = CompareDecision.NAS_FILE_ABNORMAL;
                if (fileItemN != null)
                    fileItemN.setTransferStatus(responseStatus[0]);
                return compareDecision;
            }

            // Set only when the NAS reply counts as usable; it decides the NAS bit of the presence
            // sum instead of fileItemN.
            boolean necessaryCheckExistenceNas;
            // Status 5 with error code 81 means the NAS file is missing; the comparison goes on
            // with the NAS bit off, so, for example, an offline record alone with no synced view
            // still yields UPLOAD.
            if (responseStatus[0] == 5 && commandResultController.getErrorCode() == 81) { //NAS file not found
                necessaryCheckExistenceNas = false;
                if (existedFlag != null && existedFlag.length > 0)
                    existedFlag[0] = false;

            } else if (responseStatus[0] == 5 && commandResultController.getErrorCode() != 81) { //other error occurred
                // Status 5 with another error code ends with NOT_THING yet reports existedFlag
                // true, so callers do not treat an unclear failure as a missing file.
                if (existedFlag != null && existedFlag.length > 0)
                    existedFlag[0] = true;
                return CompareDecision.NOT_THING;
            } else { //everything is fine.
                // Any other status counts the NAS item as present for the presence sum and for the
                // size check below.
                necessaryCheckExistenceNas = true;
                if (existedFlag != null && existedFlag.length > 0)
                    existedFlag[0] = true;
            }


            // Files whose NAS size exceeds the limit stored in preferences are not compared
            // further and return OVER_FILE_SIZE; an empty size skips the check, and a non-empty
            // size must parse as a long.
            if (necessaryCheckExistenceNas && !fileItemN.isFolderType()) {
                // The limit comes from the app's private preferences file; when it was never
                // written the default constant is used.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                //file size over maximum, no transfer.
                if(SyncUtils.isStringNotEmpty(fileItemN.getSize()) && Long.parseLong(fileItemN.getSize())> sharedPreferences.getLong("folder_sync_file_over_size_limitation", 53687091200000L))
                    return CompareDecision.OVER_FILE_SIZE;
            }

            DebugLog.log(String.format("[SYNC] - syncProcess, O:%s, L:%s, N:%s, S:%s", fileItemO, fileItemL, fileItemNasArray, fileItemS));

            //File:
            if (fileItemO != null && fileItemL == null) {
                // As in the deprecated overload, an offline record without a local file forces a
                // download before the switch; so in the switch below, whenever an offline record
                // exists a local file exists too.
                return CompareDecision.DOWNLOAD_FORCE;
            }else if (CommonResource.isFolderType(fileItem.getType()) &&
                    fileItemL != null && responseStatus[0] == 2) { //Folder exists at NAS and local
                // A folder present locally with NAS status 2 has its size and times refreshed in
                // all three tables and counts as identical.
                updateTableTimeAndSize(mContext, qclSession.getServer(), fileItemN, fileItemL.getLocalLastModifyTime());
                compareDecision = CompareDecision.IDENTICAL;
                return compareDecision;
            }

            int actionStatus = ACTION_STATUS_ALL_FILE_NOT_EXIST;
            // The NAS bit follows necessaryCheckExistenceNas, so any status other than 5 counts as
            // present even if no NAS item came back.
            actionStatus = necessaryCheckExistenceNas ? actionStatus + ACTION_STATUS_NAS_FILE_EXIST : actionStatus;
            // A synced view row without a local modify time is treated as absent;
            // parseSyncedViewInfo turns a null column into "", which isStringNotEmpty rejects.
            actionStatus = (fileItemS != null && SyncUtils.isStringNotEmpty(fileItemS.getLocalLastModifyTime())) ? actionStatus + ACTION_STATUS_SYNCED_VIEW_EXIST : actionStatus;
            actionStatus = fileItemO != null ? actionStatus + ACTION_STATUS_OFFLINE_FILE_EXIST : actionStatus;

            switch (actionStatus) {
                case ACTION_STATUS_ALL_FILE_NOT_EXIST:
                    compareDecision = CompareDecision.NOT_THING;
                    break;

                case ACTION_STATUS_NAS_FILE_EXIST:
                    compareDecision = CompareDecision.DOWNLOAD;
                    break;

                case ACTION_STATUS_SYNCED_VIEW_EXIST:
                    compareDecision = CompareDecision.DELETE_SYNCED_VIEW;
                    break;

                case ACTION_STATUS_SYNCED_VIEW_AND_NAS_FILE_EXIST:
                    if (checkFile(fileItemS, fileItemN) == CompareResult.NON_EQUAL) {
                        compareDecision = CompareDecision.DOWNLOAD;
                    }else
                        compareDecision = CompareDecision.DELETE_NAS_FILE;
                    break;

                case ACTION_STATUS_OFFLINE_FILE_EXIST:
                    compareDecision = CompareDecision.UPLOAD;
                    break;

                case ACTION_STATUS_OFFLINE_FILE_AND_NAS_FILE_EXIST:
                    // Folders with both an offline record and a NAS item only refresh the synced
                    // view; files still become a CONFLICT when name, time or size differ.
                    if (CommonResource.isFolderType(fileItemO.getType()))
                        compareDecision = CompareDecision.UPDATE_SYNCED_VIEW;
                    else
                        compareDecision = checkFile(fileItemO, fileItemN) == CompareResult.NON_EQUAL ? CompareDecision.CONFLICT : CompareDecision.UPDATE_SYNCED_VIEW;
                    break;

                case ACTION_STATUS_OFFLINE_FILE_AND_SYNCED_VIEW_EXIST:
                    // Offline record and synced view without a NAS item: folders and matching
                    // files give DELETE_LOCAL_FILE, while a file whose offline record differs from
                    // the synced view is a CONFLICT, where the deprecated overload chooses UPLOAD.
                    if (CommonResource.isFolderType(fileItemO.getType()))
                        compareDecision = CompareDecision.DELETE_LOCAL_FILE;
                    else
                        compareDecision = checkFile(fileItemO, fileItemS) == CompareResult.NON_EQUAL ? CompareDecision.CONFLICT : CompareDecision.DELETE_LOCAL_FILE;
                    break;


                case ACTION_STATUS_ALL_FILE_EXIST:
                    // Same three pairwise checks as the deprecated overload, each returning EQUAL,
                    // NON_EQUAL_NAME or NON_EQUAL.
                    CompareResult compareResultOS = checkItem(fileItemO, fileItemS);
                    CompareResult compareResultSN = checkItem(fileItemS, fileItemN);
                    CompareResult compareResultON = checkItem(fileItemO, fileItemN);
                    // Compares offline record and synced view by name, local modify time and size;
                    // it is read only in the final tie-break.
                    CompareResult compareResultOSL = checkFileForLocal(fileItemO, fileItemS);
                    DebugLog.log(String.format("[SYNC] - syncProcess compare, O.S:%s, S.N:%s, O.N:%s, O.S.L:%s, N:%s, L:%s", compareResultOS, compareResultSN, compareResultON, compareResultOSL, fileItemNasArray, fileItemL));
                    // The debug line reads fields of O, S and N directly; the catch keeps any
                    // failure there from interrupting the decision.
                    try{
                        DebugLog.log("20200806 - " + String.format("[SYNC] - O.time:%s, O.size:%s, S.time:%s, S.size:%s, N.time:%s, N.size:%s, f:%s", fileItemO.getTime(), fileItemO.getSize(), fileItemS.getTime(), fileItemS.getSize(), fileItemN.getTime(), fileItemN.getSize(), fileItemO.getName()));
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Same rename and transfer rules as the deprecated overload: the two rename
                    // branches rewrite fileItem's original and new paths as a side effect, so
                    // callers read the rename paths from the item they passed in.
                    if (compareResultOS == CompareResult.EQUAL && compareResultSN == CompareResult.NON_EQUAL_NAME) {
                        fileItem.setOriginalPath(SyncUtils.formatPath(fileItemO.getDownloadDestPath(), fileItemO.getName()));
                        fileItem.setPath(SyncUtils.formatPath(fileItemO.getDownloadDestPath(), fileItemN.getName()));
                        compareDecision = CompareDecision.RENAME_LOCAL;
                    } else if (compareResultOS == CompareResult.NON_EQUAL_NAME && checkItem(fileItemS, fileItemN) == CompareResult.EQUAL) {
                        // Rename on the NAS: both paths sit in N's remote folder, which
                        // getNasFileInfo copied onto N from the requested item.
                        fileItem.setOriginalPath(SyncUtils.formatPath(fileItemN.getTargetPath(), fileItemN.getName()));
                        fileItem.setPath(SyncUtils.formatPath(fileItemN.getTargetPath(), fileItemO.getName()));
                        compareDecision = CompareDecision.RENAME;
                    } else if (compareResultOS == CompareResult.EQUAL && compareResultSN == CompareResult.NON_EQUAL) {
                        compareDecision = CompareDecision.DOWNLOAD_FORCE;
                    } else if (compareResultOS == CompareResult.NON_EQUAL && compareResultSN == CompareResult.EQUAL) {
                        // The offline record changed while the NAS still matches the synced view,
                        // so the local side is uploaded.
                        compareDecision = CompareDecision.UPLOAD;
                    } else if (compareResultON == CompareResult.EQUAL && compareResultSN == CompareResult.NON_EQUAL) {
                        // The offline record already matches the NAS, so only the synced view is
                        // refreshed.
                        compareDecision = CompareDecision.UPDATE_SYNCED_VIEW;
                    } else if (compareResultON == CompareResult.NON_EQUAL && compareResultSN == CompareResult.NON_EQUAL && compareResultOS == CompareResult.NON_EQUAL) {
                        // All three pairs differ, so both sides changed independently.
                        compareDecision = CompareDecision.CONFLICT;
                    } else {
                        // Tie-break when no rule above fired. The local modify time comes from the
                        // actual file when it exists, otherwise from the offline record, and it
                        // and N's time are parsed as longs, so both must hold numbers.
                        long mLocalLastModifyTime = Long.parseLong(fileItemL != null ? fileItemL.getLocalLastModifyTime() : fileItemO.getLocalLastModifyTime());
                        // Matching name, local modify time and size between offline record and
                        // synced view mean the local file has not changed since the last sync, so
                        // nothing is done.
                        if (compareResultOSL == CompareResult.EQUAL) {
                            //LocalLastModifyTime has the priority over others.
                            compareDecision = CompareDecision.IDENTICAL;
                        } else if (Long.parseLong(fileItemN.getTime()) > mLocalLastModifyTime) {
                            // A NAS time later than the local modify time also counts as
                            // identical. Example: N time 1700 and local time 1600 give IDENTICAL
                            // here, while N time 1500 falls through to the pending-action check.
                            compareDecision = CompareDecision.IDENTICAL;
                        } else if (fileItemL == null) {
                            compareDecision = CompareDecision.DOWNLOAD_FORCE;
                        } else if ((fileItem.getActionTodo() == null ? TransferStatusDefineValue.ActionTodo.NONE : TransferStatusDefineValue.ActionTodo.valueOf(fileItem.getActionTodo())) == TransferStatusDefineValue.ActionTodo.UPLOAD) {
                            // Only a pending UPLOAD action recorded on the item forces an upload;
                            // a null action counts as NONE and, like any other value, ends as
                            // IDENTICAL. A non-null action string must name an ActionTodo
                            // constant, because valueOf throws otherwise.
                            compareDecision = CompareDecision.UPLOAD;
                        } else {
                            compareDecision = CompareDecision.IDENTICAL;
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        return compareDecision;
    }


    /**
     * Reports NAS presence as an int without returning the item: 0 when status 5 comes with error
     * code 81, -1 when status 5 comes with any other code, and 1 for every other status.
     */
    @non_UiThread
    public int isFileOnNas(FileItem fileItem, QCL_Session qclSession){
        int transStatus;
        int[] responseStatus = new int[1];
        QBW_CommandResultController commandResultController = new QBW_CommandResultController();
        getNasFileInfo(fileItem, qclSession, responseStatus, commandResultController);
        // An item with an empty remote folder returns 1, because the lookup returns early and
        // leaves the status at 0.
        if(responseStatus[0] == 5 && commandResultController.getErrorCode() == 81)
            transStatus = 0; //file not found at NAS
        else if(responseStatus[0] == 5 && commandResultController.getErrorCode() != 81)
            transStatus = -1; //other error
        else
            transStatus = 1; //File found at NAS

        return transStatus;
    }


    /**
     * Null on either side counts as NON_EQUAL. Time and size are compared as strings before the
     * name, so equal time and size with a different name give NON_EQUAL_NAME; for example time
     * "1000" and size "5" on both sides, named a.txt and b.txt.
     */
    private CompareResult checkItem(FileItem f1, FileItem f2) {
        if (f1 == null || f2 == null) {
            return CompareResult.NON_EQUAL;
        } else if (f1.getTime().equals(f2.getTime()) && f1.getSize().equals(f2.getSize())) {
            return f1.getName().equals(f2.getName()) ? CompareResult.EQUAL : CompareResult.NON_EQUAL_NAME;
        } else {
            return CompareResult.NON_EQUAL;
        }
    }

    /**
     * Strict variant: name, time and size must all match as strings, with no separate result for a
     * name-only difference.
     */
    protected CompareResult checkFile(FileItem f1, FileItem f2) {
        if (f1 == null || f2 == null) {
            return CompareResult.NON_EQUAL;
        } else {
            return f1.getName().equals(f2.getName()) && f1.getTime().equals(f2.getTime()) && f1.getSize().equals(f2.getSize()) ? CompareResult.EQUAL : CompareResult.NON_EQUAL;
        }
    }

    /**
     * Compares the first folder's remote target path with the second folder's path after formatDir
     * normalisation; times and sizes play no part.
     */
    private CompareResult checkFolder(FileItem folder1, FileItem folder2) {
        if (folder1 == null || folder2 == null) {
            return CompareResult.NON_EQUAL;
        } else {

            return SyncUtils.formatDir(folder1.getTargetPath()).equals(SyncUtils.formatDir(folder2.getPath())) ? CompareResult.EQUAL : CompareResult.NON_EQUAL;
        }
    }

    /**
     * Compares name, local last modify time and size.
     *
     * @param fileItemO offline item, must have localLastModifyTime
     * @param fileItemS synced view item, must have localLastModifyTime
     */
    protected final static CompareResult checkFileForLocal(FileItem fileItemO, FileItem fileItemS) {
        // A missing local modify time on either side counts as NON_EQUAL, so an item without a
        // recorded local time never counts as unchanged.
        if (fileItemO == null || fileItemS == null || fileItemO.getLocalLastModifyTime() == null || fileItemS.getLocalLastModifyTime() == null) {
            return CompareResult.NON_EQUAL;
        } else {
            return fileItemO.getName().equals(fileItemS.getName()) && fileItemO.getLocalLastModifyTime().equals(fileItemS.getLocalLastModifyTime()) && fileItemO.getSize().equals(fileItemS.getSize()) ? CompareResult.EQUAL : CompareResult.NON_EQUAL;
        }
    }

    private interface SyncProcessResultCallback {
    }
    /*
    * @usage get file info from nas
    * @param isFolderType: if fileItem is Folder or not
    * @param targetPath : filterItem's target path
    * @param fileName : filterItem's name
    * @param qclSession: related account's session
    * @return fileItem : related nas's info
    * */
    @non_UiThread
    public FileItem getNasFileInfo(boolean isFolderType, @NonNull String targetPath, @NonNull String fileName, QCL_Session qclSession, @NonNull int[] errorCode, QBW_CommandResultController commandResultController) {
        // An empty or null remote folder returns null without contacting the NAS and without
        // writing the status array, so element 0 keeps the caller's value.
        if (targetPath == null || targetPath.equals("")) return null;
        // The status array goes straight to ListController, whose reply syncProcess reads from
        // element 0, with error details in commandResultController.
        return ListController.getMediaFileMoreInfo(qclSession, mContext, isFolderType, targetPath, fileName, true, null, errorCode, commandResultController);
    }

    /*
    * @usage get nas file info of the item
    * @param fileItem : filterItem need to check
    * @param qclSession: related account's session
    * @return FileItem: related nas's info
    * */
    @non_UiThread
    public FileItem getNasFileInfo(FileItem fileItem, QCL_Session qclSession, @NonNull int[] status, QBW_CommandResultController commandResultController) {
        if (fileItem == null) {
            return null;
        }

        String targetPath = fileItem.getTargetPath();
        String name = fileItem.getName();
        // Folder handling follows the requested item's type, not anything returned by the NAS.
        FileItem nasFileItem = getNasFileInfo(CommonResource.isFolderType(fileItem.getType()), targetPath, name, qclSession, status, commandResultController);
        // The returned item gets the requested remote folder as its target path, which the
        // NAS-side rename branch of syncProcess builds its paths from.
        if( nasFileItem !=null){
            nasFileItem.setTargetPath(targetPath);
        }

        return nasFileItem;
    }



    /**
     * Returns the first matching offline row for this server account, or null when there is none
     * or reading fails; the cursor is closed in finally.
     */
    public FileItem getOfflineFileInfo(String fromPath, String fileName, QCL_Server qclServer) {
        OfflineFileInfoDatabaseManager offlineTable = OfflineFileInfoDatabaseManager.getInstance();
        Cursor cursor = offlineTable.query(qclServer.getNASUid(), qclServer.getNasUserId(), fromPath, fileName);
        FileItem fileItem = null;
        if (cursor != null) {
            try {
                // Only the first row is parsed even if the query matches several.
                if (cursor.moveToFirst()) {
                    fileItem = new FileItem();
                    fileItem = parseOfflineFileInfo(cursor);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return fileItem;
    }

    /**
     * Same lookup by explicit ids, but the loop parses every matching row and keeps the last one,
     * unlike the overload above which keeps the first.
     */
    public FileItem getOfflineFileInfo(String nasUid, String nasUserId, String fromPath, String fileName) {
        FileItem fileItem = null;

        OfflineFileInfoDatabaseManager offlineTable = OfflineFileInfoDatabaseManager.getInstance();
        Cursor cursor = null;

        try {
            cursor = offlineTable.query(nasUid, nasUserId, fromPath, fileName);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Each row replaces the previous result, so after the loop fileItem holds the
                    // last row.
                    do {
                        fileItem = parseOfflineFileInfo(cursor);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileItem;
    }

    /**
     * Lists offline rows under a folder prefix, queried by server unique id as well; when
     * includeAtRoot is false, items that SyncUtils.isAtRootSharedFolder places directly at a root
     * shared folder are left out. Returns an empty list on no match or failure.
     */
    public List<FileItem> getOfflineDirList(QCL_Server qclServer, String folderPath, boolean includeAtRoot) {
        List<FileItem> fileItemList = new ArrayList<>();
        String fileName = null;
        String fromPath = null;

        OfflineFileInfoDatabaseManager offlineTable = OfflineFileInfoDatabaseManager.getInstance();
        Cursor cursor = null;

        try {
            // The prefix query also takes the server unique id, which the single-item lookups
            // above do not pass.
            cursor = offlineTable.queryByStartWithFolder(qclServer.getUniqueID(), qclServer.getNASUid(), qclServer.getNasUserId(), folderPath);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FileItem item = parseOfflineFileInfo(cursor);
                        fromPath = item.getTargetPath();
                        fileName = item.getName();
                        // continue inside a do-while jumps to the loop condition, so moveToNext
                        // still runs and the skipped row does not stall the loop.
                        if (!includeAtRoot && SyncUtils.isAtRootSharedFolder(SyncUtils.formatPath(fromPath, fileName))) {
                            continue;
                        }
                        fileItemList.add(item);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileItemList;
    }

    /**
     * First matching synced view row for the server account, or null when there is none; the
     * cursor is closed in finally.
     */
    protected FileItem getSyncedViewInfo(String fromPath, String fileName, QCL_Server qclServer) {
        SyncedViewDatabaseManager syncedViewTable = SyncedViewDatabaseManager.getInstance();
        Cursor cursor = syncedViewTable.query(qclServer.getNASUid(), qclServer.getNasUserId(), fromPath, fileName);
        FileItem fileItem = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    fileItem = parseSyncedViewInfo(cursor);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return fileItem;
    }

    /**
     * Checks the real local file behind an offline record and rewrites the given item in place.
     * Returns null when there is no item, no download path or no file on disk.
     */
    private FileItem getLocalActualFileInfo(FileItem fileItem) {
        if (fileItem == null) {
            return null;
        }
        String path = fileItem.getDownloadDestPath();
        if (path == null) {
            return null;
        }
        // Folders use the download path itself; files append the recorded name to the download
        // folder after formatDir.
        path = CommonResource.isFolderType(fileItem.getType()) ? path : SyncUtils.formatDir(path) + fileItem.getName();
        QCL_File localFile = new QCL_File(mContext, path);
        if( localFile.exists() ) {
            // Directories get an empty name, files the on-disk name, which replaces the recorded
            // one.
            if( localFile.isDirectory() ) {
                fileItem.setName("");
            } else {
                fileItem.setName(localFile.getName());
            }

            // Size always comes from the file's length on disk.
            fileItem.setSize(Long.toString(localFile.length()));
            // A recorded time is kept and only an empty one is filled from the local file, while
            // the local modify time is always replaced by the file's.
            if (!SyncUtils.isStringNotEmpty(fileItem.getTime())) {
                fileItem.setTime(String.valueOf(localFile.lastModified()));
            }
            fileItem.setLocalLastModifyTime(String.valueOf(localFile.lastModified()));
        } else {
            // A missing file yields null, which syncProcess reads as no local copy.
            fileItem = null;
        }
        return fileItem;
    }

    /**
     * Chains the offline lookup and the local-file check, returning null if either finds nothing.
     */
    protected FileItem getLocalActualFileInfo(String fromPath, String fileName, QCL_Server qclServer) {
        FileItem fileItem = getOfflineFileInfo(fromPath, fileName, qclServer);
        fileItem = getLocalActualFileInfo(fileItem);
        return fileItem;
    }

    /**
     * removeOfflineFileInfo
     *
     * @param fileItem
     */
    protected void removeOfflineFileInfo(FileItem fileItem, QCL_Server qclServer, boolean isNasDeleted) {
        // The local file is handled first because deleteLocalActualFile finds its path through the
        // offline record, which the next lines delete.
        deleteLocalActualFile(fileItem.getTargetPath(), fileItem.getName(), qclServer, isNasDeleted);
        OfflineFileInfoDatabaseManager offlineTable = OfflineFileInfoDatabaseManager.getInstance();
        offlineTable.delete(qclServer.getUniqueID(), qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName());
    }

    /**
     * removeOfflineFileInfo
     *
     * @param targetPath
     * @param fileName
     */
    public void removeOfflineFileInfo(boolean deleteActualFile, String targetPath, String fileName, QCL_Server qclServer, boolean isNasDeleted) {
        // Same order as above: the offline row must still exist while the local path is looked up.
        if (deleteActualFile) {
            deleteLocalActualFile(targetPath, fileName, qclServer, isNasDeleted);
        }
        OfflineFileInfoDatabaseManager offlineTable = OfflineFileInfoDatabaseManager.getInstance();
        offlineTable.delete(qclServer.getUniqueID(), qclServer.getNASUid(), qclServer.getNasUserId(), targetPath, fileName);
    }

    /**
     * removeSyncedViewByLocal
     *
     * @param fileItem
     */
    protected synchronized int removeSyncedViewByLocal(FileItem fileItem, QCL_Server qclServer) {
        int count = 0;
        boolean isFolder = CommonResource.isFolderType(fileItem.getType());
        String path = SyncUtils.formatDir(fileItem.getDownloadDestPath());
        SyncedViewDatabaseManager syncedViewTable = SyncedViewDatabaseManager.getInstance();
        // The local folder goes through formatDir before matching, as in the other ByLocal
        // removals; the count is the synced view rows deleted.
        count = syncedViewTable.deleteByLocalPath(isFolder, qclServer.getNASUid(), qclServer.getNasUserId(), path, fileItem.getName());
        return count;
    }

    protected synchronized int removeFileInfoByLocal(FileItem fileItem, QCL_Server qclServer) {
        int count = 0;
        boolean isFolder = CommonResource.isFolderType(fileItem.getType());
        String path = SyncUtils.formatDir(fileItem.getDownloadDestPath());
        OfflineFileInfoDatabaseManager offlineTable = OfflineFileInfoDatabaseManager.getInstance();
        // The returned count covers only the offline table; the synced view rows removed next are
        // not counted.
        count = offlineTable.deleteByLocalPath(isFolder, qclServer.getNASUid(), qclServer.getNasUserId(), path, fileItem.getName());
        SyncedViewDatabaseManager syncedViewTable = SyncedViewDatabaseManager.getInstance();
        syncedViewTable.deleteByLocalPath(isFolder, qclServer.getNASUid(), qclServer.getNasUserId(), path, fileItem.getName());
        return count;
    }

    /**
     * Removes the records of a local path from the offline, synced view and transfer tables.
     *
     * @param fileItem
     * @param qclServer
     * @param useFolderType
     * @return count removed from the offline table
     */
    public synchronized int removeAllFileInfoByLocal(FileItem fileItem, QCL_Server qclServer, boolean useFolderType) {
        // A missing item or server removes nothing and returns 0.
        if (fileItem == null || qclServer == null) {
            return 0;
        }

        // With useFolderType false every item is passed as a file, regardless of its type.
        boolean isFolder = useFolderType ? CommonResource.isFolderType(fileItem.getType()) : false;
        String path = SyncUtils.formatDir(fileItem.getDownloadDestPath());

        OfflineFileInfoDatabaseManager offlineTable = OfflineFileInfoDatabaseManager.getInstance();
        // Only this count is returned; the synced view and transfer deletes below are not added to
        // it.
        int count = offlineTable.deleteByLocalPath(isFolder, qclServer.getNASUid(), qclServer.getNasUserId(), path, fileItem.getName());

        SyncedViewDatabaseManager syncedViewTable = SyncedViewDatabaseManager.getInstance();
        syncedViewTable.deleteByLocalPath(isFolder, qclServer.getNASUid(), qclServer.getNasUserId(), path, fileItem.getName());

        QsyncTransferDatabaseManager qsyncTransferTable = QsyncTransferDatabaseManager.getInstance();
        qsyncTransferTable.deleteByLocalPath(isFolder, qclServer.getNASUid(), qclServer.getNasUserId(), path, fileItem.getName());
        return count;
    }

    /**
     * Removes the records of a remote path from all related tables.
     *
     * @param isFolder
     * @param targetPath
     * @param qclServer
     * @return count removed from the offline table
     */
    public synchronized int removeAllFileInfoByRemote(boolean isFolder, String targetPath, QCL_Server qclServer, boolean containRootParentFolder) {
        // Splits the remote path for the per-table deletes. Example: "/Share/docs/a.txt" gives
        // fromPath "/Share/docs/" and name "a.txt"; a folder path with a trailing separator such
        // as "/Share/docs/" gives name "".
        String fromPath = FilenameUtils.getFullPath(targetPath);
        String name = FilenameUtils.getName(targetPath);
        OfflineFileInfoDatabaseManager offlineTable = OfflineFileInfoDatabaseManager.getInstance();
        int count = offlineTable.deleteByRemotePath(isFolder, qclServer.getNASUid(), qclServer.getNasUserId(), fromPath, name);
        SyncedViewDatabaseManager syncedViewTable = SyncedViewDatabaseManager.getInstance();
        syncedViewTable.deleteByRemotePath(isFolder, qclServer.getNASUid(), qclServer.getNasUserId(), fromPath, name);
        QsyncTransferDatabaseManager qsyncTransferTable = QsyncTransferDatabaseManager.getInstance();
        qsyncTransferTable.deleteByRemotePath(isFolder, qclServer.getNASUid(), qclServer.getNasUserId(), fromPath, name);
        // The smart delete table and the filter blacklist are matched by the full remote path and
        // the server unique id rather than by folder and name.
        SmartDeleteDatabaseManager.getInstance().deleteByRemotePath("removeAllFileInfoByRemote",
                isFolder, qclServer.getUniqueID(), targetPath);
        //Remove Blacklist when remove table
        FilterDirManager.getInstance(mContext).deleteBlackList(qclServer.getUniqueID(), targetPath, null);
        // The file update center delete also takes containRootParentFolder; the count returned is
        // still the offline table's alone.
        FileUpdateCenterDatabaseManager.getInstance().deleteByRemotePath(isFolder, containRootParentFolder, qclServer.getNASUid(), qclServer.getNasUserId(), fromPath, name);
        return count;
    }

    /**
    * For update task table
    * @param context
    * @param qclServer
    * @param fileItem
    * @return
    */
    public int updateOfflineTableTransferStatus(Context context, QCL_Server qclServer, FileItem fileItem) {
        return updateOfflineTableTransferStatus(context, qclServer, fileItem, null);
    }

    /**
     * updateOfflineTableTransferStatus
     *
     * @param context
     * @param fileItem
     */
    public int updateOfflineTableTransferStatus(Context context, QCL_Server qclServer, FileItem fileItem, String localLastModifyTime) {
        if (fileItem == null) {
            DebugLog.log("updateOfflineTableTransferStatus, file item is null");
            return 0;
        }

        ContentValues values = new ContentValues();
        OfflineFileInfoDatabaseManager offlineTable = OfflineFileInfoDatabaseManager.getInstance();
        // Only task status and pending action are written, plus the local modify time when one is
        // given.
        values.put("task_status", fileItem.getTransferStatus());
        values.put("task_todo", fileItem.getActionTodo());
        if( SyncUtils.isStringNotEmpty(localLastModifyTime) )
            values.put("local_file_last_modify_time", localLastModifyTime);

        // Matched by account, remote folder and name; the final flag is false here while the size
        // and time updates pass true.
        return offlineTable.update(values, qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName(), false);
    }

    public void insertFileItemIntoDb(Context context, QCL_Server qclServer, FileItem fileItem, TransferTaskParam.SyncType syncType, TransferStatusDefineValue.TypeCode typeCode) {
        // Defaults setOffline to 1.
        insertFileItemIntoDb(context, qclServer, fileItem, syncType, typeCode, 1);
    }

    public void insertFileItemIntoDb(Context context, QCL_Server qclServer, FileItem fileItem, TransferTaskParam.SyncType syncType, TransferStatusDefineValue.TypeCode typeCode, int setOffline) {

        if (fileItem == null) {
            return;
        }

        // Only folder sync and offline browse items are recorded; any other sync type is logged
        // and skipped.
        if (syncType != SyncType.FOLDER_SYNC && syncType != SyncType.OFFLINE_BROWSE) {
            DebugLog.log("Sync type is not available, value:" + syncType);
            return;
        }

        // Folder sync items are also skipped while folder sync is disabled.
        if (syncType == SyncType.FOLDER_SYNC && !SyncFileManager.getInstance(mContext).isEnableFolderSync()) {
            return;
        }

        ContentValues values = new ContentValues();
        String actionTodo = fileItem.getActionTodo();
        // Items pending deletion are never recorded or updated.
        if (String.valueOf(TransferStatusDefineValue.ActionTodo.DELETE).equals(actionTodo) || String.valueOf(TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL).equals(actionTodo)) {
            return;
        }

        OfflineFileInfoDatabaseManager offlineTable = null;
        // Renames keep their previous path in old_path, in both the update and the insert branch.
        if (String.valueOf(TransferStatusDefineValue.ActionTodo.RENAME).equals(actionTodo) || String.valueOf(TransferStatusDefineValue.ActionTodo.RENAME_AT_LOCAL).equals(actionTodo)) {
            values.put("old_path", fileItem.getOriginalPath());
        }
        values.put("folder_sync_type", syncType.ordinal());//Check is Sync type or offline model
        // setOffline is stored only for values up to 1; larger values leave the column out of both
        // update and insert.
        if(setOffline <= 1) // Only update offline data
        {
            boolean isFolder = CommonResource.isFolderType(fileItem.getType());
            values.put("setOffline", setOffline);
        }

        offlineTable = OfflineFileInfoDatabaseManager.getInstance();
        // An existing row for this account, folder, name and sync type is updated with just the
        // few values collected so far, and the method returns; size, times, paths and status are
        // set only on a new row.
        if (offlineTable.queryFileExistIgnoreEnable(qclServer.getUniqueID(), qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName(), syncType.ordinal())) {
            offlineTable.update(values, qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName(), true);
            return;
        } else {
            //New Record
            values.put("server_unique_id", qclServer.getUniqueID());
            values.put("server_name", qclServer.getName());
            values.put("nas_uid", qclServer.getNASUid());
            values.put("NasUserUid", qclServer.getNasUserId());
            values.put("device_wiped", qclServer.isDeviceWiped() ? "1" : "0");
            // A missing, zero or negative size is stored as "0"; a non-empty size must parse as a
            // long.
            if (SyncUtils.isStringNotEmpty(fileItem.getSize()) && Long.parseLong(fileItem.getSize())>0)
                values.put("file_size", fileItem.getSize());
            else {
                values.put("file_size", "0");
            }

            if(SyncUtils.isStringNotEmpty(fileItem.getTime()))
                values.put("modify_time",fileItem.getTime());

            if( SyncUtils.isStringNotEmpty(fileItem.getLocalLastModifyTime()))
                values.put("local_file_last_modify_time", fileItem.getLocalLastModifyTime());
            values.put("file_name", fileItem.getName());
            values.put("extension", fileItem.getExtension());
            values.put("from_path", fileItem.getTargetPath());
            values.put("insert_time", QCL_HelperUtil.getUTCDateTimeNow());
            values.put("complete_time", fileItem.getCompleteTime());

            if (!fileItem.getName().equals("")) {
                values.put("file_name", fileItem.getName());
            }

            values.put("extension", fileItem.getExtension());
            if (SyncUtils.isStringNotEmpty(fileItem.getTargetPath())) {
                values.put("from_path", fileItem.getTargetPath());
                // For folders, updateParentDir also stores the parent of the remote folder.
                updateParentDir(fileItem, values);
            }
            if (SyncUtils.isStringNotEmpty(fileItem.getDownloadDestPath())) {
                values.put("to_path", fileItem.getDownloadDestPath());
            }

            if( SyncUtils.isStringNotEmpty(fileItem.getDisplayPath()))
                values.put("display_path", fileItem.getDisplayPath());

            values.put("task_status", fileItem.getTransferStatus());
            if (SyncUtils.isStringNotEmpty(fileItem.getType())) {
                values.put("content_type", fileItem.getType());
            }

            values.put("link_id", fileItem.getLinkID());
            values.put("task_todo", fileItem.getActionTodo());

            if (typeCode != null) {
                // Any type code other than TYPE_SYNC_DOWNLOAD is recorded as "Upload"; a null type
                // code leaves task_action unset.
                values.put("task_action", typeCode == TypeCode.TYPE_SYNC_DOWNLOAD ? "Download" : "Upload");
            }
        }
        offlineTable.insert(values);
    }

    public void updateParentDir(FileItem fileItem, ContentValues contentValues){
        // Only folders get parent_dir. Example: target path "/Share/docs/sub/" becomes
        // "/Share/docs/sub" and then "/Share/docs/"; without the trailing separator,
        // "/Share/docs/sub" would yield "/Share/" instead.
        if (CommonResource.isFolderType(fileItem.getType())) {
            String parentDir = FilenameUtils.getFullPath(FilenameUtils.getFullPathNoEndSeparator(fileItem.getTargetPath()));
            contentValues.put("parent_dir", parentDir);
        }
    }

    public void insertFileItemToSyncedView(Context context, QCL_Server qclServer, FileItem fileItem, TransferTaskParam.SyncType syncType) {
        // The public entry always checks for an existing row first, so repeated calls do not add
        // duplicates.
        insertFileItemToSyncedView(context, true, qclServer, fileItem, syncType);
    }

    private void insertFileItemToSyncedView(Context context, boolean doubleCheck, QCL_Server qclServer, FileItem fileItem, TransferTaskParam.SyncType syncType) {
        if (fileItem == null) {
            return;
        }

        // As for the offline table, folder sync items are skipped while folder sync is disabled.
        if (syncType == SyncType.FOLDER_SYNC && !SyncFileManager.getInstance(mContext).isEnableFolderSync()) {
            return;
        }

        SyncedViewDatabaseManager syncedViewTable = SyncedViewDatabaseManager.getInstance();

        //Double Check
        if (doubleCheck && syncedViewTable.queryFileExist(qclServer.getUniqueID(), qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName(), syncType.ordinal())) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("folder_sync_type", syncType.ordinal());
        values.put("server_unique_id", qclServer.getUniqueID());
        values.put("server_name", qclServer.getName());
        values.put("nas_uid", qclServer.getNASUid());
        values.put("NasUserUid", qclServer.getNasUserId());

        // A missing size is stored as "0"; unlike the offline insert, a zero or negative size
        // string is stored as it is.
        if (SyncUtils.isStringNotEmpty(fileItem.getSize()))
            values.put("file_size", fileItem.getSize());
        else {
            values.put("file_size", "0");
        }

        if(SyncUtils.isStringNotEmpty(fileItem.getTime()))
            values.put("modify_time",fileItem.getTime());

        values.put("extension", fileItem.getExtension());
        values.put("from_path", fileItem.getTargetPath());
        values.put("insert_time", QCL_HelperUtil.getUTCDateTimeNow());


        // A null name becomes "" so the row always has a file_name value.
        if (fileItem.getName() != null) {
            values.put("file_name", fileItem.getName());
        } else {
            values.put("file_name", "");
        }

        values.put("extension", fileItem.getExtension());

        // Both the remote folder and the download path must be non-null here, because equals is
        // called on them directly.
        if (!fileItem.getTargetPath().equals("")) {
            values.put("from_path", fileItem.getTargetPath());
        }
        if (!fileItem.getDownloadDestPath().equals("")) {
            values.put("to_path", fileItem.getDownloadDestPath());
        }

        values.put("content_type", fileItem.getType());
        syncedViewTable.insert(values);
    }


    /*
    * @usage update size and time in offline, synced view and transfer tables
    * @param context: context
    * */
    public void updateTableTimeAndSize(Context context, QCL_Server qclServer, FileItem fileItem, String localLastModifyTime) {
        // Writes the same size and time values to the offline, synced view and transfer tables,
        // each matched by account, remote folder and name. Size is written only when it parses
        // above zero and each time only when non-empty, so empty inputs leave existing columns
        // untouched; nothing is inserted when no row matches.
        ContentValues values = new ContentValues();
        if (SyncUtils.isStringNotEmpty(fileItem.getSize()) && Long.parseLong(fileItem.getSize()) > 0)
            values.put("file_size", fileItem.getSize());
        if(SyncUtils.isStringNotEmpty(fileItem.getTime()))
            values.put("modify_time", fileItem.getTime());
        if( SyncUtils.isStringNotEmpty(localLastModifyTime))
            values.put("local_file_last_modify_time", localLastModifyTime);

        OfflineFileInfoDatabaseManager offlineFileInfoDatabaseManager = OfflineFileInfoDatabaseManager.getInstance();
        // The offline, synced view and transfer updates run one after another, each independent of
        // the others' results.
        offlineFileInfoDatabaseManager.update(values, qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName(), true);

        SyncedViewDatabaseManager syncedViewDatabaseManager = SyncedViewDatabaseManager.getInstance();
        syncedViewDatabaseManager.update(values, qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName(), true);

        QsyncTransferDatabaseManager qsyncTransferManager = QsyncTransferDatabaseManager.getInstance();
        qsyncTransferManager.update(values, qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName(), true);
    }

    protected void updateTableTimeAndSize(Context context, int transferType, QCL_Server qclServer, FileItem fileItem, String localLastModifyTime, SyncType syncType, TypeCode typeCode) {
        // Delegates with updateLastItsSize true, so the NAS modify time is included.
        updateTableTimeAndSize(context, true, transferType, qclServer, fileItem, localLastModifyTime, syncType, typeCode);
    }

    /*
     * Update file size, lastModifyTime and local lastModifyTime of the table selected by transferType:
     * 4 - offline table, 5 - synced view table, 6 - transfer table
     * */
    void updateTableTimeAndSize(Context context, boolean updateLastItsSize, int transferType, QCL_Server qclServer, FileItem fileItem, String localLastModifyTime, SyncType syncType, TypeCode typeCode) {

        if (fileItem == null) {
            DebugLog.log("updateTableTime, file item is null");
            return;
        }

        if (qclServer == null || !SyncUtils.isStringNotEmpty(qclServer.getUniqueID())) {
            DebugLog.log("server or uniqueId is empty");
            return;
        }

        ContentValues values = new ContentValues();
        if (SyncUtils.isStringNotEmpty(fileItem.getSize()) && Long.parseLong(fileItem.getSize()) > 0)
            values.put("file_size", fileItem.getSize());
        // With updateLastItsSize false the NAS modify time is left out of the update, so only
        // size, local time and naming fields change.
        if (updateLastItsSize && SyncUtils.isStringNotEmpty(fileItem.getTime()))
            values.put("modify_time", fileItem.getTime());
        if( SyncUtils.isStringNotEmpty(localLastModifyTime))
            values.put("local_file_last_modify_time", localLastModifyTime);

        if( SyncUtils.isStringNotEmpty(fileItem.getExtension()) )
            values.put("extension", fileItem.getExtension());

        if( SyncUtils.isStringNotEmpty(fileItem.getTargetPath()) )
            values.put("from_path", fileItem.getTargetPath());
        values.put("file_name", fileItem.getName());

        // Only types 4, 5 and 6 touch a table; any other value does nothing.
        switch (transferType) {
            case 4:
                OfflineFileInfoDatabaseManager offlineFileInfoDatabaseManager = OfflineFileInfoDatabaseManager.getInstance();
                //Insert when nothing was updated
                if (offlineFileInfoDatabaseManager.update(values, qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName(), true) <= 0) {

                    if(SyncUtils.isStringNotEmpty(fileItem.getTime()))
                        values.put("modify_time", fileItem.getTime());

                    // When no offline row was updated, a new one is inserted through
                    // insertFileItemIntoDb with setOffline 1; its sync type, folder sync and
                    // pending-delete checks still apply and may skip the insert.
                    insertFileItemIntoDb(context, qclServer, fileItem, syncType, typeCode);
                }
                break;
            case 5:
                SyncedViewDatabaseManager syncedViewDatabaseManager = SyncedViewDatabaseManager.getInstance();
                //Insert when nothing was updated
                if (syncedViewDatabaseManager.update(values, qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName(), true) <= 0) {

                    if(SyncUtils.isStringNotEmpty(fileItem.getTime()))
                        values.put("modify_time", fileItem.getTime());

                    // When no synced view row was updated, a row is inserted through the public
                    // path, which checks once more for an existing row.
                    insertFileItemToSyncedView(context, qclServer, fileItem, syncType);
                }
                break;
            case 6:
                QsyncTransferDatabaseManager qsyncTransferDatabaseManager = QsyncTransferDatabaseManager.getInstance();
                // The transfer table is only updated, never inserted into, so an item without a
                // transfer row is left as it is.
                qsyncTransferDatabaseManager.update(values, qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName(), true);
                break;
            default:
                break;
        }
    }

    /**
     * Insert or update the synced view record of the item
     *
     * @param fileItem
     */
    protected void updateSyncedViewInfo(FileItem fileItem, QCL_Server qclServer, SyncType syncType) {
        // Inserts a synced view row when none exists for this account, name and sync type,
        // otherwise overwrites the existing one.
        SyncedViewDatabaseManager syncedViewTable = SyncedViewDatabaseManager.getInstance();
        // Existence is checked with the sync type, while the update below matches only account,
        // remote folder and name.
        boolean exist = syncedViewTable.queryFileExist(qclServer.getUniqueID(), qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName(), syncType.ordinal());
        ContentValues values = new ContentValues();
        if( SyncUtils.isStringNotEmpty(fileItem.getTargetPath()) )
            values.put("from_path", fileItem.getTargetPath());

        if (!exist) {
            // The existence check just ran, so the insert skips its own duplicate check.
            insertFileItemToSyncedView(mContext, false, qclServer, fileItem, syncType); // Insert Sync
        } else {
            //Update only when item existed

            if(SyncUtils.isStringNotEmpty(fileItem.getSize()))
                values.put("file_size", fileItem.getSize());
            if(SyncUtils.isStringNotEmpty(fileItem.getTime()))
                values.put("modify_time", fileItem.getTime());

            values.put("file_name", fileItem.getName());
            values.put("to_path", fileItem.getDownloadDestPath());
            values.put("content_type", fileItem.getType());
            values.put("insert_time", fileItem.getInsertTime());
            values.put("local_file_last_modify_time", fileItem.getLocalLastModifyTime());
            // In this branch name, download path, type, insert time and local modify time are
            // written as they are on the item, including empty values; only size and time are
            // skipped when empty.
            syncedViewTable.update(values, qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName(), true);
        }
    }

    /**
     * Remove the synced view record
     *
     * @param targetPath
     * @param fileName
     */
    public void removeSyncedViewInfo(String targetPath, String fileName, QCL_Server qclServer) {
        // A missing server logs and removes nothing.
        if (qclServer == null) {
            DebugLog.log("server is null");
            return;
        }

        SyncedViewDatabaseManager syncedViewTable = SyncedViewDatabaseManager.getInstance();
        syncedViewTable.delete(qclServer.getUniqueID(), qclServer.getNASUid(), qclServer.getNasUserId(), targetPath, fileName);
    }

    /**
     * Rename the synced view record
     *
     * @param targetPath
     * @param fileName
     * @param newName
     */
    public void renameSyncedView(String targetPath, String fileName, String newName, QCL_Server qclServer) {
        if (qclServer == null) {
            DebugLog.log("server is null");
            return;
        }

        SyncedViewDatabaseManager syncedViewTable = SyncedViewDatabaseManager.getInstance();
        // The row is renamed only when the query finds a match; no match or a failed read leaves
        // the table unchanged, and the cursor is closed in finally.
        Cursor cursor = syncedViewTable.query(qclServer.getNASUid(), qclServer.getNasUserId(), targetPath, fileName);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    ContentValues values = new ContentValues();
                    values.put("file_name", newName);
                    // The update is matched by the old name, so the row is found before its
                    // file_name changes.
                    syncedViewTable.update(values, qclServer.getNASUid(), qclServer.getNasUserId(), targetPath, fileName, false);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    private void deleteLocalActualFile(String fromPath, String fileName, QCL_Server qclServer, boolean isNasDelete) {
        // The local path comes from the offline record, so nothing happens when no record exists.
        FileItem existingFileItem = getOfflineFileInfo(fromPath, fileName, qclServer);
        if (existingFileItem != null) {
            String localPathName;
            String localFolderPath = existingFileItem.getDownloadDestPath();
            boolean isFolderType = CommonResource.isFolderType(existingFileItem.getType());
            // Folders use the download path itself, files the download folder plus the recorded
            // name, as in getLocalActualFileInfo.
            localPathName = isFolderType ? localFolderPath : SyncUtils.formatDir(localFolderPath) + existingFileItem.getName();
            SyncFileManager.getInstance(mContext).notTriggerEventDelete(localPathName, isFolderType);
        }
    }

    /**
     * Removes the item's rows from all three tables when both server and item are given; the
     * transfer table delete is keyed without the server unique id.
     */
    public void deleteOfflineFileItemFromDB(QCL_Server qclServer, FileItem fileItem) {
        if (qclServer != null && fileItem != null) {
            OfflineFileInfoDatabaseManager offlineTable = OfflineFileInfoDatabaseManager.getInstance();
            offlineTable.delete(qclServer.getUniqueID(), qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName());

            SyncedViewDatabaseManager syncedViewTable = SyncedViewDatabaseManager.getInstance();
            syncedViewTable.delete(qclServer.getUniqueID(), qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName());

            QsyncTransferDatabaseManager qsyncTransferTable = QsyncTransferDatabaseManager.getInstance();
            qsyncTransferTable.delete(qclServer.getNASUid(), qclServer.getNasUserId(), fileItem.getTargetPath(), fileItem.getName());
        }
    }

    /**
     * Builds a FileItem from the cursor's current row; missing columns keep their defaults. All
     * setters run after every read, so an exception during a read returns a blank FileItem rather
     * than a partly filled one.
     */
    public static FileItem parseOfflineFileInfo(Cursor cursor) {
        FileItem fileItem = new FileItem();
        try {
            String server_unique_id = "";
            String fileName = "";
            String extension = "";
            String linkID = "";
            String size = "";
            String sourcePath = "";
            String destinationPath  = "";
            String displayPath = "";
            String content_type = "";
            String insert_time = "";
            String last_modify_time = "";
            String local_file_last_modify_time = "";
            String complete_time = "";
            int task_status = 0;
            String task_todo = "";

            // getColumnIndex returns -1 for an absent column, so each field is read only when the
            // query selected it.
            if (cursor.getColumnIndex("server_unique_id") != -1) {
                server_unique_id = cursor.getString(cursor.getColumnIndex("server_unique_id"));
            }

            if (cursor.getColumnIndex("file_name") != -1) {
                fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                // Null name and times become "", and a null size becomes "0", so the equals calls
                // in checkItem and checkFile never meet null for these fields.
                fileName = fileName != null ? fileName : "";
            }

            if (cursor.getColumnIndex("extension") != -1) {
                extension = cursor.getString(cursor.getColumnIndex("extension"));
            }

            if (cursor.getColumnIndex("link_id") != -1) {
                linkID = cursor.getString(cursor.getColumnIndex("link_id"));
            }

            if (cursor.getColumnIndex("file_size") != -1) {
                size = cursor.getString(cursor.getColumnIndex("file_size"));
                size = size != null ? size : "0";
            }

            if (cursor.getColumnIndex("from_path") != -1) {
                sourcePath = cursor.getString(cursor.getColumnIndex("from_path"));
            }

            if (cursor.getColumnIndex("to_path") != -1) {
                destinationPath = cursor.getString(cursor.getColumnIndex("to_path"));
            }

            if (cursor.getColumnIndex("display_path") != -1) {
                displayPath = cursor.getString(cursor.getColumnIndex("display_path"));
            }

            if (cursor.getColumnIndex("content_type") != -1) {
                content_type = cursor.getString(cursor.getColumnIndex("content_type"));
            }

            if (cursor.getColumnIndex("insert_time") != -1) {
                insert_time = cursor.getString(cursor.getColumnIndex("insert_time"));
                insert_time = insert_time != null ? insert_time : "";
            }

            if (cursor.getColumnIndex("modify_time") != -1) {
                last_modify_time = cursor.getString(cursor.getColumnIndex("modify_time"));
                last_modify_time = last_modify_time != null ? last_modify_time : "";
            }

            if (cursor.getColumnIndex("local_file_last_modify_time") != -1) {
                local_file_last_modify_time = cursor.getString(cursor.getColumnIndex("local_file_last_modify_time"));
                local_file_last_modify_time = local_file_last_modify_time != null ? local_file_last_modify_time : "";
            }

            if (cursor.getColumnIndex("complete_time") != -1) {
                complete_time = cursor.getString(cursor.getColumnIndex("complete_time"));
            }

            if( cursor.getColumnIndex("task_status") != -1){
                task_status = cursor.getInt(cursor.getColumnIndex("task_status"));
            }

            if( cursor.getColumnIndex("task_todo") != -1){
                task_todo = cursor.getString(cursor.getColumnIndex("task_todo"));
            }

            fileItem.setServerUniqueId(server_unique_id);
            fileItem.setName(fileName);
            fileItem.setExtension(extension);
            fileItem.setLinkID(linkID);
            fileItem.setSize(size);
            // Both path and original path hold the local download path, while the remote folder
            // goes into the target path along with the display path; the item is also marked as a
            // local file.
            fileItem.setPath(destinationPath);
            fileItem.setOriginalPath(destinationPath);
            fileItem.setTargetPathAndDisplayPath(sourcePath, displayPath);
            fileItem.setDownloadDestPath(destinationPath);
            fileItem.setType(content_type);
            fileItem.setInsertTime(insert_time);
            fileItem.setTime(last_modify_time);
            fileItem.setLocalLastModifyTime(local_file_last_modify_time);
            fileItem.setCompleteTime(complete_time);
            fileItem.setTransferStatus(task_status);
            fileItem.setActionTodo(task_todo);
            fileItem.setLocalFile(true);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return fileItem;
    }

    /**
     * Same pattern for synced view rows, with the same blank-item result on a failed read, but
     * reading fewer columns: no server id, link, display path, status or pending action.
     */
    protected final static FileItem parseSyncedViewInfo(Cursor cursor) {
        FileItem fileItem = new FileItem();
        try {
            String fileName = "";
            String extension = "";
            String size = "";
            String sourcePath = "";
            String destinationPath  = "";
            String content_type = "";
            String insert_time = "";
            String local_file_last_modify_time = "";
            String last_modify_time = "";
            String complete_time = "";

            if (cursor.getColumnIndex("file_name") != -1) {
                fileName = cursor.getString(cursor.getColumnIndex("file_name"));
                fileName = fileName != null ? fileName : "";
            }

            if (cursor.getColumnIndex("extension") != -1) {
                extension = cursor.getString(cursor.getColumnIndex("extension"));
            }

            if (cursor.getColumnIndex("file_size") != -1) {
                size = cursor.getString(cursor.getColumnIndex("file_size"));
                // A null size becomes "" here, not "0" as in parseOfflineFileInfo, so code that
                // parses this size must check for empty first.
                size = size != null ? size : "";
            }

            if (cursor.getColumnIndex("from_path") != -1) {
                sourcePath = cursor.getString(cursor.getColumnIndex("from_path"));
            }

            if (cursor.getColumnIndex("to_path") != -1) {
                destinationPath = cursor.getString(cursor.getColumnIndex("to_path"));
            }

            if (cursor.getColumnIndex("content_type") != -1) {
                content_type = cursor.getString(cursor.getColumnIndex("content_type"));
            }

            if (cursor.getColumnIndex("insert_time") != -1) {
                insert_time = cursor.getString(cursor.getColumnIndex("insert_time"));
                insert_time = insert_time != null ? insert_time : "";
            }

            if (cursor.getColumnIndex("modify_time") != -1) {
                last_modify_time = cursor.getString(cursor.getColumnIndex("modify_time"));
                last_modify_time = last_modify_time != null ? last_modify_time : "";
            }

            if (cursor.getColumnIndex("local_file_last_modify_time") != -1) {
                local_file_last_modify_time = cursor.getString(cursor.getColumnIndex("local_file_last_modify_time"));
                local_file_last_modify_time = local_file_last_modify_time != null ? local_file_last_modify_time : "";
            }

            if (cursor.getColumnIndex("complete_time") != -1) {
                complete_time = cursor.getString(cursor.getColumnIndex("complete_time"));
            }

            fileItem.setName(fileName);
            fileItem.setExtension(extension);
            fileItem.setSize(size);
            // Here path holds the remote folder, whereas parseOfflineFileInfo puts the local
            // download path in path.
            fileItem.setPath(sourcePath);
            fileItem.setTargetPath(sourcePath);
            fileItem.setDownloadDestPath(destinationPath);
            fileItem.setType(content_type);
            fileItem.setInsertTime(insert_time);
            fileItem.setTime(last_modify_time);
            fileItem.setLocalLastModifyTime(local_file_last_modify_time);
            fileItem.setCompleteTime(complete_time);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return fileItem;
    }
}
