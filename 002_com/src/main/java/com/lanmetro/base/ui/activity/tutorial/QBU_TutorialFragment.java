/*
 * Builds a swipeable tutorial screen from page descriptions that a subclass supplies one index at
 * a time. init loads the pages, adds one step button per page, wires the ViewPager to its adapter
 * and depth animation, and then selects the start page. Page swipes and step-button taps both end
 * in onStepBtnClicked, which highlights the matching button and switches the first-run label
 * between skip and start. On a configuration change, the outer layout and every page view still
 * held by the pager are laid out again for the new orientation. The pager finds those page views
 * by their "Pager-N" tag.
 */
package com.lanmetro.base.ui.activity.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;
import java.util.List;

public abstract class QBU_TutorialFragment extends QBU_BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener{
    /**
     * Tag pattern set on each inflated page so doConfigurationChanged can find it again; for
     * example, page 2 is tagged "Pager-2".
     */
    private static final String PAGER_TAG_FORMAT = "Pager-%d";
    /**
     * Step buttons take view ids counting up from this base, so with four pages the ids are 100 to
     * 103, and onClick subtracts 100 to get the page index back.
     */
    private static final int ID_PAGER_STEP_BUTTON_BASE = 100;

    private List<TutorialPageInfo> mTutorialPageInfoList = null;
    private ViewPager mTutorialViewPager = null;
    private TutorialPagerAdapter mTutorialPagerAdapter = null;
    private List<ImageButton> mStepImageButtonList = null;
    private TextView mStartTextView = null;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_activity_tutorial;
    }

    /**
     * Resource ids for one page. A value of zero or below hides the matching title, image or text
     * view.
     */
    public static class TutorialPageInfo{
        public int mPageTitleStrId = 0;
        public int mPageImageResId = 0;
        public int mPageTextStrId = 0;

        public TutorialPageInfo(int pageTitleStrId, int pageImageResId, int pageTextStrId){
            mPageTitleStrId = pageTitleStrId;
            mPageImageResId = pageImageResId;
            mPageTextStrId = pageTextStrId;
        }
    }

    @Override
    protected boolean init(ViewGroup fragmentView) {
        if(fragmentView == null){
            return false;
        }

        if(!initTutorialPage()){
            return false;
        }

        if(!initStepButtons(fragmentView)){
            return false;
        }

        if(!initTutorialViewPager(fragmentView)){
            return false;
        }

        // The start label is set up only in first-run mode. Otherwise mStartTextView stays null
        // and onStepBtnClicked leaves the label alone.
        if(QBU_Tutorial.isFirstTimeRunMode(getActivity())) {
            mStartTextView = (TextView) fragmentView.findViewById(R.id.qbu_tvStart);
            mStartTextView.setOnClickListener(this);
            mStartTextView.setVisibility(View.VISIBLE);
        }

        resetTutorialView(fragmentView);

        return true;
    }

    @Override
    protected void deinit() {

    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        if(getActivity() == null){
            return null;
        }
        return getActivity().getString(R.string.qbu_introduction);
    }

    @Override
    public String getActionBarSubtitleString() {
        return "";
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    }

    @Override
    public boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
        resetTutorialView(getFragmentView());
        int pageCount = mTutorialPageInfoList.size();
        for(int arrayIndex = 0 ; arrayIndex < pageCount ; arrayIndex++) {
            ViewGroup pagerContainerView = (ViewGroup)mTutorialViewPager.findViewWithTag(String.format(PAGER_TAG_FORMAT, arrayIndex));
            resetTutorialPageContainerView(arrayIndex, pagerContainerView);
        }
    }

    @Override
    public void onClick(View v) {
        int clickViewId = v.getId();

        // Ids outside the step range are ignored. A step tap also scrolls the pager; for example,
        // id 102 selects and scrolls to page 2.
        if(clickViewId == R.id.qbu_tvStart){
            onStartBtnClicked();
        }else if(clickViewId >= ID_PAGER_STEP_BUTTON_BASE && clickViewId < ID_PAGER_STEP_BUTTON_BASE + mTutorialPageInfoList.size()){
            onStepBtnClicked(clickViewId - ID_PAGER_STEP_BUTTON_BASE, true);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        onStepBtnClicked(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Asks for pages 0, 1, 2 and so on, stopping at the first null. An empty list makes init fail.
     */
    private boolean initTutorialPage() {
        mTutorialPageInfoList = new ArrayList<>();
        int index = 0;
        while(true){
            TutorialPageInfo pageInfo = getTutorialPageInfo(index);
            if(pageInfo == null){
                break;
            }

            mTutorialPageInfoList.add(pageInfo);
            index ++;
        }
        return mTutorialPageInfoList.size() > 0 ? true : false;
    }

    /**
     * Must return null for an index past the last page; the loop in initTutorialPage relies on
     * that to end.
     */
    protected abstract TutorialPageInfo getTutorialPageInfo(int pageIndex);

    private boolean initStepButtons(ViewGroup fragmentView) {
        if(fragmentView == null){
            return false;
        }
        LinearLayout llStepListBtn = (LinearLayout) fragmentView.findViewById(R.id.qbu_llBtnStepList);
        mStepImageButtonList = new ArrayList<>();

        // The weight sum equals the page count and each button has weight 1, so the buttons share
        // the row evenly.
        llStepListBtn.setWeightSum(mTutorialPageInfoList.size());
        for(int i = 0 ; i < mTutorialPageInfoList.size() ; i++) {
            ImageButton imgBtn = new ImageButton(getActivity());

            imgBtn.setImageResource(R.drawable.qbu_step_a);
            imgBtn.setBackgroundColor(Color.TRANSPARENT);
            imgBtn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
            imgBtn.setId(ID_PAGER_STEP_BUTTON_BASE + i);
            imgBtn.setOnClickListener(this);
            llStepListBtn.addView(imgBtn);

            mStepImageButtonList.add(imgBtn);
        }

        return true;
    }

    private boolean initTutorialViewPager(ViewGroup fragmentView) {
        if(fragmentView == null){
            return false;
        }
        mTutorialPagerAdapter = new TutorialPagerAdapter(getActivity());

        mTutorialViewPager = (ViewPager)fragmentView.findViewById(R.id.qbu_pagerTutorial);
        mTutorialViewPager.setPageTransformer(true, new DepthPageTransformer());
        mTutorialViewPager.setAdapter(mTutorialPagerAdapter);
        mTutorialViewPager.addOnPageChangeListener(this);

        // Selects and scrolls to the start page. If the index is out of range, nothing changes,
        // the pager stays on page 0 and every button keeps the unselected drawable.
        onStepBtnClicked(getStartPageIndex(), true);

        return true;
    }

    private void onStartBtnClicked(){
        // A failure while opening the start class or clearing the first-run flag only shows a
        // debug toast. The activity is finished in either case.
        try {
            Class<?> classToOpen = getStartPageClass();
            if(classToOpen != null) {
                Intent intent = new Intent(getActivity(), classToOpen);
                startActivity(intent);
            }

            QBU_Tutorial.disableFirstTimeRunMode(getActivity());
        }catch (Exception e){
            DebugToast.show(getActivity(), "Something error happens !", Toast.LENGTH_LONG);
            e.printStackTrace();
        }

        getActivity().finish();
    }

    /**
     * Subclasses can override this to open the tutorial on another page. Out-of-range values are
     * ignored by onStepBtnClicked.
     */
    protected int getStartPageIndex(){
        return 0;
    }

    /**
     * Activity to open when the start label is tapped. Null means the tutorial just clears
     * first-run mode and finishes.
     */
    protected abstract Class<?> getStartPageClass();

    private void resetTutorialView(ViewGroup fragmentView){
        boolean landscapeMode = QCL_ScreenUtil.isLandscapeMode(getActivity());
        ViewGroup upperView = (ViewGroup) fragmentView.findViewById(R.id.qbu_ll_upper);
        // change upper view relation rule
        RelativeLayout.LayoutParams lytParamUpperView = (RelativeLayout.LayoutParams) upperView.getLayoutParams();
        // Passing 0 removes a rule, so each orientation keeps exactly one of the two positions.
        // Landscape pins the upper area to the parent bottom, and portrait places it above the
        // dots row.
        lytParamUpperView.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, landscapeMode ? RelativeLayout.TRUE : 0);
        lytParamUpperView.addRule(RelativeLayout.ABOVE, !landscapeMode ? R.id.qbu_ll_dots_container : 0);
        upperView.setLayoutParams(lytParamUpperView);

        // change weight sum of bottom dots
        LinearLayout dotContainer = (LinearLayout) fragmentView.findViewById(R.id.qbu_ll_dots_container);
        // Paired with the padding weight below: the padding takes 7 of 14 (half the row) in
        // landscape and 3 of 10 in portrait.
        dotContainer.setWeightSum(landscapeMode ? 14.0f : 10.0f);

        View dotsPadding = fragmentView.findViewById(R.id.qbu_tv_dots_padding);
        LinearLayout.LayoutParams textViewParam = (LinearLayout.LayoutParams) dotsPadding.getLayoutParams();
        textViewParam.weight = landscapeMode ? 7.f : 3f;
        dotsPadding.setLayoutParams(textViewParam);
    }

    private void resetTutorialPageContainerView(int pageIndex, ViewGroup pageContainerView){
        if(pageIndex < 0 || pageIndex >= mTutorialPageInfoList.size() || pageContainerView == null){
            return;
        }

        TutorialPageInfo pageInfo = mTutorialPageInfoList.get(pageIndex);

        boolean isLandscape = QCL_ScreenUtil.isLandscapeMode(getActivity());

        // Each page layout holds both orientation variants. The one matching the current
        // orientation is shown and filled, and the other is set to gone.
        int[] containerViewIdArray = new int[]{R.id.qbu_ll_pager_portrait_container, R.id.qbu_ll_pager_landscape_container};
        View currentResContainView = null;
        for(int i = 0; i < containerViewIdArray.length ; i++) {
            View containerView = pageContainerView.findViewById(containerViewIdArray[i]);
            if(containerView == null){
                continue;
            }

            if(containerViewIdArray[i] == R.id.qbu_ll_pager_portrait_container){
                containerView.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
                if(!isLandscape){
                    currentResContainView = containerView;
                }
            }else if(containerViewIdArray[i] == R.id.qbu_ll_pager_landscape_container){
                containerView.setVisibility(isLandscape ? View.VISIBLE : View.GONE);
                if(isLandscape){
                    currentResContainView = containerView;
                }
            }
        }

        // Assumes the page layout contains a container for the current orientation, since
        // currentResContainView is used without a check.
        ImageView imageView = (ImageView)currentResContainView.findViewById(R.id.qbu_ivTutorial);
        if(pageInfo.mPageImageResId <= 0){
            imageView.setVisibility(View.GONE);
        }else{
            imageView.setImageResource(pageInfo.mPageImageResId);
        }

        TextView titleTV = (TextView)currentResContainView.findViewById(R.id.qbu_tvTitile);
        if(pageInfo.mPageTitleStrId <= 0) {
            titleTV.setVisibility(View.GONE);
        }else{
            titleTV.setText(pageInfo.mPageTitleStrId);
        }

        TextView textTV = (TextView)currentResContainView.findViewById(R.id.qbu_tvTips);
        if(pageInfo.mPageTextStrId <= 0) {
            textTV.setVisibility(View.GONE);
        }else{
            // The two-argument fromHtml with FROM_HTML_MODE_LEGACY exists from API 24. The
            // movement method makes links in the tip text clickable.
            if (Build.VERSION.SDK_INT >= 24) {
                textTV.setText(Html.fromHtml(getString(pageInfo.mPageTextStrId), Html.FROM_HTML_MODE_LEGACY)); // for 24 api and more
            } else {
                textTV.setText(Html.fromHtml(getString(pageInfo.mPageTextStrId))); // or for older api
            }
            textTV.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void onStepBtnClicked(int pageIndex){
        onStepBtnClicked(pageIndex, false);
    }

    /**
     * needScrollViewPager is false when the pager has already moved after a swipe, and true for
     * taps and the initial selection.
     */
    private void onStepBtnClicked(int pageIndex, boolean needScrollViewPager){
        if(pageIndex < 0 || pageIndex >= mTutorialPageInfoList.size()){
            return;
        }

        if(needScrollViewPager){
            mTutorialViewPager.setCurrentItem(pageIndex, true);
        }

        // On the last page, the label shows the start text with its icon; on any other page, it
        // shows the skip text without one. Tapping it goes to onStartBtnClicked in both cases.
        if(mStartTextView != null && mStartTextView.getVisibility() == View.VISIBLE){
            if(pageIndex == mTutorialPageInfoList.size() - 1){
                mStartTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qbu_btn_start, 0);
                mStartTextView.setVisibility(View.VISIBLE);
                mStartTextView.setText(R.string.qbu_start);
            }else{
                mStartTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                mStartTextView.setText(R.string.qbu_skip);
            }
        }

        for(int i = 0 ; i < mStepImageButtonList.size() ; i++){
            ImageButton imgBtn = mStepImageButtonList.get(i);

            if(imgBtn == null){
                continue;
            }
            // Exactly one button, the one at pageIndex, gets the selected drawable.
            imgBtn.setImageResource(i == pageIndex ? R.drawable.qbu_step_d : R.drawable.qbu_step_a);
        }
    }

    private class TutorialPagerAdapter extends PagerAdapter {
        private Context mContext = null;

        public TutorialPagerAdapter(Context context){
            mContext = context;
        }

        @Override
        public int getCount() {
            return mTutorialPageInfoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if(position >= mTutorialPageInfoList.size()){
                return null;
            }

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewGroup tutorialPageView = (ViewGroup) inflater.inflate(R.layout.qbu_widget_tutorial_page_ex, container, false);

            container.addView(tutorialPageView);
            // The tag lets doConfigurationChanged locate this page after a rotation.
            tutorialPageView.setTag(String.format(PAGER_TAG_FORMAT, position));

            resetTutorialPageContainerView(position, tutorialPageView);

            return tutorialPageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * The page leaving to the left stays unchanged while the incoming page from the right fades,
     * shrinks toward MIN_SCALE and is shifted back by its offset so it seems to stay in place. For
     * example, at position 0.5 the alpha is 0.5, the scale is 0.75 + 0.25 × 0.5 = 0.875, and the
     * translation is minus half the width.
     */
    private class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) {
                view.setAlpha(0);

            } else if (position <= 0) {
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);

            } else if (position <= 1) {
                view.setAlpha(1 - position);
                view.setTranslationX(pageWidth * -position);

                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                view.setScaleX(scaleFactor);
                view.setScaleY(scaleFactor);

            } else {
                view.setAlpha(0);
            }
        }
    }
}
