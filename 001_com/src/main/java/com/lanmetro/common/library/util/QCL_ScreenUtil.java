/*
 * Static Android helpers that measure the screen and the system bars, and that change window
 * flags, system UI visibility, padding and margins so content fits around the status and
 * navigation bars. Sizes come from DisplayMetrics, from the display's raw or real size read by
 * reflection, and from system dimen resources looked up by name. The layout helpers first check
 * the OS version through QCL_AndroidVersion and the device through QCL_AndroidDevice, then rewrite
 * a view's layout params. Apart from a constant log tag the class keeps no state, so its methods
 * can be called in any order. Many methods return false without acting when an argument is null or
 * a version check fails.
 */
package com.lanmetro.common.library.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MarginLayoutParamsCompat;

import com.lanmetro.common.library.R;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class QCL_ScreenUtil {
    private static final String TAG = "QCL_ScreenUtil";

    /**
     * 獲取螢幕寬度
     */
    public static int getScreenWidth(Activity activity) {
        // -1 marks a null activity and cannot be a real width.
        if (activity == null)
            return -1;
        int mScreenWidth = 0;
        // The display is kept for the reflective calls below.
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The metrics width is the fallback result: it stays if both branches are skipped or if
        // reflection throws, and it can be smaller than the full screen.
        mScreenWidth = displayMetrics.widthPixels;
        // The height is computed but not returned; the body is shared with getScreenHeight.
        int mScreenHeight = displayMetrics.heightPixels;

        // includes window decorations (statusbar bar/menu bar)
        if (QCL_AndroidVersion.isICSOrLater() && !QCL_AndroidVersion.isJellyBeanMR1OrLater()) {
            // From ICS up to before JB MR1, the raw size getters are looked up by reflection. Any
            // exception is swallowed and leaves the metrics values in place.
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                mScreenWidth = (Integer) mGetRawW.invoke(display);
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                mScreenHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception ignored) {
            }
        } else if (QCL_AndroidVersion.isJellyBeanMR1OrLater()) {//includes window decorations (statusbar bar/menu bar)
            // From JB MR1 on, getRealSize fills a Point with the full display size. For example,
            // if the metrics give 1080x1794 and the real size is 1080x1920, the width returned is
            // 1080.
            try {
                Point realSize = new Point();
                Method myUserMethod = Display.class.getMethod("getRealSize", Point.class);
                myUserMethod.invoke(display, realSize);
                mScreenWidth = realSize.x;
                mScreenHeight = realSize.y;
            } catch (Exception ignored) {
            }
        }

        // Before ICS neither branch runs, so the plain metrics width comes back.
        return mScreenWidth;
    }

    /**
     * 獲取螢幕高度
     */
    public static int getScreenHeight(Activity activity) {
        // Same -1 sentinel as getScreenWidth.
        if (activity == null)
            return -1;
        int mScreenWidth = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mScreenWidth = displayMetrics.widthPixels;
        // This is the fallback height, kept when reflection fails or no branch applies.
        int mScreenHeight = displayMetrics.heightPixels;

        // includes window decorations (statusbar bar/menu bar)
        if (QCL_AndroidVersion.isICSOrLater() && !QCL_AndroidVersion.isJellyBeanMR1OrLater()) {
            try {
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                mScreenWidth = (Integer) mGetRawW.invoke(display);
                mScreenHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception ignored) {
            }
        } else if (QCL_AndroidVersion.isJellyBeanMR1OrLater()) {//includes window decorations (statusbar bar/menu bar)
            try {
                Point realSize = new Point();
                Method myUserMethod = Display.class.getMethod("getRealSize", Point.class);
                myUserMethod.invoke(display, realSize);
                // With metrics of 1080x1794 and a real size of 1080x1920, the height becomes 1920,
                // which includes the bar area.
                mScreenWidth = realSize.x;
                mScreenHeight = realSize.y;
            } catch (Exception ignored) {
            }
        }

        return mScreenHeight;
    }

    /**
     * Returns {width, height} from the metrics alone, with no raw or real size correction, so the
     * values can differ from getScreenWidth/getScreenHeight.
     */
    public static int[] getScreenSize(WindowManager windowManager) {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * Estimates the diagonal in inches in two ways and returns the larger.
     */
    public static double getScreenInch(WindowManager windowManager) {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // xdpi and ydpi are the physical dots per inch on each axis, so this division is done in
        // floating point.
        double width = dm.widthPixels / dm.xdpi;
        double height = dm.heightPixels / dm.ydpi;
        double screenInches = Math.sqrt(Math.pow(width, 2.0) + Math.pow(height, 2.0));

        // widthPixels and densityDpi are both ints, so each side is cut to whole inches before
        // squaring. For example, 1080/480 gives 2 and 1920/480 gives 4, so the result is
        // sqrt(4+16), about 4.47.
        double tempInches = Math.sqrt(Math.pow(dm.widthPixels / dm.densityDpi, 2.0) + Math.pow(dm.heightPixels / dm.densityDpi, 2.0));
        // On a tie, tempInches is returned, which has the same value.
        if (screenInches > tempInches) {
            return screenInches;
        }
        return tempInches;
    }

    /**
     * 隱藏軟鍵盤
     */
    public static void hideSoftInput(Context context, IBinder windowToken) {
        // The context must not be null, since getSystemService is called on it directly.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isAcceptingText reports whether a text editor is currently connected to the input
        // method, and this is used as the test for a visible keyboard.
        boolean isSoftKeyboardShown = imm.isAcceptingText();
        if (isSoftKeyboardShown) {
            DebugLog.log("Software Keyboard was shown");
            // Flag 0 hides the keyboard with no extra conditions.
            imm.hideSoftInputFromWindow(windowToken, 0);
        } else {
            DebugLog.log("Software Keyboard was not shown");
        }
    }

    /**
     * 判斷顯示模式
     */
    public static boolean isLandscapeMode(Activity mActivity) {
        // A null activity is reported as portrait.
        if (mActivity == null)
            return false;
        boolean result = false;
        // Display screen settings
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Get the screen resolution
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        // judge display mode, true is landscape mode, false is portrait mode
        if (widthPixels > heightPixels)
        {
            result = true;
        }
        return result;
    }

    /**
     * 判斷顯示模式
     */
    public static boolean isLandscapeMode(Context context){
        // Unlike the Activity overload, this one reads the configured orientation instead of
        // comparing pixel sizes, so a square or undefined orientation gives false.
        Configuration configuration = context.getResources().getConfiguration();

        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean canSystemBarBeTranslucent() {
        // Translucent system bars depend on KitKat or later.
        return QCL_AndroidVersion.isKitKatOrLater();
    }

    public static boolean isStatusBarTranslucentEnabled(Activity activity) {
        if(activity == null || !QCL_AndroidVersion.isKitKatOrLater()) {
            return false;
        }
        int flags = activity.getWindow().getAttributes().flags;
        // Bitmask test of the window's attribute flags: any set bit of FLAG_TRANSLUCENT_STATUS
        // makes the result true.
        return (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    public static boolean enableStatusBarTranslucent(Activity activity, boolean enable) {
        // Returning false means nothing changed; true means the flag was added or cleared.
        if(activity == null || !QCL_AndroidVersion.isKitKatOrLater()) {
            return false;
        }
        if(enable) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        return true;
    }

    public static boolean isNavigationBarTranslucentEnabled(Activity activity) {
        if(activity == null || !QCL_AndroidVersion.isKitKatOrLater()) {
            return false;
        }
        int flags = activity.getWindow().getAttributes().flags;
        // Same bitmask test as the status bar check, using the navigation flag.
        return (flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0;
    }

    public static boolean enableNavigationBarTranslucent(Activity activity, boolean enable) {
        if(activity == null || !QCL_AndroidVersion.isKitKatOrLater()) {
            return false;
        }
        if(enable) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        return true;
    }

    /**
     * 獲取狀態列高度
     */
    public static int getStatusBarHeight(Context context)
    {
        // getIdentifier returns 0 when the system has no such dimen, so the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int resultHeight = 0;

        if (resourceId > 0) {
            try {
                // getDimensionPixelSize converts the dimen to whole pixels for the current
                // density.
                resultHeight = context.getResources().getDimensionPixelSize(resourceId);
            } catch (Resources.NotFoundException exception) {
                exception.printStackTrace();
            }
        }
        return resultHeight;
    }

    /**
     * 獲取 ActionBar 高度
     */
    public static int getActionBarHeight(Context context) {
        TypedArray actionbarSizeTypedArray = null;
        int actionHeight = 0;
        try {
            // The library's own actionBarSize attribute is tried first. The framework attribute is
            // used only if this call throws, and an exception from the fallback is not caught.
            actionbarSizeTypedArray = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        } catch (Exception e) {
            DebugLog.log(e);
            actionbarSizeTypedArray = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        }
        if(actionbarSizeTypedArray == null) {
            return 0;
        }
        try {
            // getDimension returns the default 0 when the theme lacks the attribute, and the int
            // cast drops any fraction, so 56.7 becomes 56.
            actionHeight = (int) actionbarSizeTypedArray.getDimension(0, 0);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // The TypedArray is recycled only after reading and must not be used afterwards.
        actionbarSizeTypedArray.recycle();
        return actionHeight;
    }

    /**
     * 獲取導覽列高度
     */
    public static int getNavigationBarHeight(Context context, boolean isPortraitMode) {
        // Portrait and landscape use different system dimen names for the bar height.
        String RESOURCE_NAVIGATION_BAR_HEIGHT = isPortraitMode ? "navigation_bar_height" : "navigation_bar_height_landscape";
        int resourceId = context.getResources().getIdentifier(RESOURCE_NAVIGATION_BAR_HEIGHT, "dimen", "android");
        int resultHeight = 0;

        if (resourceId > 0) {
            try {
                resultHeight = context.getResources().getDimensionPixelSize(resourceId);
            } catch (Resources.NotFoundException exception) {
                exception.printStackTrace();
            }
        }
        return resultHeight;
    }

    public static int getNavigationBarWidth(Context context) {
        // This dimen is the bar's width when it sits at the side of the screen.
        int resourceId = context.getResources().getIdentifier("navigation_bar_width", "dimen", "android");
        int resultWidth = 0;

        if (resourceId > 0) {
            try {
                resultWidth = context.getResources().getDimensionPixelSize(resourceId);
            } catch (Resources.NotFoundException exception) {
                exception.printStackTrace();
            }
        }
        return resultWidth;
    }

    public static boolean isNavigationBarOnRightSide(Activity activity) {
        // Gives true only when a navigation bar exists, the activity is wider than tall, and
        // QCL_AndroidDevice.isTable says no. All three checks must pass.
        if(!QCL_AndroidDevice.hasNavigationBar(activity)) {
            return false;
        }
        // The activity argument selects the pixel-comparing isLandscapeMode overload.
        if(!isLandscapeMode(activity)) {
            return false;
        }
        if(QCL_AndroidDevice.isTable(activity)) {
            return false;
        }
        return true;
    }


    /**
     * Set padding for gives view top (use Indicates whether to apply the system bar)
     * @return success or not
     */
    public static boolean addPaddingForStatusBarHeight(Context context, ViewGroup view, boolean useSystemBar) {
        // -1 means the view height is left unchanged.
        return addPaddingForStatusBarHeight(context, view, useSystemBar, -1);
    }

    /**
     * Set padding for gives view top (use Indicates whether to apply the system bar), if you need change view height please use resizeHeight parameter
     * @return success or not
     */
    public static boolean addPaddingForStatusBarHeight(Context context, ViewGroup view, boolean useSystemBar, int resizeHeight) {
        // The view must already have layout params when resizeHeight > 0, because lp.height is
        // written directly.
        if(context == null || view == null) {
            return false;
        }
        int statusBarHeight = getStatusBarHeight(context);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if(resizeHeight > 0) {
            // Example: resizeHeight 56 and a status bar of 24 with useSystemBar give a height of
            // 80.
            int newHeightWithSystemBarHeight = resizeHeight + (useSystemBar ? statusBarHeight : 0);
            lp.height = newHeightWithSystemBarHeight;
            view.setLayoutParams(lp);
        }
        // The top padding is replaced, not added to. With useSystemBar false it becomes 0, and any
        // earlier top padding is dropped.
        view.setPadding(view.getPaddingLeft(), (useSystemBar ? statusBarHeight : 0), view.getPaddingRight(), view.getPaddingBottom());
        return true;
    }

    public static boolean setMarginForNavigationBarOnRightSide(Activity activity, ViewGroup view, boolean useSystemBar) {
        // A margin of 0 clears the end margin unless the landscape case below applies.
        return setMarginForNavigationBarOnRightSide(activity, view, useSystemBar, 0);
    }

    public static boolean setMarginForNavigationBarOnRightSide(Activity activity, ViewGroup view, boolean useSystemBar, int rightSideMargin) {
        if(activity == null || view == null) {
            return false;
        }
        // Every check must pass. Each early false leaves the view untouched.
        if(!canOverlaySystemBar()) {
            return false;
        }
        if(!QCL_AndroidDevice.hasNavigationBar(activity)) {
            return false;
        }
        if(QCL_AndroidDevice.isTable(activity)) { // only change phone
            return false;
        }
        // The view's params must be MarginLayoutParams, or the cast throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int newMarginBottom = rightSideMargin;
        // In landscape with useSystemBar, the navigation bar width replaces rightSideMargin as the
        // end margin.
        if(useSystemBar && isLandscapeMode(activity)) {
            newMarginBottom = getNavigationBarWidth(activity);
        }
        // The compat helper sets the end margin, which in a right-to-left layout is the left side.
        MarginLayoutParamsCompat.setMarginEnd(lp, newMarginBottom);
        view.setLayoutParams(lp);
        return true;
    }

    @TargetApi(21)
    public static boolean setMarginForNavigationBarOnLeftRight(Activity activity, ViewGroup view, boolean useSystemBar, int leftMargin, int rightMargin) {
        if(activity == null || view == null) {
            return false;
        }
        if(!canOverlaySystemBar()) {
            return false;
        }
        if(!QCL_AndroidDevice.hasNavigationBar(activity)) {
            return false;
        }
        if(QCL_AndroidDevice.isTable(activity)) { // only change phone
            return false;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // With useSystemBar false, both start and end margins are reset to 0 and the given values
        // are ignored.
        MarginLayoutParamsCompat.setMarginStart(lp, useSystemBar ? leftMargin : 0);
        MarginLayoutParamsCompat.setMarginEnd(lp, useSystemBar ? rightMargin: 0);
        view.setLayoutParams(lp);
        return true;
    }

    public static boolean changeMarginRightBottomForNavigationBar(Activity activity, ViewGroup view) {
        return changeMarginRightBottomForNavigationBar(activity, view, 0, 0);
    }

    public static boolean changeMarginRightBottomForNavigationBar(Activity activity, ViewGroup view, int marginRight, int marginBottom) {
        if(activity == null || view == null) {
            return false;
        }
        if(!canOverlaySystemBar()) {
            return false;
        }
        if(!QCL_AndroidDevice.hasNavigationBar(activity)) {
            return false;
        }
        // Same MarginLayoutParams requirement as above. This method writes rightMargin and
        // bottomMargin directly, not start and end.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        boolean isLandscapeMode = isLandscapeMode(activity);
        // Tablets in any orientation and phones in portrait get the bar height as the bottom
        // margin. A tablet in landscape reads the landscape height dimen because !isLandscapeMode
        // is false.
        if(QCL_AndroidDevice.isTable(activity) || !isLandscapeMode) { // table or phone in portrait mode
            lp.rightMargin = marginRight;
            lp.bottomMargin = getNavigationBarHeight(activity, !isLandscapeMode);
        } else { // phone on the right side (on the landscape mode)
            // A phone in landscape gets the bar width as its right margin, and marginBottom is
            // used as given.
            lp.rightMargin = getNavigationBarWidth(activity);
            lp.bottomMargin = marginBottom;
        }
        view.setLayoutParams(lp);
        return true;
    }

    public static boolean isFullScreen(Activity activity) {
        // Below KitKat this reports false even if FLAG_FULLSCREEN is set, but enableFullScreen has
        // no version check.
        if(activity == null || !QCL_AndroidVersion.isKitKatOrLater()) {
            return false;
        }
        int flags = activity.getWindow().getAttributes().flags;
        return (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    public static boolean enableFullScreen(Activity activity, boolean fullScreen) {
        if(activity == null) {
            return false;
        }
        if(fullScreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        return true;
    }

    /**
     * if on this OS version you can overlay system bar
     */
    public static boolean canOverlaySystemBar() {
        // All the system UI visibility helpers below rely on this JB gate.
        return QCL_AndroidVersion.isJellyBeanOrLater();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean enableSystemBarDimmedMode(Activity activity, boolean dimmed) {
        if(activity == null || !canOverlaySystemBar()) { // on JB Version can change system dimmed mode
            return false;
        }
        // setSystemUiVisibility replaces the whole flag set. Dimmed lays content out under both
        // the status and navigation bars while they stay visible. Otherwise only LAYOUT_STABLE
        // stays, so content sits within the bars. LAYOUT_STABLE keeps the reported insets steady
        // as the bars change.
        int dimmed_mode = dimmed ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        activity.getWindow().getDecorView().setSystemUiVisibility(dimmed_mode);
        return true;
    }

    /**
     * for some tabs has navigation bar, use this function
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean enableSystemBarDimmedModeHasNaviBar(Activity activity, boolean dimmed) {
        if(activity == null || !canOverlaySystemBar()) { // on JB Version can change system dimmed mode
            return false;
        }
        // Differs from enableSystemBarDimmedMode only by leaving out LAYOUT_HIDE_NAVIGATION, so
        // content extends under the status bar but stays above the navigation bar.
        int dimmed_mode = dimmed ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        activity.getWindow().getDecorView().setSystemUiVisibility(dimmed_mode);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean fullscreenOnSystemBarDimmedMode(Activity activity, boolean fullscreen) {
        if(activity == null || !canOverlaySystemBar()) { // on JB Version can change system dimmed mode
            return false;
        }
        // Fullscreen hides the status and navigation bars and dims what remains. On KitKat and
        // later IMMERSIVE is added, so the bars stay hidden until the user swipes. Non-fullscreen
        // contributes 0.
        int fullscreen_mode = fullscreen ? (View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | (QCL_AndroidVersion.isKitKatOrLater() ? View.SYSTEM_UI_FLAG_IMMERSIVE : 0)) : 0;
        // The layout flags are always OR'ed in, so the content keeps the same layout whether the
        // bars are shown or hidden.
        activity.getWindow().getDecorView().setSystemUiVisibility(fullscreen_mode | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static boolean fullscreenOnSystemBarDimmedModeHasNaviBar(Activity activity, boolean fullscreen) {
        if(activity == null || !canOverlaySystemBar()) { // on JB Version can change system dimmed mode
            return false;
        }
        int fullscreen_mode = fullscreen ? (View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | (QCL_AndroidVersion.isKitKatOrLater() ? View.SYSTEM_UI_FLAG_IMMERSIVE : 0)) : 0;
        // Same as fullscreenOnSystemBarDimmedMode without LAYOUT_HIDE_NAVIGATION, so the layout
        // keeps room for the navigation bar.
        activity.getWindow().getDecorView().setSystemUiVisibility(fullscreen_mode | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        return true;
    }

    public static int getScreenLayoutSize(Context context)
    {
        // Masking keeps only the size bits of screenLayout. The raw value is returned after
        // logging, and it is SCREENLAYOUT_SIZE_UNDEFINED when no size matches.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (size) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                DebugLog.log("QCL_ScreenUtil - Screen layout size is xlarge");
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                DebugLog.log("QCL_ScreenUtil - Screen layout size is large");
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                DebugLog.log("QCL_ScreenUtil - Screen layout size is normal");
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                DebugLog.log("QCL_ScreenUtil - Screen layout size is small");
                break;
            default:
                DebugLog.log("QCL_ScreenUtil - Screen layout size is undefined");
        }
        return size;
    }

    /**
     * Finds the navigation button by temporarily giving it a content description and searching for
     * views with that text. The toolbar must not be null.
     */
    public static View getToolbarNavigationIcon(Toolbar toolbar) {
        //check if contentDescription previously was set
        boolean hadContentDescription = !TextUtils.isEmpty(toolbar.getNavigationContentDescription());
        // When no description exists, "navigationIcon" is used as a temporary marker. Otherwise
        // the existing description is searched for.
        String contentDescription = !hadContentDescription ? "navigationIcon" : String.valueOf(toolbar.getNavigationContentDescription());
        toolbar.setNavigationContentDescription(contentDescription);
        ArrayList potentialViews = new ArrayList();
        //find the views whose content description matches
        toolbar.findViewsWithText(potentialViews, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        //take the first match, if any
        View navIcon = null;
        // Only the first match is taken; the order follows the view tree.
        if (potentialViews.size() > 0){
            navIcon = (View)potentialViews.get(0);
        }
        //clean up, set default state as it was before
        if (!hadContentDescription) {
            // The temporary marker is cleared before returning, which restores the toolbar's
            // earlier state.
            toolbar.setNavigationContentDescription(null);
            return navIcon;
        }
        // Loop through all the child views of Toolbar to fetch information about <ImageButton></ImageButton>
        int childCount = toolbar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof ImageButton) {
                ImageButton imgBtn = ((ImageButton) view);
                // When a description already existed, the search result is not used. Instead the
                // method returns the first ImageButton child whose drawable is the same instance
                // as the toolbar's navigation icon, or null if none is.
                if(imgBtn.getDrawable() == toolbar.getNavigationIcon()){
                    return imgBtn;
                }
            }
        }
        return null;
    }
}
