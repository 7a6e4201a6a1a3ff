/*
 * Connects the search item of an activity's options menu to a caller-supplied callback and shows
 * or hides a search mask view inside a given root view. The constructor only looks up the menu
 * item; initActionView must be called afterwards to attach the expand, collapse, focus and query
 * listeners to the item's action view. The mask appears when the item expands, and it is hidden on
 * collapse or as soon as the query text changes; isShowSearchMask reports which state applies. A
 * submit flag, reset on collapse, stops the focus loss caused by a submit from being treated as
 * leaving search mode.
 */
package com.zendavel.qsyncpro.common.component;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SearchView;

import com.zendavel.qsyncpro.R;

public class SearchViewExt extends SearchView {

    /**
     * Each event is forwarded here after the internal mask and menu handling. OnExitSearchMode
     * fires on collapse, and also when the query field loses focus without a submit.
     */
    public interface ISearchViewCallback {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);

        void onFocusChange(View v, boolean hasFocus);

        boolean onMenuItemActionExpand(MenuItem item);

        boolean onMenuItemActionCollapse(MenuItem item);

        void OnExitSearchMode();
    }

    private Activity mActivity;
    private View mRootView;
    private SearchView mSearchView;
    private MenuItem searchMenuItem;
    /**
     * Set by a submit and cleared on collapse. While it is true, losing focus does not end search
     * mode.
     */
    private boolean mIsSubmitQuery = false;
    private ISearchViewCallback mISearchViewCallback = null;
    private boolean mShowSearchMask = false;

    public SearchViewExt(Activity mActivity, Menu menu, View rootView, ISearchViewCallback iSearchViewCallback) {
        super(mActivity);

        this.mActivity = mActivity;
        searchMenuItem = menu.findItem(R.id.action_search);
        this.mRootView = rootView;
        mISearchViewCallback = iSearchViewCallback;
        if (searchMenuItem == null) {
            return;
        }
    }

    /**
     * Requires the constructor's menu to contain the search item, because searchMenuItem is read
     * here without a null check.
     */
    public View initActionView() {
        mSearchView = (SearchView) searchMenuItem.getActionView();
        searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                FrameLayout searchMask = (FrameLayout) mRootView.findViewById(R.id.search_mask);
                if (searchMask != null) {
                    searchMask.setVisibility(View.VISIBLE);
                    mShowSearchMask = true;
                }
                // The callback's answer decides whether expansion goes ahead; without a callback
                // it always does.
                if (mISearchViewCallback != null) {
                    return mISearchViewCallback.onMenuItemActionExpand(menuItem);
                }

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                FrameLayout searchMask = (FrameLayout) mRootView.findViewById(R.id.search_mask);
                if (searchMask != null) {
                    searchMask.setVisibility(View.GONE);
                    mShowSearchMask = false;
                }
                mIsSubmitQuery = false;
                if (mActivity != null) {
                    // Asks the activity to recreate its options menu once search ends.
                    mActivity.invalidateOptionsMenu();
                }

                if (mISearchViewCallback != null) {
                    mISearchViewCallback.OnExitSearchMode();
                    return mISearchViewCallback.onMenuItemActionCollapse(menuItem);
                }

                return false;
            }
        });
        mSearchView.setQueryHint(getResources().getString(R.string.search));
        mSearchView.setFocusable(true);
        mSearchView.setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus loss counts as leaving search mode only when no submit caused it.
                // onQueryTextSubmit sets the flag and then clears focus itself.
                if (!hasFocus && !mIsSubmitQuery) {
                    if (mActivity != null) {
                        mActivity.invalidateOptionsMenu();
                    }

                    if (mISearchViewCallback != null) {
                        mISearchViewCallback.OnExitSearchMode();
                    }
                }

                if (mISearchViewCallback != null) {
                    mISearchViewCallback.onFocusChange(view, hasFocus);
                }
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @ Override
            public boolean onQueryTextSubmit(String query) {
                // The flag must be set before clearFocus, so that the focus listener this may
                // trigger sees a submit in progress.
                mIsSubmitQuery = true;
                mSearchView.clearFocus();

                if (mISearchViewCallback != null) {
                    mISearchViewCallback.onQueryTextSubmit(query);
                }

                // Returning false lets SearchView go on with its default submit action.
                return false;
            }

            @ Override
            public boolean onQueryTextChange(String newText) {
                // Any change to the text hides the mask, so the mask shows only between expanding
                // and the first edit.
                FrameLayout searchMask = (FrameLayout) mRootView.findViewById(R.id.search_mask);
                if (searchMask != null) {
                    searchMask.setVisibility(View.GONE);
                    mShowSearchMask = false;
                }

                if (mISearchViewCallback != null) {
                    mISearchViewCallback.onQueryTextChange(newText);
                }

                return false;
            }
        });

        return mSearchView;
    }

    public boolean isShowSearchMask() {
        return mShowSearchMask;
    }
}
