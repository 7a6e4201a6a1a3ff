/*
 * Backs a transfer-status list with rows built from a shared FileItem list. In that list, list
 * type 0 entries are transfers and types 1 and 2 are the incomplete and completed summary headers.
 * The list and its counts arrive through setAllViewList. TransferManager callbacks then patch
 * entries in place and post throttled refresh or re-sort messages to two Handlers, which notify
 * the view and the owner's totals handler. Row buttons reach action listeners that stop, start,
 * retry, open or remove a transfer through TransferManager, showing confirmation dialogs for some
 * statuses. Removals delete database rows and ask mUpdateListFromDbHandler to reload, while
 * startUpdateProgress and stopUpdateProgress gate callback handling through mStopUpdateProgress.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.AlertDialogProcess;
import com.zendavel.qsyncpro.common.util.FailedReason;
import com.zendavel.qsyncpro.common.util.ItemProcessListenerInterface;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FileDetailsController;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class TransferListItemAdapter extends BaseAdapter {

    /**
     * Selects which of the four transfer kinds the adapter shows. getTypeCode maps it to the
     * TypeCode used by the mode-driven listeners, and showTask uses it to decide on action
     * buttons, open actions and direction-specific texts.
     */
    int mMode = MODE_UPLOAD;
    public final static int MODE_UPLOAD = 1;
    public final static int MODE_DOWNLOAD = 2;
    public final static int MODE_SYNC_UPLOAD = 3;
    public final static int MODE_SYNC_DOWNLOAD = 4;

    /**
     * Message codes for mNotifyDataSetChangedHandler. Each event kind has its own code so
     * hasMessages can throttle start and progress events separately. stopUpdateProgress clears
     * every code below MESSAGE_NOTIFY_ITEM_MAX, that is 0 to 2.
     */
    private final static int MESSAGE_NOTIFY_ITEM_START = 0;
    private final static int MESSAGE_NOTIFY_ITEM_PROGRESS = 1;
    private final static int MESSAGE_NOTIFY_ITEM_STATUS = 2;
    private final static int MESSAGE_NOTIFY_ITEM_MAX = 3;
    private final static int HANDLER_UPDATE_FREQ = 500;
    /**
     * Delay in milliseconds before a posted start or progress refresh runs. While one is pending,
     * further events of that kind are dropped, so each kind redraws the list at most about 20
     * times a second (1000 / 50).
     */
    private final static int HANDLER_UPDATE_FREQ_FAST = 50;
    private final static int MSG_REFRESH_ITEM = -1;
    Context mContext;
    private LayoutInflater mInflater;
    /**
     * Shared list of rows, header entries included. setAllViewList stores the caller's reference
     * rather than building a new list, so listener updates to entries are seen by both the adapter
     * and whoever produced the list.
     */
    private ArrayList<FileItem> mItemList = null;
    /**
     * Item ids gathered by removeAllListItemFromTransferStatusDB for one batch database delete;
     * replaced by a fresh list on every call.
     */
    private ArrayList<Integer> mRemoveItemListId=new ArrayList<Integer>();
    /**
     * Incomplete and completed task counts shown in the two headers and summed by getTotalItems.
     * They are set by setAllViewList or recomputed by a re-sort in mSortDataSetHandler.
     */
    private int mInCompletedCount = 0;
    private int mCompletedCount = 0;
    /**
     * Single cached header views, inflated on first use and tagged 1 and 2 so showTask can tell
     * them apart from task rows tagged 0.
     */
    private View mInCompleteTaskHeaderView = null;
    private View mCompleteTaskHeaderView = null;
    public Handler mHandler = new Handler();
    /**
     * When true, list replacement, refresh messages and start or progress callbacks are ignored.
     * stopUpdateProgress sets it and startUpdateProgress clears it.
     */
    private boolean mStopUpdateProgress = false;
    private TransferManager mTransferManager = null;
    private int mStatus;
    /**
     * Item whose retry waits on a download-path change. It is set by the retry listeners before
     * checkDownloadPathAndChange runs, and processListener restarts it when that change ends.
     */
    FileItem mCurrentRetryDownloadFileItem = null;
    /**
     * Receives an empty message 0 after each refresh so the owner can redraw totals; null skips
     * that step.
     */
    private Handler mUpdateTotalHandler = null;
    /**
     * Receives an empty message 0 after database deletions so the owner reloads the list; the
     * removal methods never edit mItemList themselves.
     */
    private Handler mUpdateListFromDbHandler = null;
    /**
     * Folder icon loaded once in the constructor and shared by every folder row, instead of
     * loading a drawable on each bind.
     */
    private volatile Drawable mFolderDrawable;
    /**
     * Thumbnail options for the image loader: results are cached in memory and on disk, and
     * decoded as RGB_565, which uses 2 bytes per pixel instead of the 4 of ARGB_8888.
     */
    private DisplayImageOptions.Builder mDisplayImageOptionsBuilder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565);

    /**
     * Extension-to-MIME table parsed by getMimeTypes; it types the ACTION_VIEW intent when a
     * downloaded file is opened.
     */
    private MimeTypes mMimeTypes;
    /**
     * Server given to the constructor. getServer returns it when unique ids match, and
     * checkDownloadPathAndChange passes it to the path change.
     */
    private QCL_Server SelServer;

    /**
     * Connects the adapter to the shared TransferManager. The singleton is created with this
     * context and server only when none exists yet, so a later adapter for another server reuses
     * the first instance. getMimeTypes runs here and throws a RuntimeException when the MIME
     * resource cannot be parsed, which aborts construction.
     */
    public TransferListItemAdapter(Context context, QCL_Server server, int mode, Handler handler, Handler UpdateListFromDbHandler) {
        mContext = context;
        mMode = mode;
        mUpdateTotalHandler = handler;
        mUpdateListFromDbHandler = UpdateListFromDbHandler;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(mContext != null)
            mFolderDrawable = mContext.getResources().getDrawable(MultiIconUtil.ICON_FOLDER);

        // The null check makes initialization happen once per process. The instance is fetched
        // again afterwards so mTransferManager holds whichever instance is current.
        if(TransferManager.getInstance() == null)
            TransferManager.initialize(mContext, server);
        mTransferManager = TransferManager.getInstance();

        SelServer = server;
        getMimeTypes();

        if(mTransferManager != null) {
            // Registers itemActionProcessListener so that a completed item action re-enables
            // progress updates.
            mTransferManager.setOnItemProcessListener(itemActionProcessListener);
        }
    }

    /**
     * Resolves an icon resource id from the name's extension through MultiIconUtil, with null as
     * the second argument, and loads that drawable from the context's resources.
     */
    public Drawable iconfilter(String name){
        int resId = MultiIconUtil.getIconResIdByExtension(name, null);
        return mContext.getResources().getDrawable(resId);
    }

    /**
     * Clears the stop flag before handing mTransferStatusListener to TransferManager with true, so
     * callbacks arriving right after registration are not discarded. The action listeners call
     * this after acting, which re-enables updates if they were stopped.
     */
    public void startUpdateProgress() {
        mStopUpdateProgress = false;
        mTransferManager.setOnTransferStatusListener(mTransferStatusListener, true);
    }

    /**
     * Sets the flag first so that handler messages already queued return early. It then removes
     * pending refresh messages 0 to 2 and hands the listener to TransferManager with false.
     */
    public void stopUpdateProgress() {
        mStopUpdateProgress = true;
        for(int i=0;i<MESSAGE_NOTIFY_ITEM_MAX;i++)
            mNotifyDataSetChangedHandler.removeMessages(i);
        mTransferManager.setOnTransferStatusListener(mTransferStatusListener, false);
    }

    /**
     * Adopts the caller's list by reference. count[0] is the incomplete count and count[1] the
     * completed count; a null or shorter array keeps the previous counts. While updates are
     * stopped, the call is ignored and the old list stays in place. The view is not notified here,
     * so the new list appears only after notifyDataSetChanged runs from the caller or a later
     * message.
     */
    protected void setAllViewList(ArrayList<FileItem> resultItemList, int[] count) {
        if(mStopUpdateProgress)
            return;
        mItemList = resultItemList;
        if(count != null && count.length >= 2)
        {
            mInCompletedCount = count[0];
            mCompletedCount = count[1];
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the adapter. notifyDataSetChanged therefore runs on that thread, whichever
     * thread delivered the transfer callback. The message code only serves throttling: every
     * message refreshes the same way.
     */
    private Handler mNotifyDataSetChangedHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(mStopUpdateProgress)
                return;
            notifyDataSetChanged();
            if(mUpdateTotalHandler != null)
                mUpdateTotalHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Message 1 re-sorts mItemList in place through TransferManager.sortFileList and takes the new
     * incomplete and completed counts from the two-element array it fills. Message 0 only
     * refreshes. Both forward a message to mUpdateTotalHandler.
     */
    private Handler mSortDataSetHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(mStopUpdateProgress)
                return;
            if(msg.what == 1) {
                int count[] = new int[2];
                TransferManager.getInstance().sortFileList(mItemList, count);
                mInCompletedCount = count[0];
                mCompletedCount = count[1];
            }
            notifyDataSetChanged();
            if(mUpdateTotalHandler != null)
                mUpdateTotalHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Taken from the stored counts, not from mItemList, so it is only as current as the last
     * setAllViewList call or re-sort.
     */
    public int getTotalItems()
    {
        return mInCompletedCount+mCompletedCount;
    }

    public int getInCompletedCount()
    {
        return mInCompletedCount;
    }

    public int getCompletedCount()
    {
        return mCompletedCount;
    }

    /**
     * Receives TransferManager callbacks. Each one locates the matching entry in mItemList with
     * SystemConfig.findFileItemInList and patches that entry, because rows render from mItemList
     * rather than from the callback's item.
     */
    private OnTransferStatusListener mTransferStatusListener = new OnTransferStatusListener() {
        @Override
        public void onItemStart(TypeCode type, FileItem fileItem) {
            // While a start refresh is pending, further start events are ignored, so at most one
            // item is moved per 50 ms window; dropped events are not replayed.
            if(mStopUpdateProgress || mNotifyDataSetChangedHandler.hasMessages(MESSAGE_NOTIFY_ITEM_START))
                return;

            try {
                // Example: an item found at index 5 is swapped with index 1, and whatever was at 1
                // moves to 5. An item already at 1 causes neither a swap nor a refresh.
                int position = SystemConfig.findFileItemInList(mItemList, fileItem);
                if (position >= 0 && position < mItemList.size() && position != 1) {
                    // move the started item to index 1 of the list
                    TransferManager.getInstance().swapItemFromFileList(mItemList, position, 1);
                    mNotifyDataSetChangedHandler.sendEmptyMessageDelayed(MESSAGE_NOTIFY_ITEM_START, HANDLER_UPDATE_FREQ_FAST);
                }
            }catch (Exception e)
            {

            }
        }

        @Override
        public boolean onItemProgressChanged(TypeCode type, FileItem fileItem, String serverName, int progress, float transferRate, long transferredSize, long totalSize) {
            // Returns true only when the entry was found and updated. It returns false when
            // updates are stopped, a progress refresh is already pending, the item is not in the
            // list, or an exception was swallowed.
            boolean ret = false;
            try {
                // Throttled like onItemStart: values arriving while a progress refresh is pending
                // are discarded, not stored. A row therefore shows the last values accepted before
                // the refresh ran.
                if (mStopUpdateProgress || mNotifyDataSetChangedHandler.hasMessages(MESSAGE_NOTIFY_ITEM_PROGRESS))
                    return ret;

                int pos = SystemConfig.findFileItemInList(mItemList, fileItem);
                if (pos >= 0 && pos < mItemList.size()) {
                    FileItem listItem = mItemList.get(pos);
                    DebugLog.log("TransferListItemAdapter, name:" + listItem.getName() + ", progress:" + progress + ", rate:" + transferRate);

                    // Copies the reported server name, progress, rate and sizes into the list
                    // entry, which showTask reads at the row's next bind.
                    listItem.setServerName(serverName);
                    listItem.setProgress(progress);
                    listItem.setTransferRate(transferRate);
                    listItem.setTransferredSize(transferredSize);
                    listItem.setTransferTotalSize(totalSize);
                    // update UI
                    mNotifyDataSetChangedHandler.sendEmptyMessageDelayed(MESSAGE_NOTIFY_ITEM_PROGRESS, HANDLER_UPDATE_FREQ_FAST);
                    ret = true;
                }
            }catch (Exception e)
            {

            }
            return ret;
        }

        @Override
        public void onItemStatusChanged(TypeCode type, FileItem fileItem, int resultCode) {
            // Status changes are neither throttled nor checked against the stop flag here;
            // mSortDataSetHandler checks the flag when its message runs.
            try {
                boolean update = false;
                boolean resort = false;
                int pos = SystemConfig.findFileItemInList(mItemList, fileItem);
                if (pos >= 0 && pos < mItemList.size()) {
                    FileItem listItem = mItemList.get(pos);
                    DebugLog.log("onItemStatusChanged, name:" + listItem.getName() + ", resultCode:" + resultCode);
                    // the item moves between the done and not-done groups, so the list must be sorted again
                    if((FileListDefineValue.isDone(listItem.getTransferStatus()) && !FileListDefineValue.isDone(fileItem.getTransferStatus())) ||
                        (!FileListDefineValue.isDone(listItem.getTransferStatus()) && FileListDefineValue.isDone(fileItem.getTransferStatus())))
                    {
                        resort = true;
                    }
                    // The status is copied before the sort message is posted, so sortFileList
                    // groups the entry by its new status. The completion time is reformatted with
                    // QCL_HelperUtil.transferTimeFormat.
                    listItem.setTransferStatus(fileItem.getTransferStatus());
                    listItem.setCompleteTime(QCL_HelperUtil.transferTimeFormat(fileItem.getCompleteTime()));
                    update = true;
                }

                // Example: an entry still transferring whose callback item is now done sets
                // resort, so message 1 regroups the list and recomputes both counts. A change
                // between two not-done statuses posts 0 and only redraws.
                if (update) {
                    if(resort)
                        mSortDataSetHandler.sendEmptyMessage(1);
                    else
                        mSortDataSetHandler.sendEmptyMessage(0);
                }
            }catch (Exception e)
            {

            }
        }

        @Override
        public void onItemInserted(TypeCode type) {
        }

        @Override
        public void onTransferStatus(TypeCode type, int count, int inCompletedCount, int completeCount, int totalProgress, float totalSpeed) {

        }
    };

    /**
     * Handles a row's remove button. Items whose did, parsed as an integer, equals the
     * OFFLINE_BROWSE ordinal and that are not done go through offline-browsing handling. Every
     * other item is removed through removeItem, after which updates are re-enabled. The row's data
     * is wrapped in a new FileItem before use.
     */
    private TransferItemActionNotifyListener mRemoveItemActionNotifyListener = new TransferItemActionNotifyListener() {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {
            FileItem fileItem = new FileItem(listItem.getData());
            QCL_Server server = getServer(fileItem.getServerUniqueId());

            if(Integer.valueOf(fileItem.getDid()) == TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal() && !FileListDefineValue.isDone(fileItem.getTransferStatus())) {
                final boolean isOfflineFileExist = FileDetailsController.isOfflineBrowsingFile(mContext, fileItem, server);
                // While a bulk offline cancel is in progress, only a toast is shown and nothing
                // changes; its text depends on whether the offline copy exists.
                if(SyncFileManager.getInstance(mContext).isDoingCancelOfflineFiles())
                {
                    if(isOfflineFileExist)
                        Toast.makeText(mContext, mContext.getString(R.string.pause_cancel_multiple_offline), Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(mContext, mContext.getString(R.string.pause_add_multiple_offline), Toast.LENGTH_LONG).show();
                }
                else
                {
                    if (isOfflineFileExist) {
                        // An existing offline copy needs confirmation. On yes, doOfflineBrowsing
                        // runs, and the item is looked up again before removeItem because the list
                        // may have been re-sorted while the dialog was open. On no, nothing
                        // happens.
                        QBU_DialogManagerV2.showMessageDialog(mContext, mContext.getString(R.string.notification_cancel_Title),
                                mContext.getString(R.string.cancel_offline_message), false, "", null, R.string.str_yes, R.string.str_no,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SyncFileManager.getInstance(mContext).doOfflineBrowsing(isOfflineFileExist, "mRemoveItemActionNotifyListener1", server, fileItem.getTargetPath(), fileItem, true);
                                int pos = SystemConfig.findFileItemInList(mItemList, fileItem);
                                if(pos >= 0 && pos < mItemList.size())
                                    removeItem(pos);
                            }
                        }, null);
                    } else {
                        // Without an offline copy there is no dialog: a true result from
                        // checkFileForOffline stops here, otherwise doOfflineBrowsing starts
                        // directly. Neither offline branch calls startUpdateProgress.
                        if(CommonResource.checkFileForOffline(mContext, fileItem))
                            return;
                        SyncFileManager.getInstance(mContext).doOfflineBrowsing(isOfflineFileExist, "mRemoveItemActionNotifyListener2", server, fileItem.getTargetPath(), fileItem, true);
                    }
                }
            }
            else
            {
                // The item is located by content rather than by the click position, since the list
                // may have been re-sorted after the row was bound.
                int pos = SystemConfig.findFileItemInList(mItemList, fileItem);
                if(pos >= 0 && pos < mItemList.size())
                    removeItem(pos);
                startUpdateProgress();
            }
        }
    };

    /**
     * Removes one task row. Null entries and header rows (list type other than 0) are skipped, and
     * callers must pass an in-range position. Unless the status is 2, which showTask renders as
     * uploaded or downloaded, the transfer is also removed from TransferManager. The database row
     * is then deleted and the owner asked to reload.
     */
    private void removeItem(int position) {
        if(mItemList == null)
            return;
        FileItem fileItem = mItemList.get(position);
        if(fileItem == null)
            return;
        if(fileItem.getListType() != 0)
            return;
        if(fileItem.getTransferStatus() != 2){
            QCL_Server server = getServer(fileItem.getServerUniqueId());
            mTransferManager.removeTransferProcessItem(getTypeCode(mMode), server, fileItem, true);
        }
        TransferManager.getInstance().removeDBTransferStatusList(fileItem.getItemId());
        mUpdateListFromDbHandler.sendEmptyMessage(0);
    }

    /**
     * With complete true, only task rows whose status counts as done are deleted. With false,
     * every task row is deleted, and not-done rows are first removed from TransferManager. Header
     * rows are skipped. Example: [header, running A, done B] gives B alone for true and A and B
     * for false. synchronized, so two calls cannot interleave while rebuilding mRemoveItemListId.
     */
    public synchronized void removeAllListItemFromTransferStatusDB(boolean complete) {
        if(mItemList == null)
            return;
        mRemoveItemListId = new ArrayList<Integer>();
        for(FileItem item : mItemList) {
            if(item.getListType() != 0)
                continue;
            if (!FileListDefineValue.isDone(item.getTransferStatus())) {
                    if(complete)
                        continue;
                    QCL_Server server = getServer(item.getServerUniqueId());
                    mTransferManager.removeTransferProcessItem(getTypeCode(mMode), server, item, true);
                }
            mRemoveItemListId.add(item.getItemId());
        }
        // Ids are deleted in a single database call. The reload message is sent only when at least
        // one id was gathered, so an empty or header-only list triggers no reload.
        if(mRemoveItemListId.size()>0) {
            TransferManager.getInstance().removeDBTransferStatusList(mRemoveItemListId);
            mUpdateListFromDbHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Returns SelServer when its unique id equals the requested one, avoiding a lookup. Otherwise
     * a new QBW_ServerController is asked for the server by id, and its result is returned as is.
     */
    private QCL_Server getServer(String serverUniqueID)
    {
        QCL_Server server = null;
        if(SelServer != null && SelServer.getUniqueID().equals(serverUniqueID))
            server = SelServer;
        else
        {
            QBW_ServerController serverController = new QBW_ServerController(mContext);
            server = serverController.getServer(serverUniqueID);
        }
        return server;
    }

    /**
     * Handles a row's retry button. With an Activity context, it first runs the storage permission
     * check with request code 200, capturing the permission state before the request. If the
     * permission was missing, this call returns at once and the grant callback later reruns the
     * listener, which now finds the permission held and proceeds. If it was already held, the
     * callback does nothing and the retry continues below. A non-Activity context skips the check.
     */
    private TransferItemActionNotifyListener mRetryItemActionNotifyListener = new TransferItemActionNotifyListener() {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {
            if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                final boolean hasStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mContext);
                DynamicPermissionManager.getInstance().checkPermission(activity,
                        200,
                        new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                // retry again once the permission was newly granted
                                if(!hasStoragePermission) {
                                    mRetryItemActionNotifyListener.actionExecuted(command, position, listItem);
                                    // Runs only after a fresh grant, following the re-run retry,
                                    // and prepares the file observer thread with the tag
                                    // retryItemProcess.
                                    SyncFileManager.getInstance(mContext).prepareFileObserverThread("retryItemProcess");
                                }
                            }

                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> deniedPermissionCodeList) {
                                // Denial only shows a toast; the retry is not attempted.
                                Toast.makeText(mContext, mContext.getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                            }
                        });
                if (!hasStoragePermission)
                    return;
            }
            // For download kinds, the stored download path is checked first. When
            // checkDownloadPathAndChange starts a path change it returns true, and the retry is
            // left to processListener, which uses the item remembered just above.
            final TypeCode typeCode = getTypeCode(mMode);
            FileItem fileItem = listItem.getData();
            if (fileItem != null) {
                mCurrentRetryDownloadFileItem = fileItem;
                if(typeCode == TypeCode.TYPE_DOWNLOAD || typeCode == TypeCode.TYPE_SYNC_DOWNLOAD)
                {
                    if(checkDownloadPathAndChange(fileItem) == false)
                        retryItemProcess(fileItem, typeCode);
                }
                else
                    retryItemProcess(fileItem, typeCode);
            }
            // Runs whether or not the row had data, re-enabling progress updates either way.
            startUpdateProgress();
        }
    };

    /**
     * Restarts an item through the transfer service, asking the user first when its status calls
     * for a choice. Statuses 7, 6 and 12 are the ones showTask labels as Wi-Fi only, skipped and
     * SSL certificate failure. Confirming 7 sets network policy 0 and the force flag on the task;
     * confirming 6 sets the overwrite policy; cancelling either does nothing. For 12 both buttons
     * start the item, but only confirm marks the certificate as passed. Other statuses start at
     * once. A null task from getTask still starts, without the changed settings.
     */
    final void retryItemProcess(FileItem fileItem, final TypeCode typeCode) {
        if (fileItem.getTransferStatus() == 7) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.appName);
            builder.setMessage(R.string.str_dialog_message_use_3G);
            builder.setPositiveButton(R.string.confirm,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            try {
                                // Errors from the task lookup or the start are logged and dropped
                                // so the dialog closes normally.
                                TransferExTask task = mTransferManager.getTask(typeCode, fileItem);
                                if (task != null) {
                                    task.setNetworkPolicy(0);
                                    task.setForce3GTransfer(true);
                                }
                                mTransferManager.getTransferService().startItem(typeCode, fileItem);
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
            builder.show();
        } else if (fileItem.getTransferStatus() == 6) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.appName);
            builder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
            builder.setPositiveButton(R.string.confirm,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                TransferExTask task = mTransferManager.getTask(typeCode, fileItem);
                                if (task != null) {
                                    task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                                }
                                mTransferManager.getTransferService().startItem(typeCode, fileItem);
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.show();
        } else if (fileItem.getTransferStatus() == 12) {
            // The secure-connection message is formatted with the app name as its argument.
            String message = String.format(mContext.getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), mContext.getResources().getString(R.string.appName));
            QBU_DialogManagerV2.showMessageDialog2(mContext, mContext.getResources().getString(R.string.appName), message,
                    false, "", null, mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TransferExTask task = mTransferManager.getTask(typeCode, fileItem);
                            if (task != null) {
                                task.setSSLCertificatePass(true);
                            }
                            mTransferManager.getTransferService().startItem(typeCode, fileItem);
                        }
                    }, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel still restarts the item, only without setSSLCertificatePass.
                            mTransferManager.getTransferService().startItem(typeCode, fileItem);
                        }
                    });
        } else {
            mTransferManager.getTransferService().startItem(typeCode, fileItem);
        }
    }

    /**
     * Stops the item through the transfer service for the adapter's mode, then re-enables updates
     * so the stopped status appears when its callback arrives.
     */
    private TransferItemActionNotifyListener mStopItemActionNotifyListener = new TransferItemActionNotifyListener() {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {

            final TypeCode typeCode = getTypeCode(mMode);
            FileItem fileItem = listItem.getData();

            mTransferManager.getTransferService().stopItem(typeCode, fileItem);

            startUpdateProgress();
        }
    };

    /**
     * Handles a row's play button. It follows retryItemProcess, except that confirming status 7
     * calls startItemForce3G instead of setting flags on the task. A null item skips both the
     * start and startUpdateProgress.
     */
    private TransferItemActionNotifyListener mPlayItemActionNotifyListener = new TransferItemActionNotifyListener() {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {

            final TypeCode typeCode = getTypeCode(mMode);
            final FileItem fileItem = listItem.getData();

            if (fileItem != null) {
                if (fileItem.getTransferStatus() == 7) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.appName);
                    builder.setMessage(R.string.str_dialog_message_use_3G);
                    builder.setPositiveButton(R.string.confirm,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int arg1) {
                                    try {
                                        mTransferManager.getTransferService().startItemForce3G(typeCode, fileItem);
                                    } catch (Exception e) {
                                        DebugLog.log(e);
                                    }
                                }
                            });
                    builder.setNegativeButton(R.string.cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            });
                    builder.show();
                }else if (fileItem.getTransferStatus() == 6) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.appName);
                    builder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
                    builder.setPositiveButton(R.string.confirm,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        TransferExTask task = mTransferManager.getTask(typeCode,fileItem);
                                        if( task != null ){
                                            task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                                        }
                                        mTransferManager.getTransferService().startItem(typeCode, fileItem);
                                    } catch (Exception e) {
                                        DebugLog.log(e);
                                    }
                                }
                            });
                    builder.setNegativeButton(R.string.cancel,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.show();
                } else if (fileItem.getTransferStatus() == 12) {
                    String message = String.format(mContext.getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), mContext.getResources().getString(R.string.appName));
                    QBU_DialogManagerV2.showMessageDialog2(mContext, mContext.getResources().getString(R.string.appName), message,
                            false, "", null, mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TransferExTask task = mTransferManager.getTask(typeCode, fileItem);
                                    if (task != null) {
                                        task.setSSLCertificatePass(true);
                                    }
                                    mTransferManager.getTransferService().startItem(typeCode, fileItem);
                                }
                            }, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mTransferManager.getTransferService().startItem(typeCode, fileItem);
                                }
                            });
                } else {
                    mTransferManager.getTransferService().startItem(typeCode, fileItem);

                }
                startUpdateProgress();
            }
        }
    };

    /**
     * Opens a downloaded file with ACTION_VIEW in both download modes. The path is the destination
     * path joined directly with the name, so getDownloadDestPath must end with a separator. The
     * MIME type comes from the name's extension.
     */
    private TransferItemActionNotifyListener mOpenItemActionNotifyListener = new TransferItemActionNotifyListener() {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {

            if(mMode == MODE_DOWNLOAD || mMode == MODE_SYNC_DOWNLOAD)
            {
                String mime = mMimeTypes.getMimeType(listItem.getData().getName());
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                newIntent.setDataAndType(QCL_Uri.fromFile(new File(listItem.getData().getDownloadDestPath() + listItem.getData().getName()), mContext, newIntent), mime);
                mContext.startActivity(newIntent);
            }
        }
    };

    /**
     * Handed to the download-path change in checkDownloadPathAndChange. Completion, cancellation
     * and failure all resume the deferred retry, so the item restarts whatever happens to the path
     * change. mCurrentRetryDownloadFileItem must be set beforehand, as the retry listeners do.
     */
    private ItemProcessListenerInterface processListener = new ItemProcessListenerInterface() {
        @Override
        public void onProcessingStarted() {

        }

        @Override
        public void onProcessingComplete() {
            retryDownloadItemProcess(mCurrentRetryDownloadFileItem);
        }

        @Override
        public void onProcessingCancelled() {
            retryDownloadItemProcess(mCurrentRetryDownloadFileItem);
        }

        @Override
        public void onProcessingFailed(FailedReason failedReason) {
            retryDownloadItemProcess(mCurrentRetryDownloadFileItem);
        }
    };

    /**
     * Registered with TransferManager in the constructor. Only completion acts, re-enabling
     * progress updates.
     */
    private ItemProcessListenerInterface itemActionProcessListener = new ItemProcessListenerInterface() {
        @Override
        public void onProcessingStarted() {

        }

        @Override
        public void onProcessingComplete() {
            startUpdateProgress();
        }

        @Override
        public void onProcessingCancelled() {

        }

        @Override
        public void onProcessingFailed(FailedReason failedReason) {

        }
    };

    /**
     * Same dialogs and outcomes as retryItemProcess, but with the type fixed to TYPE_DOWNLOAD
     * whatever mMode is. It serves deferred retries and the download play listener, and fileItem
     * must not be null.
     */
    private void retryDownloadItemProcess(FileItem fileItem) {
        if (fileItem.getTransferStatus() == 7) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.appName);
            builder.setMessage(R.string.str_dialog_message_use_3G);
            builder.setPositiveButton(R.string.confirm,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int arg1) {
                            try {
                                TransferExTask task = mTransferManager.getTask(TypeCode.TYPE_DOWNLOAD, fileItem);
                                if (task != null) {
                                    task.setNetworkPolicy(0);
                                    task.setForce3GTransfer(true);
                                }
                                mTransferManager.getTransferService().startItem(TypeCode.TYPE_DOWNLOAD, fileItem);
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
            builder.show();
        }else if( fileItem.getTransferStatus() == 6 ){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.appName);
            builder.setMessage(R.string.str_dialog_message_overwrite_existing_file);
            builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        TransferExTask task = mTransferManager.getTask(TypeCode.TYPE_DOWNLOAD, fileItem);
                        if( task != null ){
                            task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                        }
                        mTransferManager.getTransferService().startItem(TypeCode.TYPE_DOWNLOAD, fileItem);
                    }catch (Exception e){
                        DebugLog.log(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.show();
        }else if( fileItem.getTransferStatus() == 12 ){
            String message = String.format(
                    mContext.getResources().getString(R.string.cannot_confirm_if_this_connection_is_secure), mContext.getResources().getString(R.string.appName));
            QBU_DialogManagerV2.showMessageDialog2(mContext,
                    mContext.getResources().getString(R.string.appName), message,
                    false,"",null,
                    mContext.getResources().getString(R.string.confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            TransferExTask task = mTransferManager.getTask(TypeCode.TYPE_DOWNLOAD, fileItem);
                            if( task != null ){
                                task.setSSLCertificatePass(true);
                            }
                            mTransferManager.getTransferService().startItem(TypeCode.TYPE_DOWNLOAD, fileItem);
                        }
                    },
                    mContext.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // As in retryItemProcess, cancel restarts the download without
                            // accepting the certificate.
                            mTransferManager.getTransferService().startItem(TypeCode.TYPE_DOWNLOAD, fileItem);
                        }
                    });
        }
        else
        {
            mTransferManager.getTransferService().startItem(TypeCode.TYPE_DOWNLOAD, fileItem);
        }
    }

    /**
     * Attached only in download modes by showTask. Tapping a row whose status is 2 opens the file
     * with ACTION_VIEW unless the item is a folder.
     */
    private class ListItemSelectedListener implements SelectedListener {

        @Override
        public void notifyItemSelected(final TransferListItem listItem) {
            
            if((mMode == MODE_DOWNLOAD || mMode == MODE_SYNC_DOWNLOAD) && listItem.getData().getTransferStatus() == 2)
            {
                    if(CommonResource.isFolderType(listItem.getData().getType()))
                        return;

                try {
                    String mime = mMimeTypes.getMimeType(listItem.getData().getName());
                    Intent newIntent = new Intent(Intent.ACTION_VIEW);
                    newIntent.setDataAndType(QCL_Uri.fromFile(new File(listItem.getData().getDownloadDestPath() + listItem.getData().getName()), mContext, newIntent), mime);
                    mContext.startActivity(newIntent);
                } catch (Exception e) {
                    DebugLog.log(e);
                    // The exception message is matched by text so that a missing handler app
                    // produces a hint toast; other failures are only logged.
                    if(e.getMessage().contains("No Activity found to handle Intent")){
                        Toast.makeText(mContext,
                                mContext.getString(R.string.str_please_check_you_have_appropriate_application_to_open_it), Toast.LENGTH_LONG).show();
                    }
                    DebugLog.logE("error: " + e.getMessage());
                }
            }
            else if(mMode == MODE_UPLOAD || mMode == MODE_SYNC_UPLOAD)
            {
                listItem.getData().getTransferStatus();
            }
        }        
    }

    /**
     * Maps a MODE_ constant to its TypeCode, and any other value to TYPE_UNKNOW. Example:
     * MODE_SYNC_UPLOAD (3) gives TYPE_SYNC_UPLOAD.
     */
    final TypeCode getTypeCode(int mode) {

        TypeCode typeCode = TypeCode.TYPE_UNKNOW;
        switch (mode) {
            case MODE_UPLOAD:
                typeCode = TypeCode.TYPE_UPLOAD;
                break;
            case MODE_DOWNLOAD:
                typeCode = TypeCode.TYPE_DOWNLOAD;
                break;
            case MODE_SYNC_UPLOAD:
                typeCode = TypeCode.TYPE_SYNC_UPLOAD;
                break;
            case MODE_SYNC_DOWNLOAD:
                typeCode = TypeCode.TYPE_SYNC_DOWNLOAD;
                break;
        }
        return typeCode;
    }

    /**
     * Compares the folder part of the item's download destination with the configured download
     * path. If they differ, it starts changing the path of all incomplete tasks and returns true,
     * so the caller leaves the retry to processListener. The folder part is every '/'-separated
     * segment but the last, each followed by '/': "a/b/c" gives "a/b/". An empty destination
     * yields an empty folder part and returns false, and a null item also returns false.
     */
    final boolean checkDownloadPathAndChange(FileItem fileItem) {
        boolean ret = false;
        if (fileItem != null) {
            String newDownloadPath = SystemConfig.getDownloadPath(mContext);
            String[] path = fileItem.getDownloadDestPath().split("/");
            String downloadPath = "";
            for(int i = 0; i < path.length - 1; ++i)
            {
                downloadPath = downloadPath + path[i] + "/";
            }

            // Without SelServer, a bare QCL_Server is used whose name is the destination's last
            // segment, "c" in the example above.
            QCL_Server server = new QCL_Server();
            if(SelServer != null)
            {
                server = SelServer;
            }
            else if(path != null && path.length > 0)
            {
                server.setName(path[path.length -1]);
            }
            downloadPath = downloadPath.trim();
            // The comparison is exact, so a configured path without the trailing '/' counts as
            // different and starts a path change.
            if (!downloadPath.equals("") && !newDownloadPath.equals(downloadPath)) {
                // processListener is passed so that the deferred retry runs once this change ends;
                // false is passed as the last argument.
                AlertDialogProcess.changeAllIncompletedTaskDownloadPath(mContext,
                        newDownloadPath,
                        server,
                        mTransferManager.getTransferService(),
                        processListener, false);
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Returns the raw entry, header entries included; a position outside the list throws from
     * ArrayList.get.
     */
    @Override
    public Object getItem(int position) {
        if(mItemList == null)
            return null;
        return mItemList.get(position);
    }

    /**
     * Uses the position as the id, so ids are not stable and shift whenever the list is re-sorted
     * or reloaded.
     */
    @Override
    public long getItemId(int index) {
        return index;
    }

    /**
     * Dispatches on the entry's list type: 0 builds a task row, while 1 and 2 return the cached
     * header views. A missing list or out-of-range position yields a plain inflated row, so the
     * list view still receives a view. A null entry or an unknown type returns convertView
     * unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(mItemList == null || position >= mItemList.size())
        {
            if(convertView == null)
                convertView = mInflater.inflate(R.layout.hd_widget_listitem_transfer, null, false);
            return convertView;
        }

        FileItem item = mItemList.get(position);
        if (item != null) {
            switch (item.getListType()) {
                case 0:
                    return showTask(position, convertView, item);
                case 1:
                    return getIncompleteTaskHeader();
                case 2:
                    return getCompletedTaskHeader();
                default:
                    break;
            }
        }

        return convertView;
    }

    /**
     * Mirrors a position from the end: with 5 items, position 1 becomes 3. An empty list or
     * out-of-range position gives 0.
     */
    @Deprecated
    private int reversePosition(int position) {
        if (mItemList != null && mItemList.size() > 0 && position < mItemList.size()) {
            return mItemList.size() - 1 - position;
        }

        return 0;
    }

    /**
     * Counts every entry in mItemList, header entries included; a missing list counts as empty.
     */
    @Override
    public int getCount() {
        if(mItemList == null)
            return 0;
        return mItemList.size();
    }

    /**
     * Binds one task row. A recycled view is reused only when its tag is 0. Header views are
     * tagged 1 or 2 and are not TransferListItem instances, so a fresh row is inflated in their
     * place. The tag is set to 0 so the view is recognised when recycled next time.
     */
    private TransferListItem showTask(int position, View convertView, FileItem fileItem) {

        TransferListItem itemView = null;
        if (convertView == null) {
            itemView = (TransferListItem) mInflater.inflate(R.layout.hd_widget_listitem_transfer, null, false);
        } else {
            if (((Integer) convertView.getTag()).intValue() == 0) {
                itemView = (TransferListItem) convertView;
            } else {
                itemView = (TransferListItem) mInflater.inflate(R.layout.hd_widget_listitem_transfer, null, false);
            }
        }

        itemView.setTag(0);
        itemView.setData(fileItem, position, mStatus);
        // Paths starting with "qtf" become display paths through TeamFolderManager, other paths go
        // through SyncUtils.ReplaceQsync, and a null path shows as empty.
        String targetPath = fileItem.getTargetPath();
        if(targetPath == null)
            targetPath = "";
        else
        {
            if (targetPath.startsWith("qtf")) {
                targetPath = TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPath(mContext, fileItem.getServerUniqueId(), fileItem.isFolderType(), fileItem.getTargetPath());
            } else
                targetPath = SyncUtils.ReplaceQsync(targetPath);
        }

        itemView.setTextTargetPath(targetPath);
        
        itemView.setFileName(fileItem.getName());

        // Folders reuse the shared folder drawable. Files get a thumbnail through
        // CommonResource.showThumbnailByImageLoader with the adapter's cache options.
        if(CommonResource.isFolderType(fileItem.getType()))
        {
            itemView.setImage(mFolderDrawable);
        }
        else
        {
            CommonResource.showThumbnailByImageLoader(mContext, null, fileItem, itemView.getThumbnailView(), mDisplayImageOptionsBuilder);
        }

        // A new selection listener is set on every bind in download modes, since the recycled row
        // may have shown another item.
        if (mMode == MODE_DOWNLOAD || mMode == MODE_SYNC_DOWNLOAD) {
            itemView.setSelectedListener(new ListItemSelectedListener());
        }

        DebugLog.log(String.format("TransferAdapterGetView: name:%s, status:%d", fileItem.getName(), fileItem.getTransferStatus()));

        // sync modes show the status without action buttons
        boolean showAction = mMode != MODE_SYNC_DOWNLOAD && mMode != MODE_SYNC_UPLOAD;
        // These flags cover both the plain and sync variants; each status case uses them to choose
        // the success style and direction-specific text.
        boolean isUploadMode = mMode == MODE_UPLOAD || mMode == MODE_SYNC_UPLOAD;
        boolean isDownloadMode = mMode == MODE_DOWNLOAD || mMode == MODE_SYNC_DOWNLOAD;
        boolean isFolder = CommonResource.isFolderType(fileItem.getType());

        // Maps the stored status to a text and a visual state. Statuses 1 and 4 show uploading or
        // downloading only when progress is 0 or more, and waiting otherwise. Unlisted statuses
        // fall back to waiting.
        switch (fileItem.getTransferStatus()) {
            case 0:
                itemView.setTextStatus(R.string.wating);
                itemView.showWaitingStatus(showAction);
                break;
            case 1:
                if (fileItem.getProgress() >= 0) {
                    itemView.setTextStatus(R.string.uploading);
                    itemView.showTransferringStatus(showAction);
                } else {
                    itemView.setTextStatus(R.string.wating);
                    itemView.showWaitingStatus(showAction);
                }
                break;
            case 2:
                if (isUploadMode) {
                    itemView.setTextStatus(R.string.uploaded);
                    itemView.showUploadSuccessStatus(true);
                } else if (isDownloadMode) {
                    itemView.setTextStatus(R.string.downloaded);
                    itemView.showDownloadSuccessStatus(true);
                }
                break;
            // For status 3 and the failure cases below, both flags of showTransferFailedStatus
            // follow showAction, so sync modes show the failure without buttons.
            case 3:
                if (isUploadMode)
                    itemView.setTextStatus(R.string.str_upload_failed_waiting_for_retry);
                else if (isDownloadMode)
                    itemView.setTextStatus(R.string.str_download_failed_waiting_for_retry);
                itemView.showTransferFailedStatus(showAction, showAction);
                break;
            case 4:
                if (fileItem.getProgress() >= 0) {
                    itemView.setTextStatus(R.string.downloading);
                    itemView.showTransferringStatus(showAction);
                } else {
                    itemView.setTextStatus(R.string.wating);
                    itemView.showWaitingStatus(showAction);
                }
                break;
            case 5:
                itemView.setTextStatus(R.string.str_stopped);
                itemView.showTransferStoppedStatus(showAction);
                break;
            case 6:
                // Text is set only in upload or download mode, which is false only for a mode
                // outside the four constants; the style call runs either way.
                if (isUploadMode || isDownloadMode)
                    itemView.setTextStatus(R.string.str_skipped);
                itemView.showTransferSkippedStatus(showAction);
                break;
            case 7:
                if (isUploadMode || isDownloadMode)
                    itemView.setTextStatus(R.string.only_syncs_when_connected_to_wifi);
                itemView.showTransferFailedWifiOnlyStatus(showAction);
                break;
            case 8:
                itemView.setTextStatus(R.string.qcl_folder_permission_denied);
                itemView.showTransferFailedStatus(showAction, showAction);
                break;
            case 9:
                if (isUploadMode || isDownloadMode)
                    itemView.setTextStatus(R.string.str_failed_authentication_failure);
                itemView.showTransferFailedStatus(showAction, showAction);
                break;
            case 12:
                if (isUploadMode || isDownloadMode)
                    itemView.setTextStatus(R.string.str_failed_sslcertificate_failure);
                itemView.showTransferFailedStatus(showAction, showAction);
                break;
            case 13:
                // Out of space uses the success style with true, like status 2, although its text
                // differs.
                itemView.setTextStatus(R.string.str_out_of_space);
                if (isUploadMode)
                    itemView.showUploadSuccessStatus(true);
                else if (isDownloadMode)
                    itemView.showDownloadSuccessStatus(true);
                break;
            case 14:
                itemView.setTextStatus(R.string.str_failed_two_step_failure);
                itemView.showTransferFailedStatus(showAction, showAction);
                break;
            case 16:
                itemView.setTextStatus(R.string.str_collection_no_permission);
                itemView.showTransferFailedStatus(showAction, showAction);
                break;
            // The FileListDefineValue operation results pass false to the success styles. Target
            // not existing and storage out of space pass true instead, as status 2 does.
            case FileListDefineValue.DONE_RENAME:
                itemView.setTextStatus(R.string.renameSuccessful);
                if (isUploadMode)
                    itemView.showUploadSuccessStatus(false);
                else if (isDownloadMode)
                    itemView.showDownloadSuccessStatus(false);
                break;
            case FileListDefineValue.DONE_DELETE:
                itemView.setTextStatus(R.string.deleteDone);
                if (isUploadMode)
                    itemView.showUploadSuccessStatus(false);
                else if (isDownloadMode)
                    itemView.showDownloadSuccessStatus(false);
                break;
            case FileListDefineValue.DONE_MOVE:
                if (isFolder)
                    itemView.setTextStatus(R.string.folder_moved);
                else
                    itemView.setTextStatus(R.string.file_moved);
                if (isUploadMode)
                    itemView.showUploadSuccessStatus(false);
                else if (isDownloadMode)
                    itemView.showDownloadSuccessStatus(false);
                break;
            case FileListDefineValue.DONE_MKDIR:
                if (isFolder)
                    itemView.setTextStatus(R.string.create_new_folder);
                else
                    itemView.setTextStatus(R.string.create_new_file);
                if (isUploadMode)
                    itemView.showUploadSuccessStatus(false);
                else if (isDownloadMode)
                    itemView.showDownloadSuccessStatus(false);
                break;
            case FileListDefineValue.FAIL_RENAME:
                if (isFolder)
                    itemView.setTextStatus(R.string.error_renaming_folder);
                else
                    itemView.setTextStatus(R.string.error_renaming_file);
                if (isUploadMode)
                    itemView.showUploadSuccessStatus(false);
                else if (isDownloadMode)
                    itemView.showDownloadSuccessStatus(false);
                break;
            case FileListDefineValue.FAIL_DELETE:
                itemView.setTextStatus(R.string.delete_video_fail);
                if (isUploadMode)
                    itemView.showUploadSuccessStatus(false);
                else if (isDownloadMode)
                    itemView.showDownloadSuccessStatus(false);
                break;
            case FileListDefineValue.FAIL_MOVE:
                if (isFolder)
                    itemView.setTextStatus(R.string.error_moving_folder);
                else
                    itemView.setTextStatus(R.string.error_moving_file);
                if (isUploadMode)
                    itemView.showUploadSuccessStatus(false);
                else if (isDownloadMode)
                    itemView.showDownloadSuccessStatus(false);
                break;
            case FileListDefineValue.FAIL_MKDIR:
                if (isFolder)
                    itemView.setTextStatus(R.string.error_creating_new_folder);
                else
                    itemView.setTextStatus(R.string.error_creating_new_file);
                if (isUploadMode)
                    itemView.showUploadSuccessStatus(false);
                else if (isDownloadMode)
                    itemView.showDownloadSuccessStatus(false);
                break;
            case FileListDefineValue.DONE_DISABLE_FOLDERSYNC:
                itemView.setTextStatus(R.string.folder_sync_disabled);
                if (isUploadMode)
                    itemView.showUploadSuccessStatus(false);
                else if (isDownloadMode)
                    itemView.showDownloadSuccessStatus(false);
                break;
            case FileListDefineValue.DONE_TARGET_FILE_NOT_EXIST:
                itemView.setTextStatus(R.string.error_file_does_not_exists);
                if (isUploadMode)
                    itemView.showUploadSuccessStatus(true);
                else if (isDownloadMode)
                    itemView.showDownloadSuccessStatus(true);
                break;
            case FileListDefineValue.DONE_FAILED_STORAGE_OUT_OF_SPACE:
                itemView.setTextStatus(R.string.quota_limit_exceeded);
                if (isUploadMode)
                    itemView.showUploadSuccessStatus(true);
                else if (isDownloadMode)
                    itemView.showDownloadSuccessStatus(true);
                break;
            case FileListDefineValue.DONE_FAILED_VOLUMN_READ_DELETABLE:
                itemView.setTextStatus(R.string.you_do_not_have_the_correct_permission_storage_full);
                itemView.showTransferFailedStatus(showAction, showAction);
                break;
            case FileListDefineValue.DONE_FAILED_CHARGING_ONLY:
                itemView.setTextStatus(R.string.only_syncs_when_charging);
                itemView.showTransferFailedStatus(showAction, showAction);
                break;
            case FileListDefineValue.DONE_FAILED_LIMIT_TRANSFER_SIZE:
                itemView.setTextStatus(R.string.limit_transfer_file_size_large_then);
                itemView.showTransferFailedStatus(showAction, showAction);
                break;
            case FileListDefineValue.DONE_FAILED_HBS_WORKING:
                if (isUploadMode || isDownloadMode)
                    itemView.setTextStatus(R.string.hbs_is_working);
                itemView.showTransferFailedStatus(showAction, showAction);
                break;
            case FileListDefineValue.DONE_FAILED_FILE_EXIST_ON_NAS:
                if (isUploadMode || isDownloadMode)
                    itemView.setTextStatus(R.string.str_file_exists);
                itemView.showTransferFailedStatus(showAction, showAction);
                break;
            default:
                itemView.setTextStatus(R.string.wating);
                itemView.showWaitingStatus(showAction);
                break;
        }

        // Total size prefers the transfer total. When that is 0, the item's size string is parsed,
        // and an empty size shows 0. Example: total 0 with size "2048" shows 2048.
        long size = 0;
        itemView.setNasName(fileItem.getServerName());
        itemView.setProgress(fileItem.getProgress());
        itemView.setAverageSpeed(fileItem.getTransferRate());
        long totalSize = fileItem.getTransferTotalSize();
        if(totalSize == 0) {
            itemView.setTextTotalSize(SyncUtils.isStringNotEmpty(fileItem.getSize()) ? Long.parseLong(fileItem.getSize()) : size);
        }
        else
            itemView.setTextTotalSize(fileItem.getTransferTotalSize());
        String completedTime = fileItem.getCompleteTime();
        // Finished items (status 2) show the total as the transferred size and the stored time as
        // completion time. Others show bytes so far, with the same stored time shown as start
        // time.
        if (fileItem.getTransferStatus() == 2) {

            itemView.setTextTransferedSize(fileItem.getTransferTotalSize());
            itemView.setTextCompletedTime(completedTime);
        } else {
            itemView.setTextTransferedSize(fileItem.getTransferredSize());
            itemView.setTextStartTime(completedTime);
        }

        // All four action listeners are set on every bind because the row may have been used for
        // another item; the open action is added only in download modes.
        itemView.setTransferItemRemoveActionNotifyListener(mRemoveItemActionNotifyListener);
        itemView.setTransferItemRetryActionNotifyListener(mRetryItemActionNotifyListener);
        itemView.setTransferItemPauseActionNotifyListener(mStopItemActionNotifyListener);
        itemView.setTransferItemPlayActionNotifyListener(mPlayItemActionNotifyListener);

        if (mMode == MODE_DOWNLOAD || mMode == MODE_SYNC_DOWNLOAD) {
            itemView.setTransferItemOpenActionNotifyListener(mOpenItemActionNotifyListener);
        }

        return itemView;
    }

    /**
     * Reuses a single header view and refreshes its text on every call. The text is the
     * incomplete-tasks label, the comma string, a space and then mInCompletedCount, so a count of
     * 3 is appended as "3".
     */
    private View getIncompleteTaskHeader() {
        if (mInCompleteTaskHeaderView == null) {
            View view = mInflater.inflate(R.layout.hd_listview_item_incomplete_summary_header, null, false);
            view.setTag(1);
            mInCompleteTaskHeaderView = view;
        }

        TextView textView = (TextView) mInCompleteTaskHeaderView.findViewById(R.id.textView_IncompleteSummary);
        if (textView != null) {
            String items = mContext.getString(R.string.str_incomplete_tasks) + mContext.getString(R.string.comma) + " ";
            textView.setText(items + mInCompletedCount);
        }
        textView.setFocusable(false);

        return mInCompleteTaskHeaderView;
    }

    /**
     * Same scheme as the incomplete header, using the completed-tasks label, mCompletedCount and a
     * view tagged 2.
     */
    private View getCompletedTaskHeader() {

        if (mCompleteTaskHeaderView == null) {
            View view = mInflater.inflate(R.layout.hd_listview_item_completed_summary_header, null, false);
            view.setTag(2);
            mCompleteTaskHeaderView = view;
        }

        TextView textView = (TextView) mCompleteTaskHeaderView.findViewById(R.id.textView_CompletedSummary);
        if (textView != null) {
            String items = mContext.getString(R.string.str_completed_tasks) + mContext.getString(R.string.comma) + " ";
            textView.setText(items + mCompletedCount);
        }
        return mCompleteTaskHeaderView;
    }

    /**
     * Parses R.xml.mimetypes into mMimeTypes. A parse or read error is logged and rethrown as a
     * RuntimeException, and the parser is closed through finally in every case.
     */
    private void getMimeTypes()
    {
        MimeTypeParser mtp = new MimeTypeParser();

        XmlResourceParser in = mContext.getResources().getXml(R.xml.mimetypes);
        try
        {
            mMimeTypes = mtp.fromXmlResource(in);
        }
        catch (XmlPullParserException e)
        {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException(
                    "PreselectedChannelsActivity: XmlPullParserException");
        }
        catch (IOException e)
        {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException(
                    "PreselectedChannelsActivity: IOException");
        }
        finally
        {
            in.close();
        }
    }

    /**
     * Restarts a download through retryDownloadItemProcess without the path check the retry
     * listener performs. A null item does nothing, not even re-enabling updates.
     */
    private class PlayDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {
            FileItem fileItem = listItem.getData();
            if (fileItem != null) {
                retryDownloadItemProcess(fileItem);
                startUpdateProgress();
            }
        }
    }

    /**
     * Upload counterpart, restarting through retryItemProcess with TYPE_UPLOAD.
     */
    private class PlayUploadItemActionNotifyListener implements TransferItemActionNotifyListener {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {
            FileItem fileItem = listItem.getData();
            if (fileItem != null) {
                retryItemProcess(fileItem, TypeCode.TYPE_UPLOAD);
                startUpdateProgress();
            }
        }
    }

    /**
     * Stops the item with a fixed download type rather than the adapter's mode, then re-enables
     * updates.
     */
    private class StopDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {
            mTransferManager.getTransferService().stopItem(TypeCode.TYPE_DOWNLOAD, listItem.getData());
            startUpdateProgress();
        }
    }

    /**
     * Stops the item with a fixed upload type rather than the adapter's mode, then re-enables
     * updates.
     */
    private class StopUploadItemActionNotifyListener implements TransferItemActionNotifyListener {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {
            mTransferManager.getTransferService().stopItem(TypeCode.TYPE_UPLOAD, listItem.getData());
            startUpdateProgress();
        }
    }

    /**
     * Same as mOpenItemActionNotifyListener, but only in MODE_DOWNLOAD and not in
     * MODE_SYNC_DOWNLOAD.
     */
    private class OpenDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {
            if(mMode == MODE_DOWNLOAD)
            {
                String mime = mMimeTypes.getMimeType(listItem.getData().getName());
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                newIntent.setDataAndType(QCL_Uri.fromFile(new File(listItem.getData().getDownloadDestPath() + listItem.getData().getName()), mContext, newIntent), mime);
                mContext.startActivity(newIntent);
            }
        }
    }

    /**
     * Download-only retry without the permission check. It remembers the item, and when the path
     * check starts a change, the restart is left to processListener.
     */
    @Deprecated
    private class RetryDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {
            FileItem fileItem = listItem.getData();
            if (fileItem != null) {
                mCurrentRetryDownloadFileItem = fileItem;
                if(checkDownloadPathAndChange(fileItem) == false)
                    retryDownloadItemProcess(fileItem);
            }
            startUpdateProgress();
        }
    }

    /**
     * Upload-only retry through retryItemProcess with TYPE_UPLOAD; updates are re-enabled even
     * without data.
     */
    @Deprecated
    private class RetryUploadItemActionNotifyListener implements TransferItemActionNotifyListener {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {
            FileItem fileItem = listItem.getData();
            if (fileItem != null) {
                retryItemProcess(fileItem, TypeCode.TYPE_UPLOAD);
            }
            startUpdateProgress();
        }
    }

    /**
     * Removes the item from TransferManager with the fixed sync download type and false as the
     * last argument. Unlike removeItem, it neither deletes the database row nor asks for a reload.
     */
    @Deprecated
    private class RemoveSyncDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {
            FileItem fileItem = listItem.getData();
            QCL_Server server = getServer(fileItem.getServerUniqueId());
            mTransferManager.removeTransferProcessItem(TypeCode.TYPE_SYNC_DOWNLOAD, server, listItem.getData(), false);
            startUpdateProgress();
        }
    }

    /**
     * Sync upload counterpart, also passing false and leaving the database untouched.
     */
    @Deprecated
    private class RemoveSyncUploadItemActionNotifyListener implements TransferItemActionNotifyListener {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {
            FileItem fileItem = listItem.getData();
            QCL_Server server = getServer(fileItem.getServerUniqueId());
            mTransferManager.removeTransferProcessItem(TypeCode.TYPE_SYNC_UPLOAD, server, listItem.getData(), false);
            startUpdateProgress();
        }
    }

    /**
     * Removes with the plain download type and true as the last argument; the database row stays.
     */
    @Deprecated
    private class RemoveDownloadItemActionNotifyListener implements TransferItemActionNotifyListener {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {
            FileItem fileItem = listItem.getData();
            QCL_Server server = getServer(fileItem.getServerUniqueId());
            mTransferManager.removeTransferProcessItem(TypeCode.TYPE_DOWNLOAD, server, listItem.getData(), true);
            startUpdateProgress();
        }
    }

    /**
     * Removes with the plain upload type and true as the last argument; the database row stays.
     */
    @Deprecated
    private class RemoveUploadItemActionNotifyListener implements TransferItemActionNotifyListener {
        @Override
        public void actionExecuted(int command, int position, TransferListItem listItem) {
            FileItem fileItem = listItem.getData();
            QCL_Server server = getServer(fileItem.getServerUniqueId());
            mTransferManager.removeTransferProcessItem(TypeCode.TYPE_UPLOAD, server, listItem.getData(), true);
            startUpdateProgress();
        }
    }
}
