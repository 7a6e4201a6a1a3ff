/*
 * Base activity that runs a fixed startup sequence in onCreate and lets subclasses fill in the
 * steps. It first fetches the support action bar and removes its shadow. It then calls initBase,
 * preLoadLayout, sets the content view, and calls initBaseControl and initControl, in that order.
 * A false return from any hook, or any exception, shows a long toast through DebugToast and
 * finishes the activity. The action-bar helpers report false when there is no action bar, and a
 * process-wide default theme color lives in static fields.
 */
package com.lanmetro.base.ui.activity.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.base.ui.R;
import com.lanmetro.debugtools.DebugToast;

public abstract class QBU_Base extends AppCompatActivity {
    /**
     * Static, so it is shared by every activity of the process; white is both its first value and
     * the marker for "not set yet" used by getDefaultThemeColor.
     */
    protected static int m_nDefaultThemeColor = Color.WHITE;
    /**
     * Tells an explicitly stored white apart from the initial white; nothing clears it once
     * setDefaultThemeColor has run.
     */
    private static boolean m_bDefaultThemeColorSet = false;
    /**
     * Filled in onCreate and stays null when the theme supplies no action bar, which is why every
     * setter below checks it first.
     */
    protected ActionBar mActionBar = null;

    /**
     * Only delegates; onCreate bypasses it by calling super.setContentView directly.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public static void setDefaultThemeColor(int color) {
        m_nDefaultThemeColor = color;
        m_bDefaultThemeColorSet = true;
    }

    /**
     * White counts as unset until setDefaultThemeColor stores a color: the unset white is replaced
     * by black and kept, while a white that was set is returned as white.
     */
    public static int getDefaultThemeColor() {
        if(!m_bDefaultThemeColorSet && m_nDefaultThemeColor == Color.WHITE) {
            m_nDefaultThemeColor = Color.BLACK;
        }
        return m_nDefaultThemeColor;
    }

    /**
     * A value of 0 or below makes onCreate fall back to qbu_activity_base.
     */
    abstract protected int getIdContentLayout();
    /**
     * Hooks run in declaration order during onCreate, and returning false from any of them aborts
     * creation and finishes the activity.
     */
    protected boolean initBase() {
        return true;
    }
    /**
     * Runs before the content view is set, so views from the layout cannot be looked up yet.
     */
    protected boolean preLoadLayout() {
        return true;
    }
    /**
     * Runs right after the content view is set, so views from the layout can be found here.
     */
    protected boolean initBaseControl() {
        return true;
    }
    protected boolean initControl() {
        return true;
    }

    protected void showToast(String msg) {
        DebugToast.show(getApplication(), msg, Toast.LENGTH_LONG);
    }

    /**
     * Ids of 0 or below are rejected without a resource lookup; otherwise the string is resolved
     * and passed to the String overload.
     */
    public boolean setActionBarTitle(int idString) {
        if(mActionBar != null && idString > 0) {
            return setActionBarTitle(getString(idString));
        }
        return false;
    }
    public boolean setActionBarTitle(String title) {
        if(mActionBar != null && title != null) {
            mActionBar.setTitle(title);
            return true;
        }
        return false;
    }

    public boolean setActionBarSubtitle(int idString) {
        if(mActionBar != null && idString > 0) {
            return setActionBarSubtitle(getString(idString));
        }
        return false;
    }
    public boolean setActionBarSubtitle(String subtitle) {
        if(mActionBar != null && subtitle != null) {
            mActionBar.setSubtitle(subtitle);
            return true;
        }
        return false;
    }

    public boolean setActionBarDisplayHomeAsUpEnabled(boolean value) {
        if(mActionBar == null) return false;
        mActionBar.setDisplayHomeAsUpEnabled(value);
        return true;
    }

    /**
     * Swaps the indicator to the close drawable even when value is false, so restoring the usual
     * arrow needs setActionBarHomeAsUpIndicator.
     */
    public boolean setActionBarDisplayHomeAsCrossEnabled(boolean value) {
        if(mActionBar == null) return false;
        mActionBar.setHomeAsUpIndicator(R.drawable.qbu_ic_actionbar_close);
        mActionBar.setDisplayHomeAsUpEnabled(value);
        return true;
    }

    public boolean setActionBarHomeAsUpIndicator(int idDrawableRes) {
        if(mActionBar == null) return false;
        mActionBar.setHomeAsUpIndicator(idDrawableRes);
        return true;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // 取得ActionBar instance
            mActionBar = this.getSupportActionBar();
            if (mActionBar != null) {
                mActionBar.setElevation(0);
            }
            // 初始化 - 變數與參數
            if (false == initBase()) {
                showToast("initBase() failed");
                this.finish();
                return;
            }

            // 預先載入 Layout
            if (false == preLoadLayout()) {
                showToast("preLoadLayout() failed");
                this.finish();
                return;
            }

            // 設定 content layout, 未指定時使用預設 layout
            int idContentLayout = getIdContentLayout();
            // For example, a subclass returning 0 gets qbu_activity_base, while any positive id is
            // used as given.
            super.setContentView(idContentLayout > 0 ? idContentLayout : R.layout.qbu_activity_base);

            if (false == initBaseControl()) {
                showToast("initBaseControl() failed");
                this.finish();
                return;
            }

            // 設定 L&F
            if (false == initControl()) {
                showToast("initControl() failed");
                this.finish();
                return;
            }
        } catch (Exception ex) {
            showToast("Something error happens !");
            ex.printStackTrace();
            this.finish();
        }
    }

    public void DoFeedback(Context context) {

    }
}
