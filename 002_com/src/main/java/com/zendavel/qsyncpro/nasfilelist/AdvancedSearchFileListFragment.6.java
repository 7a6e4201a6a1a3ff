package com.zendavel.qsyncpro.nasfilelist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.AudioPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.PhotoPlayerActivity;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

public class AdvancedSearchFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener
{
	/**
	 * Static, so the values are shared by every instance of this fragment.
	 */
	public static int cacheCount;
	public static int totalItem;
	private	MimeTypes		mMimeTypes;
	private ProgressBar progress;
	private ImageView fileIcon;
	private TextView fileName;
	private Dialog dialog;
	private FileItem currentFile;
	int temp;
    /**
     * Created with the fragment's thread looper, so progress updates run on that thread.
     */
    private Handler progressHandler = new Handler();
	boolean downloadFlag = false;

	private ActionMode mActionMode = null;
	private int mSelectCount = 0;

	private ChromeCastManager mCastManager = null;

	private Thread openThread;

	private boolean mCancelClickItemCastProcess = false;

	private String	mSelectItemType = "";

	public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			// Any key sets the cancel flag and drops the chosen file, not only Back; returning
			// false leaves the key to the dialog's default handling.
			mCancelClickItemCastProcess = true;
			currentFile = null;
			return false;
		}
	}

	private void startOpenThread(){
		SyncUtils.checkStoragePermission(mActivity, new QBU_DynamicPermissionCallback(){

			@Override
			public void onPermissionsGranted() {
				// Assumes currentFile and the dialog views are already set before the permission
				// check; this callback dereferences them without null checks.
				fileIcon.setImageResource(MultiIconUtil.iconfilter(currentFile));
				fileName.setText(currentFile.getName());
				progress.setProgress(0);
				dialog.show();
				downloadFlag = true;
				ListController.isloading = true;
				// A Thread can be started only once, so openThread must be a fresh Thread each
				// time this grant callback can run.
				if (openThread != null) openThread.start();
			}

			@Override
			public void onPermissionsDenied(ArrayList<Integer> deniedPermissionIndex) {
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
			}
		});

	}
	private Runnable update_progress = new Runnable()
	{
		@Override
		public void run()
		{
			updateProgress();
		}
	};
	private void updateProgress()
	{
		temp = ListController.getProgress();
		progress.setProgress(temp);
		// Re-posts itself every 300 ms while downloadFlag is true, so polling stops only when that
		// flag is cleared elsewhere.
		if(downloadFlag)
			progressHandler.postDelayed(update_progress, 300);
	}

	private void gotoPhotoPlayer()
	{
		if(currentFile == null)
		{
			return;
		}
		else
		{
      Intent intent = new Intent();
			intent.putExtra("server", ((IServer)mActivity).getServer());
			intent.putExtra("session", session);
			intent.setClass(mActivity, PhotoPlayerActivity.class);
			startActivity(intent);
		}
	}



	private void gotoAudioPlayer() {
		if ( currentFile == null )
		{
			return;
		}
		else
		{
			boolean sameAudioList = false;
			if ( mAudioPlayerManager != null && mAudioPlayerManager.iSamesAudio(currentFile) )
			{
				sameAudioList = true;
			}
			// Same list already playing, so the player is only brought forward and its queue is
			// left as is.
			if ( sameAudioList ) //same list, direct go to playing view.
			{
				Intent intent = new Intent(mActivity, AudioPlayerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				startActivity(intent);
			}
			else
			{
				ArrayList<FileItem> audioList = ListController.getAudioList(mFileList);
				AudioPlayerActivity.setAudioList(audioList, currentFile);

				// add to playback list
				String uniqueId = "";
				// Prefers the activity's server ID, then the session's server, and stays empty if
				// neither exists.
				QCL_Server tmpServer = ((IServer)mActivity).getServer();
				if(tmpServer != null)
					uniqueId = tmpServer.getUniqueID();
				else if(session != null && session.getServer() != null)
					uniqueId = session.getServer().getUniqueID();

				if ( mAudioPlayerManager != null ) {
					mAudioPlayerManager.playbackSongList(audioList, currentFile, mCastManager.isApplicationConnected(), uniqueId, 3);
				}

				Intent intent = new Intent();
				intent.setClass(mActivity, AudioPlayerActivity.class);
				intent.putExtra("server", tmpServer);
				intent.putExtra("session", session);
				startActivity(intent);
			}
		}
	}
	private void gotoVideoPlayer()
	{
		VideoInfo videoInfo = new VideoInfo(0, false);
		// Media URL and duration both use path + "/" + name, and duration is read from a local
		// file at that location.
		videoInfo.setMediaURL(currentFile.getPath()+"/"+currentFile.getName());
		currentFile.setDuration(String.valueOf(FileUtils.getLocalFileDuration(currentFile.getPath()+"/"+currentFile.getName())));
		CommonResource.showVideoPlayerSelectDlg(getActivity(), null, currentFile, videoInfo);
	}

	private void showWaitCastProcessDlg(String selectItemType){
		// Remembers the item type and clears any earlier cancel before a new wait starts.
		mSelectItemType = selectItemType;
		mCancelClickItemCastProcess = false;
		String dialogMessage = mActivity.getResources().getString(R.string.connecting);
    	mCastProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), dialogMessage, false, new ProgressDlgOnKeyListener());
    	// message 1 shows the waiting dialog
    	mCastProgressHandler.sendEmptyMessage(1);
	}
	private void getMimeTypes()
	{
		MimeTypeParser mtp = new MimeTypeParser();
		XmlResourceParser in = getResources().getXml(R.xml.mimetypes);
		// A missing or unparsable mimetypes resource is fatal; openFile, sendFile and streaming
		// all look up MIME types in mMimeTypes.
		try {
			mMimeTypes = mtp.fromXmlResource(in);
		} catch (XmlPullParserException e) {
			Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
			throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
		} catch (IOException e) {
			Log.e("", "PreselectedChannelsActivity: IOException", e);
			throw new RuntimeException("PreselectedChannelsActivity: IOException");
		}
	}
	public static int getCacheCount() {
		return cacheCount;
	}

	public static void setCacheCount(int cacheCount) {
		AdvancedSearchFileListFragment.cacheCount = cacheCount;
	}

	public static void setTotal(int total)
	{
		totalItem = total;
	}
	private void setPath()
	{
		int[] currentPathId ={R.id.CurrentPath,R.id.CurrentPath2,R.id.CurrentPath3,R.id.CurrentPath4};
		String NowPath = SyncUtils.ReplaceQsync(CommonResource.getCurrentSearchFolderDisplayPath());

		if(NowPath.contains("/.Qtf_TeamFolder")){
			NowPath = NowPath.replace("/.Qtf_TeamFolder", "/" + getString(R.string.accepted_team_folder));
		}

		if(NowPath == null || NowPath.length()<= 0)
			NowPath = "/";
		// Leading "/" yields an empty first segment: "/a/b" splits to ["", "a", "b"], and "/"
		// alone splits to an empty array, which is why label 0 is always shown.
		String[] arrPath = NowPath.split("/");
		for(int ii=0;ii<currentPathId.length;ii++){
			TextView currentPath = (TextView)mRootView.findViewById(currentPathId[ii]);
			if(ii==0 || (arrPath.length > 0 && ii < arrPath.length)){
				currentPath.setVisibility(View.VISIBLE);
				// Only the last shown segment, the current folder, is not focusable.
				if(ii<arrPath.length-1){
					currentPath.setFocusable(true);
				}else{
					currentPath.setFocusable(false);
				}
				// More segments than labels: "/a/b/c/d/e" gives 6 parts, so the four labels show
				// b, c, d, e and the root view is hidden.
				if(currentPathId.length<arrPath.length){
					// only the last segments fit, show the tail of the path
					currentPath.setText(arrPath[arrPath.length-currentPathId.length+ii]);
					if(ii==0){
						currentPath.setVisibility(View.VISIBLE);
						View test = mRootView.findViewById(R.id.RootPath);
						test.setVisibility(View.GONE);
						test.setFocusable(false);
					}
					if(ii<currentPathId.length-1){
						currentPath.setFocusable(true);
					}else{
						currentPath.setFocusable(false);
					}
				}else if(ii==0){
					currentPath.setText("/");
					currentPath.setVisibility(View.GONE);
					currentPath.setFocusable(false);
					View test = mRootView.findViewById(R.id.RootPath);
					test.setVisibility(View.VISIBLE);
					test.setFocusable(true);
				}else{
					currentPath.setText(arrPath[ii]);
				}
			}else{
				currentPath.setVisibility(View.INVISIBLE);
				currentPath.setFocusable(false);
			}
		}

	}
	private Handler mCastProgressHandler;
	private void streamingAudioWithOtherApps() {
		if (currentFile != null) {
			final Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri;
			// Swaps the download request for the viewer request so the external app gets a
			// streamable link; the result is also stored as the item's HTTP path.
			String http_link = currentFile.getPath().replace("func=download", "func=get_viewer");
			currentFile.setHttpPath(http_link);
            uri = QCL_Uri.parse(currentFile.getHttpPath(), getContext(), intent);
            ConfigDebugToast.show( mActivity, "http Link: " + currentFile.getHttpPath(), Toast.LENGTH_LONG);
            //启动Intent，跳转到播放视图
            DebugLog.log("currentFile.getPath(): " + currentFile.getPath());
            DebugLog.log("currentFile.getHttpPath(): " + currentFile.getHttpPath());

            intent.setDataAndType(uri, mMimeTypes.getMimeType(currentFile.getName()));
			startActivity(intent);
		}
	}
	private void selectCountChanged(int numberSelected)
	{
	    if(mActionMode == null)
	    { return; }
		mSelectCount = numberSelected;
		// Zero or fewer selected clears the title instead of showing "0".
		mActionMode.setTitle(mSelectCount <= 0 ? null : String.valueOf(mSelectCount));
		mActionMode.invalidate();
	}
	private void openFile(File file)
	{
		if (!file.exists())
		{
			Toast.makeText(mActivity, R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(QCL_Uri.fromFile(file, getContext(), intent), mMimeTypes.getMimeType(file.getName()));

		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, R.string.application_not_available, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
	}
	private void sendFile(File file)
	{
		// Files over 20,000,000 bytes are not shared.
		if (file.length() > 20000000)
		{
			Toast.makeText(mActivity, R.string.over20m, Toast.LENGTH_SHORT).show();
			return;
		}

		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType(mMimeTypes.getMimeType(file.getName()));
		sendIntent.putExtra(Intent.EXTRA_TEXT ,getResources().getString(R.string.share_Title)+" - "+file.getName());
		sendIntent.putExtra(Intent.EXTRA_SUBJECT ,getResources().getString(R.string.share_Title)+" - "+file.getName());
		sendIntent.putExtra(Intent.EXTRA_STREAM, QCL_Uri.fromFile(file, getContext(), sendIntent));
		Intent intent = Intent.createChooser(sendIntent, getString(R.string.menu_send));

		try
		{
			startActivity(intent);
		}
		catch(ActivityNotFoundException e)
		{
			Toast.makeText(mActivity, R.string.send_not_available, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
	}
	private void deleteFileOrFolder(File file)
	{
		// Deletion runs in RecursiveDeleteTask rather than on this call.
		new RecursiveDeleteTask().execute(new Object[] {file});
	}
	private void renameFileOrFolder(File file, String newName)
	{
		// A name with no dot gets the old file's extension appended, so renaming "photo.jpg" to
		// "holiday" keeps the extension of "photo.jpg".
		if (newName != null && newName.length() > 0 && newName.lastIndexOf('.') < 0)
		{
			// filename user supplied does not have extension
			// make the file get the old extension
			newName += FileUtils.getExtension(file.getName());
		}

		String path = file.getAbsolutePath();
		// New file goes in the same folder, taken from the text before the last '/'.
		int i = path.lastIndexOf('/');

		File newFile = FileUtils.getFile(path.substring(0, i), newName);

		rename(file, newFile);
	}
	private void rename(File oldFile, File newFile)
	{
		int msgId = R.string.renameSuccessful;
		// The list is refreshed only when renameTo succeeds; a failure picks its message from
		// whether the target is a folder.
		if (oldFile.renameTo(newFile))
		{
			enterRefreshEvent.onClick(null);
		}
		else
		{
			if (newFile.isDirectory())
				msgId = R.string.error_renaming_folder;
			else
				msgId = R.string.error_renaming_file;
		}

		Toast.makeText(mActivity, msgId, Toast.LENGTH_SHORT).show();
	}
	@Deprecated
	private void showDeleteMultiFileDialog()
	{
	    final Hashtable<Integer,Boolean> checkedItems = getSelectItemPosition();

	    int checkItemCount = 0;
	    // Entries can be false for deselected positions, so only true values count; keys are
	    // indexes into mFileList.
	    for(Integer key:checkedItems.keySet()){
	        if(checkedItems.get(key))
	        checkItemCount += 1;
	    }
	    if(checkItemCount == 0) return;
		String message = null;
		// One item names the file in the prompt; more show only the count.
		if(checkItemCount == 1){
	        for(Integer key:checkedItems.keySet()){
	            if(checkedItems.get(key))
	            {
	                FileItem fi = mFileList.get(key);
	                message = getString(R.string.really_delete, fi.getName());
	                break;
	            }
	        }
		}else{
			message = getString(R.string.really_delete_multiselect, String.valueOf(checkItemCount));
		}

		new AlertDialog.Builder(mActivity)
		.setTitle(message)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
				deleteMultiFile(checkedItems);

				if(mActionMode != null)
				{
				    mActionMode.finish();
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		})
		.create()
		.show();
	}
	private void deleteMultiFile(Hashtable<Integer,Boolean> checkItemPosition) {
    if(checkItemPosition == null || checkItemPosition.size() <= 0) return;
	    LinkedList<File> deleteList = new LinkedList<File>();
				for(Integer key:checkItemPosition.keySet()){
			        // False entries are skipped, and if none remain no delete task is started.
			        if(!checkItemPosition.get(key)) continue;
			        FileItem fi = mFileList.get(key);
		            File deleteFile = FileUtils.getFile(fi.getPath(), fi.getName());
			        deleteList.add(deleteFile);
				}
				if(deleteList.size() <= 0) return;
				RecursiveDeleteTask task = new RecursiveDeleteTask();
				task.execute(deleteList);

	}

}
