/*
 * Returned by getNASFileListInFolder and getNASShareRootFolderList: a count and a list of
 * QCL_FileItem entries for NAS files.
 */
package com.zendavel.qdk.qtshttp.mailstation;

import com.lanmetro.common.library.datastruct.QCL_FileItem;

import java.util.ArrayList;

public class MMSNASFileInfo {
    private int total = 0;
    /**
     * Null until setNasFileList; total is stored separately and is not computed from the list.
     */
    private ArrayList<QCL_FileItem> nasFileList = null;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<QCL_FileItem> getNasFileList() {
        return nasFileList;
    }

    public void setNasFileList(ArrayList<QCL_FileItem> nasFileList) {
        this.nasFileList = nasFileList;
    }
}
