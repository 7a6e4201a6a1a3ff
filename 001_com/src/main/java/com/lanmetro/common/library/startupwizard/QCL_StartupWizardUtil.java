/*
 * Decides whether the startup wizard still has something to ask, given a list of action codes.
 * Each code is checked against the store that owns it: privacy acceptance in QCL_NewPrivacyUtil,
 * first-launch region in QCL_RegionUtil, and the two prompt bits in QCL_PrivacyUtil. Writing to
 * those stores is therefore what clears an action.
 */
package com.lanmetro.common.library.startupwizard;

import android.content.Context;

import java.util.ArrayList;

public class QCL_StartupWizardUtil {
    public final static int STARTUP_ACTION_NEW_PRIVACY =1;
    public final static int STARTUP_ACTION_REGION =2;
    public final static int STARTUP_ACTION_PRIVACY_MYQNAPCLOUD=3;
    public final static int STARTUP_ACTION_PRIVACY_CRASHREPORT =4;

    /**
     * Returns true at the first pending action in list order. A null context, a null or empty
     * list, or no pending action gives false.
     */
    public static boolean hasNewActionConfirm(Context context,ArrayList<Integer> action){
        if(context==null || action==null || action.size()<=0){
            return false;
        }
        for(int i=0;i<action.size();i++){
            if(isNewAction(context,action.get(i))){
                return true;
            }
        }
        return false;
    }
    /**
     * Action codes not handled here fall out of the switch and count as not pending.
     */
    public static boolean isNewAction(Context context,int action){
        switch (action){
            case STARTUP_ACTION_NEW_PRIVACY:
                if(!QCL_NewPrivacyUtil.isUserAccept(context)){
                    return true;
                }
                break;
            case STARTUP_ACTION_REGION:
                if(QCL_RegionUtil.isRegionFirstLaunch(context)){
                    return true;
                }
                break;
            case STARTUP_ACTION_PRIVACY_MYQNAPCLOUD:
                if(QCL_PrivacyUtil.isAmyPrivacyFirstLaunch(context, QCL_PrivacyUtil.FUNC_BIT_PRIVACY_MYQNAPCLOUD)){
                    return true;
                }
                break;
            case STARTUP_ACTION_PRIVACY_CRASHREPORT:
                if(QCL_PrivacyUtil.isAmyPrivacyFirstLaunch(context,QCL_PrivacyUtil.FUNC_BIT_PRIVACY_CRASHREPORT)){
                    return true;
                }
                break;
        }
        return false;
    }

    public final static int STARTUP_PAGE_TYPE_NEW_PRIVACY = 1;
    public final static int STARTUP_PAGE_TYPE_REGION =2;
    public final static int STARTUP_PAGE_TYPE_PRIVACY=3;
}
