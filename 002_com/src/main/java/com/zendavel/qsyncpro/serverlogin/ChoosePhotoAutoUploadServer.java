/*
 * Lets the user pick a saved server and log in to it, then hands the server on to an upload-path
 * screen, an open-in upload folder screen or folder-sync setup, depending on the "chooseFrom"
 * extra read in onCreate. Each onResume reloads the list on a background AsyncTask, sorted newest
 * first and filtered by isQGenie. A row tap either starts a direct QBW_NASLoginHandler login or
 * opens ManualLoginActivity. AuthLoginListener.loginFinished stores the session, runs a
 * read/delete check and posts its result code to loginHandler, which picks the next screen.
 * logingFlag, mSession, mCurrentServer and serverID are shared by all these steps.
 */
package com.zendavel.qsyncpro.serverlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.chooseuploadpathmode.ChooseUploadPathModeActivity;
import com.zendavel.qsyncpro.common.CommonActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.DynamicPermissionManager;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.uicomponent.ServerListAdapter;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.controller.ListController;
import com.zendavel.qsyncpro.qid.QidControllerManager;
import com.zendavel.qsyncpro.qid.QidLoginActivity;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.zendavel.qsyncpro.transferstatus.TransferTaskParam;
import com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.qid.QBW_QidLogin;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_GoogleAuthenticatorAutoPasteUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChoosePhotoAutoUploadServer extends CommonActivity  {

	/**
	 * Request code checked in onActivityResult; a RESULT_OK under it finishes this screen.
	 */
	private static final int ACTIVITY_REQUEST_CODE_MANUAL_LOGIN	= 0;
	private QCL_Server mCurrentServer						= null;
	private ArrayList<QCL_Server> serverList				= null;
	private QCL_Session mSession							= null;
	private ServerListAdapter mServerListAdapter;
	private View view = null;
	
	private ListView mServerListView;
	private Button mCancelButton;
	private Thread updateDomainListThread;
	private String serverID = null;
	
	public final int SERVER_DELETE_CONTENT = 0;
	public final int SERVER_EDIT_CONTENT = 1;
	
	/**
	 * Set true when a login starts. Cleared by loginHandler after it handles a result, by
	 * loginCancelButtonListener and by login status 52. loginFinished forwards a result to
	 * loginHandler only while it is true.
	 */
	private boolean logingFlag = false;
	private QBW_NASLoginHandler mNasLoginHandler = null;
	private AuthLoginListener mLoginListener = new AuthLoginListener();
	
	private final Object mThreadLock = new Object();
	private boolean mUpdateLogout = false;
	/**
	 * Set in onCreate from the "chooseFrom" extra; decides which server kind chooseServer keeps.
	 */
	private boolean chooseQGenieAutoUploadServer = false;
	private boolean chooseOpenInUploadServer = false;
	/**
	 * When true, a successful login goes into folder-sync setup instead of opening another upload
	 * screen.
	 */
	private boolean chooseFolderSyncServer = false;
	/**
	 * When true, the cancel button and the back key set RESULT_CANCELED before finishing.
	 */
	private boolean backToQfileLogin = false;
	/**
	 * Forwarded as the "function" extra to the next screen; 6 when no extra overrides it.
	 */
	private int method = 6;
	private QCL_GoogleAuthenticatorAutoPasteUtil mGoogleAuthenticatorAutoPasteCtrl = new QCL_GoogleAuthenticatorAutoPasteUtil();
	protected QBW_CommandResultController mCommandResultController = null;
	/**
	 * Set by notifyTwoStepVerification; gates the clipboard checks in onResume and onPause.
	 */
	private boolean isShowDlg = false;
	/**
	 * Read from the "chooseFolder" extra. setChangeFolderSyncFolder shows its completion or
	 * warning dialogs only when this is non-empty.
	 */
	private String mChooseFolder = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hd_layout_choose_photo_auto_upload_server);
		
		setTitle(R.string.select_nas);
		Intent intent = getIntent();
		if(intent !=null) {
			// A null "chooseFrom" gives false here. The match ignores case, so "qgenie" also
			// selects the QGenie list.
			chooseQGenieAutoUploadServer = intent.getStringExtra("chooseFrom") != null && intent.getStringExtra("chooseFrom").equalsIgnoreCase("QGenie");
			mChooseFolder = intent.getStringExtra("chooseFolder");
			// "OpenIn" and "OpenInManual" both turn on open-in mode, and "FolderSync" turns on
			// folder-sync mode. Any other value leaves both off.
			if(intent.getStringExtra("chooseFrom") != null) {
				if(intent.getStringExtra("chooseFrom").equalsIgnoreCase("OpenIn")) {
					chooseOpenInUploadServer = true;
				}else if(intent.getStringExtra("chooseFrom").equalsIgnoreCase("OpenInManual")) {
					chooseOpenInUploadServer = true;
					backToQfileLogin = true;
					// Only the "OpenInManual" path takes the function code from the extras. It
					// also asks for a cancel result when the user backs out.
					method = Integer.valueOf(getIntent().getExtras().getInt("function"));
				} else if(intent.getStringExtra("chooseFrom").equalsIgnoreCase("FolderSync")) {
					chooseFolderSyncServer = true;
				}
				else {
					chooseOpenInUploadServer = false;	
				}
			}else{
				// With no "chooseFrom", the function and openin extras are read directly, with
				// defaults 6 and false.
				method = intent.getIntExtra("function", 6);
				chooseOpenInUploadServer = intent.getBooleanExtra("openin", false);	
			}
		}
		

		getWindowManager().getDefaultDisplay();


		DebugLog.log("Locale:"+ getResources().getConfiguration().locale.toString());

		//ListView of server list
		mServerListView = (ListView)findViewById(R.id.realServerListView);
		//Server list cancel button
		mCancelButton = (Button)findViewById(R.id.cancelButton);
		if(mCancelButton !=null)
			mCancelButton.setOnClickListener(onClickCancelButtonEvent);
		// Replaces the instance made at field initialisation with one bound to this activity.
		mGoogleAuthenticatorAutoPasteCtrl = QCL_GoogleAuthenticatorAutoPasteUtil.build(this);

	}

	@Override
	protected void onDestroy() {
		// Drops queued row-click and login messages so their handlers never run after the activity
		// is gone.
		if(clickServerItemHandler != null)
			clickServerItemHandler.removeCallbacksAndMessages(null);
		if(loginHandler != null)
			loginHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.log("requestCode: "+requestCode+", resultCode: "+resultCode);

		switch (requestCode) 
		{			
			case ACTIVITY_REQUEST_CODE_MANUAL_LOGIN:
			{
				if(resultCode == Activity.RESULT_OK)
				{
					DebugLog.log("finishing...");
					finish();
				}
			}
			break;
			case SystemConfig.REQUEST_CODE_QID_LOGIN:
			{	
				// A null mCurrentServer makes the call below throw; the catch only prints the
				// trace, and no retry happens.
				try {
					if(resultCode == Activity.RESULT_OK){
						DebugLog.log("SystemConfig - ServerLogin onActivityResult() " + "Activity.RESULT_OK");
					} else if(resultCode == QBW_QidLogin.RESULT_CODE_TARGET_SERVER_MATCH) {
						// LOGIN SUCCESS

						DebugLog.log("SystemConfig - ServerLogin onActivityResult() Target match");
						// Reloads the stored record by unique ID. The -1 then makes
						// serverListOnItemClickProcess log in to mCurrentServer instead of reading
						// a list row.
						mCurrentServer = new QBW_ServerController(mActivity).getServer(mCurrentServer.getUniqueID());
						serverListOnItemClickProcess(-1);
					} else if(resultCode == QBW_QidLogin.RESULT_CODE_TARGET_SERVER_NOT_MATCH) {
						DebugLog.log("SystemConfig - ServerLogin onActivityResult() Target not match");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		};
	}
	
	/**
	 * No extras are set, so onCreate takes its no-"chooseFrom" path. CLEAR_TOP removes activities
	 * above an existing instance of this screen instead of stacking a new one.
	 */
	public static Intent createIntent(Context context){
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, ChoosePhotoAutoUploadServer.class);
		return intent;
	}
	
	private void showServerList()
	{
		// Called from onResume and onConfigurationChanged; each call starts a separate task.
		new AsyncGetServerListTask().execute();
	}

	class AsyncGetServerListTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the main thread, so the Looper check in progressDialogHandler
			// passes and message 1 shows the dialog.
			progressDialogHandler.sendEmptyMessage(1);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// After a logout in onResume, wait up to 30000 ms for the worker thread there to save
			// the cleaned server, so the list read below reflects it. notifyAll on mThreadLock
			// ends the wait early. The flag is cleared afterwards so later refreshes never wait.
			if(mUpdateLogout){
				synchronized (mThreadLock) {
					try {
						if(mUpdateLogout)
							mThreadLock.wait(30000);
					} catch (InterruptedException e) {
						DebugLog.log(e);
					}
				}
				mUpdateLogout = false;
			}
			// Runs off the main thread and stores into the serverList field, which onPostExecute
			// reads on the main thread.
			serverList = new QBW_ServerController(ChoosePhotoAutoUploadServer.this).getServerList();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			super.onPostExecute(result);

			// Dismissed before the list checks, so the dialog also closes when the list is null or
			// empty.
			progressDialogHandler.sendEmptyMessage(2);
			// A null or empty list sets no adapter, so the ListView keeps whatever it showed
			// before.
			if(serverList != null){
				if (serverList.size() > 0)
				{
					// Sorting before filtering keeps the filtered list in newest-first order.
					Collections.sort(serverList, new DateModifiedComparator());
					ArrayList<QCL_Server> server_list =chooseServer(serverList, chooseQGenieAutoUploadServer);
					mServerListAdapter = new ServerListAdapter(ChoosePhotoAutoUploadServer.this, server_list);
					// The adapter's click messages carry the row position in arg1, which
					// clickServerItemHandler passes to serverListOnItemClickProcess.
					mServerListAdapter.setClickItemNotifyHandler(clickServerItemHandler);
					mServerListView.setAdapter(mServerListAdapter);

					mServerListView.setVisibility(View.VISIBLE);
					
					
					mServerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
					mServerListView.setOnItemClickListener(serverListOnItemClick);
					mServerListView.setOnItemSelectedListener(serverListOnItemSelected);
					mServerListView.setItemsCanFocus(true);
					mServerListAdapter.setMode(0);
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

	private void showMessageAlarm(String title ,String message, View view)
	{
		// Not cancelable: the only way to close it is the confirm button.
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setCancelable(false);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog mMessageAlert = builder.create();
		mMessageAlert.show();
	}

	/**
	 * Keeps the servers whose isQGenie() equals isQGenie. For example, three servers with one
	 * QGenie server and isQGenie false give a list of two. A null or empty input gives an empty
	 * list.
	 */
	private ArrayList<QCL_Server> chooseServer(ArrayList<QCL_Server> serverList, boolean isQGenie) {
		ArrayList<QCL_Server> chooseServerList = new ArrayList<QCL_Server>();
		if(serverList != null && serverList.size() != 0) {
			for(QCL_Server server : serverList) {
				if(isQGenie) {
					if(server.isQGenie())
						chooseServerList.add(server);
				} else {
					if(!server.isQGenie())
						chooseServerList.add(server);
				}
			}
		}
		return chooseServerList;
	}

	/**
	 * Receives the end of StopAllFolderSync. When remote deletion was chosen and the monitored
	 * server is found, it acquires a session and waits for the remote folder delete. It then
	 * re-runs the read/delete check and passes that code to setChangeFolderSyncFolder. Without
	 * deletion, session stays null for that check.
	 */
	private SyncFileManager.OnSetFolderSync mOnSetFolderSync = new SyncFileManager.OnSetFolderSync() {
		@Override
		public void onStopFinish(String serverUniqueId, boolean bStopResult, boolean bDeleteRemoteFolder) {
			QBW_ServerController srvCtrl = new QBW_ServerController(mActivity);
			QCL_Server srv = srvCtrl.getMonitorServer(serverUniqueId, TransferTaskParam.SyncType.FOLDER_SYNC.ordinal());
			if(srv == null)
				DebugLog.log("Error @" + ChoosePhotoAutoUploadServer.class.getSimpleName() + ", server is null");

			QCL_Session session = null;
			if(bDeleteRemoteFolder) {
				if(srv != null) {
					QBW_CommandResultController cmdRet = new QBW_CommandResultController();
					session = SessionManager.getSingletonObject().acquireSession(srv, cmdRet);
					SyncFileManager.getInstance(mActivity).WaitForDeleteFolderSyncFolder(session, progressDialogHandler, 0);
				}
			}
			int resultCode = ListController.isNasReadDeletable(session, mActivity, new QBW_CommandResultController());
			setChangeFolderSyncFolder(resultCode);
		}
	};


	/**
	 * Row clicks posted by ServerListAdapter arrive here, with the position in arg1.
	 */
	public Handler clickServerItemHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int pos = msg.arg1;
			serverListOnItemClickProcess(pos);
		}
	};

	private void setChangeFolderSyncFolder(final int resultCode) {
		// The dialogs below are built on the UI thread, and the destroyed check keeps them off an
		// activity that has already finished.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mActivity != null && !mActivity.isDestroyed()) {
					if (SyncUtils.isStringNotEmpty(mChooseFolder)) {
						// Code 0 counts as success. The battery dialog is requested, then a
						// completion dialog names the chosen folder. Its OK enables folder sync
						// with mSession and always finishes; the toast appears only when enabling
						// returns true.
						if (resultCode == 0) {
							String hintString = String.format(mActivity.getString(R.string.setup_completed_hint_for_set_folder_sync), mChooseFolder, "Qsync/Mobile");
							DynamicPermissionManager.getInstance().showBatteryOptimizeDialog(mActivity, null, null);

							QBU_DialogManagerV2.showMessageDialog(mActivity,
									mActivity.getString(R.string.setup_is_complete),
									hintString, 0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(SyncFileManager.getInstance(mActivity).enableFolderSync(mActivity, mSession, null)){
											Toast.makeText(mActivity, getString(R.string.setup_is_complete), Toast.LENGTH_LONG).show();
										}

										finish();
									}
								});
						} else {
							// For a non-zero code, a missing network shows the no-network message
							// and anything else shows the permission/storage message. Both dialogs
							// finish the activity on OK.
							if(!QCL_NetworkCheck.isNetworkAvailable(mActivity)) {
								QBU_DialogManagerV2.showMessageDialog(mActivity,
										mActivity.getString(R.string.warning),
										mActivity.getString(R.string.noNetwork),
										0,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										});
							} else {
								QBU_DialogManagerV2.showMessageDialog(mActivity,
										mActivity.getString(R.string.warning),
										mActivity.getString(R.string.you_do_not_have_the_correct_permission_storage_full),
										0,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												finish();
											}
										});
							}
						}
					} else {
						// With no chosen folder nothing is shown and the activity stays open.
						DebugLog.log("Would not choose folder for Folder Sync");
					}
				}
			}
		});
	}

	/**
	 * msg.what is the read/delete result code that loginFinished posts.
	 */
	public Handler loginHandler = new Handler() {
		public void handleMessage(android.os.Message msg) 
		{
			super.handleMessage(msg);
			QBW_ServerController SDHW = new QBW_ServerController(mActivity);
			// The login progress dialog is dismissed before any branch, on both success and
			// failure.
			mNasLoginHandler.disableProgressDialog();
			if(logingFlag ==true)
			{
				// Success needs a session with a non-empty sid and a handler error code of 0.
				// Anything else goes to the error switch below.
				if(mSession != null && !mSession.getSid().equals("") && logingFlag && mNasLoginHandler.getErrorCode()==0)
				{
					DebugLog.log("sid: "+mSession.getSid());

					if(chooseFolderSyncServer) {
						SharedPreferences preferences = mActivity.getSharedPreferences("qsync_preferences", Context.MODE_PRIVATE);
						boolean isEnableFolderSync = preferences.getBoolean("folder_sync_is_enabled", false);
						// Folder sync already on: code 0 asks whether to change the sync folder,
						// with a checkbox for also deleting the remote folder. A non-zero code
						// shows the same network or permission warnings as
						// setChangeFolderSyncFolder.
						if (isEnableFolderSync) {
							// A one-element array lets the anonymous checkbox listener change a
							// value that the later button listener reads.
							final boolean[] isCheckRemoveRemoteFolder = {false};
							if(msg.what == 0) {
								QBU_DialogManagerV2.showMessageDialog(mActivity, getResources().getString(R.string.warning), getResources().getString(R.string.notify_change_sync_folder), true, isCheckRemoveRemoteFolder[0], getString(R.string.notify_disable_sync_folder_with_delete_remote_folder, "Qsync/Mobile"), new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										isCheckRemoveRemoteFolder[0] = isChecked;
									}
								}, false, android.R.string.yes, android.R.string.no, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										preferences.edit().putBoolean("folder_sync_problem_dialog_show", false).commit();
										// The flow continues in mOnSetFolderSync.onStopFinish,
										// which ends in setChangeFolderSyncFolder.
										SyncFileManager.getInstance(mActivity).StopAllFolderSync(mSession.getServer().getUniqueID(), mOnSetFolderSync, isCheckRemoveRemoteFolder[0]);
									}
								}, null);
							} else {
								if(!QCL_NetworkCheck.isNetworkAvailable(mActivity)) {
									QBU_DialogManagerV2.showMessageDialog(mActivity,
											mActivity.getString(R.string.warning),
											mActivity.getString(R.string.noNetwork),
											0,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											});
								} else {
									QBU_DialogManagerV2.showMessageDialog(mActivity,
											mActivity.getString(R.string.warning),
											mActivity.getString(R.string.you_do_not_have_the_correct_permission_storage_full),
											0,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													finish();
												}
											});
								}
							}
						} else {
							// Folder sync not yet enabled, so the result code goes straight to the
							// setup dialogs.
							setChangeFolderSyncFolder(msg.what);
						}
					}
					else if(mCurrentServer!=null && serverID !=null && logingFlag==true)
					{
						// Starts the domain-list update for this server with the command result
						// controller saved by loginFinished. The thread keeps running after
						// finish; only the cancelled branch below interrupts it.
						updateDomainListThread = new CommonResource.UpdateDomainListThread(ChoosePhotoAutoUploadServer.this, SDHW, serverID, mSession, 2, mCommandResultController);
						updateDomainListThread.start();

						if(mCurrentServer != null)
						{
							// Open-in mode opens the upload folder selector with the function code
							// and the open-in flag. Otherwise the upload path mode screen opens.
							// This screen finishes in both cases.
							if(chooseOpenInUploadServer) {
								Intent intent=new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(ChoosePhotoAutoUploadServer.this, UploadFolderSelectorActivity.class);
								intent.putExtra("function", method);
								intent.putExtra("openin", true);
								intent.putExtra("server", mCurrentServer);
								startActivityForResult(intent, 3);
							}
							else {
								Intent intent=new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.setClass(ChoosePhotoAutoUploadServer.this, ChooseUploadPathModeActivity.class);
								intent.putExtra("server", mCurrentServer);
								startActivity(intent);
							}
							finish();
						}
					}
				}
				else
				{
					DebugLog.log("Login failed");
					DebugLog.log("mNasLoginHandler.getErrorCode(): "+mNasLoginHandler.getErrorCode());
					// Error codes map to messages: 1 shows the no-network message, 3 wrong
					// credentials, and 11 the firmware-version notice. 2, 13 and any other code
					// show connection failed.
					switch(mNasLoginHandler.getErrorCode())
					{
						case 1:
							showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.noNetwork), view);
							break;
						case 2:
							showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.str_connection_failed), view);    
							break;
						case 3:
							showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.wrongUsernameorPassword), view);
							break;
						case 11:
							DebugLog.log("FW version error");
							showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.str_only_support_nas_firmware_version_and_above, "4.2.0"), view);
							break;
						case 13:
							showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.str_connection_failed), view);
							break;
						default:
							showMessageAlarm(mSession.getServerName(), getResources().getString(R.string.str_connection_failed), view);
							break;
					}
				}
			}
			else
			{
				// A result that arrives after logingFlag was cleared means the login was dropped.
				// The handler is cancelled, and any domain-list thread is interrupted.
				if(mNasLoginHandler!=null) {
					mNasLoginHandler.cancel();
				}
				if(updateDomainListThread!=null) {
					updateDomainListThread.interrupt();
				}
			}
			// Reset so results of this login are not acted on again until a new login sets the
			// flag.
			logingFlag = false;
		}
	};

	/**
	 * Logs in again to the server of CommonResource.selectedSession. The old session is removed
	 * from QBW_SessionManager first. It differs from the row-tap login only in using launch
	 * behaviour 3 instead of 4.
	 */
	private void serverLoginWithTUTK() {
		try {
			logingFlag = true;
			mSession = CommonResource.selectedSession;
			serverID = CommonResource.selectedSession.getServer().getUniqueID();
			mCurrentServer = CommonResource.selectedSession.getServer();
			if(mSession!=null) {
				QBW_SessionManager.getSingletonObject().removeSession(mSession);
			}
			// Login runs on the cleaned server returned by cleanSever, not on the session's own
			// object.
			mCurrentServer = QCL_QNAPCommonResource.cleanSever(mCurrentServer, this);

			// Cancelling the previous handler keeps a single login in flight.
			if(mNasLoginHandler !=null) { 
				mNasLoginHandler.cancel();
				mNasLoginHandler = null;
			}
			mNasLoginHandler = new QBW_NASLoginHandler.Builder(this)
					.setQBW_AuthenticationAPI(new AuthController(this)).setSupportRedirect(true)
					.setLaunchBehavior(3)
					.create();

			mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(), mCurrentServer, new QCL_IPInfoItem());
		} catch (Exception e) {
			DebugLog.log(e);
			// On any failure the progress dialog is closed on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mNasLoginHandler.disableProgressDialog();
				}
			});
		}
	}

	class AuthLoginListener implements QBW_LoginStatusListener{
		
		public void notifyOnNasLoginStart(QCL_Server qsyncServer, QCL_IPInfoItem ipInfo) {
		}
		
		public void notifyOnNasLoginEnd(QCL_Server qsyncServer, QCL_IPInfoItem ipInfo) {
			
		}
		public void loginFinished(int status, QCL_Session session, QBW_CommandResultController commandResultController)
		{
			// Saved for the domain-list thread that loginHandler starts on success.
			mCommandResultController = commandResultController;
			// Status 52 stops the login and clears logingFlag, so loginHandler is never messaged
			// for it.
			if(status == 52)
			{
				if(mNasLoginHandler != null)
				{
					mNasLoginHandler.cancel();
					mNasLoginHandler.disableProgressDialog();
				}
				logingFlag = false;
			}
			else if( status == 60 )
			{
				QBW_QidController usvc = QidControllerManager.getInstance(ChoosePhotoAutoUploadServer.this);
				// Status 60 with no controller or no cloud devices goes straight to QID sign-in
				// with no assigned Qid.
				if( usvc  == null || usvc.getCloudDeviceListCount() == 0 ) {
					signinQID(mCurrentServer, "");
				} else {
					// The server is updated from a matching cloud device. If it now has a Qid, the
					// login is retried through the -1 path; otherwise QID sign-in opens.
					mCurrentServer = usvc.updateSimilarCloudDeviceToServer(mCurrentServer);
					if(mCurrentServer.getQid() == null || mCurrentServer.getQid().isEmpty()) {
						signinQID(mCurrentServer, "");
					} else {
						serverListOnItemClickProcess(-1);
					}
				}
			}
			else if(status == 61) {
				// Status 61 opens QID sign-in with the server's own Qid filled in.
				signinQID(mCurrentServer, mCurrentServer.getQid());
			}
			else
			{
				// Any other status is treated as a finished login. The session becomes the shared
				// state, and a copy is stored in CommonResource.selectedSession for other screens.
				mSession = session;
				serverID = session.getServer().getUniqueID();
				mCurrentServer = session.getServer();
				CommonResource.selectedSession = new QCL_Session(session);
				if(logingFlag ==true)
				{
					QBW_CommandResultController retRead = new QBW_CommandResultController();
					// The read/delete check's code becomes msg.what in loginHandler, where 0
					// counts as success.
					int resultCode = ListController.isNasReadDeletable(mSession, mActivity, retRead);
					loginHandler.sendEmptyMessage(resultCode);
				}
			}
		}

		public void updateServerAsForceSSL(QCL_Server server) {
			
		}

		@Override
		public void notifyConnectionTypeChange(String connectionType) {
			
		}

		@Override
		public void sendInformation(String information) {
			
		}
		@Override
		public void notifyTwoStepVerification(boolean showDialog) {
			// onResume and onPause use this flag to decide whether to watch the clipboard for a
			// security code.
			isShowDlg = showDialog;
		}
		@Override
		public void notifyBatteryInfo(String command, String batteryStatus) {}
	};

	private DialogInterface.OnClickListener loginCancelButtonListener = new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which)
		{
			logingFlag = false;
			if(mNasLoginHandler!=null)
				mNasLoginHandler.cancel();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		// Each action is replaced with "" before it runs, so a later onResume with the same intent
		// does not repeat it.
		if( intent != null && intent.getAction() != null ) {
			if( intent.getAction().equals("connecttutk")) {
				getIntent().setAction( "" );				
				serverLoginWithTUTK();				
			} else if(intent.getAction().equals("qidlogin")){
				getIntent().setAction( "" );	
				// The target server comes from the intent and is passed to QID sign-in without an
				// assigned Qid.
				mCurrentServer = (QCL_Server)getIntent().getParcelableExtra("targetServer");
				signinQID(mCurrentServer, "");	
			} else if(intent.getAction().equals("logout")){
				getIntent().setAction( "" );
				// The logged-out session is removed from QBW_SessionManager. Its cleaned server is
				// then saved on a worker thread.
				mSession = CommonResource.selectedSession;
				serverID = CommonResource.selectedSession.getServer().getUniqueID();
				mCurrentServer = CommonResource.selectedSession.getServer();
				if(mSession!=null){
					QBW_SessionManager.getSingletonObject().removeSession(mSession);
				}
				// Set before the worker thread starts and before showServerList below runs, so the
				// list task started in this same onResume waits on mThreadLock.
				mUpdateLogout = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						mCurrentServer = QCL_QNAPCommonResource.cleanSever(mCurrentServer, ChoosePhotoAutoUploadServer.this);
						QBW_ServerController SDHW = new QBW_ServerController(mActivity);
						SDHW.updateServer(mCurrentServer.getUniqueID(), mCurrentServer);
						synchronized (mThreadLock) {
							mUpdateLogout = false;
							mThreadLock.notifyAll();
						}
					}
				}).start();
			}
		}
		// The list is reloaded on every resume, including right after the actions above.
		showServerList();
		// While two-step verification is active, changed clipboard text is handed to the login
		// handler as the security code.
		if(isShowDlg == true) {
			mGoogleAuthenticatorAutoPasteCtrl.activityOnResume();
			if(mGoogleAuthenticatorAutoPasteCtrl.isClipboardChanged()) {
				mNasLoginHandler.setSecurtiyCode(mGoogleAuthenticatorAutoPasteCtrl.getClipboardText().toString());
			}
		}
	}
	
	/**
	 * Only a non-null server and a non-empty Qid are added as extras. The result comes back
	 * through REQUEST_CODE_QID_LOGIN in onActivityResult.
	 */
	private void signinQID(QCL_Server targetServer, String assignQid) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if(targetServer != null) {
			bundle.putParcelable( "targetServer", targetServer);
		}
		if(assignQid != null && !assignQid.isEmpty() ) {
			bundle.putString("assignedQid", assignQid);
		}
		intent.putExtras(bundle);
		intent.setClass(ChoosePhotoAutoUploadServer.this, QidLoginActivity.class);
		startActivityForResult(intent, SystemConfig.REQUEST_CODE_QID_LOGIN);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reloads the list when the configuration changes, since no layout is set again here.
		showServerList();
		super.onConfigurationChanged(newConfig);
	}


	private View.OnClickListener onClickCancelButtonEvent = new View.OnClickListener()
	{
		public void onClick(View v) {
			try
			{
				// Only the "OpenInManual" path reports a cancel result; every other path just
				// finishes. An exception still finishes.
				if(backToQfileLogin)
					setResult(Activity.RESULT_CANCELED);
				finish();
			}
			catch(Exception e)
			{
				DebugLog.log(e);
				finish();
			}
		}
	};

	/**
	 * Orders servers by their modified-time strings, compared lower-cased and in descending order.
	 * For example, "b" sorts before "a" because compare(a, b) returns "b".compareTo("a"), which is
	 * positive. The order is by text, not by parsed time, and a null time throws.
	 */
	class DateModifiedComparator implements Comparator<Object> {
		public int compare(Object lhs, Object rhs) {
			QCL_Server server0 = (QCL_Server)lhs;
			QCL_Server server1 = (QCL_Server)rhs;
			String modifiedTime0 = server0.getModifiedTime();

			String modifiedTime1 = server1.getModifiedTime();

			return modifiedTime1.toLowerCase().compareTo(modifiedTime0.toLowerCase());	       
		}
	}

	protected void onPause() {
		super.onPause();
		// Pairs with activityOnResume in onResume; both run only while isShowDlg is set.
		if(isShowDlg == true) {
			mGoogleAuthenticatorAutoPasteCtrl.activityOnPause();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back behaves like the cancel button and consumes the event; other keys go to the default
		// handling.
		if(keyCode == KeyEvent.KEYCODE_BACK ){
			if(backToQfileLogin)
				setResult(Activity.RESULT_CANCELED);
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, msg);
		}
	}


	AdapterView.OnItemClickListener serverListOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			serverListOnItemClickProcess(pos);
		}
	};

	AdapterView.OnItemSelectedListener serverListOnItemSelected = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
			// Moves focus from the previously focused row to the newly selected row view.
			if( parent.getFocusedChild() != null)
				parent.getFocusedChild().setFocusable(false);
			if(view != null) {
				view.setFocusable(true);
				view.requestFocus();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			
		}
	};

	// Shows (1) or dismisses (2) the progress dialog, only when running on the main thread
	private Handler progressDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Looper.myLooper() == Looper.getMainLooper()) {
				switch (msg.what) {
					case 1:
						showProgressDialog(true, false, false, null);
						break;
					case 2:
						showProgressDialog(false, false, true, null);
						break;
					default:
						break;
				}
			}
		}
	};

	/**
	 * A negative pos means log in to mCurrentServer, as the QID and cloud-device retries do. A
	 * non-negative pos must be a valid row: pos 5 in a three-row list does nothing.
	 */
	private void serverListOnItemClickProcess(int pos) {
		DebugLog.log("position: "+pos);
		QCL_Server mQCL_Server;
		DebugLog.log("position: "+pos);
		if( pos < 0 || pos < mServerListView.getCount() ){
			if (pos >= 0)//user select
			{
				mQCL_Server = (QCL_Server)mServerListView.getItemAtPosition(pos);
			}
			else
			{
				mQCL_Server = mCurrentServer;
			}


			if(mQCL_Server != null )
			{
				mCurrentServer = mQCL_Server;
				// Sets the shared WEBDAV_PORT from the chosen server before the login starts.
				SystemConfig.WEBDAV_PORT = mQCL_Server.getWebDavPort();
				// With no network only a toast is shown, and logingFlag and the handler stay as
				// they were.
				if(!QCL_NetworkCheck.networkIsAvailable(ChoosePhotoAutoUploadServer.this))
				{
					Toast.makeText(ChoosePhotoAutoUploadServer.this, R.string.noNetwork, Toast.LENGTH_LONG).show();
				} else {
					logingFlag = true;
					serverID = mQCL_Server.getUniqueID();
					// Login-related lists are cleared so the new login starts without earlier
					// entries.
					mQCL_Server.cleanLoginRelatedList();
					if(mNasLoginHandler !=null)
					{
						mNasLoginHandler.cancel();
						mNasLoginHandler = null;
					}

					// A remembered password ("1") logs in directly with launch behaviour 4.
					// Otherwise ManualLoginActivity gets the stored credentials, this class name
					// and the next screen's class name, and this screen finishes.
					if(mCurrentServer.getDoRememberPassword().equals("1")) {
						mNasLoginHandler = new QBW_NASLoginHandler.Builder(this)
								.setQBW_AuthenticationAPI(new AuthController(this)).setSupportRedirect(true)
								.setLaunchBehavior(4)
								.create();
						mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(), mQCL_Server, new QCL_IPInfoItem());                     
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("serverID", mCurrentServer.getUniqueID());
						bundle.putString("userName", mCurrentServer.getUsername());
						bundle.putString("password", mCurrentServer.getPassword());
						DebugLog.log("classMe.getName(): "+ChoosePhotoAutoUploadServer.class.getName());
						bundle.putString("previousActivityClassName", ChoosePhotoAutoUploadServer.class.getName());
						if(!chooseOpenInUploadServer)
							bundle.putString("nextActivityClassName", "com.zendavel.qsyncpro.chooseuploadpathmode.ChooseUploadPathModeActivity");
						else
							bundle.putString("nextActivityClassName", "com.zendavel.qsyncpro.uploadfile.UploadFolderSelectorActivity");
						intent.putExtras(bundle);
						intent.putExtra("server", mCurrentServer);
						intent.putExtra("function", method);
						intent.putExtra("openin", chooseOpenInUploadServer);
						intent.setClass(ChoosePhotoAutoUploadServer.this, ManualLoginActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		}
	}

}
