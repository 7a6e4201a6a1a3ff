/*
 * A tree item for top-level nodes that holds a name and an optional payload, and gives the adapter
 * the root row layout and its toggle, check and click view ids.
 */
package com.lanmetro.base.ui.widget.treeview;

import androidx.annotation.Nullable;

import com.lanmetro.base.ui.R;

public class QBU_RootNode implements QBU_LayoutItem {
    private Object data;
    private String name;

    /**
     * Static and shared by all root nodes; -1 selects the default root layout in getLayoutId.
     */
    private static int layoutId= -1;

    public QBU_RootNode(String name) {
        this.name = name;
    }

    public QBU_RootNode(String name, Object data){
        this.name = name;
        this.data = data;
    }

    @Nullable
    @Override
    public Object getData() {
        return data;
    }

    public void setLayoutId(int layoutId) {
        QBU_RootNode.layoutId = layoutId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getLayoutId() {
        return layoutId == -1 ? R.layout.qbu_treeview_item_root : layoutId;
    }

    @Override
    public int getToggleId() {
        return R.id.ivNode;
    }

    @Override
    public int getCheckedId() {
        return R.id.ivCheck;
    }

    @Override
    public int getClickId() {
        return R.id.tvName;
    }

}
