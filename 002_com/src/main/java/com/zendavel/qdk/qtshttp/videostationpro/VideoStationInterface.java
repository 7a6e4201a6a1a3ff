/*
 * Declares the operations of a video station client: session and station queries, media,
 * collection, timeline, trash, classification and TV show listings, remote player control,
 * subtitles, play progress, HLS streaming and share folders. Most calls take a
 * QtsHttpCancelController and declare Exception, so callers must handle failure and can stop a
 * call through the controller. The URL builders, getCollectionShareUrl, the no-argument
 * getStationInformation and the thumb-index flag pair declare no checked exception. Many listing
 * calls come paired with a count call taking the same filters without the paging arguments.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import java.util.ArrayList;
import java.io.File;

/** The calls of the video station client. */
public interface VideoStationInterface {
    /**
     * Returns nothing, so a failure can only be reported by the thrown Exception.
     */
    void login(QtsHttpCancelController controller) throws Exception;

    /**
     * Takes no cancel controller, unlike login, yet still declares Exception, so callers must
     * catch it.
     */
    void logout() throws Exception;

    /**
     * This overload takes no controller and cannot report failure through a checked exception; the
     * overload below does both.
     */
    VSStationInfo getStationInformation();

    VSStationInfo getStationInformation(QtsHttpCancelController controller) throws Exception;

    /**
     * Returns a String built from the entry; takes no controller and declares no checked
     * exception.
     */
    String getMediaFileUrl(VSMediaEntry VSEntry);

    String getMediaThumbUrl(VSMediaEntry mediaEntry, int thumbIndex);

    String getPosterUrl(VSMediaEntry mediaEntry);

    String getCollectionCoverThumbUrl(VSCollectionEntry collectionEntry, int thumbIndex);

    /**
     * timeStampe is a long, while keepHlsAlive and stopHlsAlive below take their stream id as
     * hlsTid.
     */
    String getHlsPlayUrl(VSMediaEntry vSMediaEntry, String resolution, long timeStampe);

    /**
     * Needs a VSNasInfo, the type getDomainIPList returns.
     */
    VSMediaShareUrlList getCollectionShareUrl(VSCollectionEntry collectionEntry, VSNasInfo nasInfo);

    VSMediaEntry getMediaInfo(VSMediaEntry mediaEntry, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Reads the flag that setIsGettingListWithoutThumbIndex sets; neither call takes a controller
     * or throws a checked exception.
     */
    boolean isGettingListWithoutThumbIndex();

    void setIsGettingListWithoutThumbIndex(boolean isGetList);

    String getMacAddress0(QtsHttpCancelController cancelController) throws Exception;

    ArrayList<String> getTagList(String keyWord, QtsHttpCancelController cancelController) throws Exception;

    void addFolder(String parentFolder, String addFolderName, QtsHttpCancelController cancelController) throws Exception;

    VSUserQuota getUserQuota(String userId, QtsHttpCancelController cancelController) throws Exception;

    /**
     * This and the five setters after it return nothing, so success is shown only by the absence
     * of an exception.
     */
    void setTitle(VSMediaEntry mediaEntry, String title, QtsHttpCancelController cancelController) throws Exception;

    void setRating(VSMediaEntry mediaEntry, String rating, QtsHttpCancelController cancelController) throws Exception;

    void setComment(VSMediaEntry mediaEntry, String comment, QtsHttpCancelController cancelController) throws Exception;

    void setKeyword(VSMediaEntry mediaEntry, String keyword, QtsHttpCancelController cancelController) throws Exception;

    void setColorLabel(VSMediaEntry mediaEntry, int colorFlag, QtsHttpCancelController cancelController) throws Exception;

    /**
     * classificationID is an int here, while the classification count and list calls further down
     * take classificationType and value as strings.
     */
    void setClassification(VSMediaEntry mediaEntry, int classificationID, QtsHttpCancelController cancelController) throws Exception;

    void addVideoTranscode(VSMediaEntry mediaEntry, int degree, int mask, QtsHttpCancelController cancelController) throws Exception;

    long getSeekStartTime(VSMediaEntry mediaEntry, long pos, QtsHttpCancelController cancelController) throws Exception;

    ArrayList<VSClassificationEntry> getClassificationList(QtsHttpCancelController cancelController) throws Exception;

    /**
     * pageIndex, pageSize and pageCount are adjacent ints, so a swap compiles unnoticed; the count
     * call below takes none of them, so its result cannot depend on the page asked for.
     */
    VSMediaInfo getSystemCollectionMediaListByTimeline(int timelineType, String timelineValue, int pageIndex, int pageSize, int pageCount, QtsHttpCancelController controller) throws Exception;

    VSMediaCount getSystemCollectionMediaCountByTimeline(int timelineType, String timelineValue, QtsHttpCancelController controller) throws Exception;

    /**
     * sortbyDate is an int, not a boolean.
     */
    ArrayList<VSTimeLineEntry> getSystemCollectionTimelineList(int timelineType, int sortbyDate, QtsHttpCancelController controller) throws Exception;

    /**
     * Parameter order differs from the plain list above: pageIndex comes before sortbyDate, and
     * keyword before pageSize and pageCount.
     */
    VSMediaInfo getSystemCollectionSearchMediaListByTimeline( int timelineType, String timelineValue, int pageIndex, int sortbyDate, String keyword, int pageSize, int pageCount, QtsHttpCancelController controller) throws Exception;

    /**
     * Unlike its list counterpart, this count takes collectMode, mediaType, dbtime and searchKey
     * rather than timelineType and timelineValue, so the two are not filtered by matching
     * arguments.
     */
    VSMediaCount getSystemCollectionSearchMediaCountByTimeline(int collectMode, String mediaType, int dbtime, String searchKey, QtsHttpCancelController controller) throws Exception;

    ArrayList<VSTimeLineEntry> getSystemCollectionSearchTimelineList(int collectMode, int startPageIndex, int pageCount, String searchKey, QtsHttpCancelController controller) throws Exception;

    /**
     * startIndex and count page the media while startfolderIndex and folderCount page the folders,
     * so one call carries two separate windows.
     */
    VSMediaInfo getSystemCollectionMediaListByFolderView(int collectMode, String mediaType, int startIndex, int count, int startfolderIndex, int folderCount, QtsHttpCancelController controller) throws Exception;

    VSMediaCount getSystemCollectionMediaCountByFolderView(int collectMode, String mediaType, QtsHttpCancelController controller) throws Exception;

    /**
     * searchKey sits between startfolderIndex and folderCount, whereas in the plain folder call
     * folderCount follows startfolderIndex directly.
     */
    VSMediaInfo getSystemCollectionSearchMediaListByFolderView(int collectMode, String mediaType, int startIndex, int count, int startfolderIndex, String searchKey, int folderCount, int selPageCollectionId, QtsHttpCancelController controller) throws Exception;

    /**
     * Takes startfolderIndex besides the filters, so unlike the plain folder count its result can
     * depend on a folder position.
     */
    VSMediaCount getSystemCollectionSearchMediaCountByFolderView(int collectMode, String mediaType, int startfolderIndex, String searchKey, QtsHttpCancelController controller) throws Exception;

    /**
     * selPageindex and directoryindex are adjacent ints after count, so swapping them at a call
     * site still compiles.
     */
    VSMediaInfo getSystemCollectionMediaListByGridListView(int collectMode, int startIndex, int count, int selPageindex, int directoryindex, QtsHttpCancelController controller) throws Exception;

    VSMediaCount getSystemCollectionMediaCountByGridListView(int collectMode, QtsHttpCancelController controller) throws Exception;

    VSMediaInfo getSystemCollectionSearchMediaListByGridListView(int collectMode, int startIndex, int count, int startfolderIndex, String searchKey, int folderCount, int selPageCollectionId, QtsHttpCancelController controller) throws Exception;

    VSMediaCount getSystemCollectionSearchMediaCountByGridListView(int collectMode, int startfolderIndex, String searchKey, QtsHttpCancelController controller) throws Exception;

    /**
     * Filters come in one VSAdvancedSearchEntry; sortby and ascOrDesc are ints, and no count call
     * in this interface pairs with it.
     */
    VSMediaInfo getAdvancedSearchMediaListByGridListView(int sortby, int ascOrDesc, int startIndex, int count, VSAdvancedSearchEntry searchentry, QtsHttpCancelController controller) throws Exception;

    ArrayList<VSCollectionEntry> getCollectionList(int collectMode, int startIndex, int pageCount, int rowCount, int selPageCollectionId, QtsHttpCancelController controller) throws Exception;

    /**
     * Takes xAlbumType, while getCollectionList takes collectMode.
     */
    VSMediaCount getCollectionCount(int xAlbumType, QtsHttpCancelController cancelController) throws Exception;

    /**
     * exactly and xSearchType are ints, not booleans or enums.
     */
    ArrayList<VSCollectionEntry> getSearchCollectionList(int xAlbumType, int xListType, int xOffset, int xCount, String xSearchText, int xSearchType, int exactly, QtsHttpCancelController cancelController) throws Exception;

    VSMediaCount getSearchCollectionCount(int xAlbumType, int xListType, String xSearchText, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Returns the new collection; upgradeCollectionSetting takes the same VSCollectionConfig type
     * plus a String id.
     */
    VSCollectionEntry createCollection(VSCollectionConfig videoStationInfo, QtsHttpCancelController cancelController) throws Exception;

    void upgradeCollectionSetting(String id, VSCollectionConfig videoStationInfo, QtsHttpCancelController cancelController) throws Exception;

    void addMediasToCollection(VSCollectionEntry collectionEntry, ArrayList<VSMediaEntry> mediaList, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Takes VSTVshowEntry values rather than VSMediaEntry, and no remove call for TV shows exists
     * in this interface.
     */
    void addTVshowToCollection(VSCollectionEntry collectionEntry, ArrayList<VSTVshowEntry> tvshowList, QtsHttpCancelController cancelController) throws Exception;

    void removeMediasFromCollection(VSCollectionEntry collectionEntry, ArrayList<VSMediaEntry> mediaList, QtsHttpCancelController cancelController) throws Exception;

    void removeCollection(String id, QtsHttpCancelController cancelController) throws Exception;

    /**
     * xTimelineType is a String here, while getCollectionTimelineList takes xTimeLineType as an
     * int, so a value moving between them must be converted.
     */
    VSMediaInfo getCollectionMediaListByTimeline(String xCollectionId, String xTimelineType, int xSortType, int xOffset, int xCount, QtsHttpCancelController cancelController) throws Exception;

    VSMediaCount getCollectionMediaCountByTimeline(String xCollectionId, String xTimelineType, QtsHttpCancelController cancelController) throws Exception;

    ArrayList<VSTimeLineEntry> getCollectionTimelineList(String xCollectionId, int xTimeLineType, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Order: sort, then search type and text, then xOffset and xCount.
     */
    VSMediaInfo getCollectionSearchMediaListByTimeline(String xCollectionId, String xTimelineType, int xSortType, int xSearchType, String xSearchText, int xOffset, int xCount, QtsHttpCancelController cancelController) throws Exception;

    VSMediaCount getCollectionSearchMediaCountByTimeline(String xCollectionId, String xTimelineType, int xSearchType, String xSearchText, QtsHttpCancelController cancelController) throws Exception;

    ArrayList<VSTimeLineEntry> getCollectionSearchTimelineList(String xCollectionId, int xTimeLineType, int xSearchType, String xSearchText, QtsHttpCancelController cancelController) throws Exception;

    /**
     * xMediaType is an int here, while the system collection folder calls take mediaType as a
     * String.
     */
    VSMediaInfo getCollectionMediaListByGridListView(String xCollectionId, int xMediaType, int xSortType, int xOffset, int xCount, QtsHttpCancelController cancelController) throws Exception;

    VSMediaCount getCollectionMediaCountByGridListView(String xCollectionId, QtsHttpCancelController cancelController) throws Exception;

    VSMediaInfo getCollectionSearchMediaListByGridListView(String xCollectionId, int xMediaType, int xSortType, int xSearchType, String xSearchText, int xOffset, int xCount, QtsHttpCancelController cancelController) throws Exception;

    VSMediaCount getCollectionSearchMediaCountByGridListView(String xCollectionId, int xSearchType, String xSearchText, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Takes a list of entries, as do cleanMediaFromTrashCan and recoverMediaFromTrashCan;
     * cleanTrashCan takes none.
     */
    void deleteMediaToTrashCan(ArrayList<VSMediaEntry> removeList, QtsHttpCancelController controller) throws Exception;

    void cleanTrashCan(QtsHttpCancelController controller) throws Exception;

    void cleanMediaFromTrashCan(ArrayList<VSMediaEntry> removeList, QtsHttpCancelController controller) throws Exception;

    void recoverMediaFromTrashCan(ArrayList<VSMediaEntry> removeList, QtsHttpCancelController controller) throws Exception;

    /**
     * Pages by page and count rather than an offset; the count call below takes no filters.
     */
    VSMediaInfo getTrashCanMediaList(int sortType, int sortOrder, int page, int count, QtsHttpCancelController controller) throws Exception;

    VSMediaCount getTrashCanMediaCount(QtsHttpCancelController controller) throws Exception;

    VSMediaInfo getTrashCanSearchMediaList(int sortType, int sortOrder, int searchCriteria, String keyword, int page, int count, QtsHttpCancelController controller) throws Exception;

    VSMediaCount getTrashCanSearchMediaCount(int searchCriteria, String keyword, QtsHttpCancelController controller) throws Exception;

    /**
     * Takes only classificationType and value, so its result cannot depend on the genre, year,
     * director, actor and favStats filters the list calls add.
     */
    VSMediaCount getClassificationMediaCountByGridListView(String classificationType, String value, QtsHttpCancelController controller) throws Exception;

    /**
     * genre through favStats are five adjacent Strings, so a swap between them compiles unnoticed.
     */
    VSMediaInfo getClassificationMediaListByGridListView(String classificationType, String value, int sortType, int sortOrder, int page, int count, String genre, String year, String director, String actor, String favStats, QtsHttpCancelController controller) throws Exception;

    VSMediaInfo getClassificationSearchMediaListByGridListView(String classificationType, String value, int sortType, int sortOrder, int searchCriteria, String keyword, int page, int count, String genre, String year, String director, String actor, String favStats, QtsHttpCancelController controller) throws Exception;

    /**
     * Returns VSTVshowInfo and has no count counterpart here; videoType is a String.
     */
    VSTVshowInfo getTVshowListByGridListView(String videoType, int sortType, int sortOrder, int page, int count, String genre, String year, String director, String actor, QtsHttpCancelController controller) throws Exception;

    VSTVshowInfo getTVshowSearchListByGridListView(String videoType, int sortType, int sortOrder, int searchCriteria, String keyword, int page, int count, String genre, String year, String director, String actor, QtsHttpCancelController controller) throws Exception;

    VSMovieImdbInfo getMovieImdbInfo(VSMediaEntry vsMediaEntry, QtsHttpCancelController cancelController) throws Exception;

    VSFilterInfo getFilterInfo(int mediaType, QtsHttpCancelController cancelController) throws Exception;

    /**
     * The VSNasInfo returned is the type getCollectionShareUrl needs.
     */
    VSNasInfo getDomainIPList(QtsHttpCancelController cancelController) throws Exception;

    /**
     * Returns the VSDMCEntry type that every player control call below takes to name its device.
     */
    ArrayList<VSDMCEntry> getDMCRemoteDeviceList(QtsHttpCancelController cancelController) throws Exception;

    /**
     * Returns a String; the playlist calls below take only a playlistName String and no
     * VSDMCEntry.
     */
    String createPlaylistOnDMCPlayer(VSDMCEntry dmcInfo, ArrayList<VSMediaEntry> mediaList, int startIndex, QtsHttpCancelController cancelController) throws Exception;

    void removePlaylistOnDMCPlayer(String playlistName, QtsHttpCancelController cancelController) throws Exception;

    void addPlaylistItemOnDMCPlayer(String playlistName, ArrayList<VSMediaEntry> mediaList, QtsHttpCancelController cancelController) throws Exception;

    void removePlaylistItemOnDMCPlayer(String playlistName, int playIndex, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Both indices are ints of the same playlist, so swapping oldPlayIndex and newPlayIndex
     * compiles unnoticed.
     */
    void reorderPlaylistItemOnDMCPlayer(String playlistName, int oldPlayIndex, int newPlayIndex, QtsHttpCancelController cancelController) throws Exception;

    ArrayList<VSMediaEntry> getPlaylistOnDMCPlayer(String playlistName, int page, int itemsPerPage, QtsHttpCancelController cancelController) throws Exception;

    /**
     * The final on dmc here and in the player calls below does not bind implementations, which may
     * declare the parameter without it.
     */
    VSDMCPlayerStatusEntry getPlayerStatusOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception;

    void stopOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception;

    void pauseOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception;

    void playOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception;

    void jumpToMediaOnDMCPlayer(final VSDMCEntry dmc, int offset, QtsHttpCancelController cancelController) throws Exception;

    /**
     * seekTime is an int, while getSeekStartTime works with long positions.
     */
    void playSeekOnDMCPlayer(final VSDMCEntry dmc, int seekTime, QtsHttpCancelController cancelController) throws Exception;

    void setVolumeOnDMCPlayer(final VSDMCEntry dmc, int value, QtsHttpCancelController cancelController) throws Exception;

    void setMuteOnDMCPlayer(final VSDMCEntry dmc, boolean isMute, QtsHttpCancelController cancelController) throws Exception;

    void setPlayModeOnDMCPlayer(final VSDMCEntry dmc, int playMode, QtsHttpCancelController cancelController) throws Exception;

    void playNextOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception;

    void playPreviousOnDMCPlayer(final VSDMCEntry dmc, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Uses httpCancelCtrl, the same controller type under another name.
     */
    void showPasscodeOnAirPlay(VSDMCEntry dmcEntry, QtsHttpCancelController httpCancelCtrl) throws Exception;

    void verifyPasscodeOnAirPlay(VSDMCEntry dmcEntry, String passcode, QtsHttpCancelController httpCancelCtrl) throws Exception;

    void setAutoSubtitleOnDMCPlayer(VSDMCEntry dmcEntry, int actionId, boolean isAutoSubtitleOn, QtsHttpCancelController httpCancelCtrl) throws Exception;

    /**
     * subtitleSize is an int and subtitleColor a String; actionId comes before the subtitle
     * fields.
     */
    void setSubtitleOnDMCPlayer(VSDMCEntry dmcEntry, VSMediaEntry mediaEntry, VSSubtitleEntry subtitleEntry, int actionId, int subtitlePosition, String subtitleName, int subtitleSize, String subtitleColor, QtsHttpCancelController httpCancelCtrl) throws Exception;

    ArrayList<VSSubtitleEntry> getSubtitleInfoList(VSMediaEntry mediaEntry, QtsHttpCancelController httpCancelCtrl) throws Exception;

    /**
     * Builds a URL without a controller or checked exception; downloadSubtitle below takes the
     * same arguments plus destPath and returns a File.
     */
    String getDownloadSubtitleUrl(VSMediaEntry mediaEntry, VSSubtitleEntry subtitleEntry, long startTime, String subtitleName);

    File downloadSubtitle(VSMediaEntry mediaEntry, VSSubtitleEntry subtitleEntry, String destPath, long startTime, String subtitleName, QtsHttpCancelController httpCancelCtrl) throws Exception;

    ArrayList<VSSearchSubtitleEntry> getSearchSubtitleInfoList(VSMediaEntry mediaEntry, String subtitleName, QtsHttpCancelController httpCancelCtrl) throws Exception;

    /**
     * Takes the VSSearchSubtitleEntry type that getSearchSubtitleInfoList returns and returns
     * nothing.
     */
    void downloadSearchSubtitle(VSMediaEntry mediaEntry, VSSearchSubtitleEntry subtitleEntry, QtsHttpCancelController httpCancelCtrl) throws Exception;

    VSSearchSubtitleSetting getSearchSubtitleSettings(QtsHttpCancelController cancelController) throws Exception;

    VSPlayProgressEntry getPlayProgress(VSMediaEntry mediaEntry, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Takes the VSPlayProgressEntry type that getPlayProgress returns.
     */
    void setPlayProgress(VSMediaEntry mediaEntry, VSPlayProgressEntry playProgressEntry, QtsHttpCancelController cancelController) throws Exception;

    /**
     * hlsTid is a long; stopHlsAlive takes the same pair of arguments.
     */
    void keepHlsAlive(VSMediaEntry mediaEntry, long hlsTid, QtsHttpCancelController cancelController) throws Exception;

    void stopHlsAlive(VSMediaEntry mediaEntry, long hlsTid, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Returns a boolean and also declares Exception, so a caller must handle both a false result
     * and a throw.
     */
    boolean addShareFolder(String name, boolean isVolume, int id, QtsHttpCancelController cancelController) throws Exception;

    /**
     * Like addShareFolder, reports through both a boolean and an exception.
     */
    boolean setMMCSource(String path, QtsHttpCancelController cancelController) throws Exception;

    VSVolumeInfo getVolumeList(QtsHttpCancelController cancelController) throws Exception;

    VSShareFolderInfo getShareFolderList(QtsHttpCancelController cancelController) throws Exception;

    ArrayList<VSBookmarkEntry> getBookmarkList(VSMediaEntry mediaEntry, QtsHttpCancelController cancelController) throws Exception;
}

