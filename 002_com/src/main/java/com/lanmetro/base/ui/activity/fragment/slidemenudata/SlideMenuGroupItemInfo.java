/*
 * Extends SlideMenuItemInfo with whether a group row has children and whether it can be selected.
 */
package com.lanmetro.base.ui.activity.fragment.slidemenudata;

public class SlideMenuGroupItemInfo extends SlideMenuItemInfo{
    private boolean mHasChild = false;
    private boolean mCanBeSelected = false;

    public SlideMenuGroupItemInfo(boolean hasChild, int type, Object itemAttached, boolean canBeSelected){
        super(type, itemAttached);
        mHasChild = hasChild;
        // A childless group is always selectable, and canBeSelected only counts when hasChild is
        // true. A later setHasChild does not recompute it.
        mCanBeSelected = hasChild ? canBeSelected : true;
    }

    public SlideMenuGroupItemInfo(Object itemAttached){
        this(false, 0, itemAttached, true);
    }

    public SlideMenuGroupItemInfo(boolean hasChild, int type, Object itemAttached){
        this(hasChild, type, itemAttached, true);
    }

    public boolean hasChild(){
        return mHasChild;
    }

    public void setHasChild(boolean hasChild){
        mHasChild = hasChild;
    }

    public boolean canBeSelected(){
        return mCanBeSelected;
    }
}
