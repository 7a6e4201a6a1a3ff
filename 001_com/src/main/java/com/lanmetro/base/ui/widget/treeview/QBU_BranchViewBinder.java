package com.lanmetro.base.ui.widget.treeview;

import com.lanmetro.base.ui.R;

/**
 * Binds the name, arrow and check box of a branch row as QBU_RootViewBinder does a root row.
 */
public class QBU_BranchViewBinder extends QBU_RootViewBinder {

    @Override
    public int getLayoutId() {
        return R.layout.qbu_treeview_item_branch;
    }
}
