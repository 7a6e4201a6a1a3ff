package com.zendavel.qsyncpro.nasfilelist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.ConfigDebugToast;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.component.FolderInfo;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.controller.FileController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.database.OfflineFileInfoDatabaseManager;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.mediaplayer.PhotoPlayerActivity;
import com.zendavel.qsyncpro.mediaplayer.VideoPlayerActivity;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class AdvancedSearchFileListFragment extends BaseFileListFragment implements
    MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {
        /**
         * Paging and scroll state are static, so they are shared by every instance and reset
         * whenever a folder is entered.
         */
        public static int showStart = 0;
		public static int showCount = 500;
		public static int resumePosition = -1;
		private static boolean FilterList = Boolean.valueOf(false);
		private LinkedList<FolderInfo> mLinkedCurrentFolderPath = new LinkedList<FolderInfo>();

		public AdvancedSearchFileListFragment.BackgroundOperationTask mBackgroundTask = null;

		/**ChromeCast Library**/
		private ChromeCastManager mCastManager = null;
		protected boolean mConnectCastManually = false;
	    boolean downloadFlag = false;
	    File downloadFile = null;
	    
		AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int index, long arg3) {
				ShowHideUpperMene(View.GONE);
				LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View dialogView = inflater.inflate(R.layout.hd_reading_progressbar, null);
				dialog = new Dialog(mActivity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setContentView(dialogView);
				fileIcon = (ImageView) dialog.findViewById(R.id.read_file_icon);
				fileName = (TextView) dialog.findViewById(R.id.read_file_name);
				progress = (ProgressBar) dialog.findViewById(R.id.read_file_progress);
				cancelBtn = (Button) dialog.findViewById(R.id.read_btn_cancel);

				progress.setMax(100);
				cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel also deletes the partial temp file named after the current item.
						downloadFlag = false;
						ListController.isloading = false;
						File file = FileController.getTempDirectoryFile(currentFile.getName());
						if (openThread != null) {
							openThread.interrupt();
						}
						openThread = null;
						file.delete();
						dialog.dismiss();
					}
				});
				// AdapterView positions count header rows, so subtract them to index into
				// mFileList. Taps past the list's end, such as a footer, are ignored.
				int pos = index - mListView.getHeaderViewsCount();
				FileItem fileItem;
				if (mFileList != null && pos < mFileList.size()) {
					DebugLog.log("index: " + index);
					fileItem = mFileList.get(pos);
					DebugLog.log("fileItem.getName(): " + fileItem.getName());
					if(null != fileItem){
						if (!fileItem.isFolderType()) {
							// Permission is read before the request. If it was already granted,
							// the callback does nothing and the tap carries on below.
							boolean hasStoragePermission = DynamicPermissionManager.getInstance().hasStoragePermission(mActivity);
							DynamicPermissionManager.getInstance().checkPermission(mActivity, 200, new QBU_DynamicPermissionCallback() {
								@Override
								public void onPermissionsGranted() {
									// Only after a fresh grant is the same tap replayed, with null
									// parent and view since they are unused. The file observer is
									// prepared then, too.
									if (!hasStoragePermission) {
										singleEvent.onItemClick(null, null, index, 0);
										SyncFileManager.getInstance(mActivity).prepareFileObserverThread("AdvancedSearchFileListFragment@1");
									}
								}

								@Override
								public void onPermissionsDenied(ArrayList<Integer> deniedRequestCodeList) {
									Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
								}
							});
							// Without permission, stop here; the replay from the grant callback
							// does the rest.
							if (!hasStoragePermission) return;
						}
						currentFile = fileItem;
						// The thread is only built here; this listener never starts it directly.
						// currentFile must be set first because the thread reads it.
						openThread = new Thread(new Runnable() {
							@Override
							public void run() {
								QCL_Server qcl_server = session.getServer();
								// Cancel clears downloadFlag, so a cancelled run only resets the
								// loading state and closes the dialog.
								if (downloadFlag) {
									updateProgress();
									// A file already held offline for this server and user is
									// opened from its local copy instead of downloading again.
									if (OfflineFileInfoDatabaseManager.getInstance().queryFileExist(qcl_server.getUniqueID(), qcl_server.getNASUid(), qcl_server.getNasUserId(), currentFile.getTargetPath(), currentFile.getName())) {
										FileItem fileItem = SyncProcessHelper.getInstance(mActivity).getOfflineFileInfo(currentFile.getTargetPath(), currentFile.getName(), qcl_server);
										downloadFile = new File(fileItem.getDownloadDestPath(), fileItem.getName());
									} else {
										downloadFile = ListController.downloadFilefromServer(mActivity, session, currentFile);
									}
									// A null result means the download failed, so loading is reset
									// and the dialog closed.
									if (downloadFile != null) dismissDialog.sendEmptyMessage(0);
									else{
										ListController.isloading = false;
										if (openThread != null) {
											openThread.interrupt();
										}
										dialog.dismiss();
									}
								}
								else{
									ListController.isloading = false;
									if (openThread != null) {
										openThread.interrupt();
									}
									dialog.dismiss();
								}
							}
						});

						// In content-picking mode, media and document types are always downloaded
						// whole, skipping the streaming branches below.
						if (SystemConfig.ACTION_GET_CONTENT == 1 &&
								(fileItem.getType().equals(CommonResource.AUDIO_TYPE) ||
										fileItem.getType().equals(CommonResource.PHOTO_TYPE) ||
										fileItem.getType().equals(CommonResource.VIDEO_TYPE) ||
										fileItem.getType().equals(CommonResource.DOCUMENT_TYPE))) {
							// no streaming mechanism
							if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
								Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
								return;
							}
							if (!CommonResource.hasAvailableSize(mActivity, currentFile.getName(), currentFile.getSize()))
								return;
							if (CommonResource.isFileSizeOverLimitation(mActivity, currentFile))
								return;
							startOpenThread();
							return;
						}

						if (CommonResource.isFolderType(fileItem.getType())) {
							String rootpath = CommonResource.getCurrentSearchFolderPath();
							String targetPath = fileItem.getTargetPath();
							// Only the part below the search root is split into breadcrumbs.
							// Example: root "/Public" and target "/Public/a/b" give "/a/b".
							targetPath = SyncUtils.formatConcatOverlapping(rootpath, targetPath);

							if (targetPath != null){
								if (targetPath.indexOf(rootpath)>=0){
									StringBuilder resppath =  new StringBuilder(targetPath);
									String relpath = resppath.replace(0, rootpath.length(),"").toString();
									targetPath = relpath;
								}
								if (SyncUtils.isStringNotEmpty(targetPath)) {
									String[] names = targetPath.split("/");
									for (int i = 0; i < names.length; i++) {
										// Segments are appended after whatever entries the path
										// list already holds.
										mLinkedCurrentFolderPath.add(new FolderInfo("/" + names[i], "/" + names[i], CommonResource.FOLDER_TYPE));
									}
								}
							}

							mLinkedCurrentFolderPath.add(new FolderInfo("/" + fileItem.getName(), "/" + fileItem.getName(), CommonResource.FOLDER_TYPE));
							CommonResource.setCurrentSearchFolderPath(mLinkedCurrentFolderPath);
							CommonResource.setAdvancedSearchLocation(CommonResource.getCurrentSearchFolderPath());
							// Start the new folder's listing from the first page of 500 with no
							// saved scroll position.
							showStart = 0;
							showCount = 500;
							resumePosition = -1;
							// Cancel any running listing so its result cannot overwrite the new
							// folder's items.
							if (mBackgroundTask != null) {
								mBackgroundTask.cancel(true);
								mBackgroundTask = null;
							}
							FilterList = false;
							BackgroundOperationTask mBackgroundTask = new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null);
							mBackgroundTask.execute("doListItemsInCurrentPath");

								}else if (fileItem.getType().equals(CommonResource.AUDIO_TYPE) &&
											(Build.VERSION.SDK_INT > 10 || !session.getSSL().equals("https://")) ) {
										if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
											Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
											return;
										}
										if (CommonResource.checkFileSupportStreaming(fileItem)) {
											// With manual casting, playback waits until the cast
											// app connects. currentFile is kept for the wait
											// dialog.
											if (mConnectCastManually){
												if (!mCastManager.isApplicationConnected()){
													currentFile = fileItem;
													showWaitCastProcessDlg(CommonResource.AUDIO_TYPE);
													return;
												}
											}
											gotoAudioPlayer();
										}else {
											streamingAudioWithOtherApps();
										}
							}
								else if (fileItem.getType().equals(CommonResource.PHOTO_TYPE)) {
										if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
											Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
											return;
										}
										ArrayList<FileItem> mPhotoList = ListController.getPhotoList(mFileList);
										PhotoPlayerActivity.setPhotoList(mPhotoList, fileItem);

										/*********Google ChromeCast *************/
										IServer mIServerCallback = ((IServer) mActivity);
										QCL_Server qcl_server = mIServerCallback.getServer();
										String deviceId = "";
										if(qcl_server!=null)
											deviceId = qcl_server.getUniqueID();
										else if(session != null && session.getServer() != null)
											deviceId = session.getServer().getUniqueID();

										// The photo list goes to the playback manager before the
										// cast check, so a cast session gets it even while waiting
										// to connect.
										if(mPhotoPlayerManager != null)
											mPhotoPlayerManager.playbackSongList(mPhotoList, currentFile, mCastManager.isApplicationConnected(), deviceId, 1);

										if (mConnectCastManually){
											if (!mCastManager.isApplicationConnected()){
												showWaitCastProcessDlg(CommonResource.PHOTO_TYPE);
												return;
											}
										}
										/*********Google ChromeCast *************/
										gotoPhotoPlayer();
							}
								else if (fileItem.getType().equals(CommonResource.VIDEO_TYPE)) {
									if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
										Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
										return;
									}

									// Firmware older than 3.8.0 cannot transcode, so the user is
									// offered download-and-open instead.
									if (!QCL_FirmwareParserUtil.validNASFWversion("3.8.0", session.getFirmwareVersion())) {
										/**No download, not support transcoding**/
										showConfirmDownloadAndOpenDialog();
										return;
									}

									// Example: "...?func=download&..." becomes
									// "...?func=get_viewer&..." for streaming.
									final String videoPath = fileItem.getPath().replace("func=download", "func=get_viewer");
									fileItem.setHttpPath(videoPath);
									DebugLog.log("videoPath: " + videoPath);
									VideoPlayerActivity.setVideoFile(fileItem, session);

									if (CommonResource.checkFileSupportStreaming(fileItem)) {
										try {
											Intent videoViewerIntent = new Intent();
											String videoTranscodingPath = CommonResource.getTranscodingFilePath(fileItem, SystemConfig.VIDEO_QUALITY_RULE);
											Uri videoTranscodingPathUri = Uri.parse(videoTranscodingPath);
											// currentFile is the same object as fileItem, so this
											// replaces the viewer path just set with the
											// transcoding path.
											currentFile.setHttpPath(videoTranscodingPath);
											if (mConnectCastManually){
												if (!mCastManager.isApplicationConnected()){
													currentFile = fileItem;
													showWaitCastProcessDlg(CommonResource.VIDEO_TYPE);
													return;
												}
											}
											CommonResource.startOnlineVideoStreamingProcess(mActivity, session, currentFile);
										} catch (Exception ex) {
											DebugLog.log(ex);
											// This message means no installed player matched the
											// intent, so the user gets a hint to install one.
											if (ex.getMessage().contains("No Activity found to handle Intent")) {
												Toast.makeText(mActivity, getString(R.string.str_please_check_you_have_appropriate_video_player), Toast.LENGTH_LONG).show();
											}
											DebugLog.logE("error: " + ex.getMessage());
										}
									} else {
										startOpenThread();
									}

								} else if (fileItem.getType().equals(CommonResource.DOCUMENT_TYPE)) {
									if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
										Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
										return;
									}

									startOpenThread();
								} else {
									// Other types need network, enough free space and a size
									// within the limit before downloading.
									if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
										Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
										return;
									}

									if (!CommonResource.hasAvailableSize(mActivity, currentFile.getName(), currentFile.getSize()))
										return;

									if (CommonResource.isFileSizeOverLimitation(mActivity, currentFile))
										return;

									startOpenThread();
								}
							}
					}
				}
		}; // end singleEvent
	/**
	 * Shown only when the exception has a message. Any "response" string in the message data is
	 * appended.
	 */
	public Handler serverRequestFailedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Exception e = (Exception) msg.obj;
			if (e != null && e.getMessage() != null){
				String errorMessage = getString(R.string.error_generic) + e.getMessage(); 
				Bundle bundle = msg.getData();
				if(bundle != null){
					String response = bundle.getString("response");
					if(response != null){
						errorMessage += " response: " + response;
					}
				}
				ConfigDebugToast.show(mActivity, errorMessage, Toast.LENGTH_LONG);
				DebugLog.log(errorMessage);
			}
		}
	};
   	public Handler pathExistsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(mActivity, getString(R.string.str_file_exists), Toast.LENGTH_LONG).show();
		}
	};
				private Handler progressHandler = new Handler();
	private AbsListView.OnScrollListener scrollEvent = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: first visible row 9 stores 10. At the top, -1 means no position to restore.
			if (firstVisibleItem > 0) {
				resumePosition = firstVisibleItem + 1;
			} else {
				resumePosition = -1;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView arg0, int arg1) {
		}
	};
	/**
	 * A long press enters multi-select and toggles the pressed item. Returning true keeps a normal
	 * click from following.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			mOnItemLongClickListener.onItemLongClick(0, null);
			onUpdateItemCheckedStatusEvent.onItemClick(parent, view, position, id);
			return true;
		}
	};

		private Dialog dialog;
	private ImageView fileIcon;
	private TextView fileName;
	private ProgressBar progress;
	private Button cancelBtn;
	private Thread openThread;
	private FileItem currentFile;
}
