/*
 * A deprecated holder for a log footer whose text holds a clickable link. Binding does nothing
 * beyond the null check.
 */
package com.zendavel.qsyncpro.common.viewholder;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;

@Deprecated
public class ViewHolderListLogFooterView extends QBU_FolderView.FileHolder {
    Context mContext = null;

    TextView mFooterViewText = null;

    public ViewHolderListLogFooterView(View itemView){
        super(itemView);
        mContext = itemView.getContext();
        mFooterViewText = itemView.findViewById(R.id.goto_station_link);
        // LinkMovementMethod makes link spans in the text respond to taps. Without it they are
        // drawn but ignore clicks.
        mFooterViewText.setClickable(true);
        mFooterViewText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void extraDataBind(Object extraData) {
        if(extraData == null) return;
    }
}
