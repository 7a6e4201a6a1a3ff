/*
 * A borderless dialog with no title and a transparent background, pinned to the top-left, that
 * shows a fixed layout. Releasing a touch while it is showing calls the click listener with which
 * set to 1, then dismisses it unless setTouchDismiss(false) was called.
 */
package com.lanmetro.base.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;

import com.lanmetro.base.ui.R;

public class QBU_RetryTransparentDialog extends Dialog {

	Context mContext = null;
	
	protected DialogInterface.OnClickListener mClickListener = null;
    protected boolean mbTouchDismiss = true;
	
    public QBU_RetryTransparentDialog(Context context, int theme) {
		
		super(context, theme);
		mContext = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getWindow().getAttributes().gravity =
                Gravity.LEFT|Gravity.TOP;
        this.setContentView(R.layout.qbu_transparent_dialog);
    }

	@Override
	public boolean onTouchEvent( MotionEvent event) {
	    int iAction;
	    iAction = event.getAction();
	    switch( iAction) {
	    	// Only the release is handled, so one tap makes exactly one callback. Every event,
	    	// this one included, still goes to the base handler.
	    	case MotionEvent.ACTION_UP:
	    		if (isShowing()) {
                	
	    			if (mClickListener != null)
                        mClickListener.onClick(this, 1);
                	
                	if (mbTouchDismiss)
                		dismiss();
                }
	    		break;
	    }
	    return super.onTouchEvent(event);
	}

	public void setClickListener(DialogInterface.OnClickListener clickListener) {
		mClickListener = clickListener;
	}

    public void setTouchDismiss(boolean dismiss) {
		mbTouchDismiss = dismiss;
	}
	
}
