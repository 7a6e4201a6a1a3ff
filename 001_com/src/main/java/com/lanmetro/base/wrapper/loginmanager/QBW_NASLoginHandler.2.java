package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.debugtools.DebugLog;

/**
 * Drives the NAS login and station installation dialogs through numbered messages handled on the
 * main thread.
 */
public class QBW_NASLoginHandler 
{	
	/**
	 * Defaults are launch behavior 1, OEM type 1, and redirect off. create() hands this builder to
	 * the handler.
	 */
	public static class Builder
	{
		private Context context = null;		
		private QBW_AuthenticationAPI authAPI = null;
		private int launchFrom = 1;
		private int buildOemType = 1;
		boolean supportRedirect = false;
		public Builder(Context context)
		{
			// The context is later cast to Activity when the login dialog is closed, and it also
			// inflates every dialog.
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
		public Builder setLaunchBehavior(int from)
		{
			this.launchFrom = from;
			return this;
		}
		public Builder setSupportRedirect(boolean supportRedirect)
		{
			this.supportRedirect = supportRedirect;
			return this;
		}
		public QBW_NASLoginHandler create()
		{
			return new QBW_NASLoginHandler(this);
		}
	}
	
	private QBW_LoginStatusListener mLoginStatusListener = null;	
    /**
     * The single dialog slot that each handler case replaces. Cancel paths null it after
     * dismissing.
     */
    private AlertDialog mLoginDialog = null;
    private Thread mLoginThread = null;
    private QBW_CommandResultController mCommandResultController = new QBW_CommandResultController(true);
    private Context mContext = null;
    private QCL_Server mSelServer = null;
    private QCL_Session mNewSession = null;
    private LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
    
    private TextView mTextViewConnectionType = null;
    private TextView mTextViewConnectTo = null;
    private Thread mStartInstallStationThread = null;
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
			// The clicked position is used as an index into the volume list, so the adapter built
			// in case 7 must keep the same order. A position past the end falls back to an empty
			// volume number instead of throwing.
			if(selectedNASPosition < mCommandResultController.getVolumeInfoArrayList().size()){
				mSelectVolumeNo = mCommandResultController.getVolumeInfoArrayList().get(selectedNASPosition).getVolumeNumber();
			}
			else{
				mSelectVolumeNo = "";				
			}
			// Picking a row starts installation at once, because the list uses no choice mode and
			// has no confirm step.
			installStation(0, false, false,  mLoginStatusListener);		
		}		
	}
	
	/**
	 * Shows and updates the login and station installation progress dialogs on the main thread.
	 */
    private Handler progressDialogHandler = new Handler(){
    	public void handleMessage(Message msg){       
    		// The no-argument Handler binds to the looper of the thread that builds this object.
    		// If that is not the main thread, every message is silently dropped here, because
    		// dialogs may only be touched on the UI thread.
    		if(Looper.myLooper() != Looper.getMainLooper()){
    			return;
    		}
    		// Any exception in a case is logged and swallowed, and the dialog stays in whatever
    		// state it had reached. This includes a null mSelServer, a null text view, or a
    		// context that is not an Activity.
    		try{
	    		
				// Looked up for every message, even the ones that never show a station name.
				String stationName = getStationNameByPackageName();
				switch(msg.what)
				{
					// Each case that shows a dialog first closes the current one, so mLoginDialog
					// holds at most one open dialog.
					case 1: // show connecting progress
						if(mLoginDialog!=null && mLoginDialog.isShowing())
						{
							mLoginDialog.dismiss();
							mLoginDialog = null;
						}
						
						final View loginView = View.inflate(mContext, R.layout.qbu_login_dialog, null);
						// mSelServer must be non-null here: getName() runs before the null check
						// below. A null ends up in the outer catch with no dialog shown.
						final String connectToString = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
				    	mTextViewConnectTo = (TextView)loginView.findViewById(R.id.textView_Loading);
				    	mTextViewConnectTo.setText(connectToString);				    	
				    	final Button buttonOtherConnect = (Button)loginView.findViewById(R.id.button_UseOtherConnection);
				    	buttonOtherConnect.setOnClickListener(new View.OnClickListener() {			
							@Override
							public void onClick(View v){								
								createConnectionDialog();
							}
						});	
				    	
				    	// no other connection choice for an automatically chosen TV remote connection
				    	if(mSelServer != null && mSelServer.isTVRemoteByAuto())
				    	{
				    		buttonOtherConnect.setVisibility(View.GONE);
				    	}	
				    	
				    	
				    	final Button buttonCancel = (Button)loginView.findViewById(R.id.button_Cancel);
				    	// Cancel tears down in a fixed order: stop UDP discovery, cancel the
				    	// controller, interrupt the login thread, close the dialog, drop the
				    	// session, and finally report 52. mLoginThread must already be set,
				    	// because this runs outside the handler's try block.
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
											// The session is passed on even after it has been
											// removed from the session manager, so the listener
											// still receives the object.
											mNASLoginHandlerListener.loginFinished(52, mNewSession, mCommandResultController);
									}
								});
						    	
						    	mTextViewConnectionType = (TextView)loginView.findViewById(R.id.textView_ConnectionType);
						    	mTextViewConnectionType.setText(mContext.getResources().getString(R.string.preparing));					    
						    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						    	
						    	builder.setOnKeyListener( new DialogInterface.OnKeyListener() {
				       				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				       					// Only key-up is handled, so one Back press runs the
				       					// teardown once. Returning true consumes it, so the
				       					// dialog's own cancel does not run as well.
				       					if(event.getAction()==KeyEvent.ACTION_UP)
				       					{
				       						// Same teardown as the Cancel button. Keep the two
				       						// paths in step.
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
												
												mNASLoginHandlerListener.loginFinished(52, mNewSession, mCommandResultController);
												return true;															
					       					}
				       					}
				       					
				       					return false;
				       				}
				       			});			    	
						    	mLoginDialog = builder.setView(loginView).create();
						    	// Touching outside must not close the dialog, because that would
						    	// skip the teardown and leave the login thread and session alive.
						    	mLoginDialog.setCanceledOnTouchOutside(false);
						    	mLoginDialog.show();
						    	
						    	
					break;
					
					 // Dismissal is skipped while the activity is finishing. mLoginDialog is
					 // cleared either way, so later cases never reuse a stale dialog.
					 case 2: // dismiss login dialog
						 stopUDPthread();						 
						 if(mLoginDialog!=null && mLoginDialog.isShowing())
						 {
							 try{
								 // A context that is not an Activity fails the cast here. The
								 // inner catch logs it and the field is still cleared.
								 if(!((Activity)mContext).isFinishing())
									 mLoginDialog.dismiss();
							 }catch(Exception e){DebugLog.log(e);};
						 }
						 mLoginDialog = null;
						 break;
					 // Cases 3, 4 and 5 cannot be cancelled. The user has no way to back out while
					 // the server is being enabled.
					 case 3: // enable station server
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
					 case 4: // enable web server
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
					 // Only the loading text is shown. The connect-to line is set but hidden.
					 case 5: // wait for web server to be enabled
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
					// Unlike the login dialog, this one is cancelable. Cancelling interrupts both
					// install threads and clears them, so a second cancel does nothing to them.
					case 6: // show station installation progress
						if(mLoginDialog!=null && mLoginDialog.isShowing())
						{
							 mLoginDialog.dismiss();
							 mLoginDialog = null;			
						}
						
						final View layout = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);
						String connectToString2 = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
						TextView textViewConnectTo = (TextView)layout.findViewById(R.id.textView_Loading);
						// Views from the shared layout are null-checked here. Cases 3, 4, 5 and 8
						// set them without checks.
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
								// Interrupting and clearing the install threads here stops them
								// from carrying on after the user cancels.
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
								// This path reports 52 through mLoginStatusListener, while the
								// login dialog reports through mNASLoginHandlerListener.
								mLoginStatusListener.loginFinished(52,
										mNewSession, mCommandResultController);
							}
						});
						mLoginDialog.show();
						
						break;				
					// Lists volume labels in the controller's order;
					// ListViewVolumeListOnItemClickListener depends on that order to map a row to
					// a volume number.
					case 7: // show volume select dialog
						if(mLoginDialog!=null && mLoginDialog.isShowing())
						{
							mLoginDialog.dismiss();
							mLoginDialog = null;
						}
			    		
						final View layout5 = View.inflate(mContext, R.layout.qbu_volume_select_install_station_dialog, null);    	
				    	TextView textViewSelectVolume = (TextView)layout5.findViewById(R.id.select_volume);
				    	
				    	// The adapter is filled once, when the message is handled. Later changes
				    	// to the volume list are not shown.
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
											// Removes the session and reports 52, but does not
											// dismiss the dialog itself.
											if(mNewSession != null){
												QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
											}
											mNASLoginHandlerListener.loginFinished(52, 
													mNewSession, mCommandResultController);
									}
								});		
				    	
				    	final AlertDialog.Builder builder5 = new AlertDialog.Builder(mContext);
				    	mLoginDialog = builder5.setView(layout5).create();
				    	mLoginDialog.setCanceledOnTouchOutside(false);
				    	// Not cancelable: only the Cancel button or picking a volume moves on from
				    	// here.
				    	mLoginDialog.setCancelable(false);
				    	mLoginDialog.show();		    	
						    	
						break;					
					case 8: // get volume info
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
					// Builds the same cancelable progress dialog as case 6, with the same cancel
					// handling.
					case 9: // installing multimedia service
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
								mLoginStatusListener.loginFinished(52,
										mNewSession, mCommandResultController);
							}
						});
						mLoginDialog.show();
								
						break;
					// Updates the open dialog in place and never creates one. If no dialog is
					// showing, the message is ignored. The text views are looked up in the dialog,
					// so it must come from a layout that has them (cases 6 and 9).
					case 10: // update station installation status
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
								
								// Status 2 means preparing, 3 downloading with progress, 4
								// processing and 5 installing with progress. Any other value
								// leaves the previous status text unchanged.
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
					// Uses the same status mapping as case 10, but under the multimedia console
					// title.
					case 11: // update multimedia console installation status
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
					// Always shows the preparing status, whatever the controller reports.
					case 12: // enabling multimedia console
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
					// The view is not null-checked. A dialog without textView_ConnectionType makes
					// this throw into the outer catch.
					case 13: // enabling station server
						if(mLoginDialog != null && mLoginDialog.isShowing()){
							
							String enablingString11 = String.format(mContext.getResources().getString(R.string.enabling_station), stationName);							
							TextView textView_ConnectionType11 = (TextView)mLoginDialog.findViewById(R.id.textView_ConnectionType);						
							textView_ConnectionType11.setText(enablingString11);
						}
						break;							
					// Unknown codes are ignored.
					default:
						break;			
				}
    		}catch(Exception e){DebugLog.log(e);}
    	}
    };
}
