/*
 * A borderless dialog with no title and a transparent background, pinned to the top-left, that
 * shows a fixed layout. It dismisses on a touch release only after
 * setDialogCanceledOnTouchOutside(true); it starts out not dismissable.
 */
package com.lanmetro.base.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;

import com.lanmetro.base.ui.R;

public class QBU_TransparentDialog extends Dialog {

	Context mContext = null;
    boolean mCancelable = false;

	public QBU_TransparentDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getWindow().getAttributes().gravity =
                Gravity.LEFT|Gravity.TOP;
        this.setContentView(R.layout.qbu_transparent_dialog);
    }

    public void setDialogCanceledOnTouchOutside(boolean isCancelaBleOnTouchOutside)
    {
        mCancelable = isCancelaBleOnTouchOutside;
    }

	@Override
	public boolean onTouchEvent( MotionEvent event) {
	    int iAction;
	    iAction = event.getAction();
	    switch( iAction) {
	    	case MotionEvent.ACTION_UP:
                // Any touch release that reaches this handler dismisses the dialog when enabled.
                // The event is then passed to the base handler either way.
                if(mCancelable)
                {
                    if (isShowing())
                        dismiss();
                }
	    		break;
	    }
	    return super.onTouchEvent(event);
	}

}
