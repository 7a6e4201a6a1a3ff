/*
 * Holds up to four SlideMenuItem entries, in insertion order, for one four-split menu row. add
 * refuses a fifth item, and get and remove treat out-of-range positions as a no-op, returning null
 * or false.
 */
package com.lanmetro.base.ui.activity.fragment.slidemenudata;

import java.util.ArrayList;
import java.util.List;

public class SlideMenuFourSplitItem{
    public static final int QBU_FOUR_SPLIT_COUNT = 4;

    private List<SlideMenuItem> mItemList = null;

    public SlideMenuFourSplitItem(){
        mItemList = new ArrayList<>();
    }

    public int itemCount(){
        return mItemList.size();
    }

    public boolean add(SlideMenuItem item){
        if(itemCount() >= QBU_FOUR_SPLIT_COUNT){
            return false;
        }
        mItemList.add(item);
        return true;
    }

    public boolean remove(int position){
        if((position < 0) || (position >= itemCount())){
            return false;
        }
        mItemList.remove(position);
        return true;
    }

    public SlideMenuItem get(int position){
        if((position < 0) || (position >= itemCount())){
            return null;
        }
        return mItemList.get(position);
    }

    /**
     * Returns the live list, so additions made through it bypass the four-item cap.
     */
    public List<SlideMenuItem> getItemList(){
        return mItemList;
    }
}
