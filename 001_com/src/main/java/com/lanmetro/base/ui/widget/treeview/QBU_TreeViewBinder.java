package com.lanmetro.base.ui.widget.treeview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Makes and binds the rows of one kind of tree node. The ids name the row's toggle, check and
 * click views, which QBU_TreeViewAdapter wires up.
 */
public abstract class QBU_TreeViewBinder<VH extends RecyclerView.ViewHolder> {

    public abstract int getLayoutId();

    public abstract int getToggleId();

    public abstract int getCheckedId();

    public abstract int getClickId();

    public abstract VH createViewHolder(View view);

    public abstract void bindViewHolder(VH holder, int position, QBU_TreeNode node);

    public abstract Object getData();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View rootView) {
            super(rootView);
        }

        public View findViewById(int id) {
            return itemView.findViewById(id);
        }
    }
}
