/*
 * Sorts integer transfer status codes into groups kept as sorted arrays. It answers membership
 * tests, maps a code to a pair-folder status, and renders a group as a quoted, comma-separated
 * string. The static block sorts the arrays and then fills the map group by group, so a code
 * listed in several groups keeps the status of the last group written. isFail, isTransferring and
 * getFailRetryStatus use literal codes of their own, so editing a group does not change them.
 */
package com.zendavel.qsyncpro.transferstatus;

import androidx.annotation.NonNull;

import com.zendavel.qsyncpro.commonType.EnumUtil;

import java.util.Arrays;
import java.util.HashMap;

public class FileListDefineValue
{
	public static final int DONE_RENAME = 100;
	public static final int DONE_DELETE = 101;
	public static final int DONE_MOVE = 102;
	public static final int DONE_MKDIR = 103;
	public static final int FAIL_RENAME = 104;
	public static final int FAIL_DELETE = 105;
	public static final int FAIL_MOVE = 106;
	public static final int FAIL_MKDIR = 107;
	public static final int DONE_DISABLE_FOLDERSYNC = 108;
	public static final int DONE_TARGET_FILE_NOT_EXIST = 109;
	public static final int DONE_FAILED_STORAGE_OUT_OF_SPACE = 110;
	public static final int DONE_FAILED_VOLUMN_READ_DELETABLE = 111;
	public static final int DONE_FILE_OVER_SIZE = 112;
	public static final int DONE_PAIR_FOLDER_PAUSE = 113;
	public static final int DONE_FAILED_CHARGING_ONLY = 114;
	public static final int DONE_FAILED_LIMIT_TRANSFER_SIZE = 115;
	public static final int DONE_FAILED_TRANSFER = 116;
	public static final int DONE_FAILED_NAS_FILE_ABNORMAL = 117;
	public static final int DONE_FAILED_NAS_QUOTA_ERROR = 118;
	public static final int DONE_FAILED_NAS_FILE_ILLEGAL_NAME = 119;
	public static final int DONE_FAILED_PAIR_FOLDER_IN_DEVICE_NOT_EXIST  = 120;
	public static final int DONE_FAILED_ACCESS_SHARE_FOLDER_DENIED = 121;
	public static final int DONE_FAILED_RESTORE_BUT_FILE_NOT_EXIST_ON_NAS = 122;
	public static final int DONE_FAILED_DELETE_DUE_TO_FILE_NOT_EXIST_ON_NAS = 123;
	public static final int DONE_FAILED_HBS_WORKING = 124;
	public static final int DONE_FAILED_FILE_EXIST_ON_NAS = 125;
	/**
	 * Only the static block fills this map. A code in none of the mapped groups, such as 17, has
	 * no entry. GroupProcessing and GroupFailFolderNotFound are never written here.
	 */
	private static HashMap<Integer, EnumUtil.PAIR_FOLDER_STATUS> StatusGroupMap = new HashMap<>();
	private static final int[] GroupDone = {
		2,
		6,
		11,
		DONE_RENAME,
		DONE_DELETE,
		DONE_MOVE,
		DONE_MKDIR,
		DONE_DISABLE_FOLDERSYNC,
		DONE_TARGET_FILE_NOT_EXIST,
		DONE_PAIR_FOLDER_PAUSE
	};
	private static final int[] GroupFailManualRetry = {
		3,
		8,
		9,
		12,
		13,
		14,
		16,
		DONE_FAILED_STORAGE_OUT_OF_SPACE,
		DONE_FAILED_VOLUMN_READ_DELETABLE,
		DONE_FILE_OVER_SIZE,
		DONE_FAILED_LIMIT_TRANSFER_SIZE,
		DONE_FAILED_TRANSFER,
		DONE_FAILED_NAS_FILE_ABNORMAL,
		DONE_FAILED_NAS_QUOTA_ERROR,
		DONE_FAILED_NAS_FILE_ILLEGAL_NAME,
		DONE_FAILED_PAIR_FOLDER_IN_DEVICE_NOT_EXIST,
		DONE_FAILED_ACCESS_SHARE_FOLDER_DENIED,
		DONE_FAILED_RESTORE_BUT_FILE_NOT_EXIST_ON_NAS,
		DONE_FAILED_DELETE_DUE_TO_FILE_NOT_EXIST_ON_NAS,
		DONE_FAILED_HBS_WORKING,
		DONE_FAILED_FILE_EXIST_ON_NAS
	};
	/**
	 * Both codes are also in GroupFailManualRetry. This group is written to the map after it, so 8
	 * and 119 end up as ERROR_MANUALLY_BUT_SHOW_SYNCED rather than ERROR.
	 */
	private static final int[] GroupFailManualRetryButShowSynced = {
		8,
		DONE_FAILED_NAS_FILE_ILLEGAL_NAME
	};
	private static final int[] GroupFailAutoRetry = {
		0,
		1,
		4,
		5,
		7,
		10,
		15,
		FAIL_RENAME,
		FAIL_DELETE,
		FAIL_MOVE,
		FAIL_MKDIR,
		DONE_FAILED_CHARGING_ONLY
	};
	private static final int[] GroupProcessing ={
		0,
		1,
		4,
		10
	};
	/**
	 * This group is written to the map last, so 7 and 114, which are also in GroupFailAutoRetry,
	 * map to WARING instead of SYNCING.
	 */
	private static final int[] GroupSettingChange = {
		7,
		DONE_FAILED_CHARGING_ONLY
	};
	/**
	 * The static block neither sorts this array nor maps it. It is only rendered as a string, so
	 * its output keeps this order: '109','3'.
	 */
	private static final int[] GroupFailFolderNotFound = {
		DONE_TARGET_FILE_NOT_EXIST,
		3
	};

	/**
	 * isInGroup relies on binary search, so these arrays must be sorted before any lookup; running
	 * the sort at class initialization guarantees that.
	 */
	static
	{
		Arrays.sort(GroupDone);
		Arrays.sort(GroupFailManualRetry);
		Arrays.sort(GroupFailAutoRetry);
		Arrays.sort(GroupFailManualRetryButShowSynced);
		Arrays.sort(GroupProcessing);
		Arrays.sort(GroupSettingChange);

		for (int i = 0; i < GroupDone.length; i++)
			StatusGroupMap.put(GroupDone[i], EnumUtil.PAIR_FOLDER_STATUS.SYNCED);
		for (int i = 0; i < GroupFailManualRetry.length; i++)
			StatusGroupMap.put(GroupFailManualRetry[i], EnumUtil.PAIR_FOLDER_STATUS.ERROR);
		for (int i = 0; i < GroupFailAutoRetry.length; i++)
			StatusGroupMap.put(GroupFailAutoRetry[i], EnumUtil.PAIR_FOLDER_STATUS.SYNCING);
		for (int i = 0; i < GroupFailManualRetryButShowSynced.length; i++)
			StatusGroupMap.put(GroupFailManualRetryButShowSynced[i], EnumUtil.PAIR_FOLDER_STATUS.ERROR_MANUALLY_BUT_SHOW_SYNCED);
		for (int i = 0; i < GroupSettingChange.length; i++)
			StatusGroupMap.put(GroupSettingChange[i], EnumUtil.PAIR_FOLDER_STATUS.WARING);
	}

	public enum  StatusGroup
	{
		GROUP_DONE, GROUP_FAIL_MANUAL_RETRY, GROUP_FAIL_AUTO_RETRY, GROUP_SETTING_CHANGE
	}

	/**
	 * Returns null for unmapped codes. The processing codes 0, 1, 4 and 10 come back as SYNCING
	 * through GroupFailAutoRetry.
	 */
	public static final EnumUtil.PAIR_FOLDER_STATUS getStatusGroup (int status) {
		return StatusGroupMap.get(status);
	}

	public static final boolean isDone(int status){
		return isInGroup(GroupDone, status);
	}

	public static final boolean isFailManualRetry(int status){
		return isInGroup(GroupFailManualRetry, status);
	}

	public static final boolean isFailAutoRetry(int status){
		return isInGroup(GroupFailAutoRetry, status);
	}

	public static final boolean isProcessing(int status){
		return isInGroup(GroupProcessing, status);
	}

	public static final @NonNull String getDoneStatus(){
		return getDBQueryString(GroupDone);
	}

	public static final @NonNull String getInCompleteStatus(){
		return getDBQueryString(GroupFailAutoRetry);
	}

	/**
	 * Auto-retry codes come first, then manual-retry codes, each part sorted ascending. The two
	 * groups share no code, so no value repeats.
	 */
	public static final @NonNull String getAllInCompleteStatus() {
		return getInCompleteStatus() + "," + getFailManualRetry();
	}

	/**
	 * Renders GroupDone exactly as getDoneStatus does, so the two return the same string.
	 */
	public static final @NonNull String getCompleteStatus(){
		return getDBQueryString(GroupDone);
	}

	public static final @NonNull String getFailManualRetry(){
		return getDBQueryString(GroupFailManualRetry);
	}

	public static final @NonNull String getFailManualRetryButShowSynced() {
		return getDBQueryString(GroupFailManualRetryButShowSynced);
	}

	public static final @NonNull String getProcessingStatus() {
		return getDBQueryString(GroupProcessing);
	}

	public static final @NonNull String getFailFolderNotFoundStatus(){
		return getDBQueryString(GroupFailFolderNotFound);
	}

	/**
	 * For {2, 6, 11} this yields '2','6','11'; an empty array yields an empty string.
	 */
	private static final @NonNull String getDBQueryString(int[] array){
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i<array.length; i++){
			sb.append("'").append(array[i]);
			if(i != array.length-1)
			{
				sb.append("',");
			}
			else
			{
				sb.append("'");
			}
		}
		return sb.toString();
	}

	/**
	 * Arrays.binarySearch is only reliable on a sorted array, and every array passed here is
	 * sorted by the static block.
	 */
	private static final boolean isInGroup(int[] array, int target){
		return Arrays.binarySearch(array, target) >= 0;
	}

	/**
	 * Renders the listed codes in the order written, not sorted: '0','4','3','9','13','110','105'.
	 */
	public static String getFailRetryStatus(){
		String status = String.format(
				"'%s','%s','%s','%s','%s','%s','%s'",
				0,
				4,
				3,
				9,
				13,
				DONE_FAILED_STORAGE_OUT_OF_SPACE,
				FAIL_DELETE);
		return status;
	}

	@NonNull
	public static final String getTransferringStatus() {
		return "'1','4'";
	}

	public static boolean isFail(int status)
	{
		// Checks literal codes, not the group arrays. 3, 110, 114, 7, 8, 9 and 12 to 15 return
		// true; anything else, including 109, returns false.
		if (status == 3 ||
			status == DONE_FAILED_STORAGE_OUT_OF_SPACE ||
			status == DONE_FAILED_CHARGING_ONLY)
			return true;
		switch (status)
		{
			case 7:
			case 8:
			case 9:
				return true;
			case 12:
			case 13:
			case 14:
			case 15:
				return true;
			default:
				return false;
		}
	}

	public static boolean isTransferring(int status)
	{
		return (status == 1) || (status == 4);
	}

}
