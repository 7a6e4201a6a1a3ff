package com.zendavel.qsyncpro.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.dialogFrag.DialogDef;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.controller.FileController;
import com.zendavel.qsyncpro.qid.QidControllerManager;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HashUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.util.HashMap;

/*
 * Static shared state (transfer counters, active server, extract folder path) and helpers
 * for server updates, address checks, confirmation dialogs and cache cleanup.
 */
public class CommonResource {
    // Static transfer count fields
    private static String mUploadTotalCount;
    private static String mUploadCompletedCount;
    private static String mUploadFailedCount;
    private static String mUploadIncompleteCount;
    private static String mDownloadTotalCount;
    private static String mDownloadCompletedCount;
    private static String mDownloadFailedCount;
    private static String mDownloadIncompleteCount;
    private static String mOfflineUploadTotalCount;
    private static String mOfflineUploadCompletedCount;
    private static String mOfflineUploadFailedCount;
    private static String mOfflineDownloadTotalCount;
    private static String mOfflineDownloadCompletedCount;
    private static String mOfflineDownloadFailedCount;
    private static String mOfflineDownloadIncompleteCount;
    private static Context mContext;
    private static QCL_Server mActiveServer = null;

    /**
     * The dialog cannot be cancelled, so Back or an outside touch does not dismiss it; only the OK
     * button does.
     */
    static public void showMessageAlarm(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle( title )
                .setMessage( message )
                .setPositiveButton(context.getResources().getString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * flagAt is only logged. The cloud device merge runs only for a server with no QID but a
     * myQNAPcloud name, and only when the cloud device list is non-empty. The domain refresh
     * itself runs on a separate thread, so this method returns before it finishes.
     */
    static public void updateDomainList(String flagAt, String newID, QCL_Session session){
        DebugLog.log("211001 - updateDomainList start, flagAt:"+ flagAt  +", newServerId:" + newID);
        QCL_Server updateServer = null;
        final Context context = mContext;
        String serverUniQueID;
        QCL_Server t_server = session.getServer();
        QBW_ServerController serverController = new QBW_ServerController(context);
        serverUniQueID = newID;
        QBW_QidController qidController = null;
        if(t_server.getQid().isEmpty() && !t_server.getMycloudnas().isEmpty()) {
            qidController = QidControllerManager.getInstance(context);
            if (qidController != null) {
                if (qidController.getCloudDeviceListCount() != 0) {
                    updateServer = qidController.updateSimilarCloudDeviceToServer(t_server);
                    serverController.updateServer(updateServer.getUniqueID(), updateServer);
                }
            }
        }
        // The refresh thread receives serverUniQueID (the newID argument), not the ID of any
        // merged server saved above.
        UpdateDomainListExtThread upLoadCloudThread = new UpdateDomainListExtThread(context, serverController, serverUniQueID, session, 1, new QBW_CommandResultController());
        upLoadCloudThread.start();
    }

    /**
     * Applies freshly discovered addresses and ports to updateServer and saves it under
     * serverUniQueID. newDomains needs at least four entries. Any exception is logged and
     * swallowed, so SystemConfig.UPDATE_SERVERLIST is set only when every step succeeded.
     */
    static public void updateServerList(Context context,
                                        QCL_Server updateServer,
                                        QCL_Server t_server,
                                        QCL_Session session,
                                        String serverUniQueID,
                                        String []newDomains,
                                        VlinkController1_1 Vlink){
        try {
            QBW_ServerController serverController = new QBW_ServerController(context);
            String fileStationVersion = "";
            // A null updateServer returns before the File Station version is queried.
            if (updateServer == null) {
                return;
            }
            QBW_CommandResultController commandResultController = new QBW_CommandResultController();
            AuthController authController = new AuthController(context);
            fileStationVersion = authController.getFileStationAppVersion(session, commandResultController);
            HashMap<String, String> Site_localIPs = null;
            // newDomains: [0] local IPs, [1] myQNAPcloud name, [2] DDNS, [3] external IP
            if (newDomains[0] != null) {
                Site_localIPs = new HashMap<String, String>();
                String[] useLocalIPs = newDomains[0].split(",");
                for (int i = 0; i < useLocalIPs.length; i++) {
                    Site_localIPs.put(useLocalIPs[i], useLocalIPs[i]);
                }
                updateServer.setLocalIP(Site_localIPs);
            }
            // The myQNAPcloud name is overwritten only with a non-empty value. DDNS and external
            // IP are overwritten by any non-null value, including "".
            if (newDomains[1] != null && !newDomains[1].isEmpty())
                updateServer.setMycloudnas(newDomains[1]);
            if (newDomains[2] != null)
                updateServer.setDDNS(newDomains[2]);
            if (newDomains[3] != null)
                updateServer.setExternalIP(newDomains[3]);

            updateServer.setUnknownDomainIP(false);
            updateServer.setVlinkId(t_server.getVlinkId());
            updateServer.setMappedLocalPort(t_server.getMappedLocalPort());
            if(fileStationVersion != null && fileStationVersion.length() > 0){
                updateServer.setFileStationAppVersion(fileStationVersion);
            }
            if(session != null){
                updateServer.setPassword(session.getPassword());
            }
            // Only positive Vlink ports replace the stored ones, so a reported 0 keeps the
            // existing port.
            if(Vlink != null && Vlink.getCloudDeviceConnectionInfo() != null){
                if(Vlink.getCloudDeviceConnectionInfo().getInternalPort() > 0){
                    updateServer.setInternalHttpPort(Vlink.getCloudDeviceConnectionInfo().getInternalPort());
                }
                if(Vlink.getCloudDeviceConnectionInfo().getInternalSslPort() > 0){
                    updateServer.setInternalHttpsPort(Vlink.getCloudDeviceConnectionInfo().getInternalSslPort());
                }
                if(Vlink.getCloudDeviceConnectionInfo().getExternalPort() > 0){
                    updateServer.setExternalHttpPort(Vlink.getCloudDeviceConnectionInfo().getExternalPort());
                }
                if(Vlink.getCloudDeviceConnectionInfo().getExternalSslPort() > 0){
                    updateServer.setExternalHttpsPort(Vlink.getCloudDeviceConnectionInfo().getExternalSslPort());
                }
            }

            // This runs after the Vlink ports are applied, so the system ports follow them. For
            // example, an internal HTTP port of 8080 sets the system port to "8080".
            if(updateServer.getInternalHttpPort() > 0){
                updateServer.setSystemPort(Integer.toString(updateServer.getInternalHttpPort()));
            }
            if(updateServer.getInternalHttpsPort() > 0){
                updateServer.setSystemSSLPort(Integer.toString(updateServer.getInternalHttpsPort()));
            }
            updateServer.updateModifiedTime();
            updateServer.setSameNasConfirmSuccess(true);
            serverController.updateServer(serverUniQueID, updateServer);
            QBW_QidController qidController = QidControllerManager.getInstance(context);
            if(qidController != null){
                if(qidController.getCloudDeviceListCount() != 0)
                {
                    // The merged server is saved under its own unique ID, which may differ from
                    // serverUniQueID.
                    QCL_Server resultServer = qidController.updateSimilarCloudDeviceToServer(updateServer);
                    serverController.updateServer(resultServer.getUniqueID(), resultServer);
                }
            }
            SystemConfig.UPDATE_SERVERLIST = true;
        }catch (Exception e){
            DebugLog.log("Exception: " + e.toString());
        }
    }

    static public boolean checkHostIsDeviceName(QCL_Server recordServer){
        boolean isDeviceName = false;

        if (recordServer == null || recordServer.getHost().isEmpty())
            return false;

        String tempHost = recordServer.getHost();

        // A host without any dot counts as a device name. For example, "mynas" is true and
        // "mynas.local" is false.
        if( !tempHost.isEmpty() && tempHost.indexOf(".") == -1 ){
            isDeviceName = true;
        }
        return isDeviceName;
    }

    static public boolean checkIsDDNS(String index){
        boolean isDDNS = false;
        if (index == null || index.isEmpty())
            return false;
        String item = index;
        if(QCL_QNAPCommonResource.checkIsMyQNAPcloud(item)){
            return false;
        }
        if(item.charAt(0) == '.' || item.charAt(item.length()-1) == '.'){
            return false;
        }
        if( item.indexOf(".") == -1 ){
            return false;
        }

        for(int checkCount = 0; checkCount < item.length(); checkCount ++){
            if((item.charAt(checkCount) >= 'A' && item.charAt(checkCount) <= 'Z')
                    || ( item.charAt(checkCount) >= 'a' && item.charAt(checkCount) <= 'z')){
                isDDNS = true;
                break;
            }
        }
        return isDDNS;
    }

    static public boolean checkIsLanExternalIP(String index){
        boolean IsLANExternalIP = false;
        if (index == null || index.isEmpty())
            return false;
        String item = index;
        int dot_count = countOccurrences(item, ".");
        if(dot_count != 3){
            return false;
        }
        if(item.charAt(0) == ' ' || item.charAt(item.length()-1) == ' '){
            return false;
        }
        for(int checkCount = 0; checkCount < item.length(); checkCount ++){
            if( (item.charAt(checkCount) >= '0' && item.charAt(checkCount) <= '9')
            || item.charAt(checkCount) == '.'){
                IsLANExternalIP = true;
            }else{
                IsLANExternalIP = false;
                break;
            }
        }

        return IsLANExternalIP;
    }

    static public int countOccurrences(String haystack, String needle) {
        int count = 0;
        int i = 0;
        while ((i = haystack.indexOf(needle, i)) != -1) {
            i += needle.length();
            count++;
        }
        return count;
    }


    @SuppressLint("DefaultLocale")
    static public boolean checkIPTheSame(String recordDomainName, String newDomainName){
        boolean IPTheSame = false;
        if(recordDomainName == null || newDomainName == null){
            return false;
        }
        if(recordDomainName.isEmpty() && newDomainName.isEmpty()){
            return true;
        }

        if(recordDomainName.isEmpty() && !newDomainName.isEmpty()){
            return false;
        }

        if(!recordDomainName.isEmpty() && newDomainName.isEmpty()){
            return false;
        }

        if(recordDomainName.toLowerCase().equals(newDomainName.toLowerCase())){
            IPTheSame = true;
        }

        return IPTheSame;
    }

    /**
     * Unlike checkIPTheSame, an empty value on either side counts as a match. So a record with no
     * stored address, or a blank new value, never raises a mismatch. Null on either side still
     * gives false.
     */
    static public boolean checkTwoAddressIsTheSame(String recordAddress, String newAddress){
        boolean TheSame = false;
        if(recordAddress == null || newAddress == null){
            return false;
        }

        if(recordAddress.isEmpty()){
            return true;
        }

        if(newAddress.isEmpty()){
            return true;
        }

        if(recordAddress.toLowerCase().equals(newAddress.toLowerCase())){
            return true;
        }

        return TheSame;

    }
    /**
     * Returns "" when the NAS matches or recordServer is null. Otherwise it returns
     * login_wrong_nas filled with the failing checks joined by newlines, for example
     * "myQNAPcloud\nDDNS" when both differ. newDomains must have at least three entries.
     */
    static public String checkIsSameNAS(Context context, QCL_Server recordServer, String []newDomains)
    {
        String failedReason = "";
        String errorMsg     = "";
        if(recordServer == null){
            return "";
        }
        String defaultUpdateVersion = "4.0.0";
        // The myQNAPcloud check runs only when validNASFWversion accepts the record's firmware
        // against "4.0.0" and a new myQNAPcloud value was supplied.
        if(QCL_FirmwareParserUtil.validNASFWversion(defaultUpdateVersion,recordServer.getFWversion()) && newDomains[1] != null){
            if (recordServer.isSameNasConfirmSuccess() || !newDomains[1].isEmpty()) {
                // With no stored myQNAPcloud name, the full host name is compared instead, but
                // only if that host is itself a myQNAPcloud name. A plain IP or DDNS host skips
                // this check.
                if(recordServer.getMycloudnas().isEmpty()){
                    String tempHostName = QCL_QNAPCommonResource.getFullHostName(recordServer);
                    if(QCL_QNAPCommonResource.checkIsMyQNAPcloud(tempHostName)){
                        if (!CommonResource.checkIPTheSame(tempHostName, newDomains[1])) {
                            failedReason += "myQNAPcloud";
                        }
                    }
                }else if (!CommonResource.checkIPTheSame(recordServer.getMycloudnas(), newDomains[1])) {
                    failedReason += "myQNAPcloud";
                }
            }
        }
        // The DDNS comparison is skipped for servers flagged as having an unknown domain IP.
        if(recordServer.isUnknownDomainIP() == false && newDomains[2] != null){
            if(!CommonResource.checkTwoAddressIsTheSame(recordServer.getDDNS(), newDomains[2])){
                if(!failedReason.isEmpty()){
                    failedReason +="\n";
                }
                failedReason += "DDNS";
            }
        }
        if(!failedReason.isEmpty()){
            errorMsg = context.getResources().getString(R.string.login_wrong_nas, failedReason);
        }

        return errorMsg;
    }

    static public void showConfirmDialog(Context context,
                                         String title,
                                         String message,
                                         QCL_Server updateServer,
                                         QCL_Server t_server,
                                         QCL_Session session,
                                         String serverUniQueID,
                                         String []newDomains,
                                         int gotoLogin,
                                         QBW_CommandResultController controller){
        try {
            new QBW_ServerController(context);
            // With a null context nothing is shown. Failures while building the dialog are logged,
            // not thrown.
            if (context != null) {
                QBU_DialogMgr.getInstance().createDialog(context, DialogDef.ConfirmDialog)
                        .setTitle(title)
                        .setMessage(message)
                        .setUpdateServer(updateServer)
                        .setOldeServer(t_server)
                        .setUpdateSession(session)
                        .setUpdateServerID(serverUniQueID)
                        .setNewDomains(newDomains)
                        .setGotoWhichLogin(gotoLogin)
                        .setCommandResultController(controller)
                        .show();
            }
        }catch (Exception e){
            DebugLog.log(e);
        }

    }

    static public void checkServer(Context context, QCL_Server server){
        String serverid = server.getUniqueID();
        String LoginRefresh = server.getLoginRefresh();
        SharedPreferences shared = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        String serverid_prev = shared.getString("serverID", "");
        // Cleanup runs when the server ID differs from the one stored in "qsync_preferences", or
        // when the server carries a non-empty LoginRefresh value. Otherwise the cache is left as
        // it is.
        if(!(serverid.toString().equals(serverid_prev.toString())) || (!LoginRefresh.toString().equals(""))) {
            // commit() writes synchronously, so the new ID is saved before any files are deleted.
            shared.edit().putString("serverID", serverid).commit();
            new QBW_ServerController(context);
            File cacheDir = context.getCacheDir();

            String currentServerID = "";
            if (server != null && !serverid.isEmpty()) {
                // The per-server cache folder is named by the SHA-256 hex of the unique ID. If
                // FileController.checkDirectory reports false, the name falls back to empty.
                currentServerID = QCL_HashUtil.computeSha256HexString(server.getUniqueID());
                if(FileController.checkDirectory(cacheDir, currentServerID+"/") == false){
                    currentServerID = "";
                }
            }
            // When currentServerID is empty, this path resolves to the cache directory itself. The
            // first branch then clears its top-level entries and tries to remove it.
            String cachePath = cacheDir.getAbsolutePath() + currentServerID+"/";
            File ServerCacheDir = new File(cachePath);
            if (ServerCacheDir.isDirectory() && ServerCacheDir.exists()) {
                File[] str = ServerCacheDir.listFiles();
                // File.delete removes only files and empty directories, so subfolders that still
                // hold content survive both loops.
                for (File file : str) {
                    file.delete();
                }
                ServerCacheDir.delete();
            }else{
                File files[] = cacheDir.listFiles();
                for (File file : files) {
                    file.delete();
                }
            }
            // Clearing LoginRefresh means later calls for the same server skip cleanup until the
            // server ID changes or the flag is set again.
            server.setLoginRefresh("");
        }
    }

    /**
     *  getDownloadTotalCount:
     *  @return : The total downloading transfer supporting by current Qsync.
     */
    static public String getDownloadTotalCount(){
        // If no TransferManager exists yet, one is created from mContext and mActiveServer. Each
        // getter also stores its result in a static field that hasIncompleteTransferTasks reads
        // later.
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mDownloadTotalCount = tm.getTransferTotalCount(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD);
        return mDownloadTotalCount;
    }

    /**
     *  getDownloadCompletedCount:
     *  @return : The total complete downloading transfer supporting by current Qsync.
     */
    static public String getDownloadCompletedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mDownloadCompletedCount =
                tm.getTransferCompletedCount(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD);
        return mDownloadCompletedCount;
    }

    /**
     *  getDownloadFailedCount:
     *  @return : The total failed downloading transfer supporting by current Qsync.
     */
    static public String getDownloadFailedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mDownloadFailedCount =
                tm.getTransferFailedCount(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD);
        return mDownloadFailedCount;
    }

    /**
     *  getDownloadIncompleteCount:
     *  @return : The total incomplete downloading transfer supporting by current Qsync.
     */
    static public String getDownloadIncompleteCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mDownloadIncompleteCount =
                tm.getTransferIncompleteCount(TransferStatusDefineValue.TypeCode.TYPE_DOWNLOAD);
        return mDownloadIncompleteCount;
    }

    /**
     *  getOfflineDownloadTotalCount:
     *  @return : The total downloading transfer in offline from qsync nas.
     */
    static public String getOfflineDownloadTotalCount(){
        // Offline counts use the TYPE_SYNC_* codes rather than the plain upload and download
        // codes.
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mOfflineDownloadTotalCount =
                tm.getTransferTotalCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
        return mOfflineDownloadTotalCount;
    }

    /**
     *  getOfflineDownloadCompletedCount:
     *  @return : The total complete downloading transfer in offline from qsync nas.
     */
    static public String getOfflineDownloadCompletedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mOfflineDownloadCompletedCount =
                tm.getTransferCompletedCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
        return mOfflineDownloadCompletedCount;
    }

    /**
     *  geOfflineDownloadFailedCount:
     *  @return : The total failed downloading transfer in offline from qsync nas.
     */
    static public String geOfflineDownloadFailedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mOfflineDownloadFailedCount =
                tm.getTransferFailedCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
        return mOfflineDownloadFailedCount;
    }

    /**
     *  getOfflineDownloadIncompleteCount:
     *  @return : The total incomplete downloading transfer in offline from qsync nas.
     */
    static public String getOfflineDownloadIncompleteCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mOfflineDownloadIncompleteCount =
                tm.getTransferIncompleteCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD);
        return mOfflineDownloadIncompleteCount;
    }

    /**
     *  getUploadTotalCount:
     *  @return : The total uploading transfer supporting by current Qsync.
     */
    static public String getUploadTotalCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mUploadTotalCount = tm.getTransferTotalCount(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD);
        return mUploadTotalCount;
    }

    /**
     *  getUploadCompletedCount:
     *  @return : The total complete uploading transfer supporting by current Qsync.
     */
    static public String getUploadCompletedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mUploadCompletedCount =
                tm.getTransferCompletedCount(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD);
        return mUploadCompletedCount;
    }

    /**
     *  getUploadFailedCount:
     *  @return : The total failed uploading transfer supporting by current Qsync.
     */
    static public String getUploadFailedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mUploadFailedCount =
                tm.getTransferFailedCount(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD);
        return mUploadFailedCount;
    }

    /**
     *  getUploadIncompleteCount:
     *  @return : The total incomplete uploading transfer supporting by current Qsync.
     */
    static public String getUploadIncompleteCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mUploadIncompleteCount =
                tm.getTransferIncompleteCount(TransferStatusDefineValue.TypeCode.TYPE_UPLOAD);
        return mUploadIncompleteCount;
    }

    /**
     *  getOfflineUploadTotalCount:
     *  @return : The total uploading transfer in offline from qsync nas.
     */
    static public String getOfflineUploadTotalCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mOfflineUploadTotalCount =
                tm.getTransferTotalCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
        return mOfflineUploadTotalCount;
    }

    /**
     *  getOfflineUploadCompletedCount:
     *  @return : The total complete uploading transfer in offline from qsync nas.
     */
    static public String getOfflineUploadCompletedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mOfflineUploadCompletedCount =
                tm.getTransferCompletedCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
        return mOfflineUploadCompletedCount;
    }

    /**
     *  getOfflineUploadFailedCount:
     *  @return : The total failed uploading transfer in offline from qsync nas.
     */
    static public String getOfflineUploadFailedCount(){
        TransferManager tm = TransferManager.getInstance();
        if( tm==null )
            tm = TransferManager.initialize(mContext, mActiveServer);
        mOfflineUploadFailedCount =
                tm.getTransferFailedCount(TransferStatusDefineValue.TypeCode.TYPE_SYNC_UPLOAD);
        return mOfflineUploadFailedCount;
    }

    /**
     * Servers are matched by unique ID. This returns false when either server is null.
     */
    public static boolean isAutoUploadServer(Context context, QCL_Server server) {
        QBW_ServerController serverController = new QBW_ServerController(context);
        QCL_Server qsyncAutoUploadServer = serverController.getQsyncServer();
        return (server != null && qsyncAutoUploadServer != null && server.getUniqueID().equals(qsyncAutoUploadServer.getUniqueID()));
    }
    /**
     * Same matching as isAutoUploadServer, against the QGenie auto upload server.
     */
    public static boolean isQGenieAutoUploadServer(Context context, QCL_Server server) {
        QBW_ServerController serverController = new QBW_ServerController(context);
        QCL_Server qsyncAutoUploadServer = serverController.getQGenieAutoUploadServer();
        return (server != null && qsyncAutoUploadServer != null && server.getUniqueID().equals(qsyncAutoUploadServer.getUniqueID()));
    }
    /**
     * Reads only the values cached by the last getter calls or by resetAutoPhotoUploadInfo, so it
     * never queries TransferManager itself. A null count means it was never fetched and is treated
     * as none. A non-numeric string makes Integer.valueOf throw NumberFormatException.
     */
    public static boolean hasIncompleteTransferTasks() {
        if (mUploadIncompleteCount != null && Integer.valueOf(mUploadIncompleteCount).intValue() > 0)
            return true;
        if (mDownloadIncompleteCount != null && Integer.valueOf(mDownloadIncompleteCount).intValue() > 0)
            return true;
        if (mAutoPhotoUploadIncompleteCount != null && Integer.valueOf(mAutoPhotoUploadIncompleteCount).intValue() > 0)
            return true;
        else
            return false;
    }

    private static String mAutoPhotoUploadTotalCount;
    private static String mAutoPhotoUploadCompletedCount;
    private static String mAutoPhotoUploadIncompleteCount;
    private static float mAutoPhotoUploadAverageSpeed;

    /**
     * Stores "0" rather than null, so hasIncompleteTransferTasks parses these values as no pending
     * uploads.
     */
    public static void resetAutoPhotoUploadInfo() {
        mAutoPhotoUploadTotalCount      = "0";
        mAutoPhotoUploadCompletedCount  = "0";
        mAutoPhotoUploadIncompleteCount = "0";
        mAutoPhotoUploadAverageSpeed    = 0;
    }

    /**
     * Plain holder for the current extract folder path; it is null until set.
     */
    private static String mCurrentExtractFolderPath;
    public static void setCurrentExtractFolderPath(String path) {
        mCurrentExtractFolderPath = path;
    }

    public static String getCurrentExtractFolderPath() {
        return mCurrentExtractFolderPath;
    }
}
