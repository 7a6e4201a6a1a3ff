/*
 * A base activity that runs a fixed sequence of overridable setup steps in onCreate and finishes
 * itself when any step returns false or throws. It also keeps a process-wide default theme color
 * shared by every subclass.
 */
package com.lanmetro.base.ui.activity.actionbar;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.base.ui.R;
import com.lanmetro.debugtools.DebugToast;

public abstract class QBU_Actionbar extends AppCompatActivity
{
    protected ActionBar mActionBar = null;

    /**
     * -1 marks "not set" unless setDefaultThemeColor stored it. As an ARGB value it is also opaque
     * white (0xFFFFFFFF), so the flag below tells the two apart.
     */
    static protected int m_nDefaultThemeColor = -1;
    /**
     * Static, so once any caller stores a color it stays set for the whole process.
     */
    static private boolean m_bDefaultThemeColorSet = false;

    public static void setDefaultThemeColor(int nColor)
    {
        m_nDefaultThemeColor = nColor;
        m_bDefaultThemeColorSet = true;
    }

    public static int getDefaultThemeColor()
    {
        // An unset color falls back to opaque black and is stored, so later calls return it
        // directly. After setDefaultThemeColor(-1) the flag keeps -1.
        if(!m_bDefaultThemeColorSet && m_nDefaultThemeColor == -1)
            m_nDefaultThemeColor = 0xff000000;
        return m_nDefaultThemeColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int nRetVal = 0;

        try {
            mActionBar = getSupportActionBar();
            if (mActionBar != null)
                mActionBar.setElevation(0);

            // do-while(false) lets each failing step break out to the shared finish check. Codes
            // -1 to -4 name the failed step and -5 marks an exception. initBaseControl and
            // initControl come after setContentView so the layout's views already exist.
            do
            {
                if (!initBase()) {
                    nRetVal = -1;
                    DebugToast.show(this.getApplication(), "initBase() failed", Toast.LENGTH_LONG);
                    break;
                }

                if (!preLoadLayout()) {
                    nRetVal = -2;
                    DebugToast.show(this.getApplication(), "preLoadLayout() failed", Toast.LENGTH_LONG);
                    break;
                }

                int nIdLayout = getIdContentLayout();
                // A zero or negative id from the subclass falls back to the base layout.
                if(nIdLayout <= 0)
                    nIdLayout = R.layout.qbu_activity_base;

                setContentView(nIdLayout);

                if (!initBaseControl()) {
                    nRetVal = -3;
                    DebugToast.show(this.getApplication(), "initBaseControl() failed", Toast.LENGTH_LONG);
                    break;
                }

                if (!initControl()) {
                    nRetVal = -4;
                    DebugToast.show(this.getApplication(), "initControl() failed", Toast.LENGTH_LONG);
                    break;
                }
            } while(false);
        }
        catch(Exception ex)
        {
            nRetVal = -5;
            DebugToast.show(this.getApplication(), "Something error happens !", Toast.LENGTH_LONG);
            ex.printStackTrace();
        }

        // Any failure code, including -5 from an exception, ends the activity.
        if(nRetVal < 0)
            finish();
    }

    protected abstract int getIdContentLayout();

    /**
     * These default hooks return true, so subclasses override only the steps they need.
     */
    protected boolean preLoadLayout() { return true; }
    protected boolean initBase()
    {
        return true;
    }
    protected boolean initBaseControl()
    {
        return true;
    }
    protected boolean initControl()
    {
        return true;
    }
}
