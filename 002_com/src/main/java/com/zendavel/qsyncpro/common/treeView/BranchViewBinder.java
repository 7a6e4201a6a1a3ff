/*
 * Fills one branch row of a tree view from its tree node. The row gets the name, an expander arrow
 * turned by the expanded state, a check box and background that sum up the children's check
 * states, and a folder icon picked by the folder type of the node's file item. The tree view
 * widget calls bindViewHolder for each branch row it shows and inflates the layout that
 * getLayoutId returns.
 */
package com.zendavel.qsyncpro.common.treeView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.lanmetro.base.ui.widget.treeview.QBU_BranchNode;
import com.lanmetro.base.ui.widget.treeview.QBU_BranchViewBinder;
import com.lanmetro.base.ui.widget.treeview.QBU_TreeNode;

public class BranchViewBinder extends QBU_BranchViewBinder {

    @Override
    public void bindViewHolder(ViewHolder viewHolder, int position, QBU_TreeNode node) {

        ( (TextView) viewHolder.findViewById(R.id.tvName)).setText(((QBU_BranchNode) node.getValue()).getName());
        // The arrow turns to 90 degrees when expanded and back to 0 when collapsed, so a recycled
        // row never keeps an old angle.
        viewHolder.findViewById(R.id.ivNode).setRotation(node.isExpanded() ? 90 : 0);
        // INVISIBLE rather than GONE keeps the arrow's space, so folder names with and without
        // subfolders line up. A node with no file item keeps whatever arrow visibility the view
        // already had.
        if (node.getValue() != null && node.getValue().getData() != null) {
            FileItem fileItem = (FileItem) node.getValue().getData();
            if (fileItem.isHasSubFolder()) {
                viewHolder.findViewById(R.id.ivNode).setVisibility(View.VISIBLE);
            } else {
                viewHolder.findViewById(R.id.ivNode).setVisibility(View.INVISIBLE);
            }
        }
        if (node.isChecked()) {


            // Once the node is expanded or has loaded children, the box mirrors them. Some checked
            // shows the special mark, none checked shows an empty box on white even though the
            // node itself is checked, and all checked shows a full check.
            if (node.isExpanded() || node.getChildNodes().size() > 0) {

                if (node.isChildPartialChecked()) {
                    ((android.widget.ImageView) viewHolder.findViewById(R.id.ivCheck)).setImageResource(R.drawable.checkbox_special);
                    viewHolder.findViewById(R.id.llParent).setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(R.color.popup_menu_press_color));
                } else if (node.isChildAllUnChecked()) {
                    ((android.widget.ImageView) viewHolder.findViewById(R.id.ivCheck)).setImageResource(R.drawable.checkbox_uncheck);
                    viewHolder.findViewById(R.id.llParent).setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(android.R.color.white));
                } else if (node.isChildAllChecked()) {
                    ((android.widget.ImageView) viewHolder.findViewById(R.id.ivCheck)).setImageResource(R.drawable.checkbox_check);
                    viewHolder.findViewById(R.id.llParent).setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(R.color.popup_menu_press_color));
                }
            } else {
                // With no children loaded, only the all-checked case sets the box and the
                // highlight here.
                if (node.isChildAllChecked()) {
                    ((android.widget.ImageView) viewHolder.findViewById(R.id.ivCheck)).setImageResource(R.drawable.checkbox_check);
                    viewHolder.findViewById(R.id.llParent).setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(R.color.popup_menu_press_color));
                }
            }
        } else {
            ((android.widget.ImageView) viewHolder.findViewById(R.id.ivCheck)).setImageResource(R.drawable.checkbox_uncheck);
            viewHolder.findViewById(R.id.llParent).setBackgroundColor(viewHolder.itemView.getContext().getResources().getColor(android.R.color.white));
        }
        // A node without data gets no folder icon, and GONE frees its space; a FileItem picks its
        // icon by its type code.
        Object obj = node.getValue().getData();
        if (obj == null) {
            viewHolder.findViewById(R.id.ivFolder).setVisibility(View.GONE);
        } else if (obj instanceof FileItem) {
            // 0: normal folder, 1: shared folder, 2: team folder
            switch (((FileItem) obj).getTeamFolderType()) {
                case 0:
                    ((android.widget.ImageView) viewHolder.findViewById(R.id.ivFolder)).setImageResource(R.drawable.ic_foldertree_folder_a);
                    break;
                case 1:
                    ((android.widget.ImageView) viewHolder.findViewById(R.id.ivFolder)).setImageResource(R.drawable.ic_foldertree_sharefolder);
                    break;
                case 2:
                    ((android.widget.ImageView) viewHolder.findViewById(R.id.ivFolder)).setImageResource(R.drawable.ic_foldertree_teamfolder);
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.treeview_item_branch;
    }
}
