package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.NotificationMgr;
import com.zendavel.qsyncpro.commonType.EnumUtil;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.lanmetro.base.ui.widget.dialog.QBU_ProgressDialog;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Cancel;
import com.lanmetro.common.library.threadpool.QCL_ThreadPool;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

public class SyncFileManager  {
	
    private Context mContext = null;
    private QBU_ProgressDialog mQBU_ProgressDialog = null;

	private OnSetFolderSync mISetStartFolderSync = null;
	

	public interface OnSetFolderSync {
		void onStopFinish(String serverUniqueId, boolean cancel, boolean deleteAllFlag);
	}
	
	/**
	 * Background job that starts, stops or scans the folder sync pairs of one server, chosen by
	 * mTaskType; call() always returns null.
	 */
	private class FolderSyncTask extends QCL_ThreadPool.QCL_Job {
    	private String mServerUniqueId = null;
    	private ArrayList<String> mLocalDirList = new ArrayList<>();
		private ArrayList<String> mRemoteDirList = new ArrayList<>();
		private ArrayList<String> mRemoteRootDirList = new ArrayList<>();
		private ArrayList<EnumUtil.SyncMethod> mSyncMethodList = new ArrayList<>();
		private ArrayList<Boolean> mSyncEnabledList = new ArrayList<>();
		private ArrayList<Long> mQsyncLogMaxLogIdList = new ArrayList<>();
		private int mTaskType;
		private OnSetFolderSync mOnSetFolderSync = null;
		private boolean mIsDeleteAllFolderSyncFlag = false;
		private boolean mIsDeleteServer = false;
		private boolean mTest = false;
		private boolean mIsHideDialog = false;
		private QBW_CommandResultController commandResult = new QBW_CommandResultController();

		@Override
		public Long call() throws Exception {
			QCL_Cancel cancel = new QCL_Cancel();
			// Cancelling the progress dialog cancels commandResult, which the pair loops check
			// after each pair so that the remaining pairs are skipped.
			cancel.setOnCancelListener(new QCL_Cancel.OnCancelListener() {

				@Override
				public void onCancel() {
					DebugLog.log("Progress dialog on cancel");
					if (commandResult != null) {
						commandResult.cancel();
					}
				}
			});
			try {
				switch (mTaskType) {
					case 1: { // Start Folder Sync
						int[] totalResultSync = new int[0];
						try {
							if(mQBU_ProgressDialog == null) {
								mQBU_ProgressDialog = new QBU_ProgressDialog( mContext );
								mQBU_ProgressDialog.setDialogParam(
										mContext.getString( R.string.start_prepare_sync ),
										mContext.getString( R.string.qbu_start ),
										true,
										true,
										false,
										90101,
										R.drawable.ic_launcher_qsync, R.string.hide, null, 0,
										null, 0, null, cancel );
								mQBU_ProgressDialog.show();
							}
							totalResultSync = new int[3];
							int[] resultSync;
							// Only mRemoteDirList bounds this loop, so a shorter parallel list
							// throws inside the per-pair try and is logged.
							for(int i = 0; i < mRemoteDirList.size(); i++) {
								String remoteDir = null;
								try {
									remoteDir = mRemoteDirList.get(i);
									if (mSyncEnabledList.get(i) == true) {
										FolderSyncPairManager.getInstance(mContext).updatePairFolderInfoSyncingStatus(mServerUniqueId, remoteDir, true);
										resultSync = doFolderSyncStart(mLocalDirList.get(i), remoteDir, mSyncMethodList.get(i), commandResult);
										totalResultSync[0] += resultSync[0];
										totalResultSync[1] += resultSync[1];
										totalResultSync[2] += resultSync[2];
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								} finally {
									// Runs for every visited pair, including disabled or failed
									// ones, so no pair stays marked as syncing; the cancel check
									// comes after the flag is cleared.
									FolderSyncPairManager.getInstance(mContext).updatePairFolderInfoSyncingStatus(mServerUniqueId, remoteDir, false);
									if (commandResult.isCancelled()) break;
								}
							}
						} catch (Exception ex) {
							DebugLog.log(ex);
						} finally {
							// Dialog teardown, the init-scan flag and the callback all happen only
							// when getIsEndTask() reports true.
							boolean isEndTask = getIsEndTask();
							if (mTest == false && mQBU_ProgressDialog != null && isEndTask == true) {
								mQBU_ProgressDialog.setDialogTerminated();
								mQBU_ProgressDialog = null;
								if ((totalResultSync[0] + totalResultSync[1] + totalResultSync[2]) == 0) {
									// if can not sync anything, then show complete
									// notification
									NotificationMgr.getInstance().showSyncCompleteNotification(mContext, true);
								}
							}
							if (isEndTask == true) {
								mContext.getSharedPreferences("qsync_preferences", 0).edit().putBoolean("folder_sync_init_scan_ok", true).commit();
							}
							if (mISetStartFolderSync != null && isEndTask == true) {
								// This case reports to the outer mISetStartFolderSync, while the
								// scan case reports to the task's own mOnSetFolderSync.
								mISetStartFolderSync.onStopFinish(mServerUniqueId, commandResult.isCancelled(), mIsDeleteAllFolderSyncFlag);
							}
						}
						return null;
					}
					case 2:// Stop Folder sync;
						StopMonitorFolderSync(mServerUniqueId, mOnSetFolderSync, mRemoteRootDirList, mRemoteDirList, mIsDeleteAllFolderSyncFlag, mIsDeleteServer);
						return null;
					case 3:
					case 4: { // Scan folder sync pairs; type 4 also completes the migration
						int[] totalResultScan = new int[0];
						try {
							// In test mode the scan shows no dialog at all.
							if (mTest == false) {
								if(mQBU_ProgressDialog == null) {
									mQBU_ProgressDialog = new QBU_ProgressDialog( mContext );
									mQBU_ProgressDialog.setDialogParam(
											mContext.getString( R.string.start_prepare_sync ),
											mContext.getString( R.string.qbu_start ),
											true,
											true,
											true,
											90101,
											R.drawable.ic_launcher_qsync, R.string.hide, null, 0,
											null, 0, null, cancel );
									// When hiding, only the notification is shown and the dialog
									// stays off screen.
									if (mIsHideDialog == true) {
										mQBU_ProgressDialog.showNotificationAndHideDialog();
									} else {
										mQBU_ProgressDialog.show();
									}
								}
							}
							if (mRemoteDirList.size() > 0) {
								NotificationMgr.getInstance().showTransferNotification(mContext, 5664784, null, mContext.getString(R.string.str_syncing), android.R.drawable.ic_popup_sync, false);
							}
							totalResultScan = new int[3];
							int[] resultScan;
							// Bounded by the shortest of the three lists, so mismatched lengths
							// end the loop early instead of throwing.
							for (int i = 0; i < mRemoteDirList.size() && i < mRemoteRootDirList.size() && i < mSyncEnabledList.size(); i++) {
								String rootDir = null;
								try {
									String remoteDir = mRemoteDirList.get(i);
									rootDir = mRemoteRootDirList.get(i);
									if (mSyncEnabledList.get(i) == true) {
										// The syncing flag is keyed by the root folder here, not
										// by remoteDir as in the start case.
										FolderSyncPairManager.getInstance(mContext).updatePairFolderInfoSyncingStatus(mServerUniqueId, rootDir, true);
										resultScan = doFolderSyncScan(true, mLocalDirList.get(i), rootDir, remoteDir, mSyncMethodList.get(i), commandResult);
										totalResultScan[0] += resultScan[0];
										totalResultScan[1] += resultScan[1];
										totalResultScan[2] += resultScan[2];
										
										// When the list is non-empty, it is read at the same index
										// as the pair; an empty list skips the update.
										if (mQsyncLogMaxLogIdList != null && mQsyncLogMaxLogIdList.size() > 0) {
											FolderSyncManager.getInstance(mContext).updateCurrentMaxQsyncLogId(mServerUniqueId, remoteDir, mQsyncLogMaxLogIdList.get(i));
										}
									}
								} catch (Exception ex) {
									DebugLog.log(ex);
								} finally {
									FolderSyncPairManager.getInstance(mContext).updatePairFolderInfoSyncingStatus(mServerUniqueId, rootDir, false);
									if (commandResult.isCancelled()) break;
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							boolean isEndTask = getIsEndTask();
							if (mTest == false && mQBU_ProgressDialog != null && isEndTask == true) {
								mQBU_ProgressDialog.setDialogTerminated();
								mQBU_ProgressDialog = null;
								if ((totalResultScan[0] + totalResultScan[1] + totalResultScan[2]) == 0) {
									// if can not sync anything, then show complete
									// notification
									NotificationMgr.getInstance().showSyncCompleteNotification(mContext, true);
								}
								// Migration completes only together with the dialog teardown, so
								// it is skipped in test mode or when no dialog exists.
								if (mTaskType == 4) {
									completeMigrate();
								}
							}

							if (mOnSetFolderSync != null && isEndTask == true) {
								mOnSetFolderSync.onStopFinish(mServerUniqueId, commandResult.isCancelled(), mIsDeleteAllFolderSyncFlag);
							}
						}
						return null;
					}
					default:
						return null;
				}
			} catch (Exception ex) {
				DebugLog.log(ex);
			}
			return null;
		}
	}

}
