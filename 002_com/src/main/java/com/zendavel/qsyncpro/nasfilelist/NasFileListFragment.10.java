package com.zendavel.qsyncpro.nasfilelist;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.common.backgroundtask.StatusUpdateListener;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qsyncpro.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qsyncpro.common.util.CacheParse;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.controller.NasDaemonTaskState;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.jsonTypeRef.qbox_get_sync_log;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncProcessHelper;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferExTask;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.zendavel.qsyncpro.transferstatus.TransferStatusDefineValue;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class NasFileListFragment extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener {

	private boolean refreshFlag = false;

	private StatusUpdateListener mDeleteStatusListener;

	public Handler noNetworkHandler;
	public Handler serverRequestFailedHandler;
	public Handler pathExistsHandler;
	public Handler mQuotaLimitExceededHandler;
	public Handler mReadDeleableHandler;

	/**
	 * Operations are looked up by name in mOperationMap. Deletion, rename and add folder all end
	 * by invoking "doListItemsInCurrentPath" with no null check, so that entry must be registered
	 * before any of them runs.
	 */
	public interface doBackgroundOperation {
		void invoke();
	}

	/**
	 * Runs one named file operation off the UI thread. Its arguments come from mBundle, and
	 * mErrorCode set to 1 marks a failure code of 4 from deletion or folder creation.
	 */
	private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {

		private Bundle mBundle = null;
		private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<String, doBackgroundOperation>();
		private ArrayList<FileItem> mTaskFileList = null;
		private int mErrorCode = 0;

		private String mCreateNewFolderNameTemp = "";
		private QBW_CommandResultController mCommandResult = new QBW_CommandResultController();


		/**
		 * Reads the Bundle keys multiDeletePaths, multiDeleteNames, itemTypes and display_path.
		 * Every name is deleted under multiDeletePaths.get(0) only, and itemTypes must line up
		 * index by index with multiDeleteNames. An empty path list throws and lands in the catch
		 * below, which skips the refresh.
		 */
		private class doMultipleDeletion implements doBackgroundOperation {
			@Override
			public void invoke() {
				try {
					if (BackgroundOperationTask.this.mBundle != null) {
						ArrayList<String> multiDeletePaths = BackgroundOperationTask.this.mBundle.getStringArrayList("multiDeletePaths");
						ArrayList<String> multiDeleteNames = BackgroundOperationTask.this.mBundle.getStringArrayList("multiDeleteNames");
						ArrayList<String> itemTypes = BackgroundOperationTask.this.mBundle.getStringArrayList("itemTypes");
						String displayPath = BackgroundOperationTask.this.mBundle.getString("display_path");
						String deletePath = multiDeletePaths.get(0);

						NasDaemonTaskState state = new NasDaemonTaskState();

						state = ListController.multiDelete(getContext(), session, multiDeletePaths.get(0), multiDeleteNames, multiDeleteNames.size(), serverRequestFailedHandler);

						// Status 4 sets mErrorCode to 1, and only 1 or 6 starts the background
						// delete and the local cleanup. Every status, including failures, still
						// refreshes the list.
						if (state.getStatus() == 4) {
							BackgroundOperationTask.this.mErrorCode = 1;
						} else if (state.getStatus() == 1 || state.getStatus() == 6) {
							// remove cached listing of the delete path
							CacheParse.deleteCache(NasFileListFragment.this.mActivity.getCacheDir() + "/" + URLEncoder.encode(deletePath, "UTF-8"));

							// The server finishes the delete asynchronously under state.getPid(),
							// so progress is tracked by BackgroundTaskManager rather than awaited
							// here.
							BackgroundDeleteTask bgTask = new BackgroundDeleteTask.Builder()
									.setContext(getContext())
									.setSession(session)
									.setStartTime(QCL_HelperUtil.getDateTimeNow())
									.setPid(state.getPid())
									.setSource(deletePath)
									.setFileList(multiDeleteNames)
									.build();

							BackgroundTaskManager.getInstance().add(bgTask);
							// The listener is attached before polling starts, so the first status
							// update already reaches this fragment.
							BackgroundTaskManager.getInstance().setStatusUpdateListener(NasFileListFragment.this.mDeleteStatusListener, true);
							BackgroundTaskManager.getInstance().startUpdateStatus();

							// for offline
							QCL_Server qclServer = session.getServer();
							SyncFileManager sfManager = SyncFileManager.getInstance(NasFileListFragment.this.mActivity);
							TransferManager transferManager = TransferManager.getInstance();

							int size = multiDeleteNames.size();
							// Paths inside a folder-sync remote folder queue one local delete per
							// item. Any other path falls back to cancelling offline copies in one
							// batch.
							boolean isFolderSyncRemoteFolder = FolderSyncPairManager.getInstance(getContext()).isFolderSyncRemoteFolder(qclServer.getUniqueID(), deletePath);
							if (isFolderSyncRemoteFolder) {
								for (int i = 0; i < size; ++i) {
									String fileName = multiDeleteNames.get(i);

									SyncProcessHelper.getInstance(NasFileListFragment.this.mActivity).removeOfflineFileInfo(false, deletePath, fileName, qclServer, false);
									SyncProcessHelper.getInstance(NasFileListFragment.this.mActivity).removeSyncedViewInfo(deletePath, fileName, qclServer);

									FileItem fileItem = new FileItem();
									fileItem.setServerUniqueId(qclServer.getUniqueID());
									String type = itemTypes.get(i);

									String path = deletePath;
									// A folder item carries its own formatted directory as target
									// path and an empty name. A file item keeps the parent as
									// target path and carries its name.
									if (CommonResource.isFolderType(type)) {
										path = SyncUtils.formatDir(SyncUtils.formatPath(deletePath, fileName));
										fileItem.setTargetPathAndDisplayPath(path, displayPath);
										fileItem.setName("");
									} else {
										path = SyncUtils.formatPath(deletePath, fileName);
										fileItem.setTargetPathAndDisplayPath(deletePath, displayPath);
										fileItem.setName(fileName);
									}
									fileItem.setType(type);
									// The item no longer exists on the server, so size is fixed at
									// "0" and the time is the moment of deletion.
									fileItem.setSize("0");
									fileItem.setTime(String.valueOf(System.currentTimeMillis()));

									DebugLog.log("[SYNC] - doMultipleDeletion, path:" + path + fileName);
									sfManager.uploadFileToRemoteFolderSyncDirectory("doMultipleDeletion_NasFileList", transferManager, qclServer, path, fileItem,
											TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, TransferStatusDefineValue.ActionTodo.DELETE_AT_LOCAL);
								}
							} else {
								// parse path list and file name list to create list of file item
								SyncFileManager.getInstance(NasFileListFragment.this.mActivity).doCancelMultipleOffline(multiDeletePaths, multiDeleteNames, itemTypes, qclServer, size);

							}
						}
						// Refresh current path list
						mOperationMap.get("doListItemsInCurrentPath").invoke();
					}
				} catch (Exception e) {
					// Any exception, such as a missing Bundle list, is only logged, and the list
					// is not refreshed.
					DebugLog.log(e);
				}
			}
		}

		/**
		 * Expects renamePath, renameOldFile and renameNewFile, plus itemTypes as a single string
		 * here rather than a list. If any of the first three is null, nothing is renamed and no
		 * refresh or toast follows.
		 */
		private class doRenamePath implements doBackgroundOperation {
			@Override
			public void invoke() {
				try {
					if (BackgroundOperationTask.this.mBundle != null) {
						String renamePath = BackgroundOperationTask.this.mBundle.getString("renamePath");
						String oldName = BackgroundOperationTask.this.mBundle.getString("renameOldFile");
						String newName = BackgroundOperationTask.this.mBundle.getString("renameNewFile");
						String itemType = BackgroundOperationTask.this.mBundle.getString("itemTypes");
						boolean bFolder = CommonResource.isFolderType(itemType);

						QCL_Server qclServer = session.getServer();

						if (renamePath != null && oldName != null && newName != null) {
							String oldPath;
							String newPath;

							if (bFolder) {
								oldPath = SyncUtils.formatDir(SyncUtils.formatPath(renamePath, oldName));
								newPath = SyncUtils.formatDir(SyncUtils.formatPath(renamePath, newName));
							} else {
								oldPath = SyncUtils.formatPath(renamePath, oldName);
								newPath = SyncUtils.formatPath(renamePath, newName);
							}

							// A folder is checked by its own path, and a file by its parent
							// directory.
							String targetFilePath = bFolder ? oldPath : renamePath;
							// This is evaluated before the server rename, while the old path is
							// still the one on the server.
							boolean isHandlePush2FolderSyncPath = SyncFileManager.getInstance(NasFileListFragment.this.mActivity).shouldHandleLocalEventToRemoteFolderSyncDirectory(qclServer, targetFilePath);

							int result = ListController.rename(session, renamePath, oldName, newName, serverRequestFailedHandler);
							if (result == 1) {
								// sync file
								if (isHandlePush2FolderSyncPath) {
									qbox_get_sync_log.Data data = new qbox_get_sync_log.Data(bFolder, 11, oldPath, newPath, "", TransferTaskParam.SyncType.FOLDER_SYNC);

									data.setRemoteLogId();
									FolderSyncManager.getInstance(NasFileListFragment.this.mActivity).insertEventLogToDb("NasFileList.doRenamePath", data, qclServer.getUniqueID());
								} else {
									String offlineFilePath;
									if (bFolder) {
										offlineFilePath = SyncFileManager.getInstance(NasFileListFragment.this.mActivity).renameOfflineFolder(renamePath, oldName, newName, qclServer);
									} else {
										offlineFilePath = SyncFileManager.getInstance(NasFileListFragment.this.mActivity).renameOfflineFile(renamePath, oldName, newName, qclServer);
									}

									// file item
									FileItem fileItem = FileItem.newFileItem(bFolder, offlineFilePath, SyncUtils.formatPath(bFolder, renamePath, newName));
									fileItem.setServerUniqueId(session.getServer().getUniqueID());
									QCL_File offline = new QCL_File(NasFileListFragment.this.mActivity, offlineFilePath);
									// The size is only set when the local copy exists, and a
									// folder always reports "0".
									if (offline.exists()) {
										long length = offline.length();
										String size = bFolder ? "0" : String.valueOf(length);
										fileItem.setSize(size);
									}

									if(!offlineFilePath.isEmpty()) {
										FileUpdateCenterFragment.LogDisplayAction rAction = fileItem.isFolderType() ? FileUpdateCenterFragment.LogDisplayAction.FOLDER_RENAMED : FileUpdateCenterFragment.LogDisplayAction.FILE_RENAMED;
										TransferExTask.insertLogToFileUpdateCenter(NasFileListFragment.this.mActivity,
												TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, // type code
												fileItem,
												qclServer,
												2, // status
												TransferStatusDefineValue.ActionTodo.RENAME, // action
												rAction.ordinal(), // log type
												TransferTaskParam.SyncType.OFFLINE_BROWSE.ordinal(), // sync type
												null);
									}
								}
							}

							// The wait, refresh and toast run whether or not the rename succeeded.
							Thread.sleep(3000);

							// Refresh current path list
							mOperationMap.get("doListItemsInCurrentPath").invoke();

							// Show a toast when the rename did not succeed
							int status = result;
							NasFileListFragment.this.mActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// The activity may have been destroyed during the three-second
									// wait.
									if (NasFileListFragment.this.mActivity != null && !NasFileListFragment.this.mActivity.isDestroyed()) {
										// 4 shows the permission message, any other value but 1
										// shows the generic failure, and success shows nothing.
										if (status == 4) {
											Toast.makeText(NasFileListFragment.this.mActivity, getString(R.string.str_permission_denied), Toast.LENGTH_LONG).show();
										} else if (status != 1) {
											Toast.makeText(NasFileListFragment.this.mActivity, getString(R.string.qcl_fail_to_rename), Toast.LENGTH_LONG).show();
										}
									}
								}
							});
						}
					}
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		}

		/**
		 * Single-item delete using the deletePath and deleteFile keys. Unlike the multiple
		 * deletion, the list is only refreshed when the status is 1 or 6.
		 */
		@Deprecated
		private class doDeletePath implements doBackgroundOperation {
			@Override
			public void invoke() {
				try {
					if (BackgroundOperationTask.this.mBundle != null) {
						String deletePath = BackgroundOperationTask.this.mBundle.getString("deletePath");
						String deleteFile = BackgroundOperationTask.this.mBundle.getString("deleteFile");

						if (deletePath != null && deleteFile != null) {
							NasDaemonTaskState state = ListController.deletePath(session, deletePath, deleteFile, serverRequestFailedHandler);

							if (state.getStatus() == 1 || state.getStatus() == 6) {
								ArrayList<String> fileList = new ArrayList<String>();
								fileList.add(deleteFile);

								BackgroundDeleteTask bgTask = new BackgroundDeleteTask.Builder()
										.setContext(getContext())
										.setSession(session)
										.setStartTime(QCL_HelperUtil.getDateTimeNow())
										.setPid(state.getPid())
										.setSource(deletePath)
										.setFileList(fileList)
										.setState(state)
										.build();

								BackgroundTaskManager.getInstance().add(bgTask);

								// remove cached listing of the delete path
								CacheParse.deleteCache(NasFileListFragment.this.mActivity.getCacheDir()+"/"+ URLEncoder.encode(deletePath, "UTF-8"));

								QCL_Server qclServer = session.getServer();

								// for offline
								SyncProcessHelper.getInstance(NasFileListFragment.this.mActivity).removeOfflineFileInfo(true, deletePath, deleteFile, qclServer, true);
								SyncProcessHelper.getInstance(NasFileListFragment.this.mActivity).removeSyncedViewInfo(deletePath, deleteFile, qclServer);

								// Refresh current path list
								mOperationMap.get("doListItemsInCurrentPath").invoke();
							}
						}
					}
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		}

		/**
		 * The folder is created under CommonResource.getCurrentFolderPath(), not under
		 * display_path. A null or empty name creates nothing and skips the refresh, though it is
		 * still stored in mCreateNewFolderNameTemp.
		 */
		private class doAddFolderInCurrentPath implements doBackgroundOperation {
			@Override
			public void invoke() {
				if (BackgroundOperationTask.this.mBundle != null) {
					String newFolder = BackgroundOperationTask.this.mBundle.getString("addFolder");
					String displayPath = BackgroundOperationTask.this.mBundle.getString("display_path");
					BackgroundOperationTask.this.mCreateNewFolderNameTemp = newFolder;

					if (newFolder != null && !newFolder.equals("")) {
						String sharedFolder = CommonResource.getCurrentFolderPath();
						int result = ListController.addFolder(session, sharedFolder, newFolder, serverRequestFailedHandler);

						// Each failure code goes to its own handler: 2 or 33 to pathExistsHandler,
						// 9 to the quota handler and 46 to mReadDeleableHandler. 4 is recorded in
						// mErrorCode instead.
						if (result == 2 || result == 33) {
							pathExistsHandler.sendEmptyMessage(0);
						} else if (result == 4) {
							BackgroundOperationTask.this.mErrorCode = 1;
						} else if (result == 9) {
							mQuotaLimitExceededHandler.sendEmptyMessage(0);
						} else if(result == 46) {
							mReadDeleableHandler.sendEmptyMessage(0);
						} else if(result == 1 || result == 2) {
							// sync file
							SyncFileManager sfManager = SyncFileManager.getInstance(NasFileListFragment.this.mActivity);
							QCL_Server qclServer = NasFileListFragment.this.session != null ? NasFileListFragment.this.session.getServer() : null;
							TransferManager transferManager = TransferManager.getInstance();

							FileItem fileItem = new FileItem();
							fileItem.setType(CommonResource.FOLDER_TYPE);
							fileItem.setServerUniqueId(qclServer.getUniqueID());
							fileItem.setTargetPathAndDisplayPath(SyncUtils.formatDir(SyncUtils.formatPath(sharedFolder, newFolder)), displayPath);
							fileItem.setSize("0");
							fileItem.setName("");
							fileItem.setTime(String.valueOf(System.currentTimeMillis()));

							// A sync event is queued only when the new folder lies in a
							// folder-sync remote directory.
							boolean isPush2FolderSyncPath = sfManager.shouldHandleLocalEventToRemoteFolderSyncDirectory(qclServer, fileItem.getTargetPath());
							if (isPush2FolderSyncPath) {
								sfManager.uploadFileToRemoteFolderSyncDirectory("addFolder", transferManager, qclServer, sharedFolder, fileItem, TransferStatusDefineValue.TypeCode.TYPE_SYNC_DOWNLOAD, TransferStatusDefineValue.ActionTodo.MKDIR_AT_LOCAL);
							}
						}
						// Refresh current path list
						mOperationMap.get("doListItemsInCurrentPath").invoke();
					}
				}
			}
		}

		/**
		 * Loads the accepted team folders for the current path and updates the stored preference
		 * with them.
		 */
		private class doListItemsInTeamFolderRoot implements doBackgroundOperation {
			@Override
			public void invoke() {
				if(!QCL_NetworkCheck.networkIsAvailable(getActivity())){
					mTaskFileList = null;
					// Removing the pending message first means repeated offline calls within a
					// second post only one no-network notice.
					noNetworkHandler.removeMessages(0);
					noNetworkHandler.sendEmptyMessageDelayed(0, 1000);
					return;
				}

				if (refreshFlag || "".toString().equals("")) {
					if (session != null && session.isValid()) {
						mTaskFileList = TeamFolderManager.getInstance().getAcceptTeamFolderList(getActivity(), session, CommonResource.getCurrentFolderPath(), mCommandResult);
						TeamFolderManager.getInstance().updateAcceptTeamFolderPref(getActivity(),session.getServer().getUniqueID(), mTaskFileList);
					}
					// The total is only updated when a list came back, so a failed load leaves the
					// previous total in place.
					if (mTaskFileList != null) {
						NasFileListFragment.setTotal(mTaskFileList.size());
					}
				}
			}
		}

	}
}
