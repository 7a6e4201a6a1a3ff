package com.lanmetro.base.ui.widget.recycleview;

/**
 * How one list or grid item is shown: whether it is an empty slot that fills a grid row, shows
 * an info icon, and can be selected in action mode.
 */
public class QBU_DisplayConfig {
    public boolean isPaddingItem = false;
    public boolean hasInfoIcon = false;
    public boolean canBeCheck = true;
    public boolean useInvisibleInsteadGoneOnInfoIcon = false;

    public QBU_DisplayConfig() {
    }

    public QBU_DisplayConfig(boolean isPaddingItem) {
        this.isPaddingItem = isPaddingItem;
        if (isPaddingItem) {
            this.canBeCheck = false;
        }
    }

    public QBU_DisplayConfig(boolean hasInfoIcon, boolean canBeCheck) {
        this.hasInfoIcon = hasInfoIcon;
        this.canBeCheck = canBeCheck;
    }
}
