/*
 * Extends File so that each operation uses either plain java.io behaviour or Storage Access
 * Framework document calls through QCL_SAFFunc. Every overridden operation first asks
 * shouldGetPermission. If it says no, the File superclass does the work. Otherwise
 * getPermissionInfo finds and caches the granted storage containing the path; if one is found a
 * QCL_SAFFunc helper runs, and if none is found the code logs and falls back to the superclass.
 * exists, existsAndPermission, mkdir and mkdirs all serialize on one static lock. Listing and
 * getParentFile wrap their results as QCL_File, so child and parent objects are routed the same
 * way.
 */
package com.lanmetro.common.library.sdcard;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.Channels;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class QCL_File extends File {
    /**
     * Passed to every QCL_SAFFunc call and to every QCL_File built from this one.
     */
    private Context mContext;

    /**
     * Cache filled lazily by getPermissionInfo and never cleared; when no storage matched it stays
     * null, so the search is repeated on the next call.
     */
    private QCL_ExternalStoragePermissionInfo mPermissionInfo = null;
    /**
     * Path as normalized by File at construction; getAbsolutePath returns it unchanged, so a
     * relative path stays relative.
     */
    private String mPath = null;
    /**
     * Filled on first use by shouldGetPermission on Lollipop through Q; if the lookup gives null
     * it is retried on every call.
     */
    private String mLocalStorageRoot = null;
    /**
     * Static, so the locked methods serialize across every QCL_File instance, not just this one.
     */
    private static Object mFileExistLock = new Object();
    /**
     * Read once at construction, so an all-files grant made later is not seen by instances that
     * already exist.
     */
    private boolean mIsGetScopedStoragePermission = false;

    public QCL_File(Context context, File parent) {
        // Only the parent's path is used, so the new object names that same file rather than a
        // child of it.
        super(parent.getPath());
        constructorCommon(context);
    }

    public QCL_File(Context context, String pathname) {
        super(pathname);
        constructorCommon(context);
    }

    public QCL_File(Context context, String parent, String child) {
        super(parent, child);
        constructorCommon(context);
    }

    /**
     * Shared by all three constructors; mPath must be set here because shouldGetPermission and the
     * SAF branches read it.
     */
    private void constructorCommon(Context context) {
        mContext = context;
        mPath = super.getPath();
        mIsGetScopedStoragePermission = isGetScopedStoragePermission();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * True means the path must go through a granted SAF storage. Example on Lollipop through Q:
     * with an internal root of /storage/emulated/0, the path /storage/emulated/0/a.jpg gives false
     * and a path on another volume gives true.
     */
    public boolean shouldGetPermission() {

        // Above Q the path is ignored; only the all-files access state captured at construction
        // decides.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            if(mIsGetScopedStoragePermission)
                return false;
            else
                return true;
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return false;

        // getStorageInfo runs before the root is read, and the result is cached so the query
        // normally happens once per instance.
        if(mLocalStorageRoot == null) {
            QCL_SAFFunc.getStorageInfo(mContext);
            mLocalStorageRoot = QCL_SAFFunc.getInternalStorageRoot();
        }

        // An unknown root is treated as needing permission.
        if (mLocalStorageRoot == null)
            return true;
        else if (mPath.startsWith(mLocalStorageRoot))
            return false;
        else
            return true;
    }

    public QCL_ExternalStoragePermissionInfo getPermissionInfo() {

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return null;

        if(mPermissionInfo == null) {
            // A directory is matched by its own path and a file by its parent folder:
            // FilenameUtils.getFullPath turns /a/b/c.txt into /a/b/ with the trailing separator
            // kept.
            String dir = isDirectory() == true ? mPath : FilenameUtils.getFullPath(mPath);
            List<QCL_ExternalStoragePermissionInfo> items = QCL_SAFFunc.getExternalStoragePermissionInfo(mContext);
            if(items != null && items.size() > 0) {
                // first granted storage that contains this path
                for(QCL_ExternalStoragePermissionInfo item : items) {
                    // Items are tested in list order and the first storage containing the folder
                    // wins.
                    if(QCL_StorageHelper.isHasSubPath(dir, item.mAbsolutePath)) {
                        mPermissionInfo = item;
                        break;
                    }
                }
            }

        }

        return mPermissionInfo;
    }

    /**
     * Opens a stream positioned at offset; any open failure yields null instead of an exception.
     */
    public OutputStream seek(long offset) {
        OutputStream out = null;
        try {
            out = getOutputStream(false, offset);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return out;
    }

    @Override
    public boolean canWrite() {
        // On the SAF route, having a matching granted storage is enough to report true; the file
        // itself is not checked.
        if(!shouldGetPermission()) {
            return super.canWrite();
        } else {
            getPermissionInfo();
            if(mPermissionInfo != null) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public String getAbsolutePath() {
        return mPath;
    }

    @Override
    public boolean createNewFile() throws IOException {

        if(!shouldGetPermission()) {
            return super.createNewFile();
        } else {
            getPermissionInfo();
            if(mPermissionInfo != null) {
                // On the SAF route the file is created by opening a non-append output stream; any
                // non-null stream counts as success.
                OutputStream out = getOutputStream(false);
                if (out == null)
                    return false;
                // Closed straight away so the document handle is not held open.
                out.close();
                return true;
            } else {
                DebugLog.log("CreateNewFile not get permission");
                return super.createNewFile();
            }
        }
    }

    @Override
    public boolean renameTo(File dest) {

        // An identical path counts as success without touching storage.
        if(mPath.equals(dest.getPath()))
            return true;

        if(!shouldGetPermission()) {
            boolean result;
            // filename equalsIgnoreCase, ex: ABC.JPG => abc.JPG
            if(mPath.equalsIgnoreCase(dest.getPath())) {
                // need to rename twice time
                String tempDest = dest.getParent() + File.separator + dest.getName() + "-" + System.currentTimeMillis();
                QCL_File tempRenameFile = new QCL_File(mContext, tempDest);
                result = super.renameTo(tempRenameFile);
                if(result) {
                    // The second step re-enters renameTo on the temporary QCL_File, which makes
                    // its own permission decision.
                    result = tempRenameFile.renameTo(dest);
                }
            } else {
                result = super.renameTo(dest);
            }
            return result;
        } else {
            getPermissionInfo();
            if(mPermissionInfo != null) {
                // The SAF rename is given this file's current name plus the destination's folder
                // and name.
                String destFolder = FilenameUtils.getFullPath(dest.getPath());
                return QCL_SAFFunc.renameExternalStorageDocumentFile(mContext, mPermissionInfo, destFolder, getName(), dest.getName());
            } else {
                DebugLog.log("Rename not get permission");
                return super.renameTo(dest);
            }
        }
    }

    @Override
    public boolean exists() {
        // create lock, only allow one request
        synchronized (mFileExistLock) {
            try {
                if(!shouldGetPermission()) {
                    return super.exists();
                } else {
                    getPermissionInfo();
                    if (mPermissionInfo != null) {

                        // mAbsolutePath carries a trailing slash, so the granted root directory
                        // itself matches only as getPath() plus "/". Example: root /storage/X/ and
                        // path /storage/X.
                        if(isDirectory() && mPermissionInfo.mAbsolutePath.equals(getPath() + "/"))
                            return true;

                        // Any other path is looked up by name inside its parent folder document.
                        String folder = FilenameUtils.getFullPath(getPath());
                        return QCL_SAFFunc.existExternalStorageDocumentFile(mContext, mPermissionInfo, folder, getName());
                    } else {
                        DebugLog.log("Exists not get permission");
                        return super.exists();
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
    }

    /**
     *
     * @return -1: not get permission, 0:not exist, 1:exist
     */
    public int existsAndPermission() {
        // create lock, only allow one request
        synchronized (mFileExistLock) {
            try {
                if(!shouldGetPermission()) {
                    return super.exists() ? 1 : 0;
                } else {
                    getPermissionInfo();
                    if (mPermissionInfo != null) {

                        if(isDirectory() && mPermissionInfo.mAbsolutePath.equals(getPath() + "/"))
                            return 1;

                        String folder = FilenameUtils.getFullPath(getPath());
                        return QCL_SAFFunc.existExternalStorageDocumentFile(mContext, mPermissionInfo, folder, getName()) ? 1 : 0;
                    } else {
                        DebugLog.log("Exists not get permission");
                        return -1;
                    }
                }
            } catch (Exception e) {
                // An exception gives 0, so callers cannot tell a failure apart from a missing
                // file.
                DebugLog.log(e);
                return 0;
            }
        }
    }


    @Override
    public boolean delete() {
        // The SAF delete targets the name inside the parent folder, found with the same lookup as
        // exists.
        if(!shouldGetPermission()) {
            return super.delete();
        } else {
            getPermissionInfo();
            if(mPermissionInfo != null) {
                String folder = FilenameUtils.getFullPath(getPath());
                return QCL_SAFFunc.deleteExternalStorageDocumentFile(mContext, mPermissionInfo, folder, getName());
            } else {
                DebugLog.log("Delete not get permission");
                return super.delete();
            }
        }
    }

    @Override
    public void deleteOnExit() {
        super.deleteOnExit();
    }

    @Override
    public boolean mkdir() {

        // The plain-File and no-permission branches return straight from inside the lock; only the
        // SAF result is logged below.
        synchronized (mFileExistLock) {
            boolean bRet = false;
            try {
                if (!shouldGetPermission()) {
                    return super.mkdir();
                } else {
                    getPermissionInfo();
                    if (mPermissionInfo != null) {
                        String folder = FilenameUtils.getFullPath(getPath());
                        bRet = QCL_SAFFunc.mkdirExternalStorageDocumentFile(mContext, mPermissionInfo, folder, getName());
                    } else {
                        DebugLog.log("mkdir not get permission");
                        return super.mkdir();
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                // On an exception bRet still holds false unless the helper had already returned.
                return bRet;
            }
            try {
                DebugLog.log("20200724-mkdir-3, path:" + mPath + ", result:" + bRet);
            } catch (Exception e) {
                DebugLog.log(e);
            }

            return bRet;
        }

    }

    /**
     * Unlike super.mkdirs, the SAF branch makes a single call to the same helper as mkdir, passing
     * the parent folder and the final name.
     */
    @Override
    public boolean mkdirs() {
        synchronized (mFileExistLock) {

            boolean bRet = false;
            String path = "";
            try {
                if (!shouldGetPermission()) {
                    return super.mkdirs();
                } else {
                    getPermissionInfo();
                    if (mPermissionInfo != null) {
                        path = getPath();
                        String folder = FilenameUtils.getFullPath(getPath());
                        bRet = QCL_SAFFunc.mkdirExternalStorageDocumentFile(mContext, mPermissionInfo, folder, getName());
                    } else {
                        DebugLog.log("mkdirs not get permission");
                        return super.mkdirs();
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
                return bRet;
            }

            try {
                DebugLog.log("20200724-mkdirs-3, path:" + path + ", result:" + bRet);
            } catch (Exception e) {
                DebugLog.log(e);
            }

            return bRet;
        }
    }

    /**
     * Keeps the input order; the returned array's runtime type is QCL_File[].
     */
    private File[] convertToQCLFile(File[] files) {
        int count = files.length;
        List<QCL_File> outFiles = new ArrayList<>();
        for(int i = 0; i < count; ++i) {
            outFiles.add(new QCL_File(mContext, files[i].getPath()));
        }
        File[] result = outFiles.toArray(new QCL_File[count]);
        outFiles.clear();
        return result;
    }

    /**
     * Above Q without all-files access the listing comes from SAF, and each child path is rebuilt
     * from its document Uri. A null SAF listing returns null. With no granted storage, the
     * superclass result is returned unwrapped.
     */
    @Override
    public File[] listFiles() {
        File result[] = null;
        String path;
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && !mIsGetScopedStoragePermission) {
            getPermissionInfo();
            if (mPermissionInfo != null) {
                path = getPath();
                DocumentFile[] files = QCL_SAFFunc.listFile(mContext, mPermissionInfo, path);
                if(files != null) {
                    List<File> outFiles = new ArrayList<>();
                    for (DocumentFile documentFile : files) {
                        String absolutePath = QCL_SAFFunc.getAbsolutePath(mContext, documentFile.getUri(), false);
                        QCL_File qclFile = new QCL_File(mContext, absolutePath);
                        outFiles.add(qclFile);
                    }
                    result = outFiles.toArray(new QCL_File[0]);
                }
            } else {
                DebugLog.log("listFiles not get permission");
                return super.listFiles();
            }
        } else {
            File sysFiles[] = super.listFiles();
            if (sysFiles != null) {
                result = convertToQCLFile(sysFiles);
                // Clears the temporary array's references now that the wrapped copies exist.
                Arrays.fill(sysFiles, null);
            } else {
                result = sysFiles;
            }
        }
        return result;
    }

    @Override
    public File[] listFiles(FilenameFilter filter) {
        // Always lists through the superclass, even where listFiles() would use SAF; with a null
        // filter the entries are returned unwrapped.
        File originalFiles[] = super.listFiles(filter);
        if(filter != null && originalFiles != null) {
            File result[] = convertToQCLFile(originalFiles);
            Arrays.fill(originalFiles, null);
            return result;
        } else {
            return originalFiles;
        }
    }

    @Override
    public File[] listFiles(FileFilter filter) {
        // Uses this class's listFiles(), so the filter sees QCL_File entries, including ones built
        // from SAF documents.
        File originalFiles[] = listFiles();
        if(filter != null && originalFiles != null) {
            List<File> result = new ArrayList<>(originalFiles.length);
            for(File file : originalFiles) {
                if(filter.accept(file)) {
                    result.add(file);
                }
            }
            // A zero-length copy of the source array keeps the runtime element type of the result.
            return result.toArray(Arrays.copyOf(originalFiles, 0));
        } else
            return originalFiles;
    }

    @Override
    public File getParentFile() {
        File parent = super.getParentFile();
        if (parent == null)
            return null;
        // Wrapped so the parent follows the same permission routing; a null parent, at the
        // filesystem root, stays null.
        return new QCL_File(mContext, parent.getPath());
    }

    public OutputStream getOutputStream(boolean append) throws FileNotFoundException {
        // An offset of -1 means no seek; the stream starts at the beginning of the file unless
        // append is set.
        return getOutputStream(append, -1);
    }

    public OutputStream getOutputStream(boolean append, long offset) throws FileNotFoundException {

        boolean hasPermission = false;
        // hasPermission is true only when permission is needed and a granted storage matches; in
        // every other case the plain-file route is used.
        if(shouldGetPermission()) {
            getPermissionInfo();
            if (mPermissionInfo != null) {
                hasPermission = true;
            } else {
                hasPermission = false;
            }
        }
        OutputStream out;
        try {
            if (!hasPermission) {
                // With offset above 0, a read-write RandomAccessFile is opened and moved to that
                // position, append is ignored and nothing is truncated. Example: offset 1024
                // overwrites from byte 1024 and keeps the rest. With offset 0 or -1,
                // FileOutputStream truncates unless append is set.
                if (offset > 0) {
                    RandomAccessFile randomAccessFile = new RandomAccessFile(this, "rw");
                    randomAccessFile.seek(offset);
                    out = Channels.newOutputStream(randomAccessFile.getChannel());
                } else {
                    out = new FileOutputStream(this, append);
                }
            } else {
                // The SAF route passes append but not offset, so seek has no effect here.
                out = QCL_SAFFunc.openExternalStorageDocumentFile(mContext, mPermissionInfo, getPath(), append);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // IOException, including FileNotFoundException, turns into a null return, so callers
            // must check for null.
            out = null;
        }
        return out;
    }

    public InputStream getInputStream(long offset) {
        boolean hasPermission = false;
        if (shouldGetPermission()) {
            getPermissionInfo();
            if (mPermissionInfo != null) {
                hasPermission = true;
            } else {
                hasPermission = false;
            }
        }
        InputStream fileInputStream = null;
        try {
            if (!hasPermission) {
                // A read-only RandomAccessFile is used to start at a positive offset; an offset of
                // 0 or less reads from the start.
                if(offset > 0) {
                    RandomAccessFile randomAccessFile = new RandomAccessFile(this, "r");
                    randomAccessFile.seek(offset);
                    fileInputStream = Channels.newInputStream(randomAccessFile.getChannel());
                } else {
                    fileInputStream = new FileInputStream(this);
                }
            } else {
                // The SAF route receives the offset and handles it inside the helper.
                fileInputStream = QCL_SAFFunc.openExternalStorageDocumentFileInputStream(mContext, mPermissionInfo, getPath(), offset);
            }
        } catch (IOException e) {
            e.printStackTrace();
            fileInputStream = null;
        }
        return fileInputStream;
    }

    /**
     * Looks up Environment.isExternalStorageManager by reflection and returns false when it is not
     * present, so the call also works on platforms that lack it.
     */
    private boolean isGetScopedStoragePermission() {
        boolean result = false;
        Method isExternalStorageManager = null;
        try {
            isExternalStorageManager = Environment.class.getMethod("isExternalStorageManager");
        } catch (NoSuchMethodException | SecurityException e) {
            // isExternalStorageManager is not available on this platform
        }
        try {
            // The method is static, so the receiver passed to invoke is ignored.
            if(isExternalStorageManager != null && (boolean) isExternalStorageManager.invoke(Environment.class)) {
                result = true;
            }
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

}
