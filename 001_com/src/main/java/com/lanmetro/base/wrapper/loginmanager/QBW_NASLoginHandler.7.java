package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_WakeOnLan;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class QBW_NASLoginHandler {
	private AlertDialog mLoginDialog = null;
	/**
	 * A single controller is passed to every loginFinished call made by this handler.
	 */
	private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController(true);
	private Context mContext = null;
	private QCL_Session mNewSession = null;
	private boolean mIsUserNamePasswordError = false;
	private AlertDialog mLoginErrorAlertDlg = null;
	private AlertDialog mQidSuggestLoginDialog = null;
	/**
	 * Defaults when unset: launch behavior 1, OEM type 1, no redirect, no authentication API.
	 */
	public static class Builder{
		private Context context = null;
		private QBW_AuthenticationAPI authAPI = null;
		private int launchFrom = 1;
		private int buildOemType = 1;
		boolean supportRedirect = false;
		public Builder(Context context){
			this.context = context;
		}
		public Builder setQBW_AuthenticationAPI(QBW_AuthenticationAPI authAPI){
			this.authAPI = authAPI;
			return this;
		}
		public Builder setOemType(int oemType){
			this.buildOemType = oemType;
			return this;
		}
		public Builder setLaunchBehavior(int launchBehavior){
			this.launchFrom = launchBehavior;
			return this;
		}
		public Builder setSupportRedirect(boolean supportRedirect){
			this.supportRedirect = supportRedirect;
			return this;
		}
		/**
		 * Each call builds a new handler from the builder's current values.
		 */
		public QBW_NASLoginHandler create(){
			return new QBW_NASLoginHandler(this);
		}
	}
	protected void showCloudServerErrorConfirmDlg(final LoginServerStatusListener listener, final QCL_Server serverNew)
	{	
		// Demo sites always get the demo-site dialog instead, and this method shows nothing else.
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
							// Dismissing with OK reports 52, the same code the other dialogs use
							// for back and cancel.
							listener.loginFinished(52, mNewSession, mCommandResultController);
						}
						
					}
				});
									
											
								
				
				mQidSuggestLoginDialog = builder.create();
				mQidSuggestLoginDialog.show();

			}
		});	
	}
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
					button_UseOtherConnection.setOnClickListener(new View.OnClickListener()
					{						
						@Override
						public void onClick(View arg0)
						{
							// mLoginErrorAlertDlg is assigned below before show(), so it is set by
							// the time any button in this view can be clicked.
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
							
							// mIsUserNamePasswordError is read at click time, not when the dialog
							// is built: true reports 54, false reports 53.
							if(listener!=null)
								if(mIsUserNamePasswordError)
									listener.loginFinished(54, newSession, mCommandResultController);
								else
									listener.loginFinished(53, newSession, mCommandResultController);
						}
					});
					Button button_Save_anyway = (Button)v.findViewById(R.id.button_Save_anyway);
					// This dialog never offers the save option; only the edit-mode dialog can show
					// it.
					button_Save_anyway.setVisibility(View.GONE);
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								
					builder.setTitle(R.string.connection_failure);
									
					
					// Back does not cancel this dialog, so the key listener below is what reports
					// 52 on back.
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
									listener.loginFinished(52, mNewSession, mCommandResultController);
							}
							// Returning false leaves the key event to the dialog's default
							// handling.
							return false;
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() 	
					{
						
						@Override
						public void onCancel(DialogInterface dialog) 
						{
							dialog.dismiss();
							listener.loginFinished(52, mNewSession, mCommandResultController);
						}
					});
									
					//if com.zendavel.qmanager wake on lan button will show
					if(QCL_HelperUtil.getVlinkAppPackageName(mContext).equalsIgnoreCase("com.zendavel.qmanager")){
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
										// Each MAC is parsed in its own try, so one bad entry is
										// logged and skipped without dropping the rest.
										final ArrayList<byte[]> wolMacList = new ArrayList<byte[]>();
										try{
											if(serverNew.getMAC0().length() >= 0)
												wolMacList.add(QCL_QNAPCommonResource.getMacBytes(serverNew.getMAC0()));
										}catch(Exception ex){DebugLog.log(ex);}
										for(int i=0; i<serverNew.getMacList().size(); i++){
											try{
												wolMacList.add(QCL_QNAPCommonResource.getMacBytes((String)serverNew.getMacList().get(i)));
											}catch(Exception ex){DebugLog.log(ex);}
										}
										// The packets are sent on a new thread, since Android
										// rejects network calls on the main thread.
										new Thread(new Runnable()
										{
											@Override
											public void run()
											{
												try{
													QCL_WakeOnLan wakeOnLan = new QCL_WakeOnLan();
													// Each click sends 5 rounds of 2 calls, so wakeUp
													// runs 10 times over the same list.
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
										
										// The dialog closes at once, without waiting for the
										// sending thread, and loginFinished is not called on this
										// path.
										mLoginErrorAlertDlg.dismiss();
									}catch(Exception ex){
										DebugLog.log(ex);
									}
								}
							});
						}
					}
								
					// The view holding the buttons above is attached here; the buttons' dismiss
					// calls go to this dialog.
					mLoginErrorAlertDlg = builder.setView(v).create();
					mLoginErrorAlertDlg.show();
				}catch(Exception ex){
					DebugLog.log("Exception: " + ex.toString());
				}
			}});
	}
	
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
										listener.loginFinished(52, mNewSession, mCommandResultController);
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
							// Any key event reports 52 here, not only back; back also dismisses
							// the dialog.
							if(listener!=null) {
								listener.loginFinished(52, mNewSession, mCommandResultController);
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
	 * Unlike most dialogs in this class, this one is not posted through runOnUiThread.
	 */
	protected void showUsernamePasswordErrorDlg(final LoginServerStatusListener listener, final QCL_Server serverNew, final boolean showQID)
	{	
		CharSequence[] sequences = {  	mContext.getResources().getString(R.string.edit_user_pwd)};
		CharSequence[] sequences2 = {  	mContext.getResources().getString(R.string.edit_user_pwd),
										mContext.getResources().getString(R.string.qid_signin)};
		String msg;
		if(showQID){
			// The two strings are joined with an HTML line break.
			msg = mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid)+"<br>"+
					  mContext.getResources().getString(R.string.what_is_qid);
		}
		else{
			msg = mContext.getResources().getString(R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid);
			// Without QID only the edit option is listed, so which is always 0 and the QID case
			// never runs.
			sequences2 = sequences;
		}
		try{
			QBU_DialogManagerV2.showChoiceDialog(mContext, mContext.getResources().getString(R.string.connection_failure), 
					msg, showQID, sequences2 , new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Choice 0 opens the edit dialog; choice 1 (QID sign-in) reports 60 with a
						// session holding serverNew.
						switch (which) 
						{
							case 0:
								showEditUserPsdDlg(listener, serverNew);
								break;

							case 1:
								QCL_Session newSession = new QCL_Session();
								newSession.setServer(serverNew);		
								if(listener!=null)
									listener.loginFinished(60, newSession, mCommandResultController);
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
							listener.loginFinished(52, mNewSession, mCommandResultController);
						return false;
					}
				}, false, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if(listener!=null)
							listener.loginFinished(52, mNewSession, mCommandResultController);
					}
				});
		}catch(Exception ex){
			DebugLog.log("Exception: " + ex.toString());
		}
	}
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
									listener.loginFinished(52, mNewSession, mCommandResultController);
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
										// Any key event reports 52 here, not only back; back also
										// dismisses the dialog.
										if(listener!=null) {
											listener.loginFinished(52, mNewSession, mCommandResultController);
										}
										return false;
									}
								});
								builder.create().show();
			}});
	}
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
		
		// The first test uses the vlink package name, the second mContext's own package name.
		if(packageName.equalsIgnoreCase("com.zendavel.qmail") || mContext.getPackageName().equalsIgnoreCase("com.zendavel.qsyncpro")){			
			// For these apps the save option is dropped: with QID only edit and QID sign-in
			// remain, without QID only edit.
			sequencesQidWithOtherConnect = sequencesQidCloudOnly;
			if(!showQID)
				sequencesOtherConnect = sequences;
		}

		QBU_DialogManagerV2.showChoiceDialog(mContext, mContext.getResources().getString(R.string.connection_failure), 
			msg, showQID, showQID?sequencesQidWithOtherConnect:sequencesOtherConnect, new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// Each result carries a new session holding serverNew so the listener knows which
				// server was being edited.
				QCL_Session newSession = new QCL_Session();
				newSession.setServer(serverNew);
				// Without QID: 0 reports 54, 1 reports 55. With QID: 0 reports 54, 1 reports 60, 2
				// reports 55. The order must match the lists above.
				if(!showQID){
					switch (which) 
					{
						case 0:
							if(listener!=null)
								listener.loginFinished(54, newSession, mCommandResultController);
							break;
						case 1:
							if(listener!=null)
								listener.loginFinished(55, newSession, mCommandResultController);
							break;				
						default:
							break;
					}
				}else{
					switch (which) 
					{
						case 0:
							if(listener!=null)
								listener.loginFinished(54, newSession, mCommandResultController);
							break;
						case 1:
							if(listener!=null)
								listener.loginFinished(60, newSession, mCommandResultController);
							break;
						case 2:
							if(listener!=null)
								listener.loginFinished(55, newSession, mCommandResultController);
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
				// Any key event reports 52, not only back.
				if(listener!=null)
					listener.loginFinished(52, mNewSession, mCommandResultController);
				return false;
			}
		}, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(listener!=null)
					listener.loginFinished(52, mNewSession, mCommandResultController);
			}
		});
	}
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
				// This dialog offers no switch to another connection, only edit and, for some
				// apps, save.
				button_UseOtherConnection.setVisibility(View.GONE);
								
				Button button_Modify = (Button)v.findViewById(R.id.button_Modify);
				button_Modify.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mLoginErrorAlertDlg.dismiss();
									
						QCL_Session newSession = new QCL_Session();
						newSession.setServer(serverNew);
						
						// mIsUserNamePasswordError is read at click time: true reports 54, false
						// reports 53.
						if(listener!=null)
							if(mIsUserNamePasswordError)
								listener.loginFinished(54, newSession, mCommandResultController);
							else
								listener.loginFinished(53, newSession, mCommandResultController);
					}
				});
				button_Modify.setText(R.string.edit_this_connect);
									
				String packageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);			
				Button button_Save_anyway = (Button)v.findViewById(R.id.button_Save_anyway);
				// Save is hidden for these two vlink package names; every other app gets a save
				// button reporting 55.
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
								listener.loginFinished(55, newSession, mCommandResultController);
						}
					});
				}
									
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle(R.string.connection_failure);
									
				// Back does not cancel this dialog, so the key listener below reports 52 on back.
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
								listener.loginFinished(52, mNewSession, mCommandResultController);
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
						listener.loginFinished(52, mNewSession, mCommandResultController);
					}
				});
									
				try{
					// Only creating and showing the dialog are guarded; errors while building the
					// view above are not caught here.
					mLoginErrorAlertDlg = builder.setView(v).create();
					mLoginErrorAlertDlg.show();
				}catch(Exception ex){
					DebugLog.log("Exception: " + ex.toString());
				}
			}
		});	
	}	
	
	public void disableProgressDialog()
	{
		progressDialogHandler.sendEmptyMessage(2);
	}	
	
	public boolean progressDialogIsShowing()
	{
		// mLoginDialog starts null, so the null check comes before isShowing().
		if((mLoginDialog != null) && mLoginDialog.isShowing())
			return true;
		else
			return false;
	}
}
