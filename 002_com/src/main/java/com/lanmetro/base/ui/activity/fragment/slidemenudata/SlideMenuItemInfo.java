/*
 * Per-row bookkeeping for a slide menu: a type code, an attached object, the selected index and a
 * view reference. An index of -1 means nothing is selected.
 */
package com.lanmetro.base.ui.activity.fragment.slidemenudata;

import android.view.View;

public class SlideMenuItemInfo{
    private int mType = 0;
    private Object mItemAttached = null;//extra item info
    private int mIndexSelected = -1;
    private View mViewAttached = null;

    public SlideMenuItemInfo(Object itemAttached){
        this(0, itemAttached);
    }

    /**
     * Selection and view always start cleared and only their setters change them. Type and
     * attached object stay fixed after construction.
     */
    public SlideMenuItemInfo(int type, Object itemAttached){
        mType = type;
        mItemAttached = itemAttached;
        mIndexSelected = -1;
        mViewAttached = null;
    }

    public int getType(){
        return mType;
    }

    public Object getItemAttached(){
        return mItemAttached;
    }

    public int getIndexSelected(){
        return mIndexSelected;
    }

    public void setIndexSelected(int idxSelected){
        mIndexSelected = idxSelected;
    }

    public View getViewAttached(){
        return mViewAttached;
    }

    public void setViewAttached(View view){
        mViewAttached = view;
    }
}
