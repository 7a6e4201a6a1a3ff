/*
 * Maps a file to an Android drawable resource id for its type icon, and decides whether the file
 * counts as photo, audio or video. Both decisions use the type string when it is non-empty, and
 * otherwise look up the lowercased extension in CommonResource's per-kind tables. The FileItem
 * overloads and the alias methods at the end all lead into getIconResIdByExtension, so a change to
 * the mapping there reaches every caller.
 */
package com.zendavel.qsyncpro.common.util;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.datastruct.FileItem;

import org.apache.commons.io.FilenameUtils;

public class MultiIconUtil {

	/**
	 * Folder icon ids for callers. getIconResIdByExtension does not read these fields; for the
	 * folder type it names the folder drawable directly.
	 */
	public static int ICON_FOLDER = R.drawable.qbu_ic_filetype_folder;
	public static int ICON_FOLDER_QSYNC = R.drawable.qbu_ic_filetype_qsyncfolder;
	public static int ICON_FOLDER_QSYNC_TEAM_FOLDER = R.drawable.qbu_ic_filetype_teamfolders;

	/**
	 * Null gives false. Otherwise FilenameUtils.getExtension takes the text after the last dot of
	 * the name, or an empty string when there is no dot, and passes it on with the item's type.
	 */
	public static boolean isMultiMediaType(FileItem mFileInfo){
		if(mFileInfo == null)
			return false;

		return isMultiMediaType(FilenameUtils.getExtension(mFileInfo.getName()), mFileInfo.getType());
	}

	/**
	 * A non-empty type decides alone by exact equality: a type equal to none of the four constants
	 * returns false without looking at the extension. The extension is read only when type is null
	 * or empty, and it must then be non-null. Music is matched only through the type, because the
	 * extension branch has no music table.
	 */
	public static boolean isMultiMediaType(String extension, String type) {
		if(type != null && !type.equals("")) {
			if (type.equals(CommonResource.PHOTO_TYPE)) {
				return true;
			} else if (type.equals(CommonResource.AUDIO_TYPE)) {
				return true;
			} else if (type.equals(CommonResource.MUSIC_TYPE)) {
				return true;
			}else if (type.equals(CommonResource.VIDEO_TYPE)) {
				return true;
			}
		}else {
			// A non-null get result means the extension is in the table. The match ignores case
			// only because the extension is lowercased before each lookup.
			if (CommonResource.PHOTO_TYPE_LIST.get(extension.toLowerCase()) != null) {
				return true;
			} else if (CommonResource.AUDIO_TYPE_LIST.get(extension.toLowerCase()) != null) {
				return true;
			} else if (CommonResource.VIDEO_TYPE_LIST.get(extension.toLowerCase()) != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The item and its extension must be non-null. The callee lowercases the extension again,
	 * which changes nothing.
	 */
	public static int getIconResIdByFileItem(FileItem mFileItem){
		return getIconResIdByExtension(mFileItem.getExtension().toLowerCase(), mFileItem.getType());
	}

	/**
	 * The named extensions win over any type. For example, "PDF" with a video type still gives the
	 * pdf icon, because the extension is lowercased before each comparison. Input that nothing
	 * matches keeps the unknown icon.
	 */
	public static int getIconResIdByExtension(String extension, String type) {
		int resInt = R.drawable.qbu_ic_filetype_unknow;

		if (extension.toLowerCase().equals("doc") || extension.toLowerCase().equals("docx")) {
			resInt = R.drawable.qbu_ic_filetype_word;
		} else if (extension.toLowerCase().equals("xls") || extension.toLowerCase().equals("xlsx")) {
			resInt = R.drawable.qbu_ic_filetype_excel;
		} else if (extension.toLowerCase().equals("pdf")) {
			resInt = R.drawable.qbu_ic_filetype_pdf;
		} else if (extension.toLowerCase().equals("ppt") || extension.toLowerCase().equals("pptx")) {
			resInt = R.drawable.qbu_ic_filetype_ppt;
		} else if (extension.toLowerCase().equals("html")) {
			resInt = R.drawable.qbu_ic_filetype_html;
		} else if (extension.toLowerCase().equals("txt")) {
			resInt = R.drawable.qbu_ic_filetype_text;
		} else if (extension.toLowerCase().equals("iso")) {
			resInt = R.drawable.qbu_ic_filetype_iso;
		} else if (extension.toLowerCase().equals("rtf")) {
			resInt = R.drawable.qbu_ic_filetype_rtf;
		} else if (extension.toLowerCase().equals("swf")) {
			resInt = R.drawable.qbu_ic_filetype_swf;
		} else{
			// This branch uses contains, not equals, so any type string that holds a constant as a
			// substring matches, and the order of checks settles ties, photo first. A non-empty
			// type that matches nothing keeps the unknown icon and never falls back to the
			// extension.
			if(type != null && !type.equals("")) {
    			if (type.contains(CommonResource.PHOTO_TYPE)) {
    				resInt = R.drawable.qbu_ic_filetype_image;
    			} else if (type.contains(CommonResource.AUDIO_TYPE)) {
    				resInt = R.drawable.qbu_ic_filetype_audio;
    			} else if (type.contains(CommonResource.MUSIC_TYPE)) {
    				resInt = R.drawable.qbu_ic_filetype_audio;
    			} else if (type.contains(CommonResource.VIDEO_TYPE)) {
    				resInt = R.drawable.qbu_ic_filetype_video;
    			} else if (type.contains(CommonResource.FOLDER_TYPE)) {
    				resInt = R.drawable.qbu_ic_filetype_folder;
    			} else if (type.contains(CommonResource.ARCHIVE_TYPE)) {
    				resInt = R.drawable.qbu_ic_filetype_zip;
    			} else if (type.contains(CommonResource.SUBTITLE_TYPE)) {
					resInt = R.drawable.ico_file_subtitle;
    			}
    		}else{
    			// Reached only when type is null or empty. There is no folder table here, so an
    			// item without a type never gets the folder icon.
    			if (CommonResource.PHOTO_TYPE_LIST.get(extension.toLowerCase()) != null) {
					resInt = R.drawable.qbu_ic_filetype_image;
    			} else if (CommonResource.AUDIO_TYPE_LIST.get(extension.toLowerCase()) != null) {
					resInt = R.drawable.qbu_ic_filetype_audio;
    			} else if (CommonResource.VIDEO_TYPE_LIST.get(extension.toLowerCase()) != null) {
					resInt = R.drawable.qbu_ic_filetype_video;
    			} else if (CommonResource.ARCHIVE_TYPE_LIST.get(extension.toLowerCase()) != null) {
					resInt = R.drawable.qbu_ic_filetype_zip;
    			} else if (CommonResource.SUBTITLE_TYPE_LIST.get(extension.toLowerCase()) != null){
					resInt = R.drawable.ico_file_subtitle;
				}
    		}
		}

		return resInt;
	}

	/**
	 * A null type forces the extension-table branch.
	 */
	public static int iconFilterByExtension(String extension){
		return getIconResIdByExtension(extension, null);
	}

	/**
	 * iconLargefilter, iconfilter, getIconFilterResId and getIconFilterDrawableResId all return
	 * the same id as getIconResIdByFileItem; there is no separate large variant.
	 */
	public static int iconLargefilter(FileItem mFileItem){
        return getIconResIdByFileItem(mFileItem);
	}

	public static int iconfilter(FileItem itemInfo){
		return getIconResIdByFileItem(itemInfo);
	}

    public static int getIconFilterResId(FileItem fileItem) {
        return getIconResIdByFileItem(fileItem);
    }

    public static int getIconFilterDrawableResId(FileItem fileItem) {
        return getIconResIdByFileItem(fileItem);
    }

	/**
	 * Same result as calling getIconResIdByExtension with both arguments.
	 */
	public static int iconFilterByExtension(String extension, String type){
        return getIconResIdByExtension(extension, type);
	}
}
