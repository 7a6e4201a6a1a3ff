package com.lanmetro.base.ui.widget.recycleview.viewholder;

import android.view.View;

/**
 * What every list holder offers: a fresh holder of its own kind for a view, and binding of the
 * item's extra data.
 */
public interface QBU_ViewHolder_Interface {
    QBU_BaseViewHolder createNewHolder(View view);

    void extraDataBind(Object data);
}
