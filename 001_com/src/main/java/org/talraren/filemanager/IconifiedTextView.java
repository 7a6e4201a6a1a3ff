package org.talraren.filemanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetro.debugtools.DebugLog;

import org.videolan.vlc.R;

public class IconifiedTextView extends LinearLayout {

    private TextView mText;
    private TextView mInfo;
    private TextView mTime;
    private View mDetail;
    private ImageView mIcon;
    private LinearLayout mBg;
    private CheckBox mCbox;
    /**
     * Row index passed to the listener; callers keep it current with setPosition when this view is
     * shown for another row.
     */
    private int mPosition;
    private IconifiedTextViewActionNotifyListener mCheckBoxNotifyListener;

    public IconifiedTextView(Context context, IconifiedText aIconifiedText, int position) {
        super(context);

        // Any failure is only logged and the view is still created; fields not yet assigned stay
        // null, so later setters would throw NullPointerException.
        try
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Attaching to this layout puts the row's children under it, which lets the
            // findViewById calls below find them.
            vi.inflate(R.layout.list_item, this, true);

            mPosition = position;

            mBg = (LinearLayout) findViewById(R.id.iconified_bg);
            mCbox = (CheckBox)findViewById(R.id.listcheck);
            mCbox.setOnClickListener(new SelectCheckBoxOnClickListener());
            mIcon = (ImageView) findViewById(R.id.icon);
            mText = (TextView) findViewById(R.id.text);
            mInfo = (TextView) findViewById(R.id.info);
            mTime = (TextView) findViewById(R.id.time);
            mDetail = findViewById(R.id.show_detail);
        }
        catch(Exception e)
        {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    public int getPosition()
    {
        return mPosition;
    }

    public void setPosition(int position)
    {
        mPosition = position;
    }

    /**
     * Set the mText
     * @param text the text to show
     */
    public void setText(String text) {
        mText.setText(text);
    }

    /**
     * Set the mInfo
     * @param info the info to show
     */
    public void setInfo(String info) {
        mInfo.setText(info);
    }

    /**
     * Set the mTime
     * @param time the time to show
     */
    public void setTime(String time) {
        mTime.setText(time);
    }

    /**
     * Set the icon mIcon
     * @param bullet the icon drawable
     */
    public void setIcon(Drawable bullet) {
        mIcon.setImageDrawable(bullet);
    }

    /**
     * Return the associated ImageView
     * @return the icon view
     */
    public ImageView getIconImageView() {
        return mIcon;
    }

    public void setChecked(boolean checked)
    {
        mCbox.setChecked(checked);
    }

    /**
     * Takes a View visibility constant: VISIBLE, INVISIBLE or GONE.
     */
    public void showCheckBox(int state)
    {
        mCbox.setVisibility(state);
    }

    /**
     * With false the checkbox stops handling clicks itself, so the row receives them and the
     * checked state follows setChecked.
     */
    public void setCheckBoxClickable(boolean flag)
    {
        mCbox.setClickable(flag);
    }


    /**
     * Background of the list item; currently has no effect.
     * @param resID background resource
     */
    public void setBg (int resID) {
    }

    /**
     * Color of the info text; currently has no effect.
     * @param color text color
     */
    public void setInfoColor (int color) {
    }

    public void showDetail(int vis)
    {
        mDetail.setVisibility(vis);
    }

    /**
     * Reports action 0 with the position read at click time, so a later setPosition is reflected.
     * Nothing is sent while no listener is set.
     */
    class SelectCheckBoxOnClickListener implements OnClickListener {
        public void onClick(View view) {
            if(mCheckBoxNotifyListener != null)
                mCheckBoxNotifyListener.actionExecuted(0, mPosition, IconifiedTextView.this);
        }
    }
    /**
     * Passing null stops notifications.
     */
    public void setIconifiedTextViewActionNotifyListener(IconifiedTextViewActionNotifyListener iconifiedTextViewActionNotifyListener)
    {
        mCheckBoxNotifyListener = iconifiedTextViewActionNotifyListener;
    }

    /**
     * Color of the text; currently has no effect.
     * @param color text color
     */
    public void setTextColor (int color) {
    }

    /**
     * Text size; currently has no effect.
     * @param dp text size
     */
    public void setTextSize (int dp) {
    }

    public interface IconifiedTextViewActionNotifyListener {

        public void actionExecuted(int action, int position, IconifiedTextView iconifiedTextView);
    }
}
