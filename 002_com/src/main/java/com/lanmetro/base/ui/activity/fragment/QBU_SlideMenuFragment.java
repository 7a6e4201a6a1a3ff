/*
 * Builds a slide-out navigation menu shown as an expandable list of groups, where each child row
 * holds either one SlideMenuItem or a SlideMenuFourSplitItem drawn as up to four side-by-side
 * entries. getInstance sets the context, row backgrounds and click listeners, and initialises the
 * shared ImageLoader once. init then binds an inner adapter to the list view in the container. The
 * public methods change the adapter's two parallel lists and usually call redrawSlideMenuItems,
 * which calls notifyDataSetChanged. Selection is one SlideMenuItemInfo plus its selected index,
 * which the renderers read to pick backgrounds and icons. Views carry their SlideMenuItemInfo as
 * tag, so the click listeners passed in can tell which item was touched.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuFourSplitItem;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuGroupItemInfo;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItem;
import com.lanmetro.base.ui.activity.fragment.slidemenudata.SlideMenuItemInfo;
import com.zendavel.qsyncpro.common.component.LocalUriThumbnailDecoder;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment holding the menu; its state lives in the adapter lists and in the single selected item
 * info.
 */
public class QBU_SlideMenuFragment extends QBU_BaseFragment {
    private Context mContext = null;
    private LayoutInflater mLayoutInflater = null;
    /**
     * Background drawable for unselected rows and four-split slots; getInstance replaces zero or
     * negative values with the library default.
     */
    private int mItemBackgroundResId = 0;
    /**
     * Background drawable for the row whose info has an index of 0 or more, that is, the selected
     * row.
     */
    private int mItemSelectedBackgroundResId = 0;
    /**
     * Listener for taps on selectable rows and on each four-split slot; the tapped view's tag is
     * its SlideMenuItemInfo.
     */
    private OnClickListener mOnSlideMenuItemClickListener = null;
    /**
     * Listener for taps on a group's expand icon, and on the whole row of a group that cannot be
     * selected.
     */
    private OnClickListener mOnToggleGroupClickListener = null;
    /**
     * Listener for taps on an item's button icon; that ImageView's tag is the row's
     * SlideMenuItemInfo.
     */
    private OnClickListener mOnSlideMenuItemButtonClickListener = null;
    private ImageLoader mImageLoader = null;
    private ViewGroup mSlideMenuView = null;
    private ExpandableListView mSlideMenuExpandableListView = null;
    private SlideMenuExpandableListAdapter mSlideMenuExpandableListAdapter = null;

    /**
     * Child view types; the count of two lets the list keep separate recycle pools, so a
     * four-split view is never passed back to the normal-row renderer.
     */
    private static final int OBU_SM_SUBITEM_TYPE_NORMAL = 0;
    private static final int OBU_SM_SUBITEM_TYPE_FOUR_SPLIT = 1;
    private static final int OBU_SM_SUBITEM_TYPE_COUNT = 2;

    /**
     * The one selected row info; when selection changes, the previous holder's index is reset to
     * -1 and the new holder's index is set to 0 or a four-split slot.
     */
    private SlideMenuItemInfo mSlideMenuItemInfoSelected = null;

    /**
     * Optional logout button from the content layout; init attaches mLogoutIconClickListener to it
     * when the view exists.
     */
    private View mLogoutBtn;
    private OnClickListener mLogoutIconClickListener = null;


    /**
     * The creator to start the Instance of QBU_SlideMenuFragment.
     * 
     * @param context				Context.
     * @param itemBackgroundResId	The drawable resource ID of the item background.
     * @param itemSelectedBackgroundResId The drawable resource ID of the item background when the item be selected.
     * @param onSlideMenuItemClickListener The item click listener.
     * @param onToggleGroupClickListener The group icon click listener.
     * @param onSlideMenuItemButtonClickListener The item button icon click listener.
     * 
     * @return QBU_SlideMenuFragment The Instance of QBU_SlideMenuFragment.
     */
    public static QBU_SlideMenuFragment getInstance(Context context, int itemBackgroundResId, int itemSelectedBackgroundResId,
                                                    OnClickListener onSlideMenuItemClickListener, OnClickListener onToggleGroupClickListener, OnClickListener onSlideMenuItemButtonClickListener, OnClickListener logoutIconClickListener)
    {
        // A null context gives a null result instead of a fragment, so callers must check the
        // return value.
        if (context == null)
            return null;

        // The listeners and resources are set straight on the new instance's fields, so all of
        // them must be known at creation time.
        final QBU_SlideMenuFragment slideMenuFragment = new QBU_SlideMenuFragment();
        slideMenuFragment.mContext = context;
        slideMenuFragment.mLayoutInflater = LayoutInflater.from(context);
        // Example: itemBackgroundResId 0 becomes R.drawable.qbu_list_selector_slide_menu, while
        // any positive ID is used unchanged.
        slideMenuFragment.mItemBackgroundResId = itemBackgroundResId <= 0 ? R.drawable.qbu_list_selector_slide_menu : itemBackgroundResId;
        slideMenuFragment.mItemSelectedBackgroundResId = itemSelectedBackgroundResId <= 0 ? R.drawable.qbu_list_selector_slide_menu_selected : itemSelectedBackgroundResId;
        slideMenuFragment.mOnSlideMenuItemClickListener = onSlideMenuItemClickListener;
        slideMenuFragment.mOnToggleGroupClickListener = onToggleGroupClickListener;
        slideMenuFragment.mOnSlideMenuItemButtonClickListener = onSlideMenuItemButtonClickListener;
        slideMenuFragment.mLogoutIconClickListener = logoutIconClickListener;

        // ImageLoader is a process-wide singleton; it is configured here only when no other code
        // has initialised it, otherwise its existing configuration stays in effect.
        slideMenuFragment.mImageLoader = ImageLoader.getInstance();
        if (!slideMenuFragment.mImageLoader.isInited()) {
            // Two low-priority threads, LIFO order so the most recently requested icons load
            // first, MD5-named disk cache files and a custom decoder for local URIs.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(slideMenuFragment.mContext)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .discCacheFileNameGenerator(new Md5FileNameGenerator())
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .imageDecoder(new LocalUriThumbnailDecoder(false, slideMenuFragment.mContext))
                    .threadPoolSize(2)
                    .build();
            slideMenuFragment.mImageLoader.init(config);
        }
        return slideMenuFragment;
    }

    /**
     * The layout must contain the expandable list view; init and the refresh methods also look up
     * the logout button and the swipe layout by ID, and skip them when absent.
     */
    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_slide_menu_container;
    }

    /**
     * Returns false when the container or list view is missing, leaving the adapter null so the
     * adapter-based public methods fall back to their defaults.
     */
    @Override
    protected boolean init(ViewGroup container) {
        mSlideMenuView = container;
        if (mSlideMenuView == null)
            return false;

        mSlideMenuExpandableListView = (ExpandableListView)mSlideMenuView.findViewById(R.id.qbu_elv_expandable_list_view);
        if (mSlideMenuExpandableListView == null)
            return false;

        mSlideMenuExpandableListAdapter = new SlideMenuExpandableListAdapter();
        mSlideMenuExpandableListView.setAdapter(mSlideMenuExpandableListAdapter);
        // The list itself tracks no choice; selection lives only in mSlideMenuItemInfoSelected and
        // each info's index.
        mSlideMenuExpandableListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        // Rows may take focus, and itemListOnItemSelected below moves focus to the row selected by
        // keyboard or D-pad.
        mSlideMenuExpandableListView.setItemsCanFocus(true);
        mSlideMenuExpandableListView.setOnItemSelectedListener(itemListOnItemSelected);

        mLogoutBtn = mSlideMenuView.findViewById(R.id.qbu_account_logout_btn);
        if(mLogoutBtn != null){
            // The logout button is tagged with an empty SlideMenuItem, unlike menu rows, which
            // carry a SlideMenuItemInfo.
            mLogoutBtn.setTag(new SlideMenuItem());
            mLogoutBtn.setOnClickListener(mLogoutIconClickListener);
        }

        return true;
    }

    /**
     * Drops the view and adapter references; later calls to guarded methods return 0, -1, null or
     * do nothing, while the selection and context are kept until onDestroy.
     */
    @Override
    protected void deinit() {
        mSlideMenuView = null;
        mSlideMenuExpandableListView = null;
        mSlideMenuExpandableListAdapter = null;
    }

    public void showLogoutBtn(boolean isShow){
        if(mLogoutBtn != null)
            mLogoutBtn.setVisibility(isShow?View.VISIBLE:View.GONE);
    }

    /**
     * ExpandableListView counts flat rows: groups plus the children of expanded groups. Example:
     * two groups, one expanded with three children, gives 5.
     */
    public int getSlideMenuItemCount() {
        return mSlideMenuExpandableListView == null ? 0 : mSlideMenuExpandableListView.getCount();
    }

    /**
     * Counts only groups, whether expanded or not.
     */
    public int getSlideMenuGroupItemCount() {
        return mSlideMenuExpandableListAdapter == null ? 0 : mSlideMenuExpandableListAdapter.getGroupCount();
    }

    public int getSlideMenuFirstVisiblePosition() {
        return mSlideMenuExpandableListView == null ? -1 : mSlideMenuExpandableListView.getFirstVisiblePosition();
    }

    /**
     * The position is a flat list position, as counted by getSlideMenuItemCount.
     */
    public void smoothSlideMenuScrollToPosition(int position) {
        if (mSlideMenuExpandableListView != null)
            mSlideMenuExpandableListView.smoothScrollToPosition(position);
    }

    public void redrawSlideMenuItems() {
        if (mSlideMenuExpandableListAdapter != null)
            mSlideMenuExpandableListAdapter.notifyDataSetChanged();
    }

    /**
     * groupPosition must lie in 0..groupCount inclusive, or false is returned. The list view
     * becomes visible when this insert makes the first group; the insert itself does not notify
     * the adapter.
     */
    public boolean insertSlideMenuItem(int groupPosition, SlideMenuGroupItemInfo groupItemInfo, List<SlideMenuItemInfo> childItemList) {
        if (mSlideMenuExpandableListAdapter == null)
            return false;
        if (!mSlideMenuExpandableListAdapter.insertGroupChildItem(groupPosition, groupItemInfo, childItemList))
            return false;
        if (mSlideMenuExpandableListAdapter.getGroupCount() == 1)
            mSlideMenuExpandableListView.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Reorders the groups and keeps each group's children with it; no redraw is issued here.
     */
    public void sortGroupItem(Comparator<Object> comparator) {
        if (mSlideMenuExpandableListAdapter == null)
            return;

        mSlideMenuExpandableListAdapter.sortGroupItem(comparator);
    }

    /**
     * Searches each group's own item first, then its children, and removes only the first match. A
     * group match removes the whole group with its children. A four-split match removes that one
     * slot, or the whole child row if it was the last slot.
     */
    public void removeSlideMenuItemById(int id) {
        if (mSlideMenuExpandableListAdapter == null)
            return;

        final int groupCount = mSlideMenuExpandableListAdapter.getGroupCount();
        for (int group = 0; group < groupCount; ++group) {
            // Each group's attached object is cast to SlideMenuItem, so group rows are expected to
            // carry single items, never four-split ones.
            SlideMenuItemInfo parentItem = (SlideMenuItemInfo)mSlideMenuExpandableListAdapter.getGroup(group);
            if(parentItem.getItemAttached() != null && ((SlideMenuItem)parentItem.getItemAttached()).mId == id){
                removeSlideMenuGroupItem(group);
                return;
            }
            // The child count is read once; this is sound because every removal inside the loop is
            // followed at once by a return.
            final int childCount = mSlideMenuExpandableListAdapter.getChildrenCount(group);
            for (int child = 0; child < childCount; ++child) {
                SlideMenuItemInfo slideMenuItemInfo = (SlideMenuItemInfo)mSlideMenuExpandableListAdapter.getChild(group, child);
                if (slideMenuItemInfo.getItemAttached() == null)
                    continue;
                if (slideMenuItemInfo.getItemAttached() instanceof SlideMenuItem) {
                    if (((SlideMenuItem)slideMenuItemInfo.getItemAttached()).mId == id) {
                        mSlideMenuExpandableListAdapter.removeChildItem(group, child);
                        redrawSlideMenuItems();
                        return;
                    }
                }
                else if (slideMenuItemInfo.getItemAttached() instanceof SlideMenuFourSplitItem) {
                    final SlideMenuFourSplitItem slideMenuFourSplitItem = (SlideMenuFourSplitItem)slideMenuItemInfo.getItemAttached();
                    for (int fourSplit = 0; fourSplit < slideMenuFourSplitItem.itemCount(); ++fourSplit) {
                        SlideMenuItem slideMenuItem = slideMenuFourSplitItem.get(fourSplit);
                        if (slideMenuItem == null)
                            continue;
                        if (slideMenuItem.mId == id) {
                            // Example: a four-split row with 3 items drops just the matched item;
                            // a row with 1 item is removed through removeChildItem.
                            if (slideMenuFourSplitItem.itemCount() > 1)
                                slideMenuFourSplitItem.remove(fourSplit);
                            else                            {
                                mSlideMenuExpandableListAdapter.removeChildItem(group, child);
                            }
                            redrawSlideMenuItems();
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removing the last group hides the list view; with groups remaining, the list is redrawn.
     */
    public void removeSlideMenuGroupItem(int groupPosition) {
        if (mSlideMenuExpandableListAdapter == null)
            return;

        mSlideMenuExpandableListAdapter.removeGroupItem(groupPosition);
        if (mSlideMenuExpandableListAdapter.getGroupCount() > 0)
            redrawSlideMenuItems();
        else
            mSlideMenuExpandableListView.setVisibility(View.GONE);
    }

    /**
     * If this was the group's only child, the adapter keeps a null child list and marks the group
     * as having no children.
     */
    public void removeSlideMenuChildItem(int groupPosition, int childPosition) {
        if (mSlideMenuExpandableListAdapter == null)
            return;

        mSlideMenuExpandableListAdapter.removeChildItem(groupPosition, childPosition);

        redrawSlideMenuItems();
    }
    /**
     * The list is hidden and both adapter lists are cleared; no adapter notification is sent.
     */
    public void removeAllSlideMenuItems() {
        if (mSlideMenuExpandableListView != null)
            mSlideMenuExpandableListView.setVisibility(View.GONE);
        if (mSlideMenuExpandableListAdapter != null)
            mSlideMenuExpandableListAdapter.removeAllGroupChildItem();
    }

    /**
     * Matches by reference, not equals, and returns -1 when the adapter is gone or the group is
     * absent.
     */
    public int getSlideMenuGroupItemPosition(SlideMenuGroupItemInfo groupItemInfo) {
        return mSlideMenuExpandableListAdapter == null ? -1 : mSlideMenuExpandableListAdapter.getGroupPosition(groupItemInfo);
    }

    public boolean isSlideMenuGroupExpanded(int groupPosition) {
        return mSlideMenuExpandableListView.isGroupExpanded(groupPosition);
    }

    /**
     * Returns false for an unknown position or a group without children. Returns true without
     * acting when the group is already in the requested state.
     */
    public boolean expandSlideMenuGroupItem(int groupPosition, boolean isExpand) {
        SlideMenuGroupItemInfo groupItemInfo = (SlideMenuGroupItemInfo)mSlideMenuExpandableListAdapter.getGroup(groupPosition);
        if (groupItemInfo == null || !groupItemInfo.hasChild())
            return false;
        if (mSlideMenuExpandableListView.isGroupExpanded(groupPosition) == isExpand)
            return true;
        if (isExpand)
            mSlideMenuExpandableListView.expandGroup(groupPosition);
        else
            mSlideMenuExpandableListView.collapseGroup(groupPosition);
        return true;
    }

    /**
     * Groups without children are ignored, so their rows never expand or collapse.
     */
    public void toggleExpandSlideMenuGroupItem(int groupPosition) {
        SlideMenuGroupItemInfo groupItemInfo = (SlideMenuGroupItemInfo)mSlideMenuExpandableListAdapter.getGroup(groupPosition);
        if (groupItemInfo == null || !groupItemInfo.hasChild())
            return;
        if (mSlideMenuExpandableListView.isGroupExpanded(groupPosition))
            mSlideMenuExpandableListView.collapseGroup(groupPosition);
        else
            mSlideMenuExpandableListView.expandGroup(groupPosition);
    }

    public SlideMenuItemInfo getSlideMenuItemInfoSelected() {
        return mSlideMenuItemInfoSelected;
    }

    /**
     * Only the reference is dropped; the former info keeps its index, so its row still uses the
     * selected background on the next redraw.
     */
    public void clearSlideMenuItemSelected() {
        mSlideMenuItemInfoSelected = null;
    }

    /**
     * For a four-split row the stored index picks the slot. Example: index 2 returns the third
     * item; any other attached type gives null.
     */
    public SlideMenuItem getSlideMenuItemSelected() {
        Object attachedItem = null;
        if (mSlideMenuItemInfoSelected == null)
            return null;
        attachedItem = mSlideMenuItemInfoSelected.getItemAttached();

        if (attachedItem instanceof SlideMenuItem)
            return (SlideMenuItem)attachedItem;
        else if (attachedItem instanceof SlideMenuFourSplitItem)
            return ((SlideMenuFourSplitItem)attachedItem).get(mSlideMenuItemInfoSelected.getIndexSelected());
        else
            return null;
    }

    /**
     * Same search order as removeSlideMenuItemById, but null infos and null attachments are
     * skipped here; the first item whose mId matches wins.
     */
    public SlideMenuItem getSlideMenuItemFromId(int id) {
        if (mSlideMenuExpandableListAdapter == null)
            return null;

        final int groupCount = mSlideMenuExpandableListAdapter.getGroupCount();
        for (int group = 0; group < groupCount; ++group) {
            SlideMenuItemInfo parentItem = (SlideMenuItemInfo)mSlideMenuExpandableListAdapter.getGroup(group);

            Object parentObject = parentItem == null ? null : parentItem.getItemAttached();
            if(parentObject != null){
                SlideMenuItem parent = (SlideMenuItem)parentObject;
                if(parent.mId == id)return parent;
            }

            final int childCount = mSlideMenuExpandableListAdapter.getChildrenCount(group);
            for (int child = 0; child < childCount; ++child) {
                SlideMenuItemInfo slideMenuItemInfo = (SlideMenuItemInfo)mSlideMenuExpandableListAdapter.getChild(group, child);
                Object childObject = slideMenuItemInfo == null ? null : slideMenuItemInfo.getItemAttached();
                if(childObject == null)
                    continue;
                if (childObject instanceof SlideMenuItem) {
                    SlideMenuItem child0 = (SlideMenuItem)childObject;
                    if (child0.mId == id)return child0;
                }
                else if (childObject instanceof SlideMenuFourSplitItem) {
                    final SlideMenuFourSplitItem slideMenuFourSplitItem = (SlideMenuFourSplitItem)childObject;
                    for (int fourSplit = 0; fourSplit < slideMenuFourSplitItem.itemCount(); ++fourSplit) {
                        SlideMenuItem slideMenuItem = slideMenuFourSplitItem.get(fourSplit);
                        if (slideMenuItem == null)
                            continue;
                        if (slideMenuItem.mId == id) {
                            return slideMenuItem;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only group rows are searched; an id that belongs to a child gives null.
     */
    public SlideMenuItemInfo getSlideMenuItemInfoFromId(int id) {
        if (mSlideMenuExpandableListAdapter == null)
            return null;

        final int groupCount = mSlideMenuExpandableListAdapter.getGroupCount();
        for (int group = 0; group < groupCount; ++group) {
            SlideMenuItemInfo parentItem = (SlideMenuItemInfo)mSlideMenuExpandableListAdapter.getGroup(group);
            if(parentItem.getItemAttached() != null && ((SlideMenuItem)parentItem.getItemAttached()).mId == id)return parentItem;
        }
        return null;
    }

	/**
	 * Finds the first item with this id and selects its row. A group match ends the search even
	 * when the group cannot be selected, in which case nothing changes. A single child row gets
	 * index 0; a four-split row gets the matching slot.
	 */
	public void setSlideMenuItemSelected(int id) {
		if (mSlideMenuExpandableListAdapter == null)
			return;
		
        final int groupCount = mSlideMenuExpandableListAdapter.getGroupCount();
        for (int group = 0; group < groupCount; ++group) {
            SlideMenuItemInfo parentItem = (SlideMenuItemInfo)mSlideMenuExpandableListAdapter.getGroup(group);
            
            Object parentObject = parentItem == null ? null : parentItem.getItemAttached();
            if(parentObject != null){
                SlideMenuItem parent = (SlideMenuItem)parentObject;
                if(parent.mId == id){
                	if(((SlideMenuGroupItemInfo)parentItem).canBeSelected()) {
		                slideMenuItemSelectChanged(parentItem, 0);
            		}
		            return;
            	}
            }

            final int childCount = mSlideMenuExpandableListAdapter.getChildrenCount(group);
            for (int child = 0; child < childCount; ++child) {
                SlideMenuItemInfo slideMenuItemInfo = (SlideMenuItemInfo)mSlideMenuExpandableListAdapter.getChild(group, child);
                Object childObject = slideMenuItemInfo == null ? null : slideMenuItemInfo.getItemAttached();
                if(childObject == null)
                    continue;
                if (childObject instanceof SlideMenuItem) {
                    SlideMenuItem child0 = (SlideMenuItem)childObject;
                    if (child0.mId == id) {
                        slideMenuItemSelectChanged(slideMenuItemInfo, 0);
                        return;
                    }
                }
                else if (childObject instanceof SlideMenuFourSplitItem) {
                    final SlideMenuFourSplitItem slideMenuFourSplitItem = (SlideMenuFourSplitItem)childObject;
                    for (int fourSplit = 0; fourSplit < slideMenuFourSplitItem.itemCount(); ++fourSplit) {
                        SlideMenuItem slideMenuItem = slideMenuFourSplitItem.get(fourSplit);
                        if (slideMenuItem == null)
                            continue;
                        if (slideMenuItem.mId == id) {                        
                            slideMenuItemSelectChanged(slideMenuItemInfo, fourSplit);
                            return;
                        }
                    }
                }
            }
        }
	}	    

    /**
     * Returns false, with no redraw, when the same info is already selected at the same index.
     * Otherwise it resets the old holder to -1, stores the new index and redraws. Example: row A
     * at 0 to four-split row B slot 3 leaves A at -1 and B at 3.
     */
    public boolean slideMenuItemSelectChanged(SlideMenuItemInfo slideMenuItemInfo, int indexSelected) {
        if (slideMenuItemInfo != null && slideMenuItemInfo == mSlideMenuItemInfoSelected && mSlideMenuItemInfoSelected.getIndexSelected() == indexSelected)
            return false;
        if (mSlideMenuItemInfoSelected != null)
            mSlideMenuItemInfoSelected.setIndexSelected(-1);
        slideMenuItemInfo.setIndexSelected(indexSelected);
        mSlideMenuItemInfoSelected = slideMenuItemInfo;

        redrawSlideMenuItems();
        return true;
    }

    /**
     * The swipe layout is looked up on every call. Disabling it does not clear a listener set
     * earlier.
     */
    public void enableSlideMenuRefresh(boolean enable, OnRefreshListener onRefreshListener) {
        if (mSlideMenuView == null)
            return;
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)mSlideMenuView.findViewById(R.id.qbu_srl_swipe);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enable);
            if (enable)
                swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        }
    }

    /**
     * Shows or hides the swipe layout's refresh spinner; nothing happens when the layout is
     * absent.
     */
    public void startSlideMenuRefreshAnimation(boolean startAnimate) {
        if (mSlideMenuView == null)
            return;
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)mSlideMenuView.findViewById(R.id.qbu_srl_swipe);
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(startAnimate);
    }

    /**
     * The fragment adds no options menu, so the menu hooks below do nothing.
     */
    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    /**
     * Clears both adapter lists, the selection and the context; the adapter and view references
     * stay until deinit.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSlideMenuExpandableListAdapter != null)
            mSlideMenuExpandableListAdapter.removeAllGroupChildItem();
        mSlideMenuItemInfoSelected = null;
        mContext = null;
    }
    @Override
    public String getActionBarTitleString() {
        return null;
    }
    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * Back presses are never consumed by this fragment.
     */
    @Override
    public boolean processBackPressed() {
        return false;
    }

    /**
     * Holds groups and their child lists in two parallel lists that share an index. Every insert,
     * remove or sort changes both, so position i always pairs group i with child list i. A null
     * child list means the group has no children.
     */
    private class SlideMenuExpandableListAdapter extends BaseExpandableListAdapter {
        private List<SlideMenuGroupItemInfo> mGroupItemList = null;
        private List<List<SlideMenuItemInfo>> mGroupChildItemList = null;

        SlideMenuExpandableListAdapter() {
            super();

            mGroupItemList = new ArrayList<SlideMenuGroupItemInfo>();
            mGroupChildItemList = new ArrayList<List<SlideMenuItemInfo>>();
        }

        /**
         * Appends by inserting at the current group count.
         */
        public boolean addGroupChildItem(SlideMenuGroupItemInfo groupItemInfo, List<SlideMenuItemInfo> childItemList) {
            return insertGroupChildItem(getGroupCount(), groupItemInfo, childItemList);
        }

        /**
         * Valid positions run from 0 to the group count inclusive; an equal position appends.
         */
        public boolean insertGroupChildItem(int groupPosition, SlideMenuGroupItemInfo groupItemInfo, List<SlideMenuItemInfo> childItemList) {
            if (groupPosition < 0 || groupPosition > getGroupCount())
                return false;

            if (groupPosition == getGroupCount()) {
                mGroupItemList.add(groupItemInfo);
                mGroupChildItemList.add(childItemList);
            }
            else {
                mGroupItemList.add(groupPosition, groupItemInfo);
                mGroupChildItemList.add(groupPosition, childItemList);
            }
            return true;
        }

        /**
         * A null comparator, or a missing group list, leaves the order unchanged.
         */
        public void sortGroupItem(Comparator<Object> comparator) {
            if (comparator == null || mGroupItemList == null)
                return;

            // Sort positions rather than groups, so each group keeps its own child list.
            final Comparator<Object> groupComparator = comparator;
            // Snapshots are needed because set() below overwrites entries that later iterations
            // still read.
            final List<SlideMenuGroupItemInfo> oldGroupItemList = new ArrayList<SlideMenuGroupItemInfo>(mGroupItemList);
            final List<List<SlideMenuItemInfo>> oldGroupChildItemList = new ArrayList<List<SlideMenuItemInfo>>(mGroupChildItemList);
            List<Integer> order = new ArrayList<Integer>();
            for (int i = 0; i < oldGroupItemList.size(); ++i)
                order.add(i);
            // Example: groups [B, A] with children [cb, ca]; a comparator that puts A first gives
            // order [1, 0], so the result is groups [A, B] and children [ca, cb]. Collections.sort
            // is stable, so equal groups keep their relative order.
            Collections.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return groupComparator.compare(oldGroupItemList.get(lhs), oldGroupItemList.get(rhs));
                }
            });
            for (int i = 0; i < order.size(); ++i) {
                mGroupItemList.set(i, oldGroupItemList.get(order.get(i)));
                mGroupChildItemList.set(i, oldGroupChildItemList.get(order.get(i)));
            }
        }

        /**
         * Out-of-range positions return false; otherwise the same index is removed from both
         * lists.
         */
        public boolean removeGroupItem(int groupPosition) {
            if (groupPosition < 0 || groupPosition >= getGroupCount())
                return false;
            mGroupItemList.remove(groupPosition);
            mGroupChildItemList.remove(groupPosition);

            return true;
        }

        /**
         * Returns false for a bad group, a null child list or a bad child position.
         */
        public boolean removeChildItem(int groupPosition, int childPosition) {
            if (groupPosition < 0 || groupPosition >= getGroupCount()) return false;
            List<SlideMenuItemInfo> innerChildList = mGroupChildItemList.get(groupPosition);
            if (innerChildList == null || childPosition < 0 || childPosition >= innerChildList.size()) return false;

            if (innerChildList.size() > 1){
                innerChildList.remove(childPosition);
            }
            else{
                // Removing the last child swaps the list for a null at the same index, so both
                // lists keep the same length. The group is then flagged as having no children.
                mGroupChildItemList.remove(groupPosition);
	        mGroupChildItemList.add(groupPosition, null);
                SlideMenuGroupItemInfo groupItemInfo = (SlideMenuGroupItemInfo)getGroup(groupPosition);
                if (groupItemInfo != null) groupItemInfo.setHasChild(false);
            }
            return true;
        }

        public void removeAllGroupChildItem() {
            mGroupItemList.clear();
            mGroupChildItemList.clear();
        }

        /**
         * Compares by reference and returns the first index holding this exact object, or -1.
         */
        public int getGroupPosition(SlideMenuGroupItemInfo objItem) {
            if (objItem == null || getGroupCount() <= 0)
                return -1;
            for (int item = 0; item < getGroupCount(); ++item) {
                if (objItem == mGroupItemList.get(item))
                    return item;
            }
            return -1;
        }

        /**
         * Any child whose attachment is not a SlideMenuItem, null included, counts as four-split;
         * a missing child counts as normal.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            SlideMenuItemInfo slideMenuItemInfo = (SlideMenuItemInfo)getChild(groupPosition, childPosition);
            if ((slideMenuItemInfo != null) && !(slideMenuItemInfo.getItemAttached() instanceof SlideMenuItem))
                return OBU_SM_SUBITEM_TYPE_FOUR_SPLIT;
            else
                return OBU_SM_SUBITEM_TYPE_NORMAL;
        }

        @Override
        public int getChildTypeCount() {
            return OBU_SM_SUBITEM_TYPE_COUNT;
        }

        @Override
        public int getGroupCount() {
            return mGroupItemList.size();
        }

        /**
         * Out-of-range groups and groups with a null child list both report 0 children.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition < 0 || groupPosition >= getGroupCount())
                return 0;
            List<SlideMenuItemInfo> childItemList = mGroupChildItemList.get(groupPosition);
            if (childItemList == null)
                return 0;
            else
                return childItemList.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            if (groupPosition < 0 || groupPosition >= getGroupCount())
                return null;
           
            return mGroupItemList.get(groupPosition);
        }

        /**
         * For a bad group, getChildrenCount gives 0, so any child position returns null.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (childPosition < 0 || childPosition >= getChildrenCount(groupPosition))
                return null;
            return mGroupChildItemList.get(groupPosition).get(childPosition);
        }

        /**
         * The group id is its item's mId, or -1 when the group or its attachment is missing.
         */
        @Override
        public long getGroupId(int groupPosition) {
            SlideMenuItemInfo groupItemInfo = (SlideMenuItemInfo)getGroup(groupPosition);
            return (groupItemInfo == null || groupItemInfo.getItemAttached() == null ? -1 : ((SlideMenuItem)groupItemInfo.getItemAttached()).mId);
        }

        /**
         * A four-split row takes the mId of its first item. Example: a row holding ids 7 and 8 has
         * id 7.
         */
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            SlideMenuItemInfo slideMenuItemInfo = (SlideMenuItemInfo)getChild(groupPosition, childPosition);
            if (slideMenuItemInfo == null || slideMenuItemInfo.getItemAttached() == null)
                return -1;
            if (slideMenuItemInfo.getItemAttached() instanceof SlideMenuItem)
                return ((SlideMenuItem)slideMenuItemInfo.getItemAttached()).mId;
            else if (slideMenuItemInfo.getItemAttached() instanceof SlideMenuFourSplitItem)
                return ((SlideMenuFourSplitItem)slideMenuItemInfo.getItemAttached()).getItemList().get(0).mId;
            else
                return -1;
        }

        /**
         * Tells the list that these ids keep naming the same rows across data changes.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            SlideMenuGroupItemInfo groupItemInfo = (SlideMenuGroupItemInfo)getGroup(groupPosition);
            if (groupItemInfo == null)
                return convertView;

            // Group rows use the normal renderer, so a group that cannot be selected gets the
            // toggle listener on its whole row.
            View groupView = getSlideMenuItemNormalView(R.layout.qbu_slide_menu_group_item, groupItemInfo, convertView, parent);

            // If this group has image button, then show the image button and try to get the drawable by resource ID.
            // Otherwise show the tailed text, and if there is none, show collapse icon for expand or collapse this group.
            if (setButtonIcon(groupItemInfo, groupView, true)) {
                // The button icon and the tailed text are mutually exclusive, so this call returns
                // false here. It still hides the text view, clearing text left on a recycled view.
                setTailedText(groupItemInfo, groupView);
            } else if(setTailedText(groupItemInfo, groupView)) {
            }else {
                setGroupExpandIcon(groupItemInfo, isExpanded, groupView);
            }

            return groupView;
        }

        /**
         * Chooses the renderer by the attached type; convertView comes from the same view-type
         * pool reported by getChildType.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            SlideMenuItemInfo slideMenuItemInfo = (SlideMenuItemInfo)getChild(groupPosition, childPosition);
            if (slideMenuItemInfo == null)
                return convertView;

            if (slideMenuItemInfo.getItemAttached() instanceof SlideMenuItem) {
                convertView = getSlideMenuItemNormalView(R.layout.qbu_slide_menu_child_item, slideMenuItemInfo, convertView, parent);
                // If this item has image button, then show the image button and try to get the drawable by resource ID.
                setButtonIcon(slideMenuItemInfo, convertView, false);
                // Called even when a button icon is shown, so tailed text left on a recycled view
                // is hidden.
                setTailedText(slideMenuItemInfo, convertView);
            }
            else if (slideMenuItemInfo.getItemAttached() instanceof SlideMenuFourSplitItem) {
                convertView = getSlideMenuItemFourSplitView(R.layout.qbu_slide_menu_child_four_split_item, slideMenuItemInfo, convertView, parent);
            }

            return convertView;
        }

        /**
         * Any existing child can be selected; positions with no child cannot.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return getChild(groupPosition, childPosition) == null ? false : true;
        }

        // Set the button icon of this slide menu item.
        private boolean setButtonIcon(SlideMenuItemInfo slideMenuItemInfo, View itemView, boolean isGroup) {
            if (slideMenuItemInfo == null || itemView == null)
                return false;
            ImageView imageView = (ImageView)itemView.findViewById(isGroup ? R.id.qbu_iv_collapse_icon : R.id.qbu_iv_btn_icon);
            if (imageView == null)
                return false;
            SlideMenuItem slideMenuItem = (SlideMenuItem)slideMenuItemInfo.getItemAttached();
            imageView.setVisibility(slideMenuItem.mBtnIconResId > 0 ? View.VISIBLE : View.GONE);

            if (slideMenuItem.mBtnIconResId <= 0)
                return false;
            imageView.setTag(slideMenuItemInfo);
            imageView.setImageResource(slideMenuItem.mBtnIconResId);
            imageView.setOnClickListener(mOnSlideMenuItemButtonClickListener);
            return true;
        }

        // Set the tailed text of this slide menu item.
        private boolean setTailedText(SlideMenuItemInfo slideMenuItemInfo, View itemView) {
            if (slideMenuItemInfo == null || itemView == null)
                return false;
            TextView txtTailed = (TextView)itemView.findViewById(R.id.qbu_tv_tailed);
            if (txtTailed == null)
                return false;
            SlideMenuItem slideMenuItem = (SlideMenuItem)slideMenuItemInfo.getItemAttached();
            boolean isShow = (slideMenuItem.mBtnIconResId <= 0 && slideMenuItem.mTailed != null && slideMenuItem.mTailed.length() > 0)?true:false;
            txtTailed.setVisibility(isShow?View.VISIBLE:View.GONE);
            if(!isShow)
                return false;

            txtTailed.setText(slideMenuItem.mTailed);
            if(slideMenuItem.isShowNotification)
                txtTailed.setBackgroundResource(R.drawable.qbu_bg_slidemenu_notification);
            else
                txtTailed.setBackgroundResource(0);

            return true;
        }

        /**
         * The icon is visible only for groups with children: the close drawable while expanded,
         * the open drawable while collapsed. The tag gives the toggle listener the group info.
         */
        private void setGroupExpandIcon(SlideMenuGroupItemInfo groupItemInfo, boolean isExpanded, View itemView) {
            ImageView imageViewCollapse = null;

            if(itemView == null)return;

            imageViewCollapse = (ImageView)itemView.findViewById(R.id.qbu_iv_collapse_icon);
            if(imageViewCollapse == null)return;

            imageViewCollapse.setVisibility(groupItemInfo.hasChild() ? ImageView.VISIBLE : ImageView.GONE);
            if (groupItemInfo.hasChild()) {
                imageViewCollapse.setImageResource(isExpanded ?
                                                       R.drawable.qbu_expander_close_holo_dark :
                                                       R.drawable.qbu_expander_open_holo_dark);
                imageViewCollapse.setTag(groupItemInfo);
                imageViewCollapse.setOnClickListener(mOnToggleGroupClickListener);
            }
        }
        
        /**
         * Rebinds every property on each call, since a recycled convertView still holds the
         * previous row's listener, tag, background, icon, padding and text state. setViewAttached
         * links the info to the view that currently shows it.
         */
        private View getSlideMenuItemNormalView(int idLayoutResource, SlideMenuItemInfo slideMenuItemInfo, View convertView, ViewGroup viewGroup) {
            if(idLayoutResource < 0|| slideMenuItemInfo == null)
                return convertView;

            if(convertView == null) {
                convertView = mLayoutInflater.inflate(idLayoutResource, viewGroup, false);
                if (convertView == null)
                    return null;
            }
            
            if(slideMenuItemInfo instanceof SlideMenuGroupItemInfo && ((SlideMenuGroupItemInfo)slideMenuItemInfo).canBeSelected() == false)
            	convertView.setOnClickListener(mOnToggleGroupClickListener);
            else
            	convertView.setOnClickListener(mOnSlideMenuItemClickListener);

            slideMenuItemInfo.setViewAttached(convertView);
            convertView.setTag(slideMenuItemInfo);
            
            SlideMenuItem slideMenuItem = (SlideMenuItem)slideMenuItemInfo.getItemAttached();
            // Example: an index of -1 gives the normal background; 0 or more gives the selected
            // one.
            convertView.setBackgroundResource((slideMenuItemInfo.getIndexSelected() < 0 ? mItemBackgroundResId : mItemSelectedBackgroundResId));
            
            ImageView imageViewIcon = (ImageView)convertView.findViewById(R.id.qbu_iv_icon);

            if(imageViewIcon != null){
                // The padding is reset on each bind because the URL branch below switches it to
                // the larger size.
                int p_h_v = (int)mContext.getResources().getDimension(R.dimen.qbu_preference_item_padding_inner);
                imageViewIcon.setPadding(0, p_h_v, p_h_v, p_h_v);
                // The selected icon is used only when it exists and this row's index is 0 or more;
                // otherwise the normal icon is used.
                final int iconId = slideMenuItem.mIconSelectedResId > 0 && slideMenuItemInfo.getIndexSelected() >= 0 ? slideMenuItem.mIconSelectedResId : slideMenuItem.mIconResId;

                // With a URL, the loader shows iconId while loading, for an empty URI and on
                // failure, and caches in memory and on disk.
                if(slideMenuItem.mIconUrl != null && !slideMenuItem.mIconUrl.isEmpty()) {
                    DisplayImageOptions options= new DisplayImageOptions.Builder()
                            .showStubImage(iconId)
                            .showImageForEmptyUri(iconId)
                            .showImageOnFail(iconId)
                            .cacheInMemory(true)
                            .cacheOnDisc(true)
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .build();
                    p_h_v = (int)mContext.getResources().getDimension(R.dimen.qbu_preference_item_padding_inner_large);
                    imageViewIcon.setPadding(0, p_h_v, p_h_v, p_h_v);
                    mImageLoader.displayImage(slideMenuItem.mIconUrl,imageViewIcon,options);
                }else{
                    if(iconId > 0) {
                        imageViewIcon.setImageResource(iconId);
                    }
                }
                // Visibility depends only on iconId, so a URL icon stays hidden when neither
                // resource ID is positive.
                imageViewIcon.setVisibility(iconId > 0 ? View.VISIBLE : View.GONE);
            }

            
            TextView textViewTitle = (TextView)convertView.findViewById(R.id.qbu_tv_title);
            if(textViewTitle != null){
                textViewTitle.setText(slideMenuItem.mTitle);
                // Disabled items draw their title in gray; enabled items use the menu's primary
                // text colour.
                if(slideMenuItem.mIsEnable == false)
                    textViewTitle.setTextColor(Color.GRAY);
                else
                    textViewTitle.setTextColor(mContext.getResources().getColor(R.color.qbu_color_slide_menu_primary_text));
            }

            TextView textViewSubTitle = (TextView)convertView.findViewById(R.id.qbu_tv_subtitle);
            if(textViewSubTitle != null) {
                // With no subtitle, the title's line mode is set from mItemType: type 2 allows one
                // to two lines, and every other type stays single-line.
                if (slideMenuItem.mSubtitle == null) {
                    textViewSubTitle.setVisibility(TextView.GONE);
                    try {
                        DebugLog.log("item.mItemType = " + slideMenuItem.mItemType);
                        // Item type 2 allows the title to wrap onto a second line.
                        if(slideMenuItem.mItemType == 2){
                            TextView tv = (TextView)convertView.findViewById(R.id.qbu_tv_title);
                            tv.setSingleLine(false);
                            tv.setMinLines(1);
                            tv.setMaxLines(2);
                        }else{
                            TextView tv = (TextView)convertView.findViewById(R.id.qbu_tv_title);
                            tv.setSingleLine(true);
                        }
                    }catch(Exception e){DebugLog.log(e);}
                }else {
                    // With a subtitle present, the title is always forced to one line.
                    textViewSubTitle.setVisibility(TextView.VISIBLE);
                    textViewSubTitle.setText(slideMenuItem.mSubtitle);
                    if (slideMenuItem.mIsEnable == false)
                        textViewSubTitle.setTextColor(Color.GRAY);
                    else
                        textViewSubTitle.setTextColor(mContext.getResources().getColor(R.color.qbu_color_slide_menu_secondary_text_color));
                    try {
                        TextView tv = (TextView)convertView.findViewById(R.id.qbu_tv_title);
                        tv.setSingleLine();
                    }catch(Exception e){DebugLog.log(e);}
                }
            }

            return convertView;
        }
        
        /**
         * Every slot view and the row share the row's info as tag, so the tag alone does not tell
         * which of the four slots was tapped.
         */
        private View getSlideMenuItemFourSplitView(int idLayoutResource, SlideMenuItemInfo slideMenuItemInfo, View convertView, ViewGroup viewGroup) {
            if(idLayoutResource < 0|| slideMenuItemInfo == null)
                return convertView;
            if(convertView == null) {
                convertView = mLayoutInflater.inflate(idLayoutResource, viewGroup, false);
                if (convertView == null)
                    return null;
            }
            
            convertView.setOnClickListener(mOnSlideMenuItemClickListener);
            convertView.setTag(slideMenuItemInfo);

            // The four slots are fixed: item i of the four-split row goes to text view i.
            final int[] idResTextViews = new int[]{R.id.qbu_tv_item_1, R.id.qbu_tv_item_2, R.id.qbu_tv_item_3, R.id.qbu_tv_item_4};

            SlideMenuFourSplitItem fourSplitItem = (SlideMenuFourSplitItem)slideMenuItemInfo.getItemAttached();
            int itemCount = fourSplitItem == null ? 0 : fourSplitItem.itemCount();
            for(int i = 0; i < idResTextViews.length; i++) {
                TextView textViewItem = (TextView)convertView.findViewById(idResTextViews[i]);
                if(textViewItem == null)
                    continue;
                textViewItem.setOnClickListener(mOnSlideMenuItemClickListener);
                textViewItem.setTag(slideMenuItemInfo);
                // Slots past itemCount, or with a null item, are made INVISIBLE rather than GONE,
                // so they keep their space. Example: three items leave slot 4 blank.
                if(i + 1 > itemCount)
                    textViewItem.setVisibility(View.INVISIBLE);
                else{
                    SlideMenuItem item = fourSplitItem == null ? null : fourSplitItem.get(i);
                    if(item == null)
                        textViewItem.setVisibility(View.INVISIBLE);
                    else {
                        textViewItem.setText(item.mTitle);
                        // The selected slot shows its selected icon on a transparent background;
                        // other slots show their normal icon over the item background.
                        if(item.mIconSelectedResId > 0 && slideMenuItemInfo.getIndexSelected() == i) {
                            textViewItem.setCompoundDrawablesWithIntrinsicBounds(0, item.mIconSelectedResId, 0, 0);
                            textViewItem.setBackgroundResource(android.R.color.transparent);
                        }else {
                            textViewItem.setCompoundDrawablesWithIntrinsicBounds(0, item.mIconResId, 0, 0);
                            if(mItemBackgroundResId > 0)
                                textViewItem.setBackgroundResource(mItemBackgroundResId);
                        }
                        textViewItem.setVisibility(View.VISIBLE);
                    }
                }
            }

            slideMenuItemInfo.setViewAttached(convertView);

            return convertView;
        }
    }

    /**
     * Moves focus with keyboard selection: the old focused row loses focusability and the newly
     * selected row gains it and requests focus.
     */
    AdapterView.OnItemSelectedListener itemListOnItemSelected=new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View v,int position, long id) {
            if(parent.getFocusedChild() != null)
                parent.getFocusedChild().setFocusable(false);
            if(v != null) {
                v.setFocusable(true);
                v.requestFocus();
            }
        }
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
