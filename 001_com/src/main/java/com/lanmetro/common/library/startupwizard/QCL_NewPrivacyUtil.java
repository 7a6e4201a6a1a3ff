/*
 * Stores and reads whether the user has accepted the privacy terms, as an int under one key in a
 * private SharedPreferences file. It also builds the locale-dependent address of the EULA and
 * privacy notice pages. isUserAccept reads back what setUserSelect wrote, and a stored value
 * counts as accepted only when it equals PRIVACY_USER_ACCEPT.
 */
package com.lanmetro.common.library.startupwizard;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.Locale;

public class QCL_NewPrivacyUtil {
    public final static String NEW_PRIVACY_PREFERENCES_NAME = "QNAP_NEW_PRIVACY_PROPERTY";
    public final static String PRIVACY_USER_PREFERENCE_KEY_CHECKSTATUS = "privacy_user_check_status";
    public final static int PRIVACY_USER_ACCEPT = 1;
    public final static int PRIVACY_USER_REJECT = 0;

    /**
     * Returns false for a null context, a missing key (the default is PRIVACY_USER_REJECT), or any
     * stored value other than PRIVACY_USER_ACCEPT. It also returns false when reading preferences
     * throws, because enable then stays at reject.
     */
    public static boolean isUserAccept(Context context){
        if(context==null){
            return false;
        }
        boolean userEnableStatus = false;
        int enable= PRIVACY_USER_REJECT;
        try {
            SharedPreferences pre=context.getSharedPreferences(NEW_PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            enable = pre.getInt(PRIVACY_USER_PREFERENCE_KEY_CHECKSTATUS, PRIVACY_USER_REJECT);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        userEnableStatus=(enable==PRIVACY_USER_ACCEPT);
        return userEnableStatus;
    }
    public static void setUserSelect(Context context,int select){
        if(context==null){
            return ;
        }
        try {
            SharedPreferences pre = context.getSharedPreferences(NEW_PRIVACY_PREFERENCES_NAME, Context.MODE_PRIVATE);
            // commit() writes synchronously, so an isUserAccept call right after this sees the new
            // value. The int is stored as given, so any value other than PRIVACY_USER_ACCEPT later
            // reads as not accepted.
            pre.edit().putInt(PRIVACY_USER_PREFERENCE_KEY_CHECKSTATUS, select)
                    .commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public static String getEULAlink(){
        String result="https://www.vendor.example/"+ QCL_HelperUtil.getLanguageString()+"/eula/app?mode=mobile-app";
        String language="ENG";
        String country="";
        try {
            language= Locale.getDefault().getLanguage();
            country=Locale.getDefault().getCountry();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Only the zh language with a country that is non-empty and is neither TW nor HK switches
        // to the regional page. For example, zh_CN gets that page, while zh_TW, zh_HK or plain zh
        // keep the default built from QCL_HelperUtil.getLanguageString().
        if(language.equalsIgnoreCase("zh")&& !TextUtils.isEmpty(country)&&!country.equalsIgnoreCase("tw") && !country.equalsIgnoreCase("hk")) {
            result="https://www.vendor-cn.example/zh-cn/eula/app?mode=mobile-app";
        }
        DebugLog.log("getTermsOfUselink :"+result);
        return result;
    }
    public static String getPrivacylink(){
        String result="https://www.vendor.example/"+ QCL_HelperUtil.getLanguageString()+"/privacy-notice/app?mode=mobile-app";
        String language="ENG";
        String country="";
        try {
            language= Locale.getDefault().getLanguage();
            country=Locale.getDefault().getCountry();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Applies the same locale rule as getEULAlink, here to the privacy notice page.
        if(language.equalsIgnoreCase("zh")&& !TextUtils.isEmpty(country)&&!country.equalsIgnoreCase("tw") && !country.equalsIgnoreCase("hk")) {
            result="https://www.vendor-cn.example/zh-cn/privacy-notice/app?mode=mobile-app";
        }
        DebugLog.log("privacyLink :"+result);
        return result;
    }
}
