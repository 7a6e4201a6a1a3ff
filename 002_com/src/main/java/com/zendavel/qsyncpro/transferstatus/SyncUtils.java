/*
 * Static helpers for the sync code. They cover string handling of NAS and local paths: splitting,
 * adding or removing the trailing slash, detecting root shares, Qsync and team folders, and
 * mapping paths to display names. They also gate transfers on the network and charging
 * preferences, build FileItem objects from a remote path plus its local download copy, find
 * conflict-free names, build SQL and regex strings, and delete per-server preferences and
 * metadata. Most methods are pure string functions. The ones that take a Context read the
 * "qsync_preferences" shared preferences, the local file system, or singletons such as
 * SyncFileManager, TeamFolderManager and SyncProcessHelper. Both conflict-naming methods step
 * candidate names through getNewIncrIndexName until a name is free.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zendavel.qsyncpro.QsyncAnnotation;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.VersionHelper;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.JsonFilePath;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.nasfilelist.IOnListItemListener;
import com.zendavel.qsyncpro.nasfilelist.TeamFolderManager;
import com.lanmetro.base.ui.activity.userfeedback.QBU_INASDetailInfo;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.customerportallibrary.support.QCP_CustomerPortal;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

public class SyncUtils {

    /**
     * Mutable boolean holder that starts false, so a caller can pass one object into other code
     * and later read whether the flag was set there.
     */
    public final static class BreakFlag{
        private boolean isBreakFlag ;
        public BreakFlag(){
            isBreakFlag = false;
        }
        public boolean isBreakFlag() {
            return isBreakFlag;
        }
        public void setBreakFlag(boolean breakFlag) {
            isBreakFlag = breakFlag;
        }
    }



    /**
     * Splits a path into its parent directory (with trailing '/') and its last element.
     * "/share/dir/file.txt" gives {"/share/dir/", "file.txt"}; "/share/dir/" gives {"/share/",
     * "dir"}. The path must contain a '/', otherwise substring(0, -1) throws
     * StringIndexOutOfBoundsException; null returns null.
     */
    public static String[] getNASPathFormat(String serverPath){
        if(serverPath == null){
            return null;
        }
        String[] path = new String[2];
        int dirPosition = serverPath.lastIndexOf("/");
        int rootPathPosition = serverPath.substring(0,dirPosition).lastIndexOf("/");

        // A trailing '/' marks a folder, so the last element lies between the two final slashes
        // rather than after the last one.
        if(serverPath.charAt(serverPath.length()-1) == '/') {
            path[0] = serverPath.substring(0, rootPathPosition + 1);
            path[1] = serverPath.substring(rootPathPosition + 1, dirPosition);
        }else{
            path[0] = serverPath.substring(0, dirPosition + 1);
            path[1] = serverPath.substring(dirPosition + 1);
        }
        return path;
    }

    public static String getDirFromPath(String path){
        return FilenameUtils.getFullPath(path);
    }
    /**
     * Decides by the trailing '/' only, with no file system check: "/a/b/" is a directory, while
     * "/a/b" and "" are not.
     */
    public static boolean isDirectoryByPath(String path){
        if(path == null || path.isEmpty()){
            return false;
        }
        boolean isDir = false;
        if(path.charAt(path.length() - 1) == '/'){
            isDir = true;
        }
        return isDir;
    }

    /**
     * Null or empty input gives "" rather than "/", so callers joining onto it get a bare relative
     * name.
     */
    public static String formatDir(String path){
        if(path == null || path.isEmpty()){
            return "";
        }
        if(path.charAt(path.length()-1) != '/'){
            path = path + "/";
        }
        return path;
    }

    /**
     * Removes at most one trailing '/': "/a/b//" becomes "/a/b/".
     */
    public static String formatDirNoEndSeparator(String path){
        if(path == null || path.isEmpty()){
            return "";
        }
        if(path.charAt(path.length()-1) == '/'){
            path = path.substring(0, path.length()-1);
        }
        return path;
    }

    public static String formatPath(String path, String filename){
        return formatDir(path) + filename;
    }

    /**
     * With formatWhole the joined result is treated as a folder: ("/a/", "b") gives "/a/b/";
     * without it the result is "/a/b", and the separator is added between path and name only when
     * missing.
     */
    public static String formatPath(boolean formatWhole, String path, String filename){
        if(formatWhole){
            return formatDir(path + filename);
        }else{
            return formatDir(path) + filename;
        }
    }

    /**
     * concat b to a if it means overlapping string of a and b
     * ex: a="123456", b="456789abc" => return "123456789abc"
     */
    @Nullable
    public static String formatConcatOverlapping(String a, String b){
        Pattern pattern = Pattern.compile(Pattern.quote(b));
        Matcher matcher = pattern.matcher(a);
        String overlapping = new String(b);
        for (int i = overlapping.length()-1; i >= 0; i++) {
            pattern = Pattern.compile(Pattern.quote(overlapping) + "\\Z");
            matcher.usePattern(pattern);
            matcher.reset(a);
            if(matcher.find()){
                break;
            }
            overlapping = overlapping.substring(0, overlapping.length()-1);
        }
        // Stays null when no overlap was found. Otherwise the overlapping prefix of b is dropped
        // and the rest appended to a, as in the Javadoc example.
        String result = null;
        if(overlapping.length() == 0){
            DebugLog.log("Can not find overlapping");
        }else {
            DebugLog.log("overlapping:"+overlapping);
            result = a + b.substring(overlapping.length());
        }
        return result;
    }

    /**
     * Reads the "wifi_only" preference (default false) from the "qsync_preferences" file and
     * combines it with the current connection state from QCL_NetworkCheck.
     */
    public static boolean isNetworkAvailableWithSetting(Context context){
        SharedPreferences prefs = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        boolean isWifiOnly = prefs.getBoolean("wifi_only", false);

        boolean enabled = false;

        boolean isNetworkAvailable = false;
        isNetworkAvailable = QCL_NetworkCheck.networkIsAvailable(context);

        boolean is3GConnected = false;
        is3GConnected = QCL_NetworkCheck.is3GConnected();

        boolean isWifiConnected = false;
        isWifiConnected = QCL_NetworkCheck.isWifiConnected();

        // With no network the result is always false. With Wi-Fi-only off, or Wi-Fi connected, it
        // is true. With Wi-Fi-only on and no Wi-Fi, it is true only when the connection is not
        // mobile data.
        if (isNetworkAvailable) {
            if (isWifiConnected || !isWifiOnly) {
                enabled = true;
            } else if (isWifiOnly) {
                enabled = !is3GConnected;
            }
        }
        DebugLog.log("isNetworkAvailable:"+isNetworkAvailable +", is3GConnected:" + is3GConnected+", enabled:"+enabled+", wifiOnly:"+isWifiOnly);

        return enabled;
    }

    /**
     * False only when the "charging_only" preference is set and SyncFileManager reports the device
     * is not charging; in every other case transfers are allowed.
     */
    public static boolean isChargingAvailableWithSetting(Context context){
        SharedPreferences prefs = context.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
        boolean isChargingOnly = prefs.getBoolean("charging_only", false);
        boolean isCharging = SyncFileManager.getInstance(context).isCharging();

        return !isChargingOnly || isCharging;
    }

    /**
     * Reuses curServer only when it has the same unique id and a non-null NAS uid. Otherwise it
     * loads the monitored server for that id, passing the sync type's ordinal. A null context or
     * id returns null despite the annotations.
     */
    public static QCL_Server compareServer(@NonNull Context context, @NonNull String curServerUniqueId, @Nullable QCL_Server curServer, @NonNull TransferTaskParam.SyncType syncType){
        if(context == null || curServerUniqueId == null){
            return null;
        }
        QCL_Server retServer = null;
        if(curServer == null
                || !curServerUniqueId.equals(curServer.getUniqueID())
                || curServer.getNASUid() == null){
            QBW_ServerController serverController = new QBW_ServerController(context);
            retServer = serverController.getMonitorServer(curServerUniqueId, syncType.ordinal());
        }else{
            retServer = curServer;
        }
        return retServer;
    }

    public static boolean isStringNotEmpty(String str){
        if(str == null || str.isEmpty()){
            return false;
        }else{
            return true;
        }
    }

    /**
     * The temp file is hidden (leading dot) and named from filename.hashCode(), e.g.
     * ".-1234567.download" for a negative hash. Two names with the same hash map to the same temp
     * file.
     */
    public static String getDownloadTempPath(String targetPath, String filename){
        return formatPath(targetPath, "."+filename.hashCode() + ".download");
    }

    /**
     * Same naming scheme as the download temp file but with a ".markdelete" suffix, so both live
     * next to the target in targetPath.
     */
    public static String getDownloadedOldFilePath(String targetPath, String filename){
        return formatPath(targetPath, "."+filename.hashCode() + ".markdelete");
    }


    /**
     * True when the firmware version compares equal to or newer than
     * VersionHelper.QSYNC_CLUSTER_VERSION; a null version is false.
     */
    public static boolean isUseQsyncClustor(String firmwareVersion){
        if(firmwareVersion == null){
            return false;
        }
        int compareVersionResult = VersionHelper.compare(firmwareVersion ,VersionHelper.QSYNC_CLUSTER_VERSION);
        if(compareVersionResult >= 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Strips one leading root prefix, either "/home/.Qsync/" or a single "/<segment>/", and is
     * true only if nothing remains. "/Public/" is true; "/Public/docs/" and "/Public" (no trailing
     * slash) are false.
     */
    public static boolean isAtRootSharedFolder(String path){
        if(!isStringNotEmpty(path)){
            return false;
        }
        String removeRootPath = path.replaceFirst("(^\\/home\\/.Qsync\\/|^\\/([^\\/])+\\/)","");
        if(!removeRootPath.isEmpty()){
            // path is at downstairs sharedFolder
            return false;
        }else{
            // path is at rootSharedFolder
            return true;
        }
    }

    /**
     * True only when the whole path is the Qsync root prefix "/home/.Qsync/"; any sub-path leaves
     * text behind and returns false.
     */
    public static boolean isQsyncFolder(String remoteFolderPath){
        if(!isStringNotEmpty(remoteFolderPath)){
            return false;
        }
        String removeRootPath = remoteFolderPath.replaceFirst("(^\\/home\\/.Qsync\\/)","");
        if(!removeRootPath.isEmpty()){
            // path is at downstairs sharedFolder
            return false;
        }else{
            // path is at rootSharedFolder
            return true;
        }
    }

    public static boolean isAtRootFolder(String remoteFolderPath){
        if(!isStringNotEmpty(remoteFolderPath)){
            return false;
        }
        String removeRootPath = remoteFolderPath.replaceFirst("(^\\/home\\/.Qsync\\/|^\\/([^\\/])+\\/|^qtf:\\/\\/([^\\/]+)\\/)", "");
        if(!removeRootPath.isEmpty()){
            // path is at downstairs sharedFolder
            return false;
        }else{
            // path is at rootSharedFolder
            return true;
        }
    }

    /**
     * Returns the root prefix matched by the same pattern as isAtRootFolder: "/Public/docs/a.txt"
     * gives "/Public/", "/home/.Qsync/x" gives "/home/.Qsync/", and a path with no such prefix
     * gives "".
     */
    public static String getRootFolder(String remoteFolderPath){
        if(!isStringNotEmpty(remoteFolderPath)){
            return "";
        }
        String patternString = "(^\\/home\\/.Qsync\\/|^\\/([^\\/])+\\/|^qtf:\\/\\/([^\\/]+)\\/)";
        Pattern pattern = Pattern.compile(patternString);
        Matcher matcher = pattern.matcher(remoteFolderPath);
        if(matcher.find()){
            return matcher.group(0);
        }else{
            return "";
        }
    }

    /**
     * Convenience form with no server, so the item's time always falls back to the local file's
     * modify time.
     */
    public static FileItem genBasicFileItem(@NonNull Context context, @Nullable FileItem fileItem, boolean isFolder, String targetPath, String downloadDestPath, String displayPath){
        return genBasicFileItem(false, null, context, fileItem, isFolder, targetPath, downloadDestPath, displayPath);
    }

    /**
     * Fills fileItem, or a new item when it is null. targetPath is the remote location and
     * downloadDestPath the local copy; only the directory part of each is stored. Folders get an
     * empty name, files take name and extension from the local path. Size, path and times are set
     * only when the local copy exists, so for a missing copy those fields keep their earlier
     * values.
     */
    public static FileItem genBasicFileItem(boolean isEnableMonitor, QCL_Server curServer, @NonNull Context context, @Nullable FileItem fileItem, boolean isFolder, String targetPath, String downloadDestPath, String displayPath){
        FileItem retFileItem;
        if(fileItem != null){
            retFileItem = fileItem;
        }else{
            retFileItem = new FileItem();
        }

        String filePath = FilenameUtils.getFullPath(downloadDestPath);
        String fillePath = FilenameUtils.getFullPath(targetPath);

        // set destination path
        retFileItem.setDownloadDestPath(filePath);

        // set path
        retFileItem.setTargetPathAndDisplayPath(fillePath, displayPath);

        // set type, name, extension
        String name = "";
        if(isFolder){
            retFileItem.setType(CommonResource.FOLDER_TYPE);
            retFileItem.setName("");
        }else{
            name = FilenameUtils.getName(downloadDestPath);
            retFileItem.setName(name);
            String etx = FilenameUtils.getExtension(downloadDestPath);
            retFileItem.setExtension(etx);
        }



        // Folders report size 0; only regular files use the local length.
        final QCL_File qclDestFile = new QCL_File(context,downloadDestPath);
        if(qclDestFile.exists()){
            long size = 0;
            if(!isFolder){
                size = qclDestFile.length();
            }
            retFileItem.setSize(String.valueOf(size));
            retFileItem.setPath(downloadDestPath);

            retFileItem.setLocalLastModifyTime(String.valueOf(qclDestFile.lastModified()));
            String remoteTime = null;

            // prefer the time recorded for the offline file, fall back to the local modify time
            FileItem offlineFileItem = null;
            if(curServer != null) {
                SyncProcessHelper processHelper = SyncProcessHelper.getInstance(context);
                offlineFileItem = processHelper.getOfflineFileInfo(retFileItem.getTargetPath(), retFileItem.getName(), curServer);
            }
            if (offlineFileItem != null) {
                remoteTime = offlineFileItem.getTime();
            }
            if (!SyncUtils.isStringNotEmpty(remoteTime)) {
                remoteTime = String.valueOf(qclDestFile.lastModified());
            }
            retFileItem.setTime(remoteTime);
        }
        return retFileItem;
    }

    public static FileItem convertToQCLFileItem(Context context, String targetPath, QCL_Server server){
        String downloadPath= CommonResource.getDownloadDestFolderPath(context,targetPath,server.getUniqueID(), true);

        boolean isFolder = SyncUtils.isDirectoryByPath(targetPath);
        String displayPath = targetPath;
        if(targetPath.startsWith("qtf://")){
            displayPath = TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPath(context, server.getUniqueID(), isFolder, targetPath);
        }

        FileItem resultFileItem = SyncFileManager.getInstance(context).genBasicFileItemWithMonitor(false, null, null, isFolder, targetPath, downloadPath, displayPath);
        resultFileItem.setServerUniqueId(server.getUniqueID());
        return resultFileItem;
    }

    /**
     * Removes the trailing separator so FilenameUtils splits off the last element. "/Public/docs/"
     * becomes "/Public/docs", giving remoteDir "/Public/" and name "docs".
     */
    public static FileItem convertToNASFileItem(Context context, String targetPath, QCL_Server server){
        targetPath = FilenameUtils.getFullPathNoEndSeparator(targetPath);
        String remoteDir = FilenameUtils.getFullPath(targetPath);
        String remoteFileName = FilenameUtils.getName(targetPath);
        String downloadPath= CommonResource.getDownloadDestFolderPath(context,remoteDir,server.getUniqueID(), true);

        // remoteDir comes from getFullPath and so ends in '/' whenever targetPath has a directory
        // part, which makes isFolder true in that case.
        boolean isFolder = SyncUtils.isDirectoryByPath(remoteDir);

        String displayPath = remoteDir;
        if(remoteDir.startsWith("qtf://")){
            displayPath = TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPath(context, server.getUniqueID(), isFolder, displayPath);
        }

        // The item is built for the parent directory, then its target path and name are
        // overwritten so it describes the element itself.
        FileItem resultFileItem = SyncFileManager.getInstance(context).genBasicFileItemWithMonitor(false, null, null, isFolder, remoteDir, downloadPath, displayPath);
        resultFileItem.setTargetPath(remoteDir);
        resultFileItem.setName(remoteFileName);
        resultFileItem.setServerUniqueId(server.getUniqueID());
        return resultFileItem;
    }

    /**
     * Removes every null entry in place; the list must support removal.
     */
    public static void removeNullFromList(List<?> list){
        if(list == null){
            return;
        }
        list.removeAll(Collections.singleton(null));
    }

    /**
     * Produces the next conflict name. A name not yet in the "<name>_conflict(<n>)" form gets
     * "_conflict(1)": "report" becomes "report_conflict(1)". One already in that form has its
     * trailing number raised: with filename "report", "report_conflict(1)" becomes
     * "report_conflict(2)".
     */
    public static String getNewIncrIndexName(String filename, String oldName){

        String resultName;
        // names of the form "<name>_conflict(<n>)"
        String pString = "(.+)(_conflict[\\([0-9]+\\)]*)(\\([0-9]+\\))";
        Pattern p = Pattern.compile(pString);
        Matcher m = p.matcher(oldName);
        boolean isIndexFormat = m.matches();
        if(isIndexFormat){
            int countGroup = m.groupCount();
            System.out.println("groupCount:"+countGroup);
            for (int i = 1; i <=countGroup ; i++) {
                System.out.println(m.group(i));
            }
            // The last group is the trailing "(n)"; its digits are parsed, and a number too large
            // for an int throws NumberFormatException.
            String strIndex = m.group(countGroup).replace("(","").replace(")","");
            int intIndex = Integer.valueOf(strIndex);

            // When the base filename itself contains "_conflict", the result is built from
            // filename rather than from the matched groups. An unchanged name gets "(1)" appended;
            // otherwise the parsed index plus one is appended.
            if(filename.contains("_conflict")){
                if(filename.equals(oldName)){
                    // "aaa_conflict","(xxx"
                    resultName = filename + "(1)";
                }else{
                    // "aaa_conflict","(xxx_conflict)(xxx)"
                    intIndex++;
                    resultName = filename + "(" + intIndex + ")";
                }
            }else{
                // "aaa(x)", "(xxx_conflict)(xxx)"
                resultName = m.group(1) + m.group(2) + "(" + ++intIndex + ")";
            }
        }else{
            resultName = oldName + "_conflict(1)";
        }
        return resultName;
    }

    /**
     * Asks the NAS, once per candidate, whether remoteDir already holds the name, so it makes
     * network calls and may loop several times. A file's index goes before its extension:
     * "report.txt" is tried as "report_conflict(1).txt".
     */
    @QsyncAnnotation.non_UiThread
    public static String getNewNameWhenConflictAtRemote(boolean isFolder, String remoteDir, String targetName, boolean isRename, Context context, QCL_Session session, QBW_CommandResultController commandResultController){
        String extension;
        String tmpName;
        if(isFolder){
            extension = "";
            tmpName = targetName;
        }else {
            extension = FilenameUtils.getExtension(targetName);
            tmpName = FilenameUtils.removeExtension(targetName);
        }

        int[] mediaSearchError = new int[1];
        String newName = null;
        String indexedName = tmpName;
        // With isRename false the first pass checks the unchanged name. Each reported conflict
        // then switches to indexed names, so the result can be the original name when it is free.
        while (true){
            if(isRename) {
                indexedName = getNewIncrIndexName(tmpName, indexedName);
            }else{
                indexedName = tmpName;
            }
            newName = (isFolder ? indexedName : (indexedName +"."+ extension));

            mediaSearchError[0] = 0;
            ListController.getMediaFileMoreInfo(session, context,isFolder, remoteDir, newName, true, null, mediaSearchError, commandResultController);
            // retry with the next indexed name while the lookup reports a conflict (2)
            if(mediaSearchError[0] != 2){
                break;
            }
            // After the first conflict, every later pass must advance the index or the same name
            // would be checked again forever.
            isRename = true;
        }
        return newName;
    }

    @QsyncAnnotation.non_UiThread
    public static String getNewNameWhenConflictAtLocal(boolean isFolder, String localDir, String targetName){
        String extension;
        String tmpName;
        if(isFolder){
            extension = "";
            tmpName = targetName;
        }else {
            extension = FilenameUtils.getExtension(targetName);
            tmpName = FilenameUtils.removeExtension(targetName);
        }

        String newName = null;
        File localFile = new File(formatPath(localDir,targetName));
        if(localFile.exists()){
            String indexedName = tmpName;
            while (true){
                indexedName = getNewIncrIndexName(tmpName, indexedName);
                newName = (isFolder ? indexedName : (indexedName +"."+ extension));
                localFile = new File(formatPath(localDir,newName));
                if(!localFile.exists()){
                    break;
                }
            }
        }

        return newName;
    }

    /**
     * Maps the NAS path "/home/.Qsync" (or "home/.Qsync") to "/Qsync" once: "/home/.Qsync/docs"
     * gives "/Qsync/docs". Null gives "".
     */
    public static String ReplaceQsync(String originalStr){
        if(originalStr==null){
            return "";
        }
        return  originalStr.replaceFirst("(\\/){0,1}home\\/.Qsync", "/Qsync");

    }

    /**
     * Team folder paths are first turned into display paths, then the Qsync prefix is rewritten.
     */
    public static String getDisplayRemotePath(Context context, String serverUniqueId, boolean isDir, String ori_Path){
        ori_Path = TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPath(context, serverUniqueId, isDir, ori_Path);
        return ReplaceQsync(ori_Path);
    }

    public static String replaceDoubleSlashToSingle(String originalStr){
        String RegexStr = "(^|[^:^\\/])(\\/{2,})";
        Pattern DoubleSlashReg = Pattern.compile(RegexStr);
        Matcher matcher = DoubleSlashReg.matcher(originalStr);
        if(matcher.find()){
            return matcher.replaceAll("$1"+"/");
        }
        return originalStr;
    }

    /**
     * True when a server exists but has no username stored; null servers return false.
     */
    public static boolean isCreateServerByQID(QCL_Server server){
        if(server != null && !isStringNotEmpty(server.getUsername())){
            return true;
        }
        return false;
    }

    /**
     * Joins the set into one alternation string for use as a regex, e.g. {"/a", "/b"} gives
     * "/a|/b" in the set's iteration order. A null or empty set gives "".
     */
    public static String concatStringSetByOR(Set<String> remotePathsSet){
        if(remotePathsSet == null || remotePathsSet.size() == 0){
            return "";
        }
        Iterator<String> iter = remotePathsSet.iterator();
        String orRegex = "";
        while(iter.hasNext()){
            String path = iter.next();
            orRegex += path + "|";
        }
        // Drops the trailing '|' added after the last element.
        orRegex = orRegex.substring(0, orRegex.length()-1);
        return orRegex;
    }

    /**
     * Uses find(), so the pattern may match anywhere in the sequence, not only the whole of it;
     * the pattern is compiled on every call.
     */
    public static boolean isMatch(String patternStr, CharSequence charSequence){
        if(patternStr == null || charSequence == null){
            return false;
        }
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(charSequence);
        if(matcher.find()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns only the first match found, or "" when there is none or an argument is null.
     */
    public static String getMatchedString(String patternStr, CharSequence charSequence){
        if(patternStr == null || charSequence == null){
            return "";
        }
        String retPath = "";
        Pattern pattern = Pattern.compile(patternStr);
        Matcher matcher = pattern.matcher(charSequence);
        while (matcher.find()){
            retPath = matcher.group(0);
            break;
        }
        return retPath;
    }

    /**
     * Returns a single folder name with no slashes. "/Public/" stays whole as a root and becomes
     * "Public", "/Public/docs/" becomes "docs", and "/home/.Qsync/" becomes "Qsync".
     * parentRemoteFolderPath must be non-null.
     */
    public static String getFormattedFoldrName(Context context, String serverUniqueId, String parentRemoteFolderPath) {
        String resultFolderNamePath = "";
        String parentRemoteFolderPath_ = "";
        if(parentRemoteFolderPath.startsWith("qtf://")){
            parentRemoteFolderPath_ = TeamFolderManager.getInstance().getAcceptTeamFolderPathToDisplayPath(context, serverUniqueId, true, parentRemoteFolderPath);
            if(parentRemoteFolderPath_.startsWith("qtf://")){
                parentRemoteFolderPath_ =  context.getString(R.string.unknown_team_folder);
            }else{
                parentRemoteFolderPath_ = SyncUtils.getParentFolderName(parentRemoteFolderPath_);
            }
        }else{
            if(SyncUtils.isAtRootFolder(parentRemoteFolderPath)){
                parentRemoteFolderPath_ = parentRemoteFolderPath;
            }else{
                parentRemoteFolderPath_ = SyncUtils.getParentFolderName(parentRemoteFolderPath);
            }
        }
        // The Qsync rewrite must run before every '/' is removed, since it matches on the slashes.
        resultFolderNamePath = SyncUtils.ReplaceQsync(parentRemoteFolderPath_).replace("/","");
        return resultFolderNamePath;
    }

    /**
     * Joins the numbers with commas and no spaces: [1, 2, 3] gives "1,2,3"; null or empty gives
     * "".
     */
    public static String createCommaNum(ArrayList<? extends Integer> numList) {
        if (numList == null) {
            return "";
        }
        String str = "";
        for(int i = 0; i < numList.size(); i++){
            str += String.valueOf(numList.get(i));
            if (i != numList.size()-1) {
                str += ",";
            }
        }
        return str;
    }

    /**
     * Builds a quoted, comma-separated list such as "'a','b''c'" for an SQL IN clause. A null
     * element becomes the text 'null' inside quotes; a null list gives "".
     */
    public static String createCommaStr(ArrayList<? extends String> strList) {
        if (strList == null) {
            return "";
        }
        String str = "";
        for(int i = 0; i < strList.size(); i++){
            String value = strList.get(i);
            // escape single quotes for use inside an SQL string literal
            str += "'"+(value == null ? null : value.replace("'", "''"))+"'";
            if (i != strList.size()-1) {
                str += ",";
            }
        }
        return str;
    }

    /**
     * Builds OR-joined prefix matches such as: path like "/a%" OR path like "/b%". An empty list
     * gives "" and a null list throws NullPointerException.
     */
    public static String createSqlLikeStr(List<? extends String> strList, String columnName) {
        String str = "";
        for(int i = 0; i < strList.size(); i++){
            String value = strList.get(i);
            // escape double quotes for use inside a quoted SQL literal
            str += columnName + " like \"" +(value == null ? null : value.replace("\"", "\"\""))+"%\"";
            if (i != strList.size()-1) {
                str += " OR ";
            }
        }
        return str;
    }

    /**
     * Parses minute-precision text such as "2020-01-31 13:45" with the device's default locale and
     * time zone handling of SimpleDateFormat.
     */
    public static long transferLinuxFileTimeToTimestamp(String linuxFileLastModifyTime){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return QCL_HelperUtil.transferDataTimeToTimestamp(sdf, linuxFileLastModifyTime);
    }


    /**
     * Returns the parent directory with a trailing slash: "/Public/docs/" and "/Public/docs" both
     * give "/Public/".
     */
    public static String getParentFolderDir(String remoteFolderPath) {
        remoteFolderPath = FilenameUtils.getFullPath(FilenameUtils.getFullPathNoEndSeparator(remoteFolderPath));
        return remoteFolderPath;
    }

    /**
     * Despite its name, this returns the last element of a folder path: "/Public/docs/" gives
     * "docs".
     */
    public static String getParentFolderName(String remoteFolderPath) {
        remoteFolderPath = FilenameUtils.getFullPathNoEndSeparator(remoteFolderPath);
        return FilenameUtils.getName(remoteFolderPath);
    }


    /**
     * Every method except download-only needs changes applied on the NAS side.
     */
    public static boolean isApplyRemoteSyncMethod(EnumUtil.SyncMethod syncMethod) {
        return syncMethod != EnumUtil.SyncMethod.DownloadOnly;
    }

    /**
     * Every method except upload-only needs changes applied on the device side.
     */
    public static boolean isApplyLocalSyncMethod(EnumUtil.SyncMethod syncMethod) {
        return syncMethod != EnumUtil.SyncMethod.UploadOnly;
    }

    public static void listRecursiveCheckComplete(Context context, boolean isRemote, TransferTaskParam.SyncType syncType, String filter, QCL_Server curServer, IOnListItemListener listItemListener) {
    }


    /**
     * Removes per-server state in order: folder pair metadata, team folder metadata, two
     * per-server preference files and the cached remote folder list. An exception stops the
     * remaining steps, and the exception is only printed.
     */
    public static void deleteAllMetadataFile (Context context, String serverUniqueId){
        try{
            FolderSyncPairManager.getInstance(context).deleteMetadataFiles(serverUniqueId);
            TeamFolderManager.getInstance().deleteMetadataFiles(context, serverUniqueId);
            deleteSharePreference(context, "by_server_pref_" + serverUniqueId);
            deleteSharePreference(context, "qsync_preferences" + serverUniqueId);
            File localfileListFile = new File(JsonFilePath.getRemoteFolderList(context, serverUniqueId));
            if (localfileListFile.exists()) {
                localfileListFile.delete();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * On API 24 and above the platform deletes the file. Older versions have no such call, so the
     * preferences are cleared and committed first, which empties the instance cached by Context.
     * The XML file is then deleted by its path. The result is false when the file did not exist.
     */
    public static boolean deleteSharePreference (Context context, String sharePreferenceName){
        boolean result = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = context.deleteSharedPreferences(sharePreferenceName);
        }else{
            SharedPreferences sharedPreferences = context.getSharedPreferences(sharePreferenceName,Context.MODE_PRIVATE);
            sharedPreferences.edit().clear().commit();

            String filePath = "/data/data/"+context.getPackageName()+"/shared_prefs/"+sharePreferenceName+".xml";
            try{
                File file = new File(filePath);
                if(file.exists()){
                    result = file.delete();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Checks the preference XML file directly under the app's data directory instead of opening
     * it, so this check does not create the file.
     */
    public static boolean isExistSharePrefrence(Context context, String sharePreferenceName){
        String filePath = "/data/data/"+context.getPackageName()+"/shared_prefs/"+sharePreferenceName+".xml";

        return new File(filePath).exists();
    }

    /**
     * A substring test against the primary external storage path, so it is also true for any path
     * merely containing it; path must be non-null.
     */
    public static boolean isInternalSDPath(String path){
        if(path.contains(Environment.getExternalStorageDirectory().getPath())){
            return true;
        }
        return false;
    }

    /**
     * Returns without opening anything when the activity is null or destroyed. NAS and station
     * details are attached only when serverInfo is given.
     */
    public static void openCustomerPortal(int portalType, @NonNull Activity activity, @Nullable QBU_INASDetailInfo serverInfo){
        if(activity == null || activity.isDestroyed()){
            return;
        }
        QCP_CustomerPortal customerPortal = new QCP_CustomerPortal(portalType);
        if(serverInfo != null) {
            customerPortal.setFirmware(serverInfo.getFirmwareVersion());
            customerPortal.setNasModel(serverInfo.getNASModel());
            customerPortal.setNasDisplay(serverInfo.getNASDisplay());
            customerPortal.setStationName(activity.getString(R.string.qsync_station));
            customerPortal.setStationVersion(SystemConfig.QSYNC_QPKG_VERSION);
        }
        customerPortal.start(activity);
    }

    /**
     * Always uses portal type 2 and fills the NAS details from the stored server record instead of
     * a live detail object.
     */
    public static void openCustomerPortal(@NonNull QCL_Server server, @NonNull Context context){
        if(server == null || context == null){
            return;
        }
        QCP_CustomerPortal customerPortal = new QCP_CustomerPortal(2);
        if(server != null) {
            customerPortal.setFirmware(server.getFWversion());
            customerPortal.setNasModel(server.getModelName());
            customerPortal.setNasDisplay(server.getDisplayModelName());
            customerPortal.setStationName(context.getString(R.string.qsync_station));
            customerPortal.setStationVersion(SystemConfig.QSYNC_QPKG_VERSION);
        }
        customerPortal.start(context);
    }

    /**
     * The value returned is read before checkPermission runs, so a grant made during that request
     * is not reflected. It reaches the caller only through dynamicPermissionCallback.
     */
    public static boolean checkStoragePermission(Activity context, QBU_DynamicPermissionCallback dynamicPermissionCallback){
        boolean hasPermission = false;
        hasPermission = DynamicPermissionManager.getInstance().hasStoragePermission(context);
        DynamicPermissionManager.getInstance().checkPermission(context, 200, dynamicPermissionCallback);
        return hasPermission;
    }
}
