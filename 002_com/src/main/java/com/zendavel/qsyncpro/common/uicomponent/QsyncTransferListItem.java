/*
 * Shows one row of a transfer list: device name, target folder, file name, transferred and total
 * size, start time, average speed, a progress bar and the Retry, Pause, Play and Remove buttons.
 * Child views are looked up lazily: each setter calls init() when the field it needs is still
 * null, and init() fills all view fields at once and wires the button click listeners. The
 * showXxxStatus methods pick which buttons and whether the progress bar are visible for a transfer
 * state, then relink D-pad focus between the row and its first visible button. Button clicks go to
 * one separately registered listener per action, each called with an ACTION_ code, the stored
 * position and this item.
 */
package com.zendavel.qsyncpro.common.uicomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.transferstatus.QsyncSelectedListener;
import com.zendavel.qsyncpro.transferstatus.QsyncTransferItemActionNotifyListener;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;

public class QsyncTransferListItem extends RelativeLayout {

    /**
     * Public, but only assigned by init(); read it through getItemImageView() so the lookup has
     * happened first.
     */
    public ImageView      itemImage;
    private TextView    textViewFileNameInfo;
    private TextView    textViewFolderPathInfo;
    private TextView    textViewTransferSize;
    private TextView    textViewTotalSize;
    private TextView    textViewSlash;
    private TextView    textViewStartTime;
    private TextView    textViewItemStatus;
    private ProgressBar progressBar;
    private TextView    textViewNASName;
    private TextView    textViewAverageSpeed;
    /**
     * Row container painted with the pressed color on the last ACTION_DOWN in ItemOnTouchListener,
     * kept so the next non-down event can restore its normal color.
     */
    private View previousTouchItemView;

    /**
     * Action codes passed as the first argument of actionExecuted; the Pause button reports
     * ACTION_CANCEL, so there is no separate pause code.
     */
    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_REMOVE = 2;
    public static final int ACTION_RETRY = 3;
    public static final int ACTION_OPEN = 4;
    public static final int ACTION_PLAY = 5;

    public static final int TRANSFER_STATUS_FAILED = -1;
    public static final int TRANSFER_STATUS_WAITING = 1;
    public static final int TRANSFER_STATUS_DOWNLOADING = 2;
    public static final int TRANSFER_STATUS_COMPLETED = 3;
    public static final int TRANSFER_STATUS_UPLOADING = 4;

    /**
     * Row index returned by getPosition() and passed with every button action.
     */
    private int position;
    private int status;
    private Context mContext;
    /**
     * One listener slot per action; any may be null, and the matching click handler then does
     * nothing.
     */
    private QsyncTransferItemActionNotifyListener actionNotifyListener;
    private QsyncTransferItemActionNotifyListener removeItemActionNotifyListener;
    private QsyncTransferItemActionNotifyListener retryItemActionNotifyListener;
    private QsyncTransferItemActionNotifyListener openItemActionNotifyListener;
    private QsyncTransferItemActionNotifyListener pauseItemActionNotifyListener;
    private QsyncTransferItemActionNotifyListener playItemActionNotifyListener;
    private QsyncSelectedListener selectedListener;

    /**
     * All three constructors only keep the context, which init() and the size setters pass to
     * QCL_FileSizeConvert; child lookup waits until the first setter or status call.
     */
    public QsyncTransferListItem(Context context)
    {
        super(context);
        mContext = context;
    }

    public QsyncTransferListItem(Context context,AttributeSet attrs)
    {
        super(context,attrs);
        mContext = context;
    }

    public QsyncTransferListItem(Context context,AttributeSet attrs, int defaultstyle)
    {
        super(context,attrs,defaultstyle);
        mContext = context;
    }

    /**
     * Looks up every child view and installs the button click listeners. It needs the layout's
     * children to exist already, since it calls setText on the two size views straight away,
     * starting both at the text for 0 bytes until a size setter runs. Calling it again repeats the
     * lookups and replaces each button's listener with a new instance, so each button still has
     * exactly one.
     */
    private void init()
    {
        itemImage = (ImageView)findViewById(R.id.imageView_ListItem_Icon);
        textViewNASName   = (TextView)findViewById(R.id.textView_NASName);
        textViewAverageSpeed = (TextView)findViewById(R.id.textView_AverageSpeed);
        // The folder path goes to textView_MainInfo and the file name to textView_SlaveInfo.
        textViewFolderPathInfo =  (TextView)findViewById(R.id.textView_MainInfo);
        textViewFileNameInfo =  (TextView)findViewById(R.id.textView_SlaveInfo);
        textViewTransferSize = (TextView)findViewById(R.id.textView_TransferSize);
        textViewTransferSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(mContext,0L));
        textViewTotalSize = (TextView)findViewById(R.id.textView_TotalSize);
        textViewTotalSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(mContext,0L));
        textViewStartTime = (TextView)findViewById(R.id.textView_ItemStartTime);
        textViewItemStatus = (TextView)findViewById(R.id.textView_ItemStatus);
        textViewSlash = (TextView)findViewById(R.id.textView_Slash);
        progressBar = (ProgressBar)findViewById(R.id.progressBar_Transfer);

        // Buttons to wire; a layout may omit any of them, because a missing view is skipped by the
        // null check below.
        int[] imageviewIdArray = new int[] {
                R.id.imageview_Retry ,
                R.id.imageview_Pause,
                R.id.imageview_Play,
                R.id.imageview_Remove
        };
        for (int i= 0;i<imageviewIdArray.length;i++)
        {
            View buttonView = findViewById(imageviewIdArray[i]);
            if(buttonView != null)
            {

                switch(imageviewIdArray[i])
                {
                    case R.id.imageview_Pause:
                        buttonView.setOnClickListener(new ButtonPauseOnClickListener());
                        break;
                    case R.id.imageview_Remove:
                        buttonView.setOnClickListener(new BtnRemoveOnClickListener());
                        break;
                    case R.id.imageview_Retry:
                        buttonView.setOnClickListener(new ButtonRetryOnClickListener());
                        break;
                    case R.id.imageview_Play:
                        buttonView.setOnClickListener(new ButtonPlayOnClickListener());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Like each setter here, it runs init() on first use, so setters can be called in any order
     * once the layout is inflated.
     */
    public void setNasName(String nasName)
    {
        if(textViewNASName == null)
        {
            init();
        }
        textViewNASName.setText(nasName);
    }

    public void setAverageSpeed(float averageSpeed)
    {
        if(textViewAverageSpeed == null)
        {
            init();
        }
        // The speed in bytes per second is truncated to a long before formatting, then wrapped as
        // "(size/s)"; for example 1536.9 is formatted as 1536 bytes.
        textViewAverageSpeed.setText("("+QCL_FileSizeConvert.convertToStringRepresentation(mContext,(long)averageSpeed)+"/s)");
    }

    /**
     * Runs init() first if needed, so callers receive the looked-up icon view rather than an unset
     * field.
     */
    public ImageView getItemImageView()
    {

        if(itemImage == null)
        {
            init();
        }
        return itemImage;
    }

    public void setImage(Drawable imageResource)
    {
        if(itemImage == null)
        {
            init();
        }
        itemImage.setImageDrawable(imageResource);
    }

    public void setImage(Bitmap bitmap)
    {
        if(itemImage == null)
        {
            init();
        }
        itemImage.setImageBitmap(bitmap);
    }

    public void setFileName(String text)
    {
        if(textViewFileNameInfo == null)
        {
            init();
        }
        textViewFileNameInfo.setText(text);
    }

    /**
     * Hides with INVISIBLE rather than GONE, so the bar keeps its space and the row's text does
     * not shift when progress is toggled; the buttons below use GONE instead.
     */
    public void showProgress(boolean isShow)
    {
        if(progressBar == null)
        {
            init();
        }
        if(isShow)
        {
            progressBar.setVisibility(View.VISIBLE);
        }else
        {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void setProgress(int progressCount)
    {
        if(progressBar == null)
        {
            init();
        }
        // ProgressBar clamps the value to the range 0 to its max, which comes from the layout.
        progressBar.setProgress(progressCount);
    }

    public void setTextTransferedSize(long transferedSize)
    {
        if(textViewTransferSize == null)
        {
            init();
        }
        textViewTransferSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(mContext,transferedSize));
    }
    public void setTextTotalSize(long totalSize)
    {
        if(textViewTotalSize == null)
        {
            init();
        }
        textViewTotalSize.setText(QCL_FileSizeConvert.convertToStringRepresentation(mContext,totalSize));
    }

    public void setTextStartTime(String startTime)
    {
        if(textViewStartTime == null)
        {
            init();
        }
        textViewStartTime.setText(startTime);
    }

    public void setTextTargetPath(String targetPath)
    {
        if(textViewFolderPathInfo == null)
        {
            init();
        }

        textViewFolderPathInfo.setText(targetPath);
    }

    /**
     * Takes a string resource id, not text, so the TextView resolves it in the current locale.
     */
    public void setTextStatus(int stringResourceId)
    {
        if(textViewItemStatus == null)
        {
            init();
        }
        textViewItemStatus.setText(stringResourceId);
    }

    /**
     * Hides every button and the progress bar without changing any focus links, leaving only the
     * text fields.
     */
    public void showQsyncStatusLayout()
    {
        showPlayButton(false);
        showPauseButton(false);
        showOpenButton(false);
        showRetryButton(false);
        showRemoveButton(false);
        showProgress(false);
    }
    /**
     * Waiting rows show Pause and Remove but no progress bar. Like each status method below, it
     * then rewires D-pad focus: the row's right neighbour becomes the first visible button, that
     * button's left link points back to the row, and the left link of a hidden button is cleared
     * with -1 (View.NO_ID). These focus lookups have no null check, so the layout must contain the
     * row container and the Play and Pause buttons.
     */
    public void showWaitingStatus() {
        showPlayButton(false);
        showPauseButton(true);
        showOpenButton(false);
        showRetryButton(false);
        showRemoveButton(true);
        showProgress(false);

        ((RelativeLayout)findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Pause);
        // retryView here holds the Play button; its left link is cleared because Play is hidden in
        // this state.
        View retryView = findViewById(R.id.imageview_Play);
        retryView.setNextFocusLeftId(-1);
        View pauseView = findViewById(R.id.imageview_Pause);
        pauseView.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
    }

    /**
     * Same buttons and focus links as the waiting state, but with the progress bar visible.
     */
    public void showTransferringStatus()
    {
        showPlayButton(false);
        showPauseButton(true);
        showOpenButton(false);
        showRetryButton(false);
        showRemoveButton(true);
        showProgress(true);

        ((RelativeLayout)findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Pause);
        View retryView = findViewById(R.id.imageview_Play);
        retryView.setNextFocusLeftId(-1);
        View pauseView = findViewById(R.id.imageview_Pause);
        pauseView.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
    }

    /**
     * Completed rows keep only Remove, so focus goes from the row to Remove and back, and both
     * Play and Pause lose their left links; this state also needs imageview_Remove in the layout.
     */
    public void showTransferSuccessStatus()
    {
        showPlayButton(false);
        showPauseButton(false);
        showOpenButton(false);
        showRetryButton(false);
        showRemoveButton(true);
        showProgress(false);
        ((RelativeLayout)findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Remove);
        View playView = findViewById(R.id.imageview_Play);
        playView.setNextFocusLeftId(-1);
        View pauseView = findViewById(R.id.imageview_Pause);
        pauseView.setNextFocusLeftId(-1);
        View removeView = findViewById(R.id.imageview_Remove);
        removeView.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
    }

    /**
     * Paused rows show Play and Remove; focus goes from the row to Play and back, and Pause's left
     * link is cleared.
     */
    public void showTransferPausedStatus()
    {
        showPlayButton(true);
        showPauseButton(false);
        showOpenButton(false);
        showRetryButton(false);
        showRemoveButton(true);
        showProgress(false);
        ((RelativeLayout)findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Play);
        View retryView = findViewById(R.id.imageview_Play);
        retryView.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
        View pauseView = findViewById(R.id.imageview_Pause);
        pauseView.setNextFocusLeftId(-1);
    }
    /**
     * Same visibility and focus links as the paused state.
     */
    public void showTransferStoppedStatus()
    {
        showPlayButton(true);
        showPauseButton(false);
        showOpenButton(false);
        showRetryButton(false);
        showRemoveButton(true);
        showProgress(false);
        ((RelativeLayout)findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Play);
        View retryView = findViewById(R.id.imageview_Play);
        retryView.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
        View pauseView = findViewById(R.id.imageview_Pause);
        pauseView.setNextFocusLeftId(-1);
    }

    /**
     * Same visibility and focus links as the paused state.
     */
    public void showTransferSkippedStatus()
    {
        showPlayButton(true);
        showPauseButton(false);
        showOpenButton(false);
        showRetryButton(false);
        showRemoveButton(true);
        showProgress(false);
        ((RelativeLayout)findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Play);
        View retryView = findViewById(R.id.imageview_Play);
        retryView.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
        View pauseView = findViewById(R.id.imageview_Pause);
        pauseView.setNextFocusLeftId(-1);
    }

    /**
     * Failed rows show Pause, Retry and Remove; focus still goes from the row to Pause, not to
     * Retry, and Play's left link is cleared.
     */
    public void showTransferFailedStatus()
    {
        showPlayButton(false);
        showPauseButton(true);
        showOpenButton(false);
        showRetryButton(true);
        showRemoveButton(true);
        showProgress(false);
        ((RelativeLayout)findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Pause);
        View retryView = findViewById(R.id.imageview_Play);
        retryView.setNextFocusLeftId(-1);
        View pauseView = findViewById(R.id.imageview_Pause);
        pauseView.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
    }

    /**
     * Unlike showTransferFailedStatus, this failure case uses the paused layout, showing Play
     * instead of Retry and Pause.
     */
    public void showTransferFailedWifiOnlyStatus()
    {
        showPlayButton(true);
        showPauseButton(false);
        showOpenButton(false);
        showRetryButton(false);
        showRemoveButton(true);
        showProgress(false);
        ((RelativeLayout)findViewById(R.id.relativeLayout_TransferListItem)).setNextFocusRightId(R.id.imageview_Play);
        View retryView = findViewById(R.id.imageview_Play);
        retryView.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
        View pauseView = findViewById(R.id.imageview_Pause);
        pauseView.setNextFocusLeftId(-1);
    }

    /**
     * Each showXButton looks its view up on every call and does nothing when the layout lacks it;
     * hiding uses GONE so the remaining buttons close up. Here cancelView holds the Play button.
     */
    public void showPlayButton(boolean isShow)
    {
        View cancelView = findViewById(R.id.imageview_Play);
        if(cancelView != null)
        {
            if(isShow)
            {
                cancelView.setVisibility(View.VISIBLE);
            }else
            {
                cancelView.setVisibility(View.GONE);
            }
        }
    }

    public void showPauseButton(boolean isShow)
    {
        View pauseView = findViewById(R.id.imageview_Pause);
        if(pauseView != null)
        {
            if(isShow)
            {
                pauseView.setVisibility(View.VISIBLE);
            }else
            {
                pauseView.setVisibility(View.GONE);
            }
        }
    }

    public void showRetryButton(boolean isShow)
    {
        View retryView = findViewById(R.id.imageview_Retry);
        if(retryView != null)
        {
            if(isShow)
            {
                retryView.setVisibility(View.VISIBLE);
            }else
            {
                retryView.setVisibility(View.GONE);
            }
        }
    }

    public void showRemoveButton(boolean isShow)
    {
        View removeView = findViewById(R.id.imageview_Remove);
        if(removeView != null)
        {
            if(isShow)
            {
                removeView.setVisibility(View.VISIBLE);
            }else
            {
                removeView.setVisibility(View.GONE);
            }
        }
    }

    public void showOpenButton(boolean isShow)
    {
    }

    /**
     * Uses GONE, so the slash takes no space while hidden, as do the speed and transferred-size
     * toggles below.
     */
    public void showSlashText(boolean isShow)
    {
        if(textViewSlash == null)
        {
            init();
        }

        if(isShow)
        {
            textViewSlash.setVisibility(View.VISIBLE);
        }else
        {
            textViewSlash.setVisibility(View.GONE);
        }
    }

    public void showAverageSpeed(boolean isShow)
    {
        if(textViewAverageSpeed == null)
        {
            init();
        }

        if(isShow)
        {
            textViewAverageSpeed.setVisibility(View.VISIBLE);
        }else
        {
            textViewAverageSpeed.setVisibility(View.GONE);
        }
    }

    public void showTransferSize(boolean isShow)
    {
        if(textViewTransferSize == null)
        {
            init();
        }

        if(isShow)
        {
            textViewTransferSize.setVisibility(View.VISIBLE);
        }else
        {
            textViewTransferSize.setVisibility(View.GONE);
        }
    }

    public int getPosition()
    {
        return position;
    }

    public void setTransferItemActionNotifyListener(QsyncTransferItemActionNotifyListener actionNotifyListener)
    {
        this.actionNotifyListener = actionNotifyListener;
    }

    /**
     * Each action has its own slot; setting one replaces only that action's listener, and null
     * turns that button's clicks into no-ops.
     */
    public void setTransferItemRemoveActionNotifyListener(QsyncTransferItemActionNotifyListener actionNotifyListener)
    {
        this.removeItemActionNotifyListener = actionNotifyListener;
    }

    public void setTransferItemRetryActionNotifyListener(QsyncTransferItemActionNotifyListener actionNotifyListener)
    {
        this.retryItemActionNotifyListener = actionNotifyListener;
    }

    public void setTransferItemOpenActionNotifyListener(QsyncTransferItemActionNotifyListener actionNotifyListener)
    {
        this.openItemActionNotifyListener = actionNotifyListener;
    }

    public void setTransferItemPauseActionNotifyListener(QsyncTransferItemActionNotifyListener actionNotifyListener)
    {
        this.pauseItemActionNotifyListener = actionNotifyListener;
    }

    public void setTransferItemPlayActionNotifyListener(QsyncTransferItemActionNotifyListener actionNotifyListener)
    {
        this.playItemActionNotifyListener = actionNotifyListener;
    }

    /**
     * Reports ACTION_REMOVE with the stored position and this row, not the clicked button view, so
     * the listener can act on the whole row.
     */
    class BtnRemoveOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view )
        {
            if(removeItemActionNotifyListener!= null)
            {
                removeItemActionNotifyListener.actionExecuted(ACTION_REMOVE,position,QsyncTransferListItem.this);
            }
        }
    }

    class ButtonRetryOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view )
        {
            if(retryItemActionNotifyListener!= null)
            {
                retryItemActionNotifyListener.actionExecuted(ACTION_RETRY,position,QsyncTransferListItem.this);
            }
        }
    }

    class ButtonOpenOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view )
        {
            if(openItemActionNotifyListener!= null)
            {
                openItemActionNotifyListener.actionExecuted(ACTION_OPEN,position,QsyncTransferListItem.this);
            }
        }
    }

    class ButtonPlayOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view )
        {
            if(playItemActionNotifyListener!= null)
            {
                playItemActionNotifyListener.actionExecuted(ACTION_PLAY,position,QsyncTransferListItem.this);
            }
        }
    }

    /**
     * The Pause button reports ACTION_CANCEL through the pause listener.
     */
    class ButtonPauseOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View view )
        {
            if(pauseItemActionNotifyListener!= null)
            {
                pauseItemActionNotifyListener.actionExecuted(ACTION_CANCEL,position,QsyncTransferListItem.this);
            }
        }
    }

    /**
     * Passing null removes the row's click listener instead of installing one that would only find
     * a null listener; a non-null listener is reached through a new ItemOnClickListener.
     */
    public void setSelectedListener(QsyncSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
        setOnClickListener(selectedListener == null?null:new ItemOnClickListener());
    }

    /**
     * Hands this row itself to notifyItemSelected, reading selectedListener at click time.
     */
    class ItemOnClickListener implements OnClickListener
    {
        @Override
        public void onClick(View v )
        {
            if(selectedListener!= null)
            {
                selectedListener.notifyItemSelected(QsyncTransferListItem.this);
            }
        }
    }

    /**
     * Shows a pressed background: ACTION_DOWN paints the row container with the pressed color and
     * remembers it, and every other action, including MOVE, UP and CANCEL, restores the normal
     * color on both the remembered view and the current one. So the pressed color lasts only until
     * the first move event. Returning false leaves the event unconsumed, so click handling still
     * runs.
     */
    class ItemOnTouchListener implements OnTouchListener
    {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();

            if (action == MotionEvent.ACTION_DOWN ) {
                ((RelativeLayout)v.findViewById(R.id.relativeLayout_TransferListItem)).setBackgroundColor(getResources().getColor(R.color.transferItemBackgroundColor_press));
                previousTouchItemView = v.findViewById(R.id.relativeLayout_TransferListItem);
            } else {
                if(previousTouchItemView!= null)
                {
                    previousTouchItemView.setBackgroundColor(getResources().getColor(R.color.transferItemBackgroundColor));
                }
                ((RelativeLayout)v.findViewById(R.id.relativeLayout_TransferListItem)).setBackgroundColor(getResources().getColor(R.color.transferItemBackgroundColor));
            }
            return false;
        }
    }
}
