/*
 * Builds a detail screen on a fixed layout: a title, a subclass icon area and content area, an
 * optional play-via-other-app button, and a three-column grid of menu icons. onCreateView pads the
 * top by the status bar height and inflates the two subclass layouts into their parents before
 * init runs, so init can pass them on to initDetailItemLayout. The grid and its separator stay
 * hidden until setGridIconMenuList receives a non-empty list, which
 * generateIconListFromMenuResource can build from a menu resource. A tap on a grid cell is routed
 * through the adapter to the onMenuIconClick overloads.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.layoutmanager.QBU_FullyGridLayoutManager;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class QBU_DetailFragment extends QBU_BaseFragment {
    protected TextView mItemNameTextView = null;

    private View mInflatedIconView = null;
    private View mInflatedContentView = null;

    ViewGroup DetailItemLayoutParent = null;
    ViewGroup DetailcontentLayoutParent = null;

    private View mPlayViaOtherAppView = null;

    private View mMenuSeparateLine = null;
    private RecyclerView mButtonMenuRecycleView = null;
    private QBU_FullyGridLayoutManager mGridLayoutManager = null;
    private GridIconMenuAdapter mGridIconMenuAdapter = null;

    protected abstract int getDetailItemIconResId();
    protected abstract int getDetailContentContainerResId();
    protected abstract boolean initDetailItemLayout(View parentView, View iconZone, View contentZone);
    protected abstract boolean hasPlayWithThirdPartyButton();

    protected abstract void onMenuIconClick(int itemId);
    protected abstract void onMenuIconClick(MenuItem item);

    /**
     * Needs init to have run, since the grid, its separator and the adapter are created there; a
     * null or empty list clears the grid and hides it with its separator, anything else copies the
     * items in and shows both.
     */
    protected void setGridIconMenuList(List<GridMenuIconItem> iconList) {
        if ((mGridIconMenuAdapter == null) || (iconList == null) || (iconList.size() <= 0)) {
            mGridIconMenuAdapter.clearList();
            mGridIconMenuAdapter.notifyDataSetChanged();
            mButtonMenuRecycleView.setVisibility(View.GONE);
            mMenuSeparateLine.setVisibility(View.GONE);
        } else {
            mButtonMenuRecycleView.setVisibility(View.VISIBLE);
            mMenuSeparateLine.setVisibility(View.VISIBLE);
            mGridIconMenuAdapter.setIconList(iconList);
            mGridIconMenuAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getIdFragmentContentLayout()
    {
        return R.layout.qbu_fragment_detail_info;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View   fragmentView = super.onCreateView(inflater, container, savedInstanceState);

        // Keeps the layout's left, right and bottom padding and replaces only the top with the
        // status bar height.
        int xPosition = fragmentView.getPaddingLeft();
        int yPosition = QCL_ScreenUtil.getStatusBarHeight(getActivity());
        int xWidth = fragmentView.getPaddingRight();
        int yWidth = fragmentView.getPaddingBottom();

        fragmentView.setPadding(xPosition, yPosition, xWidth, yWidth);

        DetailItemLayoutParent = fragmentView.findViewById(R.id.qbu_detail_fragment_item_icon_layout_parent);
        // Both inflations happen here, before onViewCreated calls init, so the views are in place
        // when initDetailItemLayout receives them.
        inflateDetailIconLayout(getDetailItemIconResId(), inflater);
        DetailcontentLayoutParent = fragmentView.findViewById(R.id.qbu_detail_fragment_item_detail_content_layout_parent);
        inflateDetailContentLayout(getDetailContentContainerResId(), inflater);

        return fragmentView;
    }

    protected void inflateDetailIconLayout(int iconResId, LayoutInflater inflater) {
        // Does nothing when the parent is missing, the id is zero or negative, or the inflater is
        // null.
        if ((DetailItemLayoutParent != null) && (iconResId > 0) && (inflater != null)) {
            if (mInflatedIconView != null) {
                DetailItemLayoutParent.removeView(mInflatedIconView);
            }
            // With attachToRoot true, inflate adds the new views to the parent and returns the
            // parent itself.
            mInflatedIconView = inflater.inflate(iconResId, DetailItemLayoutParent, true);
        }
    }

    protected View getInflatedIconView() {
        return mInflatedIconView;
    }

    protected void inflateDetailContentLayout(int detailResId, LayoutInflater inflater) {
        if ((DetailcontentLayoutParent != null) && (detailResId > 0) && (inflater != null)) {
            if (mInflatedContentView != null) {
                DetailcontentLayoutParent.removeView(mInflatedContentView);
            }
            mInflatedContentView = inflater.inflate(detailResId, DetailcontentLayoutParent, true);
        }
    }

    protected View getInflatedDetailContentView() {
        return mInflatedContentView;
    }

    @Override
    protected boolean init(ViewGroup view) {
        // Fails when detached, which makes the base class drop the view.
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }

        mItemNameTextView = view.findViewById(R.id.ItemTitle);

        mButtonMenuRecycleView = view.findViewById(R.id.icon_button_recycleview);

        // Three columns per row; the grid holds no items until setGridIconMenuList is called.
        mGridLayoutManager = new QBU_FullyGridLayoutManager(activity, 3);

        mButtonMenuRecycleView.setLayoutManager(mGridLayoutManager);

        mPlayViaOtherAppView = view.findViewById(R.id.qbu_detail_textview_play_via_third_party);

        if (hasPlayWithThirdPartyButton()) {
            mPlayViaOtherAppView.setVisibility(View.VISIBLE);
            mPlayViaOtherAppView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPlayViaOtherClick();
                }
            });
        } else {
            mPlayViaOtherAppView.setVisibility(View.GONE);
        }

        mMenuSeparateLine = view.findViewById(R.id.qbu_detail_fragment_bottom_separate_Line);

        mGridIconMenuAdapter = new GridIconMenuAdapter();

        mButtonMenuRecycleView.setAdapter(mGridIconMenuAdapter);

        // Hidden by default so an empty grid and its separator take no space.
        mButtonMenuRecycleView.setVisibility(View.GONE);
        mMenuSeparateLine.setVisibility(View.GONE);

        // The subclass result decides whether the base class keeps the view.
        return initDetailItemLayout(view, mInflatedIconView, mInflatedContentView);
    }
    /**
        set item name in detail layout.
     */
    protected void setItemName(String itemName) {
        if (mItemNameTextView != null) {
            mItemNameTextView.setText(itemName);
        }
    }

    /**
     * The button view is cast to TextView, so the layout must declare it as one; nothing happens
     * when the subclass reports no such button.
     */
    protected void setPlayViaOtherAppButtonName(String playViaOtherText) {
        if (hasPlayWithThirdPartyButton()) {
            if (mPlayViaOtherAppView != null) {
                ((TextView) mPlayViaOtherAppView).setText(playViaOtherText);
            }
        }
    }

    /**
     * Default does nothing; subclasses override it to act on the button tap wired up in init.
     */
    protected void setPlayViaOtherClick() {
        if (hasPlayWithThirdPartyButton()) {
            if (mPlayViaOtherAppView != null) {
                // no default action
            }
        }
    }

    public static class GridIconMenuHolder extends RecyclerView.ViewHolder {

        ImageView iconGraph = null;
        TextView iconName = null;

        public GridIconMenuHolder(View inflaterView) {
            super(inflaterView);
            iconGraph = inflaterView.findViewById(R.id.qbu_base_grid_detail_item_icon_image);
            iconName = inflaterView.findViewById(R.id.qbu_base_grid_detail_item_icon_name);
        }
    }

    /**
     * A nonzero iconImgResId takes precedence over iconImgDrawable when a cell is bound;
     * mAttachedMenuItme is filled in only for items built from a menu resource.
     */
    public static class GridMenuIconItem {
        public int iconId;
        public String iconText;
        public int iconImgResId;
        public Drawable iconImgDrawable;
        public MenuItem mAttachedMenuItme = null;
        public GridMenuIconItem() {

        }
        public GridMenuIconItem(int id, String text, int imgResId) {
            this.iconId = id;
            this.iconText = text;
            this.iconImgResId = imgResId;
        }
    }

    private class GridIconMenuAdapter extends RecyclerView.Adapter<GridIconMenuHolder> implements View.OnClickListener {

        private List<GridMenuIconItem> mGridMenuList = new ArrayList<>();

        @NonNull
        @Override
        public GridIconMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qbu_base_grid_detail_item, parent, false);
            return new GridIconMenuHolder(layoutView);
        }

        @Override
        public void onBindViewHolder(@NonNull GridIconMenuHolder holder, int position) {

            // Positions outside the list leave the holder as it is.
            if ((position < 0) || (position >= mGridMenuList.size())) {
                return;
            }

            GridMenuIconItem whichItem = mGridMenuList.get(position);

            // Items from generateIconListFromMenuResource have resource id 0, so their menu
            // drawable is shown instead.
            if (whichItem.iconImgResId != 0) {
                holder.iconGraph.setImageResource(whichItem.iconImgResId);
            } else {
                holder.iconGraph.setImageDrawable(whichItem.iconImgDrawable);
            }

            holder.iconName.setText(whichItem.iconText);

            // The item is stored as the view tag so one shared listener can tell which cell was
            // tapped.
            holder.itemView.setTag(whichItem);
            holder.itemView.setOnClickListener(this);

        }

        @Override
        public int getItemCount() {
            return (mGridMenuList!= null) ? mGridMenuList.size() : 0;
        }

        /**
         * Copies the items into the adapter's own list, so later changes to the caller's list do
         * not reach the grid until this is called again.
         */
        public void setIconList(List<GridMenuIconItem> iconList) {
            if (mGridMenuList != null) {
                mGridMenuList.clear();
                mGridMenuList.addAll(iconList);
            }
        }

        public void clearList() {
            if (mGridMenuList != null) {
                mGridMenuList.clear();
            }
        }

        @Override
        public void onClick(View v) {
            GridMenuIconItem whichItem = (GridMenuIconItem) v.getTag();
            // The id overload always runs; for an item built from a menu resource the MenuItem
            // overload runs as well, so both fire for one tap.
            onMenuIconClick(whichItem.iconId);
            if (whichItem.mAttachedMenuItme != null) {
                onMenuIconClick(whichItem.mAttachedMenuItme);
            }
        }
    }

    /**
     * Returns false, so the base class never enables an options menu or reaches its menu hooks
     * unless a subclass overrides this.
     */
    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void deinit() {

    }

    /**
     * Returns null for a null context; otherwise one grid item per top-level menu item, in menu
     * order, each with its id, title text, icon drawable and the MenuItem itself.
     */
    public ArrayList<GridMenuIconItem> generateIconListFromMenuResource(Context context, int menuResourceId) {

        if (context == null) {
            return null;
        }

        // The popup is never shown; it only provides an empty Menu for the inflater to fill.
        PopupMenu popupMenu = new PopupMenu(context, null);

        Menu mMenu = popupMenu.getMenu();

        MenuInflater menuInflater = new MenuInflater(context);
        menuInflater.inflate(menuResourceId, mMenu);

        ArrayList<GridMenuIconItem> gridList = new ArrayList<>();

        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem menuItem = mMenu.getItem(i);
            GridMenuIconItem gridMenuIconItem = new GridMenuIconItem();
            gridMenuIconItem.iconId = menuItem.getItemId();
            gridMenuIconItem.iconText = menuItem.getTitle().toString();
            gridMenuIconItem.iconImgDrawable = menuItem.getIcon();
            gridMenuIconItem.mAttachedMenuItme  = menuItem;

            gridList.add(gridMenuIconItem);
        }

        return gridList;
    }
}
