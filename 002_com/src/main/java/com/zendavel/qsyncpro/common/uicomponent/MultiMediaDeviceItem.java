/*
 * A list row that shows one device's name and a collapsible slave menu with play, stop, previous
 * and next buttons. The first call to setData or setSlaveMenuVisibility runs init, which finds the
 * child views by id and attaches click handlers, so those views must already be in this layout by
 * then. Each media button passes its command constant, the stored position and the stored
 * DeviceContext to the ActionNotifyListener, if one is set. Opening the slave menu, by tapping the
 * row or the more button, reports this item to the SlaveMenuVisibleListener.
 */
package com.zendavel.qsyncpro.common.uicomponent;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.controller.common.DeviceContext;

public class MultiMediaDeviceItem extends RelativeLayout {

	/**
	 * Command codes passed as the first argument of actionExecuted, one for each media button.
	 */
	public final static int COMMAND_PLAY = 1 ;
	public final static int COMMAND_STOP = 2 ;
	public final static int COMMAND_PREVIOUS = 3 ;
	public final static int COMMAND_NEXT = 4 ;
	
	public interface ActionNotifyListener {
		/**
		 * userdata receives the position given to setData, or -1 if setData has not run.
		 */
		public void actionExecuted(int command , int userdata , DeviceContext device) ;
	}
	
	public interface SlaveMenuVisibleListener {
		public void notifySlaveMenuVisible(MultiMediaDeviceItem slave) ;
	}
	
	/**
	 * Stays -1 until setData stores the caller's index.
	 */
	private int position = -1 ;
	private DeviceContext data =null ;
	
	private TextView textViewDeviceName = null ;
	private RelativeLayout slaveMenu = null ;
	private ActionNotifyListener actionNotifyListener = null ;
	private SlaveMenuVisibleListener slaveMenuVisibleListener = null ;
	private ImageButton imageButtonMore = null ;
	public MultiMediaDeviceItem(Context context) {
		super(context);
	}
	
	public MultiMediaDeviceItem(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public MultiMediaDeviceItem(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	/**
	 * The null check on textViewDeviceName makes init run only on the first bind, so rebinding
	 * does not attach the handlers again.
	 */
	public void setData(DeviceContext data , int position) {
		if(this.textViewDeviceName == null) 
			this.init() ;
		
		this.data = data ;
		this.position = position ;
		this.textViewDeviceName.setText(data.getDeviceName() );
		//  DLNA should not have Previous button and Next button
		int navVisibility = data.getDeviceType().equalsIgnoreCase("DLNA") ? View.INVISIBLE : View.VISIBLE ;
		ImageButton imageButtonPrevious = (ImageButton)findViewById(R.id.imageButton_Airplay_Previous);
		imageButtonPrevious.setVisibility(navVisibility);
		
		ImageButton imageButtonNext = (ImageButton)findViewById(R.id.imageButton_Airplay_Next);
		imageButtonNext.setVisibility(navVisibility);
	}
	
	public DeviceContext getData() {
		return this.data ;
	}
	
	public int getPosition() {
		return this.position ;
	}
	
	/**
	 * Showing the menu hides the more button, and hiding the menu brings it back. Unlike the click
	 * handlers, this does not notify the SlaveMenuVisibleListener.
	 */
	public void setSlaveMenuVisibility(boolean isVisible) {
		if(this.slaveMenu == null)
			this.init() ;
		
		if(isVisible) {
			this.slaveMenu.setVisibility(View.VISIBLE);
			this.imageButtonMore.setVisibility(View.INVISIBLE);
		}
		else {
			this.slaveMenu.setVisibility(View.GONE);
			this.imageButtonMore.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns a View visibility constant. slaveMenu is only assigned once init has run through
	 * setData or setSlaveMenuVisibility.
	 */
	public int getSlaveMenuVisibleStatus() {
		return this.slaveMenu.getVisibility() ;
	}
	
	public void setActionNotifyListener(ActionNotifyListener actionNotifyListener) {
		this.actionNotifyListener = actionNotifyListener ;
	}
	
	public void setSlaveMenuVisibleListener(SlaveMenuVisibleListener slaveMenuVisibleListener) {
		this.slaveMenuVisibleListener = slaveMenuVisibleListener ;
	}
	
	/**
	 * Every lookup is by id within this view, so this must run after the child layout is in place.
	 */
	private void init() {
		this.textViewDeviceName = (TextView)this.findViewById(R.id.textView_MultiMediaDeviceName) ;
		this.slaveMenu = (RelativeLayout)this.findViewById(R.id.relativeLayout_Airplay_ListItem_SlaveMenu) ;
		this.setOnClickListener(new ItemOnclicklistener());
		
		ImageButton imageButtonPlay = (ImageButton)this.findViewById(R.id.imageButton_Airplay_Play);
		imageButtonPlay.setOnClickListener(new ImageBtnPlayOnClicklistener() );
		
		ImageButton imageButtonStop = (ImageButton)this.findViewById(R.id.imageButton_Airplay_Stop);
		imageButtonStop.setOnClickListener(new ImageBtnStopOnClicklistener() );
		
		ImageButton imageButtonPrevious = (ImageButton)this.findViewById(R.id.imageButton_Airplay_Previous);
		imageButtonPrevious.setOnClickListener(new ImageBtnPreviousOnClicklistener() );
		
		ImageButton imageButtonNext = (ImageButton)this.findViewById(R.id.imageButton_Airplay_Next);
		imageButtonNext.setOnClickListener(new ImageBtnNextOnClicklistener() );
		
		ImageButton imageButtonMore = (ImageButton)this.findViewById(R.id.imageButton_More);
		imageButtonMore.setOnClickListener(new ImageBtnMoreOnClicklistener() );
		
		this.imageButtonMore = (ImageButton)this.findViewById(R.id.imageButton_More);
		
	}
	
	/**
	 * A row tap only opens the menu, and tapping while it is open does nothing. Closing goes
	 * through the more button or setSlaveMenuVisibility.
	 */
	class ItemOnclicklistener implements OnClickListener {

		public void onClick(View arg0) {
			if(slaveMenu.getVisibility() != View.VISIBLE) {
				slaveMenu.setVisibility(View.VISIBLE);
				imageButtonMore.setVisibility(View.INVISIBLE);
				
				if(slaveMenuVisibleListener != null) {
					slaveMenuVisibleListener.notifySlaveMenuVisible( MultiMediaDeviceItem.this ) ;
				}
			}
		}
	}
	
	class ImageBtnPlayOnClicklistener implements OnClickListener {

		public void onClick(View v) {
			
			if(actionNotifyListener != null) {
				// position and data are read at click time, so the values from the latest setData
				// are sent.
				actionNotifyListener.actionExecuted(COMMAND_PLAY, position , data) ;
			}
		}
	}

	class ImageBtnStopOnClicklistener implements OnClickListener {

		public void onClick(View v) {
			if(actionNotifyListener != null) {
				actionNotifyListener.actionExecuted(COMMAND_STOP, position, data) ;
			}
		}
	}

	class ImageBtnPreviousOnClicklistener implements OnClickListener {

		public void onClick(View v) {
			if(actionNotifyListener != null) {
				actionNotifyListener.actionExecuted(COMMAND_PREVIOUS, position , data) ;
			}
		}
	}

	class ImageBtnNextOnClicklistener implements OnClickListener {

		public void onClick(View v) {
			if(actionNotifyListener != null) {
				actionNotifyListener.actionExecuted(COMMAND_NEXT, position , data) ;
			}
		}
	}

	class ImageBtnMoreOnClicklistener implements OnClickListener {

		/**
		 * Toggles the menu, and only the opening branch notifies the listener. The more button's
		 * own visibility is left unchanged here.
		 */
		public void onClick(View v) {
			
			if(slaveMenu.getVisibility() == View.VISIBLE) {
				slaveMenu.setVisibility(View.GONE);
			}
			else {
				slaveMenu.setVisibility(View.VISIBLE);
				
				if(slaveMenuVisibleListener != null) {
					slaveMenuVisibleListener.notifySlaveMenuVisible( MultiMediaDeviceItem.this ) ;
				}
			}
		}
	}
}
