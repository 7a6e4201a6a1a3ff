/*
 * Displays one transfer in a list row: target path, file name, transferred and total size, average
 * speed, time, status text, progress bar and icon buttons. The constructors only keep the context.
 * Child views are bound by init the first time a setter finds its own view field null, once the
 * layout's children exist. Each show...Status method applies a fixed mix of button and text
 * visibility, plus D-pad focus links, for one transfer state. Button clicks call the matching
 * registered TransferItemActionNotifyListener with an action code, the position stored by setData
 * and this row; a click on the row itself goes to the SelectedListener.
 */
package com.zendavel.qsyncpro.transferstatus;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;

public class TransferListItem extends RelativeLayout {
	private Context mContext;
	private TextView textViewNASName;
	private TextView textViewAverageSpeed;
	private TextView textViewFolderPathInfo;
	private TextView textViewFileNameInfo;
	private TextView textViewTransferSize;
	private TextView textViewTotalSize;
	private TextView textViewStartTime;
	private TextView textViewItemStatus;
	private TextView textViewSlash;
	private ProgressBar progressBar;
	/**
	 * Public so callers can set the icon directly; also returned by getThumbnailView, and null
	 * until init runs.
	 */
	public ImageView itemImage;

	private int status;
	private int position;
	private FileItem data;
	/**
	 * Container that received the last ACTION_DOWN in ItemOnTouchListener; its background is reset
	 * on the next non-down event.
	 */
	private View previousTouchItemView;
	/**
	 * One listener per button, each registered separately; any may stay null, and then that
	 * button's click does nothing.
	 */
	private TransferItemActionNotifyListener removeItemActionNotifyListener;
	private TransferItemActionNotifyListener retryItemActionNotifyListener;
	private TransferItemActionNotifyListener openItemActionNotifyListener;
	private TransferItemActionNotifyListener pauseItemActionNotifyListener;
	private TransferItemActionNotifyListener playItemActionNotifyListener;
	private TransferItemActionNotifyListener actionNotifyListener;
	private SelectedListener selectedListener;
	/**
	 * Action codes passed as the first argument of actionExecuted.
	 */
	public static final int ACTION_CANCEL = 1;
	public static final int ACTION_REMOVE = 2;
	public static final int ACTION_RETRY = 3;
	public static final int ACTION_OPEN = 4;
	public static final int ACTION_PLAY = 5;
	
	/**
	 * The constructors keep the context for size formatting and resource lookups but look up no
	 * child views.
	 */
	public TransferListItem(Context context) {
		super(context);
		mContext = context;
	}
	
    public TransferListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    
    public TransferListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    /**
     * Binds every child view field and attaches click handlers to the button icons. Setters call
     * it lazily when their own field is null, so it normally runs once, before the calling setter
     * writes its value.
     */
    private void init(){
   		itemImage = (ImageView) this.findViewById(R.id.imageView_ListItem_Icon);
		textViewNASName = (TextView) this.findViewById(R.id.textView_NASName);
		textViewAverageSpeed = (TextView) this.findViewById(R.id.textView_AverageSpeed);
		textViewFolderPathInfo = (TextView) this.findViewById(R.id.textView_MainInfo);
		textViewFileNameInfo = (TextView) this.findViewById(R.id.textView_SlaveInfo);
		textViewTransferSize = (TextView) this.findViewById(R.id.textView_TransferSize);
		// Both size texts start at the formatted value of zero, so the row shows a size before the
		// first progress update.
		textViewTransferSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(mContext, 0));
		textViewTotalSize = (TextView) this.findViewById(R.id.textView_TotalSize);
		textViewTotalSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(mContext, 0));
		textViewStartTime = (TextView) this.findViewById(R.id.textView_ItemStartTime);
		textViewItemStatus = (TextView) this.findViewById(R.id.textView_ItemStatus);
		textViewSlash = (TextView) this.findViewById(R.id.textView_Slash);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar_Transfer);
		
		//add listener to sub buttons
		int[] defaultViewIDs = {
				R.id.imageview_Retry,
				R.id.imageview_Pause,
				R.id.imageview_Play,
				R.id.imageview_Remove,
		};
		
		// Only ids actually found in the layout get a click handler; an id missing from the layout
		// is skipped rather than failing.
		for(int i=0;i<defaultViewIDs.length;i++){
			View target = findViewById(defaultViewIDs[i]);
			if(target!=null){
				switch (defaultViewIDs[i]) {
				case R.id.imageview_Pause:
					target.setOnClickListener(new ButtonPauseOnClickListener());
					break;
				case R.id.imageview_Play:
					target.setOnClickListener(new ButtonPlayOnClickListener());
					break;
				case R.id.imageview_Remove:
					target.setOnClickListener(new BtnRemoveOnClickListener());
					break;
				case R.id.imageview_Retry:
					target.setOnClickListener(new ButtonRetryOnClickListener());
					break;
				default:
					break;
				}
			}
		}
    }
    
    public void setNasName(String nasName){
    	if(textViewNASName==null){
    		init();
    	}
    	
    	textViewNASName.setText(nasName);
    }
    
    /**
     * The float speed is truncated to a long before formatting: for example, 1536.7 becomes 1536,
     * is formatted by QCL_FileSizeConvert and is wrapped as "(" + text + "/s)".
     */
    public void setAverageSpeed(float fileSpeed){
    	if(textViewAverageSpeed==null){
    		init();
    	}
    	
    	textViewAverageSpeed.setText("("+QCL_FileSizeConvert.convertToStringRepresentation(mContext, (long)fileSpeed)+"/s)");
    }
    
    public void setImage(Drawable defaultIconDrawable){
    	if(itemImage==null){
    		init();
    	}
    	
     	itemImage.setImageDrawable(defaultIconDrawable);
    }
    
    public void setFileName(String fileName){
    	if(textViewFileNameInfo==null){
    		init();
    	}
    	
    	textViewFileNameInfo.setText(fileName);
    }
    
    /**
     * INVISIBLE rather than GONE keeps the bar's space, so the row's layout does not shift when
     * progress is toggled.
     */
    public void showProgress(boolean show){
    	if(progressBar==null){
    		init();
    	}

    	if(show){
    		progressBar.setVisibility(View.VISIBLE);
    	}else{
    		progressBar.setVisibility(View.INVISIBLE);
    	}
    }
    
    /**
     * Unlike the setters this does not call init, so it reports false before any view has been
     * bound.
     */
    public boolean isShowProgress(){
    	if( progressBar == null){
    		return false;
    	}
    	
    	if(progressBar.getVisibility() == View.VISIBLE){
    		return true;
    	}
    	return false;
    }
    
    public void setProgress(int progress){
    	if(progressBar==null){
    		init();
    	}
    	
    	progressBar.setProgress(progress);
    }
    
    public void setTextTransferedSize(long trasferedSize){
    	if(textViewTransferSize==null){
    		init();
    	}
    	
    	textViewTransferSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(mContext, trasferedSize));
    }
    
    public void setTextTotalSize(long totalSize){
    	if(textViewTotalSize==null){
    		init();
    	}
    	
    	textViewTotalSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(mContext, totalSize));
    }
    
    /**
     * Start and completed times share one TextView; the normal typeface here and the bold one in
     * setTextCompletedTime are what tell them apart.
     */
    public void setTextStartTime(String startTime){
    	if(textViewStartTime==null){
    		init();
    	}
    	
    	textViewStartTime.setText(startTime);
    	textViewStartTime.setTypeface(null, Typeface.NORMAL);
    }
    
    public void setTextCompletedTime(String completeTime){
    	if(textViewStartTime==null){
    		init();
    	}
    	
    	textViewStartTime.setText(completeTime);
    	textViewStartTime.setTypeface(null, Typeface.BOLD);
    }
    
    public void setTextTargetPath(String path){
    	if(textViewFolderPathInfo==null){
    		init();
    	}
    	
    	textViewFolderPathInfo.setText(path);
    }
    
    /**
     * resId is a string resource id, so setText(int) resolves the resource text instead of showing
     * the number.
     */
    public void setTextStatus(int resId){
    	if(textViewItemStatus==null){
    		init();
    	}

    	textViewItemStatus.setText(resId);
    }
    
    /**
     * Returns null until init has bound the views.
     */
    public ImageView getThumbnailView(){
    	return itemImage;
    }
    
    /**
     * Hides every button and the progress bar but keeps slash, speed and transferred size; unlike
     * the state methods below it leaves the focus links and total size untouched.
     */
    public void showDefaultButtonStatus(){
		showPlayButton(false);
		showPauseButton(false);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(false);
		showProgress(false);
		showSlashText(true);
		showAverageSpeed(true);
		showTransferSize(true);
    }
    
    /**
     * The flag drives the pause icon, while remove is always shown and the progress bar stays
     * hidden. Focus goes right from the row to pause, and play's explicit left target is cleared
     * with -1, which is View.NO_ID. These focus calls assume the layout contains the container,
     * play and pause ids.
     */
    public void showWaitingStatus(boolean showRemoveButton){
		showPlayButton(false);
		showPauseButton(showRemoveButton);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(true);
		showProgress(false);
		showSlashText(true);
		showAverageSpeed(true);
		showTransferSize(true);
		
		//Set the navigate focus flow for TV and tablet devices
		((RelativeLayout)this.findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Pause);
		(this.findViewById(R.id.imageview_Play)).setNextFocusLeftId(-1);
		(this.findViewById(R.id.imageview_Pause)).setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
		
    }
    
    /**
     * The only state that shows the progress bar; pause follows the flag and remove is always
     * visible, with the same focus routing as the waiting state.
     */
    public void showTransferringStatus(boolean showPauseButton){
		showPlayButton(false);
		showPauseButton(showPauseButton);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(true);
		showProgress(true);
		showSlashText(true);
		showAverageSpeed(true);
		showTransferSize(true);
		
		//Set the navigate focus flow for TV and tablet devices
		((RelativeLayout)this.findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Pause);
		(this.findViewById(R.id.imageview_Play)).setNextFocusLeftId(-1);
		(this.findViewById(R.id.imageview_Pause)).setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
		
    }
    
    /**
     * Hides slash, speed and transferred size and shows total size according to the flag.
     * Right-focus moves to remove, because play and pause are hidden. The other state methods
     * never call showTotalSize, so total size keeps whatever visibility the last success call gave
     * it.
     */
    public void showUploadSuccessStatus(boolean showTotalSizeByDefault){
		showPlayButton(false);
		showPauseButton(false);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(true);
		showProgress(false);
		showSlashText(false);
		showAverageSpeed(false);
		showTransferSize(false);
		showTotalSize(showTotalSizeByDefault);
		
		//Set the navigate focus flow for TV and tablet devices
		((RelativeLayout)this.findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Remove);
		(this.findViewById(R.id.imageview_Play)).setNextFocusLeftId(-1);
		(this.findViewById(R.id.imageview_Pause)).setNextFocusLeftId(-1);
		(this.findViewById(R.id.imageview_Remove)).setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
		
    }
    
    /**
     * Same visibility and focus setup as showUploadSuccessStatus.
     */
    public void showDownloadSuccessStatus(boolean showTotalSizeByDefault){
		showPlayButton(false);
		showPauseButton(false);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(true);
		showProgress(false);
		showSlashText(false);
		showAverageSpeed(false);
		showTransferSize(false);
		showTotalSize(showTotalSizeByDefault);
		
		//Set the navigate focus flow for TV and tablet devices
		((RelativeLayout)this.findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Remove);
		(this.findViewById(R.id.imageview_Play)).setNextFocusLeftId(-1);
		(this.findViewById(R.id.imageview_Pause)).setNextFocusLeftId(-1);
		(this.findViewById(R.id.imageview_Remove)).setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
		
    }   

    /**
     * Play replaces pause: focus goes right from the row to play, play points back left to the
     * row, and pause's left link is cleared.
     */
    public void showTransferPausedStatus() {
        showPlayButton(true);
        showPauseButton(false);
        showOpenButton(false);
        showRetryButton(false);
        showRemoveButton(true);
        showProgress(false);
        showSlashText(true);
        showAverageSpeed(true);
        showTransferSize(true);
		
		//Set the navigate focus flow for TV and tablet devices
		((RelativeLayout)this.findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Play);
		(this.findViewById(R.id.imageview_Play)).setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
		(this.findViewById(R.id.imageview_Pause)).setNextFocusLeftId(-1);
		
    }    

    /**
     * Same as the paused state, except that the remove icon follows the flag instead of always
     * showing.
     */
    public void showTransferStoppedStatus(boolean showRemoveButton) {
        showPlayButton(true);
        showPauseButton(false);
        showOpenButton(false);
        showRetryButton(false);
        showRemoveButton(showRemoveButton);
        showProgress(false);
        showSlashText(true);
        showAverageSpeed(true);
        showTransferSize(true);
		
		//Set the navigate focus flow for TV and tablet devices
		((RelativeLayout)this.findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Play);
		(this.findViewById(R.id.imageview_Play)).setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
		(this.findViewById(R.id.imageview_Pause)).setNextFocusLeftId(-1);
		
    }

    /**
     * Hides slash, speed and transferred size like the success states but leaves total size alone.
     * Play follows the flag, and focus is routed to play.
     */
    public void showTransferSkippedStatus(boolean showPlayButton) {
        showPlayButton(showPlayButton);
        showPauseButton(false);
        showOpenButton(false);
        showRetryButton(false);
        showRemoveButton(true);
        showProgress(false);
        showSlashText(false);
        showAverageSpeed(false);
        showTransferSize(false);
		
		//Set the navigate focus flow for TV and tablet devices
		((RelativeLayout)this.findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Play);
		(this.findViewById(R.id.imageview_Play)).setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
		(this.findViewById(R.id.imageview_Pause)).setNextFocusLeftId(-1);
		
    }
    
    /**
     * Pause and retry each follow their own flag. Focus routing matches the transferring state, so
     * retry gets no explicit focus link.
     */
    public void showTransferFailedStatus(boolean showPauseButton, boolean showRetryButton){
		showPlayButton(false);
		showPauseButton(showPauseButton);
		showOpenButton(false);
		showRetryButton(showRetryButton);
		showRemoveButton(true);
		showProgress(false);
		showSlashText(true);
		showAverageSpeed(true);
		showTransferSize(true);
		
		//Set the navigate focus flow for TV and tablet devices
		((RelativeLayout)this.findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Pause);
		(this.findViewById(R.id.imageview_Play)).setNextFocusLeftId(-1);
		(this.findViewById(R.id.imageview_Pause)).setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
		
    }
    
    /**
     * Play follows the flag, the size texts stay visible and focus is routed to play as in the
     * paused state.
     */
    public void showTransferFailedWifiOnlyStatus(boolean showPlayButton){
		showPlayButton(showPlayButton);
		showPauseButton(false);
		showOpenButton(false);
		showRetryButton(false);
		showRemoveButton(true);
		showProgress(false);
		showSlashText(true);
		showAverageSpeed(true);
		showTransferSize(true);
		
		//Set the navigate focus flow for TV and tablet devices
		((RelativeLayout)this.findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Play);
		(this.findViewById(R.id.imageview_Play)).setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
		(this.findViewById(R.id.imageview_Pause)).setNextFocusLeftId(-1);
		
    } 
    
    public void showOpenButton(boolean showOpenButton){
    }

    /**
     * Looks the icon up on each call instead of using a field, so it works before init and does
     * nothing when the layout lacks the icon. Focusability follows visibility, so D-pad navigation
     * cannot land on a hidden icon.
     */
    public void showPauseButton(boolean showPauseButton) {
        View pauseBtn = findViewById(R.id.imageview_Pause);
        if (pauseBtn != null) {
            pauseBtn.setVisibility(showPauseButton ? View.VISIBLE : View.GONE);
        }

        if (pauseBtn != null) {
            pauseBtn.setFocusable(showPauseButton);
        }
    }

    /**
     * Same pattern as showPauseButton, for the play icon.
     */
    public void showPlayButton(boolean showPlayButton) {
        View playBtn = findViewById(R.id.imageview_Play);
        if (playBtn != null) {
            playBtn.setVisibility(showPlayButton ? View.VISIBLE : View.GONE);
        }

        if (playBtn != null) {
            playBtn.setFocusable(showPlayButton);
        }
    }

    /**
     * Same pattern as showPauseButton, for the retry icon.
     */
    public void showRetryButton(boolean showRetryButton) {
        View retryBtn = findViewById(R.id.imageview_Retry);
        if (retryBtn != null) {
            retryBtn.setVisibility(showRetryButton ? View.VISIBLE : View.GONE);
        }

        if (retryBtn != null) {
            retryBtn.setFocusable(showRetryButton);
        }
    }
    
    /**
     * Same pattern as showPauseButton, for the remove icon.
     */
    public void showRemoveButton(boolean showRemoveButton){
    	View removeBtn = findViewById(R.id.imageview_Remove);
    	if(removeBtn!=null){
    		removeBtn.setVisibility(showRemoveButton?View.VISIBLE:View.GONE);
    	}
    	
    	if(removeBtn!=null){
    		removeBtn.setFocusable(showRemoveButton);
    	}
    }
    
    /**
     * Unlike the button toggles, these text toggles go through init and the bound fields, and hide
     * with GONE so the remaining texts close up.
     */
    public void showSlashText(boolean showSlashText){
    	if(textViewSlash==null){
    		init();
    	}
    	
    	if(showSlashText){
    		textViewSlash.setVisibility(View.VISIBLE);
    	}else{
    		textViewSlash.setVisibility(View.GONE);
    	}
    }
    
    public void showAverageSpeed(boolean showAverageSpeed){
    	if(textViewAverageSpeed==null){
    		init();
    	}
    	
    	if(showAverageSpeed){
    		textViewAverageSpeed.setVisibility(View.VISIBLE);
    	}else{
    		textViewAverageSpeed.setVisibility(View.GONE);
    	}
    }
    
    public void showTransferSize(boolean showTransferSize){
    	if(textViewTransferSize==null){
    		init();
    	}
    	
    	if(showTransferSize){
    		textViewTransferSize.setVisibility(View.VISIBLE);
    	}else{
    		textViewTransferSize.setVisibility(View.GONE);
    	}
    }
    
    public void showTotalSize(boolean showTotalSize){
    	if(textViewTotalSize==null){
    		init();
    	}
    	
    	if(showTotalSize){
    		textViewTotalSize.setVisibility(View.VISIBLE);
    	}else{
    		textViewTotalSize.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Calls init first so the buttons get click handlers even if no text setter has run yet. The
     * stored position is what every button callback reports, so until this runs they report 0.
     */
    public void setData(FileItem data, int position, int status){
    	if(textViewFolderPathInfo==null){
    		init();
    	}

		this.data = data;
		this.position = position;
    }
    public FileItem getData(){
    	return data;
    }
    
    public int getPosition(){
    	return position;
    }

	public void setTransferItemActionNotifyListener(TransferItemActionNotifyListener listener){
		actionNotifyListener = listener;
	}

	public void setTransferItemRemoveActionNotifyListener(TransferItemActionNotifyListener listener){
		removeItemActionNotifyListener = listener;
	}
	
	public void setTransferItemRetryActionNotifyListener(TransferItemActionNotifyListener listener){
		retryItemActionNotifyListener = listener;
	}
	
	public void setTransferItemOpenActionNotifyListener(TransferItemActionNotifyListener listener){
		openItemActionNotifyListener = listener;
	}

	public void setTransferItemPauseActionNotifyListener(TransferItemActionNotifyListener listener){
		pauseItemActionNotifyListener = listener;
	}

	public void setTransferItemPlayActionNotifyListener(TransferItemActionNotifyListener listener){
		playItemActionNotifyListener = listener;
	}
	
	/**
	 * A non-null listener installs ItemOnClickListener on the whole row; null clears the row's
	 * click handler.
	 */
	public void setSelectedListener(SelectedListener listener){
		selectedListener = listener;
		if(listener!=null){
			setOnClickListener(new ItemOnClickListener());
		}else{
			setOnClickListener(null);
		}
	}

    /**
     * When an AdapterView's selection moves, takes focusability away from the child that had focus
     * and gives it to the newly selected view, then requests focus. As a result a single row holds
     * focus while navigating with the D-pad.
     */
    AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener(){
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    		DebugLog.log("0316 itemListOnItemSelected - position: "+position);        
    		// The parent may have no focused child, for example before anything has taken focus.
    		if(parent.getFocusedChild()!=null){
    			parent.getFocusedChild().setFocusable(false);          
    		}
    		if(view!=null){
    			view.setFocusable(true);
    			view.requestFocus();
    		}
    	}

    	@Override
    	public void onNothingSelected(AdapterView<?> parent) {
    	}
    };

	/**
	 * Gives press feedback: ACTION_DOWN paints the touched row's container with the press color
	 * and remembers it. Any other action, including ACTION_MOVE, ACTION_UP and ACTION_CANCEL,
	 * restores the normal color on both the remembered and the current container.
	 */
	class ItemOnTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				RelativeLayout relativeLayout = (RelativeLayout)(view.findViewById(R.id.relativeLayout_TransferListItem));
				relativeLayout.setBackgroundColor(getResources().getColor(R.color.transferItemBackgroundColor_press));               		
				previousTouchItemView = view.findViewById(R.id.relativeLayout_TransferListItem);
			}else{
				if(previousTouchItemView != null){
					previousTouchItemView.setBackgroundColor(getResources().getColor(R.color.transferItemBackgroundColor));       
				}
				RelativeLayout relativeLayout = (RelativeLayout)(view.findViewById(R.id.relativeLayout_TransferListItem));
				relativeLayout.setBackgroundColor(getResources().getColor(R.color.transferItemBackgroundColor));
			}
			// Returning false leaves the event unconsumed, so normal click handling still runs.
			return false;
		}
	}
	
	/**
	 * Passes the whole row to the selection listener, from which the listener can read getData and
	 * getPosition.
	 */
	class ItemOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
            if(selectedListener!=null){
            	selectedListener.notifyItemSelected(TransferListItem.this);
            } 
		}
		
	}
	
	/**
	 * Each button handler forwards its action code together with the current position and this
	 * row, and ignores the click when no listener is registered.
	 */
	class ButtonRetryOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		    if(retryItemActionNotifyListener!=null){
		    	retryItemActionNotifyListener.actionExecuted(ACTION_RETRY, position, TransferListItem.this);
		    }	    
		}
	}

	/**
	 * Reports ACTION_OPEN to the open listener.
	 */
	class ButtonOpenOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		    if(openItemActionNotifyListener!=null){
		    	openItemActionNotifyListener.actionExecuted(ACTION_OPEN, position, TransferListItem.this);
		    }	    
		}
	}

	/**
	 * The pause icon reports ACTION_CANCEL (1); there is no separate pause code.
	 */
	class ButtonPauseOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		    if(pauseItemActionNotifyListener!=null){
		    	pauseItemActionNotifyListener.actionExecuted(ACTION_CANCEL, position, TransferListItem.this);
		    }	    
		}
	}

	/**
	 * Reports ACTION_PLAY to the play listener.
	 */
	class ButtonPlayOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
		    if(playItemActionNotifyListener!=null){
		    	playItemActionNotifyListener.actionExecuted(ACTION_PLAY, position, TransferListItem.this);
		    }	    
		}
	}

	/**
	 * Reports ACTION_REMOVE to the remove listener.
	 */
	class BtnRemoveOnClickListener implements View.OnClickListener {
	    public void onClick(View v) {
	        if(removeItemActionNotifyListener!=null){
		    	removeItemActionNotifyListener.actionExecuted(ACTION_REMOVE, position, TransferListItem.this);
		    }
	    }
	}
}
