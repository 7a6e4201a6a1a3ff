/*
 * Shows one server row: name, host, user name and a qid line, a server icon, a cloud icon, and a
 * "more/edit" control. User input becomes Messages: the whole item, a long press, and the
 * more/edit button or its container each post a Message to their own Handler, with arg1 set to
 * mPosition. Child views are looked up lazily by init() the first time a setter finds its view
 * field null, so the row's children must already exist by then. The attached QCL_Server is only
 * stored and returned, and no view reads it.
 */
package com.zendavel.qsyncpro.common.uicomponent;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class ServerListItem extends RelativeLayout {
    /**
     * This class never writes this field; whoever owns the item sets it, and its value is sent as
     * arg1 in every Message so the receiving Handler can tell which row was used.
     */
    public int mPosition;
    private TextView mTextViewServerName, mTextViewHostIp, mTextViewUserName, mTextViewQid;
    private ImageView mIconView, mCloudIconView;
    private View mServerMoreEdit;
    private RelativeLayout mRelativeLayoutServerMoreEdit;
    private QCL_Server mServerData;
    /**
     * Any of these may be null, and then the matching event sends nothing.
     */
    private Handler mServerMoreEditNotifyHandler, mClickItemNotifyHandler, mLongClickItemNotifyHandler;

    private View.OnClickListener serverMoreEditEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mServerMoreEditNotifyHandler != null) {
                // Message.obtain takes a Message from the shared pool instead of allocating a new
                // one.
                Message msg = Message.obtain();
                if (msg != null) {
                    msg.arg1 = mPosition;
                    mServerMoreEditNotifyHandler.sendMessage(msg);
                }
            }
        }
    };

    private View.OnClickListener onClickEvent  = new View.OnClickListener() {
        public void onClick(View v) {
            if (mClickItemNotifyHandler != null) {
                Message msg = Message.obtain();
                if (msg != null) {
                    msg.arg1 = mPosition;
                    mClickItemNotifyHandler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Returning true marks the long press as consumed; with no handler it returns false, so the
     * long press is left for the view's default handling.
     */
    private View.OnLongClickListener onLongClickEvent = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (mLongClickItemNotifyHandler != null) {
                Message msg = Message.obtain();
                if (msg != null) {
                    msg.arg1 = mPosition;
                    mLongClickItemNotifyHandler.sendMessage(msg);
                    return true;
                }
            }
            return false;
        }
    };

    public ServerListItem(Context context) {
        super(context);
    }

    public ServerListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ServerListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up every child view and wires the listeners. The click listener is set on both the
     * edit button and its surrounding layout, so a tap on either posts the same message.
     */
    private void init() {
        mTextViewServerName = (TextView)findViewById(R.id.textview_servername);
        mTextViewHostIp = (TextView)findViewById(R.id.textview_hostip);
        mTextViewUserName = (TextView)findViewById(R.id.textview_username);
        mServerMoreEdit = findViewById(R.id.button_ServerMoreEdit);
        mRelativeLayoutServerMoreEdit = (RelativeLayout)findViewById(R.id.relativeLayout_ServerMoreEdit);
        if (mServerMoreEdit != null) {
            mServerMoreEdit.setOnClickListener(serverMoreEditEvent);
        }
        if (mRelativeLayoutServerMoreEdit != null) {
            mRelativeLayoutServerMoreEdit.setOnClickListener(serverMoreEditEvent);
        }
        setOnClickListener(onClickEvent);
        setOnLongClickListener(onLongClickEvent);
        mIconView = (ImageView) findViewById(R.id.img_serverlogin_server);
        mTextViewQid = (TextView) findViewById(R.id.textview_qid);
        mCloudIconView = (ImageView) findViewById(R.id.img_cloud_icon);
    }

    public void setServerName(String serverName) {
        if (mTextViewServerName == null) {
            init();
        }
        mTextViewServerName.setText(serverName);
        // A TextView must be selected before marquee ellipsizing will scroll its text; the same is
        // done for host and user name.
        mTextViewServerName.setSelected(true);
    }

    public void setServerHostIP(String hostIP) {
        if (mTextViewHostIp == null) {
            init();
        }
        mTextViewHostIp.setText(hostIP);
        mTextViewHostIp.setSelected(true);
    }

    public void setServerUsername(String username) {
        if (mTextViewUserName == null) {
            init();
        }
        mTextViewUserName.setText(username);
        mTextViewUserName.setSelected(true);
    }

    /**
     * Stores the reference as given; nothing in this class reads it except getServerData.
     */
    public void setServerData(QCL_Server serverData) {
        mServerData = serverData;
    }

    public void showEditButton(boolean isShow) {
        if (mServerMoreEdit == null) {
            init();
        }
        // INVISIBLE keeps the button's space, so the rest of the row does not shift when it is
        // hidden, unlike GONE.
        if (isShow == true) {
            mServerMoreEdit.setVisibility(VISIBLE);
        } else {
            mServerMoreEdit.setVisibility(INVISIBLE);
        }
    }

    public QCL_Server getServerData() {
        return mServerData;
    }

    public void setServerMoreEditNotifyHandler(Handler handler) {
        mServerMoreEditNotifyHandler = handler;
    }

    public void setClickItemNotifyHandler(Handler handler) {
        mClickItemNotifyHandler = handler;
    }

    public void setLongClickItemNotifyHandler(Handler handler) {
        mLongClickItemNotifyHandler = handler;
    }

    public void setImageResource(int resid) {
        if (mIconView == null) {
            init();
        }
        mIconView.setImageResource(resid);
    }

    public void setServerQid(String qid){
        if (mTextViewQid == null) {
            init();
        }
        // A null or empty qid makes the line GONE, so it takes no space in the row.
        if (qid != null && !qid.isEmpty()){
            mTextViewQid.setVisibility(View.VISIBLE);
            mTextViewQid.setText(qid);
        }else {
            mTextViewQid.setVisibility(View.GONE);
        }
    }

    public void setCloudIconImage(int resid){
        if (mCloudIconView == null) {
            init();
        }
        // A resid of zero or less hides the cloud icon rather than setting an image.
        if (resid > 0) {
            mCloudIconView.setVisibility(View.VISIBLE);
            mCloudIconView.setImageResource(resid);
        } else {
            mCloudIconView.setVisibility(View.GONE);
        }
    }
}
