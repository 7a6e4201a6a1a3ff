/*
 * Shows one-time coach-mark overlays built with the ShowcaseView library that point at parts of
 * the screen, and records in the "show_case" shared preferences which ones the user has dismissed.
 * A single shared instance handles every request. show checks the stored flag, takes a lock so
 * only one request is pending, and after a 100 ms delay picks one of three builder styles for the
 * case id. Built views are kept per case id so they can be hidden and shown again around other UI.
 * When one reports a hide through its wrapped listener, a flag is stored that blocks that case
 * from then on. The two toolbar cases point at a static anchor view, which
 * setTopLeftPositionFakeView must place first.
 */
package com.zendavel.qsyncpro.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.UiThread;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.SimpleShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.ViewTargetWithShift;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.debugtools.DebugLog;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public class ShowCaseManager{
    /**
     * Each id's name is its preference key, and show maps each id to one builder style and arrow.
     */
    public enum SHOW_CASE_ID {
        QUICK_SYNC, OVERVIEW_STATUS,
        TOOLBAR_DRAWER_ICON, TOOLBAR_MENU_MORE,
        INIT_ADD_PAIR_FOLDER, INIT_SELECT_LOCAL_FOLDER, INIT_SELECT_REMOTE_FOLDER, INIT_SELECTIVE_SYNC, INIT_SYNC_METHOD
    }
    /**
     * Chooses which arrow drawable getIndicateIcon returns for showCaseStyle3.
     */
    private enum ARROW_DIRECTION{
        DOWN_L, DOWN_R,
        UP_L, UP_R
    }

    private Handler mHandler = new Handler(Looper.myLooper());
    /**
     * Set from the moment show accepts a request until its delayed runnable finishes. While it is
     * set, further show calls are dropped without calling their listener.
     */
    private volatile boolean mHandlerLocker = false;
    /**
     * Built views by case id. Entries survive temporary hides so setShowAllShowCase can bring them
     * back. They are removed only when a view reports a hide through the wrapped listener, or on
     * reset.
     */
    private HashMap<SHOW_CASE_ID, ShowcaseView> mShowCaseData = new HashMap<SHOW_CASE_ID, ShowcaseView>();
    /**
     * Case ids currently on screen. The runnable checks this so it does not build a second overlay
     * for the same id.
     */
    private Hashtable<SHOW_CASE_ID,Boolean> mIsShown = new Hashtable<SHOW_CASE_ID,Boolean>();
    /**
     * Static, so one anchor is shared by all activities and holds whatever the last
     * setTopLeftPositionFakeView call created.
     */
    private static FrameLayout mShowCaseAnchor;

    private static final ShowCaseManager ourInstance = new ShowCaseManager();

    public static ShowCaseManager getInstance() {
        return ourInstance;
    }

    private ShowCaseManager() {
    }

    /**
     * Shows the overlay for caseId over targetViewResId at most once. The listener gets
     * onShowcaseViewHide(null) when nothing is displayed because the case was dismissed before,
     * the target view is missing, or building fails. A call is dropped silently while another is
     * pending. It is also dropped silently when, by the time the runnable runs, the activity is
     * destroyed or the case is already showing.
     */
    @UiThread
    public void show(final Activity activity, final SHOW_CASE_ID caseId, final int targetViewResId, final String Title, final String content, final SimpleShowcaseEventListener listener){
        if(!isCanShow(activity,caseId)){
            DebugLog.log("[ShowCase] - return by isCanShow:false");
            if(listener != null){
                listener.onShowcaseViewHide(null);
            }
            return;
        }
        // The check and the set happen under one lock, so two calls from different threads cannot
        // both pass.
        synchronized (ourInstance) {
            if (mHandlerLocker) {
                DebugLog.log("[ShowCase] - return by mHandlerLocker:" + mHandlerLocker);
                return;
            }
            mHandlerLocker = true;
        }
        final Context  context = activity.getApplicationContext();
        mHandler.postDelayed(new Runnable() {
            // Wraps the caller's listener. On hide it also clears the in-memory state for caseId
            // and stores the flag, so the case stays dismissed across restarts.
            SimpleShowcaseEventListener mSimpleShowcaseEventListener = new SimpleShowcaseEventListener() {
                @Override
                public void onShowcaseViewShow(ShowcaseView showcaseView) {
                    if(null != listener) {
                        listener.onShowcaseViewShow(showcaseView);
                    }
                }

                @Override
                public void onShowcaseViewHide(ShowcaseView showcaseView) {
                    if(null != listener) {
                        listener.onShowcaseViewHide(showcaseView);
                    }
                    mIsShown.remove(caseId);
                    mShowCaseData.remove(caseId);
                    setDoNotShowAgain(context, caseId);
                }
            };

            @Override
            public void run() {
                ShowcaseView showcaseView = null;
                try {
                      // The activity may have been destroyed during the 100 ms delay.
                      if (activity == null || activity.isDestroyed()) {
                        return;
                    }
                    if (mIsShown.get(caseId) != null && mIsShown.get(caseId)) {
                        return;
                    }
                    // For the two toolbar cases this lookup only checks that the view exists; the
                    // overlay is anchored to the shared fake view instead.
                    View targetView = activity.findViewById(targetViewResId);
                    if (targetView != null) {
                        switch (caseId) {
                            case QUICK_SYNC:
                            case OVERVIEW_STATUS:
                                showcaseView = showCaseStyle3(activity, targetView, ARROW_DIRECTION.UP_R, 3, Title, content, mSimpleShowcaseEventListener);
                                break;
                            case TOOLBAR_DRAWER_ICON:
                                // Uses the anchor from setTopLeftPositionFakeView, which must have
                                // been placed before this runs.
                                FrameLayout fakeView = getTopLeftPositionFakeView();
                                showcaseView = showCaseStyle1(activity, fakeView, Title, content, mSimpleShowcaseEventListener);
                                break;
                            case TOOLBAR_MENU_MORE:
                                fakeView = getTopLeftPositionFakeView();
                                showcaseView = showCaseStyle2(activity, fakeView, Title, content, mSimpleShowcaseEventListener);
                                break;
                            case INIT_ADD_PAIR_FOLDER:
                                showcaseView = showCaseStyle3(activity, targetView, ARROW_DIRECTION.DOWN_R, 1, Title, content, mSimpleShowcaseEventListener);
                                break;
                            case INIT_SELECT_LOCAL_FOLDER:
                                showcaseView = showCaseStyle3(activity, targetView, ARROW_DIRECTION.UP_R, 3, Title, content, mSimpleShowcaseEventListener);
                                break;
                            case INIT_SELECT_REMOTE_FOLDER:
                                showcaseView = showCaseStyle3(activity, targetView, ARROW_DIRECTION.DOWN_R, 1, Title, content, mSimpleShowcaseEventListener);
                                break;
                            case INIT_SELECTIVE_SYNC:
                                showcaseView = showCaseStyle3(activity, targetView, ARROW_DIRECTION.DOWN_R, 1, Title, content, mSimpleShowcaseEventListener);
                                break;
                            case INIT_SYNC_METHOD:
                                showcaseView = showCaseStyle3(activity, targetView, ARROW_DIRECTION.DOWN_R, 1, Title, content, mSimpleShowcaseEventListener);
                                break;
                        }
                        // A style method returns null when building threw.
                        if (showcaseView != null) {
                            mIsShown.put(caseId, true);
                            mShowCaseData.put(caseId, showcaseView);
                        } else if (null != listener) {
                            listener.onShowcaseViewHide(null);
                        }
                    } else {
                        if(null != listener) {
                            listener.onShowcaseViewHide(null);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }finally {
                    // The lock is released on every exit path, including the early returns above,
                    // so the next show call can proceed.
                    synchronized (ourInstance) {
                        mHandlerLocker = false;
                    }
                }
            }
        }, 100);
    }

    /**
     * True when the value stored under the id's name is 0 or absent. The 1 written by
     * setDoNotShowAgain blocks the case until that value is cleared.
     */
    private boolean isCanShow(Context context,SHOW_CASE_ID id){
        SharedPreferences preferences = context.getSharedPreferences("show_case",0);
        return preferences.getInt(id.toString(),0) <= 0;
    }
    /**
     * apply() writes to disk asynchronously but updates the in-memory preferences at once, so an
     * immediate isCanShow already returns false.
     */
    private void setDoNotShowAgain(Context context, SHOW_CASE_ID id){
        SharedPreferences.Editor preferencesEditor = context.getSharedPreferences("show_case", 0).edit();
        preferencesEditor.putInt(id.toString(),1).apply();
    }
    /**
     * Clears the dismissed flags and both in-memory maps. Overlays already on screen are not
     * hidden here.
     */
    public void resetShowcasePrompts(Context context) {
        SyncUtils.deleteSharePreference(context, "show_case");
        mIsShown.clear();
        mShowCaseData.clear();
    }
    /**
     * Hides every kept overlay without writing the flag and drops it from mIsShown. Each one stays
     * in mShowCaseData so setShowAllShowCase can redisplay it.
     */
    public void setHideAllShowCaseTemporary(){
        Iterator iter = mShowCaseData.keySet().iterator();
        while (iter.hasNext()) {
            SHOW_CASE_ID key = (SHOW_CASE_ID)iter.next();
            ShowcaseView showcaseView = mShowCaseData.get(key);
            showcaseView.hide(false);
            mIsShown.remove(key);
        }
    }

    /**
     * Redisplays every overlay kept in mShowCaseData and marks each one as shown again.
     */
    public void setShowAllShowCase(){
        Iterator iter = mShowCaseData.keySet().iterator();
        while (iter.hasNext()) {
            SHOW_CASE_ID key = (SHOW_CASE_ID)iter.next();
            ShowcaseView showcaseView = mShowCaseData.get(key);
            showcaseView.show();
            mIsShown.put(key,true);
        }
    }

    /**
     * Hides one overlay without this method writing the do-not-show flag, and keeps it in
     * mShowCaseData. An id with no kept view is ignored.
     */
    public void hideWithoutRemember(SHOW_CASE_ID id){
        ShowcaseView showcaseView = mShowCaseData.get(id);
        if(showcaseView != null) {
            showcaseView.hide(false);
            mIsShown.remove(id);
        }
    }

    /**
     * Adds an empty FrameLayout to parent to act as the anchor for the toolbar cases. Call this
     * before showing those cases.
     */
    public static void setTopLeftPositionFakeView(Activity activity,ViewGroup parent){
        mShowCaseAnchor = new FrameLayout(activity);
        parent.addView(mShowCaseAnchor);

        // addView gave the child the parent's default layout params, which for a RelativeLayout
        // are RelativeLayout.LayoutParams, so the cast holds. The rules pin the anchor to the
        // top-left corner; with other parent types it keeps its default placement.
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mShowCaseAnchor.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mShowCaseAnchor.setLayoutParams(lp);
        }
    }

    private static FrameLayout getTopLeftPositionFakeView(){
        return mShowCaseAnchor;
    }

    /**
     * Targets the anchor with an up-left arrow and text position 3, and hides the button. Returns
     * null if building throws.
     */
    @UiThread
    private ShowcaseView showCaseStyle1(Activity activity, View anchorView, String title, String content, OnShowcaseEventListener eventListener){
        ShowcaseView showcaseView = null;
        try {
            Resources resources = activity.getResources();
            float defaultMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, resources.getDisplayMetrics());
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, resources.getDisplayMetrics());

            // Falls back to 48 dp in pixels when the theme has no actionBarSize.
            int actionBarSize = margin;
            TypedValue typedValue = new TypedValue();
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, resources.getDisplayMetrics());
            }
            // Example: a 56 dp action bar at density 2 gives 112 px, halved to 56, so the target
            // is built with an x argument of 56 and a y argument of -56.
            actionBarSize = actionBarSize / 2;
            showcaseView = new ShowcaseView.Builder(activity)
                    .setTarget(new ViewTargetWithShift(anchorView,actionBarSize,actionBarSize * -1))
                    .setIndicateIcon(R.drawable.quick_start_arror_up_l, 3)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setShowcaseEventListener(eventListener)
                    .withMaterialShowcase()
                    .showEraseRegion(true)
                    .hideOnTouchOutside()
                    .build();
            showcaseView.hideButton();
            showcaseView.forceTextPosition(3);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return showcaseView;
    }

    /**
     * Works like showCaseStyle1, but uses an up-right arrow and an x argument near the right edge
     * of the screen.
     */
    @UiThread
    private ShowcaseView showCaseStyle2(Activity activity, View anchorView, String title, String content, OnShowcaseEventListener eventListener){
        ShowcaseView showcaseView = null;
        try {
            Resources resources = activity.getResources();
            float defaultMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, resources.getDisplayMetrics());
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, resources.getDisplayMetrics());

            int actionBarSize = margin;
            TypedValue typedValue = new TypedValue();
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
                actionBarSize = TypedValue.complexToDimensionPixelSize(typedValue.data, resources.getDisplayMetrics());
            }
            actionBarSize = actionBarSize / 2;
            // Uses the system display width rather than the activity's own metrics. Example: width
            // 1080 and a halved size of 56 give x = 1080 - 28 - 14 = 1038, with integer division
            // in each term.
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            showcaseView = new ShowcaseView.Builder(activity)
                    .setTarget(new ViewTargetWithShift(anchorView,screenWidth - actionBarSize / 2 - actionBarSize / 4,actionBarSize * -1))
                    .setIndicateIcon(R.drawable.quick_start_arror_up_r, 3)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setShowcaseEventListener(eventListener)
                    .withMaterialShowcase()
                    .showEraseRegion(true)
                    .hideOnTouchOutside()
                    .build();
            showcaseView.hideButton();
            showcaseView.forceTextPosition(3);

        }catch (Exception e) {
            e.printStackTrace();
        }
        return showcaseView;
    }

    /**
     * Targets anchorView itself with zero shift. textPos sets both the icon's placement argument
     * and the forced text position, and direction picks the arrow drawable. Returns null if
     * building throws.
     */
    @UiThread
    private ShowcaseView showCaseStyle3(Activity activity, View anchorView, ARROW_DIRECTION direction,int textPos, String title, String content, OnShowcaseEventListener eventListener){
        ShowcaseView showcaseView = null;
        int icon = getIndicateIcon(direction);
        try {
            Resources resources = activity.getResources();
            float defaultMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, resources.getDisplayMetrics());
            int iconSize = 0;
            showcaseView = new ShowcaseView.Builder(activity)
                    .setTarget(new ViewTargetWithShift(anchorView,iconSize, 0))
                    .setIndicateIcon(icon, textPos)
                    .setContentTitle(title)
                    .setContentText(content)
                    .setShowcaseEventListener(eventListener)
                    .withMaterialShowcase()
                    .showEraseRegion(true)
                    .hideOnTouchOutside()
                    .build();
            showcaseView.hideButton();
            showcaseView.forceTextPosition(textPos);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return showcaseView;
    }

    /**
     * Maps each direction to its arrow drawable, with up-right as the fallback.
     */
    private int getIndicateIcon(ARROW_DIRECTION direction){
        int ret = R.drawable.quick_start_arror_up_r;
        switch (direction){
            case DOWN_L:
                ret = R.drawable.quick_start_arror_down_l;
                break;
            case UP_L:
                ret = R.drawable.quick_start_arror_up_l;
                break;
            case DOWN_R:
                ret = R.drawable.quick_start_arror_down_r;
                break;
            case UP_R:
                ret = R.drawable.quick_start_arror_up_r;
                break;
            default:
                ret = R.drawable.quick_start_arror_up_r;
                break;
        }
        return ret;
    }
}
