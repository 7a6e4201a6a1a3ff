package com.lanmetro.base.ui.widget.recycleview.viewholder;

/**
 * A holder class and the layout it binds, registered together for one view type.
 */
public class QBU_HolderLayoutPair {
    private Class holderClass;
    private int resId;

    public QBU_HolderLayoutPair(Class holderClass, int resId) {
        this.holderClass = holderClass;
        this.resId = resId;
    }

    public Class getHolderClass() {
        return holderClass;
    }

    public int getResId() {
        return resId;
    }
}
