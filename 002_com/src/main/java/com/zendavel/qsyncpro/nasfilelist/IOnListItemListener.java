/*
 * Item-list events: per-item progress, removal, list and data-set refresh, sub-thumbnail change
 * and floating-button refresh results.
 */
package com.zendavel.qsyncpro.nasfilelist;

import com.zendavel.qsyncpro.datastruct.FileItem;

public interface IOnListItemListener {
    void onItemProgress(FileItem item, int position);
    void onItemRemove(FileItem item);
    void onListRefresh(boolean success);
    void onListRefreshListDataSet();
    void onListSubThumbnailChanged(FileItem fileItem);
    void onRefreshFab(boolean success);
}
