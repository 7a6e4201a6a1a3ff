package com.lanmetro.base.ui.widget.fastscroll;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sets up a QBU_FastScroller on a RecyclerView. Without a popup text provider, the adapter is
 * asked when it implements QBU_FSPopupTextProvider.
 */
public class QBU_FSBuilder {
    private final RecyclerView mView;
    private QBU_FSPopupTextProvider mPopupTextProvider = null;
    private int mUIStyle = 0;

    public QBU_FSBuilder(RecyclerView view) {
        mView = view;
    }

    public QBU_FSBuilder setPopupTextProvider(QBU_FSPopupTextProvider popupTextProvider) {
        mPopupTextProvider = popupTextProvider;
        return this;
    }

    /**
     * 0 draws a thin thumb; any other style a wide one.
     */
    public QBU_FSBuilder setUIStyle(int uiStyle) {
        mUIStyle = uiStyle;
        return this;
    }

    public QBU_FastScroller build() {
        return new QBU_FastScroller(mView, mPopupTextProvider, mUIStyle);
    }
}
