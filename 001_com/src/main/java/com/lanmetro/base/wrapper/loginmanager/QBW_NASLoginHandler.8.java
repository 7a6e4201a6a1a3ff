package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_LoginHelper;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.search.udpsearch.QCL_UDPControllPoint;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import java.util.Map;

/**
 * Runs logins against a NAS and, for local servers, a UDP search alongside. The state is held in
 * fields shared by the login worker thread and the UI thread, so each new login overwrites the
 * previous one's server, listener and IP info.
 */
public class QBW_NASLoginHandler {

	private Thread mLoginThread = null;
	private Handler mParsePacketHandler = null;
	private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController(true);
	private View mView = null;
	private Context mContext = null;
	private QCL_Server mSelServer = null;
	private QCL_Session mNewSessionTwoStepVerification = null;
	private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
	private QBW_LoginStatusListener mLoginListener = null;
	private Handler mHandler = new Handler();
	private QCL_UDPControllPoint mUDPControllPoint = null;
	private long mStartTime = 0;
	private long mEndTime = 0;
	private QCL_IPInfoItem mIPInfoItem = null;
	private boolean mLoginTryTutkOnly = false;

	/**
	 * Posted with a 30 s delay when a UDP search starts, so the search is stopped even if no
	 * packet ever arrives.
	 */
	private Runnable waitResultRunnable = new Runnable() {
		@Override
		public void run() {
			stopUDPthread();
		}
	};

	public static class Builder {
		private Context context = null;
		private QBW_AuthenticationAPI authAPI = null;
		private int launchFrom = 1;
		private int buildOemType = 1;
		boolean supportRedirect = false;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI authAPI) {
			this.authAPI = authAPI;
			return this;
		}

		public Builder setOemType(int buildOemType) {
			this.buildOemType = buildOemType;
			return this;
		}

		public Builder setLaunchBehavior(int launchFrom) {
			this.launchFrom = launchFrom;
			return this;
		}

		public Builder setSupportRedirect(boolean supportRedirect) {
			this.supportRedirect = supportRedirect;
			return this;
		}

		public QBW_NASLoginHandler create() {
			return new QBW_NASLoginHandler(this);
		}
	}

	private class doConnectTUTK implements doSelectConnectType {

		LoginServerStatusListener listener;

		public doConnectTUTK(LoginServerStatusListener listener) {
			this.listener = listener;
		}

		@Override
		public void connect() {

			// The TUTK path sets the remember flag first, so from NASLoginWithTUTK the priority is
			// always forced to 4 before connecting.
			if (mSelServer.isRememberLoginFirstPriority()) {
				mSelServer.setLoginFirstPriority(4);
			}
			// re-connect through the cloud link channel with a new IP info item
			QCL_IPInfoItem ipInfoItem = new QCL_IPInfoItem(
					"my_qnap_cloud_link_retry",
					"", -1, 4, 3, true, false);
			NASLogin(listener, mSelServer, ipInfoItem);
			// The TUTK-only flag is true only while NASLogin runs from this path, and is cleared
			// once that call returns.
			mLoginTryTutkOnly = false;
		}
	}

	public void NASLoginWithTUTK(QBW_LoginStatusListener pLoginListener, QCL_Server pServer, QCL_IPInfoItem ipInfo) {
		try {
			pServer.setRememberLoginFirstPriority(true);
			mSelServer = pServer;
			mLoginListener = pLoginListener;
			mIPInfoItem = ipInfo;
			mLoginTryTutkOnly = true;
			// Connects with the handler's own listener; the caller's listener is kept in
			// mLoginListener instead.
			doSelectConnectType doConnect = new doConnectTUTK(this.mNASLoginHandlerListener);
			doConnect.connect();
		} catch (Exception e) {
			// Stops any UDP search left running so a failed attempt does not keep one alive.
			DebugLog.log(e);
			if (mUDPControllPoint != null)
				mUDPControllPoint.asyncStop();
		}
	}

	public void NASLoginWithUDP(QBW_LoginStatusListener pLoginListener, QCL_Server pServer, QCL_IPInfoItem ipInfo) {
		mLoginListener = pLoginListener;
		mIPInfoItem = ipInfo;
		// Hands the internal listener down; the caller's listener and IP info are stored first so
		// later callbacks can reach them.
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
	 * Starts a UDP search only when the server has a MAC0, at least one non-empty local IP, and
	 * the connective type is 2. Any other case leaves the login running without a search.
	 */
	private void checkMACandUDP(QCL_Server pServer) {

		try {
			if (!pServer.getMAC0().isEmpty()) {
				String LocalIP = "";
				if (pServer.getLocalIP().size() > 0) {
					// Keeps the first non-empty value in the map's iteration order; entries with
					// empty values are passed over.
					for (Map.Entry<String, String> entry : pServer.getLocalIP().entrySet()) {
						if (LocalIP.isEmpty())
							LocalIP = entry.getValue();
					}
				}

				if (!LocalIP.equals("")) {
					if (QCL_NetworkCheck.getConnectiveType() == 2) {
						// Stops the previous search and drops its pending packet messages so only
						// one search feeds the handler.
						if (mUDPControllPoint != null) {
							mUDPControllPoint.asyncStop();
						}
						if (mParsePacketHandler != null) {
							mParsePacketHandler.removeMessages(0);
						}
						mUDPControllPoint = new QCL_UDPControllPoint();
						mUDPControllPoint.asyncStart(mUDPPacketReceivedEvent);
						// 30 * 1000 ms = 30 s until waitResultRunnable stops the search.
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
	 * Checks the two-step code or answer on a worker thread. Message 5 goes out before the thread
	 * starts and message 2 after the session call. Failure dialogs need mContext to be an
	 * Activity.
	 */
	public void NASLoginWithTwoStepVerification(final LoginServerStatusListener listener, final QCL_Server server,
		final String mainCLSID, final String data, final int verifyBy) {

		progressDialogHandler.sendEmptyMessage(5);

		mCommandResultController.setCallByUi(true);
		mLoginThread = new Thread() {

			public void run() {
				mCommandResultController.resetCancel();
				mCommandResultController.setErrorCode(2);
				// verifyBy 1 sends a security code; any other value sends the answer to a security
				// question.
				if (verifyBy == 1) {
					mCommandResultController.setSecurityCode(data);
				} else {
					mCommandResultController.setSecurityAnswer(data);
				}
				mCommandResultController.resetCancel();
				mNewSessionTwoStepVerification = QBW_SessionManager.getSingletonObject().acquireSessionTwoStepVerification(mSelServer, mCommandResultController, verifyBy);
				progressDialogHandler.sendEmptyMessage(2);
				mEndTime = System.currentTimeMillis();
				String connectType = QCL_PrivacyUtil.getLoginErrorResultString(mCommandResultController.getErrorCode());

				DebugLog.log("mNewSessionTwoStepVerification sid = " + mNewSessionTwoStepVerification.getSid());
				int ErrorCode = mCommandResultController.getErrorCode();
				// Success needs a non-null session with a non-empty sid. The return skips the
				// failure analytics below.
				if (mNewSessionTwoStepVerification != null && mNewSessionTwoStepVerification.getSid().length() > 0) {
					listener.loginFinished(50, mNewSessionTwoStepVerification, mCommandResultController);
					DebugLog.log("[Analysis] Login time: " + (mEndTime - mStartTime) + "ms");
					mCommandResultController.setLoginProcessTime(mEndTime - mStartTime);
					// The session's server is preferred for the model name, falling back to the
					// server passed in.
					QCL_Server tmps = mNewSessionTwoStepVerification.getServer() != null ? mNewSessionTwoStepVerification.getServer() : server;
					if (tmps != null) {
						QCL_PrivacyUtil.addLoginProcessAnalytics(mContext, mStartTime, mEndTime, QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mNewSessionTwoStepVerification.getServerHost())), "Success", "", server.getUniqueID(), server.isUseAutoPort(), mNewSessionTwoStepVerification.getFirmwareVersion(), tmps.getDisplayModelName(), "UI", server.isSSL());
					}
					return;
				}
				{
					// for special error code, we should handle it differently
					if (ErrorCode == 74) {
						// Error 74 retries through the UDP login path with the stored server and
						// IP info.
						NASLoginWithUDP(listener, mSelServer, mIPInfoItem);
					} else if (isStationNotEnableInstall(ErrorCode)) {
						String stationName = getStationNameByPackageName();
						// Codes not listed here pass isStationNotEnableInstall but show nothing.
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
						String errorMsg = mContext.getResources().getString(R.string.str_isadmin_error);
						alarm(listener, errorMsg, R.string.dismiss, true, mView);
					} else if (ErrorCode == 132) {
						alarmQtscloudLicenseInvailed(listener, true, mView);
					} else {
						((Activity) mContext).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								
								if (verifyBy == 1) {
									String msg = mContext.getResources().getString(R.string.incorrect_security_code_please_try_again);
									new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// A wrong code goes back to the code dialog.
											show2StepVerificationDlg(listener, server, mainCLSID);
										}

									}).setCancelable(false).create().show();
								} else {
									// Both values are numeric strings. Once the count reaches the
									// limit, the user is sent back to the code dialog instead of
									// the question dialog.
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
				// Failure analytics are recorded for every non-success branch, including the error
				// 74 retry. A "Login Error" result is reported as "Two Step Error".
				if (server != null) {
					String connectResult = connectType;;
					if (connectType.equals("Login Error")) {
						connectResult = "Two Step Error";
					}
					QCL_PrivacyUtil.addLoginProcessAnalytics(mContext, mStartTime, mEndTime,  QBW_LoginHelper.getConnectType(QCL_PrivacyUtil.getIPConnectType(mCommandResultController.getLastConnectionIP())), "Failure", connectResult, server.getUniqueID(), server.isUseAutoPort(), server.getFWversion(), server.getDisplayModelName(), "UI", server.isSSL());
				}
			}

		};
		mLoginThread.start();
	}


}
