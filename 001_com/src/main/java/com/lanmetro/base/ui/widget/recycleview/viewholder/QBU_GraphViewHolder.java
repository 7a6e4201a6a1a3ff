/*
 * Adds one more image view, found by id in the bindView call that the inherited constructor makes.
 */
package com.lanmetro.base.ui.widget.recycleview.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.lanmetro.base.ui.R;

public class QBU_GraphViewHolder extends QBU_BaseViewHolder {
    public ImageView mItemGraph;
    public QBU_GraphViewHolder(View view) {
        super(view);
    }


    @Override
    protected void bindView(View view) {
        super.bindView(view);
        mItemGraph = view.findViewById(R.id.qbu_base_item_graph);
    }
}
