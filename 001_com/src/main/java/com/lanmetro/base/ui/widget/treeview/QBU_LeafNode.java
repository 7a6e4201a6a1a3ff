/*
 * A tree item for leaf nodes that holds a name and an optional payload, and gives the adapter the
 * row layout and the ids of its check and click views.
 */
package com.lanmetro.base.ui.widget.treeview;

import com.lanmetro.base.ui.R;

/**
 * 子节点值
 */
public class QBU_LeafNode implements QBU_LayoutItem {
    private Object data;
    private String name;

    /**
     * Static, so one setLayoutId call applies to all leaves. -1 means the default leaf layout.
     */
    private static int layoutId= -1;

    public QBU_LeafNode(String name) {
        this.name = name;
    }

    public QBU_LeafNode(String name, Object data){
        this.name = name;
        this.data = data;
    }

    @Override
    public Object getData() {
        return data;
    }

    public void setLayoutId(int layoutId) {
        QBU_LeafNode.layoutId = layoutId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getLayoutId() {
        return layoutId == -1 ? R.layout.qbu_treeview_item_leaf : layoutId;
    }

    @Override
    public int getToggleId() {
        // Returns 0 in place of a view id: unlike the branch and root nodes, a leaf names no
        // toggle view.
        return 0;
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
