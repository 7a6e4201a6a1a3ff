package com.lanmetro.base.ui.widget.treeview;

import com.lanmetro.base.ui.R;

/**
 * Binds the name and check box of a leaf row as QBU_RootViewBinder does a root row; a leaf has no
 * arrow.
 */
public class QBU_LeafViewBinder extends QBU_RootViewBinder {

    @Override
    public int getLayoutId() {
        return R.layout.qbu_treeview_item_leaf;
    }

    @Override
    public int getToggleId() {
        return 0;
    }
}
