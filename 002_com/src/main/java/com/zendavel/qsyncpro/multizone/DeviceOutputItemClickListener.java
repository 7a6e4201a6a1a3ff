/*
 * Callbacks raised by the device-output popup: refreshing a header's group by title, choosing a
 * device row by index, and a playlist output action.
 */
package com.zendavel.qsyncpro.multizone;

import android.view.View;

import java.util.ArrayList;

public interface DeviceOutputItemClickListener {
	public void refreshAction(View v, ArrayList<DeviceOutputPopupItemModel>popupItems, String title);
	public void itemSelectAction(View v, ArrayList<DeviceOutputPopupItemModel>popupItems, int position);
	public void playlistOutputToAction(View v, ArrayList<DeviceOutputPopupItemModel>popupItems, int position);
}
