/*
 * Reacts to popup clicks by driving the MultiZoneManager singleton and the EventBus. A refresh
 * click acts only for the "DLNA&Airplay" header: it updates the popup for that group and starts a
 * DMC device check. A device click runs switchOutputDevice, which marks the chosen row selected
 * and every other row unselected, maps the device type to an output mode, stores an
 * OutputDeviceInfo in the manager and posts a MultiZoneSwitchEvent inside a QCL_MessageEvent. The
 * manager then refreshes the popup, updates icons and resets player info, and the popup is
 * dismissed after each selection whether or not a switch happened.
 */
package com.zendavel.qsyncpro.multizone;

import android.content.Context;
import android.os.Message;
import android.view.View;

import com.zendavel.qsyncpro.postevent.MultiZoneSwitchEvent;
import com.lanmetro.common.library.datastruct.multizone.QCL_BaseMultizoneInfo;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class DeviceOutputOnItemClickListener implements DeviceOutputItemClickListener {

	public static final String TAG = "DeviceOutputOnItemClickListener - ";
	private static final int DIALOG_CONFIRM_PLAYLIST_TO_OTHER_DEVICE = 1;

	/**
	 * Stops at the first header whose title equals the clicked one, and only the "DLNA&Airplay"
	 * title triggers work; any other title, or a null or empty list, just shows the debug toast.
	 */
	@Override
	public void refreshAction(View v, ArrayList<DeviceOutputPopupItemModel> popupItems, String title) {
		Context context = v.getContext();
		DebugToast.show(context, "refresh Action: " + title, 0);
		if (popupItems != null && popupItems.size() > 0){
			for (int idx = 0; idx < popupItems.size(); idx ++){
				DeviceOutputPopupItemModel item = popupItems.get(idx);
				MultiZoneManager multiZoneManager = MultiZoneManager.getInstance();
				if (item.isHeader() == true && item.getGroupHeaderTitle().equals(title) && title.equals("DLNA&Airplay")){
					multiZoneManager.updateDeviceOutputPopupWindows(popupItems, title, false);
					multiZoneManager.checkDmcDeviceExist(context);
					return;
				}
			}
		}
	}

	/**
	 * Row selection always switches with contentChanged false, so the event reports no now-playing
	 * list change.
	 */
	@Override
	public void itemSelectAction(View v, ArrayList<DeviceOutputPopupItemModel> popupItems, int position){
		Context context = v.getContext();
		DebugLog.log("SystemConfig - itemSelectAction position: " +  position);
		DebugToast.show(context, "item Select Action: " + position, 0);
		MultiZoneManager multiZoneManager = MultiZoneManager.getInstance();
		switchOutputDevice(v, popupItems, position, false);
	}

	@Override
	public void playlistOutputToAction(View v, ArrayList<DeviceOutputPopupItemModel> popupItems, int position) {
		DebugLog.log("SystemConfig - playlistOutputToAction");
		Context context = v.getContext();
		MultiZoneManager multiZoneManager = MultiZoneManager.getInstance();
	}

	/**
	 * One pass over the list selects the row at position and clears every other row, headers
	 * included. If that row's type is null or empty, nothing is posted and the manager is not
	 * updated, yet the other rows are still cleared and the popup still dismissed.
	 */
	private void switchOutputDevice(View v, ArrayList<DeviceOutputPopupItemModel> popupItems, int position, boolean contentChanged){
		DebugLog.log("SystemConfig - switchOutputDevice contentChange:" +  contentChanged);
		Context context = v.getContext();
		MultiZoneManager multiZoneManager = MultiZoneManager.getInstance();
		if (popupItems != null && popupItems.size() > 0){
			boolean setActionDone = false;
			// Only the row at position writes this, so after the loop it holds that row's mode;
			// choosing an AirPlay row at index 3 leaves 3 here and later sets render output mode
			// 3.
			int modeSelected = 0;
			for (int idx = 0; idx < popupItems.size(); idx ++){
				DeviceOutputPopupItemModel item = popupItems.get(idx);
				if (idx == position){
					String deviceTpye = ((QCL_BaseMultizoneInfo)item.getModel()).getBaseDeviceType();
					if (deviceTpye != null && !deviceTpye.equals("")){
						item.setSelected(true);
						// Starts with the base ID; DLNA, AirPlay and Chromecast rows backed by
						// QCL_RenderDeviceInfo replace it with getDeviceID and add a name, while
						// other types keep the base ID and get no name.
						OutputDeviceInfo output=new OutputDeviceInfo();
						output.setRenderDeviceID(((QCL_BaseMultizoneInfo)item.getModel()).getBaseDeviceID());
						output.setRenderDeviceType(deviceTpye);
						// Output modes: 2 = DLNA, 3 = AirPlay, 6 = Chromecast, 0 = play on device
						if (deviceTpye.equalsIgnoreCase("Nas dlna device")){
							if(item.getModel() instanceof QCL_RenderDeviceInfo){
								output.setRenderDeviceID(((QCL_RenderDeviceInfo) item.getModel()).getDeviceID());
								output.setRenderDeviceName(((QCL_RenderDeviceInfo) item.getModel()).getDeviceName());
							}
							modeSelected = 2;
						} else if (deviceTpye.equalsIgnoreCase("Nas Airplay device")){
							if(item.getModel() instanceof QCL_RenderDeviceInfo){
								output.setRenderDeviceID(((QCL_RenderDeviceInfo) item.getModel()).getDeviceID());
								output.setRenderDeviceName(((QCL_RenderDeviceInfo) item.getModel()).getDeviceName());
							}
							modeSelected = 3;
						} else if (deviceTpye.equalsIgnoreCase("Nas chromecast device")){
							if(item.getModel() instanceof QCL_RenderDeviceInfo){
								output.setRenderDeviceID(((QCL_RenderDeviceInfo) item.getModel()).getDeviceID());
								output.setRenderDeviceName(((QCL_RenderDeviceInfo) item.getModel()).getDeviceName());
							}
							modeSelected = 6;
						}else{
							modeSelected = 0;
						}
						// Handed to the manager before the active, app type, track type and player
						// state fields below are filled in.
						multiZoneManager.setOutputDeviceInfo(output);
						DebugLog.log("SystemConfig - switchOutputDeviceoutputMode: onEvent "+ modeSelected);
						// These fields are copied only from a QCL_RenderDeviceInfo, whose player
						// status is assumed non-null.
						if (item.getModel() instanceof QCL_RenderDeviceInfo){
							output.setActive(((QCL_RenderDeviceInfo) item.getModel()).getActive());
							output.setAppType(((QCL_RenderDeviceInfo) item.getModel()).getDmcPlayerStatus().getAppType());
							output.setTrackType(((QCL_RenderDeviceInfo) item.getModel()).getDmcPlayerStatus().getTrackType());
							output.setPlayerState(((QCL_RenderDeviceInfo) item.getModel()).getDmcPlayerStatus().getPlayerState());
						}
						MultiZoneSwitchEvent event=new MultiZoneSwitchEvent();
						QCL_MessageEvent messageEvent=new QCL_MessageEvent();
						event.setOutputMode(modeSelected);
						event.setOutputDeviceInfo(output);
						event.setNowPlayingListChange(contentChanged);
						// Carries the playing flag that getView set when this device showed as on
						// air.
						event.setContentPlaying(item.isContentPlaying());
						messageEvent.message=new Message();
						messageEvent.message.what=4;
						messageEvent.message.obj=event;
						EventBus.getDefault().post(messageEvent);
						setActionDone = true;
					}
				} else {
					item.setSelected(false);
				}
			}
			// Runs only after an event was posted and every row's selected flag is final, so the
			// refreshed popup shows the new choice.
			if (setActionDone == true){
				multiZoneManager.updateDeviceOutputPopupWindows(popupItems);
				multiZoneManager.setRenderDeviceOutputMode(modeSelected);
				multiZoneManager.sendEmptyMessage(MultiZoneDefineValue.ACTION_RESULT_ICON_CHANGE);
				multiZoneManager.sendEmptyMessage(MultiZoneDefineValue.ACTION_RESULT_RESET_PLAYER_INFO);
			}
		}
		// Outside every check, so it happens even for a null or empty list.
		multiZoneManager.deviceOutputPopupWindowsDismiss();
	}

	/**
	 * Maps the row's type to a mode as switchOutputDevice does; the modes must match, and for any
	 * mode other than 0 the row's base ID must also equal the stored render device ID. With
	 * current mode 2 and ID X, a DLNA row with ID X gives true, while an AirPlay row gives 3
	 * against 2 and false. An empty list or out-of-range position gives false.
	 */
	private boolean isSameDevice(ArrayList<DeviceOutputPopupItemModel> popupItems, int position){
		MultiZoneManager multiZoneManager = MultiZoneManager.getInstance();
		if (popupItems != null && popupItems.size() > 0){
			for (int idx = 0; idx < popupItems.size(); idx ++){
				DeviceOutputPopupItemModel item = popupItems.get(idx);
				if (idx == position){
					String deviceTpye = ((QCL_BaseMultizoneInfo)item.getModel()).getBaseDeviceType();
					int modeSelected = 0;
					if (deviceTpye.equalsIgnoreCase("Nas dlna device")){
						modeSelected = 2;
					} else if (deviceTpye.equalsIgnoreCase("Nas Airplay device")){
						modeSelected = 3;
					} else if (deviceTpye.equalsIgnoreCase("Nas chromecast device")){
						modeSelected = 6;
					}
					if ((multiZoneManager.getRenderDeviceOutputMode() == modeSelected) && (modeSelected == 0 ||
							((QCL_BaseMultizoneInfo)item.getModel()).getBaseDeviceID().equals(multiZoneManager.getOutputDeviceInfo().getRenderDeviceID()))){
						return true;
					} else {
						return false;
					}
				}
			}
		}
		return false;
	}
}
