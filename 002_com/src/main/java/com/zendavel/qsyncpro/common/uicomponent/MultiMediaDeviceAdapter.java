/*
 * Backs a list of DeviceContext rows, each drawn by a MultiMediaDeviceItem that is either inflated
 * or recycled. getView binds each row's data and position, attaches fresh inner listeners, and
 * decides from adapter state whether the row's slave menu shows. When a row reports a slave menu
 * change, the adapter records that row as the open one or clears it. It then tells the optional
 * update and visibility listeners and redraws all rows. Action events from rows pass straight to
 * the listener given to the constructor.
 */
package com.zendavel.qsyncpro.common.uicomponent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.controller.common.DeviceContext;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class MultiMediaDeviceAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * Keeping all Devices in an Array
     */
    private ArrayList<DeviceContext> deviceDataList = new ArrayList<>();
    private MultiMediaDeviceItem.ActionNotifyListener actionNotifyListener = null;
    private MultiMediaDeviceItem.SlaveMenuVisibleListener slaveMenuVisibleListener = null;
    private SlaveMenuUpdateListener slaveMenuUpdateListener = null;
    /**
     * Position whose slave menu a row last reported as visible, or -1 for none; written only by
     * ItemSlaveMenuVisibleListener and read in getView.
     */
    private int mCurrentSlaveMenuVisiablePosition = -1;

    /**
     * To set force visible slave menu
     */
    private int slaveMenuVisibleIndex = -1;

    public MultiMediaDeviceAdapter(Context context){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Copies the references into the adapter's own list, so later adds or removes on the caller's
     * list are not seen; a null list gives an empty adapter.
     */
    public MultiMediaDeviceAdapter(Context context, ArrayList<DeviceContext> deviceList){
        this(context);
        if(deviceList != null) {
            for (DeviceContext listItem : deviceList) {
                deviceDataList.add(listItem);
            }
        }
    }

    /**
     * A null listener leaves the field null, and ItemActionNotifyListener then drops actions
     * silently.
     */
    public MultiMediaDeviceAdapter(Context context, ArrayList<DeviceContext> deviceList, MultiMediaDeviceItem.ActionNotifyListener actionNotifyListener) {
        this(context, deviceList);
        if(actionNotifyListener != null) {
            this.actionNotifyListener = actionNotifyListener;
        }
    }

    public MultiMediaDeviceAdapter(Context context, ArrayList<DeviceContext> deviceList, MultiMediaDeviceItem.ActionNotifyListener actionNotifyListener, MultiMediaDeviceItem.SlaveMenuVisibleListener slaveMenuVisibleListener) {
        this(context, deviceList, actionNotifyListener);
        if(slaveMenuVisibleListener != null) {
            this.slaveMenuVisibleListener = slaveMenuVisibleListener;
        }
    }

    @Override
    public int getCount() {
        return deviceDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return deviceDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items before a row change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MultiMediaDeviceItem deviceItem = null;
        final DeviceContext data = deviceDataList.get(position);

        if(convertView == null) {
            // The layout's root must be a MultiMediaDeviceItem, or the cast throws
            // ClassCastException.
            deviceItem = (MultiMediaDeviceItem) inflater.inflate(R.layout.widget_listitem_multimedia_device, null, false);
        } else {
            deviceItem = (MultiMediaDeviceItem) convertView;
        }

        deviceItem.setData(data, position);
        // Inner-class listeners read the adapter's fields when called, so listeners set after
        // binding still receive events.
        deviceItem.setActionNotifyListener(new ItemActionNotifyListener());
        deviceItem.setSlaveMenuVisibleListener(new ItemSlaveMenuVisibleListener());

        // Show the slave menu only for the currently opened or force-visible item
        if (mCurrentSlaveMenuVisiablePosition == position) {
            deviceItem.setSlaveMenuVisibility(true);
        } else if((slaveMenuVisibleIndex >=0) && (slaveMenuVisibleIndex == position)) {
            deviceItem.setSlaveMenuVisibility(true);
        }
        else deviceItem.setSlaveMenuVisibility(false);

        return deviceItem;
    }

    public void setSlaveMenuForceVisible(int position){
        // Only the upper bound is checked: with 3 items, 3 is ignored, while -1 is stored but
        // never matches, because getView requires a value of at least 0.
        if(position < deviceDataList.size()){
            slaveMenuVisibleIndex = position;
        }
    }

    public void setItemSlaveMenuUpdateListener(SlaveMenuUpdateListener listener) {
        slaveMenuUpdateListener = listener;
    }

    public interface SlaveMenuUpdateListener {
        void updateSlaveMenu(int mSelectedPosition);
    }

    class ItemSlaveMenuVisibleListener implements MultiMediaDeviceItem.SlaveMenuVisibleListener {
        @Override
        public void notifySlaveMenuVisible(MultiMediaDeviceItem listItem) {
            int listItemPosition = listItem.getPosition();
            DebugLog.log("QNAP---notifySlaveMenuVisible listItemPosition: " + listItemPosition);
            int listItemVisibleStatus = listItem.getSlaveMenuVisibleStatus();
            // INVISIBLE and GONE both count as closed and clear the open position.
            if(listItemVisibleStatus == View.VISIBLE) {
                mCurrentSlaveMenuVisiablePosition = listItemPosition;
            } else {
                mCurrentSlaveMenuVisiablePosition = -1;
            }

            if (slaveMenuUpdateListener != null)
                slaveMenuUpdateListener.updateSlaveMenu(listItemPosition);

            if (slaveMenuVisibleListener != null)
                slaveMenuVisibleListener.notifySlaveMenuVisible(listItem);

            // Redraws every row so a previously open row is hidden again.
            notifyDataSetChanged();
        }
    }

    class ItemActionNotifyListener implements MultiMediaDeviceItem.ActionNotifyListener {
        @Override
        public void actionExecuted(int actionType, int position, DeviceContext deviceContext) {
            if(actionNotifyListener != null) {
                actionNotifyListener.actionExecuted(actionType, position, deviceContext);
            }
        }
    }
}
