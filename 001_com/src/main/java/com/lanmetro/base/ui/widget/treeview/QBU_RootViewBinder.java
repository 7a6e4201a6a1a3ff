/*
 * Supplies the root row layout and view ids and fills a row from a QBU_TreeNode. The name goes to
 * the text, the expanded state sets the arrow's rotation, and the checked state picks the check
 * icon and the row background.
 */
package com.lanmetro.base.ui.widget.treeview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetro.base.ui.R;

/**
 * 根节点Viewholder绑定数据
 */
public class QBU_RootViewBinder extends QBU_TreeViewBinder<QBU_RootViewBinder.ViewHolder> {

    @Override
    public int getLayoutId() {
        return R.layout.qbu_treeview_item_root;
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

    @Override
    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position, QBU_TreeNode node) {
        TextView tvName = (TextView) holder.findViewById(R.id.tvName);
        // The node's value names the row: a QBU_RootNode here, a branch or leaf node in the binders
        // that extend this one.
        tvName.setText(node.getValue().getName());
        View node_mark = holder.findViewById(R.id.ivNode);
        if (node_mark != null) // a leaf row has no arrow
            node_mark.setRotation(node.isExpanded() ? 90 : 0);
        ImageView ivCheck = (ImageView) holder.findViewById(R.id.ivCheck);
        ivCheck.setImageResource(node.isChecked() ? R.drawable.qbu_treeview_ic_checked : R.drawable.qbu_treeview_ic_uncheck);
        View llParent = holder.findViewById(R.id.llParent);
        // Checked rows get a dark gray background and unchecked rows white, so the background
        // always matches the check icon set above.
        llParent.setBackgroundColor(holder.itemView.getContext().getResources().getColor(node.isChecked() ? android.R.color.darker_gray : android.R.color.white));
    }

    @Override
    public Object getData() {
        return null;
    }

    /**
     * Adds nothing to the base holder; it exists to give the binder's generic type its own holder
     * class.
     */
    protected class ViewHolder extends QBU_TreeViewBinder.ViewHolder {

        public ViewHolder(View rootView) {
            super(rootView);
        }

    }
}
