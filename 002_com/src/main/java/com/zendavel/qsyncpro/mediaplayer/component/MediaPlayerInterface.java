/*
 * Defines the contract that a player controller fills in: listener and handler setup, transport
 * controls, playlist editing, position, volume and status queries, and building download or
 * thumbnail URLs for a file from a session. Status, mode and position values passed through it are
 * the int codes of MediaPlayerDefineValue. A caller registers a listener, drives play, next,
 * previous and seek, and reads state back through the getters. An implementation may leave the
 * methods it has no use for empty, as PhotoStreamingController does for most transport calls.
 */
package com.zendavel.qsyncpro.mediaplayer.component;

import android.os.Handler;

import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public interface MediaPlayerInterface {

    //player callback status
    void setPlayerStatusListener(MediaPlayerStatusListener mediaPlayerStatusListener);
    void setHandlerCallback(Handler callHandler);
    void setErrorListener(AudioErrorListener mAudioErrorListener);

    //player controller
    void initController();
    void deinitStatus();
    void initStatus();
    void connectDevice(String digest, String host);
    void disconnectDevice(String digest, String host);
    void play();
    void play(FileItem fileItem, int startWhere);
    void play(FileItem fileItem);
    void next();
    void previous();
    void pause();
    void stop();
    void reset();
    void release();//release all resource
    /**
     * Returns a position as a long; PhotoStreamingController always returns 0.
     */
    long seek(long positionInMs);
    int getPlayerStatus();
    void setRepeatMode(int repeatmode);
    void setShuffleMode(int shuffleMode);
    int getShuffleMode();
    int getRepeatMode();
    void setVolume(int volume);
    void switchMultiZone();

    ArrayList<FileItem> getPlaylist();
    void clearPlaylist();
    void changeAudioListData(int index, FileItem fileItem);

    /*
    * enqueue playlist item
    * */
    void addPlaylistItems(ArrayList<FileItem> mEnqueueList, int position);
    void deletePlaylistItems(ArrayList<FileItem> mDeleteList);

    FileItem getCurrentPlaybackFile();

    int getDuration();
    long getDurationWithAppendOffset();
    boolean canSeek();
    int getCurrentPosition();
    long getPositionWithAppendOffset();
    boolean isPlaying();

    /**
     * PhotoStreamingController returns -1 here, so callers can receive a negative offset.
     */
    int getUrlCurrentOffset();

    boolean isNowPlayinglistReady();
    boolean isPlayerStatusReady();

    void onSelectQualityItem(int indexPosition, long positionInMs);
    String getCurrentPlaybackTitle();
    String getCurrentPlaybackPath();
    int getCurrentVolume();
    int getMaxVolume();
    int getPlayBackStatus();
    int getSlideDirection();

    String generateDownloadUrlByPreference(QCL_Session session, FileItem file);
    String generateThumbUrlByPreference(QCL_Session session, FileItem file);
    String generateOriginalSizeDownloadUrl(QCL_Session session, FileItem file);

    /** generate download url of the original size photo
     */
    String generatePhotoOriginalSizeDownloadUrl(QCL_Session session, FileItem file);
    /** generate download url of the photo thumbnail
     */
    String generatePhotoThumbnailDownloadUrl(QCL_Session session, FileItem file, int displayWidth);

}
