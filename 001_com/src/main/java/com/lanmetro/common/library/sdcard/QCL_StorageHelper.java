/*
 * Finds the device's storage roots and answers questions about them: which mount paths exist, how
 * much space each has, where to cache, whether a path is writable, and how many items a folder
 * holds. determineStorageOptions copies the storage list from QCL_SAFFunc into the static mMounts
 * list. setProperties then pairs each path with a display label in mPaths and mLabels and empties
 * mMounts, and getPaths hands out the result. The byte-level space queries use StatFs and return
 * -1 when StatFs throws or no matching root is found. canWrite tests a path by creating and then
 * deleting a throwaway file, first through QCL_SAFFunc on Lollipop or later and then through
 * QCL_File.
 */
package com.lanmetro.common.library.sdcard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import androidx.annotation.Nullable;

import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Scanner;

public class QCL_StorageHelper {

    /**
     * Prefix put on the debug log lines from the mount and vold scans.
     */
    private static final String TAG = "StorageHelper -- ";

    /**
     * Working list of candidate mount paths. getStorageInfo or readMountsFile fills it, and
     * setProperties reads it and then clears it, so it is empty between determineStorageOptions
     * calls.
     */
    private static ArrayList<String> mMounts = new ArrayList<String>();
    /**
     * Paths read from vold.fstab; compareMountsWithVold empties this list, and nothing else here
     * reads it.
     */
    private static ArrayList<String> mVold = new ArrayList<String>();
    /**
     * Set by readMountsFile from the primary external storage directory, so readVoldFile depends
     * on readMountsFile having run first.
     */
    private static String mDefaultSdPath;
    /**
     * Display labels, index-aligned with mPaths: mLabels[i] names mPaths[i].
     */
    private static String[] mLabels;
    private static String[] mPaths;
    /**
     * The smaller of the label and path array lengths, recomputed on each setProperties call.
     */
    private static int count = 0;

    /**
     * Binary units: SIZE_MB is 1,048,576 and SIZE_GB is 1,073,741,824 bytes.
     */
    public static final long SIZE_KB = 1024L;
    public static final long SIZE_MB = SIZE_KB * SIZE_KB;
    public static final long SIZE_GB = SIZE_MB * SIZE_KB;

    /**
     * Permission that hasExternalStoragePermission checks before either cache helper will use
     * external storage.
     */
    private static final String EXTERNAL_STORAGE_PERMISSION =
            Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The last list fetched by getStorageInfo; it stays null until that method runs with a
     * non-null context.
     */
    private static List<QCL_StorageInfo> storageInfoList = null;
    /**
     * Prefix for the throwaway file names that canWrite creates and deletes to test write access.
     */
    public static String DUMMY_PREFIX = ".dummy0f3a";

    /**
     * Order matters: getStorageInfo must fill mMounts before setProperties turns it into arrays.
     * With a null context or an empty storage list, setProperties still runs and leaves both
     * arrays empty and count at 0.
     */
    public static void determineStorageOptions(Context context) {
        getStorageInfo(context);
        setProperties();
    }

    private static void getStorageInfo(Context context) {

        if (context == null)
            return;

        // The list is also kept in storageInfoList; if it comes back null or empty, mMounts stays
        // empty.
        storageInfoList = QCL_SAFFunc.getStorageInfo(context);

        if (storageInfoList == null || storageInfoList.size() <= 0)
            return;

        for (QCL_StorageInfo storageInfo : storageInfoList) {
            // Paths keep the list's order, so the first storage entry becomes index 0, the entry
            // setProperties labels as the primary volume.
            mMounts.add(storageInfo.mAbsolutePath);
        }

        // setProperties rebuilds mPaths right after this, from the same mMounts contents.
        mPaths = new String[mMounts.size()];
        mMounts.toArray(mPaths);

    }

    private static void readMountsFile() {
        /**
         * Scan the /proc/mounts file and look for lines like this:
         * /dev/block/vold/179:1 /mnt/sdcard vfat rw,dirsync,nosuid,nodev,noexec,relatime,uid=1000,gid=1015,fmask=0602,dmask=0602,allow_utime=0020,codepage=cp437,iocharset=iso8859-1,shortname=mixed,utf8,errors=remount-ro 0 0
         * When one is found, split it into its elements
         * and then pull out the path to the that mount point
         * and add it to the arraylist
         */
        mDefaultSdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The default path goes in first so it holds index 0. The equality check below keeps a
        // matching /proc/mounts line from adding it a second time.
        mMounts.add(mDefaultSdPath);

        try {
            Scanner scanner = new Scanner(new File("/proc/mounts"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                DebugLog.log(TAG + "/proc/mounts - line: " + line);
                if (line.startsWith("/dev/block/vold/")) {
                    // Only the second space-separated field is kept; in the sample line above it
                    // is /mnt/sdcard.
                    String element = line.split(" ")[1];
                    DebugLog.log(TAG + "element: " + element);
                    if (!element.equals(mDefaultSdPath)) {
                        mMounts.add(element);
                        DebugLog.log(TAG + "mMounts.add(element):" + element);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private static void readVoldFile() {
        /**
         *
         * Scan the /system/etc/vold.fstab file and look for lines like this:
         * dev_mount sdcard /mnt/sdcard 1 /devices/platform/s3c-sdhci.0/mmc_host/mmc0 2 10
         *
         * When one is found, split it into its elements
         * and then pull out the path to the that mount point
         * and add it to the arraylist
         */

        // make sure the list always includes the path to the first sdcard
        mVold.add(mDefaultSdPath);
        // Uses mDefaultSdPath, which is only set once readMountsFile has run.
        try {
            Scanner scanner = new Scanner(new File("/system/etc/vold.fstab"));
            while (scanner.hasNext()) {
                String line = scanner.nextLine();
                DebugLog.log(TAG + "/system/etc/vold.fstab - line: " + line);
                if (line.startsWith("dev_mount")) {
                    // Field index 2 of "dev_mount sdcard /mnt/sdcard 1 ..." is /mnt/sdcard.
                    String element = line.split(" ")[2];
                    DebugLog.log(TAG + "element: " + element);
                    // Text from the first colon on is cut away, for example /mnt/ext:x becomes
                    // /mnt/ext.
                    if (element.contains(":"))
                        element = element.substring(0, element.indexOf(":"));
                    if (!element.equals(mDefaultSdPath)) {
                        mVold.add(element);
                        DebugLog.log(TAG + "mVold.add(element):" + element);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private static void compareMountsWithVold() {
        // at present we will not use the information from vold
        mVold.clear();
    }

    private static void testAndCleanMountsList() {
        /*
         * Drop mount paths that no longer exist or are not writable,
         * then look for a folder with the same last path segment under /storage.
         */
        ArrayList<String> removePaths = new ArrayList<>();
        for (int i = 0; i < mMounts.size(); i++) {
            String path = mMounts.get(i);
            File file = new File(path);
            if (!file.exists() || !file.isDirectory() || !file.canWrite()) {
                // The post-decrement steps the index back so the element that shifts into slot i
                // is still checked. With [a, b] and a failing, a is removed, i goes to -1 and then
                // back to 0, so b is tested next.
                String removePath = mMounts.remove(i--);
                if (removePath != null) {
                    DebugLog.log(TAG + "removePath: " + removePath);
                    removePaths.add(removePath);
                }
            }
        }

        for (int i = 0; i < removePaths.size(); i++) {
            // Takes the last path segment. "/mnt/extsd" splits to ["", "mnt", "extsd"] and gives
            // /storage/extsd. "/" splits to an empty array, which the length check skips.
            String[] partition = (removePaths.get(i)).split("/");
            if (partition != null && partition.length > 0) {
                String addPath = partition[partition.length - 1];
                // An empty path splits to a single empty string, so there is no segment to try
                // under /storage.
                if (!addPath.equals("")) {
                    File file = new File("/storage/" + addPath);
                    if (file.exists() && file.isDirectory()) {
                        DebugLog.log("TAG + addPath: " + file.toString());
                        // Replacements go after the entries that survived, so one can only reach
                        // index 0 if every original path was removed.
                        mMounts.add(file.toString());
                    }
                }
            }
        }
    }


    /**
     * Labels index 0 by platform and storage type, and numbers the rest as external cards. With a
     * removable primary and three paths, the labels are "External SD Card 1", "External SD Card 2"
     * and "External SD Card 3" (i = 2 gives 2 + 1 = 3). With non-removable storage, they are
     * "Internal Storage", "External SD Card 1" and "External SD Card 2". Label and path counts
     * always match.
     */
    private static void setProperties() {
        ArrayList<String> labels = new ArrayList<String>();
        if (mMounts.size() > 0) {
            // offset for the numbering of the following external labels
            int labelOffset;
            if (android.os.Build.VERSION.SDK_INT < 9) {
                // devices before Android 2.3
                labels.add("Auto");
                labelOffset = 0;
            } else if (Environment.isExternalStorageRemovable()) {
                labels.add("External SD Card 1");
                // The primary already takes number 1, so the cards that follow start at 2.
                labelOffset = 1;
            } else {
                labels.add("Internal Storage");
                labelOffset = 0;
            }

            // if we have more than one path, lets add all our external paths
            if (mMounts.size() > 1) {
                for (int i = 1; i < mMounts.size(); i++) {
                    labels.add("External SD Card " + (i + labelOffset));
                }
            }
        }
        mLabels = new String[labels.size()];
        labels.toArray(mLabels);

        mPaths = new String[mMounts.size()];

        mMounts.toArray(mPaths);
        count = Math.min(mLabels.length, mPaths.length);
        // Clearing lets the next determineStorageOptions start from an empty list; mPaths and
        // mLabels keep the snapshot.
        mMounts.clear();
    }

    public static long getExternalAvailableSpaceInBytes() {
        long availableSpace = -1L;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                    .getPath());
            // Both int results are widened before multiplying. 1,000,000 blocks of 4096 bytes is
            // 4,096,000,000, which is above the int maximum of 2,147,483,647.
            availableSpace = (long) stat.getAvailableBlocks()
                    * (long) stat.getBlockSize();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return availableSpace;
    }

    public static long getExternalTotalSpaceInBytes() {
        long totalSpace = -1L;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                    .getPath());
            // Same long widening as above, applied to the total block count of the primary
            // external volume.
            totalSpace = (long) stat.getBlockCount()
                    * (long) stat.getBlockSize();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return totalSpace;
    }

    public static long getExternalAvailableSpaceInKB() {
        // Integer division truncates, so a failure's -1 becomes 0 here, the same result as less
        // than 1 KB free.
        return getExternalAvailableSpaceInBytes() / SIZE_KB;
    }

    public static long getExternalAvailableSpaceInMB() {
        return getExternalAvailableSpaceInBytes() / SIZE_MB;
    }

    public static long getExternalAvailableSpaceInGB() {
        // For example, 1,610,612,736 available bytes divided by SIZE_GB gives 1.
        return getExternalAvailableSpaceInBytes() / SIZE_GB;
    }

    public static long getExternalStorageAvailableBlocks() {
        long availableBlocks = -1L;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                    .getPath());
            // A block count, not bytes; multiply it by the block size to get a size.
            availableBlocks = stat.getAvailableBlocks();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return availableBlocks;
    }

    public static long getSystemFreeSpaceInBytes() {
        long availableSpace = -1L;
        try {
            // Measures the internal data partition rather than external storage.
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            availableSpace = (long) stat.getAvailableBlocks()
                    * (long) stat.getBlockSize();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return availableSpace;
    }

    public static long getSystemTotalSpaceInBytes() {
        long totalSpace = -1L;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            totalSpace = (long) stat.getBlockCount()
                    * (long) stat.getBlockSize();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return totalSpace;
    }

    /**
     * cacheDir is taken relative to the external storage root, but only when that storage is
     * mounted and the permission is granted.
     */
    public static File getOwnCacheDirectory(Context context, String cacheDir) {
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) && hasExternalStoragePermission(context)) {
            appCacheDir = new File(Environment.getExternalStorageDirectory(),
                    cacheDir);
        }
        // exists is checked first, so mkdirs is only tried for a missing folder. If creation
        // fails, the app's internal cache is used, which needs a non-null context.
        if (appCacheDir == null || (!appCacheDir.exists() && !appCacheDir.mkdirs())) {
            appCacheDir = context.getCacheDir();
        }
        return appCacheDir;
    }

    /**
     * Builds <external root>/Android/data/<package>/cache. It returns null only when the folder is
     * missing and cannot be created.
     */
    private static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(
                Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir,
                context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            if (!appCacheDir.mkdirs()) {
                DebugLog.log("Unable to create external cache directory");
                return null;
            }
            try {
                // The .nomedia marker makes Android's media scanner skip the folder. It is only
                // written when the folder is first created, and if writing it fails the folder is
                // still returned.
                new File(appCacheDir, ".nomedia").createNewFile();
            } catch (IOException e) {
                DebugLog.log(
                        "Can't create \".nomedia\" file in application external cache directory");
            }
        }
        return appCacheDir;
    }

    private static boolean hasExternalStoragePermission(Context context) {
        if (context != null) {
            // checkCallingOrSelfPermission also grants when the app itself holds the permission,
            // not only the calling process.
            int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
            return perm == PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }

    /**
     * Tries the app-specific external cache first, then the internal cache. Only if both are null
     * does it log and return null.
     */
    public static File getCacheDirectory(Context context) {
        File appCacheDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState()) && hasExternalStoragePermission(context)) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }

        if (appCacheDir == null) {
            DebugLog.log( "Can't define system cache directory! The app should be re-installed.");
        }
        return appCacheDir;
    }

    public static long getCacheAvailableSpaceInBytes(String path) {
        long availableBlock = -1L;
        try {
            // Any path is accepted. An invalid one makes StatFs throw, and the method then returns
            // -1.
            StatFs stat = new StatFs(path);
            availableBlock = (long) stat.getAvailableBlocks()
                    * (long) stat.getBlockSize();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return availableBlock;
    }


    /***
     * Check whether path1 lies inside path2
     */
    public static boolean isHasSubPath(String path1, String path2){
        // Null or empty input on either side means no containment.
        if(path1 == null || path1.isEmpty() || path2== null || path2.isEmpty()){
            return false;
        }

        try{
            // A separator is appended unless the path already ends in one, so matching works on
            // whole segments. "/a/bc" against "/a/b" compares "/a/bc/" with "/a/b/" and gives
            // false, while equal paths give true.
            if(path1.lastIndexOf(File.separator) != path1.length()-1){
                path1 = path1 +File.separator;
            }

            if(path2.lastIndexOf(File.separator) != path2.length()-1){
                path2 = path2 +File.separator;
            }

            if(path1.startsWith(path2))
                return true;
        }catch (Exception e){
            DebugLog.log(e);
        }

        return false;
    }

    /**
     * A null context skips the QCL_SAFFunc branch, so only the QCL_File probe runs.
     */
    @Deprecated
    public static boolean canWrite(String fullPath){
        return canWrite(null, fullPath);
    }

    public static boolean canWrite(Context context, String fullPath){

        // A null or empty path is treated as not writable.
        if(fullPath==null || fullPath.equals(""))
            return false;

        boolean canWrite = false;

        // One trailing slash is removed, so "/a/b/" becomes "/a/b" before probe file names are
        // appended.
        if(fullPath.lastIndexOf("/") == fullPath.length()-1) {
            fullPath = fullPath.substring(0,fullPath.length()-1);
        }

        if(context != null && QCL_AndroidVersion.isLolliPopOrLater()){
            List<QCL_ExternalStoragePermissionInfo> permissionInfoList = QCL_SAFFunc.getExternalStoragePermissionInfo(context);
            if(permissionInfoList!=null && permissionInfoList.size()>0){
                for(QCL_ExternalStoragePermissionInfo info: permissionInfoList ){
                    // Only granted document-access roots that contain the target path are probed
                    // this way.
                    if(isHasSubPath(fullPath, info.mAbsolutePath)){

                        // The int 81 is concatenated into the name as text, giving DUMMY_PREFIX
                        // followed by "81hu".
                        String dummyFileName = DUMMY_PREFIX + 81 + "hu";

                        if(QCL_SAFFunc.openExternalStorageDocumentFile(context , info, fullPath+"/"+dummyFileName, false)!=null){
                            // The delete result is only logged; success is reported whether or not
                            // the probe file was removed.
                            boolean result = QCL_SAFFunc.deleteExternalStorageDocumentFile(context, info, fullPath, dummyFileName );
                            DebugLog.log("canWrite create ok > delete externalFolderPath > "+fullPath);
                            DebugLog.log("canWrite create ok > delete fileName > "+dummyFileName);
                            DebugLog.log("canWrite create ok > delete file ok ?> "+result);
                            canWrite = true;
                            return canWrite;
                        }else{
                            DebugLog.log("canWrite os == null: path > "+fullPath +"/"+dummyFileName);
                        }
                        // Only the first matching root is tried. If opening the probe fails there,
                        // control falls through to the QCL_File probe below.
                        break;
                    }
                }
            }
        }

        // An existing path is tested by creating a file inside it. A missing path is tested by
        // whether mkdirs succeeds, and delete is then called on it.
        QCL_File file = new QCL_File(context, fullPath);

        if(file.exists()){
            QCL_File testWriteA = null;
            try{
                String testWriteAFileName = DUMMY_PREFIX + 81 + "hu";
                QCL_File testFile = new QCL_File(context, fullPath+"/"+testWriteAFileName);
                if(testFile.exists()){
                    // the default dummy file is taken, try a random name
                    int nRandNo = (new Random()).nextInt(80);
                    String testWriteAFileNameR = DUMMY_PREFIX + Integer.toString(nRandNo)+ "hu";
                    testFile = new QCL_File(context, fullPath+"/"+testWriteAFileNameR);
                }
                testWriteA = testFile;
                testWriteA.createNewFile();
                // Only a file that exists after createNewFile counts as writable; any exception
                // leaves canWrite false.
                if(testWriteA.exists())
                    canWrite = true;
            }catch (Exception e){
                DebugLog.log(e);
            }

            // delete runs whether or not creation succeeded.
            if(testWriteA != null)
                testWriteA.delete();

        }else{
            try{
                canWrite = file.mkdirs();
            }catch (Exception e){
                DebugLog.log(e);
            }
            file.delete();
        }

        return canWrite;
    }

    /**
     * Collects the paths of the available storage roots, or null if none were found.
     */
    @SuppressLint("NewApi")
    private static ArrayList<String> getMultiStorage() {
        // ClipData.Item is used only as a holder for path text. The primary path is listed first,
        // and its direct children are counted as directories, files and summed lengths to give a
        // fingerprint.
        ArrayList<ClipData.Item> storPaths = new ArrayList<ClipData.Item>();

        int length = 0, len = 0;
        double totalSize = 0;

        String media = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        if (media != null && media != "") {
            File storFile = new File(media);
            try {
                storPaths.add(new ClipData.Item(storFile.getCanonicalPath()));
                File[] mediaFiles = storFile.listFiles();
                if (mediaFiles != null && mediaFiles.length > 0) {
                    for (File each : mediaFiles) {
                        if (each.isDirectory()) {
                            length++;
                        } else {
                            len++;
                        }
                        totalSize += each.length();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A writable child of /mnt that is not yet listed is added only if its fingerprint differs
        // from the primary's. A folder with the same counts and total is treated as the same
        // volume under another name.
        String mnt = "/mnt";
        File mntFile = new File(mnt);
        File[] mntFiles = mntFile.listFiles();
        if (mntFiles != null && mntFiles.length > 0) {
            for (File each : mntFiles) {
                try {
                    ClipData.Item item = new ClipData.Item(
                            each.getCanonicalPath());
                    if (each.canWrite()
                            && !checkContainPath(storPaths, item.getText()
                            .toString())) {
                        File[] files = each.listFiles();
                        int length2 = 0, len2 = 0;
                        double totalSize2 = 0;
                        for (File f : files) {
                            if (f.isDirectory()) {
                                length2++;
                            } else {
                                len2++;
                            }
                            totalSize2 += f.length();
                        }
                        // For example, if the primary has 5 folders, 2 files and 300 bytes in
                        // total, a candidate with exactly 5, 2 and 300 is skipped.
                        if (length2 != length || len2 != len
                                || totalSize2 != totalSize) {
                            storPaths.add(item);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The same fingerprint test is applied to each writable child of /storage.
        String storage = "/storage";
        File storageFile = new File(storage);

        File[] storageFiles = storageFile.listFiles();
        // any storage devices?
        if (storageFiles != null && storageFiles.length > 0) {
            for (File each : storageFiles) {
                try {
                    ClipData.Item item = new ClipData.Item(
                            each.getCanonicalPath());
                    if (each.canWrite()
                            && !checkContainPath(storPaths, item.getText()
                            .toString())) {
                        int length2 = 0, len2 = 0;
                        double totalSize2 = 0;
                        File[] files = each.listFiles();
                        for (File f : files) {
                            if (f.isDirectory()) {
                                length2++;
                            } else {
                                len2++;
                            }
                            totalSize2 += f.length();
                        }
                        if (length2 != length || len2 != len
                                || totalSize2 != totalSize) {
                            storPaths.add(item);
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // And again to each writable child of /Removable.
        String removable = "/Removable";
        File removableFile = new File(removable);

        File[] removableFiles = removableFile.listFiles();
        // any removable devices?
        if (removableFiles != null && removableFiles.length > 0) {

            for (File each : removableFiles) {
                try {
                    ClipData.Item item = new ClipData.Item(
                            each.getCanonicalPath());
                    if (each.canWrite()
                            && !checkContainPath(storPaths, item.getText()
                            .toString())) {
                        int length2 = 0, len2 = 0;
                        double totalSize2 = 0;
                        File[] files = each.listFiles();
                        for (File f : files) {
                            if (f.isDirectory()) {
                                length2++;
                            } else {
                                len2++;
                            }
                            totalSize2 += f.length();
                        }
                        if (length2 != length || len2 != len
                                || totalSize2 != totalSize) {
                            storPaths.add(item);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty result gives null rather than an empty list. That happens only if the primary
        // path could not be resolved and no other candidate qualified.
        if (storPaths.size() == 0) {
            return null;
        }

        ArrayList<String> paths = new ArrayList<String>();
        for (ClipData.Item item : storPaths) {
            paths.add(item.getText().toString());
        }

        return paths;
    }

    /**
     * 是否多Sdcard遍历时，路径重复
     */
    @SuppressLint("NewApi")
    private static boolean checkContainPath(ArrayList<ClipData.Item> items,
                                            String path) {
        boolean contain = false;

        for (int i = 0; i < items.size(); i++) {
            // Exact, case-sensitive text match; the scan stops at the first hit.
            if (items.get(i).getText().equals(path)) {
                contain = true;
                break;
            }
        }
        return contain;
    }

    public static String[] getPaths() {
        // Returns the array itself, so callers share it. It is null until determineStorageOptions
        // or getStorageInfo has set it.
        return mPaths;
    }

    /**
     * For internal storage, the first entry marked as emulated wins. For external storage, the
     * first non-emulated entry whose subsystem is not "usb" wins, so USB drives are passed over.
     * Returns null when the list is null or no entry matches.
     */
    @Nullable
    public static String getSDRoot(Context context, boolean forInternal) {
        List<QCL_StorageInfo> infoList = QCL_SAFFunc.getStorageInfo(context);
        String sdRoot = "";

        if (infoList == null) {
            DebugLog.log("storageInfo is null");
            return null;
        }

        for (QCL_StorageInfo info : infoList) {
            if (forInternal && info.mIsEmulated.equals("Yes")) {
                sdRoot = info.mAbsolutePath;
                break;
            } else if (!forInternal && info.mIsEmulated.equals("No") &&
                    (info.mSubSystem == null || info.mSubSystem.isEmpty() || !info.mSubSystem.equals("usb"))) {
                sdRoot = info.mAbsolutePath;
                break;
            }
        }

        if (sdRoot.equals("")) {
            DebugLog.log("Can not find any correct SD path.");
            return null;
        }

        return sdRoot;
    }

    public static long getFreeSDSizeByPath(Context context, String path) {
        if (path == null)
            return -1L;

        // A plain prefix test against the primary external directory picks the internal root. Any
        // other path reports the external root's free space, not the space on the path's own
        // volume.
        boolean isInternal = path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
        return getFreeSDSize(context, isInternal);
    }

    /**
     * Unlike the external-directory helpers, this does not catch exceptions from StatFs.
     */
    public static long getFreeSDSize(Context context, boolean forInternal) {
        long freeSize = 0;
        String sdRoot = getSDRoot(context, forInternal);
        if (sdRoot == null)
            return -1L;

        StatFs statFs = new StatFs(sdRoot);
        // Before API 18 the int getters are widened to long; from API 18 on, the long getters are
        // used directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            freeSize = (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
        } else {
            freeSize = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        }

        DebugLog.log(String.format("%s SD freeSize: %s", forInternal ? "Internal" : "External", freeSize));
        return freeSize;
    }

    public static long getTotalSize(Context context, boolean forInternal) {
        long totalSize = 0;
        String sdRoot = getSDRoot(context, forInternal);
        if (sdRoot == null)
            return -1L;

        StatFs statFs = new StatFs(sdRoot);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            totalSize = (long) statFs.getBlockCount() * (long) statFs
                    .getBlockSize();
        } else {
            // getTotalBytes gives the whole volume size in one call.
            totalSize = statFs.getTotalBytes();
        }

        DebugLog.log(String.format("%s SD getTotalSize: %s", forInternal ? "Internal" : "External", totalSize));
        return totalSize;

    }

    public static long getUseSize(Context context, boolean forInternal) {
        long useSize = 0;
        String sdRoot = getSDRoot(context, forInternal);
        if (sdRoot == null)
            return -1L;

        StatFs statFs = new StatFs(sdRoot);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long totalSize = (long) statFs.getBlockCount() * (long) statFs.getBlockSize();
            long freeSize = (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
            useSize = totalSize - freeSize;
        } else {
            // Used space is the total minus the blocks available to apps. With 1000 blocks of 4096
            // bytes and 300 available, the result is 700 × 4096 = 2,867,200.
            useSize = statFs.getTotalBytes() - statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        }

        DebugLog.log(String.format("%s SD getUseSize: %s", forInternal ? "Internal" : "External", useSize));
        return useSize;

    }

    /**
     * Counts every entry below fullPath, not including fullPath itself. A folder holding a/ (with
     * x and y inside) and a file z gives 3 + 2 = 5. A missing path gives 0.
     */
    public static long getFolderItems(Context context, String fullPath) {
        long totalItemCount = 0L;
        QCL_File QCL_File = new QCL_File(context, fullPath);
        if (QCL_File.exists()) {
            File[] files = QCL_File.listFiles();
            // listFiles gives null for plain files and for unreadable folders, so these add
            // nothing.
            if (files == null) {
                return 0;
            }

            totalItemCount += files.length;

            for (File file : files) {
                // Recurses once per entry, so the call depth grows with the depth of the folder
                // tree.
                totalItemCount += getFolderItems(context, file.getPath());
            }
        }
        return totalItemCount;
    }
}
