/*
 * Wraps a QBU_ViewPager so that a FragmentContentProvider can be paged in a straight line or, when
 * mEnableCircular is true, as a loop with an extra page at each end that mirrors the opposite end.
 * The constructor wires three pieces together. CircularViewPagerAdapter maps pager positions to
 * content positions and records live fragments in mIndexFragmentMap. CircularViewPagerHandler
 * turns page events back into content positions, jumps off the mirror pages and tells fragments
 * about focus. An intercept listener stops programmatic drags on touch. fakeIndex and scrollState
 * are written by the handler and read by CircularPageTransformerWrapper, and setPagerContent must
 * run before paging because only it attaches the adapter.
 */
package com.lanmetro.base.ui.widget.viewpager;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QBU_CircularViewPagerWrapper {

    /**
     * Milliseconds that one fakeDragPage animation takes to drag across a page.
     */
    private static final int FAKE_DRAG_ANIMATION_DURATION = 1000;
    private QBU_ViewPager mViewPager = null;
    private CircularViewPagerAdapter mAdapter = null;
    private CircularViewPagerHandler mPageChangeListener = null;
    private FragmentContentProvider mContent = null;
    private CircularPageTransformerWrapper mTransformWrapper = new CircularPageTransformerWrapper();
    private ViewPager.PageTransformer mPageTransformer = null;
    /**
     * Animator driving a programmatic drag; it is non-null while one runs and is cleared when the
     * drag ends, is cancelled or is stopped by a touch.
     */
    private ValueAnimator mFakeDrawSpeedAnimator = null;
    /**
     * Content position, not pager position, of the selected page; it is set in onPageSelected and
     * compared against view tags by the transformer wrapper.
     */
    private int fakeIndex = 0;
    /**
     * Last scroll state reported to the handler; it starts at 0, which is
     * ViewPager.SCROLL_STATE_IDLE.
     */
    private int scrollState = 0;

    /**
     * When true, the adapter adds a mirror page before the first and after the last content page,
     * and every index conversion below shifts by one.
     */
    private boolean mEnableCircular = false;

    //For notifying Fragment status change.
    private ConcurrentHashMap<Integer, ContentFragment> mIndexFragmentMap = new ConcurrentHashMap<>(); //Keyed by content position.

    public QBU_CircularViewPagerWrapper(@NonNull QBU_ViewPager viewPager, @NonNull FragmentManager fragmentManager){
        this.mViewPager = viewPager;

        // The listener is registered before any adapter exists; the adapter is created next but is
        // only handed to the pager in setPagerContent.
        mPageChangeListener = new CircularViewPagerHandler(mViewPager);
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        mAdapter = new CircularViewPagerAdapter(fragmentManager);

        mViewPager.setInterceptTouchListener(animationStopTouchListener);
    }

    /**
     * A new provider or forceUpdate swaps the content and reattaches the adapter, which drops
     * tracked fragments; the same provider only triggers notifyDataSetChanged.
     */
    public void setPagerContent(FragmentContentProvider fragmentContent, int startPosition, boolean forceUpdate) {
        if(mContent != fragmentContent || forceUpdate){
            mContent = fragmentContent;
            mAdapter.setFragmentContent(mContent);
            mViewPager.setAdapter(mAdapter);
        }else{
            notifyDataSetChange();
        }
        // This runs on both branches, so a refresh with the same provider still moves to
        // startPosition, given as a content position.
        mViewPager.setCurrentItem(toRealIndex(startPosition));
    }

    public void setPagerContent(FragmentContentProvider fragmentContent, int startPosition) {
        setPagerContent(fragmentContent, startPosition, false);
    }

    public void setPagerContent(FragmentContentProvider fragmentContent) {
        setPagerContent(fragmentContent, 0);
    }

    /**
     * Returns only fragments that getItem produced and destroyItem has not yet dropped, otherwise
     * null; mirror pages never enter the map.
     */
    public Fragment getFragmentByIndex(int position){
        return mIndexFragmentMap.get(position);
    }

    /**
     * Jumps without animation, unlike setPagerContent.
     */
    public void setCurrentItem(int position){
        mViewPager.setCurrentItem(toRealIndex(position), false);
    }

    /**
     * Slides one page forward or back by simulating a drag; the call is ignored while an earlier
     * one is still running.
     */
    public void fakeDragPage(boolean isNextPage) {
        animatePagerTransition(isNextPage, FAKE_DRAG_ANIMATION_DURATION);
    }


    /**
     * The pager always gets the wrapper, not the transformer itself; the caller's transformer is
     * reached through mPageTransformer.
     */
    public void setPageTransformer(boolean reverseDrawingOrder, @Nullable ViewPager.PageTransformer transformer) {
        mPageTransformer = transformer;
        mViewPager.setPageTransformer(reverseDrawingOrder, mTransformWrapper);
    }

    /**
     * Unlike removePageTransformer, this also forgets the caller's transformer.
     */
    public void clearPageTransformer() {
        mPageTransformer = null;
        mViewPager.setPageTransformer(false, null);
        //Make original animation transformer restore default.
        for (Map.Entry<Integer, ContentFragment> entry : mIndexFragmentMap.entrySet()) {
            // Fragments whose view is not created yet, or is already destroyed, are skipped.
            View fragmentView = entry.getValue().getView();
            if(fragmentView != null)
                doResetView(fragmentView);
        }
    }

    /**
     * Detaches the wrapper but keeps mPageTransformer and leaves views in their last transformed
     * state.
     */
    public void removePageTransformer() {
        mViewPager.setPageTransformer(false, null);
    }

    /**
     * Converts a content position to a pager position. Outside circular mode, or before content is
     * set, the position is unchanged. Otherwise it shifts past the leading mirror, and negatives
     * clamp to 0. Example with size 3: 0 gives 1, 2 gives 3, -4 gives 0, and only positions above
     * 5 clamp to 4.
     */
    private int toRealIndex(int position){
        if(mContent == null || !mEnableCircular)
            return position;

        return position > mContent.size() + 2 ? mContent.size() + 1 : position < 0 ? 0 : position + 1;
    }

    /**
     * Converts a pager position to a content position. In circular mode pager 0 maps to 0, and
     * pager size+1 maps to size; for example, with size 3, pager 4 gives 3.
     */
    private int toFakeIndex(int position){
        return mEnableCircular ? position > 0 ? position-1 : 0 : position;
    }

    public void notifyDataSetChange(){
        mAdapter.notifyDataSetChanged();
    }


    /**
     * A true value makes the handler hold onPageSelected during a drag or settle and deliver it
     * once scrolling goes idle.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener, boolean fireSelectedWhenDragView) {
        mPageChangeListener.setOnPageChangeListener(listener);
        mPageChangeListener.setNotifyPageSelectedWhenScrollIdle(fireSelectedWhenDragView);
    }

    /**
     * Call this method to turn to the next or previous of the current item without dragging it
     *
     * @param selectNextItem    true to turn to the next item, false to turn to the previous one
     * @param animationDuration The duration of the animation in milliseconds
     */
    private void animatePagerTransition(final boolean selectNextItem, int animationDuration) {

        // A request made while an animation is running is dropped rather than queued, so two
        // animators never fake-drag the pager at once.
        if (mFakeDrawSpeedAnimator != null && mFakeDrawSpeedAnimator.isRunning()) {
            return;
        }

        // Total drag distance in pixels is the pager width minus the padding on the side being
        // left. Example: a width of 1080 and a left padding of 40 give 1040 pixels for a move to
        // the next page.
        mFakeDrawSpeedAnimator = ValueAnimator.ofInt(0, mViewPager.getWidth() - (selectNextItem ? mViewPager.getPaddingLeft() : mViewPager.getPaddingRight()));

        mFakeDrawSpeedAnimator.addListener(fakeDragAnimatorListener);
        mFakeDrawSpeedAnimator.setInterpolator(new AccelerateInterpolator());
        mFakeDrawSpeedAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // The animator reports an absolute distance but fakeDragBy takes a delta, so the last
            // value is kept per animation to turn each update into a step.
            private int oldDragPosition = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int dragPosition = (int) animator.getAnimatedValue();

                int dragOffset = dragPosition - oldDragPosition;
                oldDragPosition = dragPosition;
                if (mViewPager.isFakeDragging()) {
                    // Negative offsets drag the content left, toward the next page; updates that
                    // arrive after a touch ended the fake drag are skipped by the check above.
                    mViewPager.fakeDragBy(dragOffset * (selectNextItem ? -1 : 1));
                }
            }
        });
        mFakeDrawSpeedAnimator.setDuration(animationDuration);
        // The fake drag must begin before the first update, otherwise the isFakeDragging check
        // would skip every step.
        mViewPager.beginFakeDrag();
        mFakeDrawSpeedAnimator.start();
    }

    /**
     * Returning false never consumes the touch; the listener only stops the programmatic drag.
     */
    private QBU_ViewPager.InterceptTouchEventListener animationStopTouchListener = new QBU_ViewPager.InterceptTouchEventListener() {
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
                /*
                If you touch the pager when it is animating, it will stop immediately.
                 */
            if (mFakeDrawSpeedAnimator != null && mViewPager.isFakeDragging()) {
                // cancel runs the animator listener's onAnimationCancel, which ends the fake drag.
                mFakeDrawSpeedAnimator.cancel();
                mFakeDrawSpeedAnimator = null;
            }
            return false;
        }
    };

    private Animator.AnimatorListener fakeDragAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // A cancelled animator reports cancel and then end, and ViewPager throws if
            // endFakeDrag runs with no fake drag in progress, so this check keeps it to one call.
            if (mViewPager.isFakeDragging()) {
                mViewPager.endFakeDrag();
                mFakeDrawSpeedAnimator = null;
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            if (mViewPager.isFakeDragging()) {
                mViewPager.endFakeDrag();
                mFakeDrawSpeedAnimator = null;
            }
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * Sits between the pager and the caller's transformer; when no caller transformer is set,
     * views are left untouched.
     */
    public class CircularPageTransformerWrapper implements ViewPager.PageTransformer {

        /**
         * Transform the view reflecting it's position relative to the center of the screen.
         *
         * @param page     The view to manipulate
         * @param position The relative position of the view in the pager.
         */
        @Override
        public void transformPage(View page, float position) {
            if (mPageTransformer != null) {

                try {
                    // The tag is the index set in ContentFragment.onCreateView. A page without an
                    // Integer tag throws here, and the catch lets it fall through to the caller's
                    // transformer.
                    int pag = (Integer) page.getTag();
                    if (pag == fakeIndex) {
                        // Only the selected page is affected, and only when it is fully off screen
                        // while the pager rests; it is then reset instead of being passed to the
                        // caller's transformer.
                        if ((position < -1 || position > 1) && scrollState == ViewPager.SCROLL_STATE_IDLE) { //It means this page is disappeared.
                            doResetView(page);
                            return;
                        }
                    }
                } catch (Exception e) {
                }
                mPageTransformer.transformPage(page, position);
            }
        }
    }

    public abstract static class ContentFragment extends Fragment {
        /**
         * The handler calls this with true for the fragment at the selected content position and
         * with false for every other tracked fragment.
         */
        public void onPageFocusChange(boolean isFocused) {
            Log.i("ContentFragment", "idx :" + getFragmentIndex() + " isFocused :" + isFocused);
        }

        /**
         * Must return the content position this fragment stands for; it becomes the view tag that
         * the transformer compares with fakeIndex.
         */
        public abstract int getFragmentIndex();

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // doCreateView must return a view, because setTag runs on it directly.
            View contentView = doCreateView(inflater, container, savedInstanceState);
            contentView.setTag(getFragmentIndex());
            return contentView;
        }

        public abstract View doCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

        public CharSequence getPageTittleText() {
            return null;
        }
    }

    public interface FragmentContentProvider {
        int size();

        ContentFragment getFragmentByPosition(int fragmentPosition);

        CharSequence getPageTittle(int position);
    }

    /**
     * In circular mode pager positions run from 0 to size+1, where 0 shows the last content
     * fragment and size+1 shows the first.
     */
    private class CircularViewPagerAdapter extends FragmentStatePagerAdapter {
        FragmentContentProvider fragmentContent = null;

        public CircularViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (fragmentContent == null)
                return null;
            int count = fragmentContent.size();
            if (mEnableCircular) {
                // Mirror pages fetch the same content positions as the real end pages but are not
                // recorded, so focus events only reach real pages. Example with size 3: pager 0
                // gives content 2, pager 4 gives content 0, and pager 2 gives content 1.
                if (position == 0) {
                    return fragmentContent.getFragmentByPosition(count - 1);
                } else if (position == count + 1) {
                    return fragmentContent.getFragmentByPosition(0);
                }

                ContentFragment fragment = fragmentContent.getFragmentByPosition(position - 1);
                mIndexFragmentMap.put(position - 1, fragment);
                return fragment;
            } else {
                ContentFragment fragment = fragmentContent.getFragmentByPosition(position);
                mIndexFragmentMap.put(position, fragment);
                return fragment;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return super.isViewFromObject(view, object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            if (fragmentContent == null)
                return;
            int idx = mEnableCircular ? position - 1 : position;
            // Edge pages (content position -1 and size) are not recorded in the map, so there is
            // nothing to remove for them.
            if (idx < 0 || idx == fragmentContent.size()) { //Front or end of item.
                return;
            }

            mIndexFragmentMap.remove(idx);

        }

        @Override
        public int getCount() {
            // An empty provider yields no pages even in circular mode, so no mirrors are added
            // around nothing.
            return (fragmentContent == null || fragmentContent.size() == 0) ? 0 :
                    fragmentContent.size() + (mEnableCircular ? 2 : 0);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The pager position is passed through unshifted, unlike in getItem.
            return fragmentContent != null ? fragmentContent.getPageTittle(position) : null;
        }

        /**
         * Clearing the map drops the previous provider's fragments, so focus events no longer
         * reach them.
         */
        public void setFragmentContent(FragmentContentProvider fragmentContent) {
            this.fragmentContent = fragmentContent;
            mIndexFragmentMap.clear();
        }
    }

    private class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {
        /**
         * Milliseconds after a selection that the jump off a mirror page is posted.
         */
        public static final int SET_ITEM_DELAY = 300;
        private ViewPager mViewPager = null;
        private ViewPager.OnPageChangeListener mListener = null;
        /**
         * Content position waiting to be delivered once scrolling goes idle; -1 means none is
         * waiting.
         */
        private int internalSelectIndex = -1;
        private boolean notifyPageSelectedWhenScrollIdle = false;

        public CircularViewPagerHandler(ViewPager pager) {
            mViewPager = pager;
            // Runs inside the wrapper constructor, before any adapter is attached.
            mViewPager.setCurrentItem(1, false);
        }

        public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
            mListener = listener;
        }

       public void setNotifyPageSelectedWhenScrollIdle(boolean notify){
            notifyPageSelectedWhenScrollIdle = notify;
       }


        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            invokeOnPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        private void invokeOnPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mListener != null) {
                // The listener gets content positions in circular mode; on the leading mirror this
                // is -1.
                mListener.onPageScrolled(mEnableCircular ? position - 1 : position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            Log.i("CircularViewPage", "OnPageSlected : " + position);
            // Stored before any listener runs, so the transformer already sees the new selection.
            fakeIndex = toFakeIndex(position);
            // In circular mode, landing on a mirror page schedules a jump without animation to the
            // real page it mirrors.
            if (mEnableCircular)
                handleSetCurrentItemWithDelay(position);
            // With deferral on and the pager still dragging or settling, only the latest selection
            // is kept.
            if (notifyPageSelectedWhenScrollIdle
                    && scrollState != ViewPager.SCROLL_STATE_IDLE) {
                internalSelectIndex = fakeIndex;
            }else {
                invokeOnPageSelected(fakeIndex);
            }
        }

        private void handleSetCurrentItemWithDelay(final int position) {
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleSetCurrentItem(position);
                }
            }, SET_ITEM_DELAY);
        }

        /**
         * Example with 3 content pages (count 5): landing on 0 jumps to 3, which is content 2, and
         * landing on 4 jumps to 1, which is content 0. The jump fires onPageSelected again with
         * the real position.
         */
        private void handleSetCurrentItem(int position) {
            int count = mViewPager.getAdapter().getCount();
            if (position == 0) {  // 当前为第一张，设置页面为倒数第二张
                mViewPager.setCurrentItem(count - 2, false);// 参数2为是否设置页卡切换时的动画效果
            } else if (position == count - 1) {  // 当前为最后一张，设置页面为第一张
                mViewPager.setCurrentItem(1, false);
            }
        }

        /**
         * Unfocus calls go out to every other tracked fragment first, then the focus call, then
         * the external listener.
         */
        private void invokeOnPageSelected(int position) {

            ContentFragment focusChangedFragment = null;
            for (Map.Entry<Integer, ContentFragment> entry : mIndexFragmentMap.entrySet()) {
                // The Integer key is unboxed here, so keys compare by number.
                if (entry.getKey() == position) {
                    focusChangedFragment = entry.getValue();
                    continue;
                }
                entry.getValue().onPageFocusChange(false);
            }
            if (focusChangedFragment != null) {
                focusChangedFragment.onPageFocusChange(true);
            }

            if (mListener != null) {
                mListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Updated first so that onPageSelected and the transformer see the current state.
            scrollState = state;
            Log.i("CircularViewPage", "onPageScrollStateChanged : " + state);
            invokeOnPageScrollStateChanged(state);
            // The deferred selection is delivered after the listener's state callback, so the
            // listener sees idle before it.
            if(internalSelectIndex != -1 && state == ViewPager.SCROLL_STATE_IDLE){
                invokeOnPageSelected(internalSelectIndex);
                internalSelectIndex = -1;
            }
        }

        private void invokeOnPageScrollStateChanged(int state) {
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * Restores rotation, scale, translation and alpha to their identity values, and moves the
     * pivot to the top-left corner (0, 0).
     */
    private void doResetView(View view) {
        view.setRotationX(0);
        view.setRotationY(0);
        view.setRotation(0);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setPivotX(0);
        view.setPivotY(0);
        view.setTranslationY(0);
        view.setTranslationX(0);
        view.setAlpha(1f);
    }
}
