package com.lanmetro.base.ui.widget.fastscroll;

import androidx.annotation.NonNull;

/**
 * Gives the text shown beside the fast-scroll thumb for the item at position.
 */
public interface QBU_FSPopupTextProvider {
    @NonNull
    String getPopupText(int position);
}
