/*
 * Fills the root row of the tree view with the same name, arrow and check box logic as the branch
 * rows, without the folder icon or the subfolder check on the arrow. The tree view calls
 * bindViewHolder to draw the row and uses getLayoutId for its layout.
 */
package com.zendavel.qsyncpro.common.treeView;

import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.lanmetro.base.ui.widget.treeview.QBU_RootNode;
import com.lanmetro.base.ui.widget.treeview.QBU_RootViewBinder;
import com.lanmetro.base.ui.widget.treeview.QBU_TreeNode;

public class RootViewBinder extends QBU_RootViewBinder {

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int position, QBU_TreeNode node) {
        ( (TextView) viewHolder.findViewById(R.id.tvName)).setText(((QBU_RootNode) node.getValue()).getName());
        // The arrow is always shown here; only its angle follows the expanded state, 90 when open
        // and 0 when closed.
        viewHolder.findViewById(R.id.ivNode).setRotation(node.isExpanded() ? 90 : 0);
        if (node.isChecked()) {

            // With children loaded or the node open, the check box reports the children: partial
            // gives the special mark, none gives an empty box on white, and all gives a full
            // check.
            if (node.isExpanded() || node.getChildNodes().size() > 0) {
                if (node.isChildPartialChecked()) {
                    ((ImageView) viewHolder.findViewById(R.id.ivCheck)).setImageResource(R.drawable.checkbox_special);
                    viewHolder.findViewById(R.id.llParent).setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(R.color.popup_menu_press_color));
                } else if (node.isChildAllUnChecked()) {
                    ((ImageView) viewHolder.findViewById(R.id.ivCheck)).setImageResource(R.drawable.checkbox_uncheck);
                    viewHolder.findViewById(R.id.llParent).setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(android.R.color.white));
                } else if (node.isChildAllChecked()) {
                    ((ImageView) viewHolder.findViewById(R.id.ivCheck)).setImageResource(R.drawable.checkbox_check);
                    viewHolder.findViewById(R.id.llParent).setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(R.color.popup_menu_press_color));
                }
            } else {
                // A collapsed root with no children loaded is only redrawn here when all its
                // children count as checked.
                if (node.isChildAllChecked()) {
                    ((ImageView) viewHolder.findViewById(R.id.ivCheck)).setImageResource(R.drawable.checkbox_check);
                    viewHolder.findViewById(R.id.llParent).setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(R.color.popup_menu_press_color));
                }
            }
        } else {
            ((ImageView) viewHolder.findViewById(R.id.ivCheck)).setImageResource(R.drawable.checkbox_uncheck);
            viewHolder.findViewById(R.id.llParent).setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(android.R.color.white));
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.treeview_item_root;
    }
}
