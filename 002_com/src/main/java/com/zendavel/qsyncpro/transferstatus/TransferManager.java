/*
 * Keeps one process-wide manager that starts and binds TransferService and forwards transfer
 * queries and commands to it, while it also reads and writes transfer rows through
 * QsyncTransferDatabaseManager and schedules the auto-update alarm. initialize creates the
 * singleton and binds. Once TransferServiceBinder.onServiceConnected stores the service and
 * installs mOnStatusListener, service events fan out to every registered OnTransferStatusListener.
 * Before that connection arrives, and after it drops, mTransferService is null and the forwarding
 * methods return zero, "0", false, null or empty lists, or do nothing. isCanDoTransfer checks the
 * network, Wi-Fi-only and charging-only preferences, and executeTransferRule then starts or pauses
 * the sync-download, sync-upload and upload queues.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.NotificationMgr;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.ItemProcessListenerInterface;
import com.zendavel.qsyncpro.database.QsyncTransferDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.IThreadComplete;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue.TypeCode;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransferManager{
    /**
     * Server from the last initialize or transferManager call; it is replaced only by a non-null
     * server that is not equal to the current one.
     */
    private QCL_Server mServer = null;
    /**
     * Context used for preferences, strings, alarms and notifications. The first transferManager
     * call fills it, and every bindToTransferService call overwrites it, so it holds whatever
     * context was passed to the latest bind.
     */
    private Context mContext = null;
    /**
     * Handle for the current binding; its wrapped context is the key into
     * mTransferServiceConnectionMap. Null means nothing is bound, and transferManager and
     * changeService use that to decide whether to bind again.
     */
    private TransferServiceToken mTransferServiceToken = null;

    /**
     * Set in TransferServiceBinder.onServiceConnected and cleared on disconnect or on the last
     * unbind. Binding completes asynchronously after bindService returns, so every forwarding
     * method checks it for null.
     */
    private TransferService mTransferService = null;
    /**
     * Intent last passed to startService. changeService reuses it to send the foreground start and
     * stop actions, and unbindFromTransferService passes it to stopService before clearing it.
     */
    private Intent mCurrentTransferServiceIntent = null;
    /**
     * One connection per ContextWrapper that bound the service; the service is stopped, and the
     * manager's service fields cleared, only once this map becomes empty in
     * unbindFromTransferService.
     */
    private HashMap<Context, TransferServiceBinder> mTransferServiceConnectionMap = new HashMap<>();
    /**
     * Component reported by the most recent successful connection.
     */
    private ComponentName mComponentName;
    // for listener
    private CopyOnWriteArrayList<OnTransferStatusListener> mOnTransferStatusListenerList = new CopyOnWriteArrayList<>();
    /**
     * The single listener handed to the service; it relays each callback to the entries of
     * mOnTransferStatusListenerList, so listeners can come and go without re-registering anything
     * with the service.
     */
    private OnTransferStatusListener mOnStatusListener = null;

    ////////////////////////////////////////////////////////////////////////////////////////////////
    private ITransferCenterUICallback mTransferCenterUICallback = null;

    /**
     * Header rows built once by the first initialize, with list types 1 and 2, the same values
     * sortFileList gives its incomplete and completed headers; being static, they survive
     * deInitialize.
     */
    private static FileItem incompleteHeaderItem;
    private static FileItem completedHeaderItem;

    /**
     * Process-wide instance; the three static methods that touch it are synchronized on the class.
     */
    private static TransferManager sInstance  = null;

    /**
     * The first call creates the manager, which starts and binds the service. Later calls reuse it
     * and run only transferManager, which fills a missing context, updates the server and binds
     * again when no token is held. The returned instance may not be connected to the service yet.
     */
    synchronized public static TransferManager initialize(Context context, QCL_Server server){
        if (sInstance == null) {
            sInstance = new TransferManager(context, server);

            incompleteHeaderItem = new FileItem();
            incompleteHeaderItem.setListType(1);
            completedHeaderItem = new FileItem();
            completedHeaderItem.setListType(2);
        } else {
            sInstance.transferManager(context, server);
        }
        return sInstance;
    }

    /**
     * Releases this manager's binding and drops the singleton so the next initialize builds a new
     * manager; the service itself is stopped only if that binding was the last one in the map.
     */
    synchronized public static void deInitialize(){
        if(sInstance != null){
            sInstance.release();
            sInstance = null;
        }
    }
    synchronized public static TransferManager getInstance(){
        return sInstance;
    }

    /**
     * Null until the asynchronous connection completes, and again after a disconnect or the last
     * unbind.
     */
    public TransferService getTransferService(){
        return mTransferService;
    }

    /**
     * The relay listener is assigned before transferManager runs, so it is ready to install when
     * onServiceConnected fires. Field initializers such as mServiceConnectionCallback run before
     * this body, so the bind below already has its callback.
     */
    private TransferManager(Context context, QCL_Server server){
        mOnStatusListener = new OnTransferStatusListener() {

            // Each relay method skips work when no listener is registered and passes the call
            // unchanged to every non-null entry. CopyOnWriteArrayList iterators walk a snapshot,
            // so a listener that registers or unregisters during dispatch does not disturb the
            // loop.
            @Override
            public void onItemStart(TypeCode type, FileItem item){
                if(mOnTransferStatusListenerList.size() > 0){
                    Iterator<OnTransferStatusListener> iterator = mOnTransferStatusListenerList.iterator();
                    while(iterator.hasNext()){
                        OnTransferStatusListener listener = iterator.next();
                        if(listener != null)
                            listener.onItemStart(type, item);
                    }
                }
            }

            @Override
            public void onTransferStatus(TypeCode type, int totalCount, int completedCount, int failedCount, int incompleteCount, float transferRate) {
                if (mOnTransferStatusListenerList.size() > 0) {
                    Iterator<OnTransferStatusListener> iterator = mOnTransferStatusListenerList.iterator();
                    while (iterator.hasNext()) {
                        OnTransferStatusListener listener = iterator.next();
                        if (listener != null)
                            listener.onTransferStatus(type, totalCount, completedCount, failedCount, incompleteCount, transferRate);
                    }// end while
                }//end if(mTransferStatusListener.size()>0)
            }

            @Override
            public boolean onItemProgressChanged(TypeCode type, FileItem item, String remotePath, int progressValue, float transferRate, long totalSize, long transferSize) {
                if (mOnTransferStatusListenerList.size() > 0) {
                    Iterator<OnTransferStatusListener> iterator = mOnTransferStatusListenerList.iterator();
                    while (iterator.hasNext()) {
                        OnTransferStatusListener listener = iterator.next();
                        if (listener != null)
                            listener.onItemProgressChanged(type, item, remotePath, progressValue, transferRate, totalSize, transferSize);
                    }// end while
                }//end if(mTransferStatusListener.size()>0)
                // The listeners' own return values are ignored; the service receives false from
                // this relay in every case.
                return false;
            }

            @Override
            public void onItemStatusChanged(TypeCode type, FileItem item, int statusValue) {
                if(mOnTransferStatusListenerList.size() > 0){
                    Iterator<OnTransferStatusListener> iterator = mOnTransferStatusListenerList.iterator();
                    while(iterator.hasNext()){
                        OnTransferStatusListener listener = iterator.next();
                        if(listener != null)
                            listener.onItemStatusChanged(type, item, statusValue);
                    }
                }
            }

            @Override
            public void onItemInserted(TypeCode type) {
                if(mOnTransferStatusListenerList.size() > 0){
                    Iterator<OnTransferStatusListener> iterator = mOnTransferStatusListenerList.iterator();
                    while(iterator.hasNext()){
                        OnTransferStatusListener listener = iterator.next();
                        if(listener != null)
                            listener.onItemInserted(type);
                    }
                }
            }
        };
        // Stores the context and server, then starts and binds the service, choosing foreground
        // mode from the saved folder sync server id.
        transferManager(context, server);
    }


    private void startTransferService(Context context, boolean isForeground){
        mTransferServiceToken = bindToTransferService(context.getApplicationContext(), isForeground);
        mContext = context;
    }

    private void stopTransferService(){
        unbindFromTransferService(mTransferServiceToken);
    }

    private void forceStopTransferService(){

        if(mTransferServiceToken==null){
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        try{
            if(mCurrentTransferServiceIntent!=null && mTransferServiceToken.mWrappedContext!=null){
                if(mTransferServiceConnectionMap != null && mTransferServiceConnectionMap.size() > 0){
                    TransferServiceBinder binder = mTransferServiceConnectionMap.remove(mTransferServiceToken.mWrappedContext);
                    if(binder != null)
                        mTransferServiceToken.mWrappedContext.unbindService(binder);
                    mTransferServiceConnectionMap.clear();
                }
                mTransferServiceToken.mWrappedContext.stopService(mCurrentTransferServiceIntent);
                mCurrentTransferServiceIntent = null;
            }
            DebugLog.log("sTransferService = null");
            mTransferService = null;
        }catch(Exception e){
            DebugLog.log(e);
        }   

    }

    //-------------------------------------------------------------------------------------------------------------------------------------
    public void onNasLoginStart(QCL_Server server, QCL_IPInfoItem ipInfo) {

        // A null server or IP info does nothing. The three task types are stopped before
        // removeAllSession, so the queues are already halted when the sessions for this server are
        // removed.
        if(server == null || ipInfo == null) return;
        stopAllTask(TypeCode.TYPE_SYNC_DOWNLOAD);//make sure all tasks was stoped.
        stopAllTask(TypeCode.TYPE_SYNC_UPLOAD);
        stopAllTask(TypeCode.TYPE_UPLOAD);
        QBW_SessionManager.getSingletonObject().removeAllSession(server);

    }
    /**
     * Replays the Qsync log with a null argument, then restarts the incomplete tasks of the same
     * three types that onNasLoginStart stopped; it reads mContext, so the manager must already
     * hold a context.
     */
    public void onNasLoginEnd(QCL_Server server, QCL_IPInfoItem ipInfo) {

        //Start task.
        FolderSyncManager.getInstance(mContext).processQsyncLog(null);
        startAllTask(TypeCode.TYPE_SYNC_DOWNLOAD);//make sure all tasks was started.
        startAllTask(TypeCode.TYPE_SYNC_UPLOAD);
        startAllTask(TypeCode.TYPE_UPLOAD);

    }
    //-------------------------------------------------------------------------------------------------------------------------------------
    public void notifyTransferInfo(TypeCode type){
        // Counts are read only when someone is listening. With no bound service, each listener
        // still gets a callback for the type, with every count and the rate at zero.
        if(mOnTransferStatusListenerList.size() > 0){
            int total = mTransferService != null ? mTransferService.getFileTotalCount(type): 0;
            int completed = mTransferService != null ? mTransferService.getFileCompletedCount(type): 0;
            int failed = mTransferService != null ? mTransferService.getFileFailedCount(type): 0;
            int incomplete = mTransferService != null ? mTransferService.getFileIncompleteCount(type): 0;
            float transferRate = mTransferService != null ? mTransferService.getTransferRate(type): 0;

            Iterator<OnTransferStatusListener> iterator = mOnTransferStatusListenerList.iterator();
            while(iterator.hasNext()){
                OnTransferStatusListener listener = iterator.next();
                if(listener != null)
                    listener.onTransferStatus(type, total, completed, failed, incomplete, transferRate);
            }
        }
    }

    //--------------------------------------------------------------------------------------------------------------
    private QsyncTransferDatabaseManager getTransferDatabaseManager(Context appContext){
        return  QsyncTransferDatabaseManager.getInstance();
    }

    /**
     * Stores a callback for the transfer-center UI; code in this package and subclasses reads it
     * back with getTransferCenterUICallback.
     */
    protected void setTransferCenterUICallback(ITransferCenterUICallback callback){
        mTransferCenterUICallback = callback;
    }

    protected ITransferCenterUICallback getTransferCenterUICallback(){
        return mTransferCenterUICallback;
    }

    /**
     * Returns {transferring total, completed} for the type, or null while the service is not
     * bound, so callers must check for null before indexing.
     */
    public int[] getTransferCountForNotification(TypeCode type){
        int fileTransferringTotalCount = 0;
        int fileCompleteCount = 0;
        int[] counts = null;
        if(mTransferService != null){
            fileTransferringTotalCount = mTransferService.getFileTransferringTotalCount(type);
            fileCompleteCount = mTransferService.getFileCompletedCount(type);
            counts = new int[]{fileTransferringTotalCount, fileCompleteCount};
        }

        return counts;
    }
    public void setFileTransferComplete(TypeCode type){
        if(mTransferService != null){
            mTransferService.setFileTransferComplete(type);
        }
    }

    public String getTransferTotalCount(TypeCode type){
        return mTransferService != null ? Integer.toString(mTransferService.getFileTotalCount(type)) : "0";
    }

    public String getTransferCompletedCount(TypeCode type){
        return mTransferService != null ? Integer.toString(mTransferService.getFileCompletedCount(type)) : "0";
    }

    public String getTransferFailedCount(TypeCode type){
        return mTransferService != null ? Integer.toString(mTransferService.getFileFailedCount(type)) : "0";
    }

    public String getTransferIncompleteCount(TypeCode type){
        return mTransferService != null ? Integer.toString(mTransferService.getFileIncompleteCount(type)) : "0";
    }

    /**
     * These count and rate getters fall back to the string "0" while unbound; a bound service
     * reporting a zero rate gives "0.0" here, because Float.toString is used.
     */
    public String getTransferRate(TypeCode type){
        return mTransferService != null ? Float.toString(mTransferService.getTransferRate(type)) : "0";
    }

    /**
     * Adding ignores a listener already present, so no listener is called twice per event; removal
     * matches by equals, so it needs the same object, or an equal one, that was added.
     */
    public void setOnTransferStatusListener(OnTransferStatusListener listener, boolean isAdd){
        if(!isAdd){
            mOnTransferStatusListenerList.remove(listener);
        }else if(!mOnTransferStatusListenerList.contains(listener)){
            mOnTransferStatusListenerList.add(listener);
        }
    }

    /**
     * Zero while unbound.
     */
    public long getRunningTransferTask(TypeCode type){
        return mTransferService != null ? mTransferService.getRunningTransferTaskCount(type) : 0;
    }

    /**
     * Null while unbound; otherwise whatever the service returns for that index.
     */
    @Nullable
    public FileItem getRunningTransferTaskFileItem(TypeCode typeCode, long index){
        return mTransferService != null ? mTransferService.getRunningTransferTaskFileItem(typeCode, index) : null;
    }

    /**
     * Uses the overwrite rule taken from the user's preference.
     */
    public FolderSyncManager.SubmitTaskResult addTransferItem(TypeCode type, TransferTaskParam transferTaskParam){
        return addTransferItem(type, transferTaskParam, QCL_FileTransferPolicy.OverWriteRule.OVERWRITE_RULE_USE_PREFERENCE);
    }

    public FolderSyncManager.SubmitTaskResult addTransferItem(TypeCode type, TransferTaskParam transferTaskParam, QCL_FileTransferPolicy.OverWriteRule overWriteRule){
        // A missing parameter or server is rejected with SUBMIT_ERR_DROP_LOG before the service is
        // consulted; flagAddAt is logged to show where the item was added from.
        if(transferTaskParam == null) {
            DebugLog.log("addTransferItem, transferTaskParam is null");
            return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
        }
        if(transferTaskParam.server == null) {
            DebugLog.log("addTransferItem, server is empty, item add from:" + transferTaskParam.flagAddAt);
            return FolderSyncManager.SubmitTaskResult.SUBMIT_ERR_DROP_LOG;
        }

        // SUBMIT_NONE comes back while the service is not bound, and in that case the item is not
        // handed to any queue.
        FolderSyncManager.SubmitTaskResult rc =FolderSyncManager.SubmitTaskResult.SUBMIT_NONE;
        if (mTransferService != null) {
            DebugLog.log("addTransferItem, flag:" + transferTaskParam.flagAddAt + ", type:" + type + ", name:" + transferTaskParam.item.getName() + ", TransferStatus:" + transferTaskParam.item.getTransferStatus());
            // The service receives a new FileItem built from the caller's item, and the parameter
            // is updated to hold it, so the caller's own object is not the one passed to
            // addTransferProcessItem.
            FileItem newItem = new FileItem(transferTaskParam.item);
            transferTaskParam.setItem(newItem);

            rc = mTransferService.addTransferProcessItem(type, transferTaskParam, true,overWriteRule);
        } else {
            DebugLog.log("addTransferItem, mTransferService is null, name:" + transferTaskParam.item.getName());
        }

        return rc;
    }

    /**
     * Removes the in-memory entry, passing removeFromDB through, and when removeFromDB is true
     * also deletes the database row for this server; the server argument is used only for that
     * second step. While unbound, neither step runs.
     */
    public void removeTransferProcessItem(TypeCode type, QCL_Server server, FileItem item, boolean removeFromDB){

        if(mTransferService != null){
            mTransferService.removeTransferProcessItem(type, item, removeFromDB);
            if(removeFromDB){
                mTransferService.removeTransferProcessItemFromDB(type, server, item);
            }
        }
    }
    public void removeAllFolderSyncItem(TypeCode type, String serverUniqueID){

        if(mTransferService != null){
            mTransferService.removeAllFolderSyncItems(type, serverUniqueID);
        }
    }
    /**
     * Both folder sync removals forward the server unique id; this one narrows the removal to a
     * single local path.
     */
    public void removeFolderSyncItem(TypeCode type, String serverUniqueID, String localPath){

        if(mTransferService != null){
            mTransferService.removeFolderSyncItems(type, serverUniqueID, localPath);
        }
    }
    /**
     * Like the other boolean forwarders below, this answers false while unbound, and a caller
     * cannot tell that apart from a real negative answer.
     */
    public boolean hasTask(TypeCode type,  FileItem item){
        if(mTransferService != null){
            return mTransferService.hasTask(type, item);
        }

        return false;
    }

    public boolean stopProcessingNotification(TypeCode type){

        if(mTransferService != null){
            return mTransferService.stopProcessingNotification(type);
        }
        return false;
    }

    /**
     * When bound, returns the service's list as received, without copying; otherwise a new empty
     * list. getTransferList, by contrast, returns a new list on every call.
     */
    public ArrayList<FileItem> getTransferringProcessList(TypeCode type){
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        if(mTransferService != null){
            return mTransferService.getTransferringProcessList( type);
        }
        return list;
    }

    /**
     * The returned list is new on each call and holds the service's entries when bound, so callers
     * may sort or clear it, as sortFileList does, without touching the service's list.
     */
    public ArrayList<FileItem> getTransferList(TypeCode type){
        ArrayList<FileItem> list = new ArrayList<FileItem>();

        if(mTransferService != null){
            list.addAll(mTransferService.getTransferProcessList(type));
        }
        return list;
    }
    /**
     * Null while unbound.
     */
    public TransferExTask getTask(TypeCode type,  FileItem item){
        if(mTransferService != null){
            return mTransferService.getTask( type,  item);
        }
        return null;
    }

    public boolean isFileInfoExist(TypeCode type, QCL_Server server, FileItem fileItem){
        if(mTransferService != null){
            return mTransferService.isFileInfoExist(type, server, fileItem);
        }
        return false;
    }

    public boolean isTaskExecuting(TypeCode type){
        if(mTransferService != null){
            return mTransferService.isTaskExecuting(type);
        }
        return false;
    }
    public void notifyTaskManagerThread(TypeCode type){
        if(mTransferService != null){
            mTransferService.notifyTaskManagerThread(type);
        }
    }

    /**
     * Restarts the incomplete tasks of one type; onNasLoginEnd and executeTransferRule call it for
     * the sync-download, sync-upload and upload types.
     */
    public void startAllTask(TypeCode type){
        if(mTransferService != null) {
            mTransferService.startAllIncompletedTasks(type);
        }
    }
    /**
     * Passes a null UI callback; the overload below hands the caller's ITransferCenterUICallback
     * to the service instead.
     */
    public void stopAllTask(TypeCode type){
        if(mTransferService != null) {
            mTransferService.stopAllTasks(type, null);
        }
    }
    public void stopAllTask(TypeCode type, ITransferCenterUICallback callBack){

        if(mTransferService != null) {
            mTransferService.stopAllTasks(type, callBack);
        }
    }
    /**
     * transferStatus is passed on to the service. executeTransferRule supplies 0, 7 or
     * DONE_FAILED_CHARGING_ONLY for its three pause cases, and showStatusString shows 0 as
     * waiting, 7 as the Wi-Fi-only message and DONE_FAILED_CHARGING_ONLY as the charging-only
     * message.
     */
    public void pauseAllTask(TypeCode type, int transferStatus){
        if(mTransferService != null) {
            mTransferService.pauseAllTasks(type, transferStatus);
        }
    }
    public void pauseTask(TypeCode type, int transferStatus, List<String> downloadList){
        if(mTransferService != null) {
            mTransferService.pauseTasks(type, transferStatus, downloadList);
        }
    }

    /**
     * Does nothing while unbound, so a listener set before the connection completes never reaches
     * the service.
     */
    public void setOnItemProcessListener(ItemProcessListenerInterface listener){
        if(mTransferService != null){
            mTransferService.setItemProcessListener(listener);
        }
    }

    public void updateTransferringStatusNow(TypeCode type) {
        if(mTransferService != null){
            mTransferService.updateTransferringStatusNow(type);
        }
    }

    private boolean isDownloadFolderPathChanged(TypeCode type) {

        boolean rc = false;
        if(mTransferService != null){
            ArrayList<FileItem> fileItems = mTransferService.getTransferProcessList(type);
            String downloadFolder =  SystemConfig.getDownloadPath(mContext);
            for(FileItem item: fileItems){
                if(item== null) continue;
                String path = item.getDownloadDestPath();
                String [] array = path.split("/");
                String folder = "";
                for(int i=0; i<array.length-1; i++){
                    folder +=(array[i]+'/');
                }
                folder = folder.trim();
                if(folder.equals("")) continue;
                if(!downloadFolder.equals(folder)){
                    rc = true;
                    break;
                }
            }
        }
        return rc;
    }

    /**
     * Fills mContext only while it is still null. It replaces mServer only with a non-null server
     * that differs from the current one. It binds only when no token is held, so repeated
     * initialize calls do not add bindings.
     */
    private void transferManager(Context context, QCL_Server server){
        if(mContext == null){
            mContext = context;
        }

        if(server != null){
            if(mServer==null || !mServer.equals(server)){
                mServer = server;
            }
        }

        // A null token means no binding exists: never bound, unbound, or dropped by a disconnect.
        // The foreground choice follows the saved folder sync server id.
        if(mTransferServiceToken == null){
            boolean isForeground = isForeground(context);
            mTransferServiceToken = bindToTransferService(context, mServiceConnectionCallback, isForeground);
        }
    }

    /**
     * Foreground mode is chosen when the preferences hold a non-empty folder sync server id; a
     * missing key reads as "" and gives background mode.
     */
    private boolean isForeground(Context context) {
        String serverID =  context.getSharedPreferences("qsync_preferences",
                Context.MODE_PRIVATE).getString("folder_sync_server_uniqueid", "");
        return !serverID.isEmpty();
    }

    /**
     * Releases only this manager's binding; unbindFromTransferService decides whether the service
     * is also stopped.
     */
    private void release(){
        unbindFromTransferService(mTransferServiceToken);
    }

    public void changeService(final Context context, boolean isForeground) {
        changeService(context, isForeground, null);
    }
    /**
     * Switches the service between foreground and background. Going foreground sends the start
     * action again through startService. Going background calls stopForeground directly when a
     * service is connected; when none is, it sends the stop action by intent and asks for a
     * background rebind. If no service is connected afterwards, the binding is rebuilt with
     * externalConnection or the default callback.
     */
    public void changeService(final Context context, boolean isForeground, ServiceConnection externalConnection) {
        ContextWrapper cw;
        // The wrapper of the current binding is used when one exists; otherwise a new wrapper of
        // the application context sends the intents.
        if(mTransferServiceToken != null){
            cw = mTransferServiceToken.mWrappedContext;
        }
        else
            cw = new ContextWrapper(context.getApplicationContext());

        boolean isStartForeground = true;
        if(isForeground){
            mCurrentTransferServiceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
            cw.startService(mCurrentTransferServiceIntent);
        }
        else{

            if(mTransferService != null){
                mTransferService.stopForeground(true);
                DebugLog.log("TransferService - Stop foreground service success");
            }else{
                DebugLog.log("change service error, mTransferService is null");
                isStartForeground = false;
                mCurrentTransferServiceIntent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
                cw.startService(mCurrentTransferServiceIntent);
            }
        }
        // Whenever no service is connected at this point, because the background branch found none
        // or the connection has not arrived yet, the old binding is released and a new one is
        // requested.
        if(mTransferService == null) {
            DebugLog.log("TransferService - unbind service by mTransferService is null");
            unbindFromTransferService(mTransferServiceToken);

            DebugLog.log("TransferService - bind to service again");
            // An external connection replaces mServiceConnectionCallback rather than adding to it,
            // so the auto-update resume in that callback does not run for this binding;
            // TransferServiceBinder still records the service either way.
            ServiceConnection connection = externalConnection != null?externalConnection:mServiceConnectionCallback;
            mTransferServiceToken = bindToTransferService(mContext, connection, isStartForeground);
            DebugLog.log("TransferService - Try to bind service result:" + (mTransferServiceToken!=null));
        }
    }

    private TransferServiceToken  bindToTransferService(Context context, boolean isForegroundService){
        return bindToTransferService(context, null, isForegroundService);
    }
    /**
     * Starts the service, then binds with flags 0. Without BIND_AUTO_CREATE the binding does not
     * create the service, so the preceding startService is what brings it up. On success, the
     * binder is stored under a new ContextWrapper, which the returned token carries. Any failure
     * is logged and null is returned.
     */
    private TransferServiceToken  bindToTransferService(Context context, ServiceConnection externalConnection, boolean isForegroundService){
        // Falls back to the given context when getApplicationContext returns null.
        Context realActivity = context.getApplicationContext();
        if(realActivity == null)
            realActivity = context;
        // mContext takes the caller's context here, not the application context, on every bind.
        mContext = context;

        try{
            ContextWrapper cw = new ContextWrapper(realActivity);
            mCurrentTransferServiceIntent = new Intent(cw, com.zendavel.qsyncpro.transferstatus.TransferService.class);
            // The foreground action goes only on the start intent; the bind intent below is a
            // separate Intent with no action.
            if(isForegroundService){
                mCurrentTransferServiceIntent.setAction("ACTION_START_FOREGROUND_SERVICE");
            }
            cw.startService(mCurrentTransferServiceIntent);

            TransferServiceBinder binder = new TransferServiceBinder(externalConnection);
            // Only a successful bindService stores the binder in the map and produces a token.
            if(cw.bindService((new Intent()).setClass(cw, com.zendavel.qsyncpro.transferstatus.TransferService.class), binder, 0)) {
                mTransferServiceConnectionMap.put(cw, binder);
                return new TransferServiceToken(cw);  
            }
        }catch (Exception e) {
            DebugLog.log(e);
        }

        DebugLog.logE("Failed to bind to service");  
        return null;  
    }


    /**
     * Unbinds the connection registered for the token's wrapper. A null token, or a wrapper
     * missing from the map, is logged and ignored. After the last connection is gone, the service
     * is stopped with the saved intent and the service reference and token are cleared, so the
     * next transferManager or changeService call binds again.
     */
    private void unbindFromTransferService(TransferServiceToken token){
        if(token==null){
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        TransferServiceBinder binder = mTransferServiceConnectionMap.remove(cw);

        if(binder==null){
            DebugLog.logE("Trying to unbind for unknown Context"); 
            return;
        }
        cw.unbindService(binder);
        DebugLog.log("TransferService - unbind service");
        // Bindings made through other wrappers keep the service running; with two entries, the
        // first unbind leaves one and stops nothing.
        if(mTransferServiceConnectionMap.isEmpty()){
            if(mCurrentTransferServiceIntent!=null){
                cw.stopService(mCurrentTransferServiceIntent);
                mCurrentTransferServiceIntent = null;
                DebugLog.log("unbindFromTransferService stopService");
            }
            mTransferService = null;
            DebugLog.log("TransferService - mTransferService set to null");
            if(mTransferServiceToken!=null){
                mTransferServiceConnectionMap.remove(cw);
                mTransferServiceToken = null;
                DebugLog.log("TransferService - mTransferServiceToken is null");
            }

        }

    }
    //--------------------------------------------------------------------------------------------------------------
    public void updateTransferStatusToDb(int status, QCL_Server server, TypeCode type, TransferTaskParam.SyncType folderSyncType){
        // Marks every row not yet done for this server account and folder sync type with the new
        // status. For example, a sync type with ordinal 1 adds "folder_sync_type=1" after
        // "task_status Not in (done statuses)". Locale.ENGLISH keeps %d as ASCII digits in the
        // SQL. Listeners get onItemInserted only when the update result is zero or below.
        ContentValues values = new ContentValues();
        values.put("task_status", status);
        // quotes in the values are doubled so they stay inside the SQL string literals
        String conditions = String.format(Locale.ENGLISH, "%s='%s' and %s='%s' and %s='%s' and %s Not in (%s) and %s=%d",
                "server_unique_id", String.valueOf(server.getUniqueID()).replace("'", "''"),
                "nas_uid", String.valueOf(server.getNASUid()).replace("'", "''"),
                "NasUserUid", String.valueOf(server.getNasUserId()).replace("'", "''"),
                "task_status", FileListDefineValue.getDoneStatus(),
                "folder_sync_type", folderSyncType.ordinal());
        if(getTransferDatabaseManager(mContext).updateTransferStatus(values, conditions) <= 0){
            mOnStatusListener.onItemInserted(type);
        }
    }

    //--------------------------------------------------------------------
    public void updateTransferStatusToDbById(int id, int status){
        // Sets task_status of the single row with this database id.
        ContentValues values = new ContentValues();
        values.put("task_status", status);
        getTransferDatabaseManager(mContext).updateTransferStatusById(values, id);
    }

    public void updateNotProcessingTransferStatusToDbByIdList(int status, ArrayList<Integer> idList, boolean bEqual){
        String notStr = "Not";
        if(bEqual){
            notStr = "";
        }
        ContentValues values = new ContentValues();
        values.put("task_status", status);
        String conditions = String.format("%s %s in (%s)",
                notStr,
                "task_status", FileListDefineValue.getProcessingStatus());
        getTransferDatabaseManager(mContext).updateTransferStatusByIdList(values, conditions, idList);
    }

    /**
     * bEqual chooses which rows in idList change. true builds "task_status  in (done statuses)",
     * so only done rows get the new status. false builds "task_status Not in (done statuses)", so
     * only rows not yet done change.
     */
    public void updateNotCompleteTransferStatusToDbByIdList(int status, ArrayList<Integer> idList, boolean bEqual){
        String notStr = "Not";
        if(bEqual){
            notStr = "";
        }
        ContentValues values = new ContentValues();
        values.put("task_status", status);
        getTransferDatabaseManager(mContext).updateTransferStatusByIdList(values, String.format("%s %s in (%s)", "task_status", notStr, FileListDefineValue.getDoneStatus()), idList);
    }

    /**
     * Wraps the single item in a list and writes it through the batch insert below, which reads
     * the row's log id and folder sync type from the item itself.
     */
    public void updateTransferStatusToDb(@NonNull FileItem item, long logID, @NonNull QCL_Server server, @NonNull TypeCode type, TransferTaskParam.SyncType folderSyncType){
        ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
        fileItems.add(item);
        updateTransferStatusToDb(fileItems, server, type);
    }
    /**
     * Builds one ContentValues per item and inserts them all in one call; listeners get
     * onItemInserted when the insert result is zero or below. The path checks call equals on
     * getDownloadDestPath, getPath, getOriginalPath and getTargetPath, so the ones read for the
     * item's type must be non-null.
     */
    private void updateTransferStatusToDb(@NonNull ArrayList<FileItem> data, @NonNull QCL_Server server, @NonNull TypeCode type){

        if(data == null || server == null || type == null) return;
        ArrayList<ContentValues> listValues = new ArrayList<>();
        Iterator<FileItem> iterator = data.iterator();
        while(iterator.hasNext()){
            ContentValues values = new ContentValues();
            FileItem item = iterator.next();
            // The item's did string must hold a SyncType ordinal: "0" maps to the first constant.
            // A non-numeric or out-of-range value throws and aborts the whole batch before
            // anything is inserted.
            TransferTaskParam.SyncType folderSyncType = TransferTaskParam.SyncType.values()[Integer.valueOf(item.getDid())];
            values.put("log_id", item.getQsyncLogId());
            values.put("server_unique_id", server.getUniqueID());
            values.put("server_name", server.getName());
            values.put("nas_uid", server.getNASUid());
            values.put("NasUserUid", server.getNasUserId());
            values.put("device_wiped", server.isDeviceWiped()? "1": "0");
            // A null name is replaced by "" on the caller's item itself, so file_name is not
            // stored as null.
            if(item.getName() == null){
                item.setName("");
            }
            values.put("file_name", item.getName());
            values.put("extension", item.getExtension());
            if(SyncUtils.isStringNotEmpty(item.getSize())) {
                values.put("file_size", item.getSize());
            }

            // Upload rows take to_path from the download destination when it is set. Otherwise the
            // path and then the original path are tried, and a non-empty original path wins
            // because it is put last. For example, dest "", path "/a/" and original "/b/" store
            // to_path "/b/". from_path is the target path.
            if(type == TypeCode.TYPE_UPLOAD || type == TypeCode.TYPE_SYNC_UPLOAD){
                if(!item.getDownloadDestPath().equals("")) values.put("to_path", item.getDownloadDestPath());
                else{
                    if(!item.getPath().equals(""))  values.put("to_path", item.getPath());

                    if(!item.getOriginalPath().equals(""))  values.put("to_path", item.getOriginalPath());
                }

                if(!item.getTargetPath().equals("")) values.put("from_path", item.getTargetPath());
            }else if(type == TypeCode.TYPE_DOWNLOAD || type == TypeCode.TYPE_SYNC_DOWNLOAD){
                if(!item.getTargetPath().equals("")) values.put("from_path", item.getTargetPath());

                if(!item.getDownloadDestPath().equals("")) {
                    values.put("download_dest", item.getDownloadDestPath());
                    values.put("to_path", item.getDownloadDestPath());
                }
                else if(!item.getOriginalPath().equals("")) values.put("to_path", item.getOriginalPath());
            }
            values.put("display_path", item.getDisplayPath());
            values.put("task_status", item.getTransferStatus());
            values.put("action_type", type.ordinal());
            values.put("task_todo", item.getActionTodo());

            values.put("content_type", item.getType());
            if(SyncUtils.isStringNotEmpty(item.getInsertTime())){
                values.put("insert_time", item.getInsertTime());
            }
            if(SyncUtils.isStringNotEmpty(item.getTime())){
                values.put("modify_time", item.getTime());
            }
            if(SyncUtils.isStringNotEmpty(item.getCompleteTime())){
                values.put("complete_time", item.getCompleteTime());
            }
            values.put("folder_sync_type", folderSyncType.ordinal());
            if(SyncUtils.isStringNotEmpty(item.getNewRemotePath())) {
                values.put("new_remotePath", item.getNewRemotePath());
            }
            if(SyncUtils.isStringNotEmpty(item.getNewLocalPath())) {
                values.put("new_localPath", item.getNewLocalPath());
            }
            values.put("folder_sync_type", folderSyncType.ordinal());
            listValues.add(values);
        }

        if(getTransferDatabaseManager(mContext).insertTransferStatus(listValues) <= 0){
            mOnStatusListener.onItemInserted(type);
        }

    }

    //--------------------------------------------------------------------------------------------------------------
    private ArrayList<FileItem> getDBTransferInCompleteStatusList(String status, boolean skipFolderItem, int expectedCount, QCL_Server server, TypeCode type, @Nullable int[] transferCountForNotification, @Nullable SyncUtils.BreakFlag breakFlag){
        // Queries rows whose status is in the given list, for one server or, when server is null,
        // for all servers. fillDBItemToList converts the rows and closes the cursor; the finally
        // block checks isClosed before closing again. Returns null rather than an empty list when
        // nothing was collected, including after a break request or an exception.
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        QsyncTransferDatabaseManager transferDatabaseManager = getTransferDatabaseManager(mContext);
        Cursor cursor = null;
        int total = 0;
        try {
            if(server != null)
                cursor =  transferDatabaseManager.getTransferStatus(server.getUniqueID(),type.ordinal(), status, true);
            else
                cursor =  transferDatabaseManager.getTransferStatus(null, type.ordinal(), status, true);
            total = (cursor != null && cursor.getCount() > 0)? cursor.getCount(): 0;
            // A break requested during the query returns null at once; the finally block still
            // closes the cursor.
            if(breakFlag != null && breakFlag.isBreakFlag()) return null;
            if(total > 0) {
                fillDBItemToList(list, cursor, skipFolderItem, expectedCount, false, breakFlag);
                // Slot 0 receives the number of matching rows, counted before folders are skipped
                // or expectedCount trims the list. It is written only when that number is above
                // zero and the array has at least two slots.
                if (transferCountForNotification != null && transferCountForNotification.length >= 2)
                    transferCountForNotification[0] = total;
            }

        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null && !cursor.isClosed()){
                cursor.close();
                cursor = null;
            }

        }
        return (list!=null && list.size()>0)? list : null;
    }

    /**
     * Counts matching rows without loading them. -1 signals that a break was requested after
     * counting. An exception returns the count reached so far, which is zero when the count query
     * itself threw.
     */
    private long getDBTransferInCompleteStatusCount(String status, QCL_Server server, TypeCode type, @Nullable SyncUtils.BreakFlag breakFlag){
        long count = 0;
        QsyncTransferDatabaseManager transferDatabaseManager = getTransferDatabaseManager(mContext);
        try {

            if(server != null)
                count = transferDatabaseManager.getTransferStatusCount(server.getUniqueID(),type.ordinal(), status, true);
            else
                count = transferDatabaseManager.getTransferStatusCount(null, type.ordinal(), status, true);

            if(breakFlag != null && breakFlag.isBreakFlag()) return -1;

        }catch (Exception e) {
            e.printStackTrace();
            return count;
        }
        return count;
    }

    /**
     * autoRetry true queries getInCompleteStatus, false queries getFailManualRetry; the protected
     * count method below makes the same choice.
     */
    public ArrayList<FileItem> getDBTransferInCompleteStatusList(boolean autoRetry, boolean skipFolderItem, int expectedCount, QCL_Server server, TypeCode type, @Nullable int[] transferCountForNotification, @Nullable SyncUtils.BreakFlag breakFlag ) {
        String status = autoRetry? FileListDefineValue.getInCompleteStatus(): FileListDefineValue.getFailManualRetry();
        return getDBTransferInCompleteStatusList(status, skipFolderItem, expectedCount, server, type, transferCountForNotification, breakFlag);
    }

    protected long getDBTransferInCompleteStatusCount(boolean autoRetry, QCL_Server server, TypeCode type, @Nullable SyncUtils.BreakFlag breakFlag){
        String status = autoRetry? FileListDefineValue.getInCompleteStatus(): FileListDefineValue.getFailManualRetry();
        return getDBTransferInCompleteStatusCount(status, server, type, breakFlag);
    }
    /**
     * Loads every manual-retry row (expectedCount -1) for the server; may return null when none
     * exist.
     */
    ArrayList<FileItem> getDBTransferManualRetryList(QCL_Server server, TypeCode type){
        return getDBTransferInCompleteStatusList(false, false, -1, server, type, new int[2], new SyncUtils.BreakFlag());
    }
    /**
     * Every row of the type, done or not, of the given server (of all servers when null): the
     * status condition "not in (-1)" leaves no status out.
     */
    ArrayList<FileItem> getDBTransferStatusList(QCL_Server server, TypeCode type, @Nullable SyncUtils.BreakFlag breakFlag){
        // Unlike the incomplete-status queries, this returns an empty list rather than null when
        // nothing matches.
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        fillDBItemToList(list, getTransferDatabaseManager(mContext).getTransferStatus(server != null ? server.getUniqueID() : null, type.ordinal(), "-1", false), false, -1, false, breakFlag);
        return list;
    }
    /**
     * Counts auto-retry rows; isCanDoTransfer calls it with a null server and TYPE_SYNC to count
     * across all servers.
     */
    public long getDBTransferAutoRetryCount(QCL_Server server, TypeCode type){
        return getDBTransferInCompleteStatusCount(true, server, type, new SyncUtils.BreakFlag());
    }

    /**
     * Covers all incomplete statuses in one query, loads every row, and returns null when none
     * exist.
     */
    public ArrayList<FileItem> getDBTransferAllIncompleteList(QCL_Server server, TypeCode type){
        return getDBTransferInCompleteStatusList(FileListDefineValue.getAllInCompleteStatus(), false, -1, server, type, new int[2], new SyncUtils.BreakFlag());
    }

    /**
     * Loads only the rows whose status is DONE_FAILED_LIMIT_TRANSFER_SIZE, or null when none
     * exist.
     */
    public ArrayList<FileItem> getDBTransferLimitTransferSizeList(QCL_Server server, TypeCode type){
        return getDBTransferInCompleteStatusList(String.valueOf(FileListDefineValue.DONE_FAILED_LIMIT_TRANSFER_SIZE), false, -1, server, type, new int[2], new SyncUtils.BreakFlag());
    }

    protected int getDBTransferStatusListCount(String status, TypeCode type){
        return  getTransferDatabaseManager(mContext).getTransferStatusCount(status, type.ordinal());
    }


    /**
     * Returns the row with this database id as a FileItem. Null comes back when no row matched or
     * reading failed. fillDBItemToList closes the cursor.
     */
    protected FileItem getTransferStatusItemByDbId(int id){
        FileItem item = null;
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        QsyncTransferDatabaseManager transferDatabaseManager = getTransferDatabaseManager(mContext);

        try {
            Cursor cursor = transferDatabaseManager.getTransferStatusItem(id);
            if(this.fillDBItemToList(list, cursor, false, -1, false, null)){
                item = list.get(0);
                list.clear();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }

        return item;
    }

    /**
     * Turns each cursor row into a FileItem with list type 0, which marks a data row as opposed to
     * sortFileList's header rows 1 and 2. Returns true only when the cursor had a row and the loop
     * ended normally or by reaching expectedCount. An empty cursor, a break request or an
     * exception gives false, though items already added stay in the list. The cursor is closed in
     * every case.
     */
    private boolean fillDBItemToList(ArrayList<FileItem> list, Cursor cursor, boolean skipFolderItem, int expectedCount, boolean bFormatedTime, SyncUtils.BreakFlag breakFlag){
        boolean result = false;
        try {
            if(cursor!=null && cursor.moveToFirst()) {
                int loop = 0;
                do {
                    int uid = cursor.getInt(cursor.getColumnIndex("_id"));
                    String server = cursor.getString(cursor.getColumnIndex("server_name"));

                    String name = cursor.getString(cursor.getColumnIndex("file_name"));
                    String extension = cursor.getString(cursor.getColumnIndex("extension"));
                    String size = cursor.getString(cursor.getColumnIndex("file_size"));
                    String toPath = cursor.getString(cursor.getColumnIndex("to_path"));
                    String fromPath = cursor.getString(cursor.getColumnIndex("from_path"));
                    String displayPath = cursor.getString(cursor.getColumnIndex("display_path"));
                    String newRemotePath = cursor.getString(cursor.getColumnIndex("new_remotePath"));
                    String newLocalPath = cursor.getString(cursor.getColumnIndex("new_localPath"));

                    String contentType = cursor.getString(cursor.getColumnIndex("content_type"));
                    String insertTime = cursor.getString(cursor.getColumnIndex("insert_time"));
                    String modifyTime = cursor.getString(cursor.getColumnIndex("modify_time"));
                    String completeTime = cursor.getString(cursor.getColumnIndex("complete_time"));

                    int status = cursor.getInt(cursor.getColumnIndex("task_status"));
                    String serverUniqueID = cursor.getString(cursor.getColumnIndex("server_unique_id"));
                    String todo = cursor.getString(cursor.getColumnIndex("task_todo"));
                    int actionType = cursor.getInt(cursor.getColumnIndex("action_type"));
                    String folderSyncType = cursor.getString(cursor.getColumnIndex("folder_sync_type"));
                    long qsyncLogID = cursor.getLong(cursor.getColumnIndex("log_id"));

                    FileItem item = new FileItem();
                    item.setQsyncLogId(qsyncLogID);
                    item.setName(name);
                    item.setExtension(extension);
                    item.setSize(size);
                    item.setActionType(actionType);
                    item.setDownloadDestPath(toPath);
                    item.setTargetPathAndDisplayPath(fromPath, displayPath);
                    item.setNewRemotePath(newRemotePath);
                    item.setNewLocalPath(newLocalPath);
                    // The full path is to_path with the name appended directly, so to_path must
                    // end in a separator: "/data/in/" and "a.jpg" give "/data/in/a.jpg".
                    item.setPath(toPath + item.getName());
                    item.setType(contentType);
                    item.setTransferStatus(status);
                    // Every call in this class passes bFormatedTime false, so the time strings are
                    // stored as read from the row.
                    item.setInsertTime(bFormatedTime? QCL_HelperUtil.transferTimeFormat(insertTime): insertTime);
                    item.setCompleteTime(bFormatedTime? QCL_HelperUtil.transferTimeFormat(completeTime): completeTime);
                    if(SyncUtils.isStringNotEmpty(modifyTime)){
                        item.setTime(modifyTime);
                    }
                    item.setServerUniqueId(serverUniqueID);
                    item.setItemId(uid);
                    item.setServerName(server);
                    item.setActionTodo(todo);
                    item.setDid(folderSyncType);

                    item.setListType(0);

                    // With skipFolderItem, folder rows are left out unless their status is one of
                    // the two NAS-file-not-exist failures, so those failures still show for
                    // folders; skipped rows do not count toward expectedCount.
                    if(skipFolderItem && item.isFolderType() && !(status == FileListDefineValue.DONE_FAILED_DELETE_DUE_TO_FILE_NOT_EXIST_ON_NAS || status == FileListDefineValue.DONE_FAILED_RESTORE_BUT_FILE_NOT_EXIST_ON_NAS)) {
                        // folder item is skipped
                    }else{
                        list.add(item);
                        loop++;
                        // The check follows the add, so expectedCount 3 stops after the fourth
                        // item is added; 0 or a negative value loads every row.
                        if(expectedCount > 0 && loop > expectedCount) break;

                        // A break request closes the cursor and returns false at once, leaving the
                        // items gathered so far in the list.
                        if(breakFlag != null && breakFlag.isBreakFlag()){
                            if(cursor!=null){
                                cursor.close();
                                cursor = null;
                            }

                            return result;
                        }
                    }

                } while(cursor.moveToNext());
                result = true;
            }//end if
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if(cursor!=null){
                cursor.close();
                cursor = null;
            }
        }

        return result;
    }

    /**
     * Deletes one row by id and returns the count the database reports; a failed delete also
     * yields 0, because exceptions are logged and swallowed.
     */
    public int removeDBTransferStatusList(int id){
        int affectCount = 0;
        try {
            affectCount = getTransferDatabaseManager(mContext).removeTransferStatusItem(id);

        } catch (Exception e) {
            DebugLog.log(e);
        }

        return affectCount;
    }

    /**
     * Deletes the rows for all ids in one call; failures are only logged.
     */
    public void removeDBTransferStatusList(ArrayList<Integer> idList){
        try {
            getTransferDatabaseManager(mContext).removeTransferStatusItem(idList);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    //--------------------------------------------------------------------------------------------------------------
    public synchronized void swapItemFromFileList(ArrayList<FileItem> data, int fromPosition , int toPosition){
        // Swaps in place on lists with at least one element. An out-of-range position throws
        // inside Collections.swap and is caught, leaving the list unchanged. The lock is this
        // manager, shared with sortFileList.
        if(data!= null && data.size()>=1) {
            try{
                Collections.swap(data, fromPosition, toPosition);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Rebuilds data in place in this order: a type-1 header, incomplete items by ascending insert
     * time, a type-2 header, then completed items by descending complete time. Each header appears
     * only when its group is non-empty. statusCount receives {incomplete count, completed count}.
     */
    public synchronized void sortFileList(ArrayList<FileItem> data, int[] statusCount){

        // For null or empty data both slots are written without a null or length check, so
        // statusCount must then be an array of at least two slots.
        if(data==null || data.size()<1){
            statusCount[1]=0;
            statusCount[0]=0;
            return;
        }

        ArrayList<FileItem> incompleted = new ArrayList<FileItem>();
        ArrayList<FileItem> completed = new ArrayList<FileItem>();
        FileItem addItem = null;

        Iterator<FileItem> iterator = data.iterator();
        while (iterator.hasNext()){
            FileItem item = iterator.next();
            // Rows with list type 1 or 2, such as headers from an earlier sort, are dropped here,
            // so sorting an already sorted list does not duplicate headers;
            // FileListDefineValue.isDone chooses the group.
            if(item.getListType()!= 0) continue;
            if(FileListDefineValue.isDone(item.getTransferStatus())){
                completed.add(item);
            }else{
                incompleted.add(item);
            }
        }

        // Collections.sort is stable, so items with equal time strings keep their earlier relative
        // order.
        Collections.sort(incompleted, new InsertTimeComparator());
        Collections.sort(completed, new CompleteTimeComparator());


        data.clear();

        // For example, [header 1, A done, B not done] becomes [new header 1, B, new header 2, A]
        // with counts {1, 1}; new header objects are created on each sort.
        if(incompleted.size()>0){
            addItem = new FileItem();
            addItem.setListType(1);
            data.add(addItem);
        }

        data.addAll(incompleted);

        if(completed.size()>0){
            addItem = new FileItem();
            addItem.setListType(2);
            data.add(addItem);
        }

        data.addAll(completed);
        if(statusCount!=null && statusCount.length >= 2){
            statusCount[0] = incompleted.size(); // incompleted number
            statusCount[1] = completed.size();  // completed number
        }

        completed.clear();
        incompleted.clear();

    }



    /**
     * Orders by complete time with the latest first, lowercasing both strings before comparing. A
     * null time counts as "", which sorts last in this descending order. A null item makes both
     * sides "", so the pair compares equal. String order matches time order only for a fixed-width
     * layout, where "0930" comes before "1005".
     */
    private class CompleteTimeComparator implements Comparator<Object>{
        @Override
        public int compare(Object o1, Object o2) {
            final FileItem item1 = (FileItem) o1;
            final FileItem item2 = (FileItem) o2;
            String time1 = "";
            String time2 = "";

            if(item1 != null && item2 != null){
                time1 = item1.getCompleteTime();
                time1 = time1 == null ? "" : time1;
                time2 = item2.getCompleteTime();
                time2 = time2 == null ? "" : time2;
            }

            return time2.toLowerCase().compareTo(time1.toLowerCase());
        }
    }

    /**
     * Orders by insert time with the earliest first, using the same lowercasing and null handling;
     * a missing insert time counts as "" and so sorts first.
     */
    private class InsertTimeComparator implements Comparator<Object>{
        @Override
        public int compare(Object o1, Object o2) {
            final FileItem item1 = (FileItem) o1;
            final FileItem item2 = (FileItem) o2;
            String time1 = "";
            String time2 = "";

            if(item1 != null && item2 != null){
                time1 = item1.getInsertTime();
                time1 = time1 == null ? "" : time1;
                time2 = item2.getInsertTime();
                time2 = time2 == null ? "" : time2;
            }

            return time1.toLowerCase().compareTo(time2.toLowerCase());
        }
    }


    //--------------------------------------------------------------------------------------------------------------
    //+Start auto update offline files
    private PendingIntent mAlarmPendingIntent = null;
    /**
     * commit writes the interval before this returns. cancelAutoUpdateOnCharging stores -1, the
     * value mServiceConnectionCallback treats as no schedule.
     */
    public void setAutoUpdateOnCharging(int minutes) {

        SharedPreferences sharedPreferences = mContext.getSharedPreferences("qsync_preferences",
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt("auto_sync_interval", minutes).commit();
        DebugLog.log("190620 - setAutoUpdateOnCharging, interval:" + minutes);
    }

    /**
     *
     * @param nextMode  true: Reset interval for next time
     * @param interval  delay in milliseconds until the next run
     */

    public void startAutoUpdateOnCharging(boolean nextMode, long interval){

        // The exact value 65244 skips scheduling: SyncFileManager.doAutoUpdateOnCharging is called
        // with true and that value, a toast is shown, and no alarm is set.
        if(interval == 65244L){
            SyncFileManager.getInstance(mContext).doAutoUpdateOnCharging(true, interval);
            Toast.makeText(mContext, "AutoUpdateOfflineFile" ,Toast.LENGTH_LONG).show();
            return;
        }
        // The alarm time comes from the interval passed in, before next mode may replace the
        // variable.
        long nextTime = System.currentTimeMillis() + interval;
        long oldInterval = 0;
        // In next mode the alarm time is saved under auto_sync_next_time for
        // resumeAutoUpdateOnCharging, and interval then takes the stored auto_sync_interval, used
        // only for the check and logs below. For example, (true, 0) with a stored 30 saves "now"
        // and sets the alarm for now. With a stored -1, the time is still saved but no alarm is
        // set.
        if(nextMode) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("qsync_preferences",
                    Context.MODE_PRIVATE);
            oldInterval = sharedPreferences.getInt("auto_sync_interval", -1);
            sharedPreferences.edit().putLong("auto_sync_next_time", nextTime).commit();
            interval = oldInterval;
        }

        // Outside next mode, a zero or negative delay skips scheduling; in next mode, a stored 0
        // or -1 does the same.
        if (interval< 1) {
            DebugLog.log("190620 - startAutoUpdateOnCharging, error interval:" + interval);
            return;
        }

        try {
            Intent intent = new Intent("com.zendavel.qsyncpro.autosync.interval");
            intent.putExtra("msg", "start");
            // FLAG_ONE_SHOT lets the PendingIntent fire once; it is kept so
            // cancelAutoUpdateOnCharging can cancel the alarm this instance set.
            mAlarmPendingIntent = PendingIntent.getBroadcast(mContext, 183047, intent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

            // From Android 6.0, setExactAndAllowWhileIdle lets the wake-up alarm fire during Doze;
            // 4.4 to 5.1 use setExact, and older versions get no alarm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextTime, mAlarmPendingIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mgr.setExact(AlarmManager.RTC_WAKEUP, nextTime, mAlarmPendingIntent);
            }
            DebugLog.log("190620 - set RTC_WAKEUP, interval:" + interval);
        } catch (Exception e) {
            DebugLog.log(e);
            DebugLog.log("190620 - set RTC_WAKEUP error, interval:" + interval);
        }
    }

    /**
     * Cancels the alarm only if this instance set one. It then stores -1 as the interval and tells
     * SyncFileManager to stop with -1; the saved next time is left as it is.
     */
    public void cancelAutoUpdateOnCharging(){

        if(mAlarmPendingIntent != null){
            AlarmManager mgr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            mgr.cancel(mAlarmPendingIntent);
            mAlarmPendingIntent = null;
        }
        setAutoUpdateOnCharging(-1);
        SyncFileManager.getInstance(mContext).doAutoUpdateOnCharging(false, -1);
        DebugLog.log("190620 - cancelAutoUpdateOnCharging");
    }

    /**
     * Reschedules from auto_sync_next_time. A time still ahead becomes a one-off delay: 60000 ms
     * ahead calls startAutoUpdateOnCharging(false, 60000). A passed time triggers next mode with
     * delay 0, and a missing value (-1) does nothing.
     */
    public void resumeAutoUpdateOnCharging(){
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("qsync_preferences",
                Context.MODE_PRIVATE);

        long nextTime = sharedPreferences.getLong("auto_sync_next_time", -1);
        if(nextTime > 0){
            long diffTime = (nextTime - System.currentTimeMillis());
            if(diffTime > 0) {
                DebugLog.log("190620 - resumeAutoUpdateOnCharging, diffTime:" + diffTime);
                startAutoUpdateOnCharging(false, diffTime);
            }
            else
                startAutoUpdateOnCharging( true, 0);
        }
    }// -End auto update offline files

    //--------------------------------------------------------------------------------------------------------------
    private ServiceConnection mServiceConnectionCallback = new ServiceConnection() {

        // Runs after each connection made with this callback; when an interval other than -1 is
        // saved, the auto-update alarm is resumed from the saved next time.
        @Override
        public void onServiceConnected(ComponentName component, IBinder iBinder) {
            int interval = mContext.getSharedPreferences("qsync_preferences",
                    Context.MODE_PRIVATE).getInt("auto_sync_interval", -1);
            if(interval != -1){
                resumeAutoUpdateOnCharging();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * Carries one transferRuleBySettings request onto a worker thread: run applies the rule, then
     * hands networkActiveConnection to the completion callback.
     */
    private class ExecuteTransferRuleThread extends Thread{

        private boolean isForce3G = false;
        private boolean isWifiOnlyChange = false;
        private boolean isChargingOnlyChange = false;
        private boolean networkActiveConnection = false;
        private IThreadComplete threadComplete;

        /**
         * run reads these fields when it starts, so values set while it is already running are not
         * picked up by that run.
         */
        public void setParam(boolean networkActiveConnection, boolean isForce3G, boolean isWifiOnlyChange, boolean isChargingOnlyChange, IThreadComplete threadComplete){
            this.networkActiveConnection = networkActiveConnection;
            this.isForce3G = isForce3G;
            this.isWifiOnlyChange = isWifiOnlyChange;
            this.isChargingOnlyChange = isChargingOnlyChange;
            this.threadComplete = threadComplete;
        }

        @Override
        public void run() {
            executeTransferRule(isForce3G, isWifiOnlyChange, isChargingOnlyChange);
            if(threadComplete!= null){
                threadComplete.onCompleted(networkActiveConnection);
            }
        }
    }

    /**
     * Kept between calls so a thread that is still alive is reused instead of starting a second
     * one.
     */
    private ExecuteTransferRuleThread m_executeTransferRuleThread = null;
    private IThreadComplete m_executeTransferRuleThreadComplete = new IThreadComplete() {
        @Override
        public void onCompleted(Object object) {
            // The object must be a Boolean: the cast unboxes it, and null or another type would
            // throw before TransferStatusManager.onNetworkChanged is reached.
            boolean isCanDo = (boolean)object;
            TransferStatusManager.getInstance(mContext).onNetworkChanged(isCanDo);
        }
    };

    /**
     * On the main thread the rule runs on ExecuteTransferRuleThread, so the database and network
     * checks do not run on the UI thread; on any other thread it runs inline.
     */
    @QsyncAnnotation.non_UiThread
    final public void transferRuleBySettings(boolean networkActiveConnection, boolean isForce3G, boolean isWifiOnlyChange, boolean isChargingOnlyChange){

        if(Looper.myLooper() == Looper.getMainLooper()) {
            // A new thread is made when none exists or the last one has finished, because a
            // finished Thread cannot be started again. If one is still alive, only its fields are
            // overwritten and it is not restarted.
            if(m_executeTransferRuleThread == null || !m_executeTransferRuleThread.isAlive()){
                m_executeTransferRuleThread = new ExecuteTransferRuleThread();
                m_executeTransferRuleThread.setName("ExecuteTransferRuleThread");
            }

            m_executeTransferRuleThread.setParam(networkActiveConnection, isForce3G, isWifiOnlyChange, isChargingOnlyChange, m_executeTransferRuleThreadComplete);
            // A newly created thread is in NEW state and starts here; a thread that is still alive
            // is in neither state and is left running.
            if(m_executeTransferRuleThread.getState() == Thread.State.NEW || m_executeTransferRuleThread.getState() == Thread.State.TERMINATED) {
                m_executeTransferRuleThread.start();
            }

        }else{
            // Runs synchronously, so the calling thread waits for the rule and the completion
            // callback.
            this.executeTransferRule(isForce3G, isWifiOnlyChange, isChargingOnlyChange);
            m_executeTransferRuleThreadComplete.onCompleted(networkActiveConnection);
        }
    }

    /**
     * Returns 1 to run transfers and 0 when transfers are allowed but no auto-retry row waits. -3
     * means charging-only while not charging, and -1 means no network. -2 means Wi-Fi-only when no
     * network is available or the connection type is not 2. isForce3G bypasses the Wi-Fi-only
     * preference.
     */
    @AnyThread
    public int isCanDoTransfer(boolean isForce3G, boolean isWifiOnlyChange, boolean isChargingOnlyChange){
        int doTransfer = 0;
        boolean enabledWifiOnly = mContext.getSharedPreferences("qsync_preferences",
                Context.MODE_PRIVATE).getBoolean("wifi_only", false);

        boolean enabledChargingOnly = mContext.getSharedPreferences("qsync_preferences",
                Context.MODE_PRIVATE).getBoolean("charging_only", false);

        boolean networkIsAvailable = QCL_NetworkCheck.networkIsAvailable(mContext);
        boolean isCharging;

        // The value stays -2 when Wi-Fi-only applies and its check fails; the other branch sets -1
        // or 1, so isDoConnect ends as -2, -1 or 1.
        int isDoConnect = -2;

        if(enabledWifiOnly && !isForce3G){
            if(networkIsAvailable){
                //+check wifi only
                int connectiveType = QCL_NetworkCheck.getConnectiveType();
                if(connectiveType == 2)
                    isDoConnect = 1;
            }
        }else{
            if(!networkIsAvailable)
                isDoConnect = -1;
            else
                isDoConnect = 1;
        }

        DebugLog.log("Transfer rule for wifi only, isDoConnect : " + isDoConnect);

        // Reached only with isDoConnect at 1. When charging-only is enabled, the result depends on
        // charging alone; otherwise the auto-retry count across all servers decides between 1 and
        // 0.
        if(isDoConnect >= 0 ){
            // When a Wi-Fi-only change now allows transfers, notification 5664786 is closed, the
            // same one the no-connection branch below shows.
            if(isWifiOnlyChange){
                NotificationMgr.getInstance().closeTransferNotification(mContext, 5664786);
            }
            long incompleteCount = 0;
            isCharging = SyncFileManager.getInstance(mContext).isCharging();
            if(enabledChargingOnly){
                if(isCharging){
                    doTransfer = 1;
                }
                else {
                    doTransfer = -3;
                }
            }else if(isDoConnect > 0) {
                incompleteCount = getDBTransferAutoRetryCount(null, TypeCode.TYPE_SYNC);
                if(incompleteCount > 0){
                    doTransfer = 1;
                }
            }

            DebugLog.log("Transfer rule for (charging + Wifi) only, doTransfer : " + doTransfer + ", incompleteCount:" + incompleteCount);
            return doTransfer;
        }else{// No usable network connection
            // No usable connection: if any TYPE_SYNC row is incomplete, notification 5664784 is
            // closed and 5664786 is shown with the enable-when-connected text; otherwise 5664786
            // is closed. The method then returns -1 or -2 from isDoConnect.
            long totalIncompleteCount = QsyncTransferDatabaseManager.getInstance().getTransferStatusIncompleteCount(null, TypeCode.TYPE_SYNC.ordinal());

            DebugLog.log("totalIncompleteCount:" + totalIncompleteCount);
            if(totalIncompleteCount > 0){
                NotificationMgr.getInstance().closeTransferNotification(mContext, 5664784);
                NotificationMgr.getInstance().showTransferNotification(mContext, 5664786, null, mContext.getString(R.string.filesync_enable_when_connected), android.R.drawable.stat_notify_error, true);
            }else{
                NotificationMgr.getInstance().closeTransferNotification(mContext, 5664786);
            }
        }

        return isDoConnect;
    }

    /**
     * On 1, checks local file changes, starts folder sync and restarts the three task types. On
     * -1, -2 and -3, pauses them with status 0, 7 or DONE_FAILED_CHARGING_ONLY and closes
     * notification 5664784. A result of 0 changes nothing.
     */
    private void executeTransferRule(boolean isForce3G, boolean isWifiOnlyChange, boolean isChargingOnlyChange){

        int doTransfer = this.isCanDoTransfer(isForce3G, isWifiOnlyChange, isChargingOnlyChange);

        if(doTransfer == 1 ){
            SyncFileManager.getInstance(mContext).checkFileChangeByManual();
            FolderSyncPairManager.getInstance(mContext).startFolderSync(null);
            startAllTask(TypeCode.TYPE_SYNC_DOWNLOAD);
            startAllTask(TypeCode.TYPE_SYNC_UPLOAD);
            startAllTask(TypeCode.TYPE_UPLOAD);

        }else if(doTransfer == -1 ){ // no network connection
            pauseAllTask(TypeCode.TYPE_SYNC_DOWNLOAD, 0);
            pauseAllTask(TypeCode.TYPE_SYNC_UPLOAD, 0);
            pauseAllTask(TypeCode.TYPE_UPLOAD, 0);

            NotificationMgr.getInstance().closeTransferNotification(mContext, 5664784);
        }else if(doTransfer == -2 ){ // wifi only, but not connected to wifi
            pauseAllTask(TypeCode.TYPE_SYNC_DOWNLOAD, 7);
            pauseAllTask(TypeCode.TYPE_SYNC_UPLOAD, 7);
            pauseAllTask(TypeCode.TYPE_UPLOAD, 7);

            NotificationMgr.getInstance().closeTransferNotification(mContext, 5664784);
        }else if(doTransfer == -3 ){ // charging only, but not charging
            pauseAllTask(TypeCode.TYPE_SYNC_DOWNLOAD, FileListDefineValue.DONE_FAILED_CHARGING_ONLY);
            pauseAllTask(TypeCode.TYPE_SYNC_UPLOAD, FileListDefineValue.DONE_FAILED_CHARGING_ONLY);
            pauseAllTask(TypeCode.TYPE_UPLOAD, FileListDefineValue.DONE_FAILED_CHARGING_ONLY);

            NotificationMgr.getInstance().closeTransferNotification(mContext, 5664784);
        }
    }
    //--------------------------------------------------------------------------------------------------------------

    public static class TransferServiceToken{ 
        /**
         * The ContextWrapper that bound the service; unbindFromTransferService finds the
         * connection in the map by this object.
         */
        ContextWrapper mWrappedContext; 
        TransferServiceToken(ContextWrapper context){ 
            mWrappedContext = context; 
        } 
    }

    /**
     * getActionType must be a valid TypeCode ordinal. Red is set only for fail-manual-retry
     * statuses; a reused view gets back the color it had before red was first set.
     */
    public final void showTransferStatus(TextView transferStatusTextView, FileItem item) {
        int status = item.getTransferStatus();
        TypeCode typeCode = TypeCode.values()[item.getActionType()];
        int progressValue = item.getProgress();
        String status_str = "";
        // The view is passed on so showStatusString can choose the short size-limit text for the
        // item status view.
        status_str = showStatusString(transferStatusTextView, status, item.isFolderType(), progressValue, typeCode);
        transferStatusTextView.setText(status_str);
        if (FileListDefineValue.isFailManualRetry(status)) {
            if (transferStatusTextView.getTag(R.id.textView_ItemStatus) == null) {
                transferStatusTextView.setTag(R.id.textView_ItemStatus, transferStatusTextView.getTextColors());
            }
            transferStatusTextView.setTextColor(Color.RED);
        } else if (transferStatusTextView.getTag(R.id.textView_ItemStatus) instanceof ColorStateList) {
            transferStatusTextView.setTextColor((ColorStateList) transferStatusTextView.getTag(R.id.textView_ItemStatus));
        }
    }

    // status is one of the transfer status values of FileListDefineValue
    public final String showStatusString(@Nullable TextView view, int status, boolean isFolder, int progressValue, TypeCode type){

        // Maps a status to resource text. view matters only for DONE_FAILED_LIMIT_TRANSFER_SIZE:
        // the view with id textView_ItemStatus gets the short text, and any other view, or null,
        // gets the detailed text. Unlisted statuses show the waiting text.
        String status_str = "";

        switch(status){
            case 0:
                status_str =  mContext.getString(R.string.wating);
                break;
            // Cases 1 and 4 show the waiting text instead of uploading or downloading while
            // progressValue is negative, such as -1.
            case 1:
                status_str = progressValue >=0? mContext.getString(R.string.uploading) : mContext.getString(R.string.wating);
                break;
            // Cases 2, 3 and 7 test only upload and download types, so another type such as
            // TYPE_SYNC leaves the string empty; cases 6, 9 and 12 and the HBS and file-exists
            // cases also accept TYPE_SYNC.
            case 2:
                if(type == TypeCode.TYPE_UPLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    status_str = mContext.getString(R.string.uploaded);
                } else if(type == TypeCode.TYPE_DOWNLOAD || type == TypeCode.TYPE_SYNC_DOWNLOAD) {
                    status_str = mContext.getString(R.string.downloaded);
                }
                break;
            case 3:
                if(type == TypeCode.TYPE_UPLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    status_str = mContext.getString(R.string.str_upload_failed_waiting_for_retry);
                } else if(type == TypeCode.TYPE_DOWNLOAD || type == TypeCode.TYPE_SYNC_DOWNLOAD) {
                    status_str = mContext.getString(R.string.str_download_failed_waiting_for_retry);
                }
                break;
            case 4:
                status_str = progressValue >=0? mContext.getString(R.string.downloading) : mContext.getString(R.string.wating);
                break;
            case 5:
                status_str = mContext.getString(R.string.str_stopped);
                break;
            case 6:
                if(type == TypeCode.TYPE_UPLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    status_str = mContext.getString(R.string.str_skipped);
                } else if(type == TypeCode.TYPE_DOWNLOAD || type == TypeCode.TYPE_SYNC_DOWNLOAD || type == TypeCode.TYPE_SYNC) {
                    status_str = mContext.getString(R.string.str_skipped);
                }
                break;
            case 7:
                if(type == TypeCode.TYPE_UPLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    status_str = mContext.getString(R.string.only_syncs_when_connected_to_wifi);
                } else if(type == TypeCode.TYPE_DOWNLOAD || type == TypeCode.TYPE_SYNC_DOWNLOAD) {
                    status_str = mContext.getString(R.string.only_syncs_when_connected_to_wifi);
                }
                break;
            case 8:
                status_str = mContext.getString(R.string.qcl_folder_permission_denied);
                break;
            case 9:
                if(type == TypeCode.TYPE_UPLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    status_str = mContext.getString(R.string.str_failed_authentication_failure);
                } else if(type == TypeCode.TYPE_DOWNLOAD || type == TypeCode.TYPE_SYNC_DOWNLOAD || type == TypeCode.TYPE_SYNC) {
                    status_str = mContext.getString(R.string.str_failed_authentication_failure);
                }
                break;
            case 12:
                if(type == TypeCode.TYPE_UPLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    status_str = mContext.getString(R.string.str_failed_sslcertificate_failure);
                } else if(type == TypeCode.TYPE_DOWNLOAD || type == TypeCode.TYPE_SYNC_DOWNLOAD || type == TypeCode.TYPE_SYNC) {
                    status_str = mContext.getString(R.string.str_failed_sslcertificate_failure);
                }
                break;
            case 13:
                status_str = mContext.getString(R.string.str_out_of_space);
                break;
            case 14:
                status_str = mContext.getString(R.string.str_failed_two_step_failure);
                break;
            case 16:
                status_str = mContext.getString(R.string.str_collection_no_permission);
                break;

            //QNAP start +
            case FileListDefineValue.DONE_RENAME:
                status_str = mContext.getString(R.string.renameSuccessful);
                break;
            case FileListDefineValue.DONE_DELETE:
                status_str = mContext.getString(R.string.deleteDone);
                break;
            // DONE_MOVE, DONE_MKDIR, FAIL_RENAME, FAIL_MOVE and FAIL_MKDIR take folder or file
            // wording from isFolder.
            case FileListDefineValue.DONE_MOVE:
                status_str = isFolder? mContext.getString(R.string.folder_moved):mContext.getString(R.string.file_moved);
                break;
            case FileListDefineValue.DONE_MKDIR:
                status_str = isFolder? mContext.getString(R.string.create_new_folder):mContext.getString(R.string.create_new_file);
                break;
            case FileListDefineValue.FAIL_RENAME:
                status_str = isFolder? mContext.getString(R.string.error_renaming_folder):mContext.getString(R.string.error_renaming_file);
                break;
            case FileListDefineValue.FAIL_DELETE:
                status_str =  mContext.getString(R.string.delete_video_fail);
                break;
            case FileListDefineValue.FAIL_MOVE:
                status_str = isFolder? mContext.getString(R.string.error_moving_folder):mContext.getString(R.string.error_moving_file);
                break;
            case FileListDefineValue.FAIL_MKDIR:
                status_str = isFolder? mContext.getString(R.string.error_creating_new_folder):mContext.getString(R.string.error_creating_new_file);
                break;
            case FileListDefineValue.DONE_DISABLE_FOLDERSYNC:
                status_str = mContext.getString(R.string.folder_sync_disabled);
                break;
            case FileListDefineValue.DONE_TARGET_FILE_NOT_EXIST:
                status_str =  mContext.getString(R.string.error_file_does_not_exists);
                break;
            case FileListDefineValue.DONE_FAILED_STORAGE_OUT_OF_SPACE:
                status_str = mContext.getString(R.string.quota_limit_exceeded);
                break;
            case FileListDefineValue.DONE_FAILED_VOLUMN_READ_DELETABLE:
                status_str = mContext.getString(R.string.you_do_not_have_the_correct_permission_storage_full);
                break;
            //QNAP end +
            case FileListDefineValue.DONE_FAILED_CHARGING_ONLY:
                status_str = mContext.getString(R.string.only_syncs_when_charging);
                break;
            case FileListDefineValue.DONE_FAILED_LIMIT_TRANSFER_SIZE:
                status_str = (view != null && view.getId() == R.id.textView_ItemStatus)
                        ? mContext.getString(R.string.limit_transfer_file_size_large_then)
                        : mContext.getString(R.string.limit_transfer_file_size_large_then_detail);
                break;
            case FileListDefineValue.DONE_FAILED_NAS_FILE_ABNORMAL:
                status_str = mContext.getString(R.string.fail_nas_file_abnormal);
                break;
            case FileListDefineValue.DONE_FAILED_NAS_QUOTA_ERROR:
                status_str = mContext.getString(R.string.fail_nas_quota_error);
                break;
            case FileListDefineValue.DONE_FAILED_NAS_FILE_ILLEGAL_NAME:
                status_str = mContext.getString(R.string.fail_nas_illegal_name);
                break;
            case FileListDefineValue.DONE_FAILED_PAIR_FOLDER_IN_DEVICE_NOT_EXIST:
                status_str = mContext.getString(R.string.fail_pair_folder_in_device_not_exist);
                break;
            case FileListDefineValue.DONE_FAILED_RESTORE_BUT_FILE_NOT_EXIST_ON_NAS:
                status_str = mContext.getString(R.string.error_failed_restore_but_file_not_exist_on_nas);
                break;
            case FileListDefineValue.DONE_FAILED_DELETE_DUE_TO_FILE_NOT_EXIST_ON_NAS:
                status_str = mContext.getString(R.string.error_failed_delete_but_file_not_exist_on_nas);
                break;
            case FileListDefineValue.DONE_FAILED_HBS_WORKING:
                if(type == TypeCode.TYPE_UPLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    status_str = mContext.getString(R.string.hbs_is_working);
                } else if(type == TypeCode.TYPE_DOWNLOAD || type == TypeCode.TYPE_SYNC_DOWNLOAD || type == TypeCode.TYPE_SYNC) {
                    status_str = mContext.getString(R.string.hbs_is_working);
                }
                break;
            case FileListDefineValue.DONE_FAILED_FILE_EXIST_ON_NAS:
                if(type == TypeCode.TYPE_UPLOAD || type == TypeCode.TYPE_SYNC_UPLOAD) {
                    status_str = mContext.getString(R.string.str_file_exists);
                } else if(type == TypeCode.TYPE_DOWNLOAD || type == TypeCode.TYPE_SYNC_DOWNLOAD || type == TypeCode.TYPE_SYNC) {
                    status_str = mContext.getString(R.string.str_file_exists);
                }
                break;
            default:
                status_str = mContext.getString(R.string.wating);
                break;
        }
        return status_str;
    }

    //--------------------------------------------------------------------------------------------------------------
    private class TransferServiceBinder implements ServiceConnection{
        /**
         * Optional extra callback, told about a connection after the manager records the service,
         * and about a disconnect before the manager clears it.
         */
        ServiceConnection mCallback;

        TransferServiceBinder(ServiceConnection callback){
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName component, IBinder iBinder) {
            // The binder must be the one TransferService returns, or the cast throws. The service
            // and the relay listener are set before the extra callback runs, so that callback can
            // already use getTransferService.
            mTransferService = ((TransferService.TransferServiceBinder) iBinder).getService();
            mTransferService.setStatusListener(mOnStatusListener);
            if(mCallback!=null){
                mCallback.onServiceConnected(component, iBinder);
                DebugLog.log("TransferService - onServiceConnected");
            }
            mComponentName = component;
        } 

        /**
         * Forwards the disconnect first. It then detaches the relay, clears the service and drops
         * the binding's map entry and token. It binds again at once with the default callback and
         * the foreground mode from preferences, and the new token replaces the old one.
         */
        @Override
        public void onServiceDisconnected(ComponentName component) {
            if(mCallback!=null){
                mCallback.onServiceDisconnected(component);
            }
            mTransferService.setStatusListener(null);
            mTransferService = null;
            DebugLog.log("TransferService - onServiceDisconnected");
            if(mTransferServiceToken!=null){
                ContextWrapper cw = mTransferServiceToken.mWrappedContext;
                mTransferServiceConnectionMap.remove(cw);

                mTransferServiceToken = null;
                DebugLog.log("TransferService - remove cw from map");
            }

            DebugLog.log("TransferService - Try to bind service");
            boolean isForeground = isForeground(mContext);
            mTransferServiceToken = bindToTransferService(mContext, mServiceConnectionCallback, isForeground);
            DebugLog.log("TransferService - Try to bind service result:" + (mTransferServiceToken!=null));
        }

    }

    /**
     * Held through setTransferCenterUICallback and handed to the service by stopAllTask(type,
     * callBack); each method receives the task type it concerns.
     */
    public interface ITransferCenterUICallback{
        void onPrepare(TypeCode type);
        void onComplete(TypeCode type, int wifiSignInConflict);
    }
}
