/*
 * Static cache of the last folder list that the list fragment published, readable by other
 * classes. The setter replaces the cache's contents instead of keeping the caller's list, and the
 * getter never returns null.
 */
package com.lanmetro.base.ui.activity.mmc;

import java.util.ArrayList;
import java.util.List;

public class QBU_ShareFolderData {
    private static List<QBU_ListFolderFragment.ShareFolder> mSystemShareFolderList = new ArrayList<QBU_ListFolderFragment.ShareFolder>();

    public static List<QBU_ListFolderFragment.ShareFolder> getSystemShareFolderList() {
        if (mSystemShareFolderList == null) {
            mSystemShareFolderList = new ArrayList<QBU_ListFolderFragment.ShareFolder>();
        }
        return mSystemShareFolderList;
    }

    public static void setSystemShareFolderList(List<QBU_ListFolderFragment.ShareFolder> shareFolderList) {
        try {
            // Passing the cache itself returns at once; otherwise clear would empty the source
            // before addAll copied it.
            if (shareFolderList != null && shareFolderList == mSystemShareFolderList) {
                return;
            }
            if (mSystemShareFolderList == null) {
                mSystemShareFolderList = new ArrayList<QBU_ListFolderFragment.ShareFolder>();
            } else {
                mSystemShareFolderList.clear();
            }


            // A null or empty list leaves the cache empty.
            if (shareFolderList != null && shareFolderList.size() > 0) {
                mSystemShareFolderList.addAll(shareFolderList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
