/*
 * An abstract activity base that swaps the window action bar for a Toolbar, hosts every page as a
 * child of one main frame fragment, routes runtime permission results to a helper, and switches
 * the system bars between normal, dimmed and fullscreen modes. In initBaseControl the toolbar is
 * found, an insets listener is installed, the toolbar becomes the support action bar, and the main
 * frame fragment is put on a waiting list. When each waiting fragment reports its activity-created
 * callback, allFragmentsInitialized loads the content layout and calls the subclass's
 * initMainFrameControl. The main-container methods pass mMainFrameFragment to null-checked
 * parent-fragment helpers. The two dimmed-mode flags are shared by the enable methods, the insets
 * listener, onConfigurationChanged and the action-mode relayout.
 */
package com.lanmetro.base.ui.activity.toolbar;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_MainFrameFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_ParentFragment;
import com.lanmetro.base.ui.activity.userfeedback.QBU_FeedbackEditFragment;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermission;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicRequestAllPermissionResult;
import com.lanmetro.base.ui.widget.view.QBU_ToolbarView;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_CheckPermissionHelper;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Subclasses must supply initMainFrameControl and processBackPressed. The theme must not provide a
 * window action bar, and the layout must contain the toolbar and main frame fragment ids that
 * initBaseControl looks up.
 */
public abstract class QBU_Toolbar extends QBU_Base implements QBU_BaseFragment.OnFragmentListener, EasyPermissions.PermissionCallbacks{
    /**
     * Source codes for showFeedbackFragment. Only FREG_FEEDBACK, FREG_SUGGESTION and
     * FREG_CONTACTSUPPORT open the feedback editor there; FREG_FEEDBACK_OPTION matches no case.
     */
    public static final int           FREG_FEEDBACK = 1;
    public static final int           FREG_SUGGESTION = 2;
    public static final int           FREG_FEEDBACK_OPTION = 3;
    public static final int           FREG_CONTACTSUPPORT = 4;
    /**
     * Request code whose results onActivityResult forwards to the fragment visible in the main
     * container.
     */
    public static final int           ACTIVITY_RESULT_CHOOSER         = 1000;

    protected Toolbar                 mToolbar = null;
    protected QBU_MainFrameFragment   mMainFrameFragment = null;
    /**
     * Gate checked by relayoutActionMode; set only through enableRelayoutActionMode.
     */
    private boolean                   mRelayoutActionModeEnabled = false;
    /**
     * Each enable method clears the other mode's flag, so those methods leave at most one of the
     * two set; setIsSystemBarDimmedModeHasNaviBar writes its flag directly and clears nothing.
     */
    private boolean                   mIsSystemBarDimmedMode = false;
    private boolean                   mIsSystemBarDimmedModeHasNaviBar = false;

    protected boolean                 mAvoidPaddingControlOnToolbar = false;
    /**
     * Fragments whose activity-created callback has not arrived yet; emptying this list is what
     * triggers allFragmentsInitialized.
     */
    private List<QBU_BaseFragment>    mFragmentWatingInitialList = new ArrayList<>();
    /**
     * Holds inset sizes (left, top, right, bottom), not screen coordinates, and is replaced with a
     * new Rect on every insets pass.
     */
    protected Rect                    mSystemWindowRect = new Rect();
    /**
     * The insets last applied as toolbar margins, or null when none are applied;
     * applyFitSystemWindowOnViews compares it against mSystemWindowRect to skip repeated work.
     */
    protected Rect                    mAppliedWindowRect = null;

    /**
     * Told the applied inset rect with true when margins are applied, and null with false when
     * they are cleared.
     */
    public interface WindowInsectChangeListener {
        public void OnSystemWindowInsectChange(Rect rect, boolean isFrameOverlayMode);
    }
    /**
     * The helper that receives permission results; each firstCheckAllPermission that needs a check
     * replaces it, and onRequestPermissionsResult and onPermissionsDenied forward to whichever one
     * is current.
     */
    protected QBU_DynamicPermission     qbuDynamicPermission = null;

    /**
     * The layout must provide the qbu_tb_toolbar and qbu_fragment_main_container ids that
     * initBaseControl looks up.
     */
    @Override
    protected int getIdContentLayout()
    {
        return R.layout.qbu_main_frame_fragment_with_toolbar;
    }

    /**
     * Runs the base checks first, then fails with a toast and false if any required piece is
     * missing. The toolbar must become the support action bar before the main frame is looked up,
     * because later code reads mActionBar.
     */
    @Override
    protected boolean initBaseControl()
    {
        if(!super.initBaseControl())
            return false;

        // A non-null action bar here means the theme already supplied one, and AppCompat rejects
        // setSupportActionBar in that case.
        if(mActionBar!=null) {
            showToast("set theme for this activity: \"@style/qbu_DefaultTheme_With_Toolbar\"");
            return false;
        }

        mToolbar = (Toolbar)findViewById(R.id.qbu_tb_toolbar);
        if(mToolbar==null) {
            showToast("Fail to get toolbar control ( toolbar id: qbu_tb_toolbar )");
            return false;
        }

        // WindowInsets exists only from API 20, so the listener is installed only there.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH) {
                        int left = insets.getSystemWindowInsetLeft();
                        int top = insets.getSystemWindowInsetTop();
                        int right = insets.getSystemWindowInsetRight();
                        int bottom = insets.getSystemWindowInsetBottom();

                        // The new insets are applied as margins only when plain dimmed mode is on
                        // and the navigation-bar variant is off; in every other case any
                        // previously applied margins are cleared.
                        mSystemWindowRect = new Rect(left, top, right, bottom);
                        applyFitSystemWindowOnViews(!isSystemBarDimmedModeHasNaviBarEnabled() && isSystemBarDimmedModeEnabled());
                    }
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH) {
                        // Hands the insets to the view's own handling as well, so the decor view
                        // still consumes them; the insets are returned unchanged.
                        view.onApplyWindowInsets(insets);
                    }
                    return insets;
                }
            });
        }

        // A subclass can set mAvoidPaddingControlOnToolbar before this runs to keep the status-bar
        // padding off the toolbar.
        if(QCL_ScreenUtil.isStatusBarTranslucentEnabled(this)&&!mAvoidPaddingControlOnToolbar) {
            QCL_ScreenUtil.addPaddingForStatusBarHeight(this, mToolbar, true, QCL_ScreenUtil.getActionBarHeight(this));
        }

        setSupportActionBar(mToolbar);
        // Re-read after setSupportActionBar so mActionBar now wraps the toolbar rather than being
        // null.
        mActionBar = getSupportActionBar();
        mActionBar.setShowHideAnimationEnabled(true);

        mMainFrameFragment = (QBU_MainFrameFragment) getSupportFragmentManager().findFragmentById(R.id.qbu_fragment_main_container);
        if(mMainFrameFragment==null) {
            showToast("Fail to get main frame fragment ( fragment id: qbu_fragment_main_container )");
            return false;
        }
        // Back stack changes of the main frame's child fragments reach the overridable
        // onMainFrameFragmentBackStackChanged hook.
        mMainFrameFragment.getChildFragmentManager().addOnBackStackChangedListener
                (
                        new FragmentManager.OnBackStackChangedListener() {
                            public void onBackStackChanged() {
                                onMainFrameFragmentBackStackChanged(mMainFrameFragment);
                            }
                        }
                );
        // Registering the main frame sets this activity as its listener, so its activity-created
        // callback later drives allFragmentsInitialized.
        addFragmentToWaitingInitialList(mMainFrameFragment);
        return true;
    }
    @Override
    protected boolean initBase() {
        // Set before super.initBase(), so status bar translucency is already on for whatever the
        // base initialization does.
        if(wantStartBarTranslucent()&& QCL_AndroidVersion.isKitKatOrLater()) {
            QCL_ScreenUtil.enableStatusBarTranslucent(this, true);
        }
        return super.initBase();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Only chooser results are forwarded, and only when the visible main-container fragment is
        // a QBU_BaseFragment; other results stop at the base class.
        if ( requestCode == ACTIVITY_RESULT_CHOOSER){

            Fragment targetFraemnt = getVisibleFragmentFromMainContainer();

            if( targetFraemnt instanceof QBU_BaseFragment){
               ((QBU_BaseFragment) targetFraemnt).onActivityResult(requestCode,resultCode,data);
            }

        }
    }
    /**
     * Grants need no handling here; onRequestPermissionsResult gives results to the helper
     * directly.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        // Denials go on to the current helper only when one exists.
        if (qbuDynamicPermission != null) {
            qbuDynamicPermission.onPermissionsDenied(requestCode, list);
        }

    }

    /**
     * Same check with no completion callback.
     */
    public boolean firstCheckAllPermission(ArrayList<Integer> requestedPermissions) {
        return firstCheckAllPermission(requestedPermissions, null);
    }

    /**
     * Returns true only when an asynchronous check was started. With an empty or null list, or
     * when no check is needed, the callback gets true at once and the method returns false; for
     * example an empty list gives onRequestFinished(true) and returns false. An exception returns
     * false without calling the callback.
     */
    public boolean firstCheckAllPermission(ArrayList<Integer> requestedPermissions, final QBU_DynamicRequestAllPermissionResult result) {
        try {
            if (requestedPermissions == null || requestedPermissions.size() <= 0) {
                if (result != null) {
                    result.onRequestFinished(true);
                }
                return false;
            }
            if (QCL_CheckPermissionHelper.isNeedCheckAllPermission(this)) {
                // Replaces any earlier helper, so results of a previous pending request now reach
                // this one.
                qbuDynamicPermission = new QBU_DynamicPermission(this, new QBU_DynamicPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        if (result != null) {
                            result.onRequestFinished(true);

                        }
                    }

                    @Override
                    public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
                        if (result != null) {
                            result.onRequestFinished(false);
                        }
                    }
                });
                // The outcome arrives later through the helper callback above: true when granted,
                // false when any permission is denied.
                qbuDynamicPermission.checkPermission(requestedPermissions);
                return true;
            } else {
                if (result != null) {
                    result.onRequestFinished(true);
                }
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public QBU_DynamicPermission getQbuDynamicPermission() {
        return qbuDynamicPermission;
    }

    /**
     * An externally built helper installed here receives the results forwarded by
     * onRequestPermissionsResult.
     */
    public void setQbuDynamicPermission(QBU_DynamicPermission qbuDynamicPermission) {
        this.qbuDynamicPermission = qbuDynamicPermission;
    }

    /**
     * Feeds the raw result to EasyPermissions with the helper as its callbacks. Without a helper
     * only a debug toast appears and the result goes no further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (qbuDynamicPermission != null) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, qbuDynamicPermission);
        } else {
            DebugToast.show(this, "qbuDynamicPermission is null", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Back goes first to the main frame fragment, then to the subclass, and reaches the default
     * handling only if neither consumes it.
     */
    @Override
    public void onBackPressed() {
        if(mMainFrameFragment!=null&&mMainFrameFragment.processBackPressed())
            return;
        if(processBackPressed())
            return;
        super.onBackPressed();
    }
    /**
     * Rotation can move the navigation bar, so the right-side toolbar margin is reapplied, but
     * only in plain dimmed mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(!isSystemBarDimmedModeHasNaviBarEnabled()&&isSystemBarDimmedModeEnabled()) {
            QCL_ScreenUtil.setMarginForNavigationBarOnRightSide(this, mToolbar, true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The Up arrow follows the same back chain as the hardware back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each fragment's activity-created report takes it off the waiting list; the last one to
     * report triggers initialization.
     */
    @Override
    public void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState) {
        removeFragmentFromWaitingInitialList(fragment, savedInstanceState);
    }
    @Override
    public void onFragmentViewCreated(Fragment fragment, View root, Bundle savedInstanceState) {
    }
    /**
     * Null and duplicate fragments are ignored, so a fragment is never counted twice. Setting the
     * listener is what makes the fragment report back.
     */
    protected void addFragmentToWaitingInitialList(QBU_BaseFragment fragment) {
        if(fragment==null||mFragmentWatingInitialList.contains(fragment)) {
            return;
        }
        fragment.setOnFragmentListener(this);
        mFragmentWatingInitialList.add(fragment);
    }
    /**
     * Returns early if the fragment was not waiting, for example a second report, or if others are
     * still pending. With [A, B], removing A leaves one and returns; removing B empties the list
     * and fires allFragmentsInitialized.
     */
    protected void removeFragmentFromWaitingInitialList(Fragment fragment, Bundle savedInstanceState) {
        if(!mFragmentWatingInitialList.remove(fragment)) {
            return;
        }
        if(mFragmentWatingInitialList.size()>0) {
            return;
        }

        allFragmentsInitialized(savedInstanceState);
    }
    /**
     * The main frame gets its layout and container id from the overridable getters before the
     * subclass runs. If the subclass returns false, the activity shows a toast and finishes.
     */
    protected void allFragmentsInitialized(Bundle savedInstanceState){
        mMainFrameFragment.addViewToFragmentContainer(getIdMainContentLayout());
        mMainFrameFragment.setContainerViewId(getIdMainContainerView());
        if(!initMainFrameControl(savedInstanceState)) {
            showToast("Fail to init main frame control !!");
            finish();
        }
    }

    /**
     * Return false to abort startup; the activity then finishes.
     */
    abstract protected boolean initMainFrameControl(Bundle savedInstanceState);

    ////////////////////////////////////////////////////////////////////////////////////////
    //	public page / fragment operate function
    ////////////////////////////////////////////////////////////////////////////////////////

    public boolean addViewToParentFragment(QBU_ParentFragment parentFragment, int layoutId) {
        // Non-positive layout ids are rejected, so the -1 getter defaults never reach the parent
        // through this path.
        if (parentFragment == null || layoutId <= 0) {
            return false;
        }
        return parentFragment.addViewToFragmentContainer(layoutId);
    }
    public boolean removeViewFromParentFragment(QBU_ParentFragment parentFragment, View layoutView) {
        if (parentFragment == null || layoutView == null) {
            return false;
        }
        return parentFragment.removeViewFromFragmentContainer(layoutView);
    }
    public boolean removeAllViewsFromParentFragment(QBU_ParentFragment parentFragment) {
        if (parentFragment == null) {
            return false;
        }
        return parentFragment.removeAllViewsFromFragmentContainer();
    }
    /**
     * A null parent yields null here and 0 for the back stack count below, so callers need no null
     * check.
     */
    protected Fragment getVisibleFragmentFromParentFragment(QBU_ParentFragment parentFragment){
        return parentFragment==null?null:parentFragment.getVisibleChildFragment();
    }
    protected List<Fragment> getAllFragmentListFromParentFragment(QBU_ParentFragment parentFragment){
        return parentFragment==null?null:parentFragment.getAllChildFragmentList();
    }
    protected int getBackStackEntryCountFromParentFragment(QBU_ParentFragment parentFragment){
        return parentFragment==null?0:parentFragment.getChildFragmentBackStackEntryCount();
    }
    /**
     * The count check also covers a null parent, because a null parent counts as 0.
     */
    protected void popFragmentBackStackFromParentFragment(QBU_ParentFragment parentFragment){
        if(getBackStackEntryCountFromParentFragment(parentFragment)>0) {
            parentFragment.popChildFragmentBackStack();
        }
    }
    protected void popAllFragmentsBackStackFromParentFragment(QBU_ParentFragment parentFragment){
        if(parentFragment!=null) {
            parentFragment.popAllChildFragmentsBackStack();
        }
    }
    /**
     * These overloads only guard the parent; a null child fragment is passed on unchecked.
     */
    protected boolean addChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment fragment) {
        if(parentFragment==null) {
            return false;
        }
        return parentFragment.addChildFragment(fragment);
    }
    protected boolean addChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment fragment, boolean addToBackStack) {
        if(parentFragment==null) {
            return false;
        }
        return parentFragment.addChildFragment(fragment, addToBackStack);
    }
    protected boolean addChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment fragment, boolean addToBackStack, boolean allowStateLoss) {
        if(parentFragment==null) {
            return false;
        }
        return parentFragment.addChildFragment(fragment, addToBackStack, allowStateLoss);
    }
    protected boolean replaceChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment fragment) {
        if(parentFragment==null) {
            return false;
        }
        return parentFragment.replaceChildFragment(fragment);
    }
    protected boolean replaceChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment fragment, boolean addToBackStack) {
        if(parentFragment==null) {
            return false;
        }
        return parentFragment.replaceChildFragment(fragment, addToBackStack);
    }
    protected boolean replaceChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment fragment, boolean addToBackStack, boolean allowStateLoss) {
        if(parentFragment==null) {
            return false;
        }
        return parentFragment.replaceChildFragment(fragment, addToBackStack, allowStateLoss);
    }
    /**
     * Passes every transaction option through, including the target container resource id and
     * whether to run the transaction immediately.
     */
    protected boolean replaceChildFragmentToParentFragment(
            QBU_ParentFragment parentFragment, int resourceId, boolean allowStateLoss,
            Fragment childFragment, String fragmentTag, boolean addToBackStack, String backStackTag, boolean doFragmentTransitionNow
    ) {
        if(parentFragment==null) {
            return false;
        }
        return parentFragment.replaceChildFragment(resourceId, allowStateLoss, childFragment, fragmentTag, addToBackStack, backStackTag, doFragmentTransitionNow);
    }

/**
 * The main-container methods apply the generic helpers to mMainFrameFragment; before
 * initBaseControl sets it, they return false, null or 0 and change nothing.
 */
;    public boolean addViewToMainContainer(int layoutId){
        return addViewToParentFragment(mMainFrameFragment, layoutId);
    }
    public boolean removeViewFromMainContainer(View layoutView) {
        return removeViewFromParentFragment(mMainFrameFragment, layoutView);
    }
    public boolean removeAllViewsFromMainContainer() {
        return removeAllViewsFromParentFragment(mMainFrameFragment);
    }
    public Fragment getVisibleFragmentFromMainContainer(){
        return getVisibleFragmentFromParentFragment(mMainFrameFragment);
    }
    public List<Fragment> getAllFragmentListFromMainContainer(){
        return getAllFragmentListFromParentFragment(mMainFrameFragment);
    }
    public int getBackStackEntryCountFromMainContainer(){
        return getBackStackEntryCountFromParentFragment(mMainFrameFragment);
    }

    /**
     * Adds to the main container, optionally to the back stack, optionally allowing state loss.
     */
    public boolean addFragmentToMainContainer(Fragment fragment) {
        return addChildFragmentToParentFragment(mMainFrameFragment, fragment);
    }
    public boolean addFragmentToMainContainer(Fragment fragment, boolean addToBackStack) {
        return addChildFragmentToParentFragment(mMainFrameFragment, fragment, addToBackStack);
    }
    public boolean addFragmentToMainContainer(Fragment fragment, boolean addToBackStack, boolean allowStateLoss) {
        return addChildFragmentToParentFragment(mMainFrameFragment, fragment, addToBackStack, allowStateLoss);
    }

    /**
     * Replaces the visible main-container page; showFeedbackFragment uses this with the back stack
     * on.
     */
    public boolean replaceFragmentToMainContainer(Fragment fragment) {
        return replaceChildFragmentToParentFragment(mMainFrameFragment, fragment);
    }
    public boolean replaceFragmentToMainContainer(Fragment fragment, boolean addToBackStack) {
        return replaceChildFragmentToParentFragment(mMainFrameFragment, fragment, addToBackStack);
    }
    public boolean replaceFragmentToMainContainer(Fragment fragment, boolean addToBackStack, boolean allowStateLoss) {
        return replaceChildFragmentToParentFragment(mMainFrameFragment, fragment, addToBackStack, allowStateLoss);
    }
    public boolean replaceFragmentToMainContainer(
            int resourceId, boolean allowStateLoss,
            Fragment childFragment, String fragmentTag, boolean addToBackStack, String backStackTag, boolean doFragmentTransitionNow
    )
    {
        return replaceChildFragmentToParentFragment(
                mMainFrameFragment, resourceId, allowStateLoss,
                childFragment, fragmentTag, addToBackStack, backStackTag, doFragmentTransitionNow
        );
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    //	public overridable function
    ////////////////////////////////////////////////////////////////////////////////////////
    protected void onMainFrameFragmentBackStackChanged(Fragment mainFrameFragment){
    }
    /**
     * Return true to consume back after the main frame declines it; return false to let the
     * default handling run.
     */
    abstract protected boolean processBackPressed();
    ////////////////////////////////////////////////////////////////////////////////////////
    //	public getter / setter
    ////////////////////////////////////////////////////////////////////////////////////////

    private static final int DELAYTIME_RELAYOUT_ACTION_MODE = 500;
    /**
     * The default relayout waits 500 ms; toolbar layout changes use 50 ms.
     */
    private static final int DELAYTIME_RELAYOUT_ACTION_MODE_SHORT = 50;
    private static final int MSG_RELAYOUT_ACTION_MODE = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * relayout runs on that thread.
     */
    private Handler mToolbarMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RELAYOUT_ACTION_MODE:
                    resetActionModelayout();
                    break;
            }
        }
    };
    /**
     * Debounced: each call removes the pending message before posting a new one. Calls at 0 ms and
     * 30 ms with a 50 ms delay give one resetActionModelayout at about 80 ms.
     */
    public void relayoutActionMode() {
        relayoutActionMode(DELAYTIME_RELAYOUT_ACTION_MODE);
    }
    public void relayoutActionMode(long delayMillis) {
        if(!isRelayoutActionModeEnabled()) {
            return;
        }
        mToolbarMsgHandler.removeMessages(MSG_RELAYOUT_ACTION_MODE);
        mToolbarMsgHandler.sendEmptyMessageDelayed(MSG_RELAYOUT_ACTION_MODE, delayMillis);
    }

    /**
     * Makes the action-mode bar the toolbar's size and shifts it by the applied left inset, or by
     * 0 when none is applied; this happens only in plain dimmed mode. The margin cast requires the
     * bar's layout params to support margins.
     */
    private void resetActionModelayout() {
        if (mToolbar == null)
            return;

        View actionModeBar = findViewById(R.id.action_mode_bar);
        if (actionModeBar != null && mIsSystemBarDimmedMode) {
            int leftMargin = mAppliedWindowRect != null ? mAppliedWindowRect.left : 0;
            ViewGroup.LayoutParams actionModeBarParams = actionModeBar.getLayoutParams();
            actionModeBarParams.width = mToolbar.getWidth();
            actionModeBarParams.height = mToolbar.getHeight();
            ((ViewGroup.MarginLayoutParams) actionModeBarParams).leftMargin = leftMargin;
            actionModeBar.setLayoutParams(actionModeBarParams);
        }
    }
    /**
     * The flag is stored even when the toolbar is a plain Toolbar; only a QBU_ToolbarView gets the
     * layout listener. That listener schedules a short-delay relayout on every toolbar layout
     * change.
     */
    public void enableRelayoutActionMode(boolean enable){
        mRelayoutActionModeEnabled = enable;
        if(!(mToolbar instanceof QBU_ToolbarView)) {
            return;
        }
        if(!enable) {
            ((QBU_ToolbarView)mToolbar).setOnLayoutChangedListener(null);
        } else {
            ((QBU_ToolbarView)mToolbar).setOnLayoutChangedListener(new QBU_ToolbarView.OnLayoutChangedListener() {
                @Override
                public void onLayoutChanged(int left, int top, int right, int bottom) {
                    relayoutActionMode(DELAYTIME_RELAYOUT_ACTION_MODE_SHORT);
                }
            });
        }
    }
    public boolean isRelayoutActionModeEnabled(){
        return mRelayoutActionModeEnabled;
    }
    /**
     * Overlay means the main frame view has no BELOW rule, so it starts under the toolbar instead
     * of beneath it; getRules holds 0 for unset verbs. It requires mMainFrameFragment and a
     * RelativeLayout parent.
     */
    public boolean isActionBarOverlayEnabled() {
        View mainFrameView = mMainFrameFragment.getFragmentView();
        if(mainFrameView==null) {
            return false;
        }
        int rules[] = ((RelativeLayout.LayoutParams) mainFrameView.getLayoutParams()).getRules();
        if(rules==null) {
            return false;
        }
        return rules[RelativeLayout.BELOW]<=0;
    }
    /**
     * Returns true when already in the wanted state or after changing it, and false only when the
     * fragment view is missing. Enabling drops BELOW and aligns the view to the parent top;
     * disabling places it below the toolbar again. Layout param failures are printed and still
     * return true.
     */
    public boolean enableActionBarOverlay(boolean enable) {
        if(isActionBarOverlayEnabled()==enable) {
            return true;
        }
        View mainFrameView = mMainFrameFragment.getFragmentView();
        if(mainFrameView==null) {
            return false;
        }
        try {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainFrameView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, enable ? 0 : R.id.qbu_tb_toolbar);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, enable ? RelativeLayout.ALIGN_PARENT_TOP : 0);
            mainFrameView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    public boolean isSystemBarDimmedModeEnabled()
    {
        return mIsSystemBarDimmedMode;
    }
    public boolean isSystemBarDimmedModeHasNaviBarEnabled()
    {
        return mIsSystemBarDimmedModeHasNaviBar;
    }
    public void setIsSystemBarDimmedModeHasNaviBar(boolean isEnable)
    {
        mIsSystemBarDimmedModeHasNaviBar = isEnable;
    }
    /**
     * When disabling, fullscreen is left and margins cleared while the flag is still true, because
     * fullscreenOnSystemBarDimmedMode does nothing once the flag is off. The flags are stored even
     * when the platform cannot overlay the system bars, and the method returns right after.
     */
    public boolean enableSystemBarDimmedMode(boolean isEnable) {
        if(mIsSystemBarDimmedMode==isEnable) {
            return true;
        }
        if(!isEnable) { // --> dimmed mode disable, full screen mode will be disable.
            // cancel full screen mode first
            fullscreenOnSystemBarDimmedMode(false);
            applyFitSystemWindowOnViews(false);
        }
        mIsSystemBarDimmedMode = isEnable;
        mIsSystemBarDimmedModeHasNaviBar = false;

        if(!QCL_ScreenUtil.canOverlaySystemBar()) {
            // if can not use dimmed mode apis, just return ...
            return true;
        }

        QCL_ScreenUtil.enableSystemBarDimmedMode(this, isEnable);
        enableActionBarOverlay(isEnable);
        // A translucent toolbar color pairs with the overlay so content shows beneath it.
        mToolbar.setBackgroundResource(isEnable ? R.color.qbu_ActionBarTranslucentColor : R.color.qbu_ActionBarColor);
        if(!QCL_ScreenUtil.canSystemBarBeTranslucent()) {
            QCL_ScreenUtil.addPaddingForStatusBarHeight(this, mToolbar, isEnable, QCL_ScreenUtil.getActionBarHeight(this));
        } else {
            // When wantStartBarTranslucent is true the status bar stays translucent from initBase,
            // so it is left alone here.
            if(!wantStartBarTranslucent()) {
                QCL_ScreenUtil.enableStatusBarTranslucent(this, isEnable);
            }
            QCL_ScreenUtil.enableNavigationBarTranslucent(this, isEnable);
        }
        return true;
    }
    /**
     * Mirrors enableSystemBarDimmedMode, except the navigation bar is never made translucent and
     * the overlay flag is switched for this variant.
     */
    public boolean enableSystemBarDimmedModeHasNaviBar(boolean isEnable)
    {
        if(mIsSystemBarDimmedModeHasNaviBar==isEnable) {
            return true;
        }
        if(!isEnable) { // --> dimmed mode disable, full screen mode will be disable.
            // cancel full screen mode first
            fullscreenOnSystemBarDimmedModeHasNaviBar(false);
            applyFitSystemWindowOnViews(false);
        }
        mIsSystemBarDimmedMode = false;
        mIsSystemBarDimmedModeHasNaviBar = isEnable;

        if(!QCL_ScreenUtil.canOverlaySystemBar()) {
            // if can not use dimmed mode apis, just return ...
            return true;
        }

        QCL_ScreenUtil.enableSystemBarDimmedModeHasNaviBar(this, isEnable);
        enableActionBarOverlay(isEnable);
        mToolbar.setBackgroundResource(isEnable ? R.color.qbu_ActionBarTranslucentColor : R.color.qbu_ActionBarColor);

        if(!QCL_ScreenUtil.canSystemBarBeTranslucent()) {
            QCL_ScreenUtil.addPaddingForStatusBarHeight(this, mToolbar, isEnable, QCL_ScreenUtil.getActionBarHeight(this));
        } else {
            if(!wantStartBarTranslucent()) {
                QCL_ScreenUtil.enableStatusBarTranslucent(this, isEnable);
            }
            QCL_ScreenUtil.enableNavigationBarTranslucent(this, false);
        }
        return true;
    }
    /**
     * Does nothing and returns false unless plain dimmed mode is on. The condition is true only
     * when the toolbar's visibility does not already match the target: with isEnable true and a
     * VISIBLE toolbar it slides out, becomes GONE and returns true. A GONE toolbar returns false,
     * and an INVISIBLE toolbar is never changed for either value.
     */
    public boolean fullscreenOnSystemBarDimmedMode(boolean isEnable) {
        if(!isSystemBarDimmedModeEnabled()) {
            return false;
        }
        if(QCL_ScreenUtil.canOverlaySystemBar()) {
            QCL_ScreenUtil.fullscreenOnSystemBarDimmedMode(this, isEnable);
        } else {
            QCL_ScreenUtil.enableFullScreen(this, isEnable);
        }
        if(mToolbar.getVisibility()==View.VISIBLE!=!isEnable&&mToolbar.getVisibility()==View.GONE!=isEnable) { // xor
            mToolbar.startAnimation(
                AnimationUtils.loadAnimation(this, isEnable ?
                        R.anim.slide_out_top :
                        R.anim.slide_in_bottom
                )
            );
            mToolbar.setVisibility(isEnable ? View.GONE : View.VISIBLE);
            return true;
        }
        return false;
    }
    /**
     * Same as fullscreenOnSystemBarDimmedMode but gated on the navigation-bar variant flag.
     */
    public boolean fullscreenOnSystemBarDimmedModeHasNaviBar(boolean isEnable)
    {
        if(!isSystemBarDimmedModeHasNaviBarEnabled()) {
            return false;
        }
        if(QCL_ScreenUtil.canOverlaySystemBar()) {
            QCL_ScreenUtil.fullscreenOnSystemBarDimmedModeHasNaviBar(this, isEnable);
        } else {
            QCL_ScreenUtil.enableFullScreen(this, isEnable);
        }
        if(mToolbar.getVisibility()==View.VISIBLE!=!isEnable&&mToolbar.getVisibility()==View.GONE!=isEnable) { // xor
            mToolbar.startAnimation(
                    AnimationUtils.loadAnimation(this, isEnable ?
                            R.anim.slide_out_top :
                            R.anim.slide_in_bottom
                    )
            );
            mToolbar.setVisibility(isEnable ? View.GONE : View.VISIBLE);
            return true;
        }
        return false;
    }
    /**
     * Read from a boolean resource, so it follows the resource qualifiers of the current
     * configuration.
     */
    public boolean isDeviceLargeScreen() {
        return getResources().getBoolean(R.bool.qbu_large_screen);
    }
    /**
     * The matching sources open the feedback editor in the main container with the back stack on,
     * so back returns to the previous page; any other value does nothing.
     */
    public void showFeedbackFragment(int source){
        switch (source)
        {
            case FREG_CONTACTSUPPORT:
            case FREG_SUGGESTION:
            case FREG_FEEDBACK:
            {
                QBU_FeedbackEditFragment fbEditFrag = new QBU_FeedbackEditFragment();

                fbEditFrag.setIsGoToFeedback(true);
                replaceFragmentToMainContainer(fbEditFrag,true);

            }
            break;
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Forwarded only once the main frame exists; earlier calls are dropped.
     */
    public void setHomeAsUpAtZeroStack(boolean showHomeAsUpAtZeroStack) {
        if(mMainFrameFragment!=null) {
            mMainFrameFragment.setHomeAsUpAtZeroStack(showHomeAsUpAtZeroStack);
        }
    }

    /**
     * Apply only acts when the insets differ from the last applied set (Rect.equals compares all
     * four sides). It keeps the same Rect object, which stays correct because the insets listener
     * assigns a new Rect rather than changing it. Clear only acts if something was applied, then
     * resets the margins to 0 and notifies with null.
     */
    private void applyFitSystemWindowOnViews(boolean isFitSystemWindow) {
        if(isFitSystemWindow) {
            if(mAppliedWindowRect==null||!mAppliedWindowRect.equals(mSystemWindowRect)) {
                mAppliedWindowRect = mSystemWindowRect;
                QCL_ScreenUtil.setMarginForNavigationBarOnLeftRight(this, mToolbar, isFitSystemWindow, mAppliedWindowRect.left, mAppliedWindowRect.right);
                if(mFitListener!=null) {
                    mFitListener.OnSystemWindowInsectChange(mAppliedWindowRect, isFitSystemWindow);
                }
            }
        } else {
            if(mAppliedWindowRect!=null) {
                mAppliedWindowRect = null;
                QCL_ScreenUtil.setMarginForNavigationBarOnLeftRight(this, mToolbar, false, 0, 0);
                if(mFitListener!=null) {
                    mFitListener.OnSystemWindowInsectChange(null, false);
                }
            }
        }
    }

    /**
     * A single listener; setting a new one replaces the old.
     */
    protected WindowInsectChangeListener mFitListener;
    public void setWindowInsectChangeListener(WindowInsectChangeListener listener) {
        mFitListener = listener;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    //	private / protected necessary function
    ///////////////////////////////////////////////////////////////////////////////////////
    protected int getIdMainContainerView(){
        // MUST be overrided if you have to load a child fragment to main frame by adding layout
        // return container view id for inside specific child fragment
        return -1;
    }
    /**
     * The -1 default goes straight to the main frame in allFragmentsInitialized, bypassing the
     * positive-id check in addViewToParentFragment.
     */
    protected int getIdMainContentLayout(){
        // MUST be overrided if you have to load a child fragment to main frame by adding layout
        // return layout id for inside specific child fragment
        return -1;
    }
    /**
     * Default true: the status bar is made translucent in initBase, and the dimmed-mode methods
     * then leave status bar translucency alone.
     */
    public boolean wantStartBarTranslucent()
    {
        return true;
    }

}
