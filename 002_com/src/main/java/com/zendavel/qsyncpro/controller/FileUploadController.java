/*
 * Keeps a pending-upload list in SharedPreferences as three parallel strings: original paths,
 * source paths and names. Each entry ends with "--!--". The list is appended by addUploadFile,
 * read back by getUploadFileList and pruned by the two deleteFromPreference methods, so the three
 * strings must stay aligned by position. The class also builds timestamped photo and video target
 * files after making sure "Qsync/" and a per-server folder exist through FileController. It scans
 * gallery folders into FileItems, each typed by its extension through the CommonResource lookup
 * maps. The list methods are static synchronized, so they serialize on the class object.
 */
package com.zendavel.qsyncpro.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class FileUploadController {
	/**
	 * Gallery folders relative to the external storage root; getGalleryPath returns this array
	 * itself rather than a copy.
	 */
	private static String [] defaultExternalPhotoPath = new String[] {"DCIM/","Images/"};
	
	public  static synchronized boolean addUploadFile(FileItem addFileItem, Context context)
	{
		final String SharedPreferenceFileKey = "PreferencesUploadList";
		final String SharedPreferenceContentKey = "PreferencesUploadListContent";
		final String SharedPreferencePathKey = "PreferencesUploadListPath";
		final String SharedPreferenceNameKey = "PreferencesUploadListName";
		// Mode 0 is Context.MODE_PRIVATE; the four key names must match those in getUploadFileList
		// and both deleteFromPreference methods.
		SharedPreferences saved = context.getSharedPreferences(SharedPreferenceFileKey, 0);
		String listPath = saved.getString(SharedPreferencePathKey , "");
		String listSourContent = saved.getString(SharedPreferenceContentKey , "");
		String listName = saved.getString(SharedPreferenceNameKey , "");
		
		// The same entry is appended to all three strings so that splitting them later gives
		// matching indexes; a value that itself contained "--!--" would split into extra pieces
		// and shift every later entry.
		listPath = listPath.concat(addFileItem.getOriginalPath()+"--!--");
		listSourContent = listSourContent.concat(addFileItem.getPath()+"--!--");
		listName = listName.concat(addFileItem.getName()+"--!--");
		
		//Save Date to SharedPreferences
		saved.edit().putString(SharedPreferenceContentKey, listSourContent).commit();
		// Each key is written with its own edit and commit, which writes synchronously, so the
		// three keys are stored one after another rather than in one transaction.
		saved.edit().putString(SharedPreferencePathKey, listPath).commit();
		saved.edit().putString(SharedPreferenceNameKey, listName).commit();
		// Always reports success; the commit results are not checked.
		return true;
	}
	
	
	/**
	 * Returns null if there is no session, if the folders cannot be made, or if anything throws.
	 * The returned File is only a path and is not created on disk. It lies in FileController's
	 * temp directory, not in the Qsync folders made first.
	 */
	public static File getCameraUploadFile(QCL_Session session,Context context){

		File photoUploadFile = null;
		try {
			
			if ( createDefaultUploadExternalSystemDictories(session)){			
				File destDic = FileController.getTempDirectoryFile("");
				SimpleDateFormat formatter;    
				// "hh" is a 12-hour clock with no am/pm marker, so a time of 14:05:09 is written
				// as 02.05.09 in the file name.
				formatter = new SimpleDateFormat("yyyy-MM-dd hh.mm.ss",Locale.TAIWAN); 
				String destFileName = formatter.format(new Date()) + ".jpg";
				Log.e("destPath", destFileName);
				photoUploadFile = new File(destDic, destFileName);
				DebugLog.log("getCameraUploadFile" + "photoUploadFile.getAbsolutePath(): " + photoUploadFile.getAbsolutePath() + " photoUploadFile.getPath(): "+photoUploadFile.getPath());
			}
		} catch (Exception e) {
			DebugLog.log(e);
			return null;
		}
		return photoUploadFile;
	}
	
	/**
	 * Same flow as getCameraUploadFile but with a ".mp4" name and no try/catch, so any exception
	 * reaches the caller instead of becoming null.
	 */
	public static File getVideoCameraUploadFile(QCL_Session session,Context context)
	{
		File photoUploadFile = null;
		if ( createDefaultUploadExternalSystemDictories(session))
		{		
			File destDic = FileController.getTempDirectoryFile("");
			SimpleDateFormat formatter;    
			formatter = new SimpleDateFormat("yyyy-MM-dd hh.mm.ss",Locale.TAIWAN);     
			String destFileName = formatter.format(new Date()) + ".mp4";
			DebugLog.log("destFileName: " + destFileName);
			photoUploadFile = new File(destDic, destFileName);
			DebugLog.log("getVideoCameraUploadFile" + "photoUploadFile.getAbsolutePath(): " + photoUploadFile.getAbsolutePath() + " photoUploadFile.getPath(): "+photoUploadFile.getPath());
		}
		return photoUploadFile;
	}
	
	
	
	/**
	 * Needs a non-null session; "Qsync/" is made only when missing, but the per-server folder's
	 * mkdir is always called and its result alone decides the return value.
	 */
	public  static synchronized boolean createDefaultUploadExternalSystemDictories(QCL_Session session)
	{
		if(session == null)
			return false;
		DebugLog.log("session host: "+session.getServerHost());
		String createDic;
		createDic = "Qsync/";
		if(!FileController.isFileExist(createDic))
		{
			if(FileController.mkdir(createDic) == false)
			{
				return false;
			}
		}
		
		createDic = "Qsync/"+session.getServerName()+"/";
		if(FileController.mkdir(createDic) == false)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null, not an empty list, when nothing has been stored. Otherwise it returns one
	 * FileItem per non-empty source entry, with its size set from the file on disk.
	 */
	public static synchronized ArrayList<FileItem> getUploadFileList(Context context)
	{
		ArrayList<FileItem> fileList = new ArrayList<FileItem>();
		final String SharedPreferenceFileKey = "PreferencesUploadList";
		final String SharedPreferenceContentKey = "PreferencesUploadListContent";
		final String SharedPreferencePathKey = "PreferencesUploadListPath";
		final String SharedPreferenceNameKey = "PreferencesUploadListName";
		SharedPreferences saved = context.getSharedPreferences(SharedPreferenceFileKey, 0);
		String listSourContent = saved.getString(SharedPreferenceContentKey , "");
		String listPath = saved.getString(SharedPreferencePathKey , "");
		String listName = saved.getString(SharedPreferenceNameKey , "");
		
		int emptySourPathNum = 0;
		if(listSourContent.equals(""))
			return null;
		// String.split drops trailing empty strings, so "a--!--b--!--" gives ["a","b"] and the
		// final separator adds no entry.
		String[] splitContentString = listSourContent.split("--!--");
		// Path and name arrays are read at the same index as the content array, so each must hold
		// at least as many pieces as the content string.
		String[] splitPathString = listPath.split("--!--");
		String[] splitNameString = listName.split("--!--");
		for(int i=0;i<splitContentString.length;i++)
		{
			if(splitContentString[i].equals(""))
			{
				emptySourPathNum++;
				continue;
			}
			fileList.add(new FileItem(splitNameString[i], "", "", splitContentString[i], splitPathString[i]));
			// emptySourPathNum maps the split index to the list index: for content
			// "a--!----!--b--!--" the pieces are ["a","","b"], and at i=2 one empty was skipped,
			// so item 1 is updated. File.length() gives 0 for a missing file.
			fileList.get(i-emptySourPathNum).setSize(""+new File(splitContentString[i]).length());
		}
		return fileList;
	}
	
	public static synchronized String[] getGalleryPath() 
	{
		return defaultExternalPhotoPath;
	}
	
	/**
	 * The path is checked through FileController, while getGalleryAllFileList later resolves the
	 * same string against the external storage root.
	 */
	public static synchronized boolean checkGalleryExternalSystemDictories(String setPath) 
	{
		if(FileController.isFileExist(setPath))
			return true;
		else
			return false;
	}
	
	/**
	 * Returns null for directories and for files whose extension is in neither the photo nor the
	 * video map; photo types are checked first.
	 */
	public static FileItem convertToMediaFileItem(String path){
		File newMediaFile = null;
		String newMediaFileType = "";
		String newMediaFileName = "";
		newMediaFile = new File(path);
		String fileType="";
		if(newMediaFile.isDirectory()) {
			return null;
		}
		newMediaFileName = newMediaFile.getName();
		int dotPos = newMediaFileName.lastIndexOf('.');
		// An extension exists only when the dot is neither the first nor the last character.
		// "IMG_1.JPG" gives "jpg", but ".nomedia" and "clip." give "", which matches no type.
		if (0 < dotPos && dotPos < newMediaFileName.length() - 1) {
		    fileType = newMediaFileName.substring(dotPos + 1).toLowerCase();
		    DebugLog.log("local media file extension: "+ fileType);
		}
		if(CommonResource.PHOTO_TYPE_LIST.get(fileType) != null )
		{
			DebugLog.log("local photo file type: " + newMediaFileType);
			newMediaFileType = CommonResource.PHOTO_TYPE_LIST.get(fileType);
			return new FileItem(newMediaFileName, fileType, newMediaFileType, newMediaFile.getAbsolutePath(), newMediaFile.getParent());
		}
		else if(CommonResource.VIDEO_TYPE_LIST.get(fileType) != null )
		{
			DebugLog.log("local video file type: " + newMediaFileType);
			newMediaFileType = CommonResource.VIDEO_TYPE_LIST.get(fileType);
			return new FileItem(newMediaFileName, fileType, newMediaFileType, newMediaFile.getAbsolutePath(), newMediaFile.getParent());
		}
		return null;
	}

	/**
	 * Walks setPath under external storage recursively and collects photo and video files. It
	 * returns null when setPath does not exist. setPath should end with "/" because child paths
	 * are built by appending names to it.
	 */
	public static ArrayList<FileItem> getGalleryAllFileList(String setPath) 
	{
		ArrayList<FileItem> fileList = new ArrayList<FileItem>();
		if(checkGalleryExternalSystemDictories(setPath))
		{
			File externalPath = Environment.getExternalStorageDirectory();
			File photoPath = new File(externalPath, setPath);
			String fileType="";
			String fileName="";
			String fileMimeType="";
			for(File f: photoPath.listFiles())
			{
				if (f.isDirectory() == false)
				{
					fileName = f.getName();
					// each file is typed by its own extension only
					fileType = "";
					DebugLog.log("local photo file name: " + f.getName());
					int dotPos = fileName.lastIndexOf('.');
					if (0 < dotPos && dotPos < fileName.length() - 1) {
					    fileType = fileName.substring(dotPos + 1).toLowerCase();
					    DebugLog.log("local photo file extension: "+fileType);
					}
					if(CommonResource.PHOTO_TYPE_LIST.get(fileType) != null )
					{
						DebugLog.log("local photo file type:"+fileMimeType);
						fileMimeType = CommonResource.PHOTO_TYPE_LIST.get(fileType);
						// Both paths are built by joining strings with "/"; the parent value keeps
						// its trailing slash, unlike File.getParent() in the single-file methods.
						fileList.add(new FileItem(fileName, fileType, fileMimeType, photoPath.getAbsolutePath()+"/"+fileName, photoPath.getAbsolutePath()+"/"));
						DebugLog.log("add local photo file: " + photoPath.getAbsolutePath()+"/"+fileName);
					}
					else if(CommonResource.VIDEO_TYPE_LIST.get(fileType) != null )
					{
						DebugLog.log("local photo file type: "+fileMimeType);
						fileMimeType = CommonResource.VIDEO_TYPE_LIST.get(fileType);
						fileList.add(new FileItem(fileName, fileType, fileMimeType, photoPath.getAbsolutePath()+"/"+fileName, photoPath.getAbsolutePath()+"/"));
						DebugLog.log("add local video file: " + photoPath.getAbsolutePath()+"/"+fileName);
						
					}
				}
				else
				{
					// Thumbnail cache folders are skipped; every other subfolder is scanned with
					// its name and a "/" added to setPath, and its items are appended after this
					// folder's earlier files.
					if(!f.getName().equals(".thumbnails"))
					{
						DebugLog.log("local photo file name: " + f.getName());
						DebugLog.log("local photo file type: "+fileMimeType);
						fileList.addAll(getGalleryAllFileList(setPath + f.getName() + "/"));
					}
				}
			}
		}
		else
			return null;
		return fileList;
	}
	
	/**
	 * Same typing as convertToMediaFileItem, but first requires FileController.isPathFileExist to
	 * accept the path, and returns null otherwise.
	 */
	public static FileItem getGalleryMediaFileItem(String path) 
	{
		if(FileController.isPathFileExist(path))
		{
			File newMediaFile = null;
			String newMediaFileName = "";
			newMediaFile = new File(path);
			String fileType="";
			if(newMediaFile.isDirectory()) {
				return null;
			}
			newMediaFileName = newMediaFile.getName();
			DebugLog.log("local media file name: " + newMediaFile.getName());
			int dotPos = newMediaFileName.lastIndexOf('.');
			if (0 < dotPos && dotPos < newMediaFileName.length() - 1) {
			    fileType = newMediaFileName.substring(dotPos + 1).toLowerCase();
			    DebugLog.log("local media file extension: "+fileType);
			}
			String newMediaFileType = "";
			if(CommonResource.PHOTO_TYPE_LIST.get(fileType) != null )
			{
				newMediaFileType = CommonResource.PHOTO_TYPE_LIST.get(fileType);
				DebugLog.log("local photo file type: " + newMediaFileType);
				DebugLog.log("add local photo file: " + newMediaFile.getAbsolutePath());
				return new FileItem(newMediaFileName, fileType, newMediaFileType, newMediaFile.getAbsolutePath(), newMediaFile.getParent());
			}
			else if(CommonResource.VIDEO_TYPE_LIST.get(fileType) != null )
			{
				newMediaFileType = CommonResource.VIDEO_TYPE_LIST.get(fileType);
				DebugLog.log("local video file type: " + newMediaFileType);
				DebugLog.log("add local video file: " + newMediaFile.getAbsolutePath());
				return new FileItem(newMediaFileName, fileType, newMediaFileType, newMediaFile.getAbsolutePath(), newMediaFile.getParent());
			}
		}
		return null;
	}
	
	/**
	 * Accepts any existing file, typed by category rather than MIME type. The extension is the
	 * text after the last dot, and it is not lower-cased. With no dot, lastIndexOf gives -1, so
	 * the whole name is used: "notes" gives "notes" and "a.tar.gz" gives "gz".
	 */
	public static FileItem getPickFile(File file){
		if(file.exists()){
			
			String fileMimeType= "";
			DebugLog.log("local photo file type: " + fileMimeType);

			String type = filterType(file.getName().substring(file.getName().lastIndexOf(".")+1));
			FileItem pickFileItem = new FileItem(file.getName(), file.getName().substring(
			    file.getName().lastIndexOf(".")+1), type, file.getAbsolutePath(), file.getParent());
			
			DebugLog.log("add local photo file: " + file.getAbsolutePath()+"/"+file.getName());
			return pickFileItem;
		}
		return null;
	}
	
	/**
	 * Checks audio, then video, then photo, then document maps; the first map holding the
	 * extension wins, and "" means no category matched.
	 */
	private static String filterType(String fileType){
		if(CommonResource.AUDIO_TYPE_LIST.get(fileType) != null )
			return "audio";
		else if(CommonResource.VIDEO_TYPE_LIST.get(fileType) != null )
			return "video";
		else if(CommonResource.PHOTO_TYPE_LIST.get(fileType) != null )
			return "image";
		else if(CommonResource.DOCUMENT_TYPE_LIST.get(fileType) != null )
			return "document";
		else
			return "";
	}
	
	/**
	 * Removes the first literal occurrence of each value plus separator from its own string. Each
	 * string is searched on its own, so alignment holds only if the three values belong to the
	 * same stored entry.
	 */
	public static synchronized void deleteFromPreference(Context context,String selectNameString,String selectItemPathString,String selectItemOriginalPathString)
	{
		final String SharedPreferenceFileKey = "PreferencesUploadList";
		final String SharedPreferenceContentKey = "PreferencesUploadListContent";
		final String SharedPreferencePathKey = "PreferencesUploadListPath";
		final String SharedPreferenceNameKey = "PreferencesUploadListName";
		SharedPreferences saved = context.getSharedPreferences(SharedPreferenceFileKey, 0);
		String listPath = saved.getString(SharedPreferencePathKey , "");
		String listSourContent = saved.getString(SharedPreferenceContentKey , "");
		String listName = saved.getString(SharedPreferenceNameKey , "");
		// entries are matched literally, not as regular expressions
		listPath = listPath.replaceFirst(Pattern.quote(selectItemOriginalPathString+"--!--"), "");
		listSourContent = listSourContent.toString().replaceFirst(Pattern.quote(selectItemPathString.toString()+"--!--"), "");
		listName = listName.replaceFirst(Pattern.quote(selectNameString+"--!--"), "");
		
		//Save Date to SharedPreferences
		saved.edit().putString(SharedPreferencePathKey, listPath).commit();
		saved.edit().putString(SharedPreferenceContentKey, listSourContent).commit();
		saved.edit().putString(SharedPreferenceNameKey, listName).commit();
	}
	
	/**
	 * Removes the entry at a position among entries with a non-empty original path. It splits all
	 * three strings, drops empty path slots, blanks the chosen slot and rebuilds the strings
	 * without blank slots.
	 */
	public static synchronized void deleteFromPreference(Context context,int deleteIdx)
	{
		final String SharedPreferenceFileKey = "PreferencesUploadList";
		final String SharedPreferenceContentKey = "PreferencesUploadListContent";
		final String SharedPreferencePathKey = "PreferencesUploadListPath";
		final String SharedPreferenceNameKey = "PreferencesUploadListName";
		SharedPreferences saved = context.getSharedPreferences(SharedPreferenceFileKey, 0);
		String listPath = saved.getString(SharedPreferencePathKey , "");
		String listSourContent = saved.getString(SharedPreferenceContentKey , "");
		String listName = saved.getString(SharedPreferenceNameKey , "");
		String[] splitContentString = listSourContent.split("--!--");
		String[] splitPathString = listPath.split("--!--");
		String[] splitNameString = listName.split("--!--");
		// All three strings are cleared and rebuilt from the arrays, so anything beyond the
		// shortest array's length is not written back.
		listPath = listSourContent = listName = "";
		for(int i=0;i<splitPathString.length;i++)
		{
			if(splitPathString[i].equals(""))
			{
				splitPathString = removeString(splitPathString,i);
				splitContentString = removeString(splitContentString,i);
				splitNameString = removeString(splitNameString,i);
			}
		}
		// j is the shortest array length, so indexing all three arrays below j stays in bounds. An
		// index of j or more deletes nothing, but the strings are still rewritten.
		int j = Math.min(Math.min(splitPathString.length,splitContentString.length),splitNameString.length);
		if(deleteIdx<j)
		{
			splitPathString[deleteIdx] = ""; 
			splitContentString[deleteIdx] = "";
			splitNameString[deleteIdx] = "";
		}
		// With three entries and deleteIdx 1, slot 1 is blank, so only entries 0 and 2 are
		// appended again, each with its separator.
		for(int i=0;i<j;i++)
		{
			if(!splitPathString[i].equals(""))
			{
			listPath += splitPathString[i]+"--!--";
			listSourContent += splitContentString[i]+"--!--";
			listName += splitNameString[i]+"--!--";
			}
		}
		//Save Date to SharedPreferences
		saved.edit().putString(SharedPreferencePathKey, listPath).commit();
		saved.edit().putString(SharedPreferenceContentKey, listSourContent).commit();
		saved.edit().putString(SharedPreferenceNameKey, listName).commit();
	}
	
	/**
	 * Returns a new array one shorter, without the element at deleteIndex: ["a","","b"] with index
	 * 1 gives ["a","b"]. deleteIndex must lie within the array, or the result cannot hold the
	 * remaining elements.
	 */
	private static String[] removeString(String[] myStr,int deleteIndex)
	{
		String[] splitPathStringResult = new String[myStr.length - 1];

		for(int i=0,k=0;i<myStr.length;i++){

		if(deleteIndex>i) {
		splitPathStringResult[k] = myStr[i];
		k++;  
		}       
		else if(deleteIndex<i){
		splitPathStringResult[k] = myStr[i];
		k++; 
		}
		}
		return  splitPathStringResult;
	}
	
}
