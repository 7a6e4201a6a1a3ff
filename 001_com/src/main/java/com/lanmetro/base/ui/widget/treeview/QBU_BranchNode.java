/*
 * A tree item for intermediate nodes that holds a display name and an optional payload, and gives
 * the adapter the row layout and the ids of the toggle, check and click views.
 */
package com.lanmetro.base.ui.widget.treeview;

import androidx.annotation.Nullable;

import com.lanmetro.base.ui.R;

/**
 * 中间节点值
 */
public class QBU_BranchNode implements QBU_LayoutItem {
    private Object data;
    private String name;

    /**
     * The field is static, so setLayoutId on any branch node changes the layout of every branch
     * node. -1 selects the default branch layout.
     */
    private static int layoutId= -1;

    public QBU_BranchNode(String name) {
        this.name = name;
    }

    public QBU_BranchNode(String name, Object data){
        this.name = name;
        this.data = data;
    }

    @Nullable
    @Override
    public Object getData() {
        return data;
    }

    public void setLayoutId(int layoutId) {
        QBU_BranchNode.layoutId = layoutId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getLayoutId() {
        return layoutId == -1 ? R.layout.qbu_treeview_item_branch : layoutId;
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
