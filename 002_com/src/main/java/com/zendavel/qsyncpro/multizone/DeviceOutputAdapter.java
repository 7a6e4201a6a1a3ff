/*
 * Builds the rows of a device-output popup list from a mix of group headers and output-device
 * entries. getView inflates either a header row, with a localized group title and a refresh button
 * or searching spinner, or a device row, with a localized name, a type icon and a highlight when
 * the device is playing. Clicks on refresh buttons and device rows go through small inner listener
 * classes, which forward them to the one DeviceOutputItemClickListener given to
 * setItemClickListener; before that call, clicks do nothing. Every listener holds the adapter's
 * own item list, so changeItems refills that list in place rather than replacing it.
 */
package com.zendavel.qsyncpro.multizone;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.lanmetro.common.library.datastruct.multizone.QCL_DmcPlayerStatus;
import com.lanmetro.common.library.datastruct.multizone.QCL_RenderDeviceInfo;

import java.util.ArrayList;

public class DeviceOutputAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Adapter-owned list: the constructor and changeItems add the caller's entries into it, so
	 * later changes to the caller's list are not seen here, while click listeners keep a reference
	 * to this same list.
	 */
	private ArrayList<DeviceOutputPopupItemModel> mItems = new ArrayList<DeviceOutputPopupItemModel>();
	private boolean isChangingItems = false;
	private DeviceOutputItemClickListener mListener = null;
	private boolean playlistToIconShow = false;

    /**
     * The list passed in must be non-null, since addAll is called on it.
     */
    public DeviceOutputAdapter(Context context, ArrayList<DeviceOutputPopupItemModel> list) {
        mContext = context;
        mItems.addAll(list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Clears and refills the existing list instead of assigning a new one, so listeners created by
     * earlier getView calls see current data; no redraw is requested here.
     */
    public void changeItems(ArrayList<DeviceOutputPopupItemModel> newitems) {
    	isChangingItems = true;
    	mItems.clear();
    	mItems.addAll(newitems);
    	isChangingItems = false;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mItems != null ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the ID, so IDs shift whenever changeItems reorders entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A fresh view is inflated for every row regardless of convertView, so listeners and
    	// visibilities are set anew each time; a null entry returns the passed convertView
    	// unchanged.
    	DeviceOutputPopupItemModel item = mItems.get(position);
    	if(item!=null){
    		if (item.isHeader()){
        		convertView = mInflater.inflate(R.layout.widget_listitem_deviceoutput_header, null);
            	convertView.setOnClickListener(null);
            	convertView.setLongClickable(false);
            	String headerName = "";
            	TextView headerTitle = (TextView) convertView.findViewById(R.id.textView_DeviceOutputListHeader);
            	// Header titles are matched against fixed English keys and swapped for localized
            	// strings; any other title leaves the header text empty.
            	if (item.getGroupHeaderTitle().equals("Selected output device")){
            		headerName = mContext.getString(R.string.select_output_device);
            	} else if (item.getGroupHeaderTitle().equals("DLNA&Airplay")){
            		headerName = mContext.getString(R.string.dlna_airplay);
            	} else if (item.getGroupHeaderTitle().equals("Bluetooth")){
            		headerName = mContext.getString(R.string.bluetooth);
            	}
            	headerTitle.setText(headerName);
            	headerTitle.setTextColor(0xff505050);
            	ImageButton imageButton_DeviceOutputListHeaderRefresh = (ImageButton) convertView.findViewById(R.id.imageButton_DeviceOutputListHeaderRefresh);//Refresh Button
            	// The listener gets the raw title, not the localized one, because refreshAction
            	// compares it with those same keys.
            	imageButton_DeviceOutputListHeaderRefresh.setOnClickListener(new BtnRefreshOnClickListener(mItems, item.getGroupHeaderTitle(), position));
            	ProgressBar progressBar_DeviceOutputListHeaderSearching = (ProgressBar) convertView.findViewById(R.id.progressBar_DeviceOutputListHeaderSearching);
            	// While a search is running, the spinner takes the refresh button's place.
            	if (item.isSearching() == true){
            		imageButton_DeviceOutputListHeaderRefresh.setVisibility(View.INVISIBLE);
            		progressBar_DeviceOutputListHeaderSearching.setVisibility(View.VISIBLE);
            	} else {
            		imageButton_DeviceOutputListHeaderRefresh.setVisibility(View.VISIBLE);
            		progressBar_DeviceOutputListHeaderSearching.setVisibility(View.INVISIBLE);
            	}
            	// Runs after the searching check, so the selected-device header never shows either
            	// control, whatever its searching flag.
            	if (item.getGroupHeaderTitle().equals("Selected output device")){
            		imageButton_DeviceOutputListHeaderRefresh.setVisibility(View.INVISIBLE);
            		progressBar_DeviceOutputListHeaderSearching.setVisibility(View.INVISIBLE);
            	}

            }else{
            	boolean mIsOnAir = false;
        		convertView = mInflater.inflate(R.layout.widget_listitem_deviceoutput_target, null);
            	// Device rows pass their index in mItems on click; the "Device not found"
            	// placeholder below removes this listener again.
            	convertView.setOnClickListener(new OutputItemOnClickListener(mItems, position));
            	convertView.setLongClickable(false);
            	QCL_RenderDeviceInfo info = (QCL_RenderDeviceInfo)item.getModel();
            	TextView nameView= (TextView)convertView.findViewById(R.id.textView_DeviceOutputDeviceName);
            	String deviceName = info.getBaseDeviceName();
            	// Placeholder names are mapped to localized labels; real device names are shown as
            	// they are.
            	if(deviceName.equals("Streaming mode")){
            		deviceName = mContext.getString(R.string.streaming_mode);
            	}else if(deviceName.equals("Music remote")){
            		deviceName = mContext.getString(R.string.nas_audio_output);
            	}else if(deviceName.equals("Device not found")){
            		deviceName = mContext.getString(R.string.device_not_found);
            		convertView.setOnClickListener(null);
            	}
            	nameView.setText(deviceName);

            	QCL_DmcPlayerStatus playerStatus = info.getDmcPlayerStatus();
    			// Without player status the name gets a fixed dark color; with a status that does
    			// not match the playing test, the layout's own color stays.
    			if(playerStatus==null)
    				nameView.setTextColor(0xff323437);
    			else{
    				// Highlight devices currently playing content from this app
    				if(info.getActive().equalsIgnoreCase("true")&&!(playerStatus.getPlayerState().equalsIgnoreCase("STOP"))&&playerStatus.getAppType().equalsIgnoreCase("FileStation")){
    					// Marks the row as playing so a later switchOutputDevice copies the flag
    					// into the switch event; this path only ever sets it true.
    					item.setContentPlaying(true);
    					nameView.setTextColor(mContext.getResources().getColor(R.color.holo_blue_light));
    					mIsOnAir = true;
    				}
    			}

        		ImageView imageView_DeviceOutputDeviceIcon = (ImageView) convertView.findViewById(R.id.imageView_DeviceOutputDeviceIcon);
        		// Passes false for isSelected, so only the on-air state picks the _f icon variant.
        		setDeviceIcon(imageView_DeviceOutputDeviceIcon, info.getBaseDeviceType(), false, mIsOnAir);
    			if (info.getBaseDeviceName().equals("Device not found")){
    				imageView_DeviceOutputDeviceIcon.setVisibility(View.INVISIBLE);
    			} else {
    				imageView_DeviceOutputDeviceIcon.setVisibility(View.VISIBLE);
    			}
        	}
    	}

        return convertView;
    }

    /**
     * Sets the view's selected state and picks an icon by device type, ignoring case, using the _f
     * drawable when selected or on air. Any type other than DLNA, AirPlay or NAS audio output, a
     * Chromecast type included, gets the streaming icon; a null type leaves the view untouched.
     */
    private void setDeviceIcon(ImageView imageView_DeviceOutputDeviceIcon, String deviceType, boolean isSelected, boolean isOnAir){
		if (deviceType != null){
			if (isSelected == true){
				imageView_DeviceOutputDeviceIcon.setSelected(true);
			} else {
				imageView_DeviceOutputDeviceIcon.setSelected(false);
			}
			if (deviceType.equalsIgnoreCase("Nas dlna device")){
				if(isSelected||isOnAir)
    				imageView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_dlna_f);
    			else
    				imageView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_dlna);
    		} else if (deviceType.equalsIgnoreCase("Nas Airplay device")){
    			if(isSelected||isOnAir)
    				imageView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_airplay_f);
    			else
    				imageView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_airplay);
    		} else if (deviceType.equalsIgnoreCase("Nas audio output device")){
    			if(isSelected||isOnAir)
    				imageView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_nas_output_f);
    			else
    				imageView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_nas_output);
    		} else {
    			if(isSelected||isOnAir)
    				imageView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_streaming_f);
    			else
    				imageView_DeviceOutputDeviceIcon.setImageResource(R.drawable.icon_streaming);
    		}
		}
    }

    /**
     * Registers the single receiver for all row and refresh clicks; a later call replaces the
     * earlier one, and null turns clicks off.
     */
    public void setItemClickListener(DeviceOutputItemClickListener listener){
    	mListener = listener;
    }

    /**
     * Captures list, title and position when the row is bound; on click only the list and title
     * are forwarded.
     */
    class BtnRefreshOnClickListener implements View.OnClickListener {
    	private ArrayList<DeviceOutputPopupItemModel> popupItems = null;
    	private String title = "";
    	private int position = 0;

    	public BtnRefreshOnClickListener(ArrayList<DeviceOutputPopupItemModel>popupItems, String title, int position){
    		this.popupItems = popupItems;
    		this.title = title;
    		this.position = position;
    	}
		@Override
		public void onClick(View v) {
			if(mListener!=null){
				mListener.refreshAction(v, popupItems, title);
			}
		}
    }

    /**
     * Forwards a device-row click with the bound index, which itemSelectAction uses to find the
     * chosen entry in the same list.
     */
    class OutputItemOnClickListener implements View.OnClickListener {
    	private ArrayList<DeviceOutputPopupItemModel> popupItems = null;
    	private int position = 0;

    	public OutputItemOnClickListener(ArrayList<DeviceOutputPopupItemModel>popupItems, int position){
    		this.popupItems = popupItems;
    		this.position = position;
    	}
		@Override
		public void onClick(View v) {
			if(mListener!=null){
				mListener.itemSelectAction(v, popupItems, position);
			}
		}

    }

    /**
     * Same pattern for playlistOutputToAction, carrying the list and row index.
     */
    class BtnPlaylistOutputToOnClickListener implements View.OnClickListener {
    	private ArrayList<DeviceOutputPopupItemModel> popupItems = null;
    	private int position = 0;

    	public BtnPlaylistOutputToOnClickListener(ArrayList<DeviceOutputPopupItemModel>popupItems, int position){
    		this.popupItems = popupItems;
    		this.position = position;
    	}

		@Override
		public void onClick(View v) {
			if(mListener!=null){
				mListener.playlistOutputToAction(v, popupItems, position);
			}
		}
    }
}
