/*
 * A custom row view for an online transcode task that shows user, host and resolution. Its child
 * views are bound lazily: the constructors do nothing extra, and the first setUsername, setHost or
 * setResolution call runs init, so the row's children must already exist by then. A touch tints
 * the row while it is pressed and, on release, asks the attached task's item drawer to draw its
 * detail. The remove button posts the task to the handler given through setRemoveHandler.
 */
package com.zendavel.qsyncpro.common.uicomponent;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.backgroundtask.impl.BackgroundOnlineTranscodeTask;
import com.zendavel.qsyncpro.transferstatus.SelectedListener;

public class TranscodeTaskListItem extends RelativeLayout {

    public static final int ACTION_CANCEL = 1;
    public static final int ACTION_REMOVE = 2;
    public static final int ACTION_RETRY = 3;
    public static final int ACTION_OPEN = 4;
    public static final int ACTION_PLAY = 5;

    private TextView textViewUserName;
    private TextView textViewHost;
    private TextView textViewResolution;
    private Button buttonRemove;
    private SelectedListener selectedListener;
    private Handler mRemoveHandler;
    private BackgroundOnlineTranscodeTask task;
    private int position;

    public TranscodeTaskListItem(Context context) {
        super(context);
    }

    public TranscodeTaskListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TranscodeTaskListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Binds the four child views and installs both listeners; the touch listener returns true for
     * every event, so the row consumes its own touches.
     */
    private void init(){
        textViewUserName = (TextView) this.findViewById(R.id.textView_UserName);
        textViewHost = (TextView) this.findViewById(R.id.textView_Host);
        textViewResolution = (TextView) this.findViewById(R.id.textView_Resolution);
        buttonRemove = (Button) this.findViewById(R.id.button_Remove);

        buttonRemove.setOnClickListener(new BtnRemoveOnClickListener());

        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Light tint while pressed; a move or a release restores white.
                        v.setBackgroundColor(Color.rgb(234, 243, 248));
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.rgb(255, 255, 255));
                        // Release opens the detail only after setData has supplied a task.
                        if (task != null) {
                            task.getItemDrawer().drawDetail();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:

                        v.setBackgroundColor(Color.rgb(255, 255, 255));
                        break;
                }

                return true;
            }
        });
    }

    /**
     * The task is kept for the touch detail and for the remove message.
     */
    public void setData(BackgroundOnlineTranscodeTask task) {
        this.task = task;
    }

    /**
     * Each setter runs init if its view is still unbound; init binds all four views, so only the
     * first call does the lookup.
     */
    public void setUsername(String userName) {
        if (textViewUserName == null) {
            init();
        }
        textViewUserName.setText(userName);
    }

    public void setHost(String host) {
        if (textViewHost == null) {
            init();
        }
        textViewHost.setText(host);
    }

    public void setResolution(String resolution) {
        if (textViewResolution == null) {
            init();
        }
        textViewResolution.setText(resolution);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setRemoveHandler(Handler handler) {
        this.mRemoveHandler = handler;
    }

    class BtnRemoveOnClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            if (mRemoveHandler != null) {
                // The message carries the task as obj, with what left at 0, so the handler can
                // tell which task to remove.
                Message msg = Message.obtain();
                msg.obj = task;
                mRemoveHandler.sendMessage(msg);
            }
        }

    }
}
