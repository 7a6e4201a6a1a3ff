package com.lanmetro.base.ui.widget.recycleview;

/**
 * Payload of a partial item refresh: type 0 rebinds the whole item, type 1 only its selection.
 */
public class QBU_ItemChangePayload {
    public int type;

    public QBU_ItemChangePayload(int type) {
        this.type = type;
    }
}
