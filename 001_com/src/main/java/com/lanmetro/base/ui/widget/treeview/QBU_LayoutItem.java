package com.lanmetro.base.ui.widget.treeview;

/**
 * The value of a tree node: its name, its data, the row layout and the ids of the row's toggle,
 * check and click views.
 */
public interface QBU_LayoutItem {
    String getName();

    Object getData();

    int getLayoutId();

    int getToggleId();

    int getCheckedId();

    int getClickId();
}
