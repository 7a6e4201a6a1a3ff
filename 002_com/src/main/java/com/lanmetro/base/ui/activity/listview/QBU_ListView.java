/*
 * Base list-screen activity built on QBU_Toolbar. preLoadLayout sets the app-name title and
 * creates a message-thread handler that reports to this activity through onHandleThreadMessage,
 * and onDestroy closes that handler. The remaining helpers inflate an optional bottom button bar
 * and attach one click listener to several views by ID. Subclasses override onHandleThreadMessage
 * and initMainFrameControl, which do nothing here.
 */
package com.lanmetro.base.ui.activity.listview;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.handler.QBU_MessageThreadHandler;
import com.lanmetro.debugtools.DebugLog;

public class QBU_ListView extends QBU_Toolbar implements QBU_MessageThreadHandler.OnMessageThreadHandlerListener {

    public final static int MSG_THREAD_QUIT = 0x1000;

    protected QBU_MessageThreadHandler mMsgThreadHandler = null;
    protected Toolbar mToolbar = null;
    private boolean mIsSystemBarDimmedMode = false;

    @Override
    protected boolean initControl() {
        super.initControl();
        return true;
    }

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mMsgThreadHandler != null) {
            mMsgThreadHandler.close();
        }
    }

    @Override
    protected boolean preLoadLayout() {
        if(!super.preLoadLayout()) {
            return false;
        }
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.qbu_app_name);
        }
        // The handler is created only after the base layout loads. If super.preLoadLayout fails,
        // no handler exists and onDestroy skips close.
        mMsgThreadHandler = QBU_MessageThreadHandler.build("QBU_ListView", this);
        return true;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_activity_listview;
    }

    /**
     * Inflates the given layout into the bottom-bar container and makes the container visible. A
     * non-positive ID or a missing container leaves the bar as it is, and an inflate failure is
     * logged.
     */
    protected void addBottomButtonBar(int buttonLayout) {
        if(buttonLayout <= 0) {
            return;
        }
        ViewGroup vgBottomBar = (ViewGroup) findViewById(R.id.IDRELATIVELAYOUT_BOTTOM_BAR_CONTAINER);
        if(vgBottomBar == null) {
            return;
        }
        try {
            LayoutInflater inflater = getLayoutInflater();
            inflater.inflate(buttonLayout, vgBottomBar);
            vgBottomBar.setVisibility(View.VISIBLE);
        } catch(Exception e) {
            DebugLog.log(e);
        }
    }

    protected void setOnClickListenerForViews(int[] resIdArray, View.OnClickListener listener) {
        setOnClickListenerForViews(null, resIdArray, listener);
    }

    /**
     * Looks up each ID under parentView, or in the whole activity when parentView is null, and
     * skips IDs that are not found. A null or empty array or a null listener does nothing.
     */
    protected void setOnClickListenerForViews(View parentView, int[] resIdArray, View.OnClickListener listener) {
        if((resIdArray == null) || (resIdArray.length <= 0) || (listener == null)) {
            return;
        }
        for(int i = 0 ; i < resIdArray.length ; i++) {
            View v;
            if(parentView == null) {
                v = findViewById(resIdArray[i]);
            }
            else {
                v = parentView.findViewById(resIdArray[i]);
            }
            if(v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    @Override
    public void onHandleThreadMessage(Message msg) {
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        return true;
    }
}
