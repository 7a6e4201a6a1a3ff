/*
 * Public fields for one row's position, checkbox, path, and delete, copy and email views.
 */
package com.zendavel.qsyncpro.common.viewholder;

import android.view.View;
import android.widget.CheckBox;

public class ViewHolder {
    public int position;
    public CheckBox cBox;
    public String mPath;
    public View mbuttonDelete;
    public View mbuttonCopy;
    public View mbuttonEmail;
}
