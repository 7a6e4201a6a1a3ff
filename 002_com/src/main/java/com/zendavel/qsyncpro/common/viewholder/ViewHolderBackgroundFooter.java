/*
 * Binds a String item into a footer row's single text view, whose id names an incomplete count; a
 * null item or a missing view leaves the row unchanged.
 */
package com.zendavel.qsyncpro.common.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;

public final class ViewHolderBackgroundFooter extends QBU_FolderView.FileHolder {
    private TextView        mTitle  = null;
    private Context mContext;
    public ViewHolderBackgroundFooter(View v) {
        super(v);
        mContext = v.getContext();
        mTitle = (TextView)v.findViewById(R.id.textView_normal_incompleteCount);
    }

    @Override
    public void extraDataBind(Object item){
        if(null == item) {
            return;
        }
        // The item must be a String, or the cast throws ClassCastException.
        String name = (String)item;
        // mTitle is null when the layout has no view with that id, so the text is then skipped.
        if (mTitle != null) {
            mTitle.setText(name);
        }

    }
}
