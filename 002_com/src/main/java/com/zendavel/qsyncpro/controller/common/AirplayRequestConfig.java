/*
 * Format templates for the query URLs sent to an airplay/api.php endpoint, plus the key names used
 * to read fields from its replies. Each template is filled with String.format: the first three %s
 * go into the URL prefix ahead of /airplay/, and the rest become query values in order. Nothing
 * here sends a request.
 */
package com.zendavel.qsyncpro.controller.common;

public class AirplayRequestConfig {
    /**
     * The three arguments are joined with no separator, so any slash or colon between them must
     * come with the arguments; for example "a", "b", "c" gives "abc/airplay/".
     */
    public static final String BASE = "%s%s%s/airplay/";

    /**
     * command related
     */
    public static final String COMMAND_PLAYLIST_GOTO = "%s%s%s/airplay/api.php?cmd=playlist_goto&d=%s&id=%s&pl_md5=%s";
    /**
     * Needs four arguments; with fewer, String.format throws MissingFormatArgumentException, and
     * extra ones are ignored.
     */
    public static final String COMMAND_PLAYLIST_STATUS = "%s%s%s/airplay/api.php?cmd=playlist_status&d=%s";
    public static final String COMMAND_CURRENT_ITEM_STATUS = "%s%s%s/airplay/api.php?cmd=status&d=%s";
    /**
     * Needs five arguments, ending with d and play_item; keep_playing=1 is fixed text and cannot
     * vary per call.
     */
    public static final String COMMAND_PLAY = "%s%s%s/airplay/api.php?cmd=playlist&d=%s&keep_playing=1&play_item=%s";
    public static final String COMMAND_STOP = "%s%s%s/airplay/api.php?cmd=stop&d=%s";
    public static final String COMMAND_PAUSE = "%s%s%s/airplay/api.php?cmd=pause&d=%s";

    /**
     * Same text as the other status keys; each reply is still read through its own constant.
     */
    public static final String PLAYLIST_GOTO_RETURNKEY_STATUS = "status";

    /**
     * playlist_status returnKeys
     */
    public static final String PLAYLIST_STATUS_RETURNKEY_STATUS = "status";
    public static final String PLAYLIST_STATUS_RETURNKEY_MESSAGE = "message";
    public static final String PLAYLIST_STATUS_RETURNKEY_PL_MD5 = "pl_md5";
    public static final String PLAYLIST_STATUS_RETURNKEY_PID = "pid";
    public static final String PLAYLIST_STATUS_RETURNKEY_CURRENT_ITEM = "current_item";
    public static final String PLAYLIST_STATUS_RETURNKEY_META = "meta";
    public static final String PLAYLIST_STATUS_RETURNKEY_PLAYLIST_INFO = "playlist_info";

    public static final String PLAYLIST_STATUS_RETURNKEY_NAME = "name";
    public static final String PLAYLIST_STATUS_RETURNKEY_ITEMS = "items";

    public static final String PLAYLIST_STATUS_RETURNKEY_ID = "id";
    public static final String PLAYLIST_STATUS_RETURNKEY_URL = "url";
    public static final String PLAYLIST_STATUS_RETURNKEY_DURATION = "dur";
    public static final String PLAYLIST_STATUS_RETURNKEY_A = "a";

    /**
     * current_item_status returnKeys
     */
    public static final String CURRENT_ITEM_STATUS_RETURNKEY_STATUS = "status";
    public static final String CURRENT_ITEM_STATUS_RETURNKEY_MESSAGE = "message";
    public static final String CURRENT_ITEM_STATUS_RETURNKEY_PL_MD5 = "pl_md5";
    public static final String CURRENT_ITEM_STATUS_RETURNKEY_PLAYITEM_ID = "playitem_id";
    public static final String CURRENT_ITEM_STATUS_RETURNKEY_POSITION = "position";
    public static final String CURRENT_ITEM_STATUS_RETURNKEY_DURATION = "duration";
    public static final String CURRENT_ITEM_STATUS_RETURNKEY_CURRENT_ITEM = "current_item";


    public static final String PLAY_RETURNKEY_STATUS = "status";
    public static final String STOP_RETURNKEY_STATUS = "status";

    public static final String PAUSE_RETURNKEY_STATUS = "status";

    public static final String PLAYLIST_STATUS_RETURNKEY_TYPE = "type";
    public static final String PLAYLIST_STATUS_RETURNKEY_EXT = "ext";
    public static final String PLAYLIST_STATUS_RETURNKEY_TRANSITION = "transition";
}
