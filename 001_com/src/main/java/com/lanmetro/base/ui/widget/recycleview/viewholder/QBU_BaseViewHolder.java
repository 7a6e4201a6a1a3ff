/*
 * A RecyclerView view holder that, when built, finds a check icon, info icon, title and drag icon
 * by fixed ids in the item view and keeps them in public fields, with a free tag object.
 * Subclasses override bindView to find more children. Both extraDataBind hooks do nothing here.
 */
package com.lanmetro.base.ui.widget.recycleview.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.recycleview.QBU_ItemChangePayload;

/**
 * the base view holder, you can add you custom viewholder extend from this.
 */
public class QBU_BaseViewHolder extends RecyclerView.ViewHolder implements QBU_ViewHolder_Interface
{
    public ImageView mCheckIcon;
    public ImageView mInfoIcon;
    public TextView mTittle;
    public Object mTag = null;
    public ImageView mDragIcon;


    @Override
    public QBU_BaseViewHolder createNewHolder(View view) {
        return new QBU_BaseViewHolder(view);
    }

    public QBU_BaseViewHolder(View view) {
        super(view);
        // bindView is overridable, so a subclass override runs here, before that subclass's
        // constructor body and field initializers.
        bindView(view);
    }

    /**
     * bind the child views
     */
    protected void bindView(View view){
        // findViewById returns null for ids absent from the layout, so any of these fields may be
        // null.
        this.mCheckIcon = view.findViewById(R.id.qbu_base_item_check);
        this.mInfoIcon = view.findViewById(R.id.qbu_base_item_info);
        this.mTittle = view.findViewById(R.id.qbu_base_item_tittle);
        this.mDragIcon = view.findViewById(R.id.qbu_base_item_darg);
    }

    @Override
    public void extraDataBind(Object data) {

    }

    public void extraDataBind(Object data, QBU_ItemChangePayload payload){

    }
}
