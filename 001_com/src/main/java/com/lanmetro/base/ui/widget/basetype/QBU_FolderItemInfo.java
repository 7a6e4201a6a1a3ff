package com.lanmetro.base.ui.widget.basetype;

/**
 * One entry of a QBU_FolderView: its view type, title, selection flags and the caller's own
 * data. order is the entry's place among the items (folders first), set by the view.
 */
public class QBU_FolderItemInfo {
    private int viewType;
    public String mTitle;
    private Object attached;
    public int uniqueKey;
    public int order = 0;
    public boolean isChecked = false;
    public boolean canBeCheck = true;
    public boolean hasInfoIcon = false;
    public boolean useDefaultIcon = false;
    public int graphPadding = 0;

    /**
     * Without a key of its own, the item is told apart by its identity.
     */
    public QBU_FolderItemInfo(int viewType, String title, Object attached) {
        this(viewType, title, attached, 0);
        this.uniqueKey = System.identityHashCode(this);
    }

    public QBU_FolderItemInfo(int viewType, String title, Object attached, int key) {
        this.viewType = viewType;
        this.mTitle = title != null ? title : "";
        this.attached = attached;
        this.uniqueKey = key;
    }

    public int getViewType() {
        return viewType;
    }

    public Object getAttached() {
        return attached;
    }

    public void setTitle(String title) {
        this.mTitle = title != null ? title : "";
    }
}
