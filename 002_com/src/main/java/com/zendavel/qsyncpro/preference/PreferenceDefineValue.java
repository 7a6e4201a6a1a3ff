/*
 * Shared integer codes and key strings for the sync settings: conflict policies (an unknown zero
 * plus five choices), four separate policy codes, and arrays giving which conflict policies to
 * offer and in what order.
 */
package com.zendavel.qsyncpro.preference;

public class PreferenceDefineValue {
	//rename local file, rename file on the nas, replace file on the nas with local file, replace local file with fine on the nas, let me decide for each file
	public static final int CONFLICT_POLICY_UNKNOWN = 0x0;
	public static final int CONFLICT_POLICY_RENAME_LOCAL_FILE = 0x1;
	public static final int CONFLICT_POLICY_RENAME_FILE_ON_THE_NAS = 0x2;
	public static final int CONFLICT_POLICY_REPLACE_FILE_ON_THE_NAS_WITH_LOCAL_FILE = 0x3;
	public static final int CONFLICT_POLICY_REPLACE_LOCAL_FILE_WITH_FILE_ON_THE_NAS = 0x4;
	public static final int CONFLICT_POLICY_LET_ME_DECIDE_FOR_EACH_FILE = 0x5;

	public static final String PREFERENCES_MEDIA_STORE_LAST_INDEX = "media_store_last_index";
	public static final String PREFERENCES_HINT_NEED_SET_PASSWD = "hint_need_set_passwd";
	/**
	 * A separate code space: 0x1 to 0x4 also match conflict policy values, so the two kinds must
	 * not be mixed.
	 */
	public static final int POLICY_DEVICE = 0x1;
	public static final int POLICY_CENTRAL_CONTROL = 0x2;
	public static final int POLICY_CENTRAL_CONTROL_USER_DEFINE = 0x3;
	public static final int POLICY_CENTRAL_CONTROL_NO_SET_PASSWD = 0x4;

	/**
	 * The ask-each-time choice comes first, and rename-on-NAS comes before rename-local, unlike
	 * the numeric order.
	 */
	public static final int[] mOptionOrder =  new int[]{
		PreferenceDefineValue.CONFLICT_POLICY_LET_ME_DECIDE_FOR_EACH_FILE,
		PreferenceDefineValue.CONFLICT_POLICY_RENAME_FILE_ON_THE_NAS,
		PreferenceDefineValue.CONFLICT_POLICY_RENAME_LOCAL_FILE,
		PreferenceDefineValue.CONFLICT_POLICY_REPLACE_FILE_ON_THE_NAS_WITH_LOCAL_FILE,
		PreferenceDefineValue.CONFLICT_POLICY_REPLACE_LOCAL_FILE_WITH_FILE_ON_THE_NAS};
	
	/**
	 * This is mOptionOrder without ask-each-time, so index i here equals index i+1 there, e.g.
	 * index 0 is 0x2.
	 */
	public static final int[] mOptionOrderUserSelect =  new int[]{
		PreferenceDefineValue.CONFLICT_POLICY_RENAME_FILE_ON_THE_NAS,
		PreferenceDefineValue.CONFLICT_POLICY_RENAME_LOCAL_FILE,		
		PreferenceDefineValue.CONFLICT_POLICY_REPLACE_FILE_ON_THE_NAS_WITH_LOCAL_FILE,
		PreferenceDefineValue.CONFLICT_POLICY_REPLACE_LOCAL_FILE_WITH_FILE_ON_THE_NAS};

	/**
	 * Only the local-side policies, 0x1 and 0x4.
	 */
	public static final int[] mOptionOrderUserSelectDownloadOnly =  new int[]{
		PreferenceDefineValue.CONFLICT_POLICY_RENAME_LOCAL_FILE,		
		PreferenceDefineValue.CONFLICT_POLICY_REPLACE_LOCAL_FILE_WITH_FILE_ON_THE_NAS};

	/**
	 * Only the NAS-side policies, 0x2 and 0x3.
	 */
	public static final int[] mOptionOrderUserSelectUploadOnly =  new int[]{
		PreferenceDefineValue.CONFLICT_POLICY_RENAME_FILE_ON_THE_NAS,
		PreferenceDefineValue.CONFLICT_POLICY_REPLACE_FILE_ON_THE_NAS_WITH_LOCAL_FILE};
}
