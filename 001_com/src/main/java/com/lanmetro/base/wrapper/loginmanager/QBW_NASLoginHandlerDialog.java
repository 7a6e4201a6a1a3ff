/*
 * Shows the dialogs and progress screens around a server login and turns each user choice into
 * either a new login attempt or a result code for a QBW_LoginStatusListener. The network work sits
 * in the abstract hooks (NASLogin, two-step login, station install and enable, web-server enable,
 * mailing a code, the authenticator app), which subclasses supply. UI work reaches the main thread
 * through runOnUiThread or progressDialogHandler. Shared fields carry the state: mSelServer is the
 * target server, mCommandResultController the result and cancel channel, mLoginDialog the one
 * replaceable progress or method dialog, and mSelectMap maps list rows to connectors that call
 * NASLogin.
 */
package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.dialogFrag.builder.DialogMessageDataBuilder;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_LoginUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.search.udpsearch.QCL_UDPControllPoint;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.common.library.util.QCL_WakeOnLan;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public abstract class QBW_NASLoginHandlerDialog {
	/**
	 * Result codes passed as loginResult to loginFinished. The dialogs below report LOGIN_CANCEL
	 * on their back, cancel and dismiss paths; the other codes tell the listener which screen or
	 * retry to open next.
	 */
	public static final int LOGIN_SUCCESS = 50;
	public static final int LOGIN_FAIL = 51;
	public static final int LOGIN_CANCEL = 52;
	public static final int LOGIN_GOTO_EDIT_UNKNOWN_ERROR = 53;
	public static final int LOGIN_GOTO_EDIT_USERPASSWORD_ERROR = 54;
	public static final int LOGIN_SAVE_ANYWAY = 55;
	public static final int LOGIN_QSYNC_DEVICE_WIPED = 56;
	public static final int LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN = 60;
	public static final int LOGIN_FAIL_TOKEN_EXPIRED = 61;
	public static final int LOGIN_FAIL_SIMPLE_RETRY  = 62;
	/**
	 * Launch-origin values compared with mLaunchFrom when a QID or expired-token prompt is
	 * declined. 2 opens the edit-mode error dialog, 1 the app-login one and 3 reports LOGIN_FAIL
	 * directly; any other value, 4 included, falls through to showConnectErrorDlg.
	 */
	public static final int FROM_APP_LOGIN = 1;
	public static final int FROM_EDIT_SERVER = 2;
	public static final int FROM_MANUAL_LOGIN = 3;
	public static final int FROM_CHOOSE_PHOTO_AUTO_UPLOAD_SERVER = 4;
	
	/**
	 * what codes handled by progressDialogHandler. All but DISMISS and UPDATE_INSTALLING_STATUS
	 * build a fresh mLoginDialog after dismissing the one showing. DISMISS only closes it, and
	 * UPDATE only rewrites the status line of the current one.
	 */
	protected static final int PROGRESS_DIALOG_SHOW = 1;
	protected static final int PROGRESS_DIALOG_DISMISS = 2;
	protected static final int PROGRESS_DIALOG_ENABLEING_STATION = 3;
	protected static final int PROGRESS_DIALOG_ENABLEING_WEB_SERVER = 4;
	protected static final int PROGRESS_DIALOG_SEND_REQUEST = 5;
	protected static final int PROGRESS_DIALOG_INSTALLING_STATION = 6;
	protected static final int PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME = 7;
	protected static final int PROGRESS_DIALOG_SUPPORT_SELECT_VOLUME = 8;
	protected static final int PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION = 9;
	/**
	 * Public, unlike its neighbours, so code outside this class hierarchy can also post status
	 * refreshes to progressDialogHandler.
	 */
	public static final int PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS = 10;
	
	/**
	 * Map keys for each row of the connection-method list. createConnectionDialog binds them, in
	 * this order, to the method and host text views of every row.
	 */
	protected static final String LOGIN_METHOD = "login_method";
	protected static final String LOGIN_HOST_NAME_INFO = "host_name";
	
	/**
	 * Decides which cloud options apply. showVerifyCertificateConfirmDlgV2 reads this field, while
	 * createConnectionDialog reads QBW_NASLoginHandlerV2.buildOemType instead, so the two paths
	 * can disagree if only one value is changed.
	 */
	static int buildOemType = 1;
	/**
	 * Listener for the station-install flow. It is set only in showInstallStationConfirmDlg and is
	 * used by the install progress cancel handlers and by the volume list, so those paths need
	 * that method to have run first.
	 */
	QBW_LoginStatusListener mLoginStatusListener;

	protected Context mContext = null;
	/**
	 * Shared result and cancel channel. Dialogs read error codes, try counts, the lost-phone type,
	 * redirect data and install data from it, cancel paths call cancel() on it, and
	 * show2StepBeforeEnableInstallConfirmDlg swaps in the caller's instance.
	 */
	protected QBW_CommandResultController mCommandResultController = new QBW_CommandResultController(true);
	/**
	 * Session reported back on cancel and failure paths. Nothing in this class assigns it beyond
	 * null, so listeners must accept a null session; the FROM_MANUAL_LOGIN branches call setServer
	 * on it, which needs a subclass to have set it first.
	 */
	QCL_Session mNewSession = null;
	QCL_Server mSelServer = null;
	/**
	 * Caller's listener, set by the public showSelectConnectDlg. LoginServerStatusListener
	 * forwards results to it and drops them while it is null.
	 */
	QBW_LoginStatusListener mLoginListener = null;
	/**
	 * New address offered by showIPchangeDlg. Answering no sets mUseNewIP to false and nothing
	 * here sets it back, so a later yes in this instance no longer stores the address.
	 */
	String mNewIP = "";
	boolean mUseNewIP = true;
	/**
	 * Login worker started elsewhere; the cancel paths interrupt it before tearing down dialogs.
	 */
	Thread mLoginThread = null;
	/**
	 * Install-status poller started by showInstallStationConfirmDlg. The install progress cancel
	 * handlers interrupt and clear it, and its own run() checks the field is still set before
	 * showing the confirm dialog.
	 */
	private Thread mInstallStationThread = null;
	Thread mStartInstallStationThread = null;
	
	/**
	 * Cleared after every doConnectTUTK attempt; not read in this class.
	 */
	boolean mLoginTryTutkOnly = false;
	/**
	 * Volume number chosen in the volume list, or empty when nothing valid was picked;
	 * installStation receives it.
	 */
	String mSelectVolumeNo = "";
	/**
	 * Turned false by the first show2StepVerificationDlg call; not read anywhere else here.
	 */
	private boolean isFirstTryTwoStep = true;
	QBW_AuthenticationAPI mAuthAPI = null;
	/**
	 * One forwarding listener handed to every connector, so connector results reach mLoginListener
	 * rather than the listener given to an error dialog.
	 */
	LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
	/**
	 * Origin of this login as a FROM_* value. It picks the fallback dialog after a declined QID or
	 * token prompt and starts as app login.
	 */
	int mLaunchFrom = FROM_APP_LOGIN;
	/**
	 * Full host name passed to QCL_LoginUtil.getConnetItem when a connector builds an item without
	 * auto port; it stays empty unless a subclass fills it.
	 */
	String hostFullName = "";
	
	/**
	 * Row position to connector for the method dialog. It is rebuilt from key 0 on each build,
	 * after showSelectConnectDlg clears it.
	 */
	private HashMap<Integer , QBW_NASLoginHandlerV2.doSelectConnectType> mSelectMap = new HashMap<Integer , QBW_NASLoginHandlerV2.doSelectConnectType>();
	/**
	 * Last text passed to notifyConnectionTypeChange, so a repeated message does not redraw the
	 * line or toast again.
	 */
	private String lastDisplayMessage = "";
	/**
	 * Question text fetched by getSecurityQuestion and formatted into the security-answer dialog.
	 */
	private String securityQuestion = "";
	
	/**
	 * UDP search point torn down by stopUDPthread; it is created outside this class.
	 */
	QCL_UDPControllPoint 	mUDPControllPoint = null;
	/**
	 * Thread and handler for parsing search packets; stopUDPthread quits the looper and clears
	 * both fields.
	 */
	HandlerThread mParsePacketHandlerThread = null;
	Handler mParsePacketHandler = null;

	// login type list view dialog
	AlertDialog mLoginDialog = null;
	/**
	 * Passed to the alarm overload, which ignores the view.
	 */
	View mView = null;
	EditText mEditTextSecurityCode = null;
	/**
	 * Error dialog whose own button handlers dismiss it through this field. It is assigned only
	 * after the buttons are wired, which works because clicks can only come after show().
	 */
	private AlertDialog mLoginErrorAlertDlg = null;
	private AlertDialog mQidSuggestLoginDialog = null;
	/**
	 * Single slot for the two-step, security-answer and credentials dialogs. Each of them
	 * dismisses the previous occupant before creating a new one, so at most one of them is
	 * tracked.
	 */
	private Dialog mEditDialog = null;
	private EditText mEditTextSecurityAnswer = null;
	private EditText mUserNameEditText = null;
	private EditText mUserPasswordEditText = null;
	/**
	 * Connection-type line of the connecting screen; notifyConnectionTypeChange writes to it while
	 * it is set.
	 */
	private TextView mTextViewConnectionType = null;
	private TextView mTextViewConnectTo = null;
	private TextView mTextViewSecurityQuestion = null;

	/**
	 * The context must be an Activity: almost every method casts mContext to Activity to call
	 * runOnUiThread or isFinishing.
	 */
	public QBW_NASLoginHandlerDialog(Context context, QCL_Server selServer) {
		super();
		this.mContext = context;
		this.mSelServer = selServer;
	}

	/**
	 * Leaves mContext and mSelServer null; a subclass using it must assign both before any dialog
	 * or connector runs.
	 */
	QBW_NASLoginHandlerDialog() {
	}

	/**
	 * Stops the UDP search point and quits the packet thread's looper, nulling each field so a
	 * second call does nothing. Both the progress DISMISS case and the cancel paths call it.
	 */
	public void stopUDPthread(){
		if (mUDPControllPoint != null) {
			mUDPControllPoint.asyncStop();
			mUDPControllPoint = null;
		}
		// Runs only when both handler and thread exist. The handler reference is dropped before
		// the looper quits, so nothing here posts to a dead looper.
		if (mParsePacketHandler != null && mParsePacketHandlerThread!= null) {
			mParsePacketHandler.removeCallbacks(mParsePacketHandlerThread);
			mParsePacketHandler = null;
			HandlerThread initThread = mParsePacketHandlerThread;
			initThread.getLooper().quit();
			mParsePacketHandlerThread = null;
		}
	}
	/**
	 * Dismisses the progress dialog through progressDialogHandler, which also stops the UDP
	 * search; the handler does the UI work, so any thread may call this.
	 */
	public void disableProgressDialog() {
		progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
	}
	
	/**
	 * Public entry for the method dialog. It stores the caller's listener, then routes every
	 * connector result through mNASLoginHandlerListener so that results reach that listener.
	 */
	public void showSelectConnectDlg(QBW_LoginStatusListener listener, QCL_Server serverNew){
		mLoginListener = listener;
		// Resolves to the private overload below because mNASLoginHandlerListener has the more
		// specific type.
		showSelectConnectDlg(mNASLoginHandlerListener, serverNew);
	}
	/**
	 * The listener argument is not used, since the connectors built in createConnectionDialog take
	 * mNASLoginHandlerListener. The map is cleared before the UI-thread rebuild so stale rows
	 * cannot match new positions.
	 */
	private void showSelectConnectDlg(final LoginServerStatusListener listener, QCL_Server serverNew){
		mSelectMap.clear();
		mSelServer = serverNew;
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				// createConnectionDialog inflates views and shows a dialog, so it must run on the
				// UI thread.
				createConnectionDialog();
			}
		});
	}
	/**
	 * Message dialog with a retry button. The negative button closes it without any report, a
	 * touch outside also closes it, and the server and error-flag arguments are not used.
	 */
	protected void showSimpleErrorConnectionDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew, final boolean mIsUserNamePasswordError)
	{
		((DialogMessageDataBuilder) QBU_DialogMgr.getInstance().createDialog(mContext, QBU_DialogDef.MessageDialog))
		.setTitle(mContext.getString(R.string.connection_failed))
		.setMessage(mContext.getString(R.string.remote_server_connect_failed_msg))
		.setPositiveBtnStringResId(R.string.str_try_again)
		.setPositiveBtnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The retry code carries a null session and a null controller, so the listener
				// must not rely on either.
				listener.loginFinished(LOGIN_FAIL_SIMPLE_RETRY, null, null);
			}
		})
		.setShowPositiveBtn(true)
		.setNegativeBtnClickListener(null)
		.setShowNegativeBtn(true)
		.setCancelable(false)
		.setCanceledOnTouchOutside(true)
		.show();
	}
	
	/**
	 * Offers QID sign-in after a connection failure. Demo sites get the demo error dialog instead
	 * and the method returns at once.
	 */
	protected void showQidLoginConfirmDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew, final boolean mIsUserNamePasswordError) {
		if(serverNew.getIsDemoSite()){
			showDemoSiteLoginConnectErrorDlg(listener, serverNew);
			return;
		}

		// The two texts are joined with an HTML line break, as in the other QID messages here.
		String errorMsg = mContext.getResources().getString(R.string.qid_suggest_to_login_message) + "<br>" + mContext.getResources().getString(R.string.what_is_qid);
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				CharSequence items[] = new CharSequence[] {mContext.getResources().getString(R.string.yes), mContext.getResources().getString(R.string.no) };
				QBU_DialogManagerV2.showChoiceDialog(
						mContext,
						mContext.getResources().getString(R.string.connection_failure),
						errorMsg,
						true,
						items,
						new DialogInterface.OnClickListener() {
							// A fresh session holding serverNew is made on each click, though only
							// index 0 reports it.
							public void onClick(DialogInterface dialog, int index) {
								QCL_Session newSession= new QCL_Session();
								newSession.setServer(serverNew);
								switch (index) {
									// Index 0 reports LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN so the
									// listener can open the web sign-in.
									case 0:
										if (listener != null)
											listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, newSession, mCommandResultController);
										break;
									case 1:
										// Index 1 picks a fallback by mLaunchFrom; these branches
										// pass mSelServer, not serverNew.
										if (mLaunchFrom == FROM_EDIT_SERVER) {
											DebugLog.log("FROM_EDIT_SERVER");
											showEditModeConnectErrorDlg(listener, mSelServer, mIsUserNamePasswordError);
										} else if (mLaunchFrom == FROM_APP_LOGIN) {
											DebugLog.log("FROM_APP_LOGIN");
											showAPPLoginConnectErrorDlg(listener, mSelServer, mIsUserNamePasswordError, false);
										} else if (mLaunchFrom == FROM_MANUAL_LOGIN) {
											DebugLog.log("FROM_MANUAL_LOGIN");
											// FROM_MANUAL_LOGIN needs mNewSession to be non-null
											// here, and this branch does not null-check the
											// listener.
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
						},
						new DialogInterface.OnKeyListener() {
							// Reports LOGIN_CANCEL for any key event, not only back, and returns
							// false so the dialog still handles the key itself.
							@Override
							public boolean onKey(DialogInterface dialog, int arg1, KeyEvent arg2) {
								if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
								return false;
							}
						},
						false,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								// Cancel reports with mNewSession rather than the fresh session
								// built in the click handler.
								if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						}
				);
			}
		});
	}

	/**
	 * Asks before enabling the station; the whole dialog is built on the UI thread.
	 */
	protected void showEnableStationConfirmDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew, final String message) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mContext).setMessage(message)
						.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface d, int arg1) {
										// Reset before enableStation so results from the failed
										// login do not leak into the enable attempt.
										mCommandResultController.reset();
										d.dismiss();
										enableStation(listener);
									}
								}).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface d, int arg1) {
										d.dismiss();
										// Cancel and back both remove mNewSession from the session
										// manager before reporting LOGIN_CANCEL, so no half-made
										// session is left registered.
										QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
										listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
									}
								})
						.setOnCancelListener(new OnCancelListener() {
							public void onCancel(DialogInterface d) {
								QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
								listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						}).create().show();
			}
		});
	}

	/**
	 * Polls the station install status on a new thread before asking anything. First statuses 1, 2
	 * or 3 mean an install is already under way: it shows install progress, polls every 3 seconds
	 * until status 5 or a code outside 0 to 3, then calls installStation. Any other first status
	 * leads to the confirm dialog.
	 */
	protected void showInstallStationConfirmDlg(final QBW_LoginStatusListener listener,
												final QCL_Server serverNew, final String message, final QBW_AuthenticationAPI authAPI) {
		mLoginStatusListener = listener;
		mInstallStationThread = new Thread() {
			// Thread-local flags handed to installStation and getVolumeForInstallStation to
			// describe how polling ended.
			boolean showErrorMsg = false;
			int stationStatus = 0;
			boolean reLogin = false;

			@Override
			public void run() {
				// This call runs on the new thread, so the status request does not block the UI
				// thread.
				stationStatus = authAPI.getStationInstallStatus(mCommandResultController);
				
				if ( (stationStatus == 1)
						||(stationStatus == 3)
						||(stationStatus == 2)
					) {
					
					// Example: a first poll of 2 shows the install progress; later polls of 3, 3
					// and 5 post two status updates and leave the loop with 5, so reLogin becomes
					// true.
					progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION);
					// Status 0 keeps the loop going though it cannot start it; 4 or any other code
					// ends the loop and goes to the error branch below.
					while((stationStatus == 1)
							||(stationStatus == 3)
							||(stationStatus == 0)
							||(stationStatus == 2)
							)
					{
						DebugLog.log("showInstallStationConfirmDlg: " + stationStatus);
						stationStatus = authAPI.getStationInstallStatus(mCommandResultController);
						// Status 5 breaks before the status update and the sleep, so the last
						// status shown may be the previous poll's.
						if(stationStatus == 5)
							break;
						
						try
						{
							// The update reads the status the controller now holds, set by the
							// poll just made.
							progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS);
							Thread.sleep(3*1000);
						}
						catch(InterruptedException e){
							return;
						}
						catch(Exception e){}
						
					} // end of loop
					
					// Both outcomes call installStation, then post DISMISS. Success passes reLogin
					// true; anything else passes showErrorMsg true with the last status polled.
					if(stationStatus == 5)
					{
						reLogin = true;
						installStation(stationStatus, showErrorMsg, reLogin, listener, mSelectVolumeNo);
						progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
						return;
					}
					else
					{
						showErrorMsg = true;
						installStation(stationStatus, showErrorMsg, reLogin, listener, mSelectVolumeNo);
						progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
						return;
					}
				}
				
				// Skipped when an install progress cancel has cleared the field meanwhile.
				if (mInstallStationThread != null) {
					boolean isSelectable = false;

					// Volume choice is offered only when a firmware version is known and
					// validNASFWversion accepts it against "4.2.1"; an empty version makes confirm
					// go straight to installStation.
					if (serverNew.getFWversion().isEmpty()) {
						isSelectable = false;
					} else {
						if (!QCL_FirmwareParserUtil.validNASFWversion("4.2.1", serverNew.getFWversion())) {
							isSelectable = false;
						} else {
							isSelectable = true;
						}
					}

					// Copied to a final local so the click handler created on the UI thread can
					// read it.
					final boolean finalIsSelectable = isSelectable;
					((Activity) mContext).runOnUiThread(new Runnable() {
						public void run() {
							new AlertDialog.Builder(mContext).setMessage(message)
									.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface d, int arg1) {
											// Reset before the install so earlier results do not
											// affect it.
											mCommandResultController.reset();
											d.dismiss();

											// Selectable firmware fetches volumes first; otherwise
											// installStation runs with mSelectVolumeNo as it
											// stands, empty unless a pick was made earlier.
											if (finalIsSelectable) {
												getVolumeForInstallStation(stationStatus, showErrorMsg, reLogin, listener);
											} else {
												installStation(stationStatus, showErrorMsg, reLogin, listener, mSelectVolumeNo);
											}
										}
									}).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface d, int arg1) {
											d.dismiss();
											// Cancel and back remove mNewSession and report
											// LOGIN_CANCEL through the listener passed in.
											QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
											listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
										}
									})
									.setOnCancelListener(new OnCancelListener() {
										public void onCancel(DialogInterface d) {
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

	/**
	 * Asks before enabling the web server. Confirm calls enableWebServer; cancel removes
	 * mNewSession and reports LOGIN_CANCEL. No cancel listener is set, so only the buttons report.
	 */
	protected void showEnableWebServerConfirmDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew, final String message) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mContext).setMessage(message).setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int arg1) {
								d.dismiss();
								enableWebServer(listener);
							}
						}).setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int arg1) {
								d.dismiss();
								QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
								listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						}).create().show();
			}
		});
	}
	
	/**
	 * Credentials-error choice dialog for edit mode. It does not post to the UI thread itself, so
	 * it runs on the calling thread.
	 */
	protected void showEditModeUsernamePasswordErrorDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew, final boolean showQID)
	{
		String vlinkPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);

		// Four item sets: edit only, edit plus save, edit plus QID, and all three. The meaning of
		// a clicked index depends on which set is shown.
		CharSequence items[] =         new CharSequence[]{mContext.getResources().getString(R.string.edit_this_connect)};
		CharSequence items_saveonly[] =new CharSequence[]{mContext.getResources().getString(R.string.edit_this_connect), mContext.getResources().getString(R.string.save_this_connection)};
		CharSequence items_qid[] =     new CharSequence[]{mContext.getResources().getString(R.string.edit_this_connect), mContext.getResources().getString(R.string.qid_signin)};
		CharSequence items_qid_save[] =new CharSequence[]{mContext.getResources().getString(R.string.edit_this_connect), mContext.getResources().getString(R.string.qid_signin), mContext.getResources().getString(R.string.save_this_connection)};

		String errorMsg;
		// With showQID the message adds the QID explanation; without it a plain
		// invalid-credentials message is shown.
		if(showQID){
			errorMsg = mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid) + "<br>" + mContext.getResources().getString(R.string.what_is_qid);
		}
		else{
			errorMsg = mContext.getResources().getString(R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid);
		}

		CharSequence itemsArray[] = null;

		//qmaill don't allow saving anyway
		if(vlinkPackageName.equalsIgnoreCase("com.zendavel.qmail") || mContext.getPackageName().equalsIgnoreCase("com.zendavel.qsyncpro")){
			if(showQID){
				itemsArray = items_qid;
			}
			else{
				itemsArray = items;
			}
		}
		else{
			if(showQID){
				itemsArray = items_qid_save;
			}
			else{
				itemsArray = items_saveonly;
			}
		}

		// Example: showQID false in another app shows edit and save, so index 1 reports
		// LOGIN_SAVE_ANYWAY; with showQID true, index 1 means QID sign-in and index 2 save anyway.
		QBU_DialogManagerV2.showChoiceDialog(
				mContext,
				mContext.getResources().getString(R.string.connection_failure),
				errorMsg,
				showQID,
				itemsArray,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int index) {
					QCL_Session newSession = new QCL_Session();
					newSession.setServer(serverNew);
						// Each report carries a fresh session holding serverNew, so the listener
						// can edit or save that server.
						if(!showQID){
							switch (index) {
								case 0:
									if (listener != null) listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, newSession, mCommandResultController);
									break;
								case 1:
									if (listener != null) listener.loginFinished(LOGIN_SAVE_ANYWAY, newSession, mCommandResultController);
									break;
								default:
									break;
							}
						}
						else{
							switch (index) {
								case 0:
									if (listener != null) listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, newSession, mCommandResultController);
									break;
								case 1:
									if (listener != null) listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, newSession, mCommandResultController);
									break;
								case 2:
									if (listener != null) listener.loginFinished(LOGIN_SAVE_ANYWAY, newSession, mCommandResultController);
									break;
								default:
									break;
							}
						}
					}
				},
				new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
						if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
						return false;
					}
				},
				false,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
					}
				}
		);
	}
	
	/**
	 * Expired-token prompt. OK reports LOGIN_FAIL_TOKEN_EXPIRED with a fresh session; cancel falls
	 * back by mLaunchFrom the same way the QID prompt's no option does. Demo sites get their own
	 * dialog instead.
	 */
	protected void showTokenExpiredConfirmDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew, final boolean mIsUserNamePasswordError) {
		if(serverNew.getIsDemoSite()){
			showDemoSiteLoginConnectErrorDlg(listener, serverNew);
			return;
		}

		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.qid_expired);
				// The message inserts the nickname that QCL_CloudUtil finds for mSelServer's QID.
				builder.setMessage(String.format(mContext.getResources().getString(R.string.qid_expired_message), QCL_CloudUtil.getNickInfo(mContext,mSelServer.getQid())));
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						QCL_Session newSession = new QCL_Session();
						newSession.setServer(serverNew);
						if (listener != null) listener.loginFinished(LOGIN_FAIL_TOKEN_EXPIRED, newSession, mCommandResultController);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Same fallback chain as the QID prompt: edit-mode error, app-login error
						// without other connections, LOGIN_FAIL for manual login, else the
						// connect-error list.
						if (mLaunchFrom == FROM_EDIT_SERVER) {
							DebugLog.log("(Rowan)FROM_EDIT_SERVER");
							showEditModeConnectErrorDlg(listener, mSelServer, mIsUserNamePasswordError);
						} else if (mLaunchFrom == FROM_APP_LOGIN) {
							DebugLog.log("(Rowan)FROM_APP_LOGIN");
							showAPPLoginConnectErrorDlg(listener, mSelServer, mIsUserNamePasswordError, false);
						} else if (mLaunchFrom == FROM_MANUAL_LOGIN) {
							DebugLog.log("(Rowan)FROM_MANUAL_LOGIN");
							mNewSession.setServer(mSelServer);
							listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
						} else {
							showConnectErrorDlg(listener, mSelServer);
						}
					}
				});
				// Stored in mQidSuggestLoginDialog, which the cloud server error dialog also uses.
				mQidSuggestLoginDialog = builder.create();
				mQidSuggestLoginDialog.show();
			}
		});
	}

	/**
	 * Credentials-error dialog for app login. Item 0 opens the editor through
	 * LOGIN_GOTO_EDIT_USERPASSWORD_ERROR; item 1 exists only with showQID and opens QID sign-in.
	 */
	protected void showLoginUsernamePasswordErrorDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew, final boolean showQID)
	{

		final String errorMsg;

		if (showQID) {
			errorMsg = mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid) + "<br>" + mContext.getResources().getString(R.string.what_is_qid);
		} else {
			errorMsg = mContext.getResources().getString(R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid);
		}

		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				// Items are built inside the UI-thread runnable, so resource strings are read
				// there.
				CharSequence items[] = new CharSequence[] {mContext.getResources().getString(R.string.modifynasinfo)};
				CharSequence items_qid[] = new CharSequence[] {mContext.getResources().getString(R.string.modifynasinfo), mContext.getResources().getString(R.string.qid_signin)};

				CharSequence itemsArray[] = null;
				if (showQID) {
					itemsArray = items_qid;
				} else {
					itemsArray = items;
				}

				QBU_DialogManagerV2.showChoiceDialog(
						mContext,
						mContext.getResources().getString(R.string.connection_failure),
						errorMsg,
						showQID,
						itemsArray,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int index) {
								QCL_Session newSession = new QCL_Session();
								newSession.setServer(serverNew);
								if (showQID) {
									switch (index) {
										case 0:
											if (listener != null)
												listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, newSession, mCommandResultController);
											break;
										case 1:
											if (listener != null)
												listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, newSession, mCommandResultController);
											break;
										default:
											break;
									}
								} else {
									switch (index) {
										case 0:
											if (listener != null)
												listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, newSession, mCommandResultController);
											break;
										default:
											break;
									}
								}
							}
						},
						new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
								// Any key event reports LOGIN_CANCEL and returns false so the
								// dialog still handles it.
								if (listener != null)
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
								return false;
							}
						},
						false,
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								if (listener != null)
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						}
				);
			}
		});
	}

	/**
	 * Guest-access error notice. OK dismisses and reports LOGIN_CANCEL; any key reports
	 * LOGIN_CANCEL, and back also dismisses.
	 */
	protected void showQGenieGuestErrorDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getResources().getString(R.string.connection_failure));
				builder.setMessage(mContext.getResources().getString(R.string.guest_access_has_been_disabled_on_this_qgenie));
				builder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (listener != null)
									listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						});
				builder.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent arg2) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
						if (listener != null)
							listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
						return false;
					}
				});
				builder.create().show();
			}
		});

	}

	/**
	 * Custom-view error dialog for edit mode. The other-connection button is hidden, the modify
	 * button reports an edit code chosen by mIsUserNamePasswordError, and save anyway shows except
	 * in one app package. The dialog is not cancelable, but its key listener handles back.
	 */
	protected void showEditModeConnectErrorDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew, final boolean mIsUserNamePasswordError)
	{
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				View view = View.inflate(mContext, R.layout.qbu_widget_login_error_dialog, null);
				TextView tvErrorInfo = (TextView)view.findViewById(R.id.textView_error_info);
				tvErrorInfo.setText(R.string.connect_fail_try_again);
				Button modifyBtn = (Button) view.findViewById(R.id.button_UseOtherConnection);
				modifyBtn.setVisibility(View.GONE);
				Button button = (Button) view.findViewById(R.id.button_Modify);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mLoginErrorAlertDlg.dismiss();
						QCL_Session newSession = new QCL_Session();
						newSession.setServer(serverNew);
						if (listener != null) {
							// true sends LOGIN_GOTO_EDIT_USERPASSWORD_ERROR and false sends
							// LOGIN_GOTO_EDIT_UNKNOWN_ERROR; both carry a fresh session holding
							// serverNew.
							if (mIsUserNamePasswordError) {
								listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, newSession, mCommandResultController);
							} else {
								listener.loginFinished(LOGIN_GOTO_EDIT_UNKNOWN_ERROR, newSession, mCommandResultController);
							}
						}
					}
				});
				button.setText(R.string.edit_this_connect);

				String vlinkPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
				Button saveAnyWayButton = (Button) view.findViewById(R.id.button_Save_anyway);
				//qmaill don't allow saving anyway
				if(vlinkPackageName.equalsIgnoreCase("com.zendavel.qmail")) {
					saveAnyWayButton.setVisibility(View.GONE);
				}
				else{
					saveAnyWayButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mLoginErrorAlertDlg.dismiss();
							QCL_Session newSession = new QCL_Session();
							newSession.setServer(serverNew);
							if (listener != null) listener.loginFinished(LOGIN_SAVE_ANYWAY, newSession, mCommandResultController);
						}
					});
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.connection_failure);
				builder.setCancelable(false);
				builder.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent arg2) {
						DebugLog.log("onKey() called");
						// Only back dismisses and reports; other keys pass through because it
						// returns false.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
						}
						return false;
					}
				});
				// Kept as well as the key handler; it reports LOGIN_CANCEL without a listener null
				// check.
				builder.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
					}
				});
				// Showing can throw when the activity is gone; the exception is logged and no
				// result is reported.
				try{
					mLoginErrorAlertDlg = builder.setView(view).create();
					mLoginErrorAlertDlg.show();
				}
				catch(Exception e){
					DebugLog.log("Exception: " + e.toString());
				}
			}
		});
	}

	/**
	 * Offered when the server demands HTTPS. OK turns SSL on, saves the server, tells the
	 * listener, clears the tried-address list and reconnects to the redirect target stored in the
	 * controller; cancel reports LOGIN_CANCEL.
	 */
	protected void showForceSSLRedirectDlg(final QBW_LoginStatusListener listener, final QCL_Server server)
	{
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				// Title is the app display name, empty for packages not listed in
				// getAppNameByPackageName.
				String titlename = getAppNameByPackageName();
				String message = mContext.getResources().getString(R.string.https_is_enable_on_your_nas);
				QBU_DialogManagerV2.showMessageDialog2(
						mContext,
						titlename,
						message,
						false,
						"",
						null,
						mContext.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// The server is saved with SSL set before reconnecting, so the
								// change is stored even if the retry fails.
								server.setSSL("1");
								new QBW_ServerController(mContext).updateServer(server.getUniqueID(), server);
								if (listener != null)
									listener.updateServerAsForceSSL(server);

								server.cleanAlreadyConnectList();
								// Redirect address and port are read now, on the UI thread, and
								// captured for the worker thread below.
								final String redirectIpAddress = mCommandResultController.getRedirectIpAddress();
								final String redirectPort = mCommandResultController.getRedirectPort();

								// The reconnect runs on a new thread, off the UI thread that
								// handled the click. A loopback redirect goes through
								// doConnectTUTK; otherwise auto port builds an item from the
								// redirect address and port, and manual port passes a null item.
								new Thread(new Runnable() {
									@Override
									public void run() {
										if (redirectIpAddress.equalsIgnoreCase("127.0.0.1")) {
											new doConnectTUTK(mNASLoginHandlerListener).connect();
										} else {
											if (server.isUseAutoPort()) {
												QCL_IPInfoItem devObj = new QCL_IPInfoItem(redirectIpAddress, redirectPort,
														-1, 8,
														1, true, false);
												NASLogin(listener, server, devObj);
											} else {
												NASLogin(listener, server, null);
											}
										}
									}
								}).start();
							}
						},
						mContext.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						});
			}
		});

	}

	/**
	 * Certificate prompt that can retry. Confirm sets error code 2, clears the tried list, marks
	 * the certificate accepted and retries lastAddressItem, or auto-connect when it is null.
	 */
	protected void showVerifyCertificateConfirmDlgV3(final QBW_LoginStatusListener listener, final QCL_Server server, final String message, final QCL_IPInfoItem lastAddressItem) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				String titlename = getAppNameByPackageName();
				QBU_DialogManagerV2.showMessageDialog2(
						mContext,
						titlename,
						message,
						false,
						"",
						null,
						mContext.getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								mCommandResultController.setErrorCode(2);
								server.cleanAlreadyConnectList();
								server.setSslCertificatePass(true);
								// The retry runs on the UI thread that handled the click.
								if (lastAddressItem != null)
									NASLogin(listener, server, lastAddressItem);
								else
									new doAutoConnect(mNASLoginHandlerListener).connect();
							}
						},
						mContext.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						});
			}
		});
	}

	/**
	 * Certificate notice without retry; its single button reports LOGIN_CANCEL.
	 */
	protected void showVerifyCertificateConfirmDlg(final QBW_LoginStatusListener listener, final QCL_Server server, final String message) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mContext).setMessage(message).setNegativeButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int arg1) {
								d.dismiss();
								if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						}).create().show();
			}
		});
	}

	/**
	 * Certificate prompt that retries by address text. Confirm sets error code 2, clears the tried
	 * list, marks the certificate accepted and picks the connector whose address matches
	 * lastAddress.
	 */
	protected void showVerifyCertificateConfirmDlgV2(final QBW_LoginStatusListener listener, final QCL_Server server, final String message, final String lastAddress) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				String titlename = getAppNameByPackageName();
				QBU_DialogManagerV2.showMessageDialog2(
						mContext,
						titlename,
						message,
						false,
						"",
						null,
						mContext.getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								mCommandResultController.setErrorCode(2);
								server.cleanAlreadyConnectList();
								server.setSslCertificatePass(true);
								// Order matters: cloud names first (cloud connector when
								// buildOemType is 1, else DDNS), then exact DDNS, then WAN IP,
								// then loopback or the cloud-link placeholders when buildOemType
								// is 1, then each LAN IP value, then the host. No match, or an
								// empty address, falls back to auto-connect.
								if (QCL_QNAPCommonResource.checkHasQNAPcloudName(lastAddress)) {
									if(buildOemType == 1)
										new doConnectmyqnapcloud(mNASLoginHandlerListener, lastAddress).connect();
									else
										new doConnectDDNS(mNASLoginHandlerListener, lastAddress).connect();
								}else{
									if (lastAddress.equals(server.getDDNS()))
										new doConnectDDNS(mNASLoginHandlerListener, lastAddress).connect();
									else if (lastAddress.equals(server.getExternalIP()))
										new doConnectExternal(mNASLoginHandlerListener, lastAddress).connect();
									else if ((lastAddress.equalsIgnoreCase("127.0.0.1") || lastAddress.equalsIgnoreCase("my_qnap_cloud_link") || lastAddress.equalsIgnoreCase("my_qnap_cloud_link_retry"))
											&& buildOemType == 1) {
										new doConnectTUTK(mNASLoginHandlerListener).connect();
									} else {
										boolean isConnect = false;
										if (!lastAddress.isEmpty()) {
											Iterator<Entry<String, String>> iter = server.getLocalIP().entrySet().iterator();
											while (iter.hasNext()) {
												Map.Entry<String, String> entry = iter.next();
												if (lastAddress.equals(entry.getValue())) {
													isConnect = true;
													new doConnectLanIP(mNASLoginHandlerListener, lastAddress).connect();
													break;
												}
											}
											if (!isConnect) {
												if (lastAddress.equals(server.getHost())) {
													isConnect = true;
													new doConnectHost(mNASLoginHandlerListener, lastAddress).connect();
												}
											}
										}
										if (!isConnect)
											new doAutoConnect(mNASLoginHandlerListener).connect();
									}
								}
							}
						},
						mContext.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						});
			}
		});
	}

	/**
	 * Two-step notice shown before enabling or installing. It adopts the caller's controller, so
	 * later dialogs read that one.
	 */
	protected void show2StepBeforeEnableInstallConfirmDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew, final QBW_CommandResultController commandResultController)
	{
		mCommandResultController = commandResultController;
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.two_step_verification))
						.setMessage(String.format(mContext.getResources().getString(R.string.confirm_two_step_enable_install_station_msg), getStationNameByPackageName()))
						.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface d, int arg1) {
										// Confirm sets error code 49 before opening the two-step
										// dialog with an empty message.
										mCommandResultController.setErrorCode(49);
										//go to 2step type selection
										show2StepVerificationDlg(listener, serverNew, "");
										d.dismiss();
									}
								})
						.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int arg1) {
								d.dismiss();
								if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						})
						.create()
						.show();
			}
		});
	}

	/**
	 * Security-code dialog. It first cancels the controller, interrupts the login thread and drops
	 * mLoginDialog, so no login continues behind it, then builds the dialog on the UI thread.
	 */
	protected void show2StepVerificationDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew, final String message)
	{
		if(mCommandResultController != null) mCommandResultController.cancel();
		if(mLoginThread != null) mLoginThread.interrupt();
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.dismiss();
			mLoginDialog = null;
		}

		if(isFirstTryTwoStep){
			isFirstTryTwoStep = false;
		}

		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View currentView = inflater.inflate(R.layout.qbu_login_dialog_two_step_verification, null);
				if (mEditDialog != null) {
					mEditDialog.dismiss();
					mEditDialog = null;
				}
				// The previous occupant of mEditDialog is dismissed first, so only one
				// credentials-style dialog shows.
				mEditDialog = new Dialog(mContext);
				mEditDialog.setContentView(currentView);
				mEditDialog.setTitle(mContext.getResources().getString(R.string.two_step_verification));

				mEditTextSecurityCode = (EditText) mEditDialog.findViewById(R.id.edittext_SecurityCodeInput);
				// The hint shows only when the server remembers its password ("1").
				if (serverNew.getDoRememberPassword().equals("1")) {
					TextView textviewSecurityHint = (TextView) mEditDialog.findViewById(R.id.textview_security_hint);
					textviewSecurityHint.setVisibility(View.VISIBLE);
				} else {
					TextView textviewSecurityHint = (TextView) mEditDialog.findViewById(R.id.textview_security_hint);
					textviewSecurityHint.setVisibility(View.GONE);
				}

				// The listener is told the two-step dialog is up; the login and cancel paths later
				// clear that state.
				if (listener != null)
					listener.notifyTwoStepVerification(true);

				Button btnLogin = (Button) mEditDialog.findViewById(R.id.button_Login);
				btnLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty code still goes to NASLoginWithTwoStepVerification with verify
						// type 1; only a missing input view blocks it.
						boolean canLogin = true;
						String securityCode = "";
						String errMsg = "";
						if (mEditTextSecurityCode != null) {
							if (String.valueOf(mEditTextSecurityCode.getText()).length() > 0)
								securityCode = String.valueOf(mEditTextSecurityCode.getText());
							else
								securityCode = "";
						} else {
							canLogin = false;
							errMsg += mContext.getResources().getString(R.string.failed_to_check_security_code) + "\n";
						}
						if (canLogin) {
							/** Try Login **/
							int verify_type = 1; //Key in the security code
							NASLoginWithTwoStepVerification(listener, serverNew, message, securityCode, verify_type);
						} else {
							alarm(listener, errMsg, R.string.confirm, false, mView);
						}
						// Runs for either branch: keyboard hidden, dialog dismissed, listener told
						// the dialog is gone.
						QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityCode.getWindowToken());
						mEditDialog.dismiss();
						if (listener != null) listener.notifyTwoStepVerification(false);
					}
				});

				Button btnVerifyAnotherWay = (Button) mEditDialog.findViewById(R.id.button_VerifyAnotherWay);
				btnVerifyAnotherWay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Defaults 0 and 99 hold when parsing fails; a failure on the limit keeps
						// the parsed count, so "3" and "x" give 3 against 99. Example: "3" and "3"
						// give 3 >= 3 and the maximum-reached alarm.
						int tryCount = 0;
						int maxTryCount = 99;
						try {
							String count1 = mCommandResultController.getEmergencyTryCount();
							String count2 = mCommandResultController.getEmergencyTryLimit();
							tryCount = Integer.parseInt(count1);
							maxTryCount = Integer.parseInt(count2);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if(tryCount >= maxTryCount){
							String errMsg = mContext.getResources().getString(R.string.have_reached_maximum);
							alarm(listener, errMsg, R.string.confirm, false, mView);
							return;
						}

						// Lost-phone type 1 asks before mailing a code; type 2 closes this dialog
						// and fetches the security question; any other value does nothing.
						if(mCommandResultController.getLostPhone() == 1){ //email
							DebugLog.log("sendSecurityCodeByMail");
							final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
							String message = mContext.getResources().getString(R.string.are_you_sure_that_you_want_to_email_a_security_code);
							// The confirm is not cancelable, so only its two buttons close it.
							builder.setMessage(message).setCancelable(false).setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface d, int arg1) {
											sendSecurityCodeByMail(listener);
											d.dismiss();
										}
									})
									.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface d, int arg1) {
											d.dismiss();
										}
									})
									.create().show();
						}else if(mCommandResultController.getLostPhone() == 2){ //security answer
							mEditDialog.dismiss();
							getSecurityQuestion(listener, serverNew, message);
						}
					}
				});

				// The alternative-verify button shows only for lost-phone types 1 and 2, the cases
				// its handler covers.
				int lost_phone_type = mCommandResultController.getLostPhone();
				DebugLog.log("lostPhone = "+lost_phone_type);
				if(lost_phone_type == 1 || lost_phone_type == 2){
					btnVerifyAnotherWay.setVisibility(View.VISIBLE);
				}else{
					btnVerifyAnotherWay.setVisibility(View.GONE);
				}

				Button btnBypass = (Button) mEditDialog.findViewById(R.id.button_GetSecurityCode);
				btnBypass.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the authenticator app if installed, otherwise takes the download
						// path; all three are subclass hooks.
						if(isGoogleAuthenticatorInstalled()){
							launchGoogleAuthenticator();
						}else{
							downloadGoogleAuthenticator();
						}
					}
				});

				// Cancel hides the keyboard and reports LOGIN_CANCEL but does not report the
				// two-step state as ended.
				Button btnCancel = (Button) mEditDialog.findViewById(R.id.button_Cancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityCode.getWindowToken());
						if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
						mEditDialog.dismiss();
					}
				});

				// Width is set after show(): 80% of the screen width, so 1080 pixels gives 864; a
				// failure is logged and the default size stays.
				mEditDialog.show();
				try {
					int dialogWidth = QCL_ScreenUtil.getScreenWidth((Activity) mContext) * 8 / 10;
					mEditDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		});
	}

	/**
	 * Security-answer dialog, with the same teardown of the login in progress as the code dialog.
	 */
	protected void show2StepVerificationQuestionDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew, final String message)
	{
		if(mCommandResultController != null) mCommandResultController.cancel();
		if(mLoginThread != null) mLoginThread.interrupt();
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.dismiss();
			mLoginDialog = null;
		}

		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View currentView = inflater.inflate(R.layout.qbu_login_dialog_two_step_verification_security_answer, null);

				if (mEditDialog != null) {
					mEditDialog.dismiss();
					mEditDialog = null;
				}
				mEditDialog = new Dialog(mContext);
				mEditDialog.setContentView(currentView);
				mEditDialog.setTitle(mContext.getResources().getString(R.string.two_step_verification));
				mTextViewSecurityQuestion = (TextView) mEditDialog.findViewById(R.id.textview_security_question);
				DebugLog.log("securityQuestion = "+securityQuestion);
				// The layout's own text is the format template, and the fetched question fills its
				// placeholder.
				String questionFullText = String.format(mTextViewSecurityQuestion.getText().toString() , securityQuestion);
				if (mTextViewSecurityQuestion != null)
					mTextViewSecurityQuestion.setText(questionFullText);

				mEditTextSecurityAnswer = (EditText) mEditDialog.findViewById(R.id.edittext_SecurityAnswerInput);
				Button btnLogin = (Button) mEditDialog.findViewById(R.id.button_Login);
				btnLogin.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog is dismissed before the answer is read; the answer is sent
						// with verify type 0.
						boolean canLogin;
						String securityAnswer = "";
						String errMsg = "";
						if (mEditDialog != null) mEditDialog.dismiss();
						if (mEditTextSecurityAnswer != null) {
							canLogin = true;
							if (String.valueOf(mEditTextSecurityAnswer.getText()).length() > 0)
								securityAnswer = String.valueOf(mEditTextSecurityAnswer.getText());
							else
								securityAnswer = "";
						} else {
							canLogin = false;
							errMsg += mContext.getResources().getString(R.string.failed_to_check_security_answer) + "\n";
						}
						QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityAnswer.getWindowToken());
						if (canLogin) {
							/** Try Login, 0 means verify by security question. 1 means verify by security code **/
							NASLoginWithTwoStepVerification(listener, serverNew, message, securityAnswer, 0);
						}else {
							// Without an input view the counts decide: below the limit a plain
							// alarm shows; at or above it a dialog leads back to the code dialog.
							int tryCount = Integer.parseInt(mCommandResultController.getEmergencyTryCount());
							int maxTryCount = Integer.parseInt(mCommandResultController.getEmergencyTryLimit());
							if(tryCount < maxTryCount){
								alarm(listener, errMsg, R.string.confirm, false, mView);
							}else{
								String information = mContext.getResources().getString(R.string.have_reached_maximum);
								new AlertDialog.Builder(mContext)
										.setMessage(information)
										.setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface d, int arg1) {
												show2StepVerificationDlg(listener, serverNew, message);
												d.dismiss();
											}
										})
										.setCancelable(false)
										.create().show();
							}
						}
					}
				});

				// Back returns to the security-code dialog with the same message.
				Button btnBack = (Button) mEditDialog.findViewById(R.id.button_Back);
				btnBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mEditDialog != null) mEditDialog.dismiss();
						show2StepVerificationDlg(listener, serverNew, message);
					}
				});

				// Cancel hides the keyboard, reports LOGIN_CANCEL and closes the dialog.
				Button btnCancel = (Button) mEditDialog.findViewById(R.id.button_Cancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityAnswer.getWindowToken());
						if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
						if (mEditDialog != null)  mEditDialog.dismiss();
					}
				});

				mEditDialog.show();
				try {
					int dialogWidth = QCL_ScreenUtil.getScreenWidth((Activity) mContext) * 8 / 10;
					mEditDialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
				} catch (Exception e) {
					DebugLog.log(e);
				}
			}
		});
	}

	/**
	 * List dialog after a connect failure. Item 0 reopens connection choice through the public
	 * overload, which also replaces mLoginListener; item 1 opens the credentials editor with
	 * title.
	 */
	protected void showConnectErrorDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew)
	{
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				CharSequence items[] = new CharSequence[] {mContext.getResources().getString(R.string.other_connection),mContext.getResources().getString(R.string.edit_user_pwd)};
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(mContext.getResources().getString(R.string.connect_fail_recommend_you_use_other_connection));
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case 0:
								showSelectConnectDlg(listener, serverNew);
								break;
							case 1:
								showEditUserPsdDlg(listener, serverNew);
								break;
							default:
								break;
						}
					}
				});
				builder.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						DebugLog.log("onKey() called");
						// Acts on back only at key-up and consumes it, so one press sends one
						// report.
						if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							if (listener != null)
								listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							return true;
						} else {
							return false;
						}
					}
				});
				// Cancel reports as back does; the key handler consumes back, so this covers other
				// cancel routes.
				builder.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						if (listener != null)
							listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
					}
				});

				try{
					builder.create().show();
				}
				catch(Exception e){
					DebugLog.log("Exception: " + e.toString());
				}
			}
		});
	}

	/**
	 * Offers a newly found address. Yes stores it, clears login lists and logs in with an item for
	 * it; no opens other connections or reports LOGIN_FAIL.
	 */
	protected void showIPchangeDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew)
	{
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getResources().getString(R.string.ip_change_detected_whether_to_connect_with_the_new_ip, mNewIP))
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Skipped after an earlier no or when no address was found, yet
								// the login below still runs with mNewIP.
								if (mUseNewIP && !mNewIP.equals("")) {
									// Servers where isQGenie() is true keep it as the external IP;
									// others add it as a LAN IP keyed by itself.
									if (serverNew.isQGenie()) {
										serverNew.setExternalIP(mNewIP);
									}else{
										serverNew.getLocalIP().put(mNewIP, mNewIP);
									}
								}
								serverNew.cleanLoginRelatedList();
								QCL_IPInfoItem devObj = null;
								// The port comes from mSelServer: the user-entered external or
								// internal port when auto port is off, otherwise its port; the
								// last flag differs between those two cases.
								if (!mSelServer.isUseAutoPort()) {
									if(serverNew.isQGenie()){
										devObj = new QCL_IPInfoItem(mNewIP, mSelServer.getUserInputExternalPort(), -1, 2, 2, true, true);
									}else {
										devObj = new QCL_IPInfoItem(mNewIP, mSelServer.getUserInputInternalPort(), -1, 1, 1, true, true);
									}
								} else {
									if(serverNew.isQGenie()){
										devObj = new QCL_IPInfoItem(mNewIP, mSelServer.getPort(), -1, 2, 2, true, false);
									}else {
										devObj = new QCL_IPInfoItem(mNewIP, mSelServer.getPort(), -1, 1, 1, true, false);
									}
								}
								NASLogin(listener, serverNew, devObj);
							}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								mUseNewIP = false;
								dialog.dismiss();
								// More than one stored connection opens the choice dialog; a
								// single one reports LOGIN_FAIL.
								if (serverNew.getConnectList().size() > 1) {
									showSelectConnectDlg(listener, serverNew);
								} else {
									listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
								}
							}
						});
				// Back at key-up reports LOGIN_CANCEL and consumes the key; other events pass
				// through.
				builder.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							return true;
						} else {
							return false;
						}
					}
				});

				try{
					builder.create().show();
				}
				catch(Exception e){
					DebugLog.log("Exception: " + e.toString());
				}
			}
		});
	}
	
	/**
	 * Cloud sign-in server error notice. OK reports LOGIN_CANCEL with mNewSession; demo sites get
	 * their own dialog instead.
	 */
	protected void showCloudServerErrorConfirmDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew)
	{
		if(serverNew.getIsDemoSite()){
			showDemoSiteLoginConnectErrorDlg(listener, serverNew);
			return;
		}

		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.qid_signin_failed_server_error);
				builder.setMessage(mContext.getResources().getString(R.string.qid_signin_failed_server_error_message));
				builder.setCancelable(true);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						QCL_Session newSession= new QCL_Session();
						newSession.setServer(serverNew);
						if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
					}
				});
				mQidSuggestLoginDialog = builder.create();
				mQidSuggestLoginDialog.show();
			}
		});
	}

	/**
	 * Custom-view error dialog for app login. The other-connection button shows only when
	 * showOtherConnection is true, save anyway is hidden, and one app package also gets a
	 * wake-on-LAN button when the server has MAC entries.
	 */
	protected void showAPPLoginConnectErrorDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew, final boolean mIsUserNamePasswordError, final boolean showOtherConnection) {
		if (serverNew.getIsDemoSite()) {
			showDemoSiteLoginConnectErrorDlg(listener, serverNew);
			return;
		}

		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					View view = View.inflate(mContext, R.layout.qbu_widget_login_error_dialog, null);
					TextView tvErrorInfo = (TextView) view.findViewById(R.id.textView_error_info);
					tvErrorInfo.setText(R.string.connect_fail_recommend_you_use_other_connection);
					Button modifyBtn = (Button) view.findViewById(R.id.button_UseOtherConnection);
					// Hidden unless requested; when shown it closes this dialog and reopens
					// connection choice.
					if (!showOtherConnection) {
						modifyBtn.setVisibility(View.GONE);
					} else {
						modifyBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								mLoginErrorAlertDlg.dismiss();
								showSelectConnectDlg(listener, serverNew);
							}
						});
					}

					Button button = (Button) view.findViewById(R.id.button_Modify);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							mLoginErrorAlertDlg.dismiss();
							QCL_Session newSession = new QCL_Session();
							newSession.setServer(serverNew);
							if (listener != null) {
								// true sends LOGIN_GOTO_EDIT_USERPASSWORD_ERROR and false
								// LOGIN_GOTO_EDIT_UNKNOWN_ERROR, each with a fresh session holding
								// serverNew.
								if (mIsUserNamePasswordError) {
									listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, newSession, mCommandResultController);
								} else {
									listener.loginFinished(LOGIN_GOTO_EDIT_UNKNOWN_ERROR, newSession, mCommandResultController);
								}
							}
						}
					});

					Button saveAnyWayButton = (Button) view.findViewById(R.id.button_Save_anyway);
					saveAnyWayButton.setVisibility(View.GONE);

					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.connection_failure);
					builder.setCancelable(false);
					// Only back dismisses and reports; other keys pass through.
					builder.setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent arg2) {
							DebugLog.log("onKey() called");
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
								if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
							return false;
						}
					});
					builder.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
						}
					});

					String vlinkPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
					// Needs a non-empty MAC list. The MAC0 address is added first, then each
					// listed MAC, and any entry that fails to convert is logged and left out.
					if (vlinkPackageName.equalsIgnoreCase("com.zendavel.qmanager") && serverNew != null && serverNew.getMacList() != null && serverNew.getMacList().size() > 0) {
						Button wakeResumeButton = (Button) view.findViewById(R.id.button_WOL);
						wakeResumeButton.setText(R.string.wol);
						wakeResumeButton.setVisibility(View.VISIBLE);
						wakeResumeButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								try {
									final ArrayList<byte[]> wolMacList = new ArrayList<byte[]>();
									try {
										if (serverNew.getMAC0().length() >= 0) {
											wolMacList.add(QCL_QNAPCommonResource.getMacBytes(serverNew.getMAC0()));
										}
									} catch (Exception e) {
										DebugLog.log(e);
									}

									for (int i = 0; i < serverNew.getMacList().size(); i++) {
										try {
											wolMacList.add(QCL_QNAPCommonResource.getMacBytes(serverNew.getMacList().get(i)));
										} catch (Exception e) {
											DebugLog.log(e);
										}
									}

									// Sends on a new thread: 5 rounds of two wakeUp calls, 10
									// sends in all to every collected MAC, then the count is
									// logged. The dialog is dismissed without waiting.
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												QCL_WakeOnLan mQCL_WakeOnLan = new QCL_WakeOnLan();
												for (int i = 0; i < 5; i++) {
													DebugLog.log("start " + i);
													mQCL_WakeOnLan.wakeUp(wolMacList);
													mQCL_WakeOnLan.wakeUp(wolMacList);
													DebugLog.log("End " + i);
												}
												DebugLog.log("It Work!! : list size = " + wolMacList.size());
											} catch (Exception e) {
												DebugLog.log(e);
											}
										}
									}).start();
									mLoginErrorAlertDlg.dismiss();
								} catch (Exception e) {
									DebugLog.log(e);
								}
							}
						});
					}

					// Built after every button is wired; the handlers above dismiss it through
					// this field.
					mLoginErrorAlertDlg = builder.setView(view).create();
					mLoginErrorAlertDlg.show();
				} catch (Exception e) {
					DebugLog.log("Exception: " + e.toString());
				}
			}
		});

	}

	/**
	 * Demo-site failure notice. OK reports LOGIN_CANCEL; any key reports LOGIN_CANCEL and back
	 * also dismisses.
	 */
	protected void showDemoSiteLoginConnectErrorDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(mContext.getResources().getString(R.string.connection_failure))
							.setMessage(mContext.getResources().getString(R.string.str_connect_demo_site_fail_try_again))
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d, int arg1) {
									d.dismiss();
									if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
								}
							});
					builder.setOnKeyListener(new OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent arg2) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								dialog.dismiss();
							}
							if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							return false;
						}
					});

					builder.create().show();
				} catch (Exception e) {
					DebugLog.log("Exception: " + e.toString());
				}
			}
		});
	}

	/**
	 * Credentials-error dialog that can open the editor itself. Without showQID the one-item array
	 * replaces the QID array, so index 0, the editor, is the one choice.
	 */
	protected void showUsernamePasswordErrorDlg(final QBW_LoginStatusListener listener, final QCL_Server serverNew, final boolean showQID) {

		CharSequence items[] = new CharSequence[] {mContext.getResources().getString(R.string.edit_user_pwd)};
		CharSequence items_qid[] = new CharSequence[] {mContext.getResources().getString(R.string.edit_user_pwd), mContext.getResources().getString(R.string.qid_signin)};

		String errorMsg="";

		if(showQID){
			errorMsg = mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid) + "<br>" + mContext.getResources().getString(R.string.what_is_qid);
		}
		else{
			errorMsg = mContext.getResources().getString(R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid);
			items_qid = items;
		}

		// A failure while showing is logged and no result is reported.
		try{
			QBU_DialogManagerV2.showChoiceDialog(
					mContext,
					mContext.getResources().getString(R.string.connection_failure),
					errorMsg,
					showQID,
					items_qid,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int index) {
							switch (index) {
								case 0:
									showEditUserPsdDlg(listener, serverNew);
									break;
								case 1:
									// Index 1 reports QID sign-in with a fresh session holding
									// serverNew.
									QCL_Session newSession = new QCL_Session();
									newSession.setServer(serverNew);
									if(listener != null) listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, newSession, mCommandResultController);
									break;
								default:
									break;
							}
						}
					},
					new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
							if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							return false;
						}
					},
					false,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							if (listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
						}
					}
			);
		}
		catch(Exception e){
			DebugLog.log("Exception: " + e.toString());
		}
	}

	/**
	 * Used by the method list when credentials are missing. The editor opens without a title and,
	 * after saving, runs the picked connector instead of NASLogin; a new forwarding listener is
	 * made for it.
	 */
	private void showEditUserPsDlg(final QBW_NASLoginHandlerV2.doSelectConnectType doSelectConnectType) {
		showEditUserPsdDlg(new LoginServerStatusListener(), doSelectConnectType, mSelServer, false);
	}

	/**
	 * Editor with title and no connector; saving logs in through NASLogin with a blank address
	 * item.
	 */
	protected void showEditUserPsdDlg(QBW_LoginStatusListener listener, final QCL_Server serverNew) {
		showEditUserPsdDlg(listener, null, serverNew, true);
	}

	/**
	 * Credentials editor. Prefill and saving use mSelServer, not the server argument, so
	 * mSelServer must be the server being edited.
	 */
	protected void showEditUserPsdDlg(final QBW_LoginStatusListener listener, @Nullable final QBW_NASLoginHandlerV2.doSelectConnectType doSelectConnectType, final QCL_Server server, boolean showTtile) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View currentView = inflater.inflate(R.layout.qbu_edit_user_pwd_dialog, null);
				if (mEditDialog != null) {
					mEditDialog.dismiss();
					mEditDialog = null;
				}
				mEditDialog = new Dialog(mContext);
				mEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				mEditDialog.setContentView(currentView);
				mUserNameEditText = (EditText) mEditDialog.findViewById(R.id.editText_username);
				mUserPasswordEditText = (EditText) mEditDialog.findViewById(R.id.editText_userpassword);
				Button btnOK = (Button) mEditDialog.findViewById(R.id.btn_ok);
				// Without a title both the title text and its divider line are hidden.
				if (!showTtile) {
					TextView view = (TextView) mEditDialog.findViewById(R.id.title);
					View v = mEditDialog.findViewById(R.id.titleLine);
					if (view != null)
						view.setVisibility(View.GONE);
					if (v != null)
						v.setVisibility(View.GONE);
				}

				// The toggle compares its label with the show string to switch between visible and
				// masked input, then puts the cursor at the end.
				final TextView showPassword = (TextView) mEditDialog.findViewById(R.id.showpassword_toggle);
				showPassword.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (showPassword.getText().equals(mContext.getResources().getString(R.string.show))) {
							mUserPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							showPassword.setText(R.string.hide);
						} else {
							mUserPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
							showPassword.setText(R.string.show);
						}
						mUserPasswordEditText.setSelection(mUserPasswordEditText.getText().length()); //move to last char
					}
				});

				final CheckBox checkBoxRememberPassword = (CheckBox) mEditDialog.findViewById(R.id.checkBox_RememberPassword);
				// The remember box reflects a stored "1"; the password field starts empty; focus
				// goes to the password when a username exists.
				checkBoxRememberPassword.setChecked(mSelServer.getDoRememberPassword().equals("1"));
				mUserNameEditText.setText(mSelServer.getUsername());
				mUserPasswordEditText.setText("");

				if(mSelServer.getUsername() != null && !mSelServer.getUsername().isEmpty())
					mUserPasswordEditText.requestFocus();
				else
					mUserNameEditText.requestFocus();

				btnOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty username blocks login; an empty password is allowed.
						boolean canLogin = true;
						String username = "";
						String password = "";
						String errMsg = "";
						if (mUserNameEditText != null) {
							if (String.valueOf(mUserNameEditText.getText()).length() > 0)
								username = String.valueOf(mUserNameEditText.getText());
							else {
								canLogin = false;
								errMsg += mContext.getResources().getString(R.string.no_username) + "\n";
							}
						} else {
							canLogin = false;
							errMsg += mContext.getResources().getString(R.string.no_username) + "\n";
						}
						if (mUserPasswordEditText != null) {
							if (String.valueOf(mUserPasswordEditText.getText()).length() > 0)
								password = String.valueOf(mUserPasswordEditText.getText());
							else {
								password = "";
							}
						} else {
							canLogin = false;
							errMsg += mContext.getResources().getString(R.string.no_password) + "\n";
						}
						// The keyboard is hidden and the dialog dismissed before the outcome, so
						// the error alarm replaces the editor.
						QCL_ScreenUtil.hideSoftInput(mContext, mUserNameEditText.getWindowToken());
						mEditDialog.dismiss();
						if (canLogin) {
							mSelServer.setUsername(username);
							mSelServer.setPassword(password);

							// The remember flag goes to mSelServer only; the database copy gets
							// just username and password here.
							boolean isRemember = false;
							if (checkBoxRememberPassword != null) {
								isRemember = checkBoxRememberPassword.isChecked();
							}
							mSelServer.setRememberPassword(isRemember ? "1" : "0");
							//update server DB
							QBW_ServerController controller = new QBW_ServerController(mContext);
							// Fresh record fetched by unique ID, so its other stored fields are
							// kept when updateServer writes it back.
							QCL_Server serverInDB = controller.getServerByUniqueID(mSelServer.getUniqueID());
							serverInDB.setUsername(username);
							serverInDB.setPassword(password);
							controller.updateServer(mSelServer.getUniqueID(), serverInDB);

							// Reset so old results do not affect the new attempt.
							if (mCommandResultController != null) { //clean result
								mCommandResultController.reset();
							}

							// Clears mSelServer's login lists before the attempt, as the IP-change
							// flow does.
							mSelServer.cleanLoginRelatedList();
							if (doSelectConnectType != null) {
								doSelectConnectType.connect();
							} else {
								NASLogin(listener, mSelServer, new QCL_IPInfoItem());
							}
						} else {
							// Shows the collected messages without ending the login, so the user
							// can reopen the editor.
							alarm(listener, errMsg, R.string.confirm, false, mView);
						}
					}
				});

				Button btnCancel = (Button) mEditDialog.findViewById(R.id.btn_cancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						QCL_ScreenUtil.hideSoftInput(mContext, mUserNameEditText.getWindowToken());
						// Cancel closes the dialog and reports LOGIN_CANCEL, as the back-key path
						// below does.
						mEditDialog.cancel();
						listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
					}
				});

				// Back at key-up closes the editor, reports LOGIN_CANCEL and consumes the key;
				// other events pass through.
				mEditDialog.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							return true;
						} else {
							return false;
						}
					}
				});

				mEditDialog.show();
			}
		});
	}

	/**
	 * A null or empty title is passed on as "", the same as the shorter overload.
	 */
	public void alarm(QBW_LoginStatusListener listener, String titlename, String message, int btnLabel, boolean needsToFinish) {
		if (titlename != null && !titlename.isEmpty()) {
			alarmWithTitle(listener, titlename, message, btnLabel, needsToFinish);
		} else {
			alarmWithTitle(listener, "", message, btnLabel, needsToFinish);
		}
	}

	/**
	 * Shorter form without a title; the view argument is not used.
	 */
	void alarm(QBW_LoginStatusListener listener, String information, int btnLabel, boolean needsToFinish, View view) {
		String title = "";
		alarmWithTitle(listener, title, information, btnLabel, needsToFinish);
	}

	/**
	 * The positive button reports LOGIN_CANCEL only when needsToFinish is true; the negative
	 * button has no listener, and a touch outside also closes the dialog.
	 */
	private void alarmWithTitle(QBW_LoginStatusListener listener, String title, String information, int btnLabel, final boolean needsToFinish) {
        ((DialogMessageDataBuilder) QBU_DialogMgr.getInstance().createDialog(mContext, QBU_DialogDef.MessageDialog))
		.setTitle(title)
		.setMessage(information)
		.setPositiveBtnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if(needsToFinish && listener != null) listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
			}
		})
		.setShowPositiveBtn(true)
		.setPositiveBtnStringResId(btnLabel)
		.setShowNegativeBtn(true)
		.setNegativeBtnStringResId(android.R.string.cancel)
		.setCancelable(false)
		.setCanceledOnTouchOutside(true)
		.show();
	}

	/**
	 * Builds the connection-method dialog and must run on the UI thread. It first stops the
	 * current login and drops mLoginDialog. Rows are added in a fixed order (host, each LAN IP,
	 * cloud name, cloud link, DDNS, WAN IP), and track keeps row position and mSelectMap key
	 * equal.
	 */
	private void createConnectionDialog()
	{
		if(mCommandResultController != null) mCommandResultController.cancel();
		if(mLoginThread != null) mLoginThread.interrupt();
		if (mLoginDialog != null && mLoginDialog.isShowing()) {
			mLoginDialog.dismiss();
			mLoginDialog = null;
		}

		int track = 0;
		View view = View.inflate(mContext, R.layout.qbu_login_method_dialog,
				null);
		ListView methodsListView = (ListView) view.findViewById(R.id.listView_LoginMethod);
		methodsListView.setOnItemClickListener(new ListViewLoginMethodsOnItemClickListener());
		final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox_LoginPriority);
		// The priority flag changes on mSelServer at once; the dismiss listener saves it.
		checkBox.setChecked(mSelServer.isRememberLoginFirstPriority());
		view.findViewById(R.id.LoginPriority).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isChecked = !checkBox.isChecked();
				checkBox.setChecked(isChecked);
				mSelServer.setRememberLoginFirstPriority(isChecked);
			}
		});

		ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
		// Host row only when the server has no duplicate host info. Example: a host, two LAN IPs
		// and a DDNS name give rows 0 host, 1 and 2 LAN, 3 DDNS.
		if (!mSelServer.hasDuplicateHostInfo()) {
			Map<String, String> item = new HashMap<String, String>();
			item.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_host));
			item.put(LOGIN_HOST_NAME_INFO, mSelServer.getHost());
			data.add(item);
			mSelectMap.put(track, new doConnectHost(mNASLoginHandlerListener, mSelServer.getHost()));
			track++;
		}

		// One row per LAN IP entry, using the map's values and its iteration order.
		Iterator<Entry<String, String>> ite = mSelServer.getLocalIP().entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<String, String> entry = ite.next();
			Map<String, String> item = new HashMap<String, String>();
			item.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_lan_ip));
			item.put(LOGIN_HOST_NAME_INFO, entry.getValue());
			data.add(item);
			mSelectMap.put(track, new doConnectLanIP(mNASLoginHandlerListener, entry.getValue()));
			track++;
		}

		// Cloud-name row when a cloud name is stored, the full host name holds one, or the host
		// contains "mycloudnas" with buildOemType 1. The label depends on buildOemType, but the
		// connector is always doConnectmyqnapcloud.
		if(!mSelServer.getMycloudnas().isEmpty()
		 ||QCL_QNAPCommonResource.checkHasQNAPcloudName(QCL_QNAPCommonResource.getFullHostName(mSelServer))
		 ||(mSelServer.getHost().contains("mycloudnas") && QBW_NASLoginHandlerV2.buildOemType == 1)
		 ){

			String hostname = "";
			if(!mSelServer.getMycloudnas().isEmpty())
				hostname = mSelServer.getMycloudnas();
			else
				hostname = mSelServer.getHost();

			Map<String, String> item = new HashMap<String, String>();
			if(QBW_NASLoginHandlerV2.buildOemType == 1)
				item.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_myqnapcloud));
			else
				item.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_ddns));
			item.put(LOGIN_HOST_NAME_INFO, hostname);
			data.add(item);
			mSelectMap.put(track, new doConnectmyqnapcloud(mNASLoginHandlerListener, hostname));
			track++;
		}

		// Cloud-link row only for buildOemType 1 with a cloud name; the label is the part before
		// the first dot, so "abc.example.net" shows "abc".
		if(
			(QBW_NASLoginHandlerV2.buildOemType == 1)
			&& (QCL_QNAPCommonResource.checkHasQNAPcloudName(mSelServer.getMycloudnas())||QCL_QNAPCommonResource.checkHasQNAPcloudName(QCL_QNAPCommonResource.getFullHostName(mSelServer)))
			){
			String cloudname = "";
			if(!mSelServer.getMycloudnas().isEmpty()) {
				if(mSelServer.getMycloudnas().indexOf(".") > -1)
					cloudname = mSelServer.getMycloudnas().substring(0, mSelServer.getMycloudnas().indexOf("."));
				else
					cloudname = mSelServer.getMycloudnas();
			}
			else {
				if(mSelServer.getHost().indexOf(".") > -1)
					cloudname = mSelServer.getHost().substring(0, mSelServer.getHost().indexOf("."));
				else
					cloudname = mSelServer.getHost();
			}

			Map<String, String> item = new HashMap<String, String>();
			item.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_cloudlink));
			item.put(LOGIN_HOST_NAME_INFO, cloudname);
			data.add(item);
			mSelectMap.put(track, new doConnectTUTK(mNASLoginHandlerListener));
			track++;
		}

		// DDNS and WAN IP rows appear only for non-empty values.
		if (!mSelServer.getDDNS().isEmpty()) {
			Map<String, String> item = new HashMap<String, String>();
			item.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_ddns));
			item.put(LOGIN_HOST_NAME_INFO, mSelServer.getDDNS());
			data.add(item);
			mSelectMap.put(track, new doConnectDDNS(mNASLoginHandlerListener, mSelServer.getDDNS()));
			track++;
		}

		if (!mSelServer.getExternalIP().isEmpty()) {
			Map<String, String> item = new HashMap<String, String>();
			item.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_wan_ip));
			item.put(LOGIN_HOST_NAME_INFO, mSelServer.getExternalIP());
			data.add(item);
			mSelectMap.put(track, new doConnectExternal(mNASLoginHandlerListener, mSelServer.getExternalIP()));
			track++;
		}

		// Cancel posts DISMISS, which closes this dialog and stops the UDP search, then removes
		// mNewSession if any and reports LOGIN_CANCEL.
		Button button = (Button) view.findViewById(R.id.button_Cancel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);

				if (mNewSession != null) {
					QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
				}
				mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
			}
		});

		// Adapter rows follow data, which follows track order, so a clicked position maps straight
		// into mSelectMap.
		SimpleAdapter adapter = new SimpleAdapter(mContext, data,
				R.layout.qbu_listview_item_login_method, new String[] { LOGIN_METHOD, LOGIN_HOST_NAME_INFO }, new int[] {
                R.id.textView_MethodDescriptor, R.id.textView_HostNameInfo });
		methodsListView.setAdapter(adapter);
		methodsListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		mLoginDialog = builder.setView(view).create();
		// Every dismissal saves mSelServer, including the priority flag.
		mLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				QBW_ServerController controller = new QBW_ServerController(mContext);
				controller.updateServer(mSelServer.getUniqueID(), mSelServer);
			}
		});

		mLoginDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Back at key-up does the full teardown: UDP stop, controller cancel, login
				// interrupt, dismiss, session removal and LOGIN_CANCEL.
				if (event.getAction() == KeyEvent.ACTION_UP  && keyCode == KeyEvent.KEYCODE_BACK) {
					stopUDPthread();
					if(mCommandResultController != null) mCommandResultController.cancel();
					if(mLoginThread != null) mLoginThread.interrupt();
					if (mLoginDialog != null && mLoginDialog.isShowing()) {
						mLoginDialog.dismiss();
						mLoginDialog = null;
					}
					if (mNewSession != null) {
						QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
					}
					mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
					return true;
				} else {
					return false;
				}
			}
		});
		mLoginDialog.show();
	}

	/**
	 * Fetches the security question on a new thread behind a loading screen. A non-null result
	 * opens the answer dialog; null shows an alarm whose button reports LOGIN_CANCEL. mAuthAPI
	 * must be set by setAuthController first.
	 */
	public void getSecurityQuestion(final QBW_LoginStatusListener listener, final QCL_Server serverNew, final String message)
	{
		DebugLog.log("getSecurityQuestion");
		new Thread() {
			public void run() {
				progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SEND_REQUEST);

				String packageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
				DebugLog.log("appPackageName = "+packageName);
				// Clears a cancel left by the two-step teardown, so this request is not dropped.
				mCommandResultController.resetCancel();
				String result = mAuthAPI.getSecurityQuestion(mSelServer, mCommandResultController);
				securityQuestion = result;
				boolean error;
				if(securityQuestion == null)
					error = true;
				else
					error = false;

				// Loading is dismissed before either outcome is shown.
				progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
				String app_name = mContext.getResources().getString(R.string.qmanager);

				if (!error) {
					show2StepVerificationQuestionDlg(listener, serverNew, message);
				} else {
					String errorMessage = mContext.getResources().getString(R.string.failed_to_get_security_question);
					alarm(mNASLoginHandlerListener, errorMessage, R.string.confirm, true, mView);
				}
			}
		}.start();
	}

	/**
	 * Hooks subclasses supply: mailing a code, the authenticator app, two-step login, and the
	 * address-based login that every connector ends in.
	 */
	public abstract void sendSecurityCodeByMail(QBW_LoginStatusListener listener);
	public abstract boolean launchGoogleAuthenticator();
	public abstract boolean isGoogleAuthenticatorInstalled();
	public abstract boolean downloadGoogleAuthenticator();
	public abstract void NASLoginWithTwoStepVerification(final QBW_LoginStatusListener listener, final QCL_Server selectServer, final String message, final String securityCode, final int verify_type);
	public abstract void NASLogin(QBW_LoginStatusListener listener, final QCL_Server selectServer, final QCL_IPInfoItem obj);

	/**
	 * Station display name for known app packages; unknown packages or a null context give
	 * "station". It feeds the two-step install notice and the install progress texts.
	 */
	public String getStationNameByPackageName() {
		String stationName = "station";
		if (mContext != null) {
			String packageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
			if (packageName.equalsIgnoreCase("com.zendavel.qfile")) {
				stationName = mContext.getResources().getString(R.string.file_station);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qfilehd")) {
				stationName = mContext.getResources().getString(R.string.file_station);
			} else if (packageName.equalsIgnoreCase("com.fujitsu.nasexplorer")) {
				stationName = mContext.getResources().getString(R.string.file_station);
			} else if (packageName.equalsIgnoreCase("com.mynasapp.genericqfile")) {
				stationName = mContext.getResources().getString(R.string.file_station);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qmusic")) {
				stationName = mContext.getResources().getString(R.string.music_station);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qphoto")) {
				stationName = mContext.getResources().getString(R.string.photo_station);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qphotohd")) {
				stationName = mContext.getResources().getString(R.string.photo_station);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qsync")) {
				stationName = mContext.getResources().getString(R.string.qsync_station);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qmail")) {
				stationName = mContext.getResources().getString(R.string.qmail_agent);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qvideo")) {
				stationName = mContext.getResources().getString(R.string.video_station);
			} else if (packageName.equalsIgnoreCase("com.zendavel.com.qgetpro")) {
				stationName = mContext.getResources().getString(R.string.download_station);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qvrproclient")) {
				stationName = mContext.getResources().getString(R.string.surveillance_system);
			}
		}
		return stationName;
	}

	/**
	 * App display name for known packages, used as the title of the SSL and certificate prompts;
	 * empty for other packages or without a context.
	 */
	public final String getAppNameByPackageName() {
		String appName = "";
		if (mContext != null) {
			String packageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
			if (packageName.equalsIgnoreCase("com.zendavel.qfile")) {
				appName = mContext.getResources().getString(R.string.qfile);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qfilehd")) {
				appName = mContext.getResources().getString(R.string.qfilehd);
			} else if (packageName.equalsIgnoreCase("com.fujitsu.nasexplorer")) {
				appName = mContext.getResources().getString(R.string.qfile_fuijitsu);
			} else if (packageName.equalsIgnoreCase("com.mynasapp.genericqfile")) {
				appName = mContext.getResources().getString(R.string.qfile_generic);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qmusic")) {
				appName = mContext.getResources().getString(R.string.qmusic);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qphoto")) {
				appName = mContext.getResources().getString(R.string.qphoto);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qmanager")) {
				appName = mContext.getResources().getString(R.string.qmanager);
			} else if (packageName.equalsIgnoreCase("com.fujitsu.fujitsumanager")) {
				appName = mContext.getResources().getString(R.string.qmanager_fuijitsu);
			} else if (packageName.equalsIgnoreCase("com.mynasapp.genericqmanager")) {
				appName = mContext.getResources().getString(R.string.qmanager_generic);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qremote")) {
				appName = mContext.getResources().getString(R.string.qremote);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qphotohd")) {
				appName = mContext.getResources().getString(R.string.qphotohd);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qvideo")) {
				appName = mContext.getResources().getString(R.string.qvideo);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qsync")) {
				appName = mContext.getResources().getString(R.string.qsync);
			} else if (packageName.equalsIgnoreCase("com.zendavel.qmail")) {
				appName = mContext.getResources().getString(R.string.qmailclient);
			} else if (packageName.equalsIgnoreCase("com.zendavel.com.qgetpro")) {
				appName = mContext.getResources().getString(R.string.qget);
			}
		}
		return appName;
	}

	/**
	 * Required before getSecurityQuestion, which calls mAuthAPI.
	 */
	public void setAuthController(QBW_AuthenticationAPI authController) {
		this.mAuthAPI = authController;
	}

	/**
	 * Bound to the looper of the thread that creates this object, and every message is dropped
	 * unless that looper is the main one. The object must therefore be built on the main thread
	 * for any screen to appear; posting from worker threads is then fine.
	 */
	protected Handler progressDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (Looper.myLooper() != Looper.getMainLooper()) return;
            try {
                // Station name is resolved once per message for the texts below.
                String stationName = getStationNameByPackageName();
                switch (msg.what) {
                    // Connecting screen. It shows the server name and an other-connection button
                    // that rebuilds the method dialog; cancel and back stop the UDP search, cancel
                    // the controller, interrupt the login thread, remove mNewSession and report
                    // LOGIN_CANCEL.
                    case PROGRESS_DIALOG_SHOW: {
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                            mLoginDialog = null;
                        }
                        /** set progress dalog view **/
                        View view = View.inflate(mContext, R.layout.qbu_login_dialog, null);
                        /** set connect to textview **/
                        String sstr = mContext.getResources().getString(R.string.connect_to);
                        String str = String.format(sstr, mSelServer.getName());
                        mTextViewConnectTo = (TextView) view.findViewById(R.id.textView_Loading);
                        mTextViewConnectTo.setText(str);

                        /** set use other connection button **/
                        Button button = (Button) view.findViewById(R.id.button_UseOtherConnection);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                createConnectionDialog();
                            }
                        });

                        // Other connections are not offered when isTVRemoteByAuto() is true.
                        if (mSelServer != null && mSelServer.isTVRemoteByAuto()) {
                            button.setVisibility(View.GONE);
                        }

                        /** set cancel button **/
                        Button cancelButton = (Button) view.findViewById(R.id.button_Cancel);
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                stopUDPthread();
                                if (mCommandResultController != null) {
                                    mCommandResultController.cancel();
                                }
                                mLoginThread.interrupt();
                                if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                    mLoginDialog.dismiss();
                                    mLoginDialog = null;
                                }

                                if (mNewSession != null) {
                                    QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                }

                                mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        });

                        /** set connection type textview **/
                        mTextViewConnectionType = (TextView) view.findViewById(R.id.textView_ConnectionType);
                        // Starts at preparing until notifyConnectionTypeChange writes the current
                        // connection type.
                        mTextViewConnectionType.setText(mContext.getResources().getString(R.string.preparing));

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setOnKeyListener(new OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                                    stopUDPthread();
                                    if(mCommandResultController != null) mCommandResultController.cancel();
                                    mLoginThread.interrupt();
                                    if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                        mLoginDialog.dismiss();
                                        mLoginDialog = null;
                                    }

                                    if (mNewSession != null) {
                                        QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                    }
                                    mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        });
                        mLoginDialog = builder.setView(view).create();
                        // Outside touches do not close it; only its buttons and back end it.
                        mLoginDialog.setCanceledOnTouchOutside(false);
                        mLoginDialog.show();
                        break;
                    }

                    // Skips dismiss() while the activity is finishing, yet always clears the field
                    // so later screens start fresh.
                    case PROGRESS_DIALOG_DISMISS:
                        stopUDPthread();
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            try {
                                if (!((Activity) mContext).isFinishing()) {
                                    mLoginDialog.dismiss();
                                }
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                        mLoginDialog = null;
                        break;
                    // Enabling-station screen, neither cancelable nor closable by touch; the next
                    // message replaces it.
                    case PROGRESS_DIALOG_ENABLEING_STATION: {
                        if (mLoginDialog != null && mLoginDialog.isShowing()) {
                            mLoginDialog.dismiss();
                            mLoginDialog = null;
                        }
                        View vProgress = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);
                        /** set connect to textview **/
                        String sstr = mContext.getResources().getString(R.string.connect_to);
                        String str = String.format(sstr, mSelServer.getName());
                        final TextView textViewConnectTo = (TextView) vProgress.findViewById(R.id.textView_Loading);
                        textViewConnectTo.setText(str);

						sstr = mContext.getResources().getString(R.string.enabling_station);
						str = String.format(sstr, stationName);
						final TextView textViewConnectInfo = (TextView) vProgress.findViewById(R.id.textView_ConnectionType);
						textViewConnectInfo.setText(str);

						AlertDialog.Builder builderProgress = new AlertDialog.Builder(mContext);
						mLoginDialog = builderProgress.setView(vProgress).create();
						mLoginDialog.setCanceledOnTouchOutside(false);
						mLoginDialog.setCancelable(false);
						mLoginDialog.show();
						break;
					}
					// Enabling-web-server screen, with the same layout and lock-down as enabling
					// station but without the station name.
					case PROGRESS_DIALOG_ENABLEING_WEB_SERVER: {
						if (mLoginDialog != null && mLoginDialog.isShowing()) {
							mLoginDialog.dismiss();
							mLoginDialog = null;
						}
						View vProgress = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);
						/** set connect to textview **/
						String sstr = mContext.getResources().getString(R.string.connect_to);
						String str = String.format(sstr, mSelServer.getName());
						final TextView textViewConnectTo = (TextView) vProgress.findViewById(R.id.textView_Loading);
						textViewConnectTo.setText(str);

						str = mContext.getResources().getString(R.string.enabling_web);
						final TextView textViewConnectInfo = (TextView) vProgress.findViewById(R.id.textView_ConnectionType);
						textViewConnectInfo.setText(str);

						AlertDialog.Builder builderProgress = new AlertDialog.Builder(mContext);
						mLoginDialog = builderProgress.setView(vProgress).create();
						mLoginDialog.setCanceledOnTouchOutside(false);
						mLoginDialog.setCancelable(false);
						mLoginDialog.show();
						break;
					}
					// Generic loading screen, posted while the security question loads; the
					// connect-to line is hidden.
					case PROGRESS_DIALOG_SEND_REQUEST: {
						if (mLoginDialog != null && mLoginDialog.isShowing()) {
							mLoginDialog.dismiss();
							mLoginDialog = null;
						}
						View vProgress = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);
						/** set connect to textview **/
						String sstr = mContext.getResources().getString(R.string.connect_to);
						String str = String.format(sstr, mSelServer.getName());
						final TextView textViewConnectTo = (TextView) vProgress.findViewById(R.id.textView_Loading);
						textViewConnectTo.setText(str);
						textViewConnectTo.setVisibility(View.GONE);

						str = mContext.getResources().getString(R.string.loading);
						final TextView textViewConnectInfo = (TextView) vProgress.findViewById(R.id.textView_ConnectionType);
						textViewConnectInfo.setText(str);

						AlertDialog.Builder builderProgress = new AlertDialog.Builder(mContext);
						mLoginDialog = builderProgress.setView(vProgress).create();
						mLoginDialog.setCanceledOnTouchOutside(false);
						mLoginDialog.setCancelable(false);
						mLoginDialog.show();
						break;
					}
					// Installing screen: the connection-type line gets the installing text with
					// the station name and the status line starts at preparing. Back cancels it:
					// both install threads are interrupted and cleared, mNewSession is removed and
					// LOGIN_CANCEL goes through mLoginStatusListener.
					case PROGRESS_DIALOG_INSTALLING_STATION: {
						if (mLoginDialog != null && mLoginDialog.isShowing()) {
							mLoginDialog.dismiss();
							mLoginDialog = null;
						}

						String str = "";
						View vProgress = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);
						/** set connect to textview **/
						String sstr = mContext.getResources().getString(R.string.connect_to);
						str = String.format(sstr, mSelServer.getName());
						final TextView textViewConnectTo = (TextView) vProgress.findViewById(R.id.textView_Loading);
						if(textViewConnectTo != null)
							textViewConnectTo.setText(str);

						// sstr and str are reused: str ends as the installing text, sstr as the
						// preparing status.
						sstr = mContext.getResources().getString(R.string.installing_station);
						str = String.format(sstr, stationName);

						sstr = mContext.getResources().getString(R.string.installing_status_preparing);
						final TextView textViewConnectInfo = (TextView) vProgress.findViewById(R.id.textView_ConnectionType);
						if(textViewConnectInfo != null)
							textViewConnectInfo.setText(str);

						final TextView textViewStatus = (TextView) vProgress.findViewById(R.id.textView_Status);
						if(textViewStatus != null){
							textViewStatus.setText(sstr);
							textViewStatus.setVisibility(View.VISIBLE);
						}

						AlertDialog.Builder builderProgress = new AlertDialog.Builder(mContext);
						mLoginDialog = builderProgress.setView(vProgress).create();
						mLoginDialog.setCanceledOnTouchOutside(false);
						mLoginDialog.setCancelable(true);
						mLoginDialog.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if(mInstallStationThread != null) {
									mInstallStationThread.interrupt();
									mInstallStationThread = null;
								}

								if(mStartInstallStationThread != null) {
									mStartInstallStationThread.interrupt();
									mStartInstallStationThread = null;
								}

								QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
								mLoginStatusListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}
						});
						mLoginDialog.show();
						break;
					}

					// Refreshes the status line of the dialog already showing and does nothing
					// when none shows. Codes 2 to 5 pick a text, 3 and 5 insert the controller's
					// progress value, and other codes leave the line unchanged.
					case PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS: {
						if (mLoginDialog != null && mLoginDialog.isShowing()) {
							String str = "";
							final TextView textViewStatus = (TextView) mLoginDialog.findViewById(R.id.textView_Status);
							if(textViewStatus != null && mCommandResultController != null){
								textViewStatus.setVisibility(View.VISIBLE);
								switch (mCommandResultController.getStationInstallStatus()) {
									case 2:
										str = mContext.getResources().getString(R.string.installing_status_preparing);
										textViewStatus.setText(str);
										break;
									case 3: {
										str = mContext.getResources().getString(R.string.installing_status_downloading);
										str = String.format(str, mCommandResultController.getStationDownloadingProgress());
										textViewStatus.setText(str);
										break;
									}
									case 4:
										str = mContext.getResources().getString(R.string.dialogProcessing);
										textViewStatus.setText(str);
										break;
									case 5: {
										str = mContext.getResources().getString(R.string.installing_status_installing);
										str = String.format(str, mCommandResultController.getStationInstallingProgress());
										textViewStatus.setText(str);
										break;
									}
									default:
										break;
								}
							}
						}
						break;
					}

					// Volume picker. Labels are added in getVolumeInfoArrayList order, so a
					// clicked position indexes the same list in
					// ListViewVolumeListOnItemClickListener. Cancel removes mNewSession and
					// reports LOGIN_CANCEL through the forwarding listener.
					case PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME: {
						if (mLoginDialog != null && mLoginDialog.isShowing()) {
							mLoginDialog.dismiss();
							mLoginDialog = null;
						}

						View vProgress = View.inflate(mContext, R.layout.qbu_volume_select_install_station_dialog, null);
						ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1);
						TextView select_volume = (TextView) vProgress.findViewById(R.id.select_volume);

						ArrayList volumeArray = mCommandResultController.getVolumeInfoArrayList();
						for (Iterator iter = volumeArray.iterator(); iter.hasNext(); ) {
							QCL_VolumeInfo volumeInfo = (QCL_VolumeInfo) iter.next();
							arrayAdapter.add(volumeInfo.getVolumeLabel());
						}

						String sstr = mContext.getResources().getString(R.string.select_volume_to_install_station);
						String connectLable = String.format(sstr, stationName);
						select_volume.setText(connectLable);

						ListView volumeListView = (ListView)vProgress.findViewById(R.id.listView_Volume_list);
						volumeListView.setAdapter(arrayAdapter);
						volumeListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
						volumeListView.setOnItemClickListener(new ListViewVolumeListOnItemClickListener());

						Button cancelButton = (Button) vProgress.findViewById(R.id.button_Cancel);
						cancelButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (mNewSession != null) {
									QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
								}
								mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
								if (mLoginDialog != null && mLoginDialog.isShowing()) {
									mLoginDialog.dismiss();
									mLoginDialog = null;
								}
							}
						});

						AlertDialog.Builder builderProgress = new AlertDialog.Builder(mContext);
						mLoginDialog = builderProgress.setView(vProgress).create();
						mLoginDialog.setCanceledOnTouchOutside(false);
						mLoginDialog.setCancelable(false);
						mLoginDialog.show();

						break;
					}

					// Fetching-volumes screen, neither cancelable nor closable by touch.
					case PROGRESS_DIALOG_SUPPORT_SELECT_VOLUME: {
						if (mLoginDialog != null && mLoginDialog.isShowing()) {
							mLoginDialog.dismiss();
							mLoginDialog = null;
						}
						View vProgress = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);
						final TextView textViewConnectInfo;
						/** set connect to textview **/
						String sstr = mContext.getResources().getString(R.string.connect_to);
						String str = String.format(sstr, mSelServer.getName());
						final TextView textViewConnectTo = (TextView) vProgress.findViewById(R.id.textView_Loading);
						textViewConnectTo.setText(str);

						str = mContext.getResources().getString(R.string.get_volume_installing_station);
						textViewConnectInfo = (TextView) vProgress.findViewById(R.id.textView_ConnectionType);
						textViewConnectInfo.setText(str);

						AlertDialog.Builder builderProgress = new AlertDialog.Builder(mContext);
						mLoginDialog = builderProgress.setView(vProgress).create();
						mLoginDialog.setCanceledOnTouchOutside(false);
						mLoginDialog.setCancelable(false);
						mLoginDialog.show();
							break;
						}

					// Screen the install poller posts when an install is already running; same
					// content and cancel handling as PROGRESS_DIALOG_INSTALLING_STATION.
					case PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION: {
						if (mLoginDialog != null && mLoginDialog.isShowing()) {
							mLoginDialog.dismiss();
							mLoginDialog = null;
						}

						String str = "";
						View vProgress = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);
						/** set connect to textview **/
						String sstr = mContext.getResources().getString(R.string.connect_to);
						str = String.format(sstr, mSelServer.getName());
						final TextView textViewConnectTo = (TextView) vProgress.findViewById(R.id.textView_Loading);
						if(textViewConnectTo != null)
							textViewConnectTo.setText(str);

						// set installing info.
						sstr = mContext.getResources().getString(R.string.installing_station);
						str = String.format(sstr, stationName);

						sstr = mContext.getResources().getString(R.string.installing_status_preparing);
						final TextView textViewConnectInfo = (TextView) vProgress.findViewById(R.id.textView_ConnectionType);
						if(textViewConnectInfo != null)
							textViewConnectInfo.setText(str);

						final TextView textViewStatus = (TextView) vProgress.findViewById(R.id.textView_Status);
						if(textViewStatus != null){
							textViewStatus.setText(sstr);
							textViewStatus.setVisibility(View.VISIBLE);
						}

						AlertDialog.Builder builderProgress = new AlertDialog.Builder(mContext);
						mLoginDialog = builderProgress.setView(vProgress).create();
						mLoginDialog.setCanceledOnTouchOutside(false);
						mLoginDialog.setCancelable(true);
						mLoginDialog.setOnCancelListener(new OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if(mInstallStationThread != null) {
									mInstallStationThread.interrupt();
									mInstallStationThread = null;
								}

								if(mStartInstallStationThread != null) {
									mStartInstallStationThread.interrupt();
									mStartInstallStationThread = null;
								}

								QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
								mLoginStatusListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
							}

						});
						mLoginDialog.show();
						break;
					}
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}
	};

	/**
	 * Install and enable hooks called by the confirm dialogs, the install poller and the volume
	 * list.
	 */
	abstract public void getVolumeForInstallStation(int stationStatus, boolean showErrorMsg, boolean reLogin, QBW_LoginStatusListener loginStatusListener);
	abstract public void enableStation(QBW_LoginStatusListener listener);
	abstract public void installStation(int stationStatus, boolean showErrorMsg, boolean reLogin, QBW_LoginStatusListener loginStatusListener, String volumeNumber);
	abstract public void enableWebServer(QBW_LoginStatusListener listener);

	/**
	 * Connects through the clicked row's connector. When the password is not remembered ("0") or
	 * the username is empty it opens the credentials editor first; otherwise it connects, then
	 * posts DISMISS, which closes the method dialog.
	 */
	class ListViewLoginMethodsOnItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions past the map are ignored, so a row without a connector does nothing.
			if (position < mSelectMap.size()) {
				//check editUserPassword dialog popup or doSelectConnectType.connect();
				if(mSelServer.getDoRememberPassword().equals("0") || mSelServer.getUsername().isEmpty()){
					//password not remembered or username is empty
					showEditUserPsDlg(mSelectMap.get(position));
				}
				else{
					DebugLog.log("mSelectMap.get(position).connect()");
					mSelectMap.get(position).connect();
					progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
				}
			}
		}
	}

	/**
	 * Records the clicked volume's number, empty when the position is out of range, and starts
	 * installStation with status 0, no flags and mLoginStatusListener.
	 */
	class ListViewVolumeListOnItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < mCommandResultController.getVolumeInfoArrayList().size()) {
				mSelectVolumeNo = mCommandResultController.getVolumeInfoArrayList().get(position).getVolumeNumber();
			}
			else{
				mSelectVolumeNo = "";
			}

			installStation(0, false, false, mLoginStatusListener, mSelectVolumeNo);
		}
	}

	/**
	 * Forwards results and the two-step and SSL notices to mLoginListener, shows information as
	 * toasts and connection types on the connecting screen; login start and end are ignored.
	 */
	class LoginServerStatusListener implements QBW_LoginStatusListener {
		@Override
		public void loginFinished(int loginResult, QCL_Session newSession, QBW_CommandResultController commandResultController) {
			if (mLoginListener != null) mLoginListener.loginFinished(loginResult, newSession, commandResultController);
		}

		@Override
		public void sendInformation(final String message) {
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DebugToast.show(mContext, message, Toast.LENGTH_SHORT);
				}
			});
		}

		@Override
		public void notifyConnectionTypeChange(final String message) {
			// Skips a message equal to the last one; the field is updated either way.
			if (!lastDisplayMessage.equals(message)) {
				((Activity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mTextViewConnectionType != null && message != null) {
							// the longer key goes first so it is not split by the shorter one
							String displayMsg = message.replace("my_qnap_cloud_link_retry", mContext.getString(R.string.str_connect_via_cloudlink))
									.replace("my_qnap_cloud_link", mContext.getString(R.string.str_connect_via_cloudlink));
							mTextViewConnectionType.setText(displayMsg);
							DebugToast.show(mContext, displayMsg, Toast.LENGTH_SHORT);
						}
					}
				});
			}
			lastDisplayMessage = message;
		}

		@Override
		public void notifyTwoStepVerification(boolean isShow) {
			if (mLoginListener != null) mLoginListener.notifyTwoStepVerification(isShow);
		}

		@Override
		public void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem devObj) {

		}

		@Override
		public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem devObj) {

		}

		@Override
		public void updateServerAsForceSSL(QCL_Server server) {
			if (mLoginListener != null) mLoginListener.updateServerAsForceSSL(server);
		}

		/**
		 * Warns on low battery when not charging; any non-empty value but "0" counts as charging.
		 * Example: "15" gives the remaining-charge warning, "5" the no-copy warning, an empty
		 * value counts as 0 and also gives it, and 21 or more gives nothing. Non-numbers are
		 * logged.
		 */
		@Override
		public void notifyBatteryInfo(final String batteries, final String isCharging) {
			try {
				int battery = 0;
				boolean charging = false;
				if(batteries != null && !batteries.equals(""))
					battery = Integer.parseInt(batteries);

				if(isCharging != null && !isCharging.equals(""))
					charging = (isCharging.equals("0") ? false : true);

				if(charging == false && mContext != null){
					if(battery <= 20 && battery > 7){
						QBU_DialogManagerV2.showMessageDialog(mContext, mContext.getString(R.string.low_battery_please_connect_your_charger) , String.format(mContext.getString(R.string.battery_remaining), batteries));
					}
					else if(battery <= 7 ){
						QBU_DialogManagerV2.showMessageDialog(mContext, mContext.getString(R.string.low_battery_please_connect_your_charger), mContext.getString(R.string.you_cannot_copy_or_upload_when_there_is_less_than_7_of_battery_remaining));
					}
				}
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}
	}

	/**
	 * Each connector records its own priority code on mSelServer when remember-first-priority is
	 * on, builds an address item and calls NASLogin with its listener. With auto port the item
	 * comes from the address and server port; otherwise QCL_LoginUtil.getConnetItem builds it with
	 * hostFullName.
	 */
	protected class doConnectDDNS implements QBW_NASLoginHandlerV2.doSelectConnectType {
		LoginServerStatusListener listener;
		String mConnectIP = "";

		public doConnectDDNS(LoginServerStatusListener listener, String connectIP) {
			this.mConnectIP = connectIP;
			this.listener = listener;
		}

		public void connect() {
			if(mSelServer.isRememberLoginFirstPriority()) {
				// This connector's priority code is 7.
				mSelServer.setLoginFirstPriority(7);
			}
			QCL_IPInfoItem devObj = null;
			if (mSelServer.isUseAutoPort()) {
				devObj = new QCL_IPInfoItem(mConnectIP, mSelServer.getPort(),
						-1, 7,
						2, true, false);
			} else {
				devObj = QCL_LoginUtil.getConnetItem(mSelServer,
						hostFullName, mConnectIP, true,
						7, false);
			}

			NASLogin(listener, mSelServer, devObj);
		}
	}

	/**
	 * Same pattern with priority code 3; used for cloud-name rows and cloud-name retries.
	 */
	class doConnectmyqnapcloud implements  QBW_NASLoginHandlerV2.doSelectConnectType {
		String connectIP = "";
		LoginServerStatusListener listener;

		public doConnectmyqnapcloud(LoginServerStatusListener listener, String value) {
			connectIP = value;
			this.listener = listener;
		}

		public void connect() {
			if(mSelServer.isRememberLoginFirstPriority()) {
				mSelServer.setLoginFirstPriority(3);
			}
			QCL_IPInfoItem devObj = null;
			if (mSelServer.isUseAutoPort()) {
				devObj = new QCL_IPInfoItem(connectIP, mSelServer.getPort(),
						-1, 3,
						2, true, false);
			} else {
				devObj = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP,
						true,
						3, false);
			}
			NASLogin(listener, mSelServer, devObj);
		}
	}

	/**
	 * Same pattern with priority code 2, for WAN IP rows.
	 */
	protected class doConnectExternal implements QBW_NASLoginHandlerV2.doSelectConnectType {
		String connectIP = "";
		LoginServerStatusListener listener;

		public doConnectExternal(LoginServerStatusListener listener, String value) {
			connectIP = value;
			this.listener = listener;
		}

		public void connect() {
			if(mSelServer.isRememberLoginFirstPriority()){
				mSelServer.setLoginFirstPriority(2);
			}
			QCL_IPInfoItem devObj = null;
			if (mSelServer.isUseAutoPort()) {
				devObj = new QCL_IPInfoItem(connectIP, mSelServer.getPort(),
						-1, 2,
						2, true, false);
			} else {
				devObj = QCL_LoginUtil.getConnetItem(mSelServer,
						hostFullName, connectIP, true,
						2, false);
			}

			NASLogin(listener, mSelServer, devObj);
		}
	}

	/**
	 * Priority code 0 and a null item, leaving the address choice to NASLogin.
	 */
	protected class doConnectHost implements QBW_NASLoginHandlerV2.doSelectConnectType {
		LoginServerStatusListener listener;
		String mConnectIP = "";

		public doConnectHost(LoginServerStatusListener listener, String connectIP) {
			this.mConnectIP = connectIP;
			this.listener = listener;
		}

		public void connect() {
			if(mSelServer.isRememberLoginFirstPriority()){
				mSelServer.setLoginFirstPriority(0);
			}
			QCL_IPInfoItem devObj = null;
			NASLogin(listener, mSelServer, devObj);
		}
	}

	/**
	 * Priority code 1; unlike the others it passes true as the last getConnetItem argument.
	 */
	protected class doConnectLanIP implements  QBW_NASLoginHandlerV2.doSelectConnectType {
		String connectIP = "";
		LoginServerStatusListener listener;

		public doConnectLanIP(LoginServerStatusListener listener, String value) {
			connectIP = value;
			this.listener = listener;
		}

		public void connect() {
			if(mSelServer.isRememberLoginFirstPriority()){
				mSelServer.setLoginFirstPriority(1);
			}
			QCL_IPInfoItem devObj = null;
			if (mSelServer.isUseAutoPort()) {
				devObj = new QCL_IPInfoItem(connectIP, mSelServer.getPort(),
						-1, 1,
						1, true, false);
			} else {
				devObj = QCL_LoginUtil.getConnetItem(mSelServer,
						hostFullName, connectIP, true,
						1, true);
			}

			NASLogin(listener, mSelServer, devObj);
		}
	}

	/**
	 * Priority code 4. It logs in with the cloud-link placeholder address and an empty port, then
	 * clears mLoginTryTutkOnly after NASLogin returns.
	 */
	class doConnectTUTK implements QBW_NASLoginHandlerV2.doSelectConnectType{
		LoginServerStatusListener listener;

		public doConnectTUTK(LoginServerStatusListener listener){
			this.listener = listener;
		}

		public void connect() {
			if(mSelServer.isRememberLoginFirstPriority()){
				mSelServer.setLoginFirstPriority(4);
			}
			QCL_IPInfoItem devObj = new QCL_IPInfoItem("my_qnap_cloud_link_retry", "", -1, 4, 3, true, false);

			NASLogin(listener, mSelServer, devObj);
			mLoginTryTutkOnly = false;
		}
	}

	/**
	 * No priority change; NASLogin gets a blank address item.
	 */
	class doAutoConnect implements QBW_NASLoginHandlerV2.doSelectConnectType{
		LoginServerStatusListener listener;

		public doAutoConnect(LoginServerStatusListener listener){
			this.listener = listener;
		}

		public void connect() {
			NASLogin(listener, mSelServer, new QCL_IPInfoItem());
		}
	}
}
