/*
 * Declares the photo station client's calls: creating, filling and removing albums, editing an
 * item's title, rating, description, tag and color label, deleting, cleaning and recovering files,
 * listing albums and media by album, folder, timeline, recency and trash, driving DMC render
 * devices, reading settings, faces, tags and item details, and keeping HLS streams alive or
 * stopping them. Every call takes a QtsHttpCancelController as its last argument and declares
 * throws Exception, so each caller must handle failure.
 */
package com.zendavel.qdk.qtshttp.photostation;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.photostation.json.PSAlbumData;
import com.zendavel.qdk.qtshttp.photostation.json.PSItemInfoResponse;
import com.zendavel.qdk.qtshttp.photostation.json.PSVideoInstantUploadResponse;
import com.zendavel.qdk.qtshttp.photostation.json.PSWebSocketToken;
import com.zendavel.qdk.qtshttpapi.photostation.AddMediaToAlbumConfig;
import com.zendavel.qdk.qtshttpapi.photostation.AlbumConfig;
import com.zendavel.qdk.qtshttpapi.photostation.FaceItem;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import java.util.ArrayList;

/** The calls of the photo station client. */
public interface PhotoStationInterface {
    /**
     * Returns a PhotoAlbumData, whose albums sit in four lists by kind, rather than a single
     * entry.
     */
    PhotoAlbumData createNewAlbum(AlbumConfig config,final QtsHttpCancelController cancel) throws Exception;

    void addPhotosToAlbum(AddMediaToAlbumConfig config, String albumId,final QtsHttpCancelController cancel) throws Exception;

    void addVideosToAlbum(AddMediaToAlbumConfig config, String albumId,final QtsHttpCancelController cancel) throws Exception;

    void deletePhotosFromAlbum(AddMediaToAlbumConfig config, String albumId,final QtsHttpCancelController cancel) throws Exception;

    void deleteVideosFromAlbum(AddMediaToAlbumConfig config, String albumId, QtsHttpCancelController cancel) throws Exception;

    void deleteFile(String type, String id, QtsHttpCancelController cancel) throws Exception;

    /**
     * The five edit calls share the shape type, id, isTranscode, value and differ only in which
     * value they set.
     */
    void editTitle(String type, String id, int isTranscode, String title, QtsHttpCancelController cancel) throws Exception;

    /**
     * The rating goes as a String here, while PhotoMediaEntry holds it as an int, so convert it
     * before calling.
     */
    void editRating(String type, String id, int isTranscode, String rating, QtsHttpCancelController cancel) throws Exception;

    void editDescription(String type, String id, int isTranscode, String description, QtsHttpCancelController cancel) throws Exception;

    void editTag(String type, String id, int isTranscode, String tag, QtsHttpCancelController cancel) throws Exception;

    void editColorLabel(String type, String id, int isTranscode, String color, QtsHttpCancelController cancel) throws Exception;

    void removeVideoFromAlbum(String type, String albumId, String id, QtsHttpCancelController cancel) throws Exception;

    void removeFileFromAlbum(String type, String albumId, String id, QtsHttpCancelController cancel) throws Exception;

    void removeAlbum(String type, String albumId, String id, QtsHttpCancelController cancel) throws Exception;

    void deleteVideo(String type, String id, QtsHttpCancelController cancel) throws Exception;

    /**
     * deleteFile and deleteVideo take the kind as a String, while cleanFile, cleanAllFile and
     * recoverFile take it as an int, so the two groups do not share type values by signature.
     */
    void cleanFile(int type, String id, QtsHttpCancelController cancel) throws Exception;

    void cleanAllFile(int type, QtsHttpCancelController cancel) throws Exception;

    void recoverFile(int type, String id, QtsHttpCancelController cancel) throws Exception;

    /**
     * includeFavorite is a boxed Boolean, so null can be passed; what null means is left to the
     * implementation.
     */
    PhotoAlbumData searchAlbumListXML(String type, String keyword, String sort, int limit, int desc, String selectedAlbumId, Boolean includeFavorite, String shareKey,final QtsHttpCancelController cancel) throws Exception;

    /**
     * The list calls named ...XML return raw PhotoListData, so the item type is not fixed by the
     * signature; check the implementation before casting items from getList().
     */
    PhotoListData getAlbumPhotoVideoListXML(int start, int rows, String sort, String desc, String Album, String cache, String album_id,String share_key,final QtsHttpCancelController cancel) throws Exception;

    PhotoListData getFolderViewListXML(String folderview, String path ,String item, String cache, int start,String mode,final QtsHttpCancelController cancel) throws Exception;

    PhotoListData getAllPhotoListXML(String photoPage, String mode, String line, String cache, int start,final QtsHttpCancelController cancel) throws Exception;

    /**
     * Returns months with counts and day lists, while getTimelineItemListXML below returns the
     * items themselves.
     */
    PhotoTimelineListData getTimelineCountListXML(int mode, String timeline, String line, String sort, final QtsHttpCancelController cancel) throws Exception;

    PhotoListData getTimelineItemListXML(int start, int mode, String timeline, String line, String sort, String Selected_Album_ID,final QtsHttpCancelController cancel) throws Exception;

    PhotoTimelineListData searchTimelineCountListXML(int start, String type, String keyword, String item, String desc, final QtsHttpCancelController cancel) throws Exception;

    PhotoListData searchTimelineItemListXML(int start, int mask, String Station, String keyword, String line, String sort, String desc, final QtsHttpCancelController cancel) throws Exception;

    /**
     * Two overloads: this one adds sort, start index and the public-album choice, the next takes
     * only line and desc.
     */
    PhotoAlbumData getAlbumListXML(String line, int sort, int startIndex, boolean desc, boolean publicAlbum, final QtsHttpCancelController cancel) throws Exception;

    PhotoAlbumData getAlbumListXML(String line, boolean desc, final QtsHttpCancelController cancel) throws Exception;

    PhotoListData getAllVideoListXML(String line, String mode, String cache, String cpc, int start, final QtsHttpCancelController cancel) throws Exception;

    PhotoListData getAllMediaListXML(String line, String mode, String cache, String cpc, int start, final QtsHttpCancelController cancel) throws Exception;

    PhotoListData getAllRecentlyListXML(int start, String line, String item, String desc, String mode, String sort, int cpc, int max_month, final QtsHttpCancelController cancel) throws Exception;

    PhotoListData getTrashListXML(String line, String mode, String cache, String cpc, int start,final QtsHttpCancelController cancel) throws Exception;

    /**
     * The dmc calls each name a render device by deviceId; the list and status queries return
     * data, while the controls from dmcStop to dmcPlay return a boolean.
     */
    ArrayList<QCL_RenderDeviceInfo> getDmcRenderList(QtsHttpCancelController cancel) throws Exception;

    QCL_DmcPlayerStatus getDmcPlaybackStatus(String deviceId, QtsHttpCancelController cancel) throws Exception;

    ArrayList<QCL_MediaEntry> getDmcPlayList(String deviceId, int start, int rows, QtsHttpCancelController cancel) throws Exception;

    /**
     * Returns the player status, unlike dmcAddPlayContent next to it, which returns nothing.
     */
    QCL_DmcPlayerStatus dmcSetPlayContent(String deviceId, String[] photoIds, int startIndex, QtsHttpCancelController cancel) throws Exception;

    void dmcAddPlayContent(String deviceId, String[] photoIds, QtsHttpCancelController cancel) throws Exception;

    boolean dmcStop(String deviceId, QtsHttpCancelController cancel) throws Exception;

    boolean dmcPause(String deviceId, QtsHttpCancelController cancel) throws Exception;

    boolean dmcNext(String deviceId, QtsHttpCancelController cancel) throws Exception;

    boolean dmcPrevious(String deviceId, QtsHttpCancelController cancel) throws Exception;

    boolean dmcSeek(String deviceId, long position, QtsHttpCancelController cancel) throws Exception;

    boolean dmcJump(String deviceId, int index, QtsHttpCancelController cancel) throws Exception;

    boolean dmcSetPlayMode(String deviceId, int mode, QtsHttpCancelController cancel) throws Exception;

    boolean dmcVolume(String deviceId, int volumn, QtsHttpCancelController cancel) throws Exception;

    boolean dmcRemovePlayList(String deviceId, QtsHttpCancelController cancel) throws Exception;

    boolean dmcSetSlideShowInterval(String deviceId, long interval, QtsHttpCancelController cancel) throws Exception;

    boolean dmcPlay(String deviceId, QtsHttpCancelController cancel) throws Exception;

    ArrayList<String> getFolderSetting(final QtsHttpCancelController cancel) throws Exception;

    ArrayList<FaceItem> getFaceInPhoto(String photo_id,final QtsHttpCancelController cancel) throws Exception;

    ArrayList<String> getCameraBrand(final QtsHttpCancelController cancel) throws Exception;

    ArrayList<String> getTagList(final QtsHttpCancelController cancel) throws Exception;

    /**
     * From here on several calls return the json package's types directly: PSWebSocketToken,
     * PSVideoInstantUploadResponse, PSItemInfoResponse and PSAlbumData.
     */
    PSWebSocketToken getWebSocketToken(QtsHttpCancelController cancel) throws Exception;

    PSVideoInstantUploadResponse checkVideoInstantUploadStatus(String token, QtsHttpCancelController cancel) throws Exception;

    /**
     * Two overloads find an item either by id or by path and type; both return PSItemInfoResponse,
     * whose data map keeps the fields under the NAS's names in insertion order.
     */
    PSItemInfoResponse getItemInfo(String id, String sharedKey, QtsHttpCancelController cancel) throws Exception;

    PSItemInfoResponse getItemInfo(String path, String type, String sharedKey, QtsHttpCancelController cancel) throws Exception;

    /**
     * keepHLSAlive and stopHLSStream both take the video id and transcode id together.
     */
    void keepHLSAlive(String videoId, String transcodeId, QtsHttpCancelController cancel) throws Exception;

    void stopHLSStream(String videoId, String transcodeId, QtsHttpCancelController cancel) throws Exception;

    /**
     * Pages by startIndex and batchSize; PSAlbumData.count carries the total the NAS reports and
     * data the albums of this answer.
     */
    PSAlbumData getAlbumList(String type, String sort, String sortDir, String noFilterHidden, int startIndex, int batchSize, QtsHttpCancelController cancel) throws Exception;

    int getAlbumCount(String pageType, QtsHttpCancelController cancel) throws Exception;

    /**
     * Returns an int, not a boolean, and is the one call here that takes a QCL_Server; read the
     * implementation for what its values mean.
     */
    int isCanVideoTranscode(QCL_Server server, QtsHttpCancelController cancel) throws Exception;
}

