/*
 * Holds a fetched file list and its total count; OperationAsyncTask sets the count to the list
 * size, and clear returns both to their initial zero and null.
 */
package com.zendavel.qsyncpro.operation;

import com.zendavel.qsyncpro.datastruct.FileItem;

import java.util.ArrayList;

public class FileListInfo {
    private int totalCounts = 0;
    private ArrayList<FileItem> fileList = null;

    public FileListInfo() {

    }

    public int getTotalCounts() {
        return this.totalCounts;
    }

    public void setTotalCounts(int totalCounts) {
        this.totalCounts = totalCounts;
    }

    public ArrayList<FileItem> getFileList() {
        return this.fileList;
    }

    public void setFileList(ArrayList<FileItem> files) {
        this.fileList = files;
    }

    public void clear() {
        this.totalCounts = 0;
        this.fileList = null;
    }
}
