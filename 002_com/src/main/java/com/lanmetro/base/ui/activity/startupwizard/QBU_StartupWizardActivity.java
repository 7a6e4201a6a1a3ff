/*
 * Runs a sequence of start-up pages in one activity, keyed by page IDs 2 (region), 3 (privacy) and
 * 1 (new privacy). The page list comes from the launching intent or is built from supportRegion
 * and supportPrivacy; during the first-run flow it is pruned to pages that still need showing.
 * mCurrentPos tracks the shown page. getNextDisplayFragment advances it past pages that yield no
 * fragment, and both the action button and gotoNextPage use it to swap fragments, set the button
 * to Next or Done and recompute back handling. When no page remains, the activity finishes.
 */
package com.lanmetro.base.ui.activity.startupwizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.startupwizard.privacy.INewPrivacyCallback;
import com.lanmetro.base.ui.activity.startupwizard.privacy.QBU_PrivacyFragment;
import com.lanmetro.base.ui.activity.startupwizard.region.QBU_RegionFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class QBU_StartupWizardActivity extends QBU_Toolbar implements INewPrivacyCallback {

    /**
     * Intent extra: true, which is also the default when it is missing, means the first-run flow,
     * which skips pages already handled, hides the up arrow and blocks back until the last page.
     */
    public static final String STARTUP_IS_INIT = "STARTUP_IS_INIT";

    /**
     * Intent extra holding a serializable list of page IDs to show in order; when it is absent,
     * the list is built from the support flags.
     */
    public static final String STARTUP_SPECIAL_PAGE = "STARTUP_SPECIAL_PAGE";

    private boolean isFromInit = false;
    private TextView mActionBtn = null;
    private List<Integer> mPageIds = new ArrayList<Integer>();
    /**
     * -1 means no page is shown yet; getNextDisplayFragment increments before reading, so the
     * first page checked is index 0.
     */
    private int mCurrentPos = -1;
    private boolean mSupportBack = true;
    private RelativeLayout bottomArea = null;

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState) {
        Fragment fragment = null;
        try {
            mActionBtn = (TextView)findViewById(R.id.textView_ActionBtn);
            Intent intent = getIntent();
            if(intent != null){
                isFromInit = intent.getBooleanExtra(STARTUP_IS_INIT, true);
                mPageIds = (ArrayList<Integer>)intent.getSerializableExtra(STARTUP_SPECIAL_PAGE);
                if(mPageIds == null){
                    mPageIds = new ArrayList<Integer>();
                    if(supportRegion()) {
                        // region page
                        mPageIds.add(new Integer(2));
                    }
                    if(supportPrivacy()) {
                        // privacy page
                        mPageIds.add(new Integer(3));
                    }
                }
                removeNecessaryPage();
                // Reset so the first call to getNextDisplayFragment starts at index 0.
                mCurrentPos = -1;
                fragment = getNextDisplayFragment();

                Bundle bundle = new Bundle();
                // Only the first page receives the launching intent as its arguments; pages
                // reached later through gotoNextPage or the button get none.
                bundle.putParcelable("Intent", intent);
                if(fragment!=null)
                    fragment.setArguments(bundle);
            }
            bottomArea = (RelativeLayout) findViewById(R.id.linearLayout_ActionArea);
            if(mActionBtn!=null) {
                if(mPageIds!=null && mPageIds.size()>1) {
                    // The label is Done only when the first shown page is already the last index;
                    // for [2,3] with both pages shown, mCurrentPos is 0 and the label is Next.
                    mActionBtn.setText(mCurrentPos == mPageIds.size()-1?R.string.done:R.string.qbu_next);
                }else{
                    mActionBtn.setText(R.string.done);
                }
                if (findViewById(R.id.linearLayout_ActionBtn)!=null) {
                    findViewById(R.id.linearLayout_ActionBtn).setOnClickListener(nextbtnEvent);
                }
            }

            updateBottomArea();

            if(fragment != null){
                replaceFragmentToMainContainer(fragment);
            }else{
                // There is no page to show, so the wizard closes at once.
                finish();
            }

            updateBackStatus();

        } catch(Exception ex){
            ex.printStackTrace();
        }
        return true;
    }

    private void updateBottomArea(){
        try{
            if(bottomArea!=null){
                // page 1 is the new privacy page, which hides the bottom area
                if(mPageIds != null && mPageIds.size() > 0 &&
                        mPageIds.get(mCurrentPos).intValue() == 1){
                    bottomArea.setVisibility(View.GONE);
                }else {
                    // Other pages show the bar only in the first-run flow; GONE also removes its
                    // layout space.
                    bottomArea.setVisibility(isFromInit ? View.VISIBLE : View.GONE); // Note: in code, don't modify set INVISIBLE
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Keeps only the pages for which getFragmentByCondition would build a fragment now, in their
     * original order, and discards the fragments built for this check. It runs only in the
     * first-run flow, so a list passed outside that flow is left as given.
     */
    private void removeNecessaryPage(){
        try{
            if(isFromInit && mPageIds != null &&
               mPageIds.size()>0){
                List<Integer> oPageIds = new ArrayList<Integer>();
                try {
                    Fragment fragment = null;
                    for (int index = 0; index < mPageIds.size(); index++) {
                        int mCurPageId = 2;
                        if (mPageIds.size() > index) {
                            mCurPageId = mPageIds.get(index).intValue();
                        }
                        fragment = getFragmentByCondition(mCurPageId);
                        if (fragment != null) {
                            oPageIds.add(mCurPageId);
                        }
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The list is replaced only after the scan; if the scan throws, the pages
                // collected so far still replace it.
                mPageIds.clear();
                mPageIds.addAll(oPageIds);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void updateBackStatus(){
        mSupportBack = true;
        if (isFromInit){
            mSupportBack = false;
            // In the first-run flow back is allowed only on the last page or when there is just
            // one page; with [2,3] it is blocked on index 0 and allowed on index 1.
            if (mPageIds.size() == 1 || mCurrentPos == mPageIds.size() - 1) {
                mSupportBack = true;
            }
        }

        if (!isFromInit){
            setActionBarDisplayHomeAsUpEnabled(true);
        }else{
            setActionBarDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    protected boolean processBackPressed(){
        // When back is blocked, the app is sent to the home screen and true tells the base class
        // the press was handled, so the wizard is not closed.
        if (!mSupportBack) {
            bringAPPtoHome();
            return true;
        }else{
            return false;
        }

    }

    @Override
    public void bringAPPtoHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }

    public Fragment getNextDisplayFragment(){
        Fragment fragment = null;
        try {
            // Skips pages that yield no fragment: for [2,3] where region returns null, mCurrentPos
            // moves from -1 to 0 and then to 1, where the privacy fragment is returned. If every
            // remaining page yields null, mCurrentPos ends on the last index and null is returned.
            while (fragment == null && mCurrentPos < mPageIds.size() - 1) {
                mCurrentPos++;
                int mCurPageId = 2;
                if(mPageIds.size()>mCurrentPos) {
                    mCurPageId = mPageIds.get(mCurrentPos).intValue();
                }
                fragment = getFragmentByCondition(mCurPageId);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return fragment;
    }

    public Fragment getFragmentByCondition(int nCondition){
        Fragment fragment = null;
        switch (nCondition){
            case 2: // region page
                // Outside the first-run flow the region page is always shown; inside it, the page
                // is shown only on the region's first launch.
                if (!QCL_RegionUtil.isRegionFirstLaunch(this) && isFromInit){
                    return null;
                }
                fragment = new QBU_RegionFragment();
                break;
            case 3: // privacy page
                // Subclasses must return a QBU_PrivacyFragment or null here, because the result is
                // cast below.
                fragment = getPrivacyFragment();
                if (fragment != null){
                    boolean isAnyFirstLaunch = false;
                    if (((QBU_PrivacyFragment)fragment).supportMyQNAPcloud()){
                        isAnyFirstLaunch |= QCL_PrivacyUtil.isAmyPrivacyFirstLaunch(this, new long[]{1L});
                    }
                    if (((QBU_PrivacyFragment)fragment).supportCrashReport()){
                        isAnyFirstLaunch |= QCL_PrivacyUtil.isAmyPrivacyFirstLaunch(this, new long[]{2L});
                    }
                    // In the first-run flow the privacy page is skipped when none of the options
                    // the fragment supports, checked under keys 1L and 2L, is at its first launch.
                    if (!isAnyFirstLaunch && isFromInit){
                        return null;
                    }
                    ((QBU_PrivacyFragment) fragment).setFromInit(isFromInit);
                }
                break;
            case 1: // new privacy page
                // The new privacy page is skipped in either flow once the user has accepted.
                if (QCL_NewPrivacyUtil.isUserAccept(this)) {
                    return null;
                }
                fragment = getNewPrivacyFragment();
                break;
        }
        // Unknown IDs return null, so both the pruning and getNextDisplayFragment treat them as
        // pages to skip.
        return fragment;
    }

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.qbu_layout_startupwizard;
    }

    @Override
    public int getIdMainContainerView() {
        return R.id.content_container;
    }

    @Override
    public void gotoNextPage() {
        try {
            Fragment fragment = getNextDisplayFragment();
            if (fragment != null) {
                updateBottomArea();
                replaceFragmentToMainContainer(fragment);
                if (mActionBtn != null) {
                    mActionBtn.setText(mCurrentPos == mPageIds.size() - 1 ? R.string.done : R.string.qbu_next);
                    // The listener is attached to the button itself here, while
                    // initMainFrameControl attached it to the enclosing layout.
                    mActionBtn.setOnClickListener(nextbtnEvent);
                }
                updateBackStatus();
            }
            else {
                finish();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected abstract Fragment getPrivacyFragment();

    protected abstract Fragment getNewPrivacyFragment();

    private View.OnClickListener nextbtnEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // The button's current label decides the action: Done finishes, and any other label
            // advances to the next page.
            if(mActionBtn.getText().toString().equals(getString(R.string.done))) {
                finish();
            }else {
                Fragment fragment = getNextDisplayFragment();
                if (fragment != null) {
                    updateBottomArea();
                    replaceFragmentToMainContainer(fragment);
                    if (mActionBtn != null) {
                        mActionBtn.setText(mCurrentPos == mPageIds.size() - 1 ? R.string.done : R.string.qbu_next);
                        mActionBtn.setOnClickListener(nextbtnEvent);
                    }
                    updateBackStatus();
                } else {
                    finish();
                }
            }
        }
    };

    protected abstract boolean supportNewPrivacyPolicy();

    protected abstract boolean supportRegion();

    protected abstract boolean supportPrivacy();

}
