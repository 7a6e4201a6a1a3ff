/*
 * Pairs a CheckBox with an int position in one mutable holder.
 */
package com.lanmetro.base.ui.widget.dialog;

import android.widget.CheckBox;

public class QBU_UtilViewHolder{
    public CheckBox cBox;
    public int position;
}
