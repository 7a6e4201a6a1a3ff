/*
 * Holds the shared constants of the media player: string statuses and types, and groups of int
 * codes for player and video states, operations, file types, loop and shuffle modes, enqueue
 * positions, slide directions and update statuses. Each int code is unique only within its own
 * group, so one number can mean different things in different groups. For example, 0 is
 * PLAYER_STATUS_NONE, VIDEO_PLAYER_STATE_NONE, OPERATION_PLAY and SHUFFLE_OFF, so callers must
 * know which group a value came from.
 */
package com.zendavel.qsyncpro.mediaplayer.component;

public class MediaPlayerDefineValue {


    /**
     * String forms of play, pause and stop, kept apart from the int status codes below.
     */
    public static final String REMOTE_PLAYER_STATUS_PLAY = "PLAY";
    public static final String REMOTE_PLAYER_STATUS_PAUSE = "PAUSE";
    public static final String REMOTE_PLAYER_STATUS_STOP = "STOP";

    /**
     * One running sequence from 0 to 30 covering playback, device pairing and connection, opening
     * and playlist events. These values pass through plain int parameters such as
     * onPlayerStatusChanged, so a new code must take an unused value or two events could not be
     * told apart.
     */
    public static final int PLAYER_STATUS_NONE = 0;
    public static final int PLAYER_STATUS_PLAYING = 1;
    public static final int PLAYER_STATUS_PAUSED = 2;
    public static final int PLAYER_STATUS_STOP = 3;
    public static final int PLAYER_STATUS_PREPARING = 4;
    public static final int PLAYER_STATUS_PREPARED = 5;
    public static final int PLAYER_STATUS_NEXT_AUDIO = 6;
    public static final int PLAYER_STATUS_PREVIOUS_AUDIO = 7;
    public static final int PLAYER_STATUS_FILE_CHANGE = 8;
    public static final int PLAYER_STATUS_OPERATION_PROCESSING = 9;
    public static final int PLAYER_STATUS_PREPARING_SSL_CACHE_FILE = 10;
    public static final int PLAYER_STATUS_NOW_PLAYING_LIST_READY = 11;
    public static final int PLAYER_STATUS_PLAYER_STATUS_READY = 12;
    public static final int PLAYER_STATUS_PROGRESS_CHANGED = 13;
    public static final int PLAYER_STATUS_HIDE_MINI_PLAYER = 14;

    public static final int PLAYER_STATUS_DEVICE_PAIRING = 15;
    public static final int PLAYER_STATUS_DEVICE_PAIRED = 16;
    public static final int PLAYER_STATUS_DEVICE_PAIR_FAILED = 17;
    public static final int PLAYER_STATUS_DEVICE_UNPAIRED = 18;
    public static final int PLAYER_STATUS_DEVICE_UNPAIRING = 19;
    public static final int PLAYER_STATUS_DEVICE_UNPAIR_FAILED = 20;
    public static final int PLAYER_STATUS_DEVICE_CONNECTING = 21;
    public static final int PLAYER_STATUS_DEVICE_CONNECTED = 22;
    public static final int PLAYER_STATUS_DEVICE_CONNECT_FAILED = 23;
    public static final int PLAYER_STATUS_IDLE = 24;
    public static final int PLAYER_STATUS_BUFFERING = 25;

    public static final int PLAYER_STATUS_OPENING = 26;
    public static final int PLAYER_STATUS_OPENED = 27;
    public static final int PLAYER_STATUS_UPDATE_SEEKBAR = 28;

    public static final int PLAYER_PLAYLIST_UPDATE = 29;
    public static final int PLAYER_PLAYLIST_RESET = 30;

    /**
     * The progress bar codes skip to 40 and 41, leaving 31 to 39 unused in this class.
     */
    public static final int PLAYER_STATUS_PROGRASSBAR_SHOW = 40;
    public static final int PLAYER_STATUS_PROGRASSBAR_DISMISS = 41;

    /**
     * Yes/No text form of the playing state, separate from the boolean isPlaying of the player
     * contract.
     */
    public static final String PLAYER_STATUS_IS_PLAYING = "Yes";
    public static final String PLAYER_STATUS_NOT_PLAYING = "No";


    /**
     * Video states have their own numbering, so PLAYING is 2 here but 1 in the PLAYER_STATUS
     * group; values from the two groups must not be compared.
     */
    public static final int VIDEO_PLAYER_STATE_NONE = 0;
    public static final int VIDEO_PLAYER_STATE_IDLE = 1;
    public static final int VIDEO_PLAYER_STATE_PLAYING = 2;
    public static final int VIDEO_PLAYER_STATE_PAUSED = 3;
    public static final int VIDEO_PLAYER_STATE_BUFFERING = 4;
    public static final int VIDEO_PLAYER_STATE_STOP = 5;

    public static final String PLAYER_AUDIO_TYPE = "audio";
    public static final String PLAYER_VIDEO_TYPE = "video";
    public static final String PLAYER_PHOTO_TYPE = "photo";


    public static final String FILE_STATION = "FileStation";

    /**
     * Operation codes 0 to 10 are separate from the lowercase ACTION strings below, which name
     * only some of the same operations.
     */
    public static final int OPERATION_PLAY = 0;
    public static final int OPERATION_PAUSE = 1;
    public static final int OPERATION_STOP = 2;
    public static final int OPERATION_SET_REPEAT_MODE = 3;
    public static final int OPERATION_SEEK = 4;
    public static final int OPERATION_CHANGE_PLAYLIST = 5;
    public static final int OPERATION_SET_VOLUME = 6;
    public static final int OPERATION_PLAY_SEEK = 7;
    public static final int OPERATION_PAUSE_PLAY = 8;
    public static final int OPERATION_NEXT = 9;
    public static final int OPERATION_PREVIOUS = 10;



    public static final String ACTION_PLAY = "play";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_SET_REPEAT_MODE = "setrepeatmode";
    public static final String ACTION_SET_VOLUME = "setvolume";
    public static final String ACTION_CHECK_PLAY_STATUS = "checkplaystatus";



    /**
     * NO_CHANGE is -1, so it sits below every real file type, which start at NONE = 0.
     */
    public static final int FILE_TYPE_NO_CHANGE     = -1;
    public static final int FILE_TYPE_NONE          = 0;
    public static final int FILE_TYPE_PHOTO         = 1;
    public static final int FILE_TYPE_VIDEO         = 2;
    public static final int FILE_TYPE_AUDIO         = 3;

    /**
     * Loop modes start at 1, so 0 is not one of them.
     */
    public static final int LOOP_NONE               = 1;
    public static final int LOOP_ALL                = 2;
    public static final int LOOP_SINGLE             = 3;

    /**
     * Read by PhotoStreamingController.addPlaylistItems: FIRST inserts at index 0, CURRENT_NEXT
     * inserts just after the current item, and any other value, LAST included, appends.
     */
    public static final int ENQUEUE_POSITION_FIRST = 0;
    public static final int ENQUEUE_POSITION_CURRENT_NEXT = 1;
    public static final int ENQUEUE_POSITION_LAST = 2;

    /**
     * 0x00010000 is 65536, far above every other int code here; PhotoStreamingController passes it
     * to the listener's notifyChange after each enqueue.
     */
    public static final int NOTIFY_QUEUE_CHANGED = 0X00010000;

    //SLIDE_DIRECTION
    public static final int SLIDE_DIRECTION_NONE   = 0;
    /**
     * PhotoStreamingController.next sets LEFT and previous sets RIGHT; either one sets NONE when
     * it cannot move past an end of the list.
     */
    public static final int SLIDE_DIRECTION_LEFT   = 1;
    public static final int SLIDE_DIRECTION_RIGHT  = 2;

    //shuffle mode
    public static final int SHUFFLE_OFF = 0;
    public static final int SHUFFLE_ON = 1;

    /**
     * Start/stop and pause on/off pairs for playback and playlist updates, plus a playlist reset
     * code.
     */
    public static final int UPDATE_STATUS_START = 0;
    public static final int UPDATE_STATUS_STOP = 1;
    public static final int UPDATE_PLAYBACKSTATUS_PAUSE_ON = 2;
    public static final int UPDATE_PLAYBACKSTATUS_PAUSE_OFF = 3;
    public static final int UPDATE_PLAYLISTSTATUS_PAUSE_ON = 4;
    public static final int UPDATE_PLAYLISTSTATUS_PAUSE_OFF = 5;
    public static final int UPDATE_PLAYLISTSTATUS_RESET = 6;



}
