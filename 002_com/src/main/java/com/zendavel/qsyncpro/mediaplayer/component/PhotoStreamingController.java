/*
 * Implements the player contract for photos: it keeps a playlist of FileItems and a current item,
 * steps through them with next and previous, and builds download or thumbnail URLs for a file. The
 * playlist is a static field, so every instance shares and edits the same list. The current item,
 * selected index, slide direction and status belong to each instance. Callers add items with
 * addPlaylistItems, pick one with play, then move with next or previous and read back
 * getCurrentPlaybackFile and getSlideDirection. The listener, if one is set, hears queue changes
 * and the status set by reset, while most transport, volume and timing methods do nothing or
 * return fixed values.
 */
package com.zendavel.qsyncpro.mediaplayer.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.filestation.CgiResult;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_EncodeStringHelper;
import com.lanmetro.debugtools.DebugLog;

import java.net.URLEncoder;
import java.util.ArrayList;

public class PhotoStreamingController implements MediaPlayerInterface {

    public static final String TAG = "[PhotoStreamingController]---";

    /**
     * Pixel widths for thumbnails; MEDIUM (640) is the width that both preference-based URL
     * builders request.
     */
    public static final int THUMBNAIL_SIZE_SMALL = 80;
    public static final int THUMBNAIL_SIZE_MEDIUM = 640;
    protected String mServerId = "";
    protected QCL_Server mServer;
    protected int mContentType = 0;

    /**
     * Static, so clearing or adding through any one controller changes what every other instance
     * sees.
     */
    private static ArrayList<FileItem> mPhotoList = new ArrayList<FileItem>();
    private FileItem currentPhotoItem = null;
    /**
     * Set by next and previous to the list index of currentPhotoItem, or to -1 when that item is
     * not in the list.
     */
    protected int mSelectIndex = 0;
    private MediaPlayerStatusListener mPhotoPlayerStatusListener = null;
    private Context mContext=null;
    private int mPhotoPlayerStatus=MediaPlayerDefineValue.PLAYER_STATUS_NONE;
    private Activity mActivity;
    private Handler mHandlerCallback = null;
    private int slideDirection=MediaPlayerDefineValue.SLIDE_DIRECTION_NONE;

    public PhotoStreamingController(Context context){
        this.mContext=context;

    }




    @Override
    public String generatePhotoOriginalSizeDownloadUrl(QCL_Session session, FileItem fileItem) {
        String downloadUrl = "";
        // With no session, the local file URL is returned at once. Otherwise the name and folder
        // are URL-encoded and passed to CgiResult.genUrlDownloadOneFile.
        if (session==null){
            return CommonResource.getLocalFileUrl(fileItem, true);

        }else {
            try {

                String encodeSelectFileName = QCL_EncodeStringHelper.replaceBlank(URLEncoder.encode(fileItem.getName(), "UTF-8"));
                String encodePath = "";

                // A non-empty search path wins over the target path as the folder part; a null or
                // empty one falls back to getTargetPath.
                if (fileItem.getSearchPath() != null && fileItem.getSearchPath().equals("") == false) {
                    encodePath = QCL_EncodeStringHelper.replaceBlank(URLEncoder.encode(fileItem.getSearchPath(), "UTF-8"));
                } else {
                    encodePath = QCL_EncodeStringHelper.replaceBlank(URLEncoder.encode(fileItem.getTargetPath(), "UTF-8"));
                }
                downloadUrl = CgiResult.genUrlDownloadOneFile(session, encodePath, encodeSelectFileName);
            } catch (Exception e) {
                // Any exception while encoding or building the URL is logged, and the empty string
                // the method started with is returned.
                DebugLog.log(e);
            }
            return downloadUrl;
        }
    }

    @Override
    public String generatePhotoThumbnailDownloadUrl(QCL_Session session, FileItem fileItem, int displayWidth) {

        String downloadUrl = "";
        // Makes the same folder choice as the original-size URL, but the result goes to
        // genUrlGetThumb with displayWidth; a null session still returns the local file URL, with
        // no width applied.
        if (session==null){
            return CommonResource.getLocalFileUrl(fileItem, true);

        }else {
            try {
                String encodeSelectFileName = QCL_EncodeStringHelper.replaceBlank(URLEncoder.encode(fileItem.getName(), "UTF-8"));
                String encodePath = "";

                if (fileItem.getSearchPath() != null && fileItem.getSearchPath().equals("") == false) {
                    encodePath = QCL_EncodeStringHelper.replaceBlank(URLEncoder.encode(fileItem.getSearchPath(), "UTF-8"));
                } else {
                    encodePath = QCL_EncodeStringHelper.replaceBlank(URLEncoder.encode(fileItem.getTargetPath(), "UTF-8"));
                }
                downloadUrl = CgiResult.genUrlGetThumb(session, encodePath,encodeSelectFileName, displayWidth);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return downloadUrl;
    }

    @Override
    public String generateDownloadUrlByPreference(QCL_Session session, FileItem file) {
        String downloadUrl = "";
        // A VIEW_PHOTO_RULE other than 1 or 0 matches neither branch, so the empty string is
        // returned.
        try {
            // 1: original size, 0: medium thumbnail
            if (SystemConfig.VIEW_PHOTO_RULE == 1) {
                downloadUrl = generatePhotoOriginalSizeDownloadUrl(session, file);
            } else if (SystemConfig.VIEW_PHOTO_RULE == 0) {
                downloadUrl = generatePhotoThumbnailDownloadUrl(session, file, THUMBNAIL_SIZE_MEDIUM);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return downloadUrl;
    }

    @Override
    public String generateThumbUrlByPreference(QCL_Session session, FileItem file) {
        String thumbUrl="";
        try {
            // Always asks for the medium width, whatever VIEW_PHOTO_RULE says.
            thumbUrl = generatePhotoThumbnailDownloadUrl(session, file, THUMBNAIL_SIZE_MEDIUM);
        }catch (Exception e){
            DebugLog.log(e);
        }
        return thumbUrl;
    }

    @Override
    public String generateOriginalSizeDownloadUrl(QCL_Session session, FileItem file) {
        String downloadUrl = "";
        try {
            downloadUrl = generatePhotoOriginalSizeDownloadUrl(session, file);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return downloadUrl;
    }

    //photo
    @Override
    public void play(FileItem fileItem) {
        //show photo

        playback(fileItem);

    }

    private void playback(FileItem fileItem) {

        // Only records the item; it is not checked against the playlist. If it is absent, indexOf
        // gives -1, so next jumps to index 0 and previous stays put.
        currentPhotoItem=fileItem;






    }

    //photo
    @Override
    public void previous() {
        // indexOf matches by equals, so with equal items the first one counts as current. For
        // example, current at 3 gives 2, a move with direction RIGHT; current at 0 gives -1, no
        // move and NONE.
        int position = mPhotoList.indexOf(currentPhotoItem) - 1;
        if (position >= 0) {
            currentPhotoItem = mPhotoList.get(position);
            slideDirection=MediaPlayerDefineValue.SLIDE_DIRECTION_RIGHT;

        }else{
            slideDirection=MediaPlayerDefineValue.SLIDE_DIRECTION_NONE;

        }
        // Recomputed from the list rather than taken from position, so it stays correct when no
        // move happened.
        mSelectIndex = mPhotoList.indexOf(currentPhotoItem);
    }

    @Override
    public void next() {
        // With 5 photos and the current one at index 4, position is 5, which is not below size, so
        // the item stays and the direction is NONE; at index 1 it moves to 2 with direction LEFT.
        int position = mPhotoList.indexOf(currentPhotoItem) + 1;
        if (position < mPhotoList.size()) {
            currentPhotoItem = mPhotoList.get(position);
            slideDirection=MediaPlayerDefineValue.SLIDE_DIRECTION_LEFT;

        }else{
            slideDirection = MediaPlayerDefineValue.SLIDE_DIRECTION_NONE;

        }
        mSelectIndex = mPhotoList.indexOf(currentPhotoItem);

    }

    @Override
    public void reset() {
        // Empties the shared list, clears currentPhotoItem and reports status NONE.
        clearPlaylist();
        currentPhotoItem = null;
        // The status is set after clearing, so the listener sees NONE with an already empty list.
        updatePlayerStatus(MediaPlayerDefineValue.PLAYER_STATUS_NONE );


    }

    @Override
    public void setPlayerStatusListener(MediaPlayerStatusListener mediaPlayerStatusListener) {
        mPhotoPlayerStatusListener=mediaPlayerStatusListener;
    }

    @Override
    public void setHandlerCallback(Handler callHandler) {

        this.mHandlerCallback =callHandler;
    }

    @Override
    public void setErrorListener(AudioErrorListener mAudioErrorListener) {

    }

    @Override
    public void initController() {

    }

    @Override
    public void deinitStatus() {

    }

    @Override
    public void initStatus() {

    }

    @Override
    public void connectDevice(String digest, String host) {

    }

    @Override
    public void disconnectDevice(String digest, String host) {

    }

    @Override
    public void play() {

    }

    @Override
    public void play(FileItem fileItem, int startWhere) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void release() {

    }

    @Override
    public void clearPlaylist() {
        // Clears the static list for every instance; currentPhotoItem is left as it is.
        mPhotoList.clear();
    }



    @Override
    public int getPlayerStatus() {
        return mPhotoPlayerStatus;
    }

    @Override
    public long seek(long positionInMs) {
        return 0;
    }

    @Override
    public void setRepeatMode(int repeatmode) {

    }

    @Override
    public void setShuffleMode(int shuffleMode) {

    }

    @Override
    public int getShuffleMode() {
        return 0;
    }

    @Override
    public int getRepeatMode() {
        return 0;
    }

    @Override
    public void setVolume(int volume) {

    }

    @Override
    public FileItem getCurrentPlaybackFile() {
        // With no current item yet, the first photo becomes current and stays so; with an empty
        // list, null is returned.
        if (currentPhotoItem==null&&mPhotoList.size()>0){
            currentPhotoItem=mPhotoList.get(0);
        }
        return currentPhotoItem;
    }



    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public long getDurationWithAppendOffset() {
        return 0;
    }

    @Override
    public boolean canSeek() {
        return false;
    }


    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public long getPositionWithAppendOffset() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }


    @Override
    public int getUrlCurrentOffset() {
        return -1;
    }

    @Override
    public boolean isNowPlayinglistReady() {
        return false;
    }

    @Override
    public boolean isPlayerStatusReady() {
        return false;
    }

    @Override
    public void onSelectQualityItem(int indexPosition, long positionInMs) {

    }

    @Override
    public String getCurrentPlaybackTitle() {
        return null;
    }

    @Override
    public String getCurrentPlaybackPath() {
        return null;
    }

    @Override
    public int getCurrentVolume() {
        return 0;
    }

    @Override
    public int getMaxVolume() {
        return 0;
    }

    @Override
    public int getPlayBackStatus() {
        return 0;
    }

    @Override
    public void switchMultiZone() {

    }

    @Override
    public ArrayList<FileItem> getPlaylist() {
        // Returns the live static list, not a copy, so a caller's changes show up in every
        // controller.
        return mPhotoList;
    }

    @Override
    public void changeAudioListData(int index,FileItem fileItem) {
        if(mPhotoList!=null){
            // ArrayList.set throws IndexOutOfBoundsException when index is outside 0 to size-1.
            mPhotoList.set(index,fileItem);
        }
    }

    @Override
    public void addPlaylistItems(ArrayList<FileItem>  mEnqueueList,int position) {
        synchronized (this) {
            if (position == MediaPlayerDefineValue.ENQUEUE_POSITION_CURRENT_NEXT) {
                // The current item is found by reference, not equals. With current at 2 of 5,
                // index becomes 3 and the items go in there; with current last at 4, index is 5
                // and they are appended.
                int index=-1;
                if(mPhotoList!=null) {

                    if (currentPhotoItem != null) {


                        for (int i = 0; i < mPhotoList.size(); i++) {
                            if (currentPhotoItem == mPhotoList.get(i)) {

                                index = i;
                                break;
                            }
                        }
                    }
                    // If no current item was found, -1 becomes 0, so the new items go to the front
                    // of a non-empty list.
                    index++;
                    if (index < mPhotoList.size()){
                        addToPlayList(mEnqueueList, index);
                    }else if (mPhotoList.size() == 0) {
                        addToPlayList(mEnqueueList, 0);
                    }else {
                        addToPlayList(mEnqueueList, Integer.MAX_VALUE);
                    }
                }
            }else if (position == MediaPlayerDefineValue.ENQUEUE_POSITION_FIRST) {
                addToPlayList(mEnqueueList, 0);

            }else {
                addToPlayList(mEnqueueList, Integer.MAX_VALUE);
            }
            // The listener hears NOTIFY_QUEUE_CHANGED after every call, even when the given list
            // was empty.
            notifyChange(MediaPlayerDefineValue.NOTIFY_QUEUE_CHANGED);
        }
    }
    private void notifyChange( int what){
        if (mPhotoPlayerStatusListener!=null){

            mPhotoPlayerStatusListener.notifyChange(what);
        }
    }

    private void addToPlayList( ArrayList<FileItem> list, int position) {

        // list must not be null, since its size is read first.
        final int addlen = list.size();
        int currentLength=0;
        // Negative positions go to the front. Positions past the end, such as the
        // Integer.MAX_VALUE passed for appending, are clamped to the current size below, so two
        // items added to a list of 5 land at 5 and 6.
        if (position < 0) { // overflow
            position = 0;
        } else if(mPhotoList!=null) {

            currentLength = mPhotoList.size();
        }

        ensurePlayListCapacity(currentLength + addlen);
        if (position > currentLength) {
            position = currentLength;
        }

        // Inserting at position + i keeps the new items in the order they had in list.
        for (int i = 0; i < addlen; i++) {

            mPhotoList.add(position + i, list.get(i));
        }
    }

    /**
     * Only grows the backing array ahead of the inserts and adds no elements; it also creates the
     * list if the field is null.
     */
    private void ensurePlayListCapacity(final int size){
        if(mPhotoList==null){
            mPhotoList = new ArrayList<FileItem>();
        }
        if (size > mPhotoList.size()) {
            mPhotoList.ensureCapacity(size);
        }
    }

    @Override
    public void deletePlaylistItems(ArrayList<FileItem> mDeleteList) {

    }

    @Override
    public int getSlideDirection() {

        return slideDirection;
    }

    private void updatePlayerStatus(int status) {
        DebugLog.log("SystemConfig -  photo -----> updatePlayerStatus :"+status);
        // The status is stored before the listener is called, so a listener that calls
        // getPlayerStatus sees the new value.
        mPhotoPlayerStatus=status;

        if (mPhotoPlayerStatusListener!=null){

            mPhotoPlayerStatusListener.onPlayerStatusChanged(mPhotoPlayerStatus);
        }
    }
}
