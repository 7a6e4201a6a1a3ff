/*
 * Abstract RecyclerView base that turns scroll progress into load-more callbacks, supplies
 * fast-scroll popup text, and drives drag-to-select with auto-scrolling near the edges. Subclasses
 * provide the adapter, item counts, last visible position and per-item data, and the base reads
 * them from its InternalScrollListenerImpl. That listener is registered only by prepare() or
 * setFastScrollMode(), so no end-reached or special-position event fires before one of them is
 * called. Each event fires once and is re-armed only by notifyDataSetChanged. A
 * DragSelectTouchListener added through addOnItemTouchListener claims touches after
 * enterDragSelect, reports the selected range, and its auto-scroll state also feeds the
 * end-of-data check.
 */
package com.lanmetro.base.ui.widget.recycleview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FSBuilder;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FSPopupTextProvider;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FSScrollingViewOnApplyWindowInsetsListener;
import com.lanmetro.base.ui.widget.fastscroll.QBU_FastScroller;
import com.lanmetro.base.ui.widget.recycleview.adapter.QBU_BaseRecycleViewAdapter;

public abstract class QBU_RecycleView extends RecyclerView
    implements QBU_FSPopupTextProvider
{

    public static final String TAG = "QBU_RecycleView";

    // logging is disabled
    private static void log(String str)
    {
    }

    /**
     * Queried by getPopupText with the scroll position and the object getAttachData returns for
     * it; the returned string is what the fast scroller shows.
     */
    public interface OnFastScrollPopupTextListener
    {
        /**
         * @param currentSectionIndex
         * @param itemData - come from ItemDataType.
         * @return the popup text to show
         */
        public String OnPopupText(int currentSectionIndex, Object itemData);
    }

    /**
     * The setter only stores the listener in a protected field that subclasses can read; nothing
     * in this class invokes it.
     */
    public interface OnItemClickListener
    {
        /**
         * @param itemIndex - the position of current data
         * @param itemData - come from ItemDataType.
         */
        public void onItemClick(int itemIndex, Object itemData);
    }

    public interface OnItemLongClickListener
    {
        /**
         * @param itemIndex - the position of current data
         * @param itemData - come from ItemDataType.
         */
        public void onItemLongClick(int itemIndex, Object itemData);
    }

    public interface OnItemSelectListener
    {
        /**
         * @param itemIndex - the position of current data
         * @param isChecked - check tag
         * @param itemData - come from ItemDataType.
         */
        public void onItemSelect(int itemIndex,boolean isChecked, Object itemData);
    }

    public interface OnItemInfoClickListener
    {
        /**
         * @param itemIndex - the position of current data
         * @param infoView -  View object of item info
         * @param itemData - come from ItemDataType.
         */
        public void OnItemInfoClick(int itemIndex,View infoView, Object itemData);
    }

    public interface OnImageLoadingListener
    {
        /**
         *
         * @param position The position of the item within the adapter's data set.
         * @param view the view of the image
         * @param itemData - come from ItemDataType.
         */
        public void onImageLoadingRequest(int position, ImageView view,Object itemData);
    }

    /**
     * Fired from InternalScrollListenerImpl with getTotalDataItemCount(), at most once until
     * notifyDataSetChanged clears isDataReachedEndEventFired.
     */
    public interface OnDataEndReachedListener   //to load more data
    {
        public void OnDataEndReached(int totalDataItemCount);
    }

    /**
     * Fired only while fast-scroll mode is enabled, once the last visible item comes within
     * specifyPos items of the adapter's end; re-armed by notifyDataSetChanged.
     */
    public interface OnDataSpecialPosReachedListener   //to be informed special position reached
    {
        public void OnDataSpecialPosReached(int totalDataItemCount);
    }

    /**
     * Drawable resource ids for the checked and unchecked selection icons, exposed to subclasses.
     */
    protected static  int DEFAULT_CHECKICON_CHECKED = R.drawable.qbu_ic_select_on;
    protected static int DEFAULT_CHECKICON_UNCHECKED = R.drawable.qbu_ic_select_off;

    protected OnImageLoadingListener mImageLoadingListener = null;

    protected OnItemClickListener mItemClickListener = null;
    protected OnItemLongClickListener mItemLongClickListener = null;
    protected OnItemSelectListener mItemSelectListener = null;
    protected OnItemInfoClickListener mItemInfoClickListener = null;


    protected OnDataEndReachedListener mDataReachEndListener = null;
    /**
     * Once-only guard for the end-reached callback; set just before the listener is called and
     * cleared in notifyDataSetChanged(boolean).
     */
    protected boolean isDataReachedEndEventFired = false;
    protected InternalScrollListenerImpl mOnScrollListener = new InternalScrollListenerImpl();
    /**
     * Written by onScrollStateChanged and read by onScrolled to decide which end-of-data check
     * applies.
     */
    protected volatile int mScrollState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * The most recent DragSelectTouchListener passed to addOnItemTouchListener; null until one is
     * added.
     */
    private DragSelectTouchListener mDragSelectTouchListenerImp;

    private QBU_FastScroller qbuFastScroller;
    protected boolean enableFastScrollMode=false;
    /**
     * Distance, in items, from the adapter's end at which the special-position event fires; 250 by
     * default, and setSpecifyPos never makes it negative.
     */
    protected int specifyPos = 250;
    /**
     * Set through setScrollPopTextMode; FS_POPUPTEXT_ONECHAR (0) is the starting value.
     */
    private int scrollPopTextMode = 0;
    public static final int FS_POPUPTEXT_ONECHAR    =0;
    public static final int FS_POPUPTEXT_FULLNAME   =1;
    private boolean isDataSpecialPosReachedEventFired = false;
    private OnDataSpecialPosReachedListener mDataSpecialPosReachedListener = null;
    private OnFastScrollPopupTextListener mFastScrollPopupTextListener = null;

    public QBU_RecycleView(Context context)
    {
        super(context);
    }

    public QBU_RecycleView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public QBU_RecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Subclass hooks: checkLastVisibleItemPositionAtEndOfList decides the end-reached event,
     * getLastVisibleItemPosition the special-position test, and getTotalDataItemCount is the
     * number passed to both callbacks.
     */
    protected abstract int getTotalInterfaceItemCount();
    protected abstract int getTotalDataItemCount();
    protected abstract int getLastVisibleItemPosition();
    protected abstract boolean checkLastVisibleItemPositionAtEndOfList();


    /**
     * Registers the internal scroll listener; without this or setFastScrollMode the data-reached
     * callbacks never fire.
     */
    public void prepare()
    {
        this.addOnScrollListener(mOnScrollListener);
    }

    /**
     * Returns the data attached to the item at the given position.
     * @param scrollPosition
     */
    protected abstract Object getAttachData(int scrollPosition);

    @NonNull
    @Override
    public String getPopupText(int scrollPosition) {
        if ( mFastScrollPopupTextListener != null )
            return mFastScrollPopupTextListener.OnPopupText(scrollPosition, getAttachData(scrollPosition));
        return null;
    }

    protected abstract QBU_BaseRecycleViewAdapter getInternalAdapter();

    /**
     * The variable holds the last visible position. With 1000 items and specifyPos 250, reachPos
     * is 750, so a last visible position of 760 gives true and 700 gives false. A position of 0 or
     * NO_POSITION (-1) fails the first test and returns false.
     */
    private boolean isSpecifyPosInLastPage()
    {
        if ( specifyPos < 0 )
            return false;
        int firstVisiblePos = getLastVisibleItemPosition();
        if (firstVisiblePos > 0) {
            int reachPos = getInternalAdapter().getItemCount() - specifyPos;
            if (firstVisiblePos != RecyclerView.NO_POSITION) {
                if (firstVisiblePos >= reachPos) {
                    //scroll to last page
                    return true;
                }
            }
        }
        return false;
    }

    public void setScrollPopTextMode(int popTextmode)
    {
        scrollPopTextMode = popTextmode;
    }

    public void setSpecifyPos(int pos)
    {
        // Negative values are ignored, so the previous distance stays in effect.
        if ( pos < 0 )
            return;
        specifyPos = pos;
    }

    /**
     * Negative styles are clamped to 0. When enabled, a QBU_FastScroller is built with this view
     * as its popup text provider and window insets are routed to it; any exception during setup is
     * printed and swallowed, leaving qbuFastScroller as before. Both branches register the scroll
     * listener.
     */
    public void setFastScrollMode(boolean enable, int scrollerStyle)
    {
        this.enableFastScrollMode=enable;
        try
        {
            if ( scrollerStyle < 0 )
            {
                scrollerStyle = 0;
            }
            if ( this.enableFastScrollMode ){
                this.addOnScrollListener(mOnScrollListener);
                try
                {
                    qbuFastScroller = new QBU_FSBuilder(this)
                            .setPopupTextProvider(this)
                            .setUIStyle(scrollerStyle)
                            .build();
                    this.setOnApplyWindowInsetsListener(new QBU_FSScrollingViewOnApplyWindowInsetsListener(this,qbuFastScroller));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }else{
                this.addOnScrollListener(mOnScrollListener);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when there is no adapter yet or it is already in the requested mode.
     */
    public void setActionMode(boolean isActionMode)
    {
        if(getInternalAdapter()==null||getInternalAdapter().isActionMode()==isActionMode)
        {
            return;
        }
        getInternalAdapter().setActionMode(isActionMode);
    }

    /**
     * Selection is only changed while the adapter is in action mode; the whole adapter is then
     * refreshed so every row redraws its check state.
     */
    public void selectAll(boolean isSelectAll)
    {
        if(getInternalAdapter()==null)
        {
            return;
        }

        if(!getInternalAdapter().isActionMode())
        {
            return;
        }

        getInternalAdapter().selectAll(isSelectAll);

        if ( getInternalAdapter()!=null )
        {
            getInternalAdapter().notifyDataSetChanged();
        }
    }

    public void notifyDataSetChanged()
    {
        notifyDataSetChanged(false);
    }

    /**
     * The position is reset to 0 before the adapter refresh, and only when a layout manager
     * exists. Both once-only flags are cleared even without an adapter, so the next scroll to the
     * end or to specifyPos fires its callback again.
     */
    public void notifyDataSetChanged(boolean bScrollToTop)
    {
        if ( getInternalAdapter()!=null ) //to prevent adapter not ready yet
        {
            if ( bScrollToTop )
            {
                if ( this.getLayoutManager()!=null )
                {
                    this.getLayoutManager().scrollToPosition( 0 );
                }
            }
            getInternalAdapter().notifyDataSetChanged();
        }
        this.isDataReachedEndEventFired = false;
        this.isDataSpecialPosReachedEventFired = false;
    }

    /**
     * Ignored until the subclass can supply an adapter.
     */
    public void notifyItemChanged(int positionAt)
    {
        if ( getInternalAdapter()!=null ) //to prevent adapter not ready yet
        {
            getInternalAdapter().notifyItemChanged(positionAt);
        }
    }

    public void setOnFastScrollPopupTextListener(OnFastScrollPopupTextListener listener)
    {
        mFastScrollPopupTextListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener)
    {
        mItemLongClickListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener)
    {
        mItemSelectListener = listener;
    }

    public void setOnItemInfoClickListener(OnItemInfoClickListener listener)
    {
        mItemInfoClickListener = listener;
    }

    public void setOnDataEndReachedListener(OnDataEndReachedListener listener)
    {
        mDataReachEndListener = listener;
    }

    public void setOnDataSpecialPosReachedListener(OnDataSpecialPosReachedListener listener)
    {
        mDataSpecialPosReachedListener = listener;
    }

    public void setOnImageLoadingListener(OnImageLoadingListener listener)
    {
        mImageLoadingListener = listener;
    }



    /**
     * Besides registering the listener, keeps a reference to the last DragSelectTouchListener so
     * onScrolled can read its auto-scroll state.
     */
    @Override
    public void addOnItemTouchListener(OnItemTouchListener listener) {
        super.addOnItemTouchListener(listener);

        if(listener instanceof DragSelectTouchListener)
        {
            mDragSelectTouchListenerImp=(DragSelectTouchListener)listener;
        }
    }

    /**
     * Shared by prepare and setFastScrollMode; it only reads subclass hooks and fires the data
     * callbacks, each guarded by its once-only flag.
     */
    private class InternalScrollListenerImpl extends RecyclerView.OnScrollListener
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            log("onScrollStateChanged newState :"+newState);
            mScrollState = newState;

            // When a scroll comes to rest, the end-of-list check runs once more, catching a fling
            // that settled on the last item.
            if (mScrollState == RecyclerView.SCROLL_STATE_IDLE &&
                    !isDataReachedEndEventFired &&
                    mDataReachEndListener!=null)
            {
                if(checkLastVisibleItemPositionAtEndOfList()) {//end of visibleItem
                    isDataReachedEndEventFired = true;
                    mDataReachEndListener.OnDataEndReached(getTotalDataItemCount());
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
        {
            // While the user drags or a fling settles, every scroll step re-checks the end of the
            // list so loading can start before the scroll stops.
            switch ( mScrollState )
            {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    if (!isDataReachedEndEventFired && mDataReachEndListener != null) {
                        if(checkLastVisibleItemPositionAtEndOfList()) {//end of visibleItem
                            isDataReachedEndEventFired = true;
                            mDataReachEndListener.OnDataEndReached(getTotalDataItemCount());
                        }
                    }
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                    break;

            }

            // Covers scrolling that happens while the state is still idle, as the drag-select
            // auto-scroll does by calling scrollBy; only downward movement (dy > 0) with the
            // listener in its bottom-band or keep-direction state is checked.
            if(mScrollState==RecyclerView.SCROLL_STATE_IDLE && dy>0 && mDragSelectTouchListenerImp!=null &&
                    (mDragSelectTouchListenerImp.getAutoScrollState()==DragSelectTouchListener.SCROLL_BACKWARD || mDragSelectTouchListenerImp.getAutoScrollState()==DragSelectTouchListener.SCROLL_KEEP))
            {
                if ( !isDataReachedEndEventFired && mDataReachEndListener!=null )
                {
                    if(checkLastVisibleItemPositionAtEndOfList()) {//end of visibleItem
                        isDataReachedEndEventFired = true;
                        mDataReachEndListener.OnDataEndReached(getTotalDataItemCount());
                    }
                }
            }

            // The special-position callback depends on fast-scroll mode, not on scroll state, so
            // it can fire from any scroll step.
            if(enableFastScrollMode) {
                if (!isDataSpecialPosReachedEventFired && mDataSpecialPosReachedListener != null) {
                    if(isSpecifyPosInLastPage()) {
                        isDataSpecialPosReachedEventFired = true;
                        mDataSpecialPosReachedListener.OnDataSpecialPosReached(getTotalDataItemCount());
                    }
                }
            }
        }
    }



    /**
     * Stays inert until enterDragSelect is called; from then until the pointer lifts it consumes
     * every touch, reports the item range under the finger and auto-scrolls when the finger is in
     * the top or bottom band. Subclasses supply the three callbacks.
     */
    public abstract class DragSelectTouchListener implements OnItemTouchListener
    {

        private final String TAG="DragSelectTouchListnr";
        private boolean isDragSelect = false;
        private int startPos = -1;
        private int endPos = -1;
        private int autoScrollState = SCROLL_IDLE;  //for outside usage
        private AccelerateInterpolator mScrollInterpolator;
        /**
         * Exponent factor for the AccelerateInterpolator, which raises the input to the power 2 ×
         * 1.5 = 3.
         */
        private final float AccelerateFector = 1.5f;
        /**
         * Per-frame scroll cap as a fraction of the view height: a 1000 px tall view scrolls at
         * most 10 px each frame.
         */
        private final float ScrollPercentageEachFrameUpdate = 0.01f; // 1%
        private int maxScrollDistance;

        /**
         * Last finger position during a drag; Float.MIN_VALUE marks "no move seen yet", so
         * scrollBy skips the selection update until the first ACTION_MOVE.
         */
        private float lastX = Float.MIN_VALUE;
        private float lastY = Float.MIN_VALUE;

        private RecyclerView mRecycleView;
        private OverScroller scroller;
        private Rect mLayoutRect;
        private int scrollDistance;

        /**
         * Runs on each animation frame while the OverScroller still reports progress, scrolling by
         * the current scrollDistance and reposting itself. Only the scroller's running state is
         * used, not its offsets, so changes to scrollDistance take effect on the next frame.
         */
        private Runnable scrollRun = new Runnable()
        {
            @Override
            public void run()
            {
                if (scroller != null)
                {
                    if (scroller.computeScrollOffset())
                    {
                        scrollBy(scrollDistance);
                        ViewCompat.postOnAnimation(mRecycleView, scrollRun);
                    }
                }

            }
        };

        /**
         * SCROLL_FORWARD is set in the top band and SCROLL_BACKWARD in the bottom band;
         * SCROLL_KEEP means the finger left the view and the last direction continues.
         */
        private static final int SCROLL_IDLE = 0;
        private static final int SCROLL_FORWARD = 1;
        private static final int SCROLL_BACKWARD = 2;
        private static final int SCROLL_KEEP = 3;



        private RectF mTopRegion;
        private RectF mBottomRegion;
        private float scrollRegionPercentage;
        private int scrollRegionHeight = 0;

        /**
         * percentage is the fraction of the view height used for each of the top and bottom
         * auto-scroll bands, e.g. 0.2 gives 200 px bands on a 1000 px view.
         */
        public DragSelectTouchListener(float percentage)
        {
            this.scrollRegionPercentage = percentage;
            this.mScrollInterpolator = new AccelerateInterpolator(AccelerateFector);
        }

        public abstract void onSelectRangeChange(int start, int end);

        public abstract void onEnterDragSelect();

        public abstract void onLeaveDragSelect();

        /**
         * Must be called before the listener reacts to anything; the flag is cleared again by
         * reset when the pointer lifts or the gesture is cancelled.
         */
        public void enterDragSelect()
        {
            if (!isDragSelect)
            {
                isDragSelect = true;
            }
        }


        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
        {
            // Captures the RecyclerView here because the auto-scroll methods need it and receive
            // no view argument.
            mRecycleView=rv;


            if (!isDragSelect)
            {
                log("onInterceptTouchEvent return false");
                return false;
            }

            log("onInterceptTouchEvent return true");
            int action = e.getAction();
            switch (action)
            {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    reset();
                    break;
                default:
                    break;
            }

            // Claiming every event while drag-select is active keeps the RecyclerView itself from
            // scrolling under the gesture.
            return true;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e)
        {
            if (!isDragSelect)
            {
                return;
            }

            log("onTouchEvent getAction():"+e.getAction());
            int action = e.getAction();
            switch (action)
            {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    // reset comes before onLeaveDragSelect, so the subclass sees the listener
                    // already idle with auto-scroll stopped.
                    reset();
                    onLeaveDragSelect();
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastX = e.getX();
                    lastY = e.getY();

                    onTouchPositionChange(rv, e.getX(), e.getY());
                    triggerAutoScroll(rv, e);
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept)
        {

        }


        /**
         * The first call of a gesture fixes the anchor item; if no item is under the finger it
         * returns early and the next move tries again, calling onEnterDragSelect again. The range
         * is reported sorted, so anchor 5 dragged to item 2 reports (2, 5), and nothing is
         * reported until the item under the finger changes.
         */
        private void onTouchPositionChange(RecyclerView rv, float x, float y)
        {
            if (startPos == -1)
            {
                onEnterDragSelect();
                startPos = findTouchItemPosition(rv, x, y);
                if (startPos == -1)
                {
                    return;
                }
                log(String.format("onTouchPositionChange - getStartPos: %d", startPos));

                // Band geometry is only rebuilt when the view size differs from the size seen on
                // an earlier drag.
                if (checkLayoutChanged(rv))
                {
                    updateAutoScrollRegion(mLayoutRect);
                }

            }

            int newPos = findTouchItemPosition(rv, x, y);
            if (newPos != -1 && newPos != endPos)
            {
                endPos = newPos;
                log(String.format("onTouchPositionChange - endPos: %d", endPos));

                int min = Math.min(startPos, endPos);
                int max = Math.max(startPos, endPos);

                Long startTime =  System.currentTimeMillis();
                onSelectRangeChange(min, max);
                log("TimePass"+(System.currentTimeMillis()-startTime));

            }

        }


        /**
         * Does nothing until updateAutoScrollRegion has built both bands. In the top band y is
         * above mTopRegion.bottom, so the fraction is negative and cubing keeps the sign: with 200
         * px bands and a 10 px cap, y = 50 gives (50 − 200) / 200 = −0.75, cubed −0.42, so −4 px
         * per frame, and y = 0 gives −10 px.
         */
        private void triggerAutoScroll(RecyclerView rv, MotionEvent e)
        {
            if (mTopRegion != null && mBottomRegion != null)
            {
                if (mTopRegion.contains(e.getX(), e.getY()))
                {

                    log("triggerAutoScroll - auto Scroll backward");

                    float pencent = (e.getY() - mTopRegion.bottom) / scrollRegionHeight;
                    float distancePercentage = mScrollInterpolator.getInterpolation(pencent);
                    scrollDistance = Math.round(maxScrollDistance * distancePercentage);
                    autoScrollState = SCROLL_FORWARD;
                    startAutoScroll();
                }
                else if (mBottomRegion.contains(e.getX(), e.getY()))
                {

                    log("triggerAutoScroll - auto Scroll backward");

                    // Bottom band mirrors the top: with a band starting at 800 px, y = 950 gives
                    // 0.75, cubed 0.42, so +4 px per frame.
                    float pencent = (e.getY() - mBottomRegion.top) / scrollRegionHeight;
                    float distancePercentage = mScrollInterpolator.getInterpolation(pencent);
                    scrollDistance = 0 + Math.round(maxScrollDistance * distancePercentage);
                    autoScrollState = SCROLL_BACKWARD;
                    startAutoScroll();
                }
                else
                {
                    // Inside the view but outside both bands, auto-scroll stops; outside the view,
                    // scrolling continues with the last scrollDistance.
                    if (mLayoutRect.contains(Math.round(e.getX()), Math.round(e.getY())))
                    {
                        log("triggerAutoScroll - not perform auto scroll");
                        autoScrollState = SCROLL_IDLE;
                        stopAutoScroll();
                        // stop auto scroll
                    }
                    else
                    {
                        log("triggerAutoScroll - scroll outside the recycleView, keep scroll direction");
                        autoScrollState = SCROLL_KEEP;
                        startAutoScroll();
                    }
                }

            }
        }

        /**
         * Always refreshes scrollRegionHeight and maxScrollDistance from the current height, but
         * returns true only when the size differs from the stored mLayoutRect, or when there is
         * none yet.
         */
        private boolean checkLayoutChanged(View view)
        {
            Rect rect = new Rect();
            if (view == null)
            {
                return false;
            }

            rect.left = 0;
            rect.top = 0;
            rect.right = rect.left + view.getWidth();
            rect.bottom = rect.top + view.getHeight();

            this.scrollRegionHeight = Math.round(view.getHeight() * scrollRegionPercentage);
            this.maxScrollDistance = Math.round(view.getHeight() * ScrollPercentageEachFrameUpdate);

            if (mLayoutRect != null && mLayoutRect.equals(rect))
            {
                return false;
            }

            mLayoutRect = rect;
            return true;
        }

        private void updateAutoScrollRegion(Rect rect)
        {
            Log.i(TAG, String.format("updateAutoScrollRegion - layoutRect: %s", rect.toString()));
            final int height = rect.bottom - rect.top;

            RectF topRegion = new RectF(rect);
            topRegion.bottom = topRegion.top + scrollRegionPercentage * height;
            mTopRegion = topRegion;
            log(String.format("updateAutoScrollRegion - TopRegion: %s", mTopRegion.toString()));

            RectF bottomRegion = new RectF(rect);
            // Since the layout rect always starts at top 0, bottom × (1 − percentage) equals
            // bottom minus the band height.
            bottomRegion.top = bottomRegion.bottom * (1 - scrollRegionPercentage);
            mBottomRegion = bottomRegion;
            log(String.format("updateAutoScrollRegion - BottomRegion: %s", mBottomRegion.toString()));

        }

        /**
         * Returns -1 when no child is under the point, which callers treat as "no item".
         */
        private int findTouchItemPosition(RecyclerView rv, float x, float y)
        {
            View v = rv.findChildViewUnder(x, y);
            if (v != null)
            {
                return rv.getChildLayoutPosition(v);
            }
            else
            {
                return -1;
            }
        }


        /**
         * Leaves autoScrollState at its last value, so the outer onScrolled still sees it after
         * the gesture ends.
         */
        private void reset()
        {
            isDragSelect = false;
            startPos = -1;
            endPos = -1;
            stopAutoScroll();
        }

        private void initScroller(Context context)
        {
            if (scroller == null)
            {
                scroller = new OverScroller(context, new LinearInterpolator());
            }
        }

        /**
         * Only acts while the scroller exists and is running; it removes the pending frame, halts
         * any RecyclerView scroll, and aborts the scroller so scrollRun's loop ends.
         */
        public void stopAutoScroll()
        {
            if (scroller != null && !scroller.isFinished())
            {
                mRecycleView.removeCallbacks(scrollRun);
                mRecycleView.stopScroll();
                scroller.abortAnimation();
            }
        }

        /**
         * The scroller only serves as a long-running timer of 100 000 ms. Starting it only when
         * finished means repeated move events keep one loop alive instead of restarting it.
         */
        public void startAutoScroll()
        {
            if (mRecycleView == null)
            {
                return;
            }

            initScroller(mRecycleView.getContext());
            if (scroller.isFinished())
            {
                mRecycleView.removeCallbacks(scrollRun);
                scroller.startScroll(0, scroller.getCurrY(), 0, 5000, 100000);
                ViewCompat.postOnAnimation(mRecycleView, scrollRun);
            }
        }

        /**
         * Clamps each step to ±maxScrollDistance; a distance of 0 yields 0. After moving, the
         * selection is recomputed at the last finger position because different items now sit
         * under it.
         */
        private void scrollBy(int distance)
        {
            int movePixel = 0;
            if (distance > 0)
            {
                movePixel = Math.min(distance, maxScrollDistance);
            }
            else
            {
                movePixel = Math.max(distance, -maxScrollDistance);
            }
            log("scrollBy - distance:" + movePixel);
            mRecycleView.scrollBy(0, movePixel);

            if (lastX != Float.MIN_VALUE && lastY != Float.MIN_VALUE)
            {
                onTouchPositionChange(mRecycleView, lastX, lastY);
            }
        }

        /**
         * Read by the outer scroll listener to decide whether an idle-state scroll should trigger
         * the end-of-data check.
         */
        public int getAutoScrollState()
        {
            return autoScrollState;
        }


    }

}
