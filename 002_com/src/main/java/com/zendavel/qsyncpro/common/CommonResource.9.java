package com.zendavel.qsyncpro.common;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.util.HttpRequestUtil;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.zendavel.qsyncpro.settings.SettingsManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.zendavel.tutkcontroller.definevalue.CloudDeviceConnectionInfo;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_VlinkInfoConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_ABI_Helper;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.List;
import org.talraren.util.FileSizeConvert;

public class CommonResource {
    public static String FOLDER_TYPE = "Folder";
    public static String FOLDER_TYPE_TEAM_SHARED = "Folder_team_shared";
    private static Context mContext;

    public interface IProgressCallback {
        void onProgress(int progress);
    }



    public static String generateThumbUrl(QCL_Session qcl_session, FileItem fileItem, int size) {
        try {
            // Without a session id, a local file URL is built from the item's path and name.
            if(qcl_session == null || qcl_session.getSid().isEmpty())
                return "file://" + fileItem.getPath() + "/" + fileItem.getName();
            // The search path takes precedence over the target path. Folder and name are
            // URL-encoded in UTF-8 first. Any exception makes the method return an empty string.
            return CgiResult.genUrlGetThumb(qcl_session,
                    (fileItem.getSearchPath() != null && !fileItem.getSearchPath().equals("")) ? HttpRequestUtil
                            .replaceBlank(URLEncoder.encode(fileItem.getSearchPath(),
                                    "UTF-8")) : HttpRequestUtil.replaceBlank(URLEncoder
                            .encode(fileItem.getTargetPath(), "UTF-8")), HttpRequestUtil
                            .replaceBlank(URLEncoder.encode(fileItem.getName(), "UTF-8")), size);

        } catch (Exception e) {
            DebugLog.log(e);
        }
        return "";
    }

    public static boolean isFolderType(String type) {
        if(type==null || type.isEmpty())
            return false;

        // Prefix match, so FOLDER_TYPE_TEAM_SHARED and any other type starting with "Folder" count
        // as folders.
        if(type.startsWith(FOLDER_TYPE))
            return true;
        else
            return false;
    }

    public static boolean isFolderTypeOnList(String type) {
        if(type==null || type.isEmpty())
            return false;

        // Exact match, unlike isFolderType: only these two values count.
        if(type.equals(FOLDER_TYPE) || type.equals(FOLDER_TYPE_TEAM_SHARED))
            return true;
        else
            return false;
    }

    /**
     * Fetches the server's domain list off the main thread, then updates the stored server or asks
     * for confirmation. Exceptions are logged and end the thread.
     */
    public static class UpdateDomainListThread extends Thread {

        Context context = null;
        QBW_ServerController controller = null;
        String serverID = null;
        QCL_Session session = null;
        private QBW_CommandResultController mCommandResultController = null;
        private int gotoWhichLogin;

        public UpdateDomainListThread(Context context, QBW_ServerController controller, String serverID, QCL_Session session, int gotoWhichLogin, QBW_CommandResultController commandResultController) {
            this.context = context;
            this.controller = controller;
            this.serverID = serverID;
            this.session = session;
            this.gotoWhichLogin = gotoWhichLogin;
            this.mCommandResultController = commandResultController;
        }


        public void run() {
            super.run();

            try
            {
                QCL_Server server = controller.getServer(serverID);
                VlinkController1_1 vlinkController = null;

                // Vlink info is fetched only when a vlink host name exists but no vlink id is
                // stored yet. Otherwise the controller already held by the command result is
                // reused.
                if(!QCL_QNAPCommonResource.getVlinkHostName(server).isEmpty() && server.getVlinkId().isEmpty()){
                    vlinkController = QBW_CloudLinkInfoManager.getInstance().getVlinkInfo(new QBW_VlinkInfoConfiguration.Builder()
                            .setServer(server)
                            .setLoginStatusListener(null)
                            .setContext(context)
                            .build(),mCommandResultController,true);
                    if(vlinkController!=null){
                        server.setDeviceId(vlinkController.getSearchDeviceId());
                        server.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                    }
                }else if(mCommandResultController!=null){
                    vlinkController = mCommandResultController.getVlinkController();
                }

                String[] domainStrings = ListController.getDomainList(session, null);

				String msg = "";
                // The same-NAS check runs only until it has once been confirmed. An empty message
                // means no mismatch, so the list is updated directly; otherwise the user must
                // confirm first.
                if(!session.getServer().isSameNasConfirmSuccess()) {
                    msg = checkIsSameNAS(context, server, domainStrings);
                }
                if (msg.isEmpty()) {
                    updateServerList(context, server, server, session, serverID, domainStrings, vlinkController);
                } else {
                    String title = context.getResources().getString(R.string.warning);
                    showConfirmDialog(context, title, msg, server, server, session, serverID, domainStrings, gotoWhichLogin, mCommandResultController);
                }
            }
            catch(Exception e)
            {
                DebugLog.log("Exception: "+e.toString());
            }
        }

    }


    public static class UpdateDomainListExtThread extends UpdateDomainListThread {

        public UpdateDomainListExtThread(Context context, QBW_ServerController controller, String serverID, QCL_Session session, int gotoWhichLogin, QBW_CommandResultController commandResultController) {
            super(context, controller, serverID, session, gotoWhichLogin, commandResultController);
        }

        /**
         * Replaces the parent run() entirely: there is no vlink lookup and no same-NAS check, and
         * the server list is always updated.
         */
        public void run(){
            QCL_Server tmp_Server = controller.getServer(serverID);
            // One-element array used as an out-parameter, so getDomainList can report whether the
            // CGI answered.
            boolean[] isCgiResponse = new boolean[1];

            String[] domainStrings = ListController.getDomainList(session, isCgiResponse);
            DebugLog.log("211001 - UpdateDomainListExtThread, isCgiResponse:" + isCgiResponse[0]);

            VlinkController1_1 vlinkControllerTmp = QBW_CloudLinkInfoManager.getInstance().getVlinkControllerByServer(tmp_Server);
            // Cloud link data is used only when the domain CGI gave no response.
            if (!isCgiResponse[0] && vlinkControllerTmp!= null) {
                CloudDeviceConnectionInfo cloudDeviceConnectionInfo = vlinkControllerTmp.getCloudDeviceConnectionInfo();
                tmp_Server.setDeviceId(vlinkControllerTmp.getSearchDeviceId());

                if(cloudDeviceConnectionInfo != null){
                    tmp_Server.setVlinkId(cloudDeviceConnectionInfo.getVlinkId());

                    if(cloudDeviceConnectionInfo.getWanIpV4List().size() > 0){
                        String wanIp = (String) cloudDeviceConnectionInfo.getWanIpV4List().get(0);

                        if(wanIp != null && !wanIp.equals(tmp_Server.getExternalIP())){
                            tmp_Server.setExternalIP(wanIp);
                            // Slot 3 is kept in step with the external IP set just above. This
                            // relies on getDomainList having returned at least four entries.
                            domainStrings[3] = wanIp;
                            DebugLog.log("211001 - get wanIp:" + wanIp);
                        }
                    }

                    if(cloudDeviceConnectionInfo.getDdnsList().size() > 0){
                        tmp_Server.setDdnsList(cloudDeviceConnectionInfo.getDdnsList());
                    }
                }
            }

            updateServerList(context, tmp_Server, tmp_Server, session, serverID, domainStrings, vlinkControllerTmp);

        }
    }


    @Deprecated
    public static boolean checkFileForOffline(Context context, FileItem fileItem) {
        boolean isAllow = false;
        try {
            long fileSize = 0;
            if(SyncUtils.isStringNotEmpty(fileItem.getSize())) {
                fileSize = Long.parseLong(fileItem.getSize());
            }
            if(hasAvailableSizeForOffline(context, fileItem.getName(), fileSize)) {
                if(isFileSizeOverLimitationForOffline(context, fileItem))
                    isAllow = true;
            } else {
                isAllow = true;
            }
        } catch (Exception e) {
            DebugLog.log("Exception: "+e.toString());
            isAllow = true;
        }

        return isAllow;
    }

    public static boolean hasAvailableSizeForOffline(Context context, String fileName, long fileSize) {
        File file = new File(SystemConfig.getOfflineFileDestPath(context));
        SettingsManager settingManager = SettingsManager.getInstance();
        long sdSelectSize = settingManager.getQsyncStorageInfo().internalSDSelectSize;

        if(file.exists()) {
            StatFs statfs = new StatFs(file.getPath());
            // The cast widens the block size to long before multiplying. For example, 4096 *
            // 1000000 = 4096000000, which is larger than Integer.MAX_VALUE.
            long storageAvailableSize = (long) statfs.getBlockSize()*statfs.getAvailableBlocks();
            long availableSize = storageAvailableSize;

            // availableSize becomes the smaller of free space and the user-selected limit; a limit
            // of 0 means no limit.
            if(sdSelectSize != 0 && sdSelectSize < availableSize)
                availableSize = sdSelectSize;

            long offlineFileFolderSize = 0;
            try {
                offlineFileFolderSize = FileSizeConvert.getFileSize(file);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            if(fileName==null) {
                fileName = "";
            }

            // When the limit fits on the device, files already stored offline count against it.
            // With a 10 GB limit, 8 GB stored and a 3 GB file, 11 > 10 and the check fails. When
            // the limit is larger than the free space, only the new file is compared with free
            // space.
            if (sdSelectSize != 0) {
                if(sdSelectSize <= storageAvailableSize) {
                    if ((fileSize + offlineFileFolderSize) > availableSize) {
                        showToastInMainThread(context, fileName + " " + context.getString(R.string.str_out_of_space), Toast.LENGTH_SHORT);
                        return false;
                    }
                } else {
                    if(fileSize > availableSize) {
                        showToastInMainThread(context, fileName + " " + context.getString(R.string.str_out_of_space), Toast.LENGTH_SHORT);
                        return false;
                    }
                }
            } else {
                if (fileSize > availableSize) {
                    showToastInMainThread(context, fileName + " " + context.getString(R.string.str_out_of_space), Toast.LENGTH_SHORT);
                    return false;
                }
            }
        } else {
            // A missing destination folder always fails the check.
            showToastInMainThread(context, context.getString(R.string.str_no_available_storage), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    public static void showToastInMainThread(Context context, CharSequence content, int showTime) {
        // Posting to the main looper lets callers on any thread show a toast.
        Handler handler = new  Handler(mContext.getMainLooper());
        handler.post(new Runnable(){
            public void run(){
                Toast.makeText(context,content,showTime).show();
            }
        });
    }

    public static boolean isFileSizeOverLimitationForOffline(Context context, FileItem fileItem) {
        boolean isOverLimit = false;
        if(context==null || fileItem==null || isFolderType(fileItem.getType()))
            return isOverLimit;

        // getSize() must hold a decimal number here; a non-numeric string makes parseLong throw
        // NumberFormatException, which this method does not catch.
        long fileSize = Long.parseLong(fileItem.getSize());

        // The trailing l makes the last multiplication long: 2*1024*1024 is the int 2097152, and
        // 2097152*1024L is 2147483648. Done wholly in int, it would wrap to -2147483648 and no
        // size would count as large.
        if(fileSize < 2 * 1024 * 1024 * 1024l /* 2GB */)
            return isOverLimit;

        File file = null;
        String path = SystemConfig.getOfflineFileDestPath(context) + "fileSizeOverLimitation";

        // Try to allocate a file of the full size; any failure counts as over the limit
        try {
            RandomAccessFile r = new RandomAccessFile(path, "rws");
            // Seeking to fileSize - 1 and writing one byte makes the probe file exactly fileSize
            // bytes long. For a 3 GiB file that is offset 3221225471. Mode "rws" writes content
            // and metadata through to storage.
            r.seek(fileSize - 1);
            r.writeByte(0xFF);
            r.close();
        } catch (FileNotFoundException e) {
            DebugLog.log(e);
            isOverLimit = true;
        } catch (IllegalArgumentException e) {
            DebugLog.log(e);
            isOverLimit = true;
        } catch (IOException e) {
            DebugLog.log(e);
            isOverLimit = true;
        } finally {
            // The probe file is deleted in finally, so it is removed whether or not the allocation
            // worked.
            file = new File(path);
            file.delete();
        }

        if(isOverLimit) {
            try {
                Thread thread = new Thread() {
                    public void run() {
                        // Toast needs a Looper on the thread that shows it, so this worker thread
                        // prepares its own.
                        Looper.prepare();
                        Toast.makeText(context, fileItem.getName() + " file size is over limitation !!", Toast.LENGTH_SHORT).show();
                        Looper.loop();
                    }
                };
                thread.start();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }

        return isOverLimit;
    }

    public static boolean isAppInForeground(Context context) {
        boolean isInForeground = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is checked; the app is in the foreground when that task's top activity
        // belongs to this package.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
        if (taskInfo.isEmpty()) {
            isInForeground = false;
        } else {
            if(taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName()))
                isInForeground = true;
            else
                isInForeground = false;
        }

        return isInForeground;
    }

    public static boolean isAppRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(100);

        for(ActivityManager.RunningTaskInfo info: taskInfo) {
            // contains() is a substring match, so a longer package name that includes packageName
            // also counts.
            if(info.baseActivity.getPackageName().contains(packageName))
                return true;
        }
        return false;
    }

    /** Uses shared preferences to decide whether the 360 viewer is enabled.
     * Returns false on x86_64, otherwise the "show_viewer360" setting (true by default).
     *
     * @param context The context of the calling activity
     * @return true only if the ABI is not x86_64 and the viewer is enabled in settings
     */
    public static boolean is360ViewerEnable(Context context) {
        boolean enabled = false;
        // When x86_64 is supported the viewer is always off. Otherwise the stored setting decides,
        // and any exception turns it off.
        boolean is64bit = QCL_ABI_Helper.isSupported("x86_64");
        if(is64bit){
            enabled = false;
        }else {
            try {
                SharedPreferences qsyncPref = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
                enabled = qsyncPref.getBoolean("show_viewer360", true);
            } catch (Exception ex) {
                ex.printStackTrace();
                enabled = false;
            }
        }

        return enabled;
    }

    public static boolean isOnlySupportOriginalDisplay(QCL_Session session){
        try {
            // Any exception, such as a session without a server, gives false.
            if(QCL_QNAPCommonResource.isQboat(session.getServer().getModelName()))
                return true;
        }catch (Exception ex){
            DebugLog.log(ex);
        }
        return false;
    }

    public static void setVectorIconColor(Context context, ImageView vectorImageView, @ColorRes int colorRes) {
        DrawableCompat.setTint(vectorImageView.getDrawable(), ContextCompat.getColor(context, colorRes));
    }

    public static boolean canEnableChromecastFunction(QCL_Session qclSession){
        return true;
    }

    public static boolean init(){
        return true;
    }


    public static boolean isNetworkMediaDevice(int saEnum) {
        // Only 2, 3 and 6 through 11 return true; every other value returns false.
        if (saEnum == 2
                || saEnum == 3
                || saEnum == 6
                || saEnum == 7
                || saEnum == 8
                || saEnum == 9
                || saEnum == 10
                || saEnum == 11)
            return true;

        return false;
    }

    private static int transferVideoResolutionDefineToReal(int targetResolution){
        int realResolution=240;
        switch(targetResolution){
            case 2:
                realResolution=360;
                break;
            case 3:
                realResolution=480;
                break;
            case 4:
                realResolution=720;
                break;
            case 5:
                realResolution=1080;
                break;
        }

        return realResolution;
    }

}
