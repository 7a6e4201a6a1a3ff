package com.lanmetro.common.library.sdcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage access framework helpers: the device's storage volumes, the folder trees the user
 * granted, and file operations inside those trees addressed by plain paths.
 */
public class QCL_SAFFunc {
    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";
    private static final String PRIMARY_VOLUME = "primary";

    private static String sInternalStorageRoot = null;

    /** The volumes that are mounted now; the internal one first. */
    public static List<QCL_StorageInfo> getStorageInfo(Context context) {
        List<QCL_StorageInfo> list = new ArrayList<>();
        String internalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        list.add(new QCL_StorageInfo(internalRoot, PRIMARY_VOLUME, true, "", QCL_StorageInfo.StorageType.Internal));
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            if (storageManager != null) {
                for (StorageVolume volume : storageManager.getStorageVolumes()) {
                    File dir = volume.getDirectory();
                    if (dir == null || volume.isPrimary() || !Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                        continue;
                    }
                    String description = volume.getDescription(context);
                    boolean usb = description != null && description.toLowerCase().contains("usb");
                    list.add(new QCL_StorageInfo(dir.getAbsolutePath(), volume.getUuid(), volume.isEmulated(), usb ? "usb" : "sd",
                            usb ? QCL_StorageInfo.StorageType.USB : QCL_StorageInfo.StorageType.ExternalSD));
                }
            }
        }
        sInternalStorageRoot = internalRoot;
        return list;
    }

    /** The internal storage root found by the last getStorageInfo call. */
    public static String getInternalStorageRoot() {
        if (sInternalStorageRoot == null) {
            sInternalStorageRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sInternalStorageRoot;
    }

    public static void chooseDocumentFolderForPermission(Activity activity, int requestCode) {
        chooseDocumentFolderForPermission(activity, requestCode, null);
    }

    public static void chooseDocumentFolderForPermission(Activity activity, int requestCode, String startFolderPath) {
        activity.startActivityForResult(openTreeIntent(activity, startFolderPath), requestCode);
    }

    public static void chooseDocumentFolderForPermission(Fragment fragment, int requestCode) {
        chooseDocumentFolderForPermission(fragment, requestCode, null);
    }

    public static void chooseDocumentFolderForPermission(Fragment fragment, int requestCode, String startFolderPath) {
        fragment.startActivityForResult(openTreeIntent(fragment.getContext(), startFolderPath), requestCode);
    }

    private static Intent openTreeIntent(Context context, String startFolderPath) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        if (startFolderPath != null && !startFolderPath.isEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri initial = pathToDocumentUri(context, startFolderPath);
            if (initial != null) {
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initial);
            }
        }
        return intent;
    }

    private static Uri pathToDocumentUri(Context context, String path) {
        for (QCL_StorageInfo info : getStorageInfo(context)) {
            if (QCL_StorageHelper.isHasSubPath(path, info.mAbsolutePath)) {
                String relative = path.length() > info.mAbsolutePath.length() ? path.substring(info.mAbsolutePath.length() + 1) : "";
                return DocumentsContract.buildDocumentUri(EXTERNAL_STORAGE_AUTHORITY, info.mUUID + ":" + relative);
            }
        }
        return null;
    }

    /** Keeps the read and write grant of a chosen tree across restarts. */
    public static boolean setDocumentFolderPermission(Activity activity, Uri treeUri) {
        if (activity == null || treeUri == null) {
            return false;
        }
        try {
            activity.getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            return true;
        } catch (SecurityException e) {
            DebugLog.log(e);
            return false;
        }
    }

    /**
     * The device path of an external storage document or tree URI: "primary:DCIM/a" is
     * DCIM/a under the internal root, "1234-ABCD:x" is x under the volume with that UUID.
     */
    public static String getAbsolutePath(Context context, Uri uri, boolean isTreeUri) {
        if (uri == null) {
            return "";
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String documentId;
        try {
            documentId = isTreeUri && !DocumentsContract.isDocumentUri(context, uri)
                    ? DocumentsContract.getTreeDocumentId(uri) : DocumentsContract.getDocumentId(uri);
        } catch (IllegalArgumentException e) {
            DebugLog.log(e);
            return "";
        }
        int colon = documentId.indexOf(':');
        String volume = colon >= 0 ? documentId.substring(0, colon) : documentId;
        String relative = colon >= 0 ? documentId.substring(colon + 1) : "";
        String root = null;
        for (QCL_StorageInfo info : getStorageInfo(context)) {
            if (info.mUUID.equalsIgnoreCase(volume)) {
                root = info.mAbsolutePath;
                break;
            }
        }
        if (root == null) {
            root = "/storage/" + volume;
        }
        return relative.isEmpty() ? root : root + "/" + relative;
    }

    /** The granted trees, each with the device path it covers. */
    public static List<QCL_ExternalStoragePermissionInfo> getExternalStoragePermissionInfo(Context context) {
        List<QCL_ExternalStoragePermissionInfo> list = new ArrayList<>();
        if (context == null) {
            return list;
        }
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            Uri uri = permission.getUri();
            if (!permission.isWritePermission() || !EXTERNAL_STORAGE_AUTHORITY.equals(uri.getAuthority())) {
                continue;
            }
            String treeId = DocumentsContract.getTreeDocumentId(uri);
            String uuid = treeId.contains(":") ? treeId.substring(0, treeId.indexOf(':')) : treeId;
            list.add(new QCL_ExternalStoragePermissionInfo(getAbsolutePath(context, uri, true), uuid, uri));
        }
        return list;
    }

    /** The document of a path inside a granted tree; null when the path or a folder on it is missing. */
    private static DocumentFile findDocument(Context context, QCL_ExternalStoragePermissionInfo info, String path) {
        if (info == null || info.mTreeUri == null || path == null) {
            return null;
        }
        DocumentFile document = DocumentFile.fromTreeUri(context, info.mTreeUri);
        String root = info.mAbsolutePath;
        if (!QCL_StorageHelper.isHasSubPath(path, root)) {
            return null;
        }
        String relative = path.length() > root.length() ? path.substring(root.length()) : "";
        for (String name : relative.split("/")) {
            if (name.isEmpty()) {
                continue;
            }
            if (document == null) {
                return null;
            }
            document = document.findFile(name);
        }
        return document;
    }

    public static DocumentFile[] listFile(Context context, QCL_ExternalStoragePermissionInfo info, String path) {
        DocumentFile folder = findDocument(context, info, path);
        if (folder == null || !folder.isDirectory()) {
            return null;
        }
        return folder.listFiles();
    }

    public static boolean existExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String folder, String name) {
        DocumentFile parent = findDocument(context, info, folder);
        return parent != null && parent.findFile(name) != null;
    }

    public static boolean deleteExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String folder, String name) {
        DocumentFile parent = findDocument(context, info, folder);
        DocumentFile file = parent != null ? parent.findFile(name) : null;
        return file != null && file.delete();
    }

    public static boolean mkdirExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String folder, String name) {
        DocumentFile parent = findDocument(context, info, folder);
        if (parent == null) {
            return false;
        }
        DocumentFile existing = parent.findFile(name);
        if (existing != null) {
            return existing.isDirectory();
        }
        return parent.createDirectory(name) != null;
    }

    public static boolean renameExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String folder, String name, String newName) {
        DocumentFile parent = findDocument(context, info, folder);
        DocumentFile file = parent != null ? parent.findFile(name) : null;
        return file != null && file.renameTo(newName);
    }

    /** An output stream for a file of a granted tree; the file is created when missing. */
    public static OutputStream openExternalStorageDocumentFile(Context context, QCL_ExternalStoragePermissionInfo info, String path, boolean append) {
        File file = new File(path);
        DocumentFile parent = findDocument(context, info, file.getParent());
        if (parent == null) {
            return null;
        }
        DocumentFile document = parent.findFile(file.getName());
        if (document == null) {
            document = parent.createFile("application/octet-stream", file.getName());
        }
        if (document == null) {
            return null;
        }
        try {
            return context.getContentResolver().openOutputStream(document.getUri(), append ? "wa" : "wt");
        } catch (FileNotFoundException e) {
            DebugLog.log(e);
            return null;
        }
    }

    public static InputStream openExternalStorageDocumentFileInputStream(Context context, QCL_ExternalStoragePermissionInfo info, String path, long offset) {
        DocumentFile document = findDocument(context, info, path);
        if (document == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(document.getUri());
            if (in != null && offset > 0) {
                long skipped = 0;
                while (skipped < offset) {
                    long n = in.skip(offset - skipped);
                    if (n <= 0) {
                        break;
                    }
                    skipped += n;
                }
            }
            return in;
        } catch (IOException e) {
            DebugLog.log(e);
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }
}
