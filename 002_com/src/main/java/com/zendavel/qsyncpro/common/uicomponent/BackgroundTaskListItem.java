/*
 * A list row for one background task, showing the NAS name, task type, source, destination, start
 * time, status and progress. A remove button drops the row's task from the shared
 * BackgroundTaskManager. Child views are looked up lazily, with each setter running init the first
 * time its view is missing, so the layout must be inflated before any setter is called. setData
 * must supply the task before the remove button is tapped, and setTextStatus also wires the focus
 * path between the row and the remove button.
 */
package com.zendavel.qsyncpro.common.uicomponent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTask;
import com.zendavel.qsyncpro.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qsyncpro.transferstatus.SelectedListener;

public class BackgroundTaskListItem extends RelativeLayout {
    public final static int ACTION_CANCEL = 1 ;
    public final static int ACTION_REMOVE = 2 ;
    public final static int ACTION_RETRY  = 3 ;
    public final static int ACTION_OPEN   = 4 ;
    public final static int ACTION_PLAY   = 5 ;

    /**
     * Public so callers can reach the icon directly; it stays null until init runs.
     */
    public ImageView                                   itemImage ;
    private TextView                                   textViewNASName ;
    private TextView                                   textViewTaskType ;
    private TextView                                   textViewFrom ;
    private TextView                                   textViewTo ;
    private TextView                                   textViewStartTime ;
    private TextView                                   textViewStatus ;
    private ProgressBar                                progressBar ;
    private View                                       previousTouchItemView;
    private int                                        position ;
    private BackgroundTask                             task ;
    private SelectedListener selectedListener;

    /**
     * None of the constructors look up child views; that waits for the first setter.
     */
    public BackgroundTaskListItem(Context context) {
        super(context);
    }

    public BackgroundTaskListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundTaskListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init(){
        itemImage           = findViewById(R.id.imageView_ListItem_Icon);
        textViewNASName     = findViewById(R.id.textView_NASName);
        textViewTaskType    = findViewById(R.id.textView_TaskType);
        textViewFrom        = findViewById(R.id.textView_From);
        textViewTo          = findViewById(R.id.textView_To);
        textViewStartTime   = findViewById(R.id.textView_StartTime);
        textViewStatus      = findViewById(R.id.textView_Status);
        progressBar         = findViewById(R.id.progressBar);

        // Each id in the list is looked up and skipped if the layout lacks it. Only the remove
        // button gets a listener, so a layout without it simply has no remove action.
        int[] btnList = {R.id.imageview_Remove};

        for(int i = 0; i<btnList.length; i++) {
            View view = findViewById(btnList[i]);
            if( view == null ){
                continue;
            }
            if (btnList[i] == R.id.imageview_Remove) {
                view.setOnClickListener(new BtnRemoveOnClickListener());
            }//end if
        }// end for
    }// end func

    public void setFocus() {
        // Pressing right on the row moves focus to the remove button, and pressing left on the
        // button returns it, for key navigation. Both views must exist in the layout, or the null
        // lookup throws here.
        RelativeLayout itemContent =  findViewById(R.id.relativeLayout_TransferListItem);
        itemContent.setNextFocusRightId(R.id.imageview_Remove);

        View listItemComponent = findViewById(R.id.imageview_Remove);
        listItemComponent.setNextFocusLeftId(R.id.relativeLayout_TransferListItem);
    }

    public void setData(BackgroundTask task) {
        // The remove listener reads this field when it is tapped, so the task must be set before
        // then.
        this.task = task ;
    }

    public void setImage(Drawable d){
        // Null means init has not run; the same check guards every setter below.
        if( null == this.itemImage ){
            init();
        }//end if
        this.itemImage.setImageDrawable(d);
    }

    public void setNasName(String nasName){
        if( null == this.textViewNASName ){
            init();
        }//end if
        this.textViewNASName.setText(nasName);
    }

    public void setTaskType(String taskType){
        if( null == this.textViewTaskType ){
            init();
        }//end if
        this.textViewTaskType.setText(taskType);
    }

    public void setFrom(String from){
        if( null == this.textViewFrom ){
            init();
        }//end if
        this.textViewFrom.setText(from);
    }

    public void showFrom(boolean isShow){
        if( null == this.textViewFrom ){
            init();
        }//end if
        if( isShow ){
            this.textViewFrom.setVisibility(View.VISIBLE);
        }else{
            // GONE frees the line's space, so hidden lines take no room.
            this.textViewFrom.setVisibility(View.GONE);
        }
    }

    public void setTo(String to){
        if( null == this.textViewTo ){
            init();
        }//end if
        this.textViewTo.setText(to);
    }

    public void showTo(boolean isShow){
        if( null == this.textViewTo ){
            init();
        }//end if
        if( isShow ){
            this.textViewTo.setVisibility(View.VISIBLE);
        }else{
            this.textViewTo.setVisibility(View.GONE);
        }
    }

    public void setTextStartTime(String timeStamp){
        if( null == this.textViewStartTime ){
            init();
        }//end if
        this.textViewStartTime.setText(timeStamp);
    }

    public void setTextStatus(String textStatus){
        if( null == this.textViewStatus ){
            init();
        }//end if
        this.textViewStatus.setText(textStatus);
        // Each status update also rewires the focus path.
        setFocus();
    }

    public void showProgress(boolean isShow){
        if( null == this.progressBar ){
            init();
        }//end if
        if( isShow ){
            progressBar.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the bar's room, unlike the GONE used for the source and destination
            // lines, so the row height holds steady while progress is toggled.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    public void setProgress(int progress) {
        if( null == this.progressBar ){
            init();
        }
        // Values follow the progress bar's own range, which is 0 to 100 unless the layout sets
        // another max.
        this.progressBar.setProgress(progress);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        // Stored only for getPosition to return.
        this.position = position;
    }

    public void setSelectedListener(SelectedListener selectedListener1) {
        selectedListener = selectedListener1 ;
    }

    class BtnRemoveOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Hands the task set by setData to the shared manager for removal; a task that was
            // never set is passed on as null.
            BackgroundTaskManager.getInstance().remove(task);
        }
    }// end inner class

    class ItemOnTouchListener implements OnTouchListener {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // A down action tints the row's content layout with the pressed colour and remembers
            // it; any other action restores the normal colour on both the remembered and the
            // current layout.
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                RelativeLayout root = view.findViewById(R.id.relativeLayout_TransferListItem);
                root.setBackgroundColor(getResources().getColor(R.color.transferItemBackgroundColor_press));
                previousTouchItemView = view.findViewById(R.id.relativeLayout_TransferListItem);
            }else{
                if(previousTouchItemView != null){
                    previousTouchItemView.setBackgroundColor(getResources().getColor(R.color.transferItemBackgroundColor));
                }
                RelativeLayout root = view.findViewById(R.id.relativeLayout_TransferListItem);
                root.setBackgroundColor(getResources().getColor(R.color.transferItemBackgroundColor));
            }
            // Returning false leaves the touch free for click handling.
            return false;
        }
    }

}// end class
