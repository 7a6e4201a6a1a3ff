/*
 * Integer codes for manager messages; ICON_CHANGE and RESET_PLAYER_INFO are sent with
 * sendEmptyMessage after an output switch, and all eight values are distinct.
 */
package com.zendavel.qsyncpro.multizone;

public class MultiZoneDefineValue {

	public static final int ACTION_RESULT_CHECK_MUSIC_REMOTE_AUDIO_DEVICE_EXIST = 1;
	public static final int ACTION_RESULT_CHECK_MUSIC_REMOTE_AUDIO_DEVICE_NOT_EXIST = 2;
	public static final int ACTION_RESULT_CHECK_DMC_DEVICE_EXIST = 3;
	public static final int ACTION_RESULT_CHECK_DMC_DEVICE_NOT_EXIST = 4;

	public static final int ACTION_RESULT_REFRESH_UI = 5;
	public static final int ACTION_RESULT_ICON_CHANGE = 6;
	public static final int ACTION_RESULT_RESET_PLAYER_INFO = 7;

	public static final int ACTION_RESULT_CHANGE_PLAYLIST = 8;

}
