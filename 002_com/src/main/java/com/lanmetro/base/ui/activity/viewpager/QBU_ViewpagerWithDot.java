/*
 * Builds a paged view inside a given container: a ViewPager with one image per page, a row of dot
 * buttons (created only when there are two or more pages), and shared title, subtitle and message
 * views that are rewritten whenever the selected page changes. init wires these in a fixed order:
 * text views, then dots, then the pager. Dot clicks and the pager's page-change listener both end
 * in onStepBtnClicked, which refreshes the dots, the texts and the setup button. With the auto
 * slideshow enabled, a main-thread runnable advances the pager every 2000 ms. A user drag stops
 * it, and so does detaching the pager from its window.
 */
package com.lanmetro.base.ui.activity.viewpager;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmetro.base.ui.R;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class QBU_ViewpagerWithDot {

    /**
     * Each inflated page view is tagged with its position, e.g. position 2 gives "Pager-2".
     */
    private static final String PAGER_TAG_FORMAT = "Pager-%d";
    /**
     * Dot ids are index + 100, so the click handler can turn an id back into a page: id 102 maps
     * to page 2.
     */
    private static final int ID_PAGER_STEP_BUTTON_BASE = 100;

    /**
     * The adapter count, the dot count and the text refresh all read this list, so it must be set
     * and non-null before any other method runs.
     */
    private List<StepsPageInfo> mTutorialPageInfoList = null;
    private WrapContentHeightViewPager mTutorialViewPager = null;
    private MainPagerAdapter mMainPagerAdapter = null;

    private List<ImageButton> mStepImageButtonList = null;
    private TextView mStartTextView = null;
    /**
     * Shown only on the last page, and only when the custom next button is enabled.
     */
    private View mButtonSetupTextView = null;

    private Activity mActivity = null;
    private View mContainerView = null;

    private TextView mTextViewTitle;
    private TextView mTextViewSubTitle;
    private TextView mTextViewMessage;

    /*AutoSlideShow*/
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsAutoSlideShow = false;  //true=啟用 AutoSlideShow
    private boolean isEnableCustomNextButton = false;  //true=啟用自訂設定按鈕
    private boolean isSingleStep = false;      //true=副標題使用粗體樣式
    private int VIEWPAGER_AUTO_PLAY_DURATION = 2000;//AutoSlideShow Time
    /**
     * A drag records DRAGGING then SETTLING before the page is selected, giving two entries. A
     * programmatic smooth scroll records only SETTLING, so it does not stop the slideshow.
     */
    private static final int USER_SCROLL = 2;
    /**
     * Holds the scroll states seen since the pager was last idle.
     */
    private List<Integer> validator = new ArrayList<Integer>(); //AutoSlideShow要判斷使用者是否有進一步滑動的驗證器
    /*End AutoSlideShow*/

    public QBU_ViewpagerWithDot(Activity activity, View containerView, boolean autoSlideShow) {
        mActivity = activity;
        mContainerView = containerView;
        mIsAutoSlideShow = autoSlideShow;
    }

    /**
     * The list is stored before the null check. Both init helpers and the first page refresh read
     * it, so a null list throws.
     */
    public boolean init(List<StepsPageInfo> pageInfoList) {
        mTutorialPageInfoList = pageInfoList;
        if (mContainerView == null) {
            return false;
        }
        mTextViewTitle = (TextView) mContainerView.findViewById(R.id.textView_title);
        mTextViewSubTitle = (TextView) mContainerView.findViewById(R.id.textView_subtitle);
        mTextViewMessage = (TextView) mContainerView.findViewById(R.id.textView_message);

        // Dots must exist before the pager is set up, because initTutorialViewPager immediately
        // calls onStepBtnClicked, which iterates mStepImageButtonList.
        if (initStepButtons(mContainerView) == false) {
            return false;
        }
        //啟動 ViewPager
        if (initTutorialViewPager(mContainerView) == false) {
            return false;
        }
        // setup AutoSlideShow
        if(mIsAutoSlideShow) {
            // First auto advance after VIEWPAGER_AUTO_PLAY_DURATION ms (2000). The runnable then
            // reposts itself until a user swipe removes it or the pager leaves its window.
            mHandler.postDelayed(mSlideshowRunnable, VIEWPAGER_AUTO_PLAY_DURATION);
            // Without this listener the runnable would keep reposting itself after the pager
            // leaves the screen.
            mTutorialViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    mHandler.removeCallbacks(mSlideshowRunnable);
                }
            });
        }
        return true;
    }

    public void setEnableCustomNextButton(boolean enableCustomNextButton){
        isEnableCustomNextButton = enableCustomNextButton;
    }

    public void setSingleStep(boolean iSingleStep){
        isSingleStep = iSingleStep;
    }
    /**
     * 以 mActivity 作為 Context 產生步驟圓點按鈕.
     *
     * @return containerView 為 null 時回傳 false; 否則回傳 true
     */
    private boolean initStepButtons(View containerView) {
        if(containerView == null){
            return false;
        }
        // 設定步驟圖示
        LinearLayout llBtnStepList = (LinearLayout) containerView.findViewById(R.id.qbu_llBtnStepList);
        mStepImageButtonList = new ArrayList<ImageButton>();

        mButtonSetupTextView = containerView.findViewById(R.id.button_setup_container);

        // With zero or one page, no dots are made and the list stays empty, so the highlight loop
        // in onStepBtnClicked does nothing.
        if (mTutorialPageInfoList.size() > 1) {
            // Each dot has weight 1 and the sum equals the page count, so the dots split the row
            // evenly: with 4 pages, each takes a quarter.
            llBtnStepList.setWeightSum(mTutorialPageInfoList.size());
            ImageButton ibStep;
            for (int i = 0; i < mTutorialPageInfoList.size(); i++) {
                ibStep = new ImageButton(mActivity);
                ibStep.setImageResource(R.drawable.svg_ic_dot_n);
                ibStep.setBackgroundColor(Color.TRANSPARENT);
                ibStep.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.0f));

                ibStep.setId(i + ID_PAGER_STEP_BUTTON_BASE);
                ibStep.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final int buttonId = v.getId();
                        // The range check ignores any id outside 100 to 100 + size - 1.
                        if( (buttonId >= ID_PAGER_STEP_BUTTON_BASE) &&
                                (buttonId < ID_PAGER_STEP_BUTTON_BASE + mTutorialPageInfoList.size())) {
                            int index = buttonId - ID_PAGER_STEP_BUTTON_BASE;
                            // Scrolling the pager triggers onPageSelected, which refreshes the
                            // same page a second time without scrolling.
                            onStepBtnClicked(index, true);
                        }
                    }
                });
                llBtnStepList.addView(ibStep);
                mStepImageButtonList.add(ibStep);
            }
        }
        return true;
    }

    /**
     * 啟動教學 ViewPager 並設定第一頁為初始顯示.
     *
     * @return 如果設定成功會回傳 true; 否則回傳 false
     */
    private boolean initTutorialViewPager(View containerView) {
        if(containerView == null){
            return false;
        }

        mMainPagerAdapter = new MainPagerAdapter(mActivity);
        // The layout must supply a WrapContentHeightViewPager under this id, or the cast fails.
        mTutorialViewPager = (WrapContentHeightViewPager) containerView.findViewById(R.id.qbu_pagerTutorial);
        mTutorialViewPager.setAdapter(mMainPagerAdapter);
        mTutorialViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
                //AutoSlideShow
                if(mIsAutoSlideShow) {
                    // States accumulate while the slideshow is on and are dropped at IDLE, so the
                    // count covers a single gesture.
                    validator.add(i);
                    if (i == ViewPager.SCROLL_STATE_IDLE) {
                        validator.clear();
                    }
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                // This covers swipes and setCurrentItem calls alike. It passes no scroll flag, to
                // avoid moving the pager again.
                onStepBtnClicked(position);
                if (mIsAutoSlideShow) {
                    if (validator.size() == USER_SCROLL) {
                        mHandler.removeCallbacks(mSlideshowRunnable);
                    }
                }
            }
        });
        // 顯示指定的起始 pager 頁
        onStepBtnClicked(getStartPageIndex(), true);
        return true;
    }

    private void onStepBtnClicked(int stepIndex) {
        onStepBtnClicked(stepIndex, false);
    }

    private void onStepBtnClicked(int stepIndex, boolean scroll) {
        // Out-of-range indexes are ignored. This also turns the initial call into a no-op on an
        // empty list.
        if ((stepIndex < 0) || (stepIndex >= mTutorialPageInfoList.size())) {
            return;
        }

        if(scroll){
            mTutorialViewPager.setCurrentItem(stepIndex,true);
        }

        // 更新開始/略過按鈕
        if (mStartTextView != null) {
            if (mStartTextView.getVisibility() == View.VISIBLE) {
                if (stepIndex == (mTutorialPageInfoList.size() - 1)) {
                    // 最後一頁作些更動
                    mStartTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qbu_btn_start, 0);
                    mStartTextView.setVisibility(View.VISIBLE);
                    mStartTextView.setText(R.string.qbu_start);
                } else {
                    mStartTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mStartTextView.setText(R.string.qbu_skip);
                }
            }
        }

        if (mButtonSetupTextView != null) {
            // INVISIBLE keeps the button's space in the layout, so the page does not shift when it
            // appears on the last page.
            mButtonSetupTextView.setVisibility((stepIndex == (mTutorialPageInfoList.size() - 1) && isEnableCustomNextButton)? View.VISIBLE:View.INVISIBLE);
        }

        // 替換文案
        StepsPageInfo pageInfo = mTutorialPageInfoList.get(stepIndex);
        // The title, subtitle and message are hidden when their string is empty. Their strings
        // must be non-null, since isEmpty is called on them.
        if (pageInfo != null) {
            if(mTextViewTitle != null && !pageInfo.mPageTitleStrId.isEmpty()) {
                mTextViewTitle.setText(pageInfo.mPageTitleStrId);
                mTextViewTitle.setVisibility(View.VISIBLE);
            }else{
                mTextViewTitle.setVisibility(View.GONE);
            }

            if(mTextViewSubTitle != null && !pageInfo.mPageSubTitleStrId.isEmpty()) {
                mTextViewSubTitle.setText(pageInfo.mPageSubTitleStrId);
                mTextViewSubTitle.setVisibility(View.VISIBLE);
            }else if (mTextViewSubTitle != null) {
                mTextViewSubTitle.setVisibility(View.GONE);
            }

            // The bold style is applied on every refresh while the flag is set, and nothing here
            // restores the normal style.
            if(isSingleStep){
                mTextViewSubTitle.setTextAppearance(mActivity,R.style.ListItemTextPrimary_Bold);
                mTextViewSubTitle.setTypeface(null, Typeface.BOLD);
            }
            if(mTextViewMessage != null && !pageInfo.mMessageStr.isEmpty()) {
                mTextViewMessage.setText(pageInfo.mMessageStr);
                mTextViewMessage.setVisibility(View.VISIBLE);
            }else{
                mTextViewMessage.setVisibility(View.GONE);
            }

        }

        // 替換ImageButton圖片, 並透過 ImageButton setImageTintList() 設定圖示的輔助色
        ColorStateList colorStateList = ColorStateList.valueOf(
                ContextCompat.getColor(mActivity, com.lanmetro.base.ui.R.color.qbu_ActionBarColor));
        // Every dot gets the same tint; only the drawable differs. For stepIndex 2 of 4, dot 2
        // shows the active image and the others the normal one.
        for (int i = 0; i < mStepImageButtonList.size(); i++) {
            ImageButton imgButton = mStepImageButtonList.get(i);
            if (imgButton != null) {
                if (i == stepIndex) {
                    imgButton.setImageResource(R.drawable.svg_ic_dot_a);
                    imgButton.setImageTintList(colorStateList);
                } else {
                    imgButton.setImageResource(R.drawable.svg_ic_dot_n);
                    imgButton.setImageTintList(colorStateList);
                }
            }
        }
    }

    /**
     * Sets only the per-page image. The texts live in the shared views outside the pager and are
     * set by onStepBtnClicked.
     */
    private void resetTutorialPageContainerView(int pagerIndex, ViewGroup containerView) {
        if ((pagerIndex < 0) || (pagerIndex >= mTutorialPageInfoList.size()) || (containerView == null)) {
            return;
        }
        StepsPageInfo pageInfo = mTutorialPageInfoList.get(pagerIndex);
        QCL_ScreenUtil.isLandscapeMode(mActivity);

        ImageView ivTutorial = (ImageView) containerView.findViewById(R.id.qbu_ivTutorial);
        // 如果圖片ID沒有指定或無法使用 (小於等於 0), 就直接將影像顯示區域隱藏起來

        if (pageInfo.mPageImageResId <= 0) {
            // An id of zero or less (the page info uses -1 for none) hides the image area instead
            // of loading a resource.
            ivTutorial.setVisibility(View.GONE);
        } else {
            ivTutorial.setImageResource(pageInfo.mPageImageResId);
        }
    }

    /**
     * Subclasses can override this to choose the first page. An index outside the list is ignored
     * by onStepBtnClicked.
     */
    protected int getStartPageIndex() {
        return 0;
    }
    /**
     * This counter is separate from the pager's current item and is not updated by user swipes or
     * dot clicks. It wraps to 0 after the last page.
     */
    private Runnable mSlideshowRunnable = new Runnable() {
        int page = 0;
        @Override
        public void run() {
            // With 3 pages, a page value of 2 reaches the limit (3 - 1) and wraps to 0, so the
            // sequence is 1, 2, 0, 1…
            if (mMainPagerAdapter.getCount() - 1 <= page){
                page = 0;
            } else {
                page++;
            }
            mTutorialViewPager.setCurrentItem(page, true);
            // Each run schedules the next one. The chain ends only when a user drag or a window
            // detach removes the callback.
            mHandler.postDelayed(this, VIEWPAGER_AUTO_PLAY_DURATION);
        }
    };

    /**
     * Inflates a fresh page layout for each position and returns that view itself as the page key,
     * which is why isViewFromObject compares the view with the key.
     */
    private class MainPagerAdapter extends PagerAdapter {

        private Context mContext = null;

        public MainPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return mTutorialPageInfoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions past the end of the list produce no page.
            if (position >= mTutorialPageInfoList.size()) {
                return null;
            }
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup mainViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.qbu_steps_with_dot, container, false);
            container.addView(mainViewGroup);
            mainViewGroup.setTag(String.format(PAGER_TAG_FORMAT, position));
            resetTutorialPageContainerView(position, mainViewGroup);

            return mainViewGroup;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    /**
     * Describes one page. Pages with no text and no image still add a dot, so the dot count always
     * matches the page count.
     */
    public static class StepsPageInfo {
        public String mPageTextStrId;
        public int mPageImageResId; // 影像 ID, 沒有或無法使用就設為 -1
        public String mPageTitleStrId; // 文字
        public String mPageSubTitleStrId; // 文字
        public String mMessageStr; // 文字

        // 沒有文字也沒有影像的頁面也可使用, 它的作用在於頁數及圓點數一致
        public StepsPageInfo(int pageImageResId, String pageTitleStrId, String pageSubTitleStrId, String messageStr) {
            mPageImageResId = pageImageResId;
            mPageTitleStrId = pageTitleStrId;
            mPageSubTitleStrId = pageSubTitleStrId;
            mMessageStr = messageStr;
        }
    }
}
