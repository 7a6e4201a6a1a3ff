/*
 * Drives horizontal swiping of rows inside a parent that is a RecyclerView with a linear or grid
 * layout manager, an AbsListView, or a single QBU_SwipeView, by listening to the parent's touch
 * events. ACTION_DOWN maps the touch point to an adapter position and, if the child there is a
 * QBU_SwipeView with swipe mode enabled, remembers that row, its start X and a fresh
 * VelocityTracker. ACTION_MOVE turns the horizontal drag into row movement once it passes the
 * touch slop. At that point the parent gets a synthetic cancel so it drops its own gesture.
 * ACTION_UP decides from fling speed or drag distance whether the row ends open or closed and
 * animates it there; the animator listener then resets the parent's scrolling state. The scroll
 * listeners built here lock swiping while the list is dragged vertically and unlock it again once
 * scrolling stops.
 */
package com.lanmetro.base.ui.widget.swipeview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class QBU_SwipeViewParentTouchListener implements View.OnTouchListener {

    /**
     * Sentinel meaning no swipeable row is being tracked; also what hit-testing yields for a miss,
     * a staggered grid or an unsupported parent.
     */
    private static final int INVALID_ITEM_POSITION = -1;

    private Context mContext = null;
    private ViewGroup mParentSwipView = null;
    private QBU_SwipeViewListener mSwipeViewListener = null;
    /**
     * Touch slop and the fling bounds are read once from ViewConfiguration in the constructor,
     * already scaled for screen density.
     */
    private int mTouchSlop = 0;
    private int mMinFlingVelocity = 0;
    private int mMaxFlingVelocity = 0;
    private VelocityTracker mVelocityTracker = null;
    /**
     * Screen X at ACTION_DOWN; MOVE and UP subtract it from the current raw X to get the total
     * horizontal drag.
     */
    private float mDownX = 0.0F;

    private QBU_SwipeView mTouchSwipeView = null;

    private int mTouchItemPositionIndex = INVALID_ITEM_POSITION;
    private int mSwipeCurrentAction = 0;

    /**
     * Becomes true only once per gesture, when the drag first passes the slop; UP and CANCEL do
     * nothing unless it is set.
     */
    private boolean mSwiping = false;
    /**
     * Direction of the latest clamped move, compared at UP with the fling direction to tell a
     * reversal.
     */
    private boolean mSwipingRight = false;


    /**
     * Written by the scroll listeners; while true, MOVE is ignored and DOWN is declined if a row
     * is still tracked.
     */
    private boolean mSwipeLockedForVirticalScroll = false;

    /**
     * Set when a RecyclerView starts settling, so that the next DRAGGING state unlocks swiping
     * instead of closing every row.
     */
    private boolean mSwipteSettlingStateFlag = false;

    /**
     * Returns null instead of a listener when either argument is null, so callers must check the
     * result.
     */
    public static QBU_SwipeViewParentTouchListener getInstance(Context context, ViewGroup parentSwipView){
        if(context == null || parentSwipView == null){
            return null;
        }

        return new QBU_SwipeViewParentTouchListener(context, parentSwipView);
    }
    public QBU_SwipeViewParentTouchListener(Context context, ViewGroup parentSwipView){
        mContext = context;
        mParentSwipView = parentSwipView;

        ViewConfiguration config = ViewConfiguration.get(mContext);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(mParentSwipView == null) return false;

        // Other actions, such as pointer actions, are not consumed. ACTION_CANCEL settles the row
        // but is not consumed either.
        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_DOWN: return doTouchActionDown(v, event);
            case MotionEvent.ACTION_MOVE: return doTouchActionMove(v, event);
            case MotionEvent.ACTION_UP:   return doTouchActionUp(v, event);
            case MotionEvent.ACTION_CANCEL: return doTouchActionCancel();
        }

        return false;
    }
    /**
     * Returning true claims the whole gesture for this listener, while the explicit v.onTouchEvent
     * call still lets the parent see the down for its own clicks and scrolling. A miss or a row
     * with swipe mode off clears the tracked index, which makes later MOVE and UP events return
     * false.
     */
    private boolean doTouchActionDown(View v, MotionEvent event) {
        Log.d("DevTest", "onTouch: MotionEvent.ACTION_DOWN");

        if(isSwipeLockedForVirticalScroll() && mTouchItemPositionIndex != INVALID_ITEM_POSITION){
            Log.d("DevTest", "onTouch: MotionEvent.ACTION_DOWN - 1");
            return false;
        }

        Log.d("DevTest", "onTouch: MotionEvent.ACTION_DOWN - 2");

        // getHitRect reports children in the parent's coordinates, so these view-local coordinates
        // line up only when v is the parent itself.
        int itemIndex = pointToItemIndex((int)event.getX(), (int)event.getY());

        Log.d("DevTest", " onTouch:itemIndex :"+itemIndex);

        View  targetChildView = getChildViewByItemIndex(itemIndex);
        if(targetChildView != null && targetChildView instanceof QBU_SwipeView){
            QBU_SwipeView swipeView = (QBU_SwipeView) targetChildView;
            if(swipeView.isSwipeModeEnabled()) {
                mTouchItemPositionIndex = itemIndex;

                mTouchSwipeView = swipeView;
                // The listener is handed to the row at touch time, so any row gets it as soon as
                // it is touched.
                mTouchSwipeView.setSwipeViewListener(mSwipeViewListener);
                mDownX = event.getRawX();

                // A tracker left over from a gesture that never reached UP or CANCEL is released
                // before a new one is obtained.
                if(mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                }
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(event);

                Log.d("DevTest", "onTouch: MotionEvent.ACTION_DOWN - 3");
            }else{
                mTouchItemPositionIndex = INVALID_ITEM_POSITION;
            }
        }else{
            mTouchItemPositionIndex = INVALID_ITEM_POSITION;
        }

        Log.d("DevTest", "onTouch: MotionEvent.ACTION_DOWN - 4");


        v.onTouchEvent(event);
        return true;
    }


    /**
     * Velocity is in pixels per second because of computeCurrentVelocity(1000). Direction rules:
     * mode 0 zeroes absDeltaX, so a swipe never starts. A closed row in mode 2 cannot move right
     * and one in mode 3 cannot move left. An open row of type 1 cannot move further right and one
     * of type 2 cannot move further left.
     */
    private boolean doTouchActionMove(View v, MotionEvent event) {
        Log.d("DevTest", "onTouch: MotionEvent.ACTION_MOVE");

        if(isSwipeLockedForVirticalScroll() || mTouchItemPositionIndex == INVALID_ITEM_POSITION) return false;

        mVelocityTracker.addMovement(event);
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocityX = Math.abs(mVelocityTracker.getXVelocity());
        float velocityY = Math.abs(mVelocityTracker.getYVelocity());

        float deltaX = event.getRawX() - mDownX;
        float absDeltaX = Math.abs(deltaX);

        int swipeMode = mTouchSwipeView.getSwipeMode();
        boolean isSwipeViewOpened = mTouchSwipeView.isSwipeViewOpened();
        int swipeItemOpenedType = mTouchSwipeView.getSwipeViewOpenedType();

        // absDeltaX is taken before the direction clamp, so a blocked drag still starts the swipe.
        // Example: slop 8, closed row in mode 2, deltaX +20. Then 20 > 8 sets mSwiping, but
        // swipeMoving receives 0 and the row stays put.
        if(swipeMode == 0) {
            absDeltaX = 0;
        } else if (deltaX > 0) {
            if(isSwipeViewOpened){
                if(swipeItemOpenedType == 1){
                    //can not swipe right
                    deltaX = 0;
                } //else can swipe right
            } else {
                if (swipeMode == 2) {
                    //can not swipe right
                    deltaX = 0;
                } //else can swipe right
            }
        } else if (deltaX < 0) {
            if(isSwipeViewOpened){
                if(swipeItemOpenedType == 2){
                    //can not swipe left
                    deltaX = 0;
                } //else can swipe left
            } else {
                if (swipeMode == 3) {
                    //can not swipe left
                    deltaX = 0;
                } //else can swipe left
            }
        }

        // A swipe starts only when the drag passes the slop and horizontal speed beats vertical
        // speed; otherwise the parent keeps scrolling.
        if (absDeltaX > mTouchSlop && !mSwiping && velocityY < velocityX) {
            Log.d("DevTest", "ACTION_MOVE: deltaX: "+deltaX);

            mSwiping = true;

            // The cancel stops the parent's press and scroll handling for the rest of this
            // gesture.
            doCancelMotionEvent(v, event);
        }

        // While swiping, every move closes open rows through the helper and then moves the touched
        // row by the clamped delta. A blocked direction gives 0, which also records the swipe as
        // not rightward.
        if (mSwiping) {

            closeAllOpenedSwipeViewItems();

            mSwipingRight = (deltaX > 0);
            mTouchSwipeView.swipeMoving(deltaX);
        }else {
            return false;
        }


        return true;
    }
    /**
     * The row is animated back to whichever state it reports, open with its current type or
     * closed. The tracker and swipe flag are cleared, but the tracked row index is kept. Returning
     * false leaves the cancel to the parent.
     */
    private boolean doTouchActionCancel() {
        if (!mSwiping) return false;
        if (mTouchSwipeView.isSwipeViewOpened()) {
            mTouchSwipeView.smoothOpenSwipeView(mTouchSwipeView.getSwipeViewOpenedType(), mSwipeAnimatorListener);
        } else {
            mTouchSwipeView.smoothCloseSwipeView(mSwipeAnimatorListener);
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mDownX = 0;
        mSwiping = false;
        return false;
    }
    /**
     * shouldActionFlag means "change state". For an open row, true closes it and false reopens it
     * on the same side. For a closed row, true opens it as type 1 for a rightward swipe or type 2
     * for a leftward one, and false closes it. Returning false lets the parent's own onTouchEvent
     * also receive the up.
     */
    private boolean doTouchActionUp(View v, MotionEvent event) {
        Log.d("DevTest", "onTouch: MotionEvent.ACTION_UP");

        if( !mSwiping || mTouchItemPositionIndex == INVALID_ITEM_POSITION) return false;

        float deltaX = event.getRawX() - mDownX;

        mVelocityTracker.addMovement(event);
        mVelocityTracker.computeCurrentVelocity(1000);
        float velocityX = Math.abs(mVelocityTracker.getXVelocity());

        boolean shouldActionFlag = true;

        // On a closed row, a fling toward a side its mode forbids gets its speed zeroed, which
        // forces the distance rules below.
        if(!mTouchSwipeView.isSwipeViewOpened()) {
            if (mTouchSwipeView.getSwipeMode() == 2 && mVelocityTracker.getXVelocity() > 0.0f) {
                velocityX = 0.0f;
            }
            if (mTouchSwipeView.getSwipeMode() == 3 && mVelocityTracker.getXVelocity() < 0.0f) {
                velocityX = 0.0f;
            }
        }

        int swipeItemOpenedType = mTouchSwipeView.getSwipeViewOpenedType();

        float velocityY = Math.abs(mVelocityTracker.getYVelocity());
        boolean swipeRight = (deltaX > 0);
        // A fling counts when its speed is within the system bounds and vertical speed is under
        // half of it. Example: x 1200 and y 500 px/s gives 1000 < 1200, a fling. It is refused if
        // it reverses the last move, pushes further toward an open side, or has no action
        // configured. Rightward swipes check getSwipeLeftAction and leftward ones
        // getSwipeRightAction.
        if (mMinFlingVelocity <= velocityX && velocityX <= mMaxFlingVelocity && velocityY * 2f < velocityX) {
            swipeRight = (mVelocityTracker.getXVelocity() > 0);
            if (swipeRight != mSwipingRight) {
                shouldActionFlag = false;
            } else if (swipeItemOpenedType == 1 && swipeRight) {
                shouldActionFlag = false;
            } else if (swipeItemOpenedType == 2 && !swipeRight) {
                shouldActionFlag = false;
            } else if (swipeRight && swipeItemOpenedType != 2 && mTouchSwipeView.getSwipeLeftAction() == 0) {
                shouldActionFlag = false;
            } else if (!swipeRight && swipeItemOpenedType != 1 && mTouchSwipeView.getSwipeRightAction() == 0) {
                shouldActionFlag = false;
            } else {
                shouldActionFlag = true;
            }
        } else {
            // Without a fling the drag distance decides. An open type 1 row closes only on a
            // leftward drag wider than getMiniWidthForSwipeLeft; with width 100, deltaX -150
            // closes it and -80 reopens it. Type 2 mirrors this rightward with
            // getMiniWidthForSwipeRight.
            if (swipeItemOpenedType == 1) {
                if (!swipeRight && Math.abs(deltaX) > mTouchSwipeView.getMiniWidthForSwipeLeft()) {
                    shouldActionFlag = true;
                } else {
                    shouldActionFlag = false;
                }
            } else if (swipeItemOpenedType == 2) {
                if (swipeRight && Math.abs(deltaX) > mTouchSwipeView.getMiniWidthForSwipeRight()) {
                    shouldActionFlag = true;
                } else {
                    shouldActionFlag = false;
                }
            } else {
                if (swipeRight) {
                    if (mTouchSwipeView.getSwipeLeftAction() != 0) {
                        if (Math.abs(deltaX) > mTouchSwipeView.getMiniWidthForSwipeLeft()) {
                            shouldActionFlag = true;
                        } else {
                            shouldActionFlag = false;
                        }
                    } else {
                        shouldActionFlag = false;
                    }
                } else {
                    if (mTouchSwipeView.getSwipeRightAction() != 0) {
                        if (Math.abs(deltaX) > mTouchSwipeView.getMiniWidthForSwipeRight()) {
                            shouldActionFlag = true;
                        } else {
                            shouldActionFlag = false;
                        }
                    } else {
                        shouldActionFlag = false;
                    }
                }
            }
        }


        Log.d("DevTEst", "4444444444444444444 ");

        // Both animations use mSwipeAnimatorListener, so the parent's scrolling state is reset
        // when they end or are cancelled.
        if (mTouchSwipeView.isSwipeViewOpened()) {
            if (shouldActionFlag) {
                mTouchSwipeView.smoothCloseSwipeView(mSwipeAnimatorListener);
            } else {
                mTouchSwipeView.smoothOpenSwipeView(swipeItemOpenedType, mSwipeAnimatorListener);
            }
        } else {
            if (shouldActionFlag) {
                mTouchSwipeView.smoothOpenSwipeView(swipeRight? 1 : 2, mSwipeAnimatorListener);
            } else {
                mTouchSwipeView.smoothCloseSwipeView(mSwipeAnimatorListener);
            }
        }


        // The tracker is released and the start point and swipe flag reset. The tracked row index
        // is kept, so DOWN still sees a row while swiping is locked.
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mDownX = 0;
        mSwiping = false;

        return false;
    }


    public void setSwipeViewListener(QBU_SwipeViewListener listener){
        mSwipeViewListener = listener;
    }

    /**
     * Children are walked from last to first, so where hit rects overlap the topmost drawn child
     * wins. The child index is turned into an adapter position by adding the first visible
     * position; for example, child 3 with first visible 12 gives 15. A single QBU_SwipeView parent
     * is always position 0.
     */
    private int pointToItemIndex(int x, int y){
        if(mParentSwipView == null){
            return INVALID_ITEM_POSITION;
        }

        Rect rect = new Rect();
        if(mParentSwipView instanceof RecyclerView){

            RecyclerView.LayoutManager tempManager = ((RecyclerView)mParentSwipView).getLayoutManager();

            if (tempManager instanceof StaggeredGridLayoutManager) {

                return INVALID_ITEM_POSITION;
            } else {
                // A RecyclerView hit under a layout manager that is not a LinearLayoutManager
                // yields INVALID_ITEM_POSITION.
                for(int index = tempManager.getChildCount() - 1; index >= 0; index--) {
                    View childView = tempManager.getChildAt(index);
                    if(childView != null && childView.getVisibility() == View.VISIBLE) {

                        childView.getHitRect(rect);

                        if (rect.contains(x, y)) {

                            if (tempManager instanceof LinearLayoutManager) {
                                return index + ((LinearLayoutManager) tempManager).findFirstVisibleItemPosition();
                            } else if (tempManager instanceof GridLayoutManager) {
                                return index + ((GridLayoutManager) tempManager).findFirstVisibleItemPosition();
                            }

                            return INVALID_ITEM_POSITION;
                        }
                    }
                }
            }
        }else if(mParentSwipView instanceof AbsListView){
            for(int index = mParentSwipView.getChildCount() - 1; index >= 0; index--) {
                View childView = mParentSwipView.getChildAt(index);
                if(childView != null && childView.getVisibility() == View.VISIBLE) {

                    childView.getHitRect(rect);

                    if (rect.contains(x, y)) {
                        if(mParentSwipView instanceof AbsListView) {
                            return index + ((AbsListView) mParentSwipView).getFirstVisiblePosition();
                        }else{
                            return index;
                        }
                    }
                }
            }
        }else if(mParentSwipView instanceof QBU_SwipeView){
            return 0;
        }

        return INVALID_ITEM_POSITION;
    }

    /**
     * Reverses pointToItemIndex: position 15 with first visible 12 gives child 3. Parents of other
     * types, and a RecyclerView whose manager matches neither branch, fall through to using the
     * position as a plain child index.
     */
    private View getChildViewByItemIndex(int itemIndex){
        if(mParentSwipView == null || itemIndex == INVALID_ITEM_POSITION) return null;

        if(mParentSwipView instanceof AbsListView){
            return ((AbsListView) mParentSwipView).getChildAt(itemIndex - ((AbsListView) mParentSwipView).getFirstVisiblePosition());
        }else if(mParentSwipView instanceof RecyclerView){
            RecyclerView.LayoutManager manager = ((RecyclerView)mParentSwipView).getLayoutManager();
            if(manager instanceof LinearLayoutManager){
                return ((LinearLayoutManager)manager).getChildAt(itemIndex - ((LinearLayoutManager) manager).findFirstVisibleItemPosition());
            }else if(manager instanceof GridLayoutManager) {
                return ((GridLayoutManager) manager).getChildAt(itemIndex - ((GridLayoutManager) manager).findFirstVisibleItemPosition());
            }
        }else if(mParentSwipView instanceof QBU_SwipeView){
            return mParentSwipView;
        }

        return mParentSwipView.getChildAt(itemIndex);
    }

    /**
     * Scans the visible positions and returns the one whose child is the given view, or
     * INVALID_ITEM_POSITION if none matches.
     */
    private int getItemIndexByChildView(View view){
        if(mParentSwipView == null){
            return INVALID_ITEM_POSITION;
        }

        if(mParentSwipView instanceof AbsListView){

            for(int i = ((AbsListView) mParentSwipView).getFirstVisiblePosition(); i <= ((AbsListView) mParentSwipView).getLastVisiblePosition(); i++) {
                if(view == ((AbsListView) mParentSwipView).getChildAt(i - ((AbsListView) mParentSwipView).getFirstVisiblePosition())){
                    return i;
                }
            }
        }else if(mParentSwipView instanceof RecyclerView){
            RecyclerView.LayoutManager manager = ((RecyclerView)mParentSwipView).getLayoutManager();
            if(manager instanceof LinearLayoutManager){
                for(int i = ((LinearLayoutManager)manager).findFirstVisibleItemPosition(); i <= ((LinearLayoutManager)manager).findLastVisibleItemPosition(); i++) {
                    if(view == ((LinearLayoutManager)manager).getChildAt(i - ((LinearLayoutManager) manager).findFirstVisibleItemPosition())){
                        return i;
                    }
                }
            }else if(manager instanceof GridLayoutManager) {
                for(int i = ((GridLayoutManager)manager).findFirstVisibleItemPosition(); i <= ((GridLayoutManager)manager).findLastVisibleItemPosition(); i++) {
                    if(view == ((GridLayoutManager)manager).getChildAt(i - ((GridLayoutManager) manager).findFirstVisibleItemPosition())){
                        return i;
                    }
                }
            }
        }

        return INVALID_ITEM_POSITION;
    }

    /**
     * The copy keeps the pointer index in the action bits, with the action replaced by
     * ACTION_CANCEL. Disallowing intercept keeps the parent's ancestors from taking the remaining
     * events.
     */
    private void doCancelMotionEvent(View view, MotionEvent event){
        if(view == null || event == null) return;

        mParentSwipView.requestDisallowInterceptTouchEvent(true);
        MotionEvent cancelEvent = MotionEvent.obtain(event);
        int upIndex = (MotionEventCompat.getActionIndex(event) << MotionEventCompat.ACTION_POINTER_INDEX_SHIFT) | MotionEvent.ACTION_CANCEL;
        cancelEvent.setAction(upIndex);

        mParentSwipView.onTouchEvent(cancelEvent);
    }
    /**
     * Only an AbsListView parent has its selector drawable's state replaced; other parents are
     * left alone.
     */
    private void cancelSelectorForParentSwipeView() {
        if(mParentSwipView == null) return;

        if(mParentSwipView instanceof AbsListView) {
            Log.d("DevTest", "cancelSelectorForParentSwipeView");
            AbsListView listview = (AbsListView) mParentSwipView;
            listview.getSelector().setState(new int[]{0});
        }
    }

    private boolean isSwipeLockedForVirticalScroll() {
        return mSwipeLockedForVirticalScroll;
    }

    public void setSwipeLockedForVirticalScroll(boolean swipeLockedForVirticalScroll) {
        mSwipeLockedForVirticalScroll = swipeLockedForVirticalScroll;
    }

    /**
     * Every opened row under the parent is closed by the helper; touch scrolling and an active
     * swipe both call this.
     */
    public void closeAllOpenedSwipeViewItems() {

        QBU_SwipeViewHelper.closeAllSwipeView(mParentSwipView);
        resetHookTouchInfo();
    }

    /**
     * TOUCH_SCROLL locks swiping and closes rows; any other state first unlocks. At IDLE the
     * tracked row is cleared and scrolling reset, and a second unlock runs 500 ms later on a
     * Handler tied to the calling thread's looper.
     */
    public AbsListView.OnScrollListener makeListViewScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                setSwipeLockedForVirticalScroll(scrollState == SCROLL_STATE_TOUCH_SCROLL);

                if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
                    closeAllOpenedSwipeViewItems();

                    setSwipeLockedForVirticalScroll(true);
                }

                if(scrollState == SCROLL_STATE_IDLE) {
                    mTouchItemPositionIndex = INVALID_ITEM_POSITION;

                    resetScrolling();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            setSwipeLockedForVirticalScroll(false);
                        }
                    }, 500);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        };
    }


    /**
     * DRAGGING right after SETTLING, or during a swipe, only clears the flag and unlocks.
     * Otherwise it locks swiping and closes every open row. IDLE during a swipe just clears the
     * flag; otherwise it unlocks and drops the tracked row.
     */
    public RecyclerView.OnScrollListener makeRecyclerViewScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {

                    if(mSwipteSettlingStateFlag || mSwiping){
                        mSwipteSettlingStateFlag = false;
                        setSwipeLockedForVirticalScroll(false);
                        return;
                    }

                    setSwipeLockedForVirticalScroll(newState == RecyclerView.SCROLL_STATE_DRAGGING);

                    closeAllOpenedSwipeViewItems();
                    setSwipeLockedForVirticalScroll(true);

                }else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    mSwipteSettlingStateFlag = true;
                }else if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    if(mSwiping){
                        mSwipteSettlingStateFlag = false;
                        return;
                    }
                    setSwipeLockedForVirticalScroll(false);
                    mSwipteSettlingStateFlag = false;
                    mTouchItemPositionIndex = INVALID_ITEM_POSITION;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        };
    }



    /**
     * End and cancel of a row animation run the same reset, so an interrupted animation leaves the
     * parent in the same state as a finished one.
     */
    private QBU_SwipeView.OnSwipeAnimatorListener mSwipeAnimatorListener = new QBU_SwipeView.OnSwipeAnimatorListener() {

        @Override
        public void onAnimationStart() {
        }

        @Override
        public void onAnimationEnd() {
            Log.d("DevTEst", "1112 call onAnimationEnd ");
            resetScrolling();
            resetHookTouchInfo();
        }

        @Override
        public void onAnimationCancel() {
            Log.d("DevTEst", "1112333 call onAnimationEnd ");
            resetScrolling();
            resetHookTouchInfo();
        }
    };

    /**
     * Forwards to the parent's own resetScrolling when it is one of the three swipe-aware types;
     * other parents are left unchanged.
     */
    private void resetScrolling() {
        if(mParentSwipView instanceof QBU_SwipeListView){
            ((QBU_SwipeListView)mParentSwipView).resetScrolling();
        }else if(mParentSwipView instanceof QBU_SwipeRecyclerView){
            ((QBU_SwipeRecyclerView)mParentSwipView).resetScrolling();
        }else if(mParentSwipView instanceof QBU_SwipeView){
            ((QBU_SwipeView)mParentSwipView).resetScrolling();
        }
    }

    private void resetHookTouchInfo(){
        if(mTouchItemPositionIndex != INVALID_ITEM_POSITION) return;

        mTouchItemPositionIndex = INVALID_ITEM_POSITION;
    }
}
