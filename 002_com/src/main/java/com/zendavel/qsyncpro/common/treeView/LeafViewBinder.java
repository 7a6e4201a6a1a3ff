/*
 * Fills one leaf row of the tree view with the leaf's name and a check box taken straight from the
 * node's own checked flag, since a leaf has no child states to combine.
 */
package com.zendavel.qsyncpro.common.treeView;

import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.lanmetro.base.ui.widget.treeview.QBU_LeafNode;
import com.lanmetro.base.ui.widget.treeview.QBU_LeafViewBinder;
import com.lanmetro.base.ui.widget.treeview.QBU_TreeNode;

public class LeafViewBinder extends QBU_LeafViewBinder {


    @Override
    public void bindViewHolder(ViewHolder viewHolder, int position, QBU_TreeNode node) {

        ( (TextView) viewHolder.findViewById(R.id.tvName)).setText(((QBU_LeafNode) node.getValue()).getName());
        ( ( ImageView) viewHolder.findViewById(R.id.ivCheck)).setImageResource( node.isChecked() ? R.drawable.checkbox_check : R.drawable.checkbox_uncheck);
        // Checked rows get the pressed highlight colour and unchecked rows get white, the same
        // colours the branch and root rows use.
        viewHolder.findViewById(R.id.llParent).setBackgroundColor( viewHolder.itemView.getContext().getResources().getColor(node.isChecked() ? R.color.popup_menu_press_color : android.R.color.white));
    }

    @Override
    public int getLayoutId() {
        return R.layout.treeview_item_leaf;
    }
}
