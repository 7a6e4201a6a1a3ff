package com.lanmetro.common.library.sdcard;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.List;

/**
 * File operations in the manner of commons-io FileUtils, done through QCL_File so that they also
 * work in folder trees reached through the storage access framework.
 */
public class QCL_FileUtils {

    private static QCL_File child(QCL_File parent, String name) {
        return new QCL_File(parent.getContext(), parent.getPath(), name);
    }

    public static List<String> readLines(File file) throws IOException {
        return FileUtils.readLines(file, Charset.defaultCharset());
    }

    public static void write(QCL_File file, CharSequence data, Charset charset, boolean append) throws IOException {
        QCL_File parent = (QCL_File) file.getParentFile();
        if (parent != null && !parent.exists()) {
            forceMkdir(parent);
        }
        OutputStream out = file.getOutputStream(append, append && file.exists() ? file.length() : -1);
        if (out == null) {
            throw new IOException("Cannot write " + file.getPath());
        }
        try {
            out.write(data.toString().getBytes(charset));
        } finally {
            out.close();
        }
    }

    public static void forceMkdir(QCL_File directory) throws IOException {
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                throw new IOException("File " + directory + " exists and is not a directory");
            }
            return;
        }
        if (!directory.mkdirs() && !directory.isDirectory()) {
            throw new IOException("Unable to create directory " + directory);
        }
    }

    public static void forceDelete(QCL_File file) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    forceDelete(child instanceof QCL_File ? (QCL_File) child : new QCL_File(file.getContext(), child.getPath()));
                }
            }
        }
        if (!file.exists()) {
            throw new FileNotFoundException("File does not exist: " + file);
        }
        if (!file.delete()) {
            throw new IOException("Unable to delete " + file);
        }
    }

    public static void copyFile(QCL_File source, QCL_File dest) throws IOException {
        if (!source.exists()) {
            throw new FileNotFoundException("Source '" + source + "' does not exist");
        }
        if (source.isDirectory()) {
            throw new IOException("Source '" + source + "' is a directory");
        }
        QCL_File parent = (QCL_File) dest.getParentFile();
        if (parent != null) {
            forceMkdir(parent);
        }
        InputStream in = source.getInputStream(0);
        OutputStream out = dest.getOutputStream(false);
        if (in == null || out == null) {
            if (in != null) in.close();
            if (out != null) out.close();
            throw new IOException("Failed to copy '" + source + "' to '" + dest + "'");
        }
        try {
            IOUtils.copy(in, out);
        } finally {
            in.close();
            out.close();
        }
        dest.setLastModified(source.lastModified());
    }

    public static void copyDirectory(QCL_File source, QCL_File dest) throws IOException {
        if (!source.isDirectory()) {
            throw new IOException("Source '" + source + "' is not a directory");
        }
        forceMkdir(dest);
        File[] children = source.listFiles();
        if (children == null) {
            throw new IOException("Failed to list contents of " + source);
        }
        for (File child : children) {
            QCL_File from = child instanceof QCL_File ? (QCL_File) child : child(source, child.getName());
            QCL_File to = child(dest, child.getName());
            if (from.isDirectory()) {
                copyDirectory(from, to);
            } else {
                copyFile(from, to);
            }
        }
    }

    /** Renames when it can, else copies and deletes the source. The destination must not exist. */
    public static void moveFile(QCL_File source, QCL_File dest) throws IOException {
        if (!source.exists()) {
            throw new FileNotFoundException("Source '" + source + "' does not exist");
        }
        if (dest.exists()) {
            throw new IOException("Destination '" + dest + "' already exists");
        }
        if (!source.renameTo(dest)) {
            copyFile(source, dest);
            if (!source.delete()) {
                dest.delete();
                throw new IOException("Failed to delete original file '" + source + "' after copy to '" + dest + "'");
            }
        }
    }

    public static void moveDirectory(QCL_File source, QCL_File dest) throws IOException {
        if (!source.exists()) {
            throw new FileNotFoundException("Source '" + source + "' does not exist");
        }
        if (dest.exists()) {
            throw new IOException("Destination '" + dest + "' already exists");
        }
        if (!source.renameTo(dest)) {
            copyDirectory(source, dest);
            forceDelete(source);
        }
    }

    public static void moveFileToDirectory(QCL_File source, QCL_File destDir, boolean createDestDir) throws IOException {
        if (!destDir.exists() && createDestDir) {
            forceMkdir(destDir);
        }
        if (!destDir.isDirectory()) {
            throw new IOException("Destination directory '" + destDir + "' does not exist");
        }
        moveFile(source, child(destDir, source.getName()));
    }

    public static void moveDirectoryToDirectory(QCL_File source, QCL_File destDir, boolean createDestDir) throws IOException {
        if (!destDir.exists() && createDestDir) {
            forceMkdir(destDir);
        }
        if (!destDir.isDirectory()) {
            throw new IOException("Destination directory '" + destDir + "' does not exist");
        }
        moveDirectory(source, child(destDir, source.getName()));
    }
}
