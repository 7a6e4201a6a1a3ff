package com.lanmetro.base.ui.widget.recycleview;

/**
 * One item of the grid and list views: its view type, title, the caller's data and how it is
 * shown. order is its place in the view's data, set by the view.
 */
public class QBU_ItemInfoWrapper {
    protected int mViewType;
    public String mTitle;
    protected Object mAttached;
    protected QBU_DisplayConfig mConfig;
    public int order = 0;
    public boolean isChecked = false;

    public QBU_ItemInfoWrapper(int viewType, String title, Object attached) {
        this(viewType, title, attached, null);
    }

    /**
     * A null config gives the default one: no info icon, selectable.
     */
    public QBU_ItemInfoWrapper(int viewType, String title, Object attached, QBU_DisplayConfig config) {
        this.mViewType = viewType;
        this.mTitle = title;
        this.mAttached = attached;
        this.mConfig = config != null ? config : new QBU_DisplayConfig();
    }

    public int getViewType() {
        return mViewType;
    }

    public Object getAttached() {
        return mAttached;
    }

    public QBU_DisplayConfig getConfig() {
        return mConfig;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }
}
