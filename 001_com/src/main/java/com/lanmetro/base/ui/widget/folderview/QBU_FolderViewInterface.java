/*
 * Lists what a folder view offers the screens that use it. They register the callbacks of
 * QBU_FolderViewListener, switch action mode, columns and display mode, and add items made of a
 * view type, title and attached object. They can also refresh or drop items and set up fast
 * scrolling.
 */
package com.lanmetro.base.ui.widget.folderview;

/**
 * What a folder view offers its screens: items, display mode, selection and listeners.
 */
public interface QBU_FolderViewInterface {
    void setOnItemClickListener(QBU_FolderViewListener.OnItemClickListener listener);
    void setOnItemLongClickListener(QBU_FolderViewListener.OnItemLongClickListener listener);
    void setOnItemSelectListener(QBU_FolderViewListener.OnItemSelectListener listener);
    void setOnItemInfoClickListener(QBU_FolderViewListener.OnItemInfoClickListener listener);
    /**
     * Per QBU_FolderViewListener, this listener fires once per data refresh, when the last item
     * comes into view.
     */
    void setOnDataEndReachedListener(QBU_FolderViewListener.OnDataEndReachedListener listener);
    /**
     * This pairs with setSpecifyPos, whose value is the distance from the end that triggers the
     * call.
     */
    void setOnDataSpecialPosReachedListener(QBU_FolderViewListener.OnDataSpecialPosReachedListener listener);
    void setOnDragDropListener(QBU_FolderViewListener.OnDragDropListener listener);
    /**
     * This listener creates and binds holders for layouts registered through setCustomViewType.
     */
    void setOnCustomLayoutListener(QBU_FolderViewListener.OnCustomLayoutListener listener);
    void setOnImageLoadingListener(QBU_FolderViewListener.OnImageLoadingListener listener);
    void setOnFastScrollPopupTextListener(QBU_FolderViewListener.OnFastScrollPopupTextListener listener);
    void setActionMode(boolean actionMode);
    void selectAll(boolean select);
    void setColumnCount(int columnCount);
    void setDisPlayMode(int DisPlayMode);
    /**
     * Returns an int for the given layout resource; OnCustomLayoutListener later receives viewType
     * values for such layouts.
     */
    int setCustomViewType(int layoutResource);
    /**
     * Every overload takes a view type, title and attached object. The others add, in this fixed
     * order, canBeCheck, hasInfoBtn, useDefaultIcon, graphPadding, then initialSelectState and
     * key.
     */
    void addItem(int view_type, String title, Object attached);
    void addItem(int view_type, String title, boolean canBeCheck, Object attached);
    void addItem(int view_type, String title, boolean canBeCheck, Object attached, boolean initialSelectState);
    void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, Object attached);
    void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, Object attached, int key);
    void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, Object attached, boolean initialSelectState);
    void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, Object attached, boolean initialSelectState, int key);
    void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, boolean useDefaultIcon, Object attached);
    void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, boolean useDefaultIcon, Object attached, int key);
    void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, boolean useDefaultIcon, Object attached, boolean initialSelectState);
    void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, boolean useDefaultIcon, Object attached, boolean initialSelectState, int key);
    void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, boolean useDefaultIcon, int graphPadding, Object attached);
    void addItem(int view_type, String title, boolean canBeCheck, boolean hasInfoBtn, boolean useDefaultIcon, int graphPadding, Object attached, boolean initialSelectState);
    void notifyDataSetChanged();
    /**
     * This is the same as notifyDataSetChanged, with a choice of whether the scroll position goes
     * back to the start.
     */
    void notifyDataSetChanged(boolean resetScrollPosition);
    int registerCustomViewType(int layoutResource);
    /**
     * Binds a layout and holder class to an item view type within one mode type.
     */
    void registerCustomViewType(int modeType, int itemViewType, int viewLayoutResource, Class<?> item_holder_class);
    /**
     * dropItemList removes every item, while dropItem removes the one at position.
     */
    void dropItemList();
    void dropItem(int position);
    void setTitleTextEllipsizeMarqueeEnable(boolean enable);
    /**
     * This sets the distance from the end that OnDataSpecialPosReachedListener waits for.
     */
    void setSpecifyPos(int posVal);
    void setScrollPopTextMode(int mode);
    /**
     * Switches fast scrolling on or off and takes a uiStyle along with the switch.
     */
    void setFastScrollMode(boolean enableFastScrollMode, int uiStyle);
}
