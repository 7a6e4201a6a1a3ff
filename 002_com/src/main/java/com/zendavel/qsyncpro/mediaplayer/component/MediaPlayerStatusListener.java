/*
 * Callback set that a controller notifies of changes: status codes, titles, playlist contents and
 * index, progress bar visibility, and change flags such as NOTIFY_QUEUE_CHANGED.
 */
package com.zendavel.qsyncpro.mediaplayer.component;

import com.zendavel.qsyncpro.datastruct.FileItem;

import java.util.ArrayList;

public interface MediaPlayerStatusListener {

    void updateButtonStatus();
    void updateMiniPlayerStatus(int statusDefine);
    void updateMediaTitle(String title);
    void updatePlayListStatus();
    void updatePlayListAndIndex(ArrayList<FileItem> fileItems, int index);
    void onPlayerStatusChanged(int playerStatus);
    void onProgressBarShow(boolean isShow);
    void notifyChange(int changeMode);

}
