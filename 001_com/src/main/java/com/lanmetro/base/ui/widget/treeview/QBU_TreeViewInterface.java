package com.lanmetro.base.ui.widget.treeview;

import android.view.View;

/**
 * What a QBU_TreeView tells its screen: a node about to open (to load its children), a node
 * opened or closed, checked or clicked, and a refresh asked for from any thread.
 */
public interface QBU_TreeViewInterface {
    void itemClick(QBU_TreeViewBinder.ViewHolder holder, View view, QBU_TreeNode node);

    void toggleClickOpen(QBU_TreeViewBinder.ViewHolder holder, View view, QBU_TreeNode node);

    void checked(QBU_TreeViewBinder.ViewHolder holder, View view, boolean checked, QBU_TreeNode node);

    void toggled(QBU_TreeViewBinder.ViewHolder holder, View view, boolean toggled, QBU_TreeNode node);

    void onRefresh();
}
