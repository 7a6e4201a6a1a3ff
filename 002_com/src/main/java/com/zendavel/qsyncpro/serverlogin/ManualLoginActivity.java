/*
 * Lets the user type a user name and password for the server held in SelServer, logs in with a
 * QBW_NASLoginHandler, and on success opens the activity named in the extras. Cancel and Back go
 * to the previous named activity instead. A Done click first runs getServerEditText to check the
 * fields and write them into SelServer, then starts a UDP login. AuthLoginListener.loginFinished
 * stores the session and posts to loginHandler, which closes the progress dialog and either moves
 * on or shows an error alert. The shared logingFlag is set by the click and cleared by each cancel
 * path, so a result that arrives after a cancel is dropped. isShowDlg, set by the two-step
 * callback, turns on clipboard auto-paste of the security code in onResume and onPause.
 */
package com.zendavel.qsyncpro.serverlogin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonActivity;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.controller.AuthController;
import com.zendavel.qsyncpro.transferstatus.TransferManager;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_GoogleAuthenticatorAutoPasteUtil;
import com.lanmetro.debugtools.DebugLog;

public class ManualLoginActivity extends CommonActivity{
	/**
	 * Intent extra keys. onCreate reads them through String.valueOf, so a missing extra becomes
	 * the text "null", not a null reference.
	 */
	public final static String BUNDLE_KEY_SERVER_ID = "serverID";
	public final static String BUNDLE_KEY_USERNAME = "userName";
	public final static String BUNDLE_KEY_PASSWORD = "password";
	public final static String BUNDLE_KEY_PREVIOUS_ACTIVITY_CLASS_NAME = "previousActivityClassName";
	public final static String BUNDLE_KEY_NEXT_ACTIVITY_CLASS_NAME = "nextActivityClassName";
	
	Context mContext = null;
	public ProgressDialog 	loginDialog	= null;
	private QCL_Session session = null;
	private String serverID = null;
	private View view = null;
	/**
	 * True only from a Done click until loginHandler has handled the result. The Cancel button,
	 * Back key and dialog cancel button all clear it.
	 */
	private boolean logingFlag = false;
	EditText userNameEditText = null;
	EditText userPasswordEditText = null;
	private PorterDuffColorFilter defaultfColorFilter;
	private Thread updateDomainListThread;
	private QBW_NASLoginHandler mNasLoginHandler = null;
	private String mPreviousActivityClassName = "";
	private String mNextActivityClassName = "";
	/**
	 * isOpeninServer and method are passed on unchanged as "openin" and "function" to whichever
	 * activity is opened next.
	 */
	private boolean isOpeninServer=false;
	private int method;
	private QBW_CommandResultController mCommandResultController = null;	
	private QCL_GoogleAuthenticatorAutoPasteUtil mGoogleAuthenticatorAutoPasteCtrl = new QCL_GoogleAuthenticatorAutoPasteUtil();
	/**
	 * Set by notifyTwoStepVerification. While it is true, onResume and onPause drive the clipboard
	 * helper.
	 */
	private boolean isShowDlg=false;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hd_manual_login);
		
		//default filter
		defaultfColorFilter = new PorterDuffColorFilter(Color.argb(200, 44, 42, 45), PorterDuff.Mode.SRC_ATOP);
		
		// getExtras() must not be null here, or this line throws and the activity does not start.
		isOpeninServer = getIntent().getExtras().getBoolean("openin");
		method = getIntent().getExtras().getInt("function");
		Button manual_ok_button = (Button)findViewById(R.id.manual_ok_button);
		Button btn_cancel =  (Button)findViewById(R.id.btn_cancel);
		userNameEditText = (EditText)findViewById(R.id.user_name_edit);
		userPasswordEditText = (EditText)findViewById(R.id.userPWD_edit);
		userPasswordEditText.requestFocus();
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(RESULT_CANCELED);
				logingFlag = false;
				if(mNasLoginHandler != null)
					mNasLoginHandler.cancel();
				// A missing extra gives the string "null", which passes this length check.
				// Class.forName then throws, the error is logged, and finish() below still runs.
				if(mPreviousActivityClassName != null && mPreviousActivityClassName.length() > 0){
					try {
						Intent mIntent = new Intent();
						// CLEAR_TOP reuses the previous activity if it is already in the back
						// stack and removes the activities above it.
						mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mIntent.putExtra("openin",isOpeninServer);
						mIntent.putExtra("function", method);
						mIntent.putExtra("server", SelServer);						
						mIntent.setClass(ManualLoginActivity.this,  Class.forName(mPreviousActivityClassName));					
						ManualLoginActivity.this.startActivity(mIntent);
					}catch (ClassNotFoundException e) {
						DebugLog.log(e);
					}
				}
				ManualLoginActivity.this.finish();
			}
		});
		
//Get Bundle========================================================================================		
		Bundle bundle = getIntent().getExtras();
		// This local serverID hides the field of the same name. The field is only set later, in
		// loginFinished.
		String serverID = String.valueOf(bundle.getString(BUNDLE_KEY_SERVER_ID));
		String userName = String.valueOf(bundle.getString(BUNDLE_KEY_USERNAME));
		String userPassword = String.valueOf(bundle.getString(BUNDLE_KEY_PASSWORD));		
		mPreviousActivityClassName = String.valueOf(bundle.getString(BUNDLE_KEY_PREVIOUS_ACTIVITY_CLASS_NAME));
		mNextActivityClassName = String.valueOf(bundle.getString(BUNDLE_KEY_NEXT_ACTIVITY_CLASS_NAME));
//==================================================================================================		
		if(!serverID.equals("") && !serverID.equals("UPNP"))
		{
			//button set view
			manual_ok_button.setOnClickListener(doneEvent);
			
			userNameEditText.setText(userName);
			userPasswordEditText.setText(userPassword);	
			DebugLog.log("serverID: " + serverID);
		}
		// Replaces the instance made at the field declaration with one bound to this activity.
		mGoogleAuthenticatorAutoPasteCtrl = QCL_GoogleAuthenticatorAutoPasteUtil.build(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The clipboard is only checked when two-step verification is pending. If it changed while
		// the app was paused, its text is passed to the running login handler as the security
		// code.
		if(isShowDlg){
			mGoogleAuthenticatorAutoPasteCtrl.activityOnResume();
			if(mGoogleAuthenticatorAutoPasteCtrl.isClipboardChanged())
			{		  
				mNasLoginHandler.setSecurtiyCode(mGoogleAuthenticatorAutoPasteCtrl.getClipboardText().toString());
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(isShowDlg){
			mGoogleAuthenticatorAutoPasteCtrl.activityOnPause();
		}
	}
	
//==============================================================================================================
	private View.OnClickListener doneEvent = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{		
			// getServerEditText returns null after showing an alert when the user name is empty,
			// so no login starts.
			if(ManualLoginActivity.this.getServerEditText(SelServer) == null){			
				return;
			}	
			
			logingFlag = true;
			// Clears the last attempt's login lists and cancels any handler still running, so two
			// logins never report into the same listener.
			SelServer.cleanLoginRelatedList();
			if(mNasLoginHandler != null){
	    		mNasLoginHandler.cancel();
	    		mNasLoginHandler = null;
    		}
			// Each attempt builds a new handler, which uses AuthController for authentication and
			// allows redirects.
			mNasLoginHandler = new QBW_NASLoginHandler.Builder(ManualLoginActivity.this).setQBW_AuthenticationAPI(new AuthController(ManualLoginActivity.this)).setLaunchBehavior(3).setSupportRedirect(true).create();
			// The result arrives asynchronously in AuthLoginListener.loginFinished.
			mNasLoginHandler.NASLoginWithUDP(new AuthLoginListener(), SelServer, new QCL_IPInfoItem());
		}
	};
//==============================================================================================================
	private View.OnTouchListener buttonOnTouch = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{	
			Button thisButton = (Button) v.findViewById(v.getId());
			PorterDuffColorFilter onTouchfColorFilter = new PorterDuffColorFilter(Color.argb(255, 53, 146, 220), PorterDuff.Mode.SRC_IN);
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN :
					StateListDrawable d1 = (StateListDrawable) thisButton.getBackground();
					d1.setColorFilter(onTouchfColorFilter);		
					break;
				case MotionEvent.ACTION_UP:
					StateListDrawable d2 = (StateListDrawable) thisButton.getBackground();
					d2.setColorFilter(defaultfColorFilter);
					break;
			}
			return false;
		}
	};
//==============================================================================================================
	public Handler loginHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);

			QBW_ServerController serverController = new QBW_ServerController(mActivity);
			
			// 2 = dismiss the progress dialog
			progressDialogHandler.sendEmptyMessage(2);
			if(mNasLoginHandler != null)
				mNasLoginHandler.disableProgressDialog();
			// False means the user cancelled after the login began, so the session is not used.
			if(logingFlag)
			{
				// A non-empty session ID counts as success. Any other case falls through to the
				// error-code alert.
				if(session != null && !session.getSid().equals("")){
					updateDomainListThread = new CommonResource.UpdateDomainListThread(ManualLoginActivity.this, serverController, serverID, session, 2, mCommandResultController);
			    	updateDomainListThread.start();
					// Auto-upload is reset, then turned back on only if the stored Qsync server
					// has the same unique ID as the server just logged into.
					SelServer.setEnableAutoUpload(false);
					QCL_Server server = serverController.getQsyncServer();
					if(server != null)
					{
						if(server.getUniqueID().equals(serverID))
						{
							SelServer.setEnableAutoUpload(true);	//there is one server exist in the local DB whose ID is the same at the server I want to
						}
					}
					
					Intent mIntent = new Intent();
					try {
						mIntent.setClass(ManualLoginActivity.this,  Class.forName(mNextActivityClassName));
					} catch (ClassNotFoundException ex) {
						DebugLog.log(ex);
					}
			
					mIntent.putExtra("openin", isOpeninServer);
					mIntent.putExtra("function", method);
					mIntent.putExtra("server", SelServer);											
					ManualLoginActivity.this.startActivity(mIntent);
					Toast.makeText(ManualLoginActivity.this, getString(R.string.loginOK), Toast.LENGTH_SHORT).show();
					ManualLoginActivity.this.setResult(RESULT_OK);	
					ManualLoginActivity.this.finish();
				}else{
					DebugLog.log("mNasLoginHandler.getErrorCode(): " + mNasLoginHandler.getErrorCode());
					int error = mNasLoginHandler.getErrorCode();
					// The log lines name the codes: 3 is a wrong user name or password, 1 no
					// network, 2 cannot connect, 11 firmware too old. Any other code shows the
					// generic connection-failed message.
					switch(error)
					{
					case 3:
						DebugLog.log("Wrong username or password");
						showMessageAlarm(session.getServerName(), getResources().getString(R.string.wrongUsernameorPassword), view);
						break;
					case 1:
						DebugLog.log("Can't access network");
						showMessageAlarm(session.getServerName(), getResources().getString(R.string.noNetwork), view);
						break;
					case 2:
						DebugLog.log("Can't connect to server");
						showMessageAlarm(session.getServerName(), getResources().getString(R.string.str_connection_failed), view);
						break;
					case 11:
						DebugLog.log("FW version error");
						showMessageAlarm(session.getServerName(), getResources().getString(R.string.str_only_support_nas_firmware_version_and_above,"4.2.0"), view);
						break;
					default:
						showMessageAlarm(session.getServerName(), getResources().getString(R.string.str_connection_failed), view);
						break;
					}
				}	
			}
			else
			{
				DebugLog.log("stopLogin");
				if(mNasLoginHandler != null){
					mNasLoginHandler.cancel();
				}
				if(updateDomainListThread != null){
					updateDomainListThread.interrupt();
				}
			}
			// Cleared on every path, so a later stray result is not acted on.
			logingFlag = false;
		}
	};

//==============================================================================================================
	// what: 1 = show the progress dialog, 2 = dismiss it
	private Handler progressDialogHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(Looper.myLooper() == Looper.getMainLooper())
			{
				switch(msg.what)
				{
					case 1:
						// Any dialog already showing is dismissed first, so at most one login
						// dialog is on screen.
						if(loginDialog != null && loginDialog.isShowing())
						{
							loginDialog.dismiss();
							loginDialog = null;
						}
						String loginMessage = getString(R.string.loggingIn);
						loginDialog = new ProgressDialog(ManualLoginActivity.this);
						if(loginDialog != null)
						{						
							loginDialog.setButton(getResources().getString(R.string.cancel),  loginCancelButtonListener);
							loginDialog.setMessage(loginMessage);
							loginDialog.setCanceledOnTouchOutside(false);
							loginDialog.show();
						}
						break;
					case 2:
						if(loginDialog != null && loginDialog.isShowing())
						{
							loginDialog.dismiss();
						}
						// Set to null even when the dialog was not showing, so a later message 1
						// always builds a fresh dialog.
						loginDialog = null;
						break;
		        }
		    }
		}
	};
	
//==============================================================================================================	
	private DialogInterface.OnClickListener loginCancelButtonListener = new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Clearing the flag before cancelling means a result that still arrives is ignored by
			// loginFinished and loginHandler.
			logingFlag = false;
			if(mNasLoginHandler != null)
				mNasLoginHandler.cancel();
			progressDialogHandler.sendEmptyMessage(2);
		}
	};

//==============================================================================================================	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The Back key follows the same path as the Cancel button: cancel the login, return to the
		// previous activity if one was named, then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			setResult(RESULT_CANCELED);
			logingFlag = false;
			if(mNasLoginHandler != null)
				mNasLoginHandler.cancel();
			if(mPreviousActivityClassName != null && mPreviousActivityClassName.length() > 0){
				try {
					Intent mIntent = new Intent();
					mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mIntent.putExtra("openin",isOpeninServer);
					mIntent.putExtra("function", method);
					mIntent.putExtra("server", SelServer);					
					mIntent.setClass(ManualLoginActivity.this,  Class.forName(mPreviousActivityClassName));					
					ManualLoginActivity.this.startActivity(mIntent);
				}catch (ClassNotFoundException e) {
					DebugLog.log(e);
				}
			}
			this.finish();
			// Returning true consumes Back, so the default finish is skipped.
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Shows a single-button alert with the app name as its title. It is used for input-check
	 * messages.
	 */
	private void alarm(String text,View view)
	{
		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle(R.string.appName)
		.setMessage(text)
		.setPositiveButton(getResources().getString(R.string.confirm), 
		  new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int arg1) {
		    	dialog.dismiss();
		    }
		  }).create().show();
	}
	
	/**
	 * The user name is required and the password may be empty. For example, "admin" with an empty
	 * password field passes, and the password written is "". An empty user name sets isAllError to
	 * false and shows the message instead.
	 */
	private QCL_Server getServerEditText(QCL_Server server)
	{		
		String userName = "";
		String Userpassword = "";
		String message = "";
		boolean isAllError = true;		
		
		if(this.userNameEditText == null || String.valueOf(this.userNameEditText.getText()).length() <= 0)
		{
			message += getString(R.string.noUsername) + "\n";
			DebugLog.log("no user name");
			isAllError = false;
		}else{
			userName = String.valueOf(this.userNameEditText.getText());
			DebugLog.log("userName: " + userName);
		}

		
		if(userPasswordEditText != null && String.valueOf(userPasswordEditText.getText()).length() > 0)
		{
			Userpassword = String.valueOf(userPasswordEditText.getText());
		}
		if(!isAllError)
		{
			alarm(message, getCurrentFocus());
			return null;
		}
		
		// Every other field is read back from the same server object, so only the user name and
		// password change.
		server.setServerInfo(server.getName(), 
							 server.getHost(), 
							 userName, 
							 Userpassword, 
							 server.getDoRememberPassword(), 
							 server.getPort(), 
							 server.getSSL(), 
							 server.getLocalIP(), 
							 server.getMycloudnas(), 
							 server.getDDNS(), 
							 server.getExternalIP(), 
							 server.getLoginRefresh(),
							 server.isEnableAutoUpload(),
							 server.getPhotoAutoUploadPath(),
							 server.getNASUid(),
							 server.getFWversion(),
							 server.getMAC0(),
							 server.getInternalHttpPort(),
							 server.getInternalHttpsPort(),
							 server.getExternalHttpPort(),
							 server.getExternalHttpsPort(),
							 server.getLastConnectAddr(),
							 server.getLastConnectPort(),
							 server.getAlreadytryList(),
							 server.getConnectList(),
							 server.getLastConnectType()
							 );
		
		return server;
	}
	
	/**
	 * Unlike alarm, the title is the caller's, here the server name from the session.
	 */
	private void showMessageAlarm(String title, String Message, View view)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setTitle(title)
			.setMessage(Message)
			.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
		    	public void onClick(DialogInterface dialog, int arg1) 
		    	{
		    		dialog.dismiss();
		    	}
			});		

		builder.create().show();
		
	}
	
	/**
	 * Receives callbacks from QBW_NASLoginHandler. Only loginFinished, the login start and end
	 * notifications, and the two-step callback do any work.
	 */
	class AuthLoginListener implements QBW_LoginStatusListener{
		public void loginFinished(int errorCode, QCL_Session sess, QBW_CommandResultController cmdResultController) {
			// Kept so loginHandler can pass it to the domain-list thread.
			mCommandResultController = cmdResultController;
			
			// Code 52 ends the attempt without storing a session or posting to loginHandler, so no
			// alert or navigation follows.
			if(errorCode == 52)
			{
				logingFlag = false;
				if(mNasLoginHandler != null)
					mNasLoginHandler.disableProgressDialog();// You should use this function to disable NasLoginHandler show
				return;
			}
			// These fields are written on the callback's thread and read later in loginHandler.
			// The order matters: session and SelServer must be set before the message is posted.
			session = sess;
			serverID = session.getServer().getUniqueID();
			// A copy of the session, not the same object, is published in CommonResource.
			CommonResource.selectedSession = new QCL_Session(session);
			SelServer = session.getServer();
			
			// Nothing is posted if the user cancelled in the meantime.
			if(logingFlag) 
				loginHandler.sendEmptyMessage(0);		
		}
		
		public void updateServerAsForceSSL(QCL_Server server) {
			
		}
		
		public void notifyBatteryInfo(String batteryLevel, String acState) {
			
		}
		
		@Override
		public void sendInformation(String toastMessage) {
			
		}
		
		//====================================================================
		@Override
		public void notifyConnectionTypeChange(String toastMessage) {
		}
		public void notifyOnNasLoginStart(QCL_Server server,QCL_IPInfoItem item)
		{
			if(item != null){
				DebugLog.log("notifyOnNasLoginStart, new type:"+item.getConnectIPType());
			}
			
			// Lets TransferManager react to the connection type that the login is about to try.
			TransferManager.getInstance().onNasLoginStart(server, item);			
		}
		public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem curIPItem)
		{
			if(curIPItem != null){
				DebugLog.log("notifyOnNasLoginEnd, new type:"+curIPItem.getConnectIPType());
			}
			
			TransferManager.getInstance().onNasLoginEnd(server, curIPItem);
			
		}
		//====================================================================

		public void notifyTwoStepVerification(boolean isShowDlg)
		{
			// Sets the activity field, not the parameter, that onResume and onPause read.
			ManualLoginActivity.this.isShowDlg=isShowDlg;
		}
	}	
}
