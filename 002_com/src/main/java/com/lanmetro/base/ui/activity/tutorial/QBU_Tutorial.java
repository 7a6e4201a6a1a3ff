/*
 * Base activity for a swipeable tutorial. Subclasses register pages as image, title and text
 * resource ids, and the layout shows them in a ViewPager with one step indicator button per page
 * and a Start or Skip control. preLoadLayout calls addTutorialPages and rejects empty or uneven
 * page lists. initControl then builds the adapter, the step buttons and the page listener, in that
 * order. Static helpers read and clear a first-run flag in private shared preferences. The
 * subclass's own isFirstTimeRunMode decides whether the action bar is hidden and the Start control
 * shown.
 */
package com.lanmetro.base.ui.activity.tutorial;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;

public abstract class QBU_Tutorial extends QBU_Base {

    /**
     * Preference file and key of the first-run flag; an absent key counts as a first run.
     */
    public static final String PREFERENCE_TUTORIAL_NAME = "QBU_TUTORIAL_PROPERTY";

    public static final String PREFERENCE_TUTORIAL_KEY = "bFirstIn";

    /**
     * The lists are created here, before preLoadLayout calls addTutorialPages, so AddPage can fill
     * them.
     */
    public QBU_Tutorial(){
        m_arrayListTutorialPageText = new ArrayList<Integer>();
        m_arrayListTutorialPageTitle = new ArrayList<Integer>();
        m_arrayListTutorialPageImage = new ArrayList<Integer>();
        m_arrayListBtnStep = new ArrayList<ImageButton>();
    }
    /**
     * Activity opened when the user taps Start or Skip; if this returns null, no activity is
     * started and the tutorial just closes.
     */
    protected abstract Class<?> getStartPageClass();

    /**
     * Chosen by the subclass; true hides the action bar and shows the Start or Skip control on
     * each page.
     */
    protected abstract boolean isFirstTimeRunMode();

    protected TutorialAdapter m_adapterPage;

    protected ViewPager m_viewPagerTutorial;

    /**
     * Parallel lists indexed by page: entry i of each describes page i, and 0 marks a missing
     * title or text.
     */
    protected ArrayList<Integer> m_arrayListTutorialPageText;
    protected ArrayList<Integer> m_arrayListTutorialPageTitle;
    protected ArrayList<Integer> m_arrayListTutorialPageImage;

    protected TextView m_tvStart;
    /**
     * One indicator per page, created once by initStepButtons in page order.
     */
    protected ArrayList<ImageButton> m_arrayListBtnStep;

    /**
     * Reads the first-run flag, which is true when it was never stored. Any exception, including
     * one from a null context, yields false.
     */
    public static boolean isFirstTimeRunMode(Context context){
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_TUTORIAL_NAME, Context.MODE_PRIVATE);
            return sp.getBoolean(PREFERENCE_TUTORIAL_KEY, true);
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    public static boolean disableFirstTimeRunMode(Context context){
        if(context==null)
            return false;

        try {
            SharedPreferences sp = context.getSharedPreferences(PREFERENCE_TUTORIAL_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(PREFERENCE_TUTORIAL_KEY, false);
            // commit writes synchronously, so the flag is stored before the tutorial finishes.
            edit.commit();

            return true;
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    @Override
    protected int getIdContentLayout(){
        return R.layout.qbu_activity_tutorial;
    }
    @Override
    protected boolean preLoadLayout() {
        if (!super.preLoadLayout())
            return false;

        // The subclass adds its pages here; returning false aborts layout loading.
        if(!addTutorialPages())
            return false;

        // Rejects zero pages or lists of unequal length, for example three images but two texts.
        // AddPage always grows all three lists together, so this check catches lists filled
        // directly.
        if (m_arrayListTutorialPageText.size() <= 0 ||
                m_arrayListTutorialPageText.size() != m_arrayListTutorialPageTitle.size() ||
                m_arrayListTutorialPageText.size() != m_arrayListTutorialPageImage.size()) {
            return false;
        }

        return true;
    }

    @Override
    protected boolean initControl() {
        if (!super.initControl())
            return false;

        // When mActionBar is null the action bar is left as it is.
        if (mActionBar != null) {
            if(isFirstTimeRunMode()) {
                mActionBar.hide();
            }else{
                mActionBar.show();
                mActionBar.setTitle(R.string.qbu_tutorial);
                //顯示上一頁的Icon及離開效果
                mActionBar.setDisplayOptions(mActionBar.getDisplayOptions() | ActionBar.DISPLAY_HOME_AS_UP);
            }
        }

        // Order matters: the adapter and pager come first, then initStepButtons creates the
        // indicators and binds m_tvStart. The first manual onPageSelected in initViewPagerTutorial
        // needs both of them.
        m_adapterPage = new TutorialAdapter(this);
        m_viewPagerTutorial = (ViewPager) findViewById(R.id.qbu_pagerTutorial);
        m_viewPagerTutorial.setPageTransformer(true, new DepthPageTransformer());
        m_viewPagerTutorial.setAdapter(m_adapterPage);

        initStepButtons();

        initViewPagerTutorial();

        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int selectedId = item.getItemId();
        if (android.R.id.home == selectedId){
            // The up arrow acts like Back; the super call still runs afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    protected abstract boolean addTutorialPages();

    // image required data -------------------------------------------------------------------------------------------------------------------------------------------------------------
    protected void AddPage(int image, int text){
        // A page without a title; the -1 becomes 0 in the three-argument form.
        AddPage(image, -1, text);
    }
    protected void AddPage(int image, int imageTitle, int text){
        m_arrayListTutorialPageImage.add(image);
        // Ids of 0 or below are stored as 0, which instantiateItem shows as an empty string; for
        // example AddPage(img, -1, txt) stores a title of 0.
        m_arrayListTutorialPageText.add(text > 0 ? text : 0);
        m_arrayListTutorialPageTitle.add(imageTitle > 0 ? imageTitle : 0);
    }
    // image required data ------------------------------------------------------------------------------------------------------------------------------------------------------------

    protected void onStartBtnClicked(){
        try {
            // The next activity is started before the flag is cleared. Any exception shows a debug
            // toast, and finish runs either way, so the tutorial closes.
            Class<?> nextPage = getStartPageClass();
            if (nextPage != null){
                Intent intent = new Intent(this, nextPage);
                startActivity(intent);
            }

            disableFirstTimeRunMode(getApplicationContext());
        }catch (Exception e) {
            DebugToast.show(getApplication(), "Something error happens !", Toast.LENGTH_LONG);
            e.printStackTrace();
        }
        this.finish();
    }

    protected void initViewPagerTutorial(){
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // In first-run mode the last page, for example position 3 of 4, shows Start with
                // its icon, and every other page shows Skip; both lead to onStartBtnClicked.
                // Otherwise the control is invisible but keeps its space.
                if(isFirstTimeRunMode()) {
                    m_tvStart.setVisibility(View.VISIBLE);
                    if (position == m_adapterPage.getCount() - 1) {
                        m_tvStart.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.qbu_btn_start, 0);
                        m_tvStart.setText(R.string.qbu_start);
                    } else {
                        m_tvStart.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        m_tvStart.setText(R.string.qbu_skip);
                    }
                }else{
                    m_tvStart.setVisibility(View.INVISIBLE);
                }

                ActionStep(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        };
        m_viewPagerTutorial.addOnPageChangeListener(pageChangeListener);
        // ViewPager does not report the already selected page to a newly added listener, so page 0
        // is applied by hand to set the control and the indicators.
        pageChangeListener.onPageSelected(0);
    }

    protected void ActionStep(int index){
        // Loops over the page count while indexing m_arrayListBtnStep, so it relies on one button
        // per page; only the button at index is drawn as current.
        for (int i = 0; i < m_arrayListTutorialPageImage.size(); i++) {
            setStepButton(m_arrayListBtnStep.get(i), i == index);
        }
    }

    protected void initStepButtons(){
        LinearLayout llList = (LinearLayout) findViewById(R.id.qbu_llBtnStepList);

        View.OnClickListener onclickStep = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the tapped button by identity; its index is the page to scroll to, with 0
                // as the fallback.
                int targetIndex = 0;
                for (int i = 0; i < m_arrayListBtnStep.size(); i++) {
                    if (v == m_arrayListBtnStep.get(i)) {
                        targetIndex = i;
                        break;
                    }
                }

                m_viewPagerTutorial.setCurrentItem(targetIndex, true);
            }
        };

        View.OnClickListener onclickStart = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onStartBtnClicked();
            }
        };

        // Buttons are built only when the list is empty, so a repeated call does not duplicate
        // them but still rebinds m_tvStart.
        if (m_arrayListBtnStep.size() == 0) {
            // add button
            llList.setWeightSum(m_arrayListTutorialPageImage.size());
            // The weight sum equals the page count and each button weighs 1, so for example 4
            // pages give each indicator a quarter of the row.
            for (int i = 0; i < m_arrayListTutorialPageImage.size(); i++) {
                ImageButton btnStep = new ImageButton(this);
                btnStep.setOnClickListener(onclickStep);
                // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so the weight of 1
                // applies inside the LinearLayout.
                TableLayout.LayoutParams paramsTemp = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
                btnStep.setImageResource(R.drawable.qbu_step_a);
                btnStep.setBackgroundColor(Color.TRANSPARENT);
                btnStep.setLayoutParams(paramsTemp);
                llList.addView(btnStep);

                m_arrayListBtnStep.add(btnStep);
            }
        }

        m_tvStart = (TextView) findViewById(R.id.qbu_tvStart);
        m_tvStart.setOnClickListener(onclickStart);
    }

    protected void setStepButton(ImageButton btn, boolean isCurrentStep){
        if (isCurrentStep) {
            btn.setImageResource(R.drawable.qbu_step_d);
        } else {
            btn.setImageResource(R.drawable.qbu_step_a);
        }
    }

    /**
     * Serves pages from the outer page lists. Each page's key object is its own view, which
     * isViewFromObject matches and destroyItem removes.
     */
    private class TutorialAdapter extends PagerAdapter {

        Context context;

        public TutorialAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return m_arrayListTutorialPageImage.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }


        @Override
        public CharSequence getPageTitle(int position) {

            // Positions past the end of the text list give an empty title.
            return m_arrayListTutorialPageText.size() > position ? getResources().getString(m_arrayListTutorialPageText.get(position)) : "";
        }


        @Override
        public Object instantiateItem(View collection, int position) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without attaching, so the view joins the pager below only when the position
            // has page data.
            View view = layoutInflater.inflate(R.layout.qbu_widget_tutorial_page, (ViewGroup) collection, false);

            if(m_arrayListTutorialPageImage.size() > position){
                ((ImageView) view.findViewById(R.id.qbu_ivTutorial)).setImageResource(m_arrayListTutorialPageImage.get(position));

                TextView title = ((TextView)view.findViewById(R.id.qbu_tvTitile));
                TextView body = ((TextView)view.findViewById(R.id.qbu_tvTips));

                int imageTitle = m_arrayListTutorialPageTitle.get(position);
                int text = m_arrayListTutorialPageText.get(position);

                title.setText(imageTitle > 0 ? getString(imageTitle) : "");
                body.setText(text > 0 ? Html.fromHtml(getString(text)) : "");

                view.setTag(position);

                ((ViewPager) collection).addView(view, 0);
            }



            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No state is saved, so restoreState receives nothing to restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    /**
     * Slides the incoming page over the outgoing one. Pages left of centre move normally, while a
     * page between the centre and one page to the right stays in place, fades and shrinks toward
     * MIN_SCALE.
     */
    private class DepthPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_SCALE = 0.75f;

        @Override
        public void transformPage(View page, float position) {
            int pageWidth = page.getWidth();

            // position is the page's offset from the centre in page widths: 0 is centred, -1 is
            // one page left and 1 is one page right.
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.setAlpha(0);

            } else if (position <= 0) { // [-1,0]
                // Use the default slide transition when moving to the left page
                page.setAlpha(1);
                page.setTranslationX(0);
                page.setScaleX(1);
                page.setScaleY(1);

            } else if (position <= 1) { // (0,1]
                // Fade the page out.
                page.setAlpha(1 - position);

                // Counteract the default slide transition
                page.setTranslationX(pageWidth * -position);

                // Scale the page down (between MIN_SCALE and 1)
                float scaleFactor = MIN_SCALE
                        + (1 - MIN_SCALE) * (1 - Math.abs(position));
                // For example, at position 0.5 the page has alpha 0.5, is shifted back by half its
                // width, and scales to 0.75 + 0.25 × 0.5 = 0.875.
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                page.setAlpha(0);
            }
        }
    }

}
