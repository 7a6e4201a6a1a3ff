/*
 * Binds a removable filter row in a folder list: the row's delete button reports the row's title
 * text to a click listener that arrives as the extra data.
 */
package com.zendavel.qsyncpro.common.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;

public class ViewHolderFileExtFilter extends QBU_FolderView.FileHolder {
    private Context mContext;
    private TextView mFilterText;
    private ImageView mBtnDelete;


    public ViewHolderFileExtFilter(View itemView){
        super(itemView);
        mContext = itemView.getContext();
        mFilterText = itemView.findViewById(R.id.qbu_base_item_tittle);
        mBtnDelete = itemView.findViewById(R.id.btn_delete_item);
    }

    @Override
    public void extraDataBind(Object extraData) {
        if(extraData == null){
            return;
        }

        // This is read once per bind, so the listener gets the title text as it was at bind time,
        // not at click time.
        final String filterStr = mFilterText.getText().toString();

        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // extraData must be a View.OnClickListener, because any other type throws
                // ClassCastException on the first click.
                View.OnClickListener listener = (View.OnClickListener)extraData;
                if (listener != null){
                    // The clicked view carries the filter string as its tag, so the listener can
                    // tell which filter was picked.
                    v.setTag(filterStr);
                    listener.onClick(v);
                }
            }
        });
    }
}
