/*
 * A list row for a server found by scanning, showing its name, host and icon. Its child views are
 * looked up lazily by the first name or host setter. A click sends the row's position to a handler
 * the caller supplies, and touches tint the background while it is pressed.
 */
package com.zendavel.qsyncpro.common.uicomponent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;

public class AutoScanListItem extends LinearLayout {
    private TextView tv_name_autoscan, tv_hostip;
    private ImageView iconView;
    private Handler mClickItemNotifyHandler;
    private View previousTouchItemView;
    private int position;

    public AutoScanListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * do initialization
     */
    private void init() {
        // Needs the row's children to be inflated already, since it looks them up inside this
        // layout and wires the click and touch listeners.
        tv_name_autoscan = findViewById(R.id.tv_name_autoscan);
        tv_hostip = findViewById(R.id.tv_hostip);
        setOnClickListener(onClickEvent);
        setOnTouchListener(new ItemOnTouchListener());
        iconView = findViewById(R.id.iv_icon_autoscan);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setServerName(String serverName) {
        // The first name or host call runs init when the views are not yet found.
        if (tv_name_autoscan == null) {
            init();
        }
        tv_name_autoscan.setText(serverName);
    }

    public void setServerHost(String host) {
        if (tv_hostip == null) {
            init();
        }
        tv_hostip.setText(host);

    }

    private OnClickListener onClickEvent = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (null != mClickItemNotifyHandler) {
                // The handler receives the row position in arg1; with no handler set, clicks do
                // nothing.
                Message message = Message.obtain();
                if(message != null){
                    message.arg1 = position;
                    mClickItemNotifyHandler.sendMessage(message);
                }
            }
        }
    };

    public void setClickItemNotifyHandler(Handler handler) {
        this.mClickItemNotifyHandler = handler;
    }

    public void setImageResource(int resid) {
        // iconView is only set by init, so setServerName or setServerHost has to run first.
        iconView.setImageResource(resid);
    }

    class ItemOnTouchListener implements OnTouchListener {

        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                setBackgroundColor(getResources().getColor(R.color.transferItemBackgroundColor_press));
                previousTouchItemView = AutoScanListItem.this;
            } else {
                previousTouchItemView.setBackgroundColor(getResources().getColor(R.color.transferItemBackgroundColor));
                setBackgroundColor(getResources().getColor(R.color.transferItemBackgroundColor));
            }
            // Returning false lets the click listener still get the tap after the highlight.
            return false;
        }
    }
}
