/*
 * Runs an interactive NAS login from an Android Activity and turns each outcome into a result code
 * for the caller or a follow-up dialog. NASLogin replaces the shared QBW_CommandResultController
 * and the internal LoginServerStatusListener, shows progress through progressDialogHandler, and
 * acquires a session from the QBW_SessionManager singleton on mLoginThread. The controller's error
 * code then picks success, a forced retry or a dialog. Each dialog either calls NASLogin again
 * through a doSelectConnectType action or ends with loginFinished, which is forwarded to
 * mLoginListener. The UDP entry points also listen on Wi-Fi for the server's MAC arriving from an
 * unlisted LAN IP. Most shared fields are read and written by both the UI thread and worker
 * threads.
 */
package com.lanmetro.base.wrapper.loginmanager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.search.udpsearch.QCL_UDPControllPoint;
import java.util.HashMap;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import androidx.annotation.Nullable;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.common.library.datastruct.QCL_LoginUtil;
import com.lanmetro.common.library.datastruct.QCL_NASControlInfo;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.search.udp.protocol.QCL_Protocols;
import com.lanmetro.common.library.search.udpsearch.QCL_PacketReceivedEvent;
import com.lanmetro.common.library.search.udpsearch.QCL_PacketReceivedEventParam;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.common.library.util.QCL_WakeOnLan;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class QBW_NASLoginHandler {

    /**
     * Result codes passed to loginFinished and forwarded to the caller. NASLogin sends 50 only
     * when the session id is non-empty and the error code is 0. The two-step path sends it when
     * its session id is non-empty, and installStation and enableStation send it when no re-login
     * follows.
     */
    public static final int LOGIN_SUCCESS = 50;

    /**
     * NASLogin sends 51 for codes 1 and 16, for FROM_MANUAL_LOGIN failures, and for code 11 on
     * packages without a firmware minimum; the IP-change dialog sends it when declined with at
     * most one connect entry. The cancel buttons, back keys and alarm dialogs built with retFail
     * report 52.
     */
    public static final int LOGIN_FAIL = 51;
    public static final int LOGIN_CANCEL = 52;
    /**
     * 53 and 54 tell the caller to open its server editor; the connection-error dialogs choose 54
     * when mIsUserNamePasswordError is set and 53 otherwise. 55 is the save-anyway choice offered
     * by the edit-mode dialogs.
     */
    public static final int LOGIN_GOTO_EDIT_UNKNOWN_ERROR = 53;
    public static final int LOGIN_GOTO_EDIT_USERPASSWORD_ERROR = 54;
    public static final int LOGIN_SAVE_ANYWAY = 55;
    public static final int LOGIN_QSYNC_DEVICE_WIPED = 56;

    /**
     * Both are sent with a new QCL_Session holding only the server, so the caller can start a QID
     * web sign-in or renew the token for that exact server.
     */
    public static final int LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN = 60;
    public static final int LOGIN_FAIL_TOKEN_EXPIRED = 61;

    /**
     * verifyBy values for NASLoginWithTwoStepVerification: 1 stores the typed text as the security
     * code, and any other value stores it as the answer to the security question.
     */
    public static final int TWO_STEP_VERIFY_BY_ANSWER = 0;
    public static final int TWO_STEP_VERIFY_BY_CODE = 1;
    public static final String MYCLOUDNAS_LOWER_CASE = "mycloudnas";
    public static final String MYQNAPCLOUD_LOWER_CASE = "myqnapcloud";

    /**
     * These progressDialogHandler codes are public because the handler itself is passed to
     * mAuthAPI's installStation and enableStation, which receive it while the work runs.
     */
    public static final int PROGRESS_DIALOG_ENABLEING_STATION = 3;

    public static final int PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS = 10;
    public static final int PROGRESS_DIALOG_UPDATE_MMC_INSTALLING_STATUS = 11;
    public static final int PROGRESS_DIALOG_ENABLEING_MMC = 12;
    public static final int PROGRESS_DIALOG_UPDATE_ENABLEING_STATUS = 13;
    // Handler message
    private static final int PROGRESS_DIALOG_SHOW = 1;
    private static final int PROGRESS_DIALOG_DISMISS = 2;
    /**
     * Codes 3 to 9 each dismiss whatever mLoginDialog holds and replace it with a newly inflated
     * layout; codes 10 to 13 only rewrite text in the dialog already showing.
     */
    private static final int PROGRESS_DIALOG_ENABLEING_WEB_SERVER = 4;
    private static final int PROGRESS_DIALOG_SEND_REQUEST = 5;
    private static final int PROGRESS_DIALOG_INSTALLING_STATION = 6;
    private static final int PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME = 7;
    private static final int PROGRESS_DIALOG_SUPPORT_SELECT_VOLUME = 8;
    private static final int PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION = 9;

    /**
     * Column keys of the connection-method list; createConnectionDialog and its SimpleAdapter use
     * the same strings as literals, so a rename must be made in all three places.
     */
    private static final String LOGIN_METHOD = "login_method";
    /**
     * what values for mLoadingDialogHandler, which shows a blocking transparent dialog while a
     * failed login's error dialog waits on afterVlinkStatusInitedThread.
     */
    private static final int LOADING_DIALOG_DISMISS = 0;
    private static final int LOADING_DIALOG_SHOW = 1;
    /**
     * mLaunchFrom values that pick the dialog after a failed login. FROM_EDIT_SERVER and
     * FROM_APP_LOGIN have their own dialogs, and FROM_MANUAL_LOGIN sends LOGIN_FAIL without a
     * dialog. Any other value, such as 4, falls through to showConnectErrorDlg or
     * showUsernamePasswordErrorDlg.
     */
    public static final int FROM_APP_LOGIN = 1;
    public static final int FROM_EDIT_SERVER = 2;
    public static final int FROM_MANUAL_LOGIN = 3;
    private static final String LOGIN_HOST_NAME_INFO = "host_name";
    public static final int FROM_CHOOSE_PHOTO_AUTO_UPLOAD_SERVER = 4;
    public static final int showconfirmdlg = 1;
    private static final String GOOGLE_AUTHENTICATOR_PACKAGE_NAME = "com.google.android.apps.authenticator2";
    /**
     * Static, so every constructor overwrites it and the value from the most recently built
     * handler applies to all instances; when it is 1 the cloud-name branches in
     * createConnectionDialog and the certificate dialog are chosen.
     */
    private static int buildOemType = 1;	
    /**
     * Single slot for the current progress, volume or connection-method dialog. Every
     * progressDialogHandler case that shows a new layout dismisses the previous one first, so at
     * most one of these is referenced at a time.
     */
    private AlertDialog mLoginDialog = null;

    /**
     * Worker of the current login or two-step attempt. NASLogin interrupts it before starting
     * another, and the cancel and back paths interrupt it after cancelling the controller.
     */
    private Thread mLoginThread = null;
    /**
     * Created once in the constructor to parse UDP packets away from the UI thread; stopUDPthread
     * quits the looper and sets both fields to null.
     */
    private HandlerThread		mParsePacketHandlerThread 	= null;
    private Handler 			mParsePacketHandler 		= null;
    /**
     * Carries the error code, redirect address, security data and install progress between this
     * class, the session manager and mAuthAPI. NASLogin cancels it and replaces it with a new
     * instance for each non-null server, so getters read the latest attempt.
     */
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController(true);
    private View				mView						= null;
    private Context				mContext					= null;

    /**
     * Server of the current attempt. NASLogin, showSelectConnectDlg and the cloud-list updates
     * reassign it, and the connect actions, dialogs and parse handler read it when they run, not
     * when they were created.
     */
    private QCL_Server			mSelServer					= null;
    /**
     * NASLogin stores a fresh empty QCL_Session here before its worker starts, so after a failure
     * this can be an object without a session id; the cancel paths remove it from the session
     * manager.
     */
    private QCL_Session			mNewSession					= null;
    private QCL_Session mNewSessionTwoStepVerification = null;


    /**
     * Internal listener registered with the session manager as its login status listener; NASLogin
     * replaces and re-registers it for every attempt, and it forwards results to mLoginListener.
     */
    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
    /**
     * Set by showInstallStationConfirmDlg and getVolumeForInstallStation; the volume list click
     * and the install-progress dialog's cancel report through it.
     */
    private QBW_LoginStatusListener mLoginStatusListener = null;

    /**
     * Caller-supplied listener. Each public entry point stores it before starting, and
     * LoginServerStatusListener forwards results, two-step and force-SSL notices to it; while it
     * is null those forwards do nothing.
     */
    private QBW_LoginStatusListener mLoginListener = null;

    /**
     * Fields of the credentials dialog; they are reassigned each time showEditUserPsdDlg builds a
     * new dialog.
     */
    private EditText mUserNameEditText = null;
    private EditText mUserPasswordEditText = null;

    /**
     * One slot shared by the credentials dialog and both two-step dialogs; each builder dismisses
     * the previous dialog before creating its own, so only one of them is open.
     */
    private Dialog mEditDialog = null;

    /**
     * Set by the parse handler. A packet from the server's MAC at a local IP already in its list
     * sets this false; an unknown IP sets it true and stores the address in mNewIP.
     */
    boolean mUseNewIP = true;

    /**
     * Non-empty after the parse handler saw the server at an unlisted LAN IP; NASLogin's default
     * error branch then offers showIPchangeDlg instead of the usual error dialog.
     */
    private String 				mNewIP						= "";

    /**
     * Bound to the constructing thread's looper; checkMACandUDP posts waitResultRunnable on it to
     * end UDP listening after 30 s.
     */
    private Handler mHandler = new Handler();
    private QCL_UDPControllPoint mUDPControllPoint 				= null;

    /**
     * Maps a list position in the connection-method dialog to its connect action;
     * createConnectionDialog fills it with the same counter it uses for the adapter rows, so
     * position N in the list runs entry N.
     */
    private HashMap<Integer, doSelectConnectType> mSelectMap = new HashMap<Integer, QBW_NASLoginHandler.doSelectConnectType>();
    
    /**
     * Status line of the latest connecting dialog; notifyConnectionTypeChange writes the current
     * connection attempt here.
     */
    private TextView mTextViewConnectionType = null;
    private TextView mTextViewConnectTo = null;
    /**
     * mStartTime is set by NASLogin only, so the two-step path measures from the start of the
     * login that led to it.
     */
    private long mStartTime = 0;
    private long mEndTime = 0;
    /**
     * Source of the station, web-server, volume and two-step requests; flows that reach those
     * calls need a Builder that set it.
     */
    private QBW_AuthenticationAPI mAuthAPI 						= null;
    /**
     * Address item from the last public UDP or TUTK entry; the re-logins after station install,
     * station enable, web-server enable and two-step code 74 reuse it.
     */
    private QCL_IPInfoItem 		mIPInfoItem 					= null;
    /**
     * Computed by the NASLogin worker when no address is given; the doConnect* actions pass it to
     * getConnetItem, so they use the value from the last such run.
     */
    private String hostFullName = "";
    private int mLaunchFrom = FROM_APP_LOGIN;

    /**
     * NASLogin clears it once an attempt finishes without being cancelled; the connection-error
     * dialogs read it to choose between result codes 54 and 53.
     */
    private boolean mIsUserNamePasswordError = false;
    private AlertDialog mLoginErrorAlertDlg = null;
    private AlertDialog mQidSuggestLoginDialog = null;
    /**
     * Set by NASLoginWithTUTK. NASLogin copies it into the new controller's break flag before
     * starting the worker, and doConnectTUTK clears it right after that call, so it affects
     * exactly one attempt.
     */
    private boolean mLoginTryTutkOnly = false;
    // 2 step verify
    private EditText mEditTextSecurityCode = null;
    private TextView mTextViewSecurityQuestion = null;
    private EditText mEditTextSecurityAnswer = null;

    /**
     * Filled by getSecurityQuestion and formatted into the question dialog's text.
     */
    private String securityQuestion = "";
    private boolean isFirstTryTwoStep = true;

    /**
     * Last text passed to notifyConnectionTypeChange, used to skip posting the same status twice
     * in a row.
     */
    private String lastDisplayMessage = "";
    /**
     * Volume number chosen in the volume list, or empty when the click fell outside the volume
     * list; installStation passes it to mAuthAPI.
     */
    private String 				mSelectVolumeNo 				= "";

    /**
     * Copied from the Builder and handed to the session manager configuration in the constructor.
     */
    boolean supportRedirect = false;

	/**
	 * Posted 30 s after a UDP listener starts, so the IP-change search stops even if the server
	 * never answers.
	 */
	private Runnable waitResultRunnable = new Runnable() {
		@Override
		public void run() {
			stopUDPthread();
		}
	};

    // Cancel button.
    private DialogInterface.OnClickListener loginCancelButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            stopUDPthread();

            // Cancel the pending command.
            if (mCommandResultController != null) {
                mCommandResultController.cancel();
            }

            mLoginThread.interrupt();
            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
            mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
        }
    };
    /**
     * Built during construction, so it runs on the constructing thread's looper; it acts only when
     * that is the main looper.
     */
    private LoadingDialogHandler mLoadingDialogHandler = new LoadingDialogHandler();

    /**
     * One connect action per row of the connection-method list. Implementations set the login
     * priority when the server remembers it, then call NASLogin with an address item for that
     * route.
     */
    public interface doSelectConnectType {
        public void connect();
    }

    /**
     * Collects the context and options for the private constructor. create() also re-initialises
     * the session manager singleton with the new instance's internal listener, so the last created
     * handler receives that manager's status callbacks.
     */
    public static class Builder {
        private Context context = null;
        // optional parameters
        private QBW_AuthenticationAPI authAPI = null;
        /**
         * Defaults used when a setter is not called: app-login launch, OEM type 1 and no redirect
         * support.
         */
        private int launchFrom = FROM_APP_LOGIN;
        private int buildOemType = 1;
        boolean supportRedirect = false;
		/**
		 * The context must be an Activity, because dialogs are posted with runOnUiThread and the
		 * dismiss path checks isFinishing on it.
		 */
		public Builder(Context context)
		{
			this.context = context;			
		}

        public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI authAPI)
        {
            this.authAPI = authAPI;
            return this;
        }

        public Builder setOemType(int buildOemType)
        {
            this.buildOemType = buildOemType;
            return this;
        }
		public Builder setLaunchBehavior(int launchBehavior){
			this.launchFrom = launchBehavior;
			return this;
		}

        public Builder setSupportRedirect(boolean isSupportRedirect){
            this.supportRedirect = isSupportRedirect;
            return this;
        }
		public QBW_NASLoginHandler create(){
			return new QBW_NASLoginHandler(this);
		}
	}

    /**
     * Worker of the latest installStation call. The install-progress dialog's cancel interrupts it
     * and sets it to null, and installStation treats null as cancelled when deciding whether to
     * report anything.
     */
    private Thread mStartInstallStationThread = null;

    /**
     * Worker of showInstallStationConfirmDlg; cancelling the install-progress dialog interrupts it
     * so its 3 s polling sleep ends, and the null check before the confirm dialog stops a
     * cancelled run.
     */
    private Thread mInstallStationThread = null;
    
	/**
	 * class for users selected different volume to install station. 
	 *
	 */
	class ListViewVolumeListOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> listviewNASList, View v,
				int selectedNASPosition, long itemID) {		
			// The adapter in the volume-select case is filled from getVolumeInfoArrayList in the
			// same order, so a row index is also an index into that list; an index past its end
			// leaves the volume number empty.
			if(selectedNASPosition < mCommandResultController.getVolumeInfoArrayList().size()){
				mSelectVolumeNo = mCommandResultController.getVolumeInfoArrayList().get(selectedNASPosition).getVolumeNumber();
			}
			else{
				mSelectVolumeNo = "";				
			}
			// Status 0 with both flags false takes installStation's install branch, so picking a
			// row starts the install with the chosen volume.
			installStation(0, false, false,  mLoginStatusListener);		
		}		
	}
	
	/**
	 * Shows and updates the login and station installation progress dialogs on the main thread.
	 */
    private Handler progressDialogHandler = new Handler(){
    	public void handleMessage(Message msg){       
    		// Messages handled off the main looper are dropped, so this handler must be created on
    		// the UI thread for any dialog to appear; the surrounding try logs a failed cast or
    		// missing view instead of crashing.
    		if(Looper.myLooper() != Looper.getMainLooper()){
    			return;
    		}
    		try{
	    		
				// Looked up for every message because several cases format it into their text; it
				// falls back to "station" for unknown packages.
				String stationName = getStationNameByPackageName();
				switch(msg.what)
				{
					// Shows the connecting dialog, which offers other routes and a cancel button;
					// every earlier dialog in the slot is closed first.
					case PROGRESS_DIALOG_SHOW: // show connecting progress
						if(mLoginDialog!=null && mLoginDialog.isShowing())
						{
							mLoginDialog.dismiss();
							mLoginDialog = null;
						}
						
						final View loginView = View.inflate(mContext, R.layout.qbu_login_dialog, null);
						// Reads mSelServer when the message is handled, so NASLogin's later
						// assignment of the new server is already in place when it runs from the
						// UI thread.
						final String connectToString = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
				    	mTextViewConnectTo = (TextView)loginView.findViewById(R.id.textView_Loading);
				    	mTextViewConnectTo.setText(connectToString);				    	
				    	final Button buttonOtherConnect = (Button)loginView.findViewById(R.id.button_UseOtherConnection);
				    	buttonOtherConnect.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v){								
								// createConnectionDialog cancels the running attempt and replaces
								// this dialog with the list of routes.
								createConnectionDialog();
							}
						});	
				    	
				    	// no other connection choice for an automatically chosen TV remote connection
				    	if(mSelServer != null && mSelServer.isTVRemoteByAuto())
				    	{
				    		buttonOtherConnect.setVisibility(View.GONE);
				    	}	
				    	
				    	
				    	// Cancel runs in this order: stop UDP listening so no IP-change result
				    	// arrives, cancel the controller so the worker returns without reporting,
				    	// interrupt it, close the dialog, drop the half-made session, then report
				    	// LOGIN_CANCEL once.
				    	final Button buttonCancel = (Button)loginView.findViewById(R.id.button_Cancel);
				    	buttonCancel.setOnClickListener(new android.view.View.OnClickListener() {									
									@Override
									public void onClick(View v) {
											stopUDPthread();			
											if(mCommandResultController != null)
											{
												mCommandResultController.cancel();
											}
											mLoginThread.interrupt();
											
											if(mLoginDialog!= null && mLoginDialog.isShowing())
											{	
												mLoginDialog.dismiss();
												mLoginDialog = null;								
											}
											if(mNewSession != null){
												QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
											}
											mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
									}
								});
						    	
						    	mTextViewConnectionType = (TextView)loginView.findViewById(R.id.textView_ConnectionType);
						    	mTextViewConnectionType.setText(mContext.getResources().getString(R.string.preparing));					    
						    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						    	
						    	// Handles the back key on ACTION_UP only and returns true there,
						    	// so the dialog does not also close itself on the key; other keys
						    	// return false and keep their default handling.
						    	builder.setOnKeyListener( new DialogInterface.OnKeyListener() {
				       				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				       					if(event.getAction()==KeyEvent.ACTION_UP)
				       					{
				       						if(keyCode == KeyEvent.KEYCODE_BACK)
					       					{
				       							stopUDPthread();			
												if(mCommandResultController != null)
												{
													mCommandResultController.cancel();
												}
												mLoginThread.interrupt();
												
												if(mLoginDialog!= null && mLoginDialog.isShowing())
												{	
													mLoginDialog.dismiss();
													mLoginDialog = null;								
												}
												if(mNewSession != null){
													QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
												}
												
												mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
												return true;															
					       					}
				       					}
				       					
				       					return false;
				       				}
				       			});			    	
						    	mLoginDialog = builder.setView(loginView).create();
						    	// Touches outside do not close it, so the only exits are the
						    	// buttons, the back key and a DISMISS message.
						    	mLoginDialog.setCanceledOnTouchOutside(false);
						    	mLoginDialog.show();
						    	
						    	
					break;
					
					 // Also stops UDP listening, because every finished or failed attempt
					 // dismisses here. The dialog is dismissed only while the Activity is not
					 // finishing, and the slot is cleared in either case.
					 case PROGRESS_DIALOG_DISMISS: // dismiss login dialog
						 stopUDPthread();						 
						 if(mLoginDialog!=null && mLoginDialog.isShowing())
						 {
							 try{
								 if(!((Activity)mContext).isFinishing())
									 mLoginDialog.dismiss();
							 }catch(Exception e){DebugLog.log(e);};
						 }
						 mLoginDialog = null;
						 break;
					 // Non-cancelable progress while enableStation runs; it names the server and
					 // the station being enabled.
					 case PROGRESS_DIALOG_ENABLEING_STATION: // enable station server
						 if(mLoginDialog!=null && mLoginDialog.isShowing())
							{
							 	mLoginDialog.dismiss();
							 	mLoginDialog = null;			
							}
					 
							final View layout2 = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);
							String title = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
							TextView textView_Loading = (TextView)layout2.findViewById(R.id.textView_Loading);
							textView_Loading.setText(title);
							String msg2 = String.format(mContext.getResources().getString(R.string.enabling_station), stationName);
							TextView textView_ConnectionType = (TextView)layout2.findViewById(R.id.textView_ConnectionType);
							textView_ConnectionType.setText(msg2);
							
							AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
							mLoginDialog = builder2.setView(layout2).create();
							mLoginDialog.setCanceledOnTouchOutside(false);
							mLoginDialog.setCancelable(false);
							mLoginDialog.show();			
										
							break;	
					 // Same layout while enableWebServer runs, with the fixed web-server text
					 // instead of a station name.
					 case PROGRESS_DIALOG_ENABLEING_WEB_SERVER: // enable web server
						 if(mLoginDialog!=null && mLoginDialog.isShowing())
							{
							 	mLoginDialog.dismiss();
							 	mLoginDialog = null;			
							}
					 
							final View layout3 = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);
							String title2 = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
							TextView textView_Loading2 = (TextView)layout3.findViewById(R.id.textView_Loading);
							textView_Loading2.setText(title2);
							String msg3 = mContext.getResources().getString(R.string.enabling_web);
							TextView textView_ConnectionType2 = (TextView)layout3.findViewById(R.id.textView_ConnectionType);
							textView_ConnectionType2.setText(msg3);
							
							AlertDialog.Builder builder3 = new AlertDialog.Builder(mContext);
							mLoginDialog = builder3.setView(layout3).create();
							mLoginDialog.setCanceledOnTouchOutside(false);
							mLoginDialog.setCancelable(false);
							mLoginDialog.show();			
										
							break;	
					 // Hides the connect-to line and shows only a loading text; the two-step
					 // submit, the security-mail request and the question request show it while
					 // their network call runs.
					 case PROGRESS_DIALOG_SEND_REQUEST: // wait for web server to be enabled
						 if(mLoginDialog!=null && mLoginDialog.isShowing())
							{
							 	mLoginDialog.dismiss();
							 	mLoginDialog = null;			
							}
					 
							final View layout4 = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);
							String title3 = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
							TextView textView_Loading3 = (TextView)layout4.findViewById(R.id.textView_Loading);
							textView_Loading3.setText(title3);
							textView_Loading3.setVisibility(View.GONE);
							String msg4 = mContext.getResources().getString(R.string.loading);
							TextView textView_ConnectionType3 = (TextView)layout4.findViewById(R.id.textView_ConnectionType);
							textView_ConnectionType3.setText(msg4);
							
							AlertDialog.Builder builder4 = new AlertDialog.Builder(mContext);
							mLoginDialog = builder4.setView(layout4).create();
							mLoginDialog.setCanceledOnTouchOutside(false);
							mLoginDialog.setCancelable(false);
							mLoginDialog.show();			
										
							break;	
					// Install progress with a status line. Unlike the other progress dialogs it
					// can be cancelled with back.
					case PROGRESS_DIALOG_INSTALLING_STATION: // show station installation progress
						if(mLoginDialog!=null && mLoginDialog.isShowing())
						{
							 mLoginDialog.dismiss();
							 mLoginDialog = null;			
						}
						
						final View layout = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);
						String connectToString2 = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
						TextView textViewConnectTo = (TextView)layout.findViewById(R.id.textView_Loading);
						if(textViewConnectTo != null)
						{
							textViewConnectTo.setText(connectToString2);
						}
						String installingString = String.format(mContext.getResources().getString(R.string.installing_station), stationName);						
						String installStationStatus = mContext.getResources().getString(R.string.installing_status_preparing);
						TextView textView_ConnectionTypeStation = (TextView)layout.findViewById(R.id.textView_ConnectionType);						
						if(textView_ConnectionTypeStation != null)
						{
							textView_ConnectionTypeStation.setText(installingString);
						}
						TextView textView_Status = (TextView)layout.findViewById(R.id.textView_Status);
						if(textView_Status != null)
						{
							textView_Status.setText(installStationStatus);
							textView_Status.setVisibility(View.VISIBLE);
						}
						
						AlertDialog.Builder builderStation = new AlertDialog.Builder(mContext);
						mLoginDialog = builderStation.setView(layout).create();
						mLoginDialog.setCanceledOnTouchOutside(false);
						mLoginDialog.setCancelable(true);
						mLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {							
							@Override
							public void onCancel(DialogInterface dialog) {
								// Interrupting both install threads and setting them to null is
								// how the workers learn of the cancel: installStation checks
								// mStartInstallStationThread for null, and the polling loop
								// returns on interrupt.
								if(mInstallStationThread != null)
						    	{
						    		mInstallStationThread.interrupt();
						    		mInstallStationThread = null;
						    	}
						    	if(mStartInstallStationThread != null)
						    	{
						    		mStartInstallStationThread.interrupt();
						    		mStartInstallStationThread = null;
						    	}				    	
						    	
						    	
						    	// The session is removed before LOGIN_CANCEL goes out through
						    	// mLoginStatusListener, so the caller never receives a session
						    	// that is still registered.
						    	QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
								mLoginStatusListener.loginFinished(LOGIN_CANCEL,
										mNewSession, mCommandResultController);
							}
						});
						mLoginDialog.show();
						
						break;				
					// Lists the volumes by label for the user to pick where the station is
					// installed.
					case PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME: // show volume select dialog
						if(mLoginDialog!=null && mLoginDialog.isShowing())
						{
							mLoginDialog.dismiss();
							mLoginDialog = null;
						}
			    		
						final View layout5 = View.inflate(mContext, R.layout.qbu_volume_select_install_station_dialog, null);    	
				    	TextView textViewSelectVolume = (TextView)layout5.findViewById(R.id.select_volume);
				    	
				    	// Rows are added in getVolumeInfoArrayList order;
				    	// ListViewVolumeListOnItemClickListener depends on that to map a row to
				    	// its volume number.
				    	final ArrayAdapter<String> arrayAdapterVolumeList = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1);
				        for(QCL_VolumeInfo volume:mCommandResultController.getVolumeInfoArrayList()){
				        	boolean isZFS = volume.isZfs;
				        	arrayAdapterVolumeList.add(volume.getVolumeLabel());
				        }
				       
				    	String selecctVolumeString = String.format(mContext.getResources().getString(R.string.select_volume_to_install_station), stationName);
				    	textViewSelectVolume.setText(selecctVolumeString);
				    	
				    	final ListView listviewNASList = (ListView) layout5.findViewById(R.id.listView_Volume_list);			
				    	listviewNASList.setAdapter(arrayAdapterVolumeList);			    	
				    	listviewNASList.setChoiceMode(ListView.CHOICE_MODE_NONE);
				    	
				    	listviewNASList.setOnItemClickListener(new ListViewVolumeListOnItemClickListener());
						  
				    	final Button buttonCancel5 = (Button)layout5.findViewById(R.id.button_Cancel);
				    	buttonCancel5.setOnClickListener(new android.view.View.OnClickListener() {									
									@Override
									public void onClick(View v) {
											// The cancel button removes the session before
											// reporting LOGIN_CANCEL through the internal
											// listener.
											if(mNewSession != null){
												QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
											}
											mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, 
													mNewSession, mCommandResultController);
									}
								});		
				    	
				    	final AlertDialog.Builder builder5 = new AlertDialog.Builder(mContext);
				    	mLoginDialog = builder5.setView(layout5).create();
				    	mLoginDialog.setCanceledOnTouchOutside(false);
				    	mLoginDialog.setCancelable(false);
				    	mLoginDialog.show();		    	
						    	
						break;					
					// Shown by getVolumeForInstallStation while it asks mAuthAPI whether a volume
					// can be chosen.
					case PROGRESS_DIALOG_SUPPORT_SELECT_VOLUME: // get volume info
						if(mLoginDialog!=null && mLoginDialog.isShowing())
						{
							mLoginDialog.dismiss();
							mLoginDialog = null;
						}
						 
						final View layout6 = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);
						String connectToString6 = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
						TextView textViewConnectTo6 = (TextView)layout6.findViewById(R.id.textView_Loading);
						textViewConnectTo6.setText(connectToString6);
						String installingString6 = mContext.getResources().getString(R.string.get_volume_installing_station);							
						TextView textView_ConnectionType6 = (TextView)layout6.findViewById(R.id.textView_ConnectionType);			
						textView_ConnectionType6.setText(installingString6);
						
						AlertDialog.Builder builder6 = new AlertDialog.Builder(mContext);
						mLoginDialog = builder6.setView(layout6).create();
						mLoginDialog.setCanceledOnTouchOutside(false);
						mLoginDialog.setCancelable(false);
						mLoginDialog.show();			
						break;
					// Same layout and cancel behaviour as the install case, shown while
					// showInstallStationConfirmDlg polls an install already under way.
					case PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION: // installing multimedia service
						if(mLoginDialog!=null && mLoginDialog.isShowing())
						{
							 mLoginDialog.dismiss();
							 mLoginDialog = null;			
						}
						
						final View layout7 = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);
						String connectToString7 = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
						TextView textViewConnectTo7 = (TextView)layout7.findViewById(R.id.textView_Loading);
						if(textViewConnectTo7 != null)
						{
							textViewConnectTo7.setText(connectToString7);
						}
						
						String installingString7 = String.format(mContext.getResources().getString(R.string.installing_station), stationName);						
						String installStationStatus7 = mContext.getResources().getString(R.string.installing_status_preparing);
						TextView textView_ConnectionType7 = (TextView)layout7.findViewById(R.id.textView_ConnectionType);						
						if(textView_ConnectionType7 != null)
						{
							textView_ConnectionType7.setText(installingString7);
						}
						TextView textView_Status7 = (TextView)layout7.findViewById(R.id.textView_Status);
						if(textView_Status7 != null)
						{
							textView_Status7.setText(installStationStatus7);
							textView_Status7.setVisibility(View.VISIBLE);
						}
						
						AlertDialog.Builder builder7 = new AlertDialog.Builder(mContext);
						mLoginDialog = builder7.setView(layout7).create();
						mLoginDialog.setCanceledOnTouchOutside(false);
						mLoginDialog.setCancelable(true);
						mLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {							
							@Override
							public void onCancel(DialogInterface dialog) {
								if(mInstallStationThread != null)
						    	{
						    		mInstallStationThread.interrupt();
						    		mInstallStationThread = null;
						    	}
						    	if(mStartInstallStationThread != null)
						    	{
						    		mStartInstallStationThread.interrupt();
						    		mStartInstallStationThread = null;
						    	}				    	
						    	
						    	
						    	QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
								mLoginStatusListener.loginFinished(LOGIN_CANCEL,
										mNewSession, mCommandResultController);
							}
						});
						mLoginDialog.show();
								
						break;
					case PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS: // update station installation status
						// Updates the dialog in place only while one is showing, so late status
						// messages after a dismiss are ignored.
						if(mLoginDialog != null && mLoginDialog.isShowing()){
							
							String installingStationString = String.format(mContext.getResources().getString(R.string.installing_station), stationName);
							TextView textView_ConnectionTypeInstalling = (TextView)mLoginDialog.findViewById(R.id.textView_ConnectionType);
							if(textView_ConnectionTypeInstalling != null)
							{
								textView_ConnectionTypeInstalling.setText(installingStationString);
							}
							TextView textView_StatusInstalling = (TextView)mLoginDialog.findViewById(R.id.textView_Status);
							if(textView_StatusInstalling != null && mCommandResultController !=null)
							{
								textView_StatusInstalling.setVisibility(View.VISIBLE);
								
								// Status 2 shows the preparing text, 3 formats the download
								// progress, 4 shows the processing text and 5 formats the install
								// progress; any other status leaves the previous text.
								switch(mCommandResultController.getStationInstallStatus()){
									// in preparing
									case 2:
										String stationPreparingString = mContext.getResources().getString(R.string.installing_status_preparing);
										textView_StatusInstalling.setText(stationPreparingString);
										break;
										
									// in downloading
									case 3:
										String stationDownloadingString = String.format(mContext.getResources().getString(R.string.installing_status_downloading),
																			mCommandResultController.getStationDownloadingProgress());
										textView_StatusInstalling.setText(stationDownloadingString);
										break;
										
									case 4:
										String stationProcessString = mContext.getResources().getString(R.string.dialogProcessing);
										textView_StatusInstalling.setText(stationProcessString);
										break;
										
									case 5:
										String stationInstallingString = String.format(mContext.getResources().getString(R.string.installing_status_installing),
												mCommandResultController.getStationInstallingProgress());
										textView_StatusInstalling.setText(stationInstallingString);
										break;
								}
							}
						}
						break;
					// Same status mapping as the previous case, but the heading names the
					// multimedia console install.
					case PROGRESS_DIALOG_UPDATE_MMC_INSTALLING_STATUS: // update multimedia console installation status
						if(mLoginDialog != null && mLoginDialog.isShowing()){
												
							String installingString8 = String.format(mContext.getResources().getString(R.string.installing_multimedia_console), stationName);							
							TextView textView_ConnectionType8 = (TextView)mLoginDialog.findViewById(R.id.textView_ConnectionType);						
							if(textView_ConnectionType8 != null)
							{
								textView_ConnectionType8.setText(installingString8);
							}
							TextView textView_Status8 = (TextView)mLoginDialog.findViewById(R.id.textView_Status);
							if(textView_Status8 != null && mCommandResultController !=null)
							{
								textView_Status8.setVisibility(View.VISIBLE);
								
								switch(mCommandResultController.getStationInstallStatus()){
									// in downloading
									case 3:										
										String downloadingString = String.format(mContext.getResources().getString(R.string.installing_status_downloading),
																			mCommandResultController.getStationDownloadingProgress());										
										textView_Status8.setText(downloadingString);
										break;
										
									// in preparing
									case 2:
										String preparingString = mContext.getResources().getString(R.string.installing_status_preparing);
										textView_Status8.setText(preparingString);										
										break;
										
									case 4:
										String processString = mContext.getResources().getString(R.string.dialogProcessing);
										textView_Status8.setText(processString);										
										break;
										
									case 5:
										String installingString9 = String.format(mContext.getResources().getString(R.string.installing_status_installing),
												mCommandResultController.getStationInstallingProgress());										
										textView_Status8.setText(installingString9);
										break;
								}																	
							}
						}
						break;
					// Rewrites an open dialog to the console-enabling heading with the preparing
					// status.
					case PROGRESS_DIALOG_ENABLEING_MMC: // enabling multimedia console
						if(mLoginDialog != null && mLoginDialog.isShowing()){
							
							String enablingString10 = String.format(mContext.getResources().getString(R.string.enableing_multimedia_console), stationName);							
							String enableStatus10 = mContext.getResources().getString(R.string.installing_status_preparing);
							TextView textView_ConnectionType10 = (TextView)mLoginDialog.findViewById(R.id.textView_ConnectionType);						
							if(textView_ConnectionType10 != null)
							{
								textView_ConnectionType10.setText(enablingString10);
							}
							
							TextView textView_status10 = (TextView)mLoginDialog.findViewById(R.id.textView_Status);
							if(textView_status10 != null && mCommandResultController !=null)
							{
								textView_status10.setVisibility(View.VISIBLE);
								textView_status10.setText(enableStatus10);
							}						
						}					
						break;
					case PROGRESS_DIALOG_UPDATE_ENABLEING_STATUS: // enabling station server
						// Only the heading changes; the status line keeps whatever it showed last.
						if(mLoginDialog != null && mLoginDialog.isShowing()){
							
							String enablingString11 = String.format(mContext.getResources().getString(R.string.enabling_station), stationName);							
							TextView textView_ConnectionType11 = (TextView)mLoginDialog.findViewById(R.id.textView_ConnectionType);						
							textView_ConnectionType11.setText(enablingString11);
						}
						break;							
					default:
						break;			
				}
    		}catch(Exception e){DebugLog.log(e);}
    	}
    };

    private QBW_NASLoginHandler(Builder builder){
        // Copies every Builder option before building the session manager configuration, which
        // reads mAuthAPI, supportRedirect and the internal listener.
        mContext        = builder.context;
        mAuthAPI        = builder.authAPI;
        mLaunchFrom     = builder.launchFrom;
        buildOemType    = builder.buildOemType;
        supportRedirect = builder.supportRedirect;

        // init QBW_SessionManager singleton object
        QBW_SessionManagerConfiguration mgrConfig = new QBW_SessionManagerConfiguration.Builder(mContext)
                                                  .setAuthenticationAPI(mAuthAPI)
                                                  .setSupportRedirect(supportRedirect)
                                                  .seLoginStatusListener(mNASLoginHandlerListener)
                                                  .build();

        // Every new handler re-initialises the singleton, so the session manager's listener is the
        // internal listener of the most recently built handler.
        QBW_SessionManager.getSingletonObject().init(mgrConfig);

        // The HandlerThread lets packet parsing run off the UI thread and off the UDP receiver's
        // own thread.
        if (null == mParsePacketHandlerThread && null == mParsePacketHandler) {
            mParsePacketHandlerThread = new HandlerThread("SearchLocalServerParsePacketHandlerThread");
            mParsePacketHandlerThread.start();
            mParsePacketHandler = new Handler(mParsePacketHandlerThread.getLooper()) {

                @Override
                public void handleMessage(Message msg) {
                    // fire() always posts a QCL_PacketReceivedEventParam here; empty events or
                    // events without payload bytes are ignored.
                    QCL_PacketReceivedEventParam eventParam = (QCL_PacketReceivedEventParam) msg.obj;
                    if (null == eventParam) return;
                    byte[] reciveData = eventParam.getByteArrayData();
                    if (null == reciveData) return;
                    String localIP = eventParam.getLocalAddress();
                    localIP = localIP.substring(localIP.indexOf("/") + 1, localIP.length());
                    // The header MAC is converted to colon form, so "00-11-22-33-44-55" becomes
                    // "00:11:22:33:44:55" and compares case-insensitively with MAC0.
                    String mac = QCL_Protocols.getCmdHeaderMacAddress(reciveData).replaceAll("-", ":");
                    // Packets from other devices are ignored; only the selected server's MAC can
                    // change the IP state.
                    if(mSelServer.getMAC0().compareToIgnoreCase(mac) == 0){
                        mNewIP = "";
                        mUseNewIP = false;
                        boolean isExist = false;

                        // Searches the values of the server's local IP map for the address the
                        // packet came from.
                        for(Map.Entry<String, String> e: mSelServer.getLocalIP().entrySet()){
                            if(e.getValue().equals(localIP)){
                                isExist = true;
                                break;
                            }
                        }
                        // An unlisted address is remembered and also stored in the controller, so
                        // the default error branch can offer it through showIPchangeDlg.
                        if (!isExist){
                            mUseNewIP = true;
                            mNewIP = localIP;
                            if(null != mCommandResultController){
                                mCommandResultController.setNewIP(mNewIP);
                            }
                            DebugLog.log("!!!!!! get new IP " + mNewIP);
                        }else if(mUDPControllPoint != null){
                            // The server answered from an address it already lists, so there is
                            // nothing to learn and the listener is stopped early.
                            mUDPControllPoint.asyncStop();
                            mUDPControllPoint = null;
                        }
                    }
                }
            };
        }
    }

    /*
     * release resource
     */
    public void release() {
        // Only the context is cleared; getAppNameByPackageName and getStationNameByPackageName
        // check for null, but the dialog and login paths dereference it, so the handler should not
        // be used after this call.
        mContext = null;
    }

    /*
     * cancel login
     */
    public void cancel(){
        // Marks the current controller cancelled; the NASLogin worker checks it after
        // acquireSession and returns after logging analytics, without calling loginFinished.
        if (!mCommandResultController.isCancelled()){
            mCommandResultController.cancel();
        }
    }

    /*
     * get error code
     */
    public int getErrorCode() {
        // Reads the current controller, which NASLogin replaces, so this is the code of the latest
        // attempt.
        return mCommandResultController.getErrorCode();
    }

    /*
     * get login process time
     */
    public long getLoginProcessTime(){
        return mCommandResultController.getLoginProcessTime();
    }

    public void stopUDPthread() {
        // Safe to call repeatedly: each part is stopped only while its field is non-null, and both
        // fields are cleared.
        if (mUDPControllPoint != null) {
            mUDPControllPoint.asyncStop();
            mUDPControllPoint = null;
        }

        if (null != mParsePacketHandler && null != mParsePacketHandlerThread) {
            mParsePacketHandler.removeCallbacks(mParsePacketHandlerThread);
            // The handler field is cleared before the looper quits, so fire() stops posting once
            // it sees null; later packets are dropped.
            mParsePacketHandler = null;
            HandlerThread handlerThread = mParsePacketHandlerThread;
            mParsePacketHandlerThread = null;
            handlerThread.getLooper().quit();
        }
    }

    /**
     * Builds a one-button dialog on the UI thread, so workers can call it directly. The title is
     * left off when empty, and with retFail the button also reports LOGIN_CANCEL to end the flow.
     */
    private void alarmWithTitle(
            final LoginServerStatusListener listener,
            final String title,
            final String message,
            final int btnString,
            final boolean retFail,
            final View view) {

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder abldr = new AlertDialog.Builder(mContext);
                if(null != title && false == title.isEmpty()){
                    abldr.setTitle(title);
                }
                abldr.setMessage(message);
                abldr.setPositiveButton(mContext.getResources().getString(btnString), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(retFail){
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        }
                    }
                });
                abldr.create().show();
            }
        });
    }

    private void alarm(final LoginServerStatusListener listener,
                       final String message, final int btnString, final boolean retFail,
                       final View view) {
        // alarm is the untitled form; callers pass retFail false when the user should stay in the
        // current dialog, such as a failed code check.
        alarmWithTitle(listener, "", message, btnString, retFail, view);
    }

    private void alarmQtscloudLicenseInvailed(final LoginServerStatusListener listener, final boolean retFail, final View view) {
        // Shown for code 132 from NASLogin and the two-step path; with retFail true the dismiss
        // button ends the flow with LOGIN_CANCEL.
        String title = mContext.getResources().getString(R.string.no_license_or_the_license_is_expired);
        String msg   = mContext.getResources().getString(R.string.login_on_computer_to_check_the_license_status);
        alarmWithTitle(listener, title, msg, R.string.dismiss, retFail, mView);
    }

    public void getVolumeForInstallStation(final int stationStatus, final boolean isShowErrorMsg, final boolean isReLogin, final QBW_LoginStatusListener listener){
        // For the two file-app packages the install runs without any volume step.
        String vlinkAppPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
        if(vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qfile") ||
           vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qfilehd")){
            installStation(stationStatus, isShowErrorMsg, isReLogin, listener);
        }
        else{
            // The selectability check is a blocking request to the server, so it runs on a new
            // thread; the volume dialog is shown through progressDialogHandler.
            new Thread() {
                public void run() {
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SUPPORT_SELECT_VOLUME);
                    boolean isSelectableFlag = mAuthAPI.isInstallStationVolumeSelectable(mCommandResultController);
                    // When a volume can be picked, the install is started later by the list click,
                    // which needs mLoginStatusListener to report through.
                    if(isSelectableFlag){
                        mLoginStatusListener = listener;
                        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME);
                    }
                    else{
                        // Without a choice the progress dialog is closed and the install starts
                        // with an empty volume number.
                        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                        installStation(stationStatus, isShowErrorMsg, isReLogin, listener);
                    }
                }
            }.start();
        }
    }
    /**
     * Runs the install on mStartInstallStationThread, then either re-logs in, reports success or
     * shows an error. The two flags can change inside the run, so they are copied into the thread
     * instead of reading the final parameters.
     */
    public void installStation(final int stationStatus, final boolean isShowErrorMsg, final boolean isReLogin, final QBW_LoginStatusListener listener){
        mStartInstallStationThread = new Thread(){
            boolean showErrorMsg = isShowErrorMsg;
            boolean reLogin      = isReLogin;
            public void run() {
                String vlinkAppPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
                // The install is attempted only when status is not 5 and neither flag is set.
                // showInstallStationConfirmDlg passes status 5 with reLogin, or sets showErrorMsg,
                // to reach only the outcome steps below.
                if(stationStatus != 5 && !showErrorMsg && !reLogin){
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_INSTALLING_STATION);
                    // The file-app packages use the session-based install and leave both flags
                    // false, so they report LOGIN_SUCCESS after it returns.
                    if(vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qfile") ||
                       vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qfilehd")){
                        mAuthAPI.installStation(mNewSession, mSelectVolumeNo, mCommandResultController, progressDialogHandler);
                    }
                    else{

                        // The other apps address the server by the IP and port of the last
                        // connection attempt held in the controller.
                        QCL_NASControlInfo nasControlInfo = new QCL_NASControlInfo.Builder()
                                .setConnectionIp(mCommandResultController.getLastConnectionIP())
                                .setConnectionPort(mCommandResultController.getLastConnectionPort())
                                .setServer(mSelServer)
                                .build();

                        boolean rs = mAuthAPI.installStation(nasControlInfo, mSelectVolumeNo, mCommandResultController, progressDialogHandler);

                        // A successful install needs a fresh login, because the session acquired
                        // before it was refused.
                        if(rs){
                            reLogin = true;
                        }
                        else{
                            // A null thread field means the progress dialog was cancelled. That
                            // cancel already reported through mLoginStatusListener, and this
                            // branch sends a second LOGIN_CANCEL to the given listener.
                            if(null == mStartInstallStationThread){
                                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                return;
                            }
                            else{
                                showErrorMsg = true;
                            }
                        }
                    }
                    // Closes the install progress before the outcome step shows any dialog or
                    // starts a new login.
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                }
                // A cancelled install skips every outcome step, because the cancel listener
                // already reported.
                if(null != mStartInstallStationThread){
                    if(reLogin){
                        // The list of addresses already tried is cleared so the re-login may try
                        // them again.
                        mSelServer.cleanAlreadyConnectList();
                        NASLoginWithUDP(mNASLoginHandlerListener, mSelServer, mIPInfoItem);
                    }
                    else if(false == showErrorMsg){
                        listener.loginFinished(LOGIN_SUCCESS, mNewSession, mCommandResultController);
                    }
                    else if (showErrorMsg){
                        String showStationName = getStationNameByPackageName();
                        String tmpErrorStr = "";
                        // Code 104 selects the no-network message; any other code gets the generic
                        // install-failure text. Both alarms end the flow with LOGIN_CANCEL.
                        if(mCommandResultController.getErrorCode() == 104){
                            tmpErrorStr = String.format(mContext.getResources().getString(R.string.query_installing_station_status_no_network), showStationName);
                        }
                        else{
                            tmpErrorStr = String.format(mContext.getResources().getString(R.string.failed_install_station), showStationName);
                        }
                        alarm(mNASLoginHandlerListener, tmpErrorStr, R.string.dismiss, true, mView);
                    }
                }
            }
        };
        mStartInstallStationThread.start();
    }

    /**
     * Runs on a new thread because mAuthAPI's enable call blocks; the progress dialog is shown and
     * closed through progressDialogHandler.
     */
    public void enableStation(final QBW_LoginStatusListener listener){
        new Thread() {
            public void run() {
                int enableFailed = 0;
                boolean needReLogin = false;
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_ENABLEING_STATION);
                String vlinkAppPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
                // On the file-app path neither flag changes, so the method reports LOGIN_SUCCESS
                // after the session-based call returns.
                if(vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qfile") ||
                   vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qfilehd")){
                    mAuthAPI.enableStation(mNewSession, mCommandResultController, progressDialogHandler);
                }
                else{
                    QCL_NASControlInfo nasControlInfo = new QCL_NASControlInfo.Builder()
                            .setConnectionIp(mCommandResultController.getLastConnectionIP())
                            .setConnectionPort(mCommandResultController.getLastConnectionPort())
                            .setServer(mSelServer)
                            .build();

                    // On success the flow logs in again, since the earlier attempt ended with a
                    // station error.
                    if(!mAuthAPI.enableStation(nasControlInfo, mCommandResultController, progressDialogHandler)){
                        enableFailed = 1;
                    }
                    else{
                        enableFailed = 0;
                        needReLogin = true;
                    }
                }
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                // The re-login reuses mIPInfoItem and reports through the internal listener, which
                // forwards to mLoginListener rather than to the listener argument.
                if(needReLogin == true){
                    mSelServer.cleanAlreadyConnectList();
                    NASLoginWithUDP(mNASLoginHandlerListener, mSelServer, mIPInfoItem);
                }
                else if(enableFailed == 0 ){
                    listener.loginFinished(LOGIN_SUCCESS, mNewSession, mCommandResultController);
                }
                else if (enableFailed == 1 ){
                    String showStationName = getStationNameByPackageName();
                    String tmpErrorStr = String.format(mContext.getResources().getString(R.string.failed_enable_station), showStationName);
                    alarm(mNASLoginHandlerListener, tmpErrorStr, R.string.dismiss, true, mView);
                }
            }
        }.start();
    }
    /**
     * Asks mAuthAPI for the station install status on a worker thread. Statuses 1 to 3 mean an
     * install is already running, so the dialog polls it instead of asking; any other status leads
     * to a confirm dialog whose choices start an install or cancel.
     */
    protected void showInstallStationConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server ,final String message ){
        mLoginStatusListener = listener ;

        mInstallStationThread = new Thread() {
            boolean reLogin      = false;
            boolean showErrorMsg = false;
            int stationStatus = 0;

            public void run() {
                stationStatus = mAuthAPI.getStationInstallStatus(mCommandResultController);
                // Statuses 1, 2 and 3 skip the confirmation and go straight to the progress dialog
                // and polling.
                if(stationStatus == 1 ||
                   stationStatus == 3 ||
                   stationStatus == 2){
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION);

                    // poll the install status until it leaves the in-progress states
                    while (stationStatus == 1 ||
                           stationStatus == 3 ||
                           stationStatus == 0 ||
                           stationStatus == 2){
                        DebugLog.log("showInstallStationConfirmDlg: " + stationStatus);
                        stationStatus = mAuthAPI.getStationInstallStatus(mCommandResultController);
                        // Status 5 ends polling. For example, readings 3, 3, then 5 give two
                        // status updates 3 s apart and then a re-login through installStation.
                        if(stationStatus == 5){
                            break;
                        }
                        try {
                            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS);
                            // The 3 s sleep is where the dialog's cancel takes effect: the
                            // interrupt arrives as InterruptedException and the thread returns
                            // silently.
                            Thread.sleep(3000L);
                        }
                        catch (InterruptedException e) {
                            return;
                        }
                        catch (Exception e) {
                        }
                    }
                    // Status 5 with reLogin skips the install branch in installStation and starts
                    // a new login at once.
                    if(stationStatus == 5){
                        reLogin = true;
                        installStation(stationStatus, showErrorMsg, reLogin, listener);
                        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                        return;
                    }
                    // Leaving the loop on any status other than 5 sends installStation straight to
                    // its failure message.
                    showErrorMsg = true;
                    installStation(stationStatus, showErrorMsg, reLogin, listener);
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                    return;
                }

                // A cancelled worker has a null field and shows no confirm dialog.
                if(null != mInstallStationThread){
                    // Volume selection is offered only when the firmware string is non-empty and
                    // validNASFWversion accepts it against "4.2.1".
                    final boolean supportVolumeSelection = !server.getFWversion().isEmpty()
                             && QCL_FirmwareParserUtil.validNASFWversion("4.2.1", server.getFWversion());
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            new AlertDialog.Builder(mContext)
                            .setMessage(message)
                            .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    // Resetting clears the error left by the failed login before
                                    // the install uses the controller.
                                    mCommandResultController.reset();
                                    dialog.dismiss();
                                    if(supportVolumeSelection){
                                        getVolumeForInstallStation(stationStatus, showErrorMsg, reLogin,listener);
                                    }
                                    else{
                                        installStation(stationStatus, showErrorMsg, reLogin, listener);
                                    }
                                }

                            })
                            .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Both the cancel button and a back-key cancel drop the
                                    // session and report LOGIN_CANCEL.
                                    QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);

                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialog) {
                                    QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                }
                            }).create().show();
                        }
                    });
                }
            }
        };
        mInstallStationThread.start();
    }

    private QCL_PacketReceivedEvent mUDPPacketReceivedEvent = new QCL_PacketReceivedEvent() {

        @Override
        public void fire(QCL_PacketReceivedEventParam eventParam) {
            if(null == eventParam) return;
            // The receiver only hands the event to mParsePacketHandler with what 0. checkMACandUDP
            // removes pending what 0 messages before a restart, so packets from an earlier run are
            // not parsed against the new one.
            Message msg = Message.obtain();
            if(null == msg) return ;
            msg.what = 0;
            msg.obj = eventParam;
            if(null != mParsePacketHandler){
                mParsePacketHandler.sendMessage(msg);
            }
        }
    };

    /**
     * Bound to the constructing thread's looper. showEditModeUsernamePasswordErrorDlg and
     * showUsernamePasswordErrorDlg show dialogs without posting to the UI thread, so the handler
     * must be built on the main thread.
     */
    private Handler showErrorMessageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
            try {
                // what 1 asks for the QID variant, whose text and buttons offer a QID sign-in; obj
                // carries the listener to report to.
                boolean showQID = (msg.what == 1) ? true : false;
                LoginServerStatusListener listener = (LoginServerStatusListener)msg.obj;
                // The edit-server flow returns here so it never reaches the other launch branches.
                if(mLaunchFrom == FROM_EDIT_SERVER){
                    showEditModeUsernamePasswordErrorDlg(listener, mSelServer, showQID);
                    return;
                }
                if(mLaunchFrom == FROM_APP_LOGIN){
                    showLoginUsernamePasswordErrorDlg(listener, mSelServer, showQID);
                }
                else if(mLaunchFrom == FROM_MANUAL_LOGIN){
                    // Manual login callers get the failed server inside the session rather than a
                    // dialog.
                    mNewSession.setServer(mSelServer);
                    listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                }
                else{
                    showUsernamePasswordErrorDlg(listener, mSelServer, showQID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
    };

    /**
     * Asks before starting two-step verification for an account that must enable or install a
     * station; shown for NASLogin code 86.
     */
    private void show2StepBeforeEnableInstallConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog = new AlertDialog
                        .Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.two_step_verification))
                        .setMessage(String.format(mContext.getResources().getString(R.string.confirm_two_step_enable_install_station_msg), getStationNameByPackageName()))
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores 49, the code that NASLogin's switch routes to
                                // show2StepVerificationDlg, before opening that dialog.
                                mCommandResultController.setErrorCode(49);
                                show2StepVerificationDlg(listener, server, "");
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (listener != null) {
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                }
                            }
                        }).create();
                dialog.show();
            }
        });
    }

    private class doConnectTUTK implements doSelectConnectType {
        QBW_NASLoginHandler.LoginServerStatusListener listener;
        public doConnectTUTK(QBW_NASLoginHandler.LoginServerStatusListener listener){
            this.listener = listener;
        }
        @Override
        public void connect(){
            // Priority 4 is stored only when the server keeps its first choice, so the route is
            // remembered for later logins.
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(4);
            // Uses the retry marker address that LoginServerStatusListener replaces with readable
            // cloud-link text in the status line.
            QCL_IPInfoItem connectInfoItem = new QCL_IPInfoItem("my_qnap_cloud_link_retry", "", -1, 4, 3, true, false);
            NASLogin(listener, mSelServer, connectInfoItem);

            // NASLogin has already copied the flag into the new controller before this line, so
            // clearing it here affects later attempts only.
            mLoginTryTutkOnly = false;
        }
    }

    private class doConnectHost implements doSelectConnectType
    {
        String mConnectIP = "";
        QBW_NASLoginHandler.LoginServerStatusListener listener;

        public doConnectHost(LoginServerStatusListener listener, String connectIP) {
            this.mConnectIP = connectIP;
            this.listener = listener;

        }
        @Override
        public void connect()
        {
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(0);
            // A null address item makes NASLogin build the item from host-only information or
            // force a session over all known addresses.
            NASLogin(listener, mSelServer, null);
        }
    }


    private class doAutoConnect implements doSelectConnectType
    {
        QBW_NASLoginHandler.LoginServerStatusListener listener;
        public doAutoConnect(QBW_NASLoginHandler.LoginServerStatusListener listener){
            this.listener = listener;
        }
        @Override
        public void connect()
        {
            // Passes a default item rather than null; NASLogin treats an item with an empty
            // address like null.
            NASLogin(listener, mSelServer, new QCL_IPInfoItem());
        }
    }

    /**
     * Shown for the station-disabled codes when the user is allowed to enable the station. Confirm
     * starts enableStation; the cancel button and a back-key cancel remove the session and report
     * LOGIN_CANCEL.
     */
    protected void showEnableStationConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server, final String message) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog = new AlertDialog
                        .Builder(mContext)
                        .setMessage(message)
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The reset clears the failed login's error before enableStation
                                // reuses the controller.
                                mCommandResultController.reset();
                                dialog.dismiss();
                                enableStation(listener);
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        }).create();
                dialog.show();
            }
        });
    }


    /**
     * Enables the web server on a worker thread through the last connection IP and port, then logs
     * in again or shows a failure alarm.
     */
    public void enableWebServer(final QBW_LoginStatusListener listener) {
        Thread t = new Thread() {
            @Override
            public void run() {
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_ENABLEING_WEB_SERVER);
                mNASLoginHandlerListener.notifyConnectionTypeChange(mContext.getResources().getString(R.string.enabling_web));
                boolean isSuccess = false;
                // Works on a copy of mSelServer; after a successful enable NASLogin makes that
                // copy the new mSelServer.
                QCL_Server server = new QCL_Server(mSelServer);
                QCL_NASControlInfo.Builder builder = new QCL_NASControlInfo.Builder();
                QCL_NASControlInfo controlInfo = builder.setConnectionIp(mCommandResultController.getLastConnectionIP()).setConnectionPort(mCommandResultController.getLastConnectionPort()).setServer(server).build();

                isSuccess = mAuthAPI.enableWebServer(controlInfo, mCommandResultController);
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                if (isSuccess) {
                    controlInfo.getServer().cleanAlreadyConnectList();
                    // The copy's already-tried list is cleared so every route can be retried.
                    NASLoginWithUDP(mNASLoginHandlerListener, controlInfo.getServer(), mIPInfoItem);
                } else {
                    // The failure text reuses the enable-failed string with the web-server name;
                    // its button ends the flow with LOGIN_CANCEL.
                    String failedStr = String.format(mContext.getResources().getString(R.string.enable_station_or_server_failed), mContext.getResources().getString(R.string.web_server));
                    alarm(mNASLoginHandlerListener, failedStr, R.string.dismiss, true, mView);
                }
            }
        };
        t.start();
    }

    /**
     * Asks to enable the web server for code 23; this dialog has no cancel listener, so only its
     * two buttons end it.
     */
    protected void showEnableWebServerConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server, final String message) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog = new AlertDialog
                        .Builder(mContext)
                        .setMessage(message)
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                enableWebServer(listener);
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        }).create();
                dialog.show();
            }
        });
    }


    /**
     * Shown for code 129. OK switches the stored server to SSL, tells the caller, then logs in
     * again; cancel reports LOGIN_CANCEL.
     */
    protected void showForceSSLRedirectDlg(final LoginServerStatusListener listener, final QCL_Server server) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                String title = getAppNameByPackageName();
                String message = mContext.getResources().getString(R.string.https_is_enable_on_your_nas);
                DialogInterface.OnClickListener okLis = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The SSL flag is saved through QBW_ServerController before the retry, so
                        // the new attempt and later logins both use it.
                        server.setSSL("1");
                        QBW_ServerController controller = new QBW_ServerController(mContext);
                        controller.updateServer(server.getUniqueID(), server);
                        if (listener != null) {
                            listener.updateServerAsForceSSL(server);
                        }
                        server.cleanAlreadyConnectList();
                        // Redirect values are read on the UI thread before the new thread starts,
                        // because NASLogin replaces the controller that holds them.
                        final String redirectIpAddress = mCommandResultController.getRedirectIpAddress();
                        final String redirectPort = mCommandResultController.getRedirectPort();
                        // login again off the UI thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A loopback redirect goes through the cloud-link route instead of
                                // a direct address.
                                if (redirectIpAddress.equalsIgnoreCase("127.0.0.1")) {
                                    doConnectTUTK tutk = new doConnectTUTK(mNASLoginHandlerListener);
                                    tutk.connect();
                                    return;
                                }
                                // With automatic ports, the address and port given in the redirect
                                // are used; otherwise NASLogin works out the address from the
                                // server itself.
                                if (server.isUseAutoPort()) {
                                    QCL_IPInfoItem ipInfoItem=new QCL_IPInfoItem(redirectIpAddress, redirectPort, -1, 8, 1, true, false);
                                    NASLogin(listener, server, ipInfoItem);
                                } else {
                                    NASLogin(listener, server, null);
                                }
                            }
                        }).start();
                    }
                };

                DialogInterface.OnClickListener cancelLis = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (listener != null) {
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        }
                    }
                };
                QBU_DialogManagerV2.showMessageDialog2(mContext, title, message, false, "", null, mContext.getResources().getString(R.string.ok), okLis, mContext.getResources().getString(R.string.cancel), cancelLis);
            }
        });
    }

    /**
     * After the user accepts an unverified certificate, picks the route that matches lastAddress
     * and reconnects through it with the certificate marked accepted.
     */
    protected void showVerifyCertificateConfirmDlgV2(final LoginServerStatusListener listener, final QCL_Server server, final String message, final String lastAddress) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                String title = getAppNameByPackageName();
                DialogInterface.OnClickListener okLis = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting code 2 and marking the certificate accepted matter together: if
                        // the retry fails with 41 again, NASLogin sees the accepted flag and turns
                        // 41 into 2.
                        mCommandResultController.setErrorCode(2);
                        server.cleanAlreadyConnectList();
                        server.setSslCertificatePass(true);
                        // Cloud-name addresses use the cloud route when buildOemType is 1 and the
                        // DDNS route otherwise.
                        if (QCL_QNAPCommonResource.checkHasQNAPcloudName(lastAddress)) {
                            if (buildOemType == 1)
                                new doConnectmyqnapcloud(mNASLoginHandlerListener, lastAddress).connect();
                            else
                                new doConnectDDNS(mNASLoginHandlerListener, lastAddress).connect();
                        } else {
                            if (server.containsDDNS(lastAddress)) {
                                new doConnectDDNS(mNASLoginHandlerListener, lastAddress).connect();
                            } else if (lastAddress.equals(server.getExternalIP())) {
                                new doConnectExternal(mNASLoginHandlerListener, lastAddress).connect();

                            } else if (!(lastAddress.equalsIgnoreCase("127.0.0.1") || lastAddress.equalsIgnoreCase("my_qnap_cloud_link") || lastAddress.equalsIgnoreCase("my_qnap_cloud_link_retry")) || buildOemType != 1) {
                                // A non-empty address is matched against the LAN IPs first and
                                // then the host; each match connects and returns from the click
                                // handler.
                                if (!lastAddress.isEmpty()) {
                                    Iterator it = server.getLocalIP().entrySet().iterator();
                                    while (it.hasNext()) {
                                        Map.Entry pair = (Map.Entry) it.next();
                                        if (lastAddress.equals(pair.getValue())) {
                                            new doConnectLanIP(mNASLoginHandlerListener, lastAddress).connect();
                                            return;
                                        }
                                    }

                                    if (lastAddress.equals(server.getHost())) {
                                        new doConnectHost(mNASLoginHandlerListener, lastAddress).connect();
                                        return;
                                    }
                                }
                                // Nothing matched, so NASLogin chooses the address itself.
                                new doAutoConnect(mNASLoginHandlerListener).connect();
                            } else {
                                // Loopback and cloud-link marker addresses with buildOemType 1
                                // reconnect through the cloud link.
                                new doConnectTUTK(mNASLoginHandlerListener).connect();
                            }
                        }
                    }
                };

                DialogInterface.OnClickListener cancelLis = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        }
                    }
                };

                QBU_DialogManagerV2.showMessageDialog2(mContext, title, message, false, "", null, mContext.getResources().getString(R.string.confirm), okLis, mContext.getResources().getString(R.string.cancel), cancelLis);
            }
        });
    }

    /**
     * Used for code 41 from NASLogin. It retries the very address item that failed, or lets
     * NASLogin choose when none was given.
     */
    protected void showVerifyCertificateConfirmDlgV3(final LoginServerStatusListener listener, final QCL_Server server, final String message, final QCL_IPInfoItem lastAddress) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                String title = getAppNameByPackageName();
                DialogInterface.OnClickListener okLis = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mCommandResultController.setErrorCode(2);
                        server.cleanAlreadyConnectList();
                        server.setSslCertificatePass(true);
                        // A null item means the failed attempt had no fixed address, so the
                        // automatic route is used again.
                        if (lastAddress!=null) {
                            NASLogin(listener, server, lastAddress);
                        }else{
                            new doAutoConnect(mNASLoginHandlerListener).connect();
                        }
                    }


                };

                DialogInterface.OnClickListener cancelLis = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        }
                    }
                };

                QBU_DialogManagerV2.showMessageDialog2(mContext, title, message, false, "", null, mContext.getResources().getString(R.string.confirm), okLis, mContext.getResources().getString(R.string.cancel), cancelLis);
            }
        });
    }
    /**
     * Informational only: its single button reports LOGIN_CANCEL.
     */
    protected void showVerifyCertificateConfirmDlg(final LoginServerStatusListener listener, final QCL_Server server, final String message) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog dialog = new AlertDialog
                        .Builder(mContext)
                        .setMessage(message)
                        .setNegativeButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (listener != null) {
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                }
                            }
                        }).create();
                dialog.show();
            }
        });
    }

    /**
     * Stops the running attempt first, because code 49 left a half-finished session and the
     * progress dialog open. The code dialog is then built on the UI thread.
     */
    protected void show2StepVerificationDlg(final LoginServerStatusListener listener, final QCL_Server server, final String loginName )
    {
        if( mCommandResultController != null )
        {
            mCommandResultController.cancel();
        }
        if( mLoginThread != null )
        {
            mLoginThread.interrupt();
        }
        if( mLoginDialog != null && mLoginDialog.isShowing() )
        {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }

        // The flag is only cleared here, so it records whether this dialog has been shown at least
        // once.
        if( isFirstTryTwoStep )
        {
            isFirstTryTwoStep = false;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.qbu_login_dialog_two_step_verification, null);
                // Closes any credentials or two-step dialog still open, since they share
                // mEditDialog.
                if (mEditDialog != null) {
                    mEditDialog.dismiss();
                    mEditDialog = null;
                }
                mEditDialog = new Dialog(mContext);

                mEditDialog.setContentView(view);
                mEditDialog.setTitle(mContext.getResources().getString(R.string.two_step_verification));

                mEditTextSecurityCode = ((EditText) mEditDialog.findViewById(R.id.edittext_SecurityCodeInput));
                // The hint appears only for servers that remember the password.
                if (server.getDoRememberPassword().equals("1")) {
                    ((TextView) mEditDialog.findViewById(R.id.textview_security_hint)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) mEditDialog.findViewById(R.id.textview_security_hint)).setVisibility(View.GONE);
                }

                // Tells the caller two-step entry is showing; the login button sends false after
                // submitting.
                if( listener != null)
                {
                    listener.notifyTwoStepVerification(true);
                }

                ((Button) mEditDialog.findViewById(R.id.button_Login)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String  SecurityCode = "";
                        String  chkMsg = "";
                        boolean chkResult = true;

                        // An empty field still sends an empty code; only a missing field gives the
                        // local error message.
                        if (mEditTextSecurityCode != null) {
                            int pinLeng = String.valueOf(mEditTextSecurityCode.getText()).length();
                            if (pinLeng > 0) {
                                SecurityCode = String.valueOf(mEditTextSecurityCode.getText());
                            } else {
                                SecurityCode = "";
                            }
                            chkResult = true;
                        } else {
                            chkMsg = mContext.getResources().getString(R.string.failed_to_check_security_code) + "\n";
                            chkResult = false;
                        }

                        // Submitting starts a new worker through NASLoginWithTwoStepVerification;
                        // its result may reopen this dialog.
                        if (chkResult) {
                            NASLoginWithTwoStepVerification(listener, server, loginName,SecurityCode, TWO_STEP_VERIFY_BY_CODE);
                        } else {
                            alarm(listener, chkMsg, R.string.confirm, false, mView);
                        }

                        QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityCode.getWindowToken());
                        mEditDialog.dismiss();

                        // leaving the two-step verification state
                        if( listener != null)
                        {
                            listener.notifyTwoStepVerification(false);
                        }
                    }
                });

                Button btnVerifyAnotherWay = ((Button) mEditDialog.findViewById(R.id.button_VerifyAnotherWay));
                btnVerifyAnotherWay.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Defaults of 0 tries and a limit of 99 keep the button usable when either
                        // value is not a number.
                        int emergencyTryCount = 0, emergencyTryLimit = 99;
                        try {
                            emergencyTryCount = Integer.parseInt(mCommandResultController.getEmergencyTryCount());
                            emergencyTryLimit = Integer.parseInt(mCommandResultController.getEmergencyTryLimit());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // For example, a count of "3" and a limit of "3" block further tries with
                        // the maximum-reached message.
                        if (emergencyTryCount >= emergencyTryLimit) {
                            String msg = mContext.getResources().getString(R.string.have_reached_maximum);
                            alarm(listener, msg, R.string.confirm, false, mView);

                        } else {
                            // Lost-phone mode 1 offers an emailed code after a confirmation, and
                            // mode 2 switches to the security question; other values do nothing
                            // here.
                            if (mCommandResultController.getLostPhone() == 1) {
                                DebugLog.log("sendSecurityCodeByMail");

                                AlertDialog.Builder confirmAdlg = new AlertDialog.Builder(mContext);
                                String strconfirm = mContext.getResources().getString(R.string.are_you_sure_that_you_want_to_email_a_security_code);
                                confirmAdlg.setMessage(strconfirm).setCancelable(false)
                                        .setPositiveButton(mContext.getResources().getString(R.string.confirm),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {

                                                        sendSecurityCodeByMail();
                                                        dialog.dismiss();
                                                    }
                                                })
                                        .setNegativeButton(mContext.getResources().getString(R.string.cancel),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {

                                                        dialog.dismiss();
                                                    }
                                                });
                                AlertDialog confirmAlg = confirmAdlg.create();
                                confirmAlg.show();
                            } else if (mCommandResultController.getLostPhone() == 2) {

                                // The code dialog closes because the question dialog will replace
                                // it in mEditDialog once the question arrives.
                                mEditDialog.dismiss();
                                getSecurityQuestion(listener,server,loginName);

                            }
                        }
                    }
                });

                // The other-way button is visible only for modes 1 and 2, the two values its click
                // handler acts on.
                int lostPhone  = mCommandResultController.getLostPhone();
                DebugLog.log("lostPhone = " + lostPhone);
                if(lostPhone == 1 || lostPhone == 2)
                {
                    btnVerifyAnotherWay.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnVerifyAnotherWay.setVisibility(View.GONE);
                }

                ((Button) mEditDialog.findViewById(R.id.button_GetSecurityCode)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the authenticator app when installed, or else its store listing so
                        // the user can install it.
                        if (isGoogleAuthenticatorInstalled()) {
                            launchGoogleAuthenticator();
                        } else { // google authenticator is not installed
                            downloadGoogleAuthenticator();
                        }
                    }

                });
                ((Button) mEditDialog.findViewById(R.id.button_Cancel)).setOnClickListener(new View.OnClickListener() {
                    // Cancel hides the keyboard, reports LOGIN_CANCEL and closes the dialog.
                    public void onClick(View v) {
                        QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityCode.getWindowToken());

                        if( listener != null)
                        {
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        }

                        mEditDialog.dismiss();
                    }
                });

                mEditDialog.show();

                // Make the dialog 80% of the screen width
                try {
                    // 80% of the screen width with integer rounding down; a 1080-pixel screen
                    // gives 1080 * 8 / 10 = 864.
                    int width = (QCL_ScreenUtil.getScreenWidth((Activity) mContext) * 8 / 10);
                    mEditDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
    }

    /**
     * Same preparation as the code dialog: the running attempt is cancelled and the progress
     * dialog closed, then the question dialog is built on the UI thread.
     */
    protected void show2StepVerificationQuestionDlg(final LoginServerStatusListener listener, final QCL_Server serverNew, final String loginName )
    {
        if( mCommandResultController != null )
        {
            mCommandResultController.cancel();
        }
        if( mLoginThread != null )
        {
            mLoginThread.interrupt();
        }
        if( mLoginDialog != null && mLoginDialog.isShowing() )
        {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.qbu_login_dialog_two_step_verification_security_answer, null);
                if (mEditDialog != null) {
                    mEditDialog.dismiss();
                    mEditDialog = null;
                }
                mEditDialog = new Dialog(mContext);

                mEditDialog.setContentView(view);
                mEditDialog.setTitle(mContext.getResources().getString(R.string.two_step_verification));

                mTextViewSecurityQuestion = (TextView) mEditDialog.findViewById(R.id.textview_security_question);

                DebugLog.log("securityQuestion = " + securityQuestion);

                // The layout's own text is the format string, and securityQuestion fills its
                // placeholder.
                String messageText = String.format(mTextViewSecurityQuestion.getText().toString(), securityQuestion);
                if (mTextViewSecurityQuestion != null) {
                    mTextViewSecurityQuestion.setText(messageText);
                }
                mEditTextSecurityAnswer = (EditText) mEditDialog.findViewById(R.id.edittext_SecurityAnswerInput);

                ((Button) mEditDialog.findViewById(R.id.button_Login)).setOnClickListener(new View.OnClickListener() {
                    // The dialog closes before the request starts, because
                    // NASLoginWithTwoStepVerification shows its own progress dialog.
                    public void onClick(View v) {
                        if (mEditDialog != null) {
                            mEditDialog.dismiss();
                        }
                        String  SecurityAnswer = "";
                        String  chkMsg = "";
                        boolean chkResult = true;

                        // As with the code, an empty answer is still sent; the error branch runs
                        // only when the field is missing.
                        if (mEditTextSecurityAnswer != null) {
                            int pinLeng = String.valueOf(mEditTextSecurityAnswer.getText()).length();
                            if (pinLeng > 0) {
                                SecurityAnswer = String.valueOf(mEditTextSecurityAnswer.getText());
                            } else {
                                SecurityAnswer = "";
                            }
                            chkResult = true;
                        } else {
                            chkMsg = mContext.getResources().getString(R.string.failed_to_check_security_answer) + "\n";
                            chkResult = false;
                        }
                        QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityAnswer.getWindowToken());
                        if (chkResult)
                        {
                            NASLoginWithTwoStepVerification(listener,serverNew,loginName,SecurityAnswer, TWO_STEP_VERIFY_BY_ANSWER);
                        } else {
                            int emergencyTryCount = Integer.parseInt(mCommandResultController.getEmergencyTryCount());
                            int emergencyTryLimit = Integer.parseInt(mCommandResultController.getEmergencyTryLimit());
                            if(emergencyTryCount >= emergencyTryLimit)
                            {
                                String maxReached = mContext.getResources().getString(R.string.have_reached_maximum);
                                new AlertDialog.Builder(mContext).setMessage(maxReached)
                                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // At the try limit the user is sent back to the code
                                                // dialog instead of being allowed another answer.
                                                show2StepVerificationDlg(listener, serverNew, loginName);
                                                dialog.dismiss();
                                            }
                                        }).setCancelable(false).create().show();
                            }
                            else
                            {
                                alarm(listener, chkMsg, R.string.confirm, false, mView);
                            }
                        }

                    }
                });

                ((Button) mEditDialog.findViewById(R.id.button_Back)).setOnClickListener(new View.OnClickListener() {
                    // Back returns to the code dialog without sending anything.
                    public void onClick(View v) {
                        if (mEditDialog != null) {
                            mEditDialog.dismiss();
                        }
                        show2StepVerificationDlg(listener, serverNew, loginName);
                    }
                });

                ((Button) mEditDialog.findViewById(R.id.button_Cancel)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityAnswer.getWindowToken());
                        if( listener != null)
                        {
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        }
                        if (mEditDialog != null) {
                            mEditDialog.dismiss();
                        }
                    }
                });

                mEditDialog.show();

                // Make the dialog 80% of the screen width
                try {
                    int width = (QCL_ScreenUtil.getScreenWidth((Activity) mContext) * 8 / 10);
                    mEditDialog.getWindow().setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                } catch (Exception e) {
                    DebugLog.log(e);
                }

            }
        });
    }

    /**
     * Error dialog for the app-login flow after a credentials error. Row 0 asks the caller to edit
     * the server and, only in the QID variant, row 1 asks for a QID web sign-in.
     */
    protected void showLoginUsernamePasswordErrorDlg( final LoginServerStatusListener listener,
                                                      final QCL_Server serverNew, final boolean isQidServer )
    {
        String infoMsg;

        if( isQidServer )
        {
            infoMsg = mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid)+"<br>"+mContext.getResources().getString(R.string.what_is_qid);
        }
        else
        {
            infoMsg = mContext.getResources().getString(R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid);
        }

        final String  finalInfoMsg = infoMsg;

        ((Activity) mContext).runOnUiThread(new Runnable() {
            public void run() {
                final CharSequence[] singleUserButton = { // sets the button in the dialog
                        mContext.getResources().getString(R.string.modifynasinfo),
                };
                final CharSequence[] qidUserButton = { // sets the button in the dialog
                        mContext.getResources().getString(R.string.modifynasinfo),
                        mContext.getResources().getString(R.string.qid_signin),
                };
                // The QID variant has two rows, so the which == 1 case can only be chosen in that
                // variant.
                final CharSequence[] showDialog = isQidServer?qidUserButton:singleUserButton;

                QBU_DialogManagerV2.showChoiceDialog(mContext, mContext.getResources().getString(R.string.connection_failure), finalInfoMsg, isQidServer, showDialog,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The result carries a new session holding only the failed server,
                                // because the caller needs the server to edit or sign in.
                                QCL_Session session = new QCL_Session();
                                session.setServer(serverNew);

                                switch (which) {
                                    case 0: // Modify Nas
                                        if (listener != null) {
                                            listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, session, mCommandResultController );
                                        }
                                        break;

                                    case 1: // QID Signin
                                        if (listener != null) {
                                            listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN,session,mCommandResultController);
                                        }
                                        break;
                                }
                            }
                        }, new DialogInterface.OnKeyListener() {
                            // Reports LOGIN_CANCEL for each key event it receives and returns
                            // false, so the dialog still handles the key itself.
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (listener != null) {
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession,mCommandResultController);
                                }
                                return false;
                            }
                        }, false,
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if( listener != null )
                                {
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession,mCommandResultController);
                                }
                            }
                        }
                );
            }
        });

    }

    /**
     * Generic connection-error dialog for launch types other than the three named ones; row 0
     * lists other routes and row 1 edits the credentials.
     */
    protected void showConnectErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew)
    {
        ((Activity)mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                final CharSequence[] items1 = {  // sets the button in the dialog

                        mContext.getResources().
                                getString(R.string.other_connection),
                        mContext.getResources().
                                getString(R.string.edit_user_pwd) };


                AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                builder1.setTitle(mContext.getResources().getString(R.string.connect_fail_recommend_you_use_other_connection));
                builder1.setItems(items1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item)
                    {
                        dialog.dismiss();
                        switch (item)
                        {
                            /* 無法登入，使用別連線鍵 */
                            case 0:
                                showSelectConnectDlg(listener,serverNew);
                                break;
                            /* 無法登入，修改username鍵 */
                            case 1:
                                showEditUserPsdDlg(listener,serverNew);
                                break;
                        }
                    }
                });

                // Only the back key's ACTION_UP closes the dialog, so a single press reports one
                // cancel.
                builder1.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        DebugLog.log("onKey() called");
                        if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK))
                        {
                            dialog.dismiss();
                            if( listener != null )
                            {
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                            return true;
                        }
                        else
                            return false;
                    }
                });

                builder1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    /**
                     * This method will be invoked when a dialog is canceled.
                     *
                     * @param dialog The dialog that was canceled will be passed into the
                     *               method.
                     */
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        if( listener != null )
                        {
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        }
                    }
                });
                try
                {
                    AlertDialog alert1 = builder1.create();
                    alert1.show();
                }
                catch (Exception e)
                {
                    DebugLog.log("Exception: "+e.toString());
                }
            }
        });
    }

    /**
     * Offers to log in at the LAN IP found by the UDP listener. Yes adds the address to the server
     * and connects to it; No falls back to the route list or fails.
     */
    protected void showIPchangeDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AlertDialog.Builder builderAlert = new AlertDialog.Builder(mContext);
                builderAlert.setMessage(mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.ip_change_detected_whether_to_connect_with_the_new_ip, mNewIP))
                        .setPositiveButton(com.lanmetro.base.wrapper.R.string.yes, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();

                                // mUseNewIP and a non-empty mNewIP are both required, so an IP the
                                // user declined earlier is not added.
                                if (mUseNewIP && !mNewIP.equals("")) {
                                    if (serverNew.isQGenie()) {
                                        serverNew.setExternalIP(mNewIP);
                                    } else {
                                        // A regular server stores the new IP as a local IP keyed
                                        // by itself; a QGenie server stores it as its external IP.
                                        serverNew.getLocalIP().put(mNewIP, mNewIP);
                                    }
                                }

                                // Old login lists are cleared so the next attempt starts with the
                                // updated addresses.
                                serverNew.cleanLoginRelatedList();

                                QCL_IPInfoItem connetAddrItem = null;

                                // Without automatic ports the user's own internal or external port
                                // is used; with them the server's port is used.
                                if (!mSelServer.isUseAutoPort()) {
                                    if (serverNew.isQGenie()) {
                                        connetAddrItem = new QCL_IPInfoItem(mNewIP, mSelServer.getUserInputExternalPort(), -1, 2, 2, true, true);
                                    } else {
                                        connetAddrItem = new QCL_IPInfoItem(mNewIP, mSelServer.getUserInputInternalPort(), -1, 1, 1, true, true);
                                    }
                                } else {
                                    if (serverNew.isQGenie()) {
                                        connetAddrItem = new QCL_IPInfoItem(mNewIP, mSelServer.getPort(), -1, 2, 2, true, false);
                                    } else {
                                        connetAddrItem = new QCL_IPInfoItem(mNewIP, mSelServer.getPort(), -1, 1, 1, true, false);
                                    }
                                }

                                NASLogin(listener, serverNew, connetAddrItem);
                            }
                        }).setNegativeButton(com.lanmetro.base.wrapper.R.string.no, new OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Declining turns off the new IP. With more than one route the user picks
                        // another; with one or none the login fails with LOGIN_FAIL.
                        mUseNewIP = false;
                        dialog.dismiss();

                        if (serverNew.getConnectList().size() > 1) {
                            showSelectConnectDlg(listener, serverNew);
                        } else {
                            listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                        }
                    }
                });

                // Back on ACTION_UP reports LOGIN_CANCEL and consumes the key.
                builderAlert.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            return true;
                        }
                        return false;
                    }
                });
                try {
                    AlertDialog alert = builderAlert.create();
                    alert.show();
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        });
    }

    /**
     * Used by the route list when credentials are missing. The chosen route runs after the user
     * saves, and a new internal listener forwards to mLoginListener; the title is hidden.
     */
    protected void showEditUserPsDlg(doSelectConnectType listener) {
        showEditUserPsdDlg(new LoginServerStatusListener(), listener, mSelServer, false);
    }

    /**
     * Form used by the error dialogs: shows the title and, with no route action, saving logs in
     * with NASLogin's automatic address choice.
     */
    protected void showEditUserPsdDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        showEditUserPsdDlg(listener, null, serverNew, true);
    }

    /**
     * Builds the credentials dialog on the UI thread. Saving updates mSelServer and the stored
     * record, resets the controller and logs in again through listener2 or NASLogin.
     */
    protected void showEditUserPsdDlg(final LoginServerStatusListener listener, final @Nullable doSelectConnectType listener2, final QCL_Server serverNew, final boolean showTitle) {

        ((Activity) mContext).runOnUiThread(new Runnable() {

            @SuppressLint("InflateParams")
            @Override
            public void run() {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(com.lanmetro.base.wrapper.R.layout.qbu_edit_user_pwd_dialog, null);

                // Replaces any two-step or credentials dialog still open, since they share
                // mEditDialog.
                if (mEditDialog != null) {
                    mEditDialog.dismiss();
                    mEditDialog = null;
                }
                mEditDialog = new Dialog(mContext);
                mEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mEditDialog.setContentView(layout);

                mUserNameEditText = (EditText) mEditDialog.findViewById((com.lanmetro.base.wrapper.R.id.editText_username));
                mUserPasswordEditText = (EditText) mEditDialog.findViewById((com.lanmetro.base.wrapper.R.id.editText_userpassword));

                Button loginbtn = (Button) mEditDialog.findViewById(com.lanmetro.base.wrapper.R.id.btn_ok);
                // The title and its divider are optional views, so each is hidden only when the
                // layout has it.
                if (!showTitle) {
                    TextView textTitle = (TextView) mEditDialog.findViewById(com.lanmetro.base.wrapper.R.id.title);
                    View line = mEditDialog.findViewById(com.lanmetro.base.wrapper.R.id.titleLine);
                    if (textTitle != null)
                        textTitle.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                }

                TextView showPassword = (TextView) mEditDialog.findViewById(com.lanmetro.base.wrapper.R.id.showpassword_toggle);
                // The toggle compares its own label with the show text to know the state,
                // switching between visible and masked password input.
                showPassword.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (showPassword.getText().equals(mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.show))) {
                            mUserPasswordEditText.setInputType(
                                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            showPassword.setText(com.lanmetro.base.wrapper.R.string.hide);
                        } else {
                            mUserPasswordEditText.setInputType(
                                    InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                            showPassword.setText(com.lanmetro.base.wrapper.R.string.show);
                        }
                        // Changing the input type moves the cursor, so it is put back after the
                        // last character.
                        mUserPasswordEditText.setSelection(mUserPasswordEditText.getText().length());
                    }
                });

                final CheckBox checkbox = (CheckBox) mEditDialog.findViewById(com.lanmetro.base.wrapper.R.id.checkBox_RememberPassword);
                // The checkbox starts from the stored remember flag of the current server.
                checkbox.setChecked(mSelServer.getDoRememberPassword().equals("1"));

                // The password always starts empty, even when one is stored.
                mUserPasswordEditText.setText("");

                // Devices matched by isQuWakeUpDevice use the fixed user "admin", so the name
                // field is locked and focus goes to the password.
                if (QCL_QNAPCommonResource.isQuWakeUpDevice(mSelServer)) {
                    mUserNameEditText.setText("admin");
                    mUserNameEditText.setEnabled(false);

                    mUserPasswordEditText.requestFocus();
                } else {
                    mUserNameEditText.setText(mSelServer.getUsername());

                    // Focus goes to the first empty field: the name when none is stored, otherwise
                    // the password.
                    if (mSelServer.getUsername() == null || mSelServer.getUsername().isEmpty()) {
                        mUserNameEditText.requestFocus();
                    } else {
                        mUserPasswordEditText.requestFocus();
                    }
                }

                loginbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        boolean checkStatus = true;
                        String hint = "";

                        String usrName = "";
                        String usrPassword = "";

                        // An empty user name is rejected with a hint.
                        if ((mUserNameEditText != null) &&
                                (String.valueOf(mUserNameEditText.getText()).length() > 0)) {
                            usrName = String.valueOf(mUserNameEditText.getText());
                        } else {
                            hint = hint + mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.no_username) + '\n';

                            checkStatus = false;
                        }

                        // An empty password is accepted; only a missing password field adds the
                        // no-password hint.
                        if ((mUserPasswordEditText != null)) {
                            if (String.valueOf(mUserPasswordEditText.getText()).length() > 0) {
                                usrPassword = String.valueOf(mUserPasswordEditText.getText());
                            }
                        } else {
                            hint = hint + mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.no_password) + '\n';
                            checkStatus = false;

                        }

                        // The dialog closes before validation results are used, so a rejected
                        // entry shows an alarm instead of keeping the dialog open.
                        QCL_ScreenUtil.hideSoftInput(mContext, mUserNameEditText.getWindowToken());
                        mEditDialog.dismiss();

                        if (checkStatus) {
                            mSelServer.setUsername(usrName);
                            mSelServer.setPassword(usrPassword);

                            boolean rememPsd = false;
                            if (checkbox != null)
                                rememPsd = checkbox.isChecked();

                            // The remember choice is set on mSelServer only; the record saved
                            // below gets the new name and password.
                            mSelServer.setRememberPassword(rememPsd ? "1" : "0");

                            // Reads the stored record by unique id and writes the new credentials
                            // back to it, so the change survives this session.
                            QBW_ServerController controller = new QBW_ServerController(mContext);

                            QCL_Server server = controller.getServerByUniqueID(mSelServer.getUniqueID());
                            server.setUsername(usrName);
                            server.setPassword(usrPassword);
                            controller.updateServer(mSelServer.getUniqueID(), server);

                            // The reset clears the credentials error before the next attempt.
                            if (mCommandResultController != null)
                                mCommandResultController.reset();

                            // Clears the addresses already tried so the retry can use every route
                            // again.
                            mSelServer.cleanLoginRelatedList();
                            // With a route chosen in the list, that route runs; otherwise NASLogin
                            // picks the address.
                            if (listener2 != null) {
                                listener2.connect();
                            } else {
                                NASLogin(listener, mSelServer, new QCL_IPInfoItem());
                            }
                        } else {

                            alarm(listener, hint, R.string.confirm, false, mView);
                        }
                    }
                });

                Button cancelbtn = (Button) mEditDialog.findViewById(com.lanmetro.base.wrapper.R.id.btn_cancel);
                // Cancel reports code 52, as the back key does.
                cancelbtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        QCL_ScreenUtil.hideSoftInput(mContext, mUserNameEditText.getWindowToken());
                        mEditDialog.cancel();
                        listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                    }
                });

                // Back on ACTION_UP closes the dialog and reports LOGIN_CANCEL, as the cancel
                // button does.
                mEditDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);

                            return true;
                        }
                        return false;
                    }
                });

                mEditDialog.show();
            }
        });
    }

    /**
     * Public entry point: stores the caller's listener, then builds the list with the internal
     * listener.
     */
    public void showSelectConnectDlg(QBW_LoginStatusListener listener, QCL_Server requestServer) {
        mLoginListener = listener;
        showSelectConnectDlg(mNASLoginHandlerListener, requestServer);
    }

    protected void showSelectConnectDlg(final LoginServerStatusListener listener, final QCL_Server select) {
        // The map is cleared before mSelServer changes, because createConnectionDialog numbers its
        // rows from 0 again. The rows' actions use mNASLoginHandlerListener, not the listener
        // argument.
        mSelectMap.clear();
        mSelServer = select;
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                createConnectionDialog();
            }
        });
    }

    /**
     * Asks a user whose login failed whether to sign in with a QID; demo-site servers get their
     * own dialog instead.
     */
    protected void showQidLoginConfirmDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        if (serverNew.getIsDemoSite()) {
            showDemoSiteLoginConnectErrorDlg(listener, serverNew);
            return;
        }

        // The message is built on the calling thread; the dialog itself is posted to the UI
        // thread.
        final String errorMsg = mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.qid_suggest_to_login_message) + "<br>" + mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.what_is_qid);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CharSequence[] items = {mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.yes), mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.no)};
                QBU_DialogManagerV2.showChoiceDialog(mContext, mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.connection_failure), errorMsg,
                        true, items, new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                QCL_Session session = new QCL_Session();
                                session.setServer(serverNew);

                                // Yes asks the caller for a QID web sign-in; No falls back to the
                                // launch-specific connection-error dialog, or LOGIN_FAIL for
                                // manual logins.
                                switch (which) {
                                    case 0:
                                        if (listener != null)
                                            listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, session, mCommandResultController);

                                        break;
                                    case 1:

                                        if (mLaunchFrom == FROM_EDIT_SERVER) {
                                            DebugLog.log("FROM_EDIT_SERVER");
                                            showEditModeConnectErrorDlg(listener, mSelServer);
                                        } else if (mLaunchFrom == FROM_APP_LOGIN) {
                                            DebugLog.log("FROM_APP_LOGIN");
                                            showAPPLoginConnectErrorDlg(listener, mSelServer);
                                        } else if (mLaunchFrom == FROM_MANUAL_LOGIN) {
                                            DebugLog.log("FROM_MANUAL_LOGIN");
                                            mNewSession.setServer(mSelServer);
                                            listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                                        } else {
                                            showConnectErrorDlg(listener, mSelServer);
                                        }
                                        break;

                                    default:
                                        break;
                                }
                            }
                        }, new DialogInterface.OnKeyListener() {

                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Reports LOGIN_CANCEL for each key event and returns false, so
                                // the dialog still processes the key.
                                if (listener != null)
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                return false;
                            }
                        }, false, new OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (listener != null)
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        });
            }
        });
    }

    /**
     * Shown when the cloud token is refused; OK returns LOGIN_FAIL_TOKEN_EXPIRED for the server so
     * the caller can renew it.
     */
    protected void showTokenExpiredConfirmDlg(final LoginServerStatusListener listener, final QCL_Server serverNew) {
        if (serverNew.getIsDemoSite()) {
            showDemoSiteLoginConnectErrorDlg(listener, serverNew);
            return;
        }

        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builderAlert = new AlertDialog.Builder(mContext);
                // The message names the account by the nickname QCL_CloudUtil finds for the
                // server's QID.
                builderAlert.setTitle(com.lanmetro.base.wrapper.R.string.qid_expired)
                        .setMessage(String.format(mContext.getResources().getString(com.lanmetro.base.wrapper.R.string.qid_expired_message), QCL_CloudUtil.getNickInfo(mContext, mSelServer.getQid())))
                        .setCancelable(true)
                        .setPositiveButton(com.lanmetro.base.wrapper.R.string.ok, new OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                QCL_Session session = new QCL_Session();
                                session.setServer(serverNew);
                                if (listener != null)
                                    listener.loginFinished(LOGIN_FAIL_TOKEN_EXPIRED, session, mCommandResultController);
                            }
                        })
                        .setNegativeButton(com.lanmetro.base.wrapper.R.string.cancel, new OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                // Cancel falls back to the same launch-specific error dialogs as
                                // declining a QID sign-in.
                                if (mLaunchFrom == FROM_EDIT_SERVER) {
                                    DebugLog.log("(Rowan)FROM_EDIT_SERVER");
                                    showEditModeConnectErrorDlg(listener, mSelServer);
                                } else if (mLaunchFrom == FROM_APP_LOGIN) {
                                    DebugLog.log("(Rowan)FROM_APP_LOGIN");
                                    showAPPLoginConnectErrorDlg(listener, mSelServer);
                                } else if (mLaunchFrom == FROM_MANUAL_LOGIN) {
                                    DebugLog.log("(Rowan)FROM_MANUAL_LOGIN");
                                    mNewSession.setServer(mSelServer);
                                    listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                                } else {
                                    showConnectErrorDlg(listener, mSelServer);
                                }
                            }
                        });

                mQidSuggestLoginDialog = builderAlert.create();
                mQidSuggestLoginDialog.show();
            }
        });
    }
	/**
	 * Shown when the cloud service reports a server error; its OK button ends the flow with
	 * LOGIN_CANCEL.
	 */
	protected void showCloudServerErrorConfirmDlg(final LoginServerStatusListener listener, final QCL_Server serverNew)
	{	
		if(serverNew.getIsDemoSite())
		{
			showDemoSiteLoginConnectErrorDlg(listener, serverNew);
			return;
		}
		((Activity)mContext).runOnUiThread(new Runnable(){
			@Override
			public void run() 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				String msg;
				
				builder.setTitle(R.string.qid_signin_failed_server_error);
				msg = mContext.getResources().getString(R.string.qid_signin_failed_server_error_message);
									

				builder.setMessage(msg);	

				builder.setCancelable(true);
				builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						QCL_Session newSession = new QCL_Session();
						newSession.setServer(serverNew);
						
							
						if(listener!=null) {
							listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
						}
						
					}
				});
									
											
								
				
				mQidSuggestLoginDialog = builder.create();
				mQidSuggestLoginDialog.show();

			}
		});	
	}
	/**
	 * Connection-error dialog for app logins; it offers another route or editing the server.
	 * Demo-site servers get the demo dialog instead.
	 */
	protected void showAPPLoginConnectErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew)
	{
		if(serverNew.getIsDemoSite()){
			showDemoSiteLoginConnectErrorDlg(listener, serverNew);
			return;
		}
		((Activity)mContext).runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				try{
							
					View v = View.inflate(mContext, R.layout.qbu_widget_login_error_dialog, null);
					
					TextView textView_error_info = (TextView)v.findViewById(R.id.textView_error_info);
					textView_error_info.setText(R.string.connect_fail_recommend_you_use_other_connection);
					
					Button button_UseOtherConnection = (Button)v.findViewById(R.id.button_UseOtherConnection);
					// The dialog is closed before the route list opens, since both would otherwise
					// be shown.
					button_UseOtherConnection.setOnClickListener(new View.OnClickListener()
					{						
						@Override
						public void onClick(View arg0)
						{
							mLoginErrorAlertDlg.dismiss();
							showSelectConnectDlg(listener, serverNew);
						}
					});
					Button button_Modify = (Button)v.findViewById(R.id.button_Modify);
					button_Modify.setOnClickListener(new View.OnClickListener()
					{						
						@Override
						public void onClick(View arg0)
						{
							mLoginErrorAlertDlg.dismiss();				
					
							QCL_Session newSession = new QCL_Session();
							newSession.setServer(serverNew);
							
							// Editing reports 54 after a credentials error and 53 for any other
							// failure.
							if(listener!=null)
								if(mIsUserNamePasswordError)
									listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, newSession, mCommandResultController);
								else
									listener.loginFinished(LOGIN_GOTO_EDIT_UNKNOWN_ERROR, newSession, mCommandResultController);
						}
					});
					Button button_Save_anyway = (Button)v.findViewById(R.id.button_Save_anyway);
					// Save-anyway is not offered when logging in from the app.
					button_Save_anyway.setVisibility(View.GONE);
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								
					builder.setTitle(R.string.connection_failure);
									
					
					// Not cancelable, so only the buttons and the back key close it.
					builder.setCancelable(false);
					
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() 
					{						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
						{
							DebugLog.log("onKey() called");
							// Only the key code is tested, so both the press and the release of
							// back reach this branch.
							if(keyCode == KeyEvent.KEYCODE_BACK){
								dialog.dismiss();
								if(listener!=null)
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
							return false;
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() 	
					{
						
						@Override
						public void onCancel(DialogInterface dialog) 
						{
							dialog.dismiss();
							listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
						}
					});
									
					//if com.zendavel.qmanager wake on lan button will show
					if(QCL_HelperUtil.getVlinkAppPackageName(mContext).equalsIgnoreCase("com.zendavel.qmanager")){
						// Wake-on-LAN is offered only for the one package tested above, and only
						// when the server has at least one MAC in its list.
						if(serverNew != null && serverNew.getMacList() != null && serverNew.getMacList().size() > 0){
							final Button button_WOL = (Button)v.findViewById(R.id.button_WOL);
							button_WOL.setText(R.string.wol);
							button_WOL.setVisibility(View.VISIBLE);
							button_WOL.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									try{
										// MAC0 and each listed MAC are converted; an address that
										// getMacBytes rejects is logged and left out, and the rest
										// are still sent.
										final ArrayList<byte[]> wolMacList = new ArrayList<byte[]>();
										try{
											if(serverNew.getMAC0().length() >= 0)
												wolMacList.add(QCL_QNAPCommonResource.getMacBytes(serverNew.getMAC0()));
										}catch(Exception ex){DebugLog.log(ex);}
										for(int i=0; i<serverNew.getMacList().size(); i++){
											try{
												wolMacList.add(QCL_QNAPCommonResource.getMacBytes(serverNew.getMacList().get(i)));
											}catch(Exception ex){DebugLog.log(ex);}
										}
										new Thread(new Runnable()
										{
											@Override
											public void run()
											{
												try{
													QCL_WakeOnLan wakeOnLan = new QCL_WakeOnLan();
													// Five rounds of two sends each, so every address in
													// the list gets 10 wake packets from a background
													// thread.
													for(int i=0; i<5; i++){
														DebugLog.log("start "+i);
														wakeOnLan.wakeUp(wolMacList);
														wakeOnLan.wakeUp(wolMacList);
														DebugLog.log("End "+i);
													}
													DebugLog.log("It Work!! : list size = "+wolMacList.size());
												}catch(Exception ex){DebugLog.log(ex);}
											}
										}).start();
										
										// The dialog closes without reporting a result, so the
										// flow stays open after the wake request.
										mLoginErrorAlertDlg.dismiss();
									}catch(Exception ex){
										DebugLog.log(ex);
									}
								}
							});
						}
					}
								
					// The builder stores the dialog in mLoginErrorAlertDlg so the button handlers
					// above can dismiss it.
					mLoginErrorAlertDlg = builder.setView(v).create();
					mLoginErrorAlertDlg.show();
				}catch(Exception ex){
					DebugLog.log("Exception: " + ex.toString());
				}
			}});
	}
	
	/**
	 * Demo-site failure message; OK and every key event report LOGIN_CANCEL.
	 */
	protected void showDemoSiteLoginConnectErrorDlg(final LoginServerStatusListener listener, final QCL_Server server)
	{
		((Activity)mContext).runOnUiThread(new Runnable(){
			@Override
			public void run() 
			{
				try{
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(mContext.getResources().getString(R.string.connection_failure))
							.setMessage(mContext.getResources().getString(R.string.str_connect_demo_site_fail_try_again))
							.setPositiveButton(R.string.ok, 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									if(listener!=null) {
										listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
									}
								}
							});
					builder.setOnKeyListener(new DialogInterface.OnKeyListener() 
					{						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
						{
							// Back closes the dialog, but the cancel below is reported for any key
							// event.
							if(keyCode == KeyEvent.KEYCODE_BACK){
								dialog.dismiss();
							}
							if(listener!=null) {
								listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
							return false;
						}
					});
					builder.create().show();
				}catch(Exception ex){
					DebugLog.log("Exception: " + ex.toString());
				}
			}});
	}
	
	/**
	 * Credentials-error dialog for launch types without their own dialog. It calls
	 * showChoiceDialog directly, so the caller must be on the UI thread, as
	 * showErrorMessageHandler is.
	 */
	protected void showUsernamePasswordErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew, final boolean showQID)
	{	
		CharSequence[] sequences = {  	mContext.getResources().getString(R.string.edit_user_pwd)};
		CharSequence[] sequences2 = {  	mContext.getResources().getString(R.string.edit_user_pwd),
										mContext.getResources().getString(R.string.qid_signin)};
		String msg;
		if(showQID){
			msg = mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid)+"<br>"+
					  mContext.getResources().getString(R.string.what_is_qid);
		}
		else{
			msg = mContext.getResources().getString(R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid);
			// Without a QID the dialog has the edit row only, so which == 1 cannot occur.
			sequences2 = sequences;
		}
		try{
			QBU_DialogManagerV2.showChoiceDialog(mContext, mContext.getResources().getString(R.string.connection_failure), 
					msg, showQID, sequences2 , new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						switch (which) 
						{
							// Editing opens the credentials dialog here instead of returning to
							// the caller.
							case 0:
								showEditUserPsdDlg(listener, serverNew);
								break;

							case 1:
								QCL_Session newSession = new QCL_Session();
								newSession.setServer(serverNew);		
								if(listener!=null)
									listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, newSession, mCommandResultController);
								break;
					
							default:
								break;
						}
					}
				}, new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						if(listener!=null)
							listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
						return false;
					}
				}, false, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(listener!=null)
							listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
					}
				});
		}catch(Exception ex){
			DebugLog.log("Exception: " + ex.toString());
		}
	}
	/**
	 * Guest access was refused by a QGenie device; OK and every key event end the flow with
	 * LOGIN_CANCEL.
	 */
	protected void showQGenieGuestErrorDlg(final LoginServerStatusListener listener, final QCL_Server server)
	{	
		((Activity)mContext).runOnUiThread(new Runnable(){
			@Override
			public void run() 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				
				builder.setTitle(mContext.getResources().getString(R.string.connection_failure))
						.setMessage(mContext.getResources().getString(R.string.guest_access_has_been_disabled_on_this_qgenie))
						.setPositiveButton(R.string.ok, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								if(listener!=null) {
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
								}
							}
						});
								builder.setOnKeyListener(new DialogInterface.OnKeyListener() 
								{						
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
									{
										if(keyCode == KeyEvent.KEYCODE_BACK){
											dialog.dismiss();
										}
										if(listener!=null) {
											listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
										}
										return false;
									}
								});
								builder.create().show();
			}});
	}
	/**
	 * Credentials-error dialog for the edit-server flow; called directly from
	 * showErrorMessageHandler without a UI post. Rows without a QID are edit and save; with a QID
	 * they are edit, QID sign-in and save.
	 */
	protected void showEditModeUsernamePasswordErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew, final boolean showQID)
	{
		String packageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);	
		CharSequence[] sequences = {  	mContext.getResources().getString(R.string.edit_this_connect)};
		CharSequence[] sequencesOtherConnect = {  	mContext.getResources().getString(R.string.edit_this_connect),
												mContext.getResources().getString(R.string.save_this_connection)};
		CharSequence[] sequencesQidCloudOnly = {  	mContext.getResources().getString(R.string.edit_this_connect),
													mContext.getResources().getString(R.string.qid_signin)};
		CharSequence[] sequencesQidWithOtherConnect = {  	mContext.getResources().getString(R.string.edit_this_connect),
													mContext.getResources().getString(R.string.qid_signin),
													mContext.getResources().getString(R.string.save_this_connection)};
		String msg;
		if(showQID){
			msg = mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid)+"<br>"+
					  mContext.getResources().getString(R.string.what_is_qid);
		}
		else{
			msg = mContext.getResources().getString(R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid);
		}
		
		// For the two packages tested here the save row is removed. The QID variant keeps edit and
		// QID sign-in, and the other variant keeps only edit.
		if(packageName.equalsIgnoreCase("com.zendavel.qmail") || mContext.getPackageName().equalsIgnoreCase("com.zendavel.qsyncpro")){			
			sequencesQidWithOtherConnect = sequencesQidCloudOnly;
			if(!showQID)
				sequencesOtherConnect = sequences;
		}

		// showQID picks both the message and the row set, and the same flag decides how which is
		// read below.
		QBU_DialogManagerV2.showChoiceDialog(mContext, mContext.getResources().getString(R.string.connection_failure), 
			msg, showQID, showQID?sequencesQidWithOtherConnect:sequencesOtherConnect, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				QCL_Session newSession = new QCL_Session();
				newSession.setServer(serverNew);
				// Without a QID row, index 1 is save-anyway; with one, index 1 is the QID sign-in
				// and 2 is save-anyway.
				if(!showQID){
					switch (which) 
					{
						case 0:
							if(listener!=null)
								listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, newSession, mCommandResultController);
							break;
						case 1:
							if(listener!=null)
								listener.loginFinished(LOGIN_SAVE_ANYWAY, newSession, mCommandResultController);
							break;				
						default:
							break;
					}
				}else{
					switch (which) 
					{
						case 0:
							if(listener!=null)
								listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, newSession, mCommandResultController);
							break;
						case 1:
							if(listener!=null)
								listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, newSession, mCommandResultController);
							break;
						case 2:
							if(listener!=null)
								listener.loginFinished(LOGIN_SAVE_ANYWAY, newSession, mCommandResultController);
							break;							
						default:
							break;
					}
				}				
			}
		}, new DialogInterface.OnKeyListener() 
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if(listener!=null)
					listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
				return false;
			}
		}, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(listener!=null)
					listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
			}
		});
	}
	/**
	 * Connection-error dialog for the edit-server flow: no route change is offered, only editing
	 * or, for most packages, saving anyway.
	 */
	protected void showEditModeConnectErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew)
	{
		((Activity)mContext).runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				View v = View.inflate(mContext, R.layout.qbu_widget_login_error_dialog, null);
									
				TextView textView_error_info = (TextView)v.findViewById(R.id.textView_error_info);
				textView_error_info.setText(R.string.connect_fail_try_again);
									
				Button button_UseOtherConnection = (Button)v.findViewById(R.id.button_UseOtherConnection);
				// Editing a server does not offer another route.
				button_UseOtherConnection.setVisibility(View.GONE);
								
				Button button_Modify = (Button)v.findViewById(R.id.button_Modify);
				button_Modify.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mLoginErrorAlertDlg.dismiss();
									
						QCL_Session newSession = new QCL_Session();
						newSession.setServer(serverNew);
						
						if(listener!=null)
							if(mIsUserNamePasswordError)
								listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, newSession, mCommandResultController);
							else
								listener.loginFinished(LOGIN_GOTO_EDIT_UNKNOWN_ERROR, newSession, mCommandResultController);
					}
				});
				button_Modify.setText(R.string.edit_this_connect);
									
				String packageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);			
				Button button_Save_anyway = (Button)v.findViewById(R.id.button_Save_anyway);
				// The two packages tested here get no save-anyway button.
				if (packageName.equalsIgnoreCase("com.zendavel.qmail") ||
					packageName.equalsIgnoreCase("com.zendavel.qsync")) {
					button_Save_anyway.setVisibility(View.GONE);
				} else {
					button_Save_anyway.setOnClickListener(new View.OnClickListener()
					{						
						@Override
						public void onClick(View arg0)
						{
							mLoginErrorAlertDlg.dismiss();
									
							QCL_Session newSession = new QCL_Session();
							newSession.setServer(serverNew);
							
							if(listener!=null)
								listener.loginFinished(LOGIN_SAVE_ANYWAY, newSession, mCommandResultController);
						}
					});
				}
									
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.connection_failure);
									
				// Not cancelable, so only the buttons and the back key close it.
				builder.setCancelable(false);
					
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() 
				{						
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						DebugLog.log("onKey() called");
						if(keyCode == KeyEvent.KEYCODE_BACK){
							dialog.dismiss();
							if(listener!=null)
								listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
						}								
						return false;
					}
				});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() 	
				{
					@Override
					public void onCancel(DialogInterface dialog) 
					{
						dialog.dismiss();
						listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
					}
				});
									
				try{
					mLoginErrorAlertDlg = builder.setView(v).create();
					mLoginErrorAlertDlg.show();
				}catch(Exception ex){
					DebugLog.log("Exception: " + ex.toString());
				}
			}
		});	
	}	
	
	/**
	 * Lets the caller close the progress dialog; it also stops UDP listening, like every DISMISS.
	 */
	public void disableProgressDialog()
	{
		progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
	}	
	
	/**
	 * True only while a progress or route dialog is on screen.
	 */
	public boolean progressDialogIsShowing()
	{
		if((mLoginDialog != null) && mLoginDialog.isShowing())
			return true;
		else
			return false;
	}

	/**
	 * Logs in through the cloud link only. Enabling the remembered priority makes doConnectTUTK
	 * store priority 4, and mLoginTryTutkOnly sets the break flag that skips NASLogin's forced
	 * retry over other addresses.
	 */
	public void NASLoginWithTUTK(QBW_LoginStatusListener pLoginListener, QCL_Server pServer, QCL_IPInfoItem ipInfo) {
		try {
			pServer.setRememberLoginFirstPriority(true);
			mSelServer = pServer;
			mLoginListener = pLoginListener;
			mIPInfoItem = ipInfo;
			mLoginTryTutkOnly = true;
			doSelectConnectType doConnect = new doConnectTUTK(this.mNASLoginHandlerListener);
			doConnect.connect();
		} catch (Exception e) {
			// A failure while starting is logged, and a UDP listener left from an earlier run is
			// stopped.
			DebugLog.log(e);
			if (mUDPControllPoint != null)
				mUDPControllPoint.asyncStop();
		}
	}

	/**
	 * Public entry points store the caller's listener and the address item, then run the private
	 * form with the internal listener.
	 */
	public void NASLoginWithUDP(QBW_LoginStatusListener pLoginListener, QCL_Server pServer, QCL_IPInfoItem ipInfo) {
		mLoginListener = pLoginListener;
		mIPInfoItem = ipInfo;
		NASLoginWithUDP(this.mNASLoginHandlerListener, pServer, ipInfo);
	}

	public void NASLoginWithUDP(QBW_LoginStatusListener pLoginListener, QCL_Server pServer,
			QCL_IPInfoItem ipInfo, boolean pClearSession) {
		mLoginListener = pLoginListener;
		mIPInfoItem = ipInfo;
		NASLoginWithUDP(mNASLoginHandlerListener, pServer, ipInfo, pClearSession);
	}

	private void NASLoginWithUDP(LoginServerStatusListener listener, QCL_Server pServer, QCL_IPInfoItem ipInfo) {
		try {
			// NASLogin only starts its worker and returns, so the UDP listener below runs
			// alongside the login.
			NASLogin(listener, pServer, ipInfo);
			checkMACandUDP(pServer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void NASLoginWithUDP(LoginServerStatusListener listener, QCL_Server pServer, QCL_IPInfoItem ipInfo, boolean pClearSession) {
		try {
			NASLogin(listener, pServer, ipInfo);
			checkMACandUDP(pServer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a 30 s UDP listener that can find the server at a new LAN IP. It runs only when the
	 * server has a MAC0, at least one local IP and the phone is on Wi-Fi.
	 */
	private void checkMACandUDP(QCL_Server pServer) {

		try {
			if (!pServer.getMAC0().isEmpty()) {
				String LocalIP = "";
				// Takes the first value the iteration yields; the address itself is only used to
				// check that one exists.
				if (pServer.getLocalIP().size() > 0) {
					for (Map.Entry<String, String> entry : pServer.getLocalIP().entrySet()) {
						if (LocalIP.isEmpty())
							LocalIP = entry.getValue();
					}
				}

				if (!LocalIP.equals("")) {
					// The listener runs on Wi-Fi only, where the server's local broadcast can
					// reach the phone.
					if (QCL_NetworkCheck.getConnectiveType() == QCL_NetworkCheck.CONNECTIVE_TYPE_WIFI) {
						if (mUDPControllPoint != null) {
							mUDPControllPoint.asyncStop();
						}
						// Pending packets from a previous listener are removed so they are not
						// read as answers to this one.
						if (mParsePacketHandler != null) {
							mParsePacketHandler.removeMessages(0);
						}
						mUDPControllPoint = new QCL_UDPControllPoint();
						mUDPControllPoint.asyncStart(mUDPPacketReceivedEvent);
						// 30 * 1000 = 30000 ms, after which waitResultRunnable stops listening
						// whether or not the server answered.
						mHandler.postDelayed(waitResultRunnable, 30 * 1000);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (mUDPControllPoint != null) {
				mUDPControllPoint.asyncStop();
			}
		}
	}

	/**
	 * Sends a security code or answer on a new login thread. On success it reports the two-step
	 * session; on failure it routes the code much as NASLogin does, or reopens the right two-step
	 * dialog.
	 */
	public void NASLoginWithTwoStepVerification(final LoginServerStatusListener listener, final QCL_Server server,
		final String mainCLSID, final String data, final int verifyBy) {

		progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SEND_REQUEST);

		// Marks the controller as driven by the UI before the worker starts.
		mCommandResultController.setCallByUi(true);
		mLoginThread = new Thread() {

			public void run() {
				mCommandResultController.resetCancel();
				// Code 2 is stored first so an outcome where the request leaves the code unchanged
				// still counts as a failure below.
				mCommandResultController.setErrorCode(2);
				// TWO_STEP_VERIFY_BY_CODE sends a security code; any other value sends the answer to a
				// security question.
				if (verifyBy == TWO_STEP_VERIFY_BY_CODE) {
					mCommandResultController.setSecurityCode(data);
				} else {
					mCommandResultController.setSecurityAnswer(data);
				}
				// Clears the cancel mark again after the setters; show2StepVerificationDlg
				// cancelled this controller before the dialog opened.
				mCommandResultController.resetCancel();
				// Uses mSelServer, not the server argument; the argument only feeds the analytics
				// and the dialogs shown after a failure.
				mNewSessionTwoStepVerification = QBW_SessionManager.getSingletonObject().acquireSessionTwoStepVerification(mSelServer, mCommandResultController, verifyBy);
				progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
				// The end time is taken after the progress dialog closes, so both success and
				// failure analytics use the same end.
				mEndTime = System.currentTimeMillis();
				String connectType = QCL_PrivacyUtil.getLoginErrorResultString(mCommandResultController.getErrorCode());

				DebugLog.log("mNewSessionTwoStepVerification sid = " + (mNewSessionTwoStepVerification != null ? mNewSessionTwoStepVerification.getSid() : null));
				int ErrorCode = mCommandResultController.getErrorCode();
				// A non-empty session id is success regardless of the error code, unlike NASLogin,
				// which also requires code 0.
				if (mNewSessionTwoStepVerification != null && mNewSessionTwoStepVerification.getSid().length() > 0) {
					listener.loginFinished(LOGIN_SUCCESS, mNewSessionTwoStepVerification, mCommandResultController);
					DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
					mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);
					// Analytics use the session's own server when it has one, and the argument
					// otherwise.
					QCL_Server loggedInServer = mNewSessionTwoStepVerification.getServer() != null ? mNewSessionTwoStepVerification.getServer() : server;
					if (loggedInServer != null) {
						QCL_PrivacyUtil.addLoginProcessAnalytics(mContext, mStartTime, mEndTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mNewSessionTwoStepVerification.getServerHost())), "Success", "", server.getUniqueID(), server.isUseAutoPort(), mNewSessionTwoStepVerification.getFirmwareVersion(), loggedInServer.getDisplayModelName(), "UI", server.isSSL());
					}
					return;
				}
				{
					// for special error code, we should handle it differently
					if (ErrorCode == 74) {
						// Code 74 starts a full login again with the last address item and UDP
						// listening.
						NASLoginWithUDP(listener, mSelServer, mIPInfoItem);
					} else if (isStationNotEnableInstall(ErrorCode)) {
						// Each code accepted by isStationNotEnableInstall has a case in this
						// switch, so each one shows a message or confirm dialog.
						String stationName = getStationNameByPackageName();
						switch (ErrorCode) {
							case 35:
							case 36:
							case 37:
							case 43:
							case 81:
							case 100: {
								// station not install and session id is admin, set login alarm message
								String stationNotInstall = String.format(mContext.getResources().getString(R.string.station_not_install_user_is_admin), stationName);
								showInstallStationConfirmDlg(listener, mSelServer, stationNotInstall);
							}
							break;
							case 13:
							case 17:
							case 20:
							case 32:
							case 51:
							case 83:
							case 84: {
								// station not enable and session is admin, show login alarm message
								String stationNotEnable = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_admin), stationName);
								showEnableStationConfirmDlg(listener, mSelServer, stationNotEnable);
							}
							break;
							case 15:
							case 19:
							case 22:
							case 34:
							case 42: {
								// user has no permission for the station, show login alarm message
								String user_no_permission = String.format(mContext.getResources().getString(R.string.user_no_permission), stationName);
								alarm(listener, user_no_permission, R.string.dismiss, true, mView);
							}
							break;
							case 87:
							case 88:
							case 89:
							case 97:
							case 98:
							case 99: {
								// station not install, ask to install without a message
								showInstallStationConfirmDlg(listener, mSelServer, "");
							}
							break;
							case 14:
							case 18:
							case 21:
							case 33:
							case 82:
							case 85:
							case 101: {
								// station not enable and session is not admin, login failed
								String stationNotEnableUserNotAdmin = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_not_admin), stationName);
								alarm(listener, stationNotEnableUserNotAdmin, R.string.dismiss, true, mView);
							}
							break;
						}
					} else if (ErrorCode == 40) {
						// Codes 40 and 132 show the same alarms as in NASLogin, each ending the
						// flow with LOGIN_CANCEL.
						String errorMsg = mContext.getResources().getString(R.string.str_isadmin_error);
						alarm(listener, errorMsg, R.string.dismiss, true, mView);
					} else if (ErrorCode == 132) {
						alarmQtscloudLicenseInvailed(listener, true, mView);
					} else {
						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								
								// Any other failure is treated as a wrong entry: a bad code
								// returns to the code dialog, and a bad answer returns to the
								// question or, at the try limit, to the code dialog.
								if (verifyBy == TWO_STEP_VERIFY_BY_CODE) {
									String msg = mContext.getResources().getString(R.string.incorrect_security_code_please_try_again);
									new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											show2StepVerificationDlg(listener, server, mainCLSID);
										}

									}).setCancelable(false).create().show();
								} else {
									if (Integer.parseInt(mCommandResultController.getEmergencyTryCount()) >= Integer.parseInt(mCommandResultController.getEmergencyTryLimit())) {
										String message = mContext.getResources().getString(R.string.have_reached_maximum);
										new AlertDialog.Builder(mContext).setMessage(message).setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												show2StepVerificationDlg(listener, server, mainCLSID);
											}

										}).setCancelable(false).create().show();
									} else {
										String msg = mContext.getResources().getString(R.string.incorrect_answer);
										new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												show2StepVerificationQuestionDlg(listener, server, mainCLSID);
											}

										}).setCancelable(false).create().show();
									}
								}

							}

						});
					}
				}
				// The failure record is written for every path that did not return above,
				// including the retry and station branches.
				if (server != null) {
					String connectResult = connectType;;
					// The generic login-error label is relabelled so the two-step failures can be
					// told apart in analytics.
					if (connectType.equals("Login Error")) {
						connectResult = "Two Step Error";
					}
					QCL_PrivacyUtil.addLoginProcessAnalytics(mContext, mStartTime, mEndTime,  QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mCommandResultController.getLastConnectionIP())), "Failure", connectResult, server.getUniqueID(), server.isUseAutoPort(), server.getFWversion(), server.getDisplayModelName(), "UI", server.isSSL());
				}
			}

		};
		mLoginThread.start();
	}
    /**
     * Core login. It runs on the caller's thread only to prepare state and the progress dialog;
     * the session request and the whole result dispatch run on mLoginThread, so dialogs below are
     * posted to the UI thread.
     */
    private void NASLogin(final LoginServerStatusListener listener, final QCL_Server server, QCL_IPInfoItem connectAddr) {
        try {
            // A null server returns with no callback and no dialog.
            if (server == null)
                return;

            mStartTime = System.currentTimeMillis();
            progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SHOW);
            // Cancelling the old controller makes the previous worker return early at its
            // isCancelled checks, without reporting over the new attempt.
            mCommandResultController.cancel();
            if (mLoginThread != null) {
                mLoginThread.interrupt();
                mLoginThread = null;
            }

            // A fresh empty session is stored so cancel paths have an object to remove even before
            // acquireSession returns.
            mNewSession = new QCL_Session();
            String redirect_ip = "", redirect_port = "";

            // A redirect from the previous controller is carried over only for an SSL server on
            // automatic ports; otherwise both values become empty in the new controller.
            if (mCommandResultController.getRedirectIpAddress() != null
                    && mCommandResultController.getRedirectPort() != null
                    && server.getSSL().equals("1")
                    && server.isUseAutoPort()) {
                redirect_ip = mCommandResultController.getRedirectIpAddress();
                redirect_port = mCommandResultController.getRedirectPort();
            }

            // A new controller and listener per attempt, registered with the session manager
            // before the worker starts, so status messages reach this attempt's listener.
            mCommandResultController = new QBW_CommandResultController(true);
            mNASLoginHandlerListener = new LoginServerStatusListener();
            QBW_SessionManager.getSingletonObject().setLoginStatusListener(mNASLoginHandlerListener);

            // Copies mLoginTryTutkOnly now, on the calling thread; the worker reads the flag from
            // the controller.
            mCommandResultController.setBreakFlag(mLoginTryTutkOnly);
            mCommandResultController.resetCancel();
            mCommandResultController.resetVlinkErrorCode();

            mCommandResultController.setRedirectIpAddress(redirect_ip);
            mCommandResultController.setRedirectPort(redirect_port);

            mSelServer = server;
            // The cloud host name of the server, read once and used by both the QID lookup and the
            // error branches in the worker.
            final String vlinkHostName = QCL_QNAPCommonResource.getVlinkHostName(server);
            // The QID lookup runs on the calling thread and its result is ignored; it may replace
            // mSelServer with an updated record that the worker then uses.
            if (mSelServer.getQid().isEmpty() && !vlinkHostName.isEmpty()) {
                updateServerQidInfoFromCloudDeviceList();
            }
            mLoginThread = new Thread() {
                @Override
                public void run() {

                    try {
                        // cmd holds this attempt's controller, so the cancel checks still read it
                        // if a later NASLogin replaces the field.
                        final QBW_CommandResultController cmd = mCommandResultController;

                        if (mLoginListener != null) {
                            mLoginListener.notifyOnNasLoginStart(server, connectAddr);
                        }

                        // No address, or an empty one, means the address is worked out from the
                        // server here.
                        if (connectAddr == null || connectAddr.getAddress().isEmpty()) {
                            // The full host name is saved in the field so the doConnect* actions
                            // can pass it to getConnetItem later.
                            hostFullName = QCL_QNAPCommonResource.getFullHostName(mSelServer);
                            QCL_IPInfoItem connectItem = null;
                            // When the host name is the only thing known, there are no cloud, LAN,
                            // WAN or DDNS routes, so one item is built from the host name.
                            if (!QCL_QNAPCommonResource.checkHasQNAPcloudName(hostFullName)
                                    && mSelServer.getLocalIP().size() == 0
                                    && mSelServer.getExternalIP().equals("")
                                    && mSelServer.getMycloudnas().equals("")
                                    && mSelServer.getDdnsList().isEmpty()) {
                                // only the host name is known, build the connect item from it
                                if (QCL_QNAPCommonResource.checkIsDDNS(hostFullName)) {
                                    // A DDNS host uses the user's port through getConnetItem, or
                                    // the server port with automatic ports.
                                    if (!mSelServer.isUseAutoPort()) {
                                        connectItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true,
                                                7, false);
                                    } else {
                                        connectItem = new QCL_IPInfoItem(
                                                hostFullName,
                                                mSelServer.getPort(),
                                                -1,
                                                7,
                                                2,
                                                true,
                                                false);
                                    }
                                } else if (QCL_QNAPCommonResource.checkIsLanIP(hostFullName)) {
                                    // A LAN-IP host is built the same way, with its own route
                                    // value.
                                    if (!mSelServer.isUseAutoPort()) {
                                        connectItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true,
                                                0, true);
                                    } else {
                                        connectItem = new QCL_IPInfoItem(
                                                hostFullName,
                                                mSelServer.getPort(),
                                                -1,
                                                1,
                                                1,
                                                true,
                                                false);
                                    }
                                } else {
                                    // Any other host name also gets a single item, built with its
                                    // own route value.
                                    if (!mSelServer.isUseAutoPort()) {
                                        connectItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, hostFullName, true,
                                                0, true);
                                    } else {
                                        connectItem = new QCL_IPInfoItem(
                                                hostFullName,
                                                mSelServer.getPort(),
                                                -1,
                                                0,
                                                1,
                                                true,
                                                false);
                                    }
                                }
                                mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, connectItem, cmd);
                            } else {
                                // Servers with other routes known force the session manager to
                                // verify and create a connection, letting it try every address.
                                QBW_SessionManager.getSingletonObject().setForceSessionVerify(true);
                                mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, cmd, true); //force connection creation...
                            }
                        } else {
                            // A fixed address is tried first, and the end time is taken right
                            // after for a cancel record.
                            mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, connectAddr, cmd);
                            mEndTime = System.currentTimeMillis();
                            // A cancel during the request writes a Cancel analytics record and
                            // returns without any result or dialog; the canceller has already
                            // reported.
                            if (cmd.isCancelled()) {
                                QCL_PrivacyUtil.addLoginProcessAnalytics(
                                        mContext, mStartTime, mEndTime,
                                        QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mCommandResultController.getLastConnectionIP())),
                                        "Failure", "Cancel",
                                        mSelServer.getUniqueID(), mSelServer.isUseAutoPort(),
                                        mSelServer.getFWversion(), mSelServer.getDisplayModelName(),
                                        "UI", mSelServer.isSSL());
                                return;
                            }
                            // the given address gave no session and no known error: retry with a forced connection
                            if (cmd.getErrorCode() != 20 && cmd.getErrorCode() != 21
                                    && cmd.getErrorCode() != 37 && cmd.getErrorCode() != 98
                                    && cmd.getErrorCode() != 32 && cmd.getErrorCode() != 33
                                    && cmd.getErrorCode() != 35 && cmd.getErrorCode() != 87
                                    && cmd.getErrorCode() != 17 && cmd.getErrorCode() != 18
                                    && cmd.getErrorCode() != 36 && cmd.getErrorCode() != 97
                                    && cmd.getErrorCode() != 23 && cmd.getErrorCode() != 24
                                    && cmd.getErrorCode() != 40 && cmd.getErrorCode() != 41
                                    && cmd.getErrorCode() != 129 && cmd.getErrorCode() != 49
                                    && cmd.getErrorCode() != 86 && cmd.getErrorCode() != 72
                                    && cmd.getErrorCode() != 84 && cmd.getErrorCode() != 85
                                    && cmd.getErrorCode() != 43 && cmd.getErrorCode() != 88
                                    && cmd.getErrorCode() != 89 && cmd.getErrorCode() != 83
                                    && cmd.getErrorCode() != 82 && cmd.getErrorCode() != 81
                                    && cmd.getErrorCode() != 99 && cmd.getErrorCode() != 51
                                    && cmd.getErrorCode() != 101 && cmd.getErrorCode() != 100
                                    && cmd.getErrorCode() != 112 && cmd.getErrorCode() != 113
                                    && cmd.getErrorCode() != 115 && cmd.getErrorCode() != 63
                                    && cmd.getErrorCode() != 120 && !cmd.getBreakFlag()
                                    && (mNewSession == null || mNewSession.getSid().length() <= 0)) {
                                // Every code in this list has its own case in the switch below, so
                                // the forced retry runs only for failures without one, and never
                                // for break-flag attempts.
                                QBW_SessionManager.getSingletonObject().setForceSessionVerify(true);
                                mNewSession = QBW_SessionManager.getSingletonObject().acquireSession(mSelServer, cmd, true);
                            }
                        }

                        // The caller's listener learns the attempt ended before its outcome is
                        // reported.
                        if (mLoginListener != null) {
                            mLoginListener.notifyOnNasLoginEnd(server, connectAddr);
                        }

                        // Checks for cancel again, since the forced retry above can also be
                        // cancelled.
                        mEndTime = System.currentTimeMillis();
                        if (cmd.isCancelled()) {
                            QCL_PrivacyUtil.addLoginProcessAnalytics(
                                    mContext, mStartTime, mEndTime,
                                    QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mCommandResultController.getLastConnectionIP())),
                                    "Failure", "Cancel",
                                    mSelServer.getUniqueID(), mSelServer.isUseAutoPort(),
                                    mSelServer.getFWversion(), mSelServer.getDisplayModelName(),
                                    "UI", mSelServer.isSSL());
                            return;
                        }
                        // Cleared for every attempt that reaches here; the error dispatch below
                        // sets it again.
                        mIsUserNamePasswordError = false;

                        // The progress dialog is closed before success or any error dialog, so the
                        // next dialog is not shown over it.
                        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);

                        // Success needs both a non-empty session id and code 0.
                        if (mNewSession != null && mNewSession.getSid().length() > 0
                                && mCommandResultController.getErrorCode() == 0
                                ) {
                            // valid login

                            listener.loginFinished(LOGIN_SUCCESS, mNewSession, mCommandResultController);
                            DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
                            mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);
                            // Analytics record the session's own server when it has one, and
                            // mSelServer otherwise.
                            QCL_Server server = (mNewSession.getServer() != null)
                                    ? mNewSession.getServer() : mSelServer;
                            if (server != null) {
                                QCL_PrivacyUtil.addLoginProcessAnalytics(
                                        mContext, mStartTime, mEndTime,
                                        QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mNewSession.getServerHost())),
                                        "Success", "",
                                        server.getUniqueID(), server.isUseAutoPort(),
                                        server.getFWversion(), server.getDisplayModelName(),
                                        "UI", server.isSSL());
                            }


                        } else {
                            // Failed attempts also store their duration, so getLoginProcessTime
                            // works after a failure.
                            DebugLog.log("[Analysis] Login time failed: " + (mEndTime - mStartTime) + "ms");
                            mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);
                            // login error
                            String vlinkAppPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
                            String vlinkAppName = getAppNameByPackageName();

                            // A certificate error after the user already accepted the certificate
                            // becomes code 2, which has no case below and so reaches the generic
                            // default branch.
                            if (mCommandResultController.getErrorCode() == 41) {
                                if (mSelServer.isSslCertificatePass()) {
                                    mCommandResultController.setErrorCode(2);
                                }
                            }
                            // The failure record uses the code after that change, so accepted
                            // certificates are not logged as certificate errors.
                            if (mSelServer != null && mCommandResultController != null) {
                                String resultMessage = QCL_PrivacyUtil.getLoginErrorResultString(mCommandResultController.getErrorCode());
                                QCL_PrivacyUtil.addLoginProcessAnalytics(
                                        mContext, mStartTime, mEndTime,
                                        QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mCommandResultController.getLastConnectionIP())),
                                        "Failure", resultMessage,
                                        mSelServer.getUniqueID(), mSelServer.isUseAutoPort(),
                                        mSelServer.getFWversion(), mSelServer.getDisplayModelName(),
                                        "UI", mSelServer.isSSL());
                            }

                            switch (mCommandResultController.getErrorCode()) {

                                // These two codes end the flow with LOGIN_FAIL and no dialog.
                                case 1:
                                case 16:
                                    listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                                    break;

                                // Codes for which the user is asked to enable the station.
                                case 13:
                                case 17:
                                case 20:
                                case 32:
                                case 51:
                                case 83:
                                case 84:
                                case 112:
                                    String string_station_not_enable = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_admin),
                                            getStationNameByPackageName());
                                    showEnableStationConfirmDlg(listener, mSelServer, string_station_not_enable);
                                    break;

                                // Codes that show that the station is disabled and the user cannot
                                // enable it; the alarm ends the flow with LOGIN_CANCEL.
                                case 14:
                                case 18:
                                case 21:
                                case 33:
                                case 82:
                                case 85:
                                case 101:
                                case 113:
                                    //show station not enable, user is not admin
                                    String string_not_enable = String.format(mContext.getResources().getString(R.string.station_not_enable_user_is_not_admin),
                                            getStationNameByPackageName());
                                    alarm(listener, string_not_enable, R.string.dismiss, true, mView);
                                    break;

                                // Codes that show the user has no permission for the station.
                                case 15:
                                case 19:
                                case 22:
                                case 34:
                                case 42:
                                case 114:
                                    String string_user_no_permission = String.format(mContext.getResources().getString(R.string.user_no_permission),
                                            getStationNameByPackageName());
                                    alarm(listener, string_user_no_permission, R.string.dismiss, true, mView);
                                    break;

                                // 23 offers to enable the web server; 24 only reports that it is
                                // disabled.
                                case 23:
                                    String string_web_is_not_enable = mContext.getResources().getString(
                                            R.string.web_is_not_enable);
                                    showEnableWebServerConfirmDlg(listener, mSelServer, string_web_is_not_enable);
                                    break;
                                case 24:
                                    String str_web_server_is_disable = mContext.getResources().getString(R.string.web_server_is_disable);
                                    alarm(listener, str_web_server_is_disable, R.string.dismiss, true, mView);
                                    break;
                                // Asks the user to update the app, naming it by
                                // getAppNameByPackageName.
                                case 25:
                                    String string = String.format(mContext.getResources().getString(R.string.please_update_the_app_to_the_latest_version), vlinkAppName);
                                    alarm(listener, string, R.string.dismiss, true, mView);
                                    break;

                                // Codes for which the user is asked to install the station, with
                                // an explanatory message.
                                case 35:
                                case 36:
                                case 37:
                                case 43:
                                case 81:
                                case 100:
                                case 115:
                                    //need install
                                    String string_station_not_install = String.format(mContext.getResources().getString(R.string.station_not_install_user_is_admin),
                                            getStationNameByPackageName());
                                    showInstallStationConfirmDlg(listener, mSelServer, string_station_not_install);
                                    break;

                                // These codes go to the same install confirmation but with an
                                // empty message.
                                case 63:
                                case 87:
                                case 88:
                                case 89:
                                case 97:
                                case 98:
                                case 99:
                                    showInstallStationConfirmDlg(listener, mSelServer, "");
                                    break;

                                // QGenie guest refusal has its own dialog.
                                case 39:
                                    showQGenieGuestErrorDlg(listener, mSelServer);
                                    break;
                                case 40:
                                    String message = mContext.getResources().getString(R.string.str_isadmin_error);
                                    alarm(listener, message, R.string.dismiss, true, mView);
                                    break;

                                // Shows the certificate confirmation; accepting retries the same
                                // address item.
                                case 41:
                                    String string_cannot_ConfirmAddress = mContext.getResources().getString(R.string.cannot_confirm_address_is_secure);
                                    showVerifyCertificateConfirmDlgV3(listener, mSelServer, string_cannot_ConfirmAddress, connectAddr);
                                    break;

                                // Opens the two-step code dialog; the login is finished by
                                // NASLoginWithTwoStepVerification.
                                case 49:
                                    show2StepVerificationDlg(listener, mSelServer, "");
                                    break;
                                // Codes 52 and 54 to 61 each show a fixed message whose button
                                // ends the flow with LOGIN_CANCEL.
                                case 52:
                                    String str_you_are_not_a_qsync_user = mContext.getResources().getString(R.string.you_are_not_a_qsync_user);
                                    alarm(listener, str_you_are_not_a_qsync_user, R.string.dismiss, true, mView);
                                    break;
                                case 54:
                                    String str_failed_to_initialize = mContext.getResources().getString(R.string.failed_to_initialize);
                                    alarm(listener, str_failed_to_initialize, R.string.str_dismiss, true, mView);
                                    break;
                                case 55:
                                    String str_failed_to_access_the_nas_home_folder = mContext.getResources().getString(R.string.failed_to_access_the_nas_home_folder);
                                    alarm(listener, str_failed_to_access_the_nas_home_folder, R.string.str_dismiss, true, mView);
                                    break;
                                case 56:
                                    String str_blocked_by_nas_administrator = mContext.getResources().getString(R.string.this_device_is_blocked_by_the_nas_administrator);
                                    alarm(listener, str_blocked_by_nas_administrator, R.string.str_dismiss, true, mView);
                                    break;
                                case 57:
                                    String str_device_is_wiped = mContext.getResources().getString(R.string.this_device_is_wiped_by_the_nas_administrator);
                                    alarm(listener, str_device_is_wiped, R.string.str_dismiss, true, mView);
                                    break;
                                case 58:
                                    String str_force_ssl_redirect = mContext.getResources().getString(R.string.force_ssl_redirect);
                                    alarm(listener, str_force_ssl_redirect, R.string.str_dismiss, true, mView);
                                    break;
                                case 59:
                                    String str_no_support_firmware = mContext.getResources().getString(R.string.qsync_is_not_compatible_with_the_firmware);
                                    alarm(listener, str_no_support_firmware, R.string.str_dismiss, true, mView);
                                    break;
                                case 60:
                                    String str_authentication_failed = mContext.getResources().getString(R.string.your_nas_account_authentication_failed);
                                    alarm(listener, str_authentication_failed, R.string.str_dismiss, true, mView);
                                    break;
                                case 61:
                                    String str_no_support_UI = mContext.getResources().getString(R.string.the_qsync_client_is_not_compatible_with_the_firmware_of_the_nas, "4.2.0");
                                    alarm(listener, str_no_support_UI, R.string.str_dismiss, true, mView);
                                    break;

                                // The firmware check picks between two message strings, both
                                // formatted with this app's label.
                                case 72:
                                    String string_media_not_enable;
                                    if (QCL_FirmwareParserUtil.validNASFWversion("4.4.1", server.getFWversion())) {
                                        string_media_not_enable = String.format(mContext.getResources().getString(R.string.str_media_console_should_be_enabled),
                                                mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
                                    } else {
                                        string_media_not_enable = String.format(mContext.getResources().getString(R.string.str_media_Library_should_be_enabled),
                                                mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
                                    }
                                    alarm(listener, string_media_not_enable, R.string.dismiss, true, mView);
                                    break;
                                case 73:
                                    String string_fw_not_support = String.format(mContext.getResources().getString(R.string.only_support_nas_firmware_version_and_above), "1.1.2");
                                    alarm(listener, string_fw_not_support, R.string.dismiss, true, mView);
                                    break;

                                // Confirms before two-step verification when a station still has
                                // to be enabled or installed.
                                case 86:
                                    show2StepBeforeEnableInstallConfirmDlg(listener, mSelServer);
                                    break;

                                // The message differs for admin and non-admin users, both naming
                                // the station.
                                case 120:
                                    String string_no_media_folder;
                                    if (mCommandResultController.isAdminUser()) {
                                        string_no_media_folder = String.format(mContext.getResources().getString(R.string.no_media_folder_admin),
                                                getStationNameByPackageName());
                                    } else {
                                        string_no_media_folder = String.format(mContext.getResources().getString(R.string.no_media_folder_user),
                                                getStationNameByPackageName());
                                    }

                                    alarm(listener, string_no_media_folder, R.string.dismiss, true, mView);
                                    break;

                                // Asks whether to switch the server to SSL and log in again.
                                case 129:
                                    showForceSSLRedirectDlg(listener, mSelServer);
                                    break;
                                case 130:
                                    String str_storage_full = mContext.getResources().getString(R.string.you_do_not_have_the_correct_permission_storage_full);
                                    alarm(listener, str_storage_full, R.string.dismiss, true, mView);
                                    break;
                                case 131:
                                    String str_qsyncpro_no_support_firmware = mContext.getResources().getString(R.string.qsyncpro_is_not_compatible_with_the_firmware);
                                    alarm(listener, str_qsyncpro_no_support_firmware, R.string.str_dismiss, true, mView);
                                    break;
                                case 132:
                                    alarmQtscloudLicenseInvailed(listener, true, mView);
                                    break;
                                case 133:
                                    String str_hbs_is_working = mContext.getResources().getString(R.string.hbs_is_working);
                                    alarm(listener, str_hbs_is_working, R.string.dismiss, true, mView);
                                    break;

                                // For each package listed here the message names its minimum
                                // firmware; any other package ends with LOGIN_FAIL and no dialog.
                                case 11: {
                                    // minimum NAS firmware required by the app
                                    String supportVersion = "";
                                    boolean needNewerFirmware = false;
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qmusic")) {
                                        supportVersion = "4.0.0";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qvideo")) {
                                        supportVersion = "4.1.0";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qphoto")) {
                                        supportVersion = "4.0.0";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qmanager")) {
                                        supportVersion = "4.0.0";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qmanagerhd")) {
                                        supportVersion = "4.0.0";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.fujitsu.fujitsumanager")) {
                                        supportVersion = "4.0.0";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.mynasapp.genericqmanager")) {
                                        supportVersion = "3.8.0";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.qmail")) {
                                        supportVersion = "4.2.2";
                                        needNewerFirmware = true;
                                    }
                                    if (vlinkAppPackageName.equalsIgnoreCase("com.zendavel.com.qgetpro")) {
                                        supportVersion = "4.2.0";
                                        needNewerFirmware = true;
                                    }
                                    if (needNewerFirmware) {
                                        String string_support_version = String.format(mContext.getResources().getString(R.string.only_support_nas_firmware_version_and_above),
                                                supportVersion);
                                        alarm(listener, string_support_version, R.string.dismiss, true, mView);
                                    } else {
                                        listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                                    }
                                    break;
                                }

                                // Codes 3 and 53 route through showErrorMessageHandler, which
                                // picks the launch-specific credentials dialog.
                                case 3:
                                case 53: {
                                    // Closes the loading dialog, then asks for the QID variant
                                    // only when the host is a cloud name, the cloud status is 1
                                    // and the same-NAS check has not succeeded.
                                    Thread afterVlinkStatusInitedThread = new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            mLoadingDialogHandler.sendEmptyMessage(LOADING_DIALOG_DISMISS);
                                            boolean qidLoad = QCL_QNAPCommonResource.checkIsMyQNAPcloud(vlinkHostName)
                                                    && (mCommandResultController.getCloudWithVlinkStatus() == 1
                                                    && !mSelServer.isSameNasConfirmSuccess());
                                            Message message = new Message();
                                            message.what = qidLoad ? 1 : 0;
                                            message.obj = listener;
                                            showErrorMessageHandler.sendMessage(message);
                                        }
                                    };

                                    // the cloud link status is still pending: show the error once it is known
                                    if (QCL_QNAPCommonResource.checkIsMyQNAPcloud(vlinkHostName)
                                            && mCommandResultController.getCloudWithVlinkStatus() == 0
                                            && !mSelServer.isSameNasConfirmSuccess()) {
                                        // The thread is stored in the controller and in the
                                        // loading dialog; the dialog starts it on the back key,
                                        // and starting twice is ignored there.
                                        mCommandResultController.setAfterVlinkStatusInitedThread(afterVlinkStatusInitedThread);
                                        mLoadingDialogHandler.setOnCanceledThread(afterVlinkStatusInitedThread);
                                        mLoadingDialogHandler.sendEmptyMessage(LOADING_DIALOG_SHOW);
                                    } else
                                        afterVlinkStatusInitedThread.start();
                                    // In the other case the thread starts at once with no loading
                                    // dialog.
                                    break;
                                }

                                // Every code without a case above, including 2 and the downgraded
                                // 41.
                                default:
                                    if (cmd.getErrorCode() == 3) {
                                        mIsUserNamePasswordError = true;
                                    }
                                    // A LAN IP found by the UDP listener takes precedence over the
                                    // error dialogs.
                                    if (!mNewIP.equals("")) {
                                        //change IP address
                                        showIPchangeDlg(listener, mSelServer);
                                    } else {

                                        DebugLog.log("QCL_LoginResult.LOGIN_CONNECT_TO_SERVER_FAILED");

                                        // These two cloud error codes show the token-expired
                                        // dialog, and 9000002 shows the cloud server error.
                                        if (mCommandResultController.getVlinkErrorCode() == 9000001
                                                || mCommandResultController.getVlinkErrorCode() == 1013001) {
                                            showTokenExpiredConfirmDlg(listener, mSelServer);
                                        } else if (mCommandResultController.getVlinkErrorCode() == 9000002) {
                                            showCloudServerErrorConfirmDlg(listener, mSelServer);
                                        } else if (QCL_QNAPCommonResource.checkIsMyQNAPcloud(vlinkHostName)
                                                && mCommandResultController.getCloudWithVlinkStatus() == 1) {
                                            // For a cloud host with cloud status 1: a server
                                            // without a QID first tries to fill its details from
                                            // the cloud device list.
                                            DebugLog.log("(Robin)QCL_LoginResult.LOGIN_CONNECT_TO_SERVER_FAILED: is myQNAPcloud");
                                            if (mSelServer.getQid().isEmpty()) {
                                                // If the list gave the server a QID, the login is
                                                // retried with a default address item and UDP
                                                // listening; otherwise the QID sign-in is suggested.
                                                if (updateServerFromCloudDeviceList()) {
                                                    NASLoginWithUDP(mNASLoginHandlerListener, mSelServer, new QCL_IPInfoItem(), true);
                                                } else
                                                    showQidLoginConfirmDlg(listener, mSelServer);
                                            } else
                                                showTokenExpiredConfirmDlg(listener, mSelServer);
                                        } else {
                                            // All other failures use the launch-specific
                                            // connection-error dialogs, with demo sites getting
                                            // their own message in app logins.
                                            if (mLaunchFrom == FROM_EDIT_SERVER) {
                                                showEditModeConnectErrorDlg(listener, mSelServer);
                                            } else if (mLaunchFrom == FROM_APP_LOGIN) {
                                                if (mSelServer.getIsDemoSite()) {
                                                    showDemoSiteLoginConnectErrorDlg(listener, mSelServer);
                                                } else {
                                                    showAPPLoginConnectErrorDlg(listener, mSelServer);
                                                }
                                            } else if (mLaunchFrom == FROM_MANUAL_LOGIN) {
                                                mNewSession.setServer(mSelServer);
                                                listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                                            } else {
                                                showConnectErrorDlg(listener, mSelServer);
                                            }
                                        }

                                    }
                                    break;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The worker is started last, after every field it reads has been set.
            mLoginThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry point: stores the caller's listener, then runs the login with the internal
     * listener. Only this entry is synchronized, so two callers cannot interleave their listener
     * and login setup here.
     */
    public synchronized void NASLogin(QBW_LoginStatusListener NASLoginHandlerListener, QCL_Server server, QCL_IPInfoItem cmp) {
        this.mLoginListener = NASLoginHandlerListener;
        NASLogin(mNASLoginHandlerListener, server, cmp);
    }
    class ListViewLoginMethodsOnItemClickListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> paramAdapterView, View paramView,
                                int position, long paramLong)
        {
            // Positions beyond the map are ignored.
            if (position < mSelectMap.size()){
                // A server that does not remember its password, or has no user name, asks for
                // credentials first and then runs the chosen route.
                if (mSelServer.getDoRememberPassword().equals("0") || mSelServer.getUsername().isEmpty()){
                    showEditUserPsDlg(mSelectMap.get(position));
                }else{
                    DebugLog.log("mSelectMap.get(position).connect()");
                    mSelectMap.get(position).connect();
                }
            }
        }
    }

    /**
     * Returns the display name for the host package, or an empty string for unknown packages or a
     * null context; it titles the certificate and SSL dialogs.
     */
    private String getAppNameByPackageName() {
        String appName = "";
        if (mContext != null) {
            String PackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
            if (PackageName.equalsIgnoreCase("com.zendavel.qfile")) {
                appName = mContext.getResources().getString(R.string.qfile);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qfilehd")) {
                appName = mContext.getResources().getString(R.string.qfilehd);
            } else if (PackageName.equalsIgnoreCase("com.fujitsu.nasexplorer")) {
                appName = mContext.getResources().getString(R.string.qfile_fuijitsu);
            } else if (PackageName.equalsIgnoreCase("com.mynasapp.genericqfile")) {
                appName = mContext.getResources().getString(R.string.qfile_generic);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qmusic")) {
                appName = mContext.getResources().getString(R.string.qmusic);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qphoto")) {
                appName = mContext.getResources().getString(R.string.qphoto);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qmanager")) {
                appName = mContext.getResources().getString(R.string.qmanager);
            } else if (PackageName.equalsIgnoreCase("com.fujitsu.fujitsumanager")) {
                appName = mContext.getResources().getString(R.string.qmanager_fuijitsu);
            } else if (PackageName.equalsIgnoreCase("com.mynasapp.genericqmanager")) {
                appName = mContext.getResources().getString(R.string.qmanager_generic);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qremote")) {
                appName = mContext.getResources().getString(R.string.qremote);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qphotohd")) {
                appName = mContext.getResources().getString(R.string.qphotohd);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qvideo")) {
                appName = mContext.getResources().getString(R.string.qvideo);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qsync")) {
                appName = mContext.getResources().getString(R.string.qsync);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qmail")) {
                appName = mContext.getResources().getString(R.string.qmailclient);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.com.qgetpro")) {
                appName = mContext.getResources().getString(R.string.qget);
            }
        }
        return appName;
    }

    /**
     * Returns the station name for the host package, or the literal "station" for unknown packages
     * or a null context.
     */
    private String getStationNameByPackageName() {
        String stationName = "station";
        if (mContext != null) {
            String PackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
            if (PackageName.equalsIgnoreCase("com.zendavel.qfile")) {
                stationName = mContext.getResources().getString(R.string.file_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qfilehd")) {
                stationName = mContext.getResources().getString(R.string.file_station);
            } else if (PackageName.equalsIgnoreCase("com.fujitsu.nasexplorer")) {
                stationName = mContext.getResources().getString(R.string.file_station);
            } else if (PackageName.equalsIgnoreCase("com.mynasapp.genericqfile")) {
                stationName = mContext.getResources().getString(R.string.file_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qmusic")) {
                stationName = mContext.getResources().getString(R.string.music_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qphoto")) {
                stationName = mContext.getResources().getString(R.string.photo_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qphotohd")) {
                stationName = mContext.getResources().getString(R.string.photo_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qsync")) {
                stationName = mContext.getResources().getString(R.string.qsync_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qmail")) {
                stationName = mContext.getResources().getString(R.string.qmail_agent);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qvideo")) {
                stationName = mContext.getResources().getString(R.string.video_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.com.qgetpro")) {
                stationName = mContext.getResources().getString(R.string.download_station);
            } else if (PackageName.equalsIgnoreCase("com.zendavel.qvrproclient")) {
                stationName = mContext.getResources().getString(R.string.surveillance_system);
            }
        }
        return stationName;
    }

    /**
     * Must run on the UI thread. It stops the running attempt, then lists each route to the server
     * with its address; tapping a row runs the connect action stored under the same position in
     * mSelectMap.
     */
    private void createConnectionDialog() {
        if (mCommandResultController != null) {
            mCommandResultController.cancel();
        }
        if (mLoginThread != null) {
            mLoginThread.interrupt();
        }
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }
        // The route list replaces the connecting dialog in mLoginDialog.
        View dialogView = View.inflate(mContext, R.layout.qbu_login_method_dialog, null);
        ListView methodsList = (ListView) dialogView.findViewById(R.id.listView_LoginMethod);
        methodsList.setOnItemClickListener(new ListViewLoginMethodsOnItemClickListener());
        final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkBox_LoginPriority);
        checkBox.setChecked(mSelServer.isRememberLoginFirstPriority());
        dialogView.findViewById(R.id.LoginPriority).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole priority row toggles the checkbox and the server's remember flag; the
                // flag is saved when the dialog closes.
                boolean checked = !checkBox.isChecked();
                checkBox.setChecked(checked);
                mSelServer.setRememberLoginFirstPriority(checked);
            }
        });

        // Rows are added in this order: host, each LAN IP, the cloud name, the cloud link, each
        // DDNS name, then the WAN IP. For example a host, two LAN IPs and a WAN IP give positions
        // 0 host, 1 and 2 LAN and 3 WAN.
        ArrayList<Map<String, String>> methodItems = new ArrayList<Map<String, String>>();
        Map<String, String> tempMap;
        int i = 0;
        // The host row is skipped when the server reports that its host duplicates other route
        // information.
        if (!mSelServer.hasDuplicateHostInfo()) {
            tempMap = new HashMap<String, String>();
            tempMap.put("login_method", mContext.getResources().getString(R.string.by_host));
            tempMap.put("host_name", mSelServer.getHost());
            methodItems.add(tempMap);
            mSelectMap.put(i, new doConnectHost(mNASLoginHandlerListener, mSelServer.getHost()));
            i++;
        }
        Iterator iterator = mSelServer.getLocalIP().entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry mapE = (Map.Entry) iterator.next();
            tempMap = new HashMap<String, String>();
            tempMap.put("login_method", mContext.getResources().getString(R.string.by_lan_ip));
            tempMap.put("host_name", (String) mapE.getValue());
            methodItems.add(tempMap);
            mSelectMap.put(i, new doConnectLanIP(mNASLoginHandlerListener, (String) mapE.getValue()));
            i++;
        }
        // A cloud-name row appears when the server stores one, when its full host name has a cloud
        // name, or when its host contains the cloud label and buildOemType is 1.
        if (!mSelServer.getMycloudnas().isEmpty() || QCL_QNAPCommonResource.checkHasQNAPcloudName(QCL_QNAPCommonResource.getFullHostName(mSelServer)) || (mSelServer.getHost().contains("mycloudnas") && buildOemType == 1)) {
            String mycloudnasInfo;
            if (!mSelServer.getMycloudnas().isEmpty()) {
                mycloudnasInfo = mSelServer.getMycloudnas();
            } else {
                mycloudnasInfo = mSelServer.getHost();
            }
            tempMap = new HashMap<String, String>();
            // The row label reads as the cloud service for buildOemType 1 and as DDNS otherwise;
            // both connect through doConnectmyqnapcloud.
            if (buildOemType == 1) {
                tempMap.put("login_method", mContext.getResources().getString(R.string.by_myqnapcloud));
            } else {
                tempMap.put("login_method", mContext.getResources().getString(R.string.by_ddns));
            }
            tempMap.put("host_name", mycloudnasInfo);
            methodItems.add(tempMap);
            mSelectMap.put(i, new doConnectmyqnapcloud(mNASLoginHandlerListener, mycloudnasInfo));
            ++i;
        }
        // The cloud-link row is offered only when buildOemType is 1.
        if (buildOemType == 1 && (QCL_QNAPCommonResource.checkHasQNAPcloudName(mSelServer.getMycloudnas()) || QCL_QNAPCommonResource.checkHasQNAPcloudName(QCL_QNAPCommonResource.getFullHostName(mSelServer)))) {
            String cloudlinkInfo;
            if (!mSelServer.getMycloudnas().isEmpty()) {
                // The label shows the part before the first dot, so "nas1.example.net" is shown as
                // "nas1"; a name without a dot is shown whole.
                if (mSelServer.getMycloudnas().indexOf(".") > -1) {
                    cloudlinkInfo = mSelServer.getMycloudnas().substring(0, mSelServer.getMycloudnas().indexOf("."));
                } else {
                    cloudlinkInfo = mSelServer.getMycloudnas();
                }
            } else {
                if (mSelServer.getHost().indexOf(".") > -1) {
                    cloudlinkInfo = mSelServer.getHost().substring(0, mSelServer.getHost().indexOf("."));
                } else {
                    cloudlinkInfo = mSelServer.getHost();
                }
            }
            tempMap = new HashMap<String, String>();
            tempMap.put("login_method", mContext.getResources().getString(R.string.by_cloudlink));
            tempMap.put("host_name", cloudlinkInfo);
            methodItems.add(tempMap);
            mSelectMap.put(i, new doConnectTUTK(mNASLoginHandlerListener));
            ++i;
        }
        for (String _DDNS : mSelServer.getDdnsList()) {
            tempMap = new HashMap<String, String>();
            tempMap.put("login_method", mContext.getResources().getString(R.string.by_ddns));
            tempMap.put("host_name", _DDNS);
            methodItems.add(tempMap);
            mSelectMap.put(i, new doConnectDDNS(mNASLoginHandlerListener, _DDNS));
            ++i;
        }
        if (!mSelServer.getExternalIP().isEmpty()) {
            tempMap = new HashMap<String, String>();
            tempMap.put("login_method", mContext.getResources().getString(R.string.by_wan_ip));
            tempMap.put("host_name", mSelServer.getExternalIP());
            methodItems.add(tempMap);
            // The WAN row is last, so its counter is not advanced.
            mSelectMap.put(i, new doConnectExternal(mNASLoginHandlerListener, mSelServer.getExternalIP()));
        }
        Button canceBtn = (Button) dialogView.findViewById(R.id.button_Cancel);
        canceBtn.setOnClickListener(new View.OnClickListener() {
            // Cancel closes the dialog, removes the half-made session and reports LOGIN_CANCEL
            // through the internal listener.
            public void onClick(View v) {
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                if (mNewSession != null) {
                    QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                }
                mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
            }
        });

        SimpleAdapter methodAdapter = new SimpleAdapter(mContext, methodItems,
                R.layout.qbu_listview_item_login_method, new String[]{"login_method", "host_name"}, new int[]{R.id.textView_MethodDescriptor, R.id.textView_HostNameInfo});
        methodsList.setAdapter(methodAdapter);
        methodsList.setChoiceMode(ListView.CHOICE_MODE_NONE);

        mLoginDialog = new AlertDialog.Builder(mContext).setView(dialogView).create();
        // Saving on dismiss stores the priority choice whichever way the dialog closes.
        mLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                QBW_ServerController dbController = new QBW_ServerController(mContext);
                dbController.updateServer(mSelServer.getUniqueID(), mSelServer);
            }
        });
        // Back on ACTION_UP cancels the attempt in the same order as the connecting dialog's
        // cancel button, then consumes the key.
        mLoginDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        stopUDPthread();
                        if (mCommandResultController != null) {
                            mCommandResultController.cancel();
                        }
                        if (mLoginThread != null) {
                            mLoginThread.interrupt();
                        }
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                            mLoginDialog = null;
                        }
                        if (mNewSession != null) {
                            QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                        }
                        mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        return true;
                    }
                }
                return false;
            }
        });
        mLoginDialog.show();
    }

    /**
     * Requests an emailed security code on a worker thread and reports the result in an alarm that
     * leaves the two-step dialog open.
     */
    public void sendSecurityCodeByMail() {
        new Thread() {
            @Override
            public void run() {
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SEND_REQUEST);
                DebugLog.log("appPackageName = " + QCL_HelperUtil.getVlinkAppPackageName(mContext));
                mCommandResultController.resetCancel();
                // Result 1 means sent and 0 failed; any other value shows the
                // disabled-mail-service message.
                int sendResult = mAuthAPI.sendSecurityCodeByMail(mSelServer, mCommandResultController);
                DebugLog.log("sendResult = " + sendResult);
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                String appName = mContext.getResources().getString(R.string.qmanager);
                int messageResId;
                if (sendResult == 1) {
                    messageResId = R.string.a_security_code_has_been_emailed_to_you;
                } else if (sendResult == 0) {
                    messageResId = R.string.failed_to_email_the_security_code;
                } else {
                    messageResId = R.string.the_email_notification_service_is_currently_disabled;
                }
                // Each message is formatted with the same app name resource whatever the host
                // package is.
                String message = String.format(mContext.getResources().getString(messageResId), appName);
                alarm(mNASLoginHandlerListener, message, R.string.confirm, false, mView);
            }
        }.start();
    }

    /**
     * Fetches the security question on a worker thread; the result opens the question dialog or
     * shows a failure alarm.
     */
    public void getSecurityQuestion(final LoginServerStatusListener listener, final QCL_Server server, final String message) {
        DebugLog.log("getSecurityQuestion");
        new Thread() {
            @Override
            public void run() {
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SEND_REQUEST);
                DebugLog.log("appPackageName = " + QCL_HelperUtil.getVlinkAppPackageName(mContext));
                mCommandResultController.resetCancel();
                // The question is stored in the field because the question dialog reads it from
                // there.
                securityQuestion = mAuthAPI.getSecurityQuestion(mSelServer, mCommandResultController);
                // 0: question received, 1: failed to get it
                int result;
                // A null question counts as failure; an empty string still opens the question
                // dialog.
                if (securityQuestion == null) {
                    result = 1;
                } else {
                    result = 0;
                }
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                mContext.getResources().getString(R.string.qmanager);
                if (result == 0) {
                    show2StepVerificationQuestionDlg(listener, server, message);
                } else if (result == 1) {
                    String failMessage = mContext.getResources().getString(R.string.failed_to_get_security_question);
                    // With retFail true the failure alarm ends the flow with LOGIN_CANCEL.
                    alarm(mNASLoginHandlerListener, failMessage, R.string.confirm, true, mView);
                }
            }
        }.start();
    }

    /**
     * Scans the installed applications for the authenticator package name.
     */
    public boolean isGoogleAuthenticatorInstalled() {
        for (ApplicationInfo info : mContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (info.packageName != null && "com.google.android.apps.authenticator2".equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the store app's page for the authenticator, falling back to the web page when no
     * activity handles the store link; the result is always true.
     */
    public boolean downloadGoogleAuthenticator() {
        try {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.google.android.apps.authenticator2")));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.authenticator2")));
        }
        return true;
    }

    public boolean launchGoogleAuthenticator() {
        PackageManager packageManager = mContext.getPackageManager();
        for (ApplicationInfo info : packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (info.packageName == null || !"com.google.android.apps.authenticator2".equals(info.packageName)) {
                continue;
            }
            // Only the first matching package is tried. A null launch intent leaves the loop and
            // returns false, as does a failed start.
            Intent launchIntent = packageManager.getLaunchIntentForPackage(info.packageName);
            if (launchIntent != null) {
                try {
                    mContext.startActivity(launchIntent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            break;
        }
        return false;
    }

    /**
     * Lets the caller fill the code field, for example from a received message; it does nothing
     * but log when the two-step dialog has not been built.
     */
    public void setSecurtiyCode(String securtiyCode){
        if (mEditTextSecurityCode!=null)
            mEditTextSecurityCode.setText(securtiyCode);
        else
            DebugLog.log("mEditTextSecurityCode = "+mEditTextSecurityCode);
    }



    /**
     * Fills the QID details of mSelServer from a matching cloud device and saves them; returns
     * true only when the server ends up with a non-empty QID.
     */
    private boolean updateServerQidInfoFromCloudDeviceList(){
        QBW_QidController mQidController = new QBW_QidController(mContext);

        // An empty device list leaves the server unchanged.
        if (mQidController.getCloudDeviceListCount() == 0){
            return false;
        }

        mSelServer = mQidController.updateSimilarCloudDeviceQidInfoToServer(mSelServer);

        if ((mSelServer.getQid()!=null)&&(!mSelServer.getQid().isEmpty())){
            QBW_ServerController sController = new QBW_ServerController(mContext);
            sController.updateServer(mSelServer.getUniqueID(), mSelServer);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Like the QID update, but copies the full device details; a true result makes NASLogin retry
     * the login with the updated server.
     */
    private boolean updateServerFromCloudDeviceList(){
        QBW_QidController mQidController = new QBW_QidController(mContext);

        if (mQidController.getCloudDeviceListCount() == 0)
            return false;

        mSelServer = mQidController.updateSimilarCloudDeviceToServer(mSelServer);

        if ((mSelServer.getQid()!=null)&&(!mSelServer.getQid().isEmpty())){
            QBW_ServerController sController = new QBW_ServerController(mContext);
            sController.updateServer(mSelServer.getUniqueID(), mSelServer);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Routes through the server's WAN IP, storing priority 2 when the server remembers its first
     * choice.
     */
    private class doConnectExternal implements doSelectConnectType
    {
        QBW_NASLoginHandler.LoginServerStatusListener listener;
        String connectIP = "";
        public doConnectExternal(LoginServerStatusListener listener, String connectIP){
            this.connectIP = connectIP;
            this.listener = listener;
        }
        @Override
        public void connect(){
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(2);
            QCL_IPInfoItem connectInfoItem;
            // Without automatic ports getConnetItem builds the item with the user's port and the
            // last stored hostFullName; with them the server's port is used.
            if (!mSelServer.isUseAutoPort()){
                connectInfoItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 2, false);
            }else{
                connectInfoItem = new QCL_IPInfoItem(connectIP, mSelServer.getPort(), -1, 2, 2, true, false);
            }
            NASLogin(listener, mSelServer, connectInfoItem);
        }
    }

    /**
     * Routes through a cloud name with priority 3, built like the WAN route.
     */
    private class doConnectmyqnapcloud implements doSelectConnectType
    {
        QBW_NASLoginHandler.LoginServerStatusListener listener;
        String connectIP = "";
        public doConnectmyqnapcloud(LoginServerStatusListener listener, String connectIP){
            this.connectIP = connectIP;
            this.listener = listener;
        }
        @Override
        public void connect(){
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(3);
            QCL_IPInfoItem connectInfoItem;
            if (!mSelServer.isUseAutoPort()){
                connectInfoItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 3, false);
            }else{
                connectInfoItem = new QCL_IPInfoItem(connectIP, mSelServer.getPort(), -1, 3, 2, true, false);
            }
            NASLogin(listener, mSelServer, connectInfoItem);
        }
    }

    /**
     * Routes through a LAN IP with priority 1; its getConnetItem call passes true as the last
     * argument, as the LAN-IP host case in NASLogin does.
     */
    private class doConnectLanIP implements doSelectConnectType
    {
        QBW_NASLoginHandler.LoginServerStatusListener listener;
        String connectIP = "";
        public doConnectLanIP(LoginServerStatusListener listener, String connectIP){
            this.connectIP = connectIP;
            this.listener = listener;
        }
        @Override
        public void connect(){
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(1);
            QCL_IPInfoItem connectInfoItem;
            if (!mSelServer.isUseAutoPort()){
                connectInfoItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 1, true);
            }else{
                connectInfoItem = new QCL_IPInfoItem(connectIP, mSelServer.getPort(), -1, 1, 1, true, false);
            }
            NASLogin(listener, mSelServer, connectInfoItem);
        }
    }


    /**
     * Routes through a DDNS name with priority 7, built like the WAN route.
     */
    private class doConnectDDNS implements doSelectConnectType
    {
        QBW_NASLoginHandler.LoginServerStatusListener listener;
        String mConnectIP = "";
        public doConnectDDNS(LoginServerStatusListener listener, String connectIP){
            this.mConnectIP = connectIP;
            this.listener = listener;
        }
        @Override
        public void connect(){
            if (mSelServer.isRememberLoginFirstPriority())
                mSelServer.setLoginFirstPriority(7);
            QCL_IPInfoItem connectInfoItem;
            if (!mSelServer.isUseAutoPort()){
                connectInfoItem = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, mConnectIP, true, 7, false);
            }else{
                connectInfoItem = new QCL_IPInfoItem(mConnectIP, mSelServer.getPort(), -1, 7, 2, true, false);
            }
            NASLogin(listener, mSelServer, connectInfoItem);
        }
    }


    /**
     * Internal listener registered with the session manager. It shows connection status on the UI
     * thread and forwards results, two-step notices and force-SSL updates to mLoginListener.
     */
    class LoginServerStatusListener implements QBW_LoginStatusListener{

        @Override
        public void notifyConnectionTypeChange(final String message){
            // Repeated status texts are skipped, and the field is updated even when no view exists
            // yet.
            if (!lastDisplayMessage.equals(message)){
                ((Activity)mContext).runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if (mTextViewConnectionType!=null&&message!=null){
                            String showText  = message;
                            // The retry marker is replaced before the plain marker because the
                            // plain one is a prefix of it; the other order would leave "_retry" in
                            // the text.
                            showText = showText.replace("my_qnap_cloud_link_retry",
                                    mContext.getString(R.string.str_connect_via_cloudlink));
                            showText = showText.replace("my_qnap_cloud_link",
                                    mContext.getString(R.string.str_connect_via_cloudlink));
                            mTextViewConnectionType.setText(showText);
                            DebugToast.show(mContext,showText, 0);
                        }
                    }
                });
            }
            lastDisplayMessage = message;
        }


        /**
         * Start and end notices from the session manager are ignored; NASLogin calls
         * mLoginListener for those itself.
         */
        @Override
        public void notifyOnNasLoginStart(QCL_Server nasServer, QCL_IPInfoItem connectInfoItem){

        }


        @Override
        public void notifyOnNasLoginEnd(QCL_Server nasServer, QCL_IPInfoItem connectInfoItem){

        }


        /**
         * Shows session-manager information as a debug toast on the UI thread.
         */
        @Override
        public void sendInformation(final String infomation) {

            ((Activity)mContext).runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    DebugToast.show(mContext,infomation, 0);
                }
            });
        }


        @Override
        public void loginFinished(int connectStatus, QCL_Session session, QBW_CommandResultController response) {
            // The only path to the caller for results; with no mLoginListener set, results are
            // dropped.
            if (mLoginListener != null)
                mLoginListener.loginFinished(connectStatus, session, response);
        }

        @Override
        public void notifyTwoStepVerification(boolean isEnabled) {
            if (mLoginListener != null)
                mLoginListener.notifyTwoStepVerification(isEnabled);
        }
        @Override
        public void updateServerAsForceSSL(QCL_Server server) {
            if (mLoginListener != null)
                mLoginListener.updateServerAsForceSSL(server);

        }

        /**
         * Warns about a low NAS battery while it is not charging. An empty level counts as 0, and
         * a level that is not a number is logged and ignored.
         */
        @Override
        public void notifyBatteryInfo(final String bat_level, final String bat_state) {
            try {
                int batterylevel = 0;
                if (bat_level != null && !bat_level.equals("")) {
                    batterylevel = Integer.parseInt(bat_level);
                }

                boolean bat_state_value = false;

                if (bat_state != null && !bat_state.equals("")) {
                    // Empty or "0" state means not charging; any other value counts as charging
                    // and shows nothing.
                    bat_state_value = !bat_state.equals("0");
                }
                if (!bat_state_value) {
                    // Levels 8 to 20 show the remaining level, so "15" shows 15 remaining; 7 and
                    // below, including the empty-level 0, show the message that copying and
                    // uploading are blocked.
                    if (batterylevel <= 20 && batterylevel > 7) {
                        if (mContext != null) {
                        QBU_DialogManagerV2.showMessageDialog(mContext,
                                        mContext.getString(R.string.low_battery_please_connect_your_charger),
                                        String.format(mContext.getString(R.string.battery_remaining), bat_level));
                        }
                    } else if (batterylevel <= 7){
                        if (mContext != null){
                            QBU_DialogManagerV2.showMessageDialog(mContext,
                                            mContext.getString(R.string.low_battery_please_connect_your_charger),
                                            mContext.getString(R.string.you_cannot_copy_or_upload_when_there_is_less_than_7_of_battery_remaining));
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    // Status codes for which the station cannot be installed.
    private boolean isStationNotEnableInstall(int statusCode){
        // Used by the two-step path only; it accepts exactly the codes handled by that path's
        // station switch.
        return statusCode == 13 || statusCode == 14 || statusCode == 15 || statusCode == 17
                || statusCode == 18 || statusCode == 19 || statusCode == 36 || statusCode == 97
                || statusCode == 20 || statusCode == 21 || statusCode == 22 || statusCode == 37
                || statusCode == 98 || statusCode == 32 || statusCode == 33 || statusCode == 35
                || statusCode == 34 || statusCode == 87 || statusCode == 83 || statusCode == 82
                || statusCode == 81 || statusCode == 89 || statusCode == 84 || statusCode == 85
                || statusCode == 43 || statusCode == 42 || statusCode == 88 || statusCode == 51
                || statusCode == 101 || statusCode == 100 || statusCode == 99;
    }

    /**
     * Holds the loading dialog and a thread to start if the user backs out of it. Both messages
     * are acted on only on the main looper.
     */
    private class LoadingDialogHandler extends Handler {
        private Dialog loadingDialog = null;
        private Thread onCanceledThread = null;

        @Override
        public void handleMessage(Message msg) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                switch (msg.what) {
                    case LOADING_DIALOG_DISMISS: // dismiss loading dialog
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                        // The stored thread is dropped on dismiss, so the back key of a later
                        // dialog cannot start it.
                        loadingDialog = null;
                        onCanceledThread = null;
                        break;
                    case LOADING_DIALOG_SHOW: // show loading dialog
                        // A dialog already showing is kept, so repeated SHOW messages do not stack
                        // dialogs.
                        if (loadingDialog == null || !loadingDialog.isShowing()) {
                            loadingDialog = QBU_DialogManagerV2.showTransparentDialog(mContext,
                                    false, true, "", new Dialog.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // Back starts the stored thread at most once; the field is
                                    // cleared afterwards, and a thread that was already started is
                                    // ignored.
                                    if (keyCode == KeyEvent.KEYCODE_BACK
                                            && onCanceledThread != null) {
                                        try {
                                            onCanceledThread.start();
                                        } catch (IllegalThreadStateException e) {
                                            // ignore
                                        } finally {
                                            onCanceledThread = null;
                                        }
                                    }
                                    return false;
                                }
                            });
                            if (loadingDialog != null) {
                                loadingDialog.show();
                            }
                        }
                        break;
                }
            }
        }

        /**
         * Set before SHOW is sent, so the dialog's back key has a thread to start.
         */
        public void setOnCanceledThread(Thread onCanceledThread) {
            this.onCanceledThread = onCanceledThread;
        }
    }
}
