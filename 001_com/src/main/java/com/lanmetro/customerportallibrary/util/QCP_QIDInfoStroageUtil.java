package com.lanmetro.customerportallibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the support portal's view of the signed-in cloud account and the choices the user made on
 * the support form (the e-mail address sent to, country and time zone), in the portal's own
 * preferences.
 */
public class QCP_QIDInfoStroageUtil {
    private static final String PREFERENCES_NAME = "qcp_qid_info";
    private static final String KEY_USER_ID = "qcp_user_id";
    private static final String KEY_DISPLAY_NAME = "qcp_display_name";
    private static final String KEY_LAST_NAME = "qcp_last_name";
    private static final String KEY_QID_EMAIL = "qcp_qid_email";
    private static final String KEY_ACCESS_TOKEN = "qcp_access_token";
    private static final String KEY_REFRESH_TOKEN = "qcp_refresh_token";
    private static final String KEY_SENT_EMAIL = "qcp_sent_email";
    private static final String KEY_COUNTRY = "qcp_country_key";
    private static final String KEY_TIME_ZONE = "qcp_time_zone_key";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value != null ? value : "").apply();
    }

    public static String getQCPUserId(Context context) {
        return get(context, KEY_USER_ID);
    }

    public static String getQCPDisplayName(Context context) {
        return get(context, KEY_DISPLAY_NAME);
    }

    public static String getQCPLastName(Context context) {
        return get(context, KEY_LAST_NAME);
    }

    public static String getQCPQidEmail(Context context) {
        return get(context, KEY_QID_EMAIL);
    }

    public static String getQCPAccessToken(Context context) {
        return get(context, KEY_ACCESS_TOKEN);
    }

    /** Keeps the signed-in account: its ID (also the user ID the portal knows it by) and tokens. */
    public static void setQCPAccount(Context context, String qid, String accessToken, String refreshToken) {
        getPreferences(context).edit().putString(KEY_USER_ID, qid).putString(KEY_QID_EMAIL, qid)
                .putString(KEY_ACCESS_TOKEN, accessToken).putString(KEY_REFRESH_TOKEN, refreshToken != null ? refreshToken : "")
                .apply();
    }

    public static String getQCPSentEmail(Context context) {
        return get(context, KEY_SENT_EMAIL);
    }

    public static void setQCPSentEmail(Context context, String email) {
        set(context, KEY_SENT_EMAIL, email);
    }

    public static String getCountryKey(Context context) {
        return get(context, KEY_COUNTRY);
    }

    public static void setCountryKey(Context context, String countryKey) {
        set(context, KEY_COUNTRY, countryKey);
    }

    public static String getTimeZoneKey(Context context) {
        return get(context, KEY_TIME_ZONE);
    }

    public static void setTimezoneKey(Context context, String timeZoneKey) {
        set(context, KEY_TIME_ZONE, timeZoneKey);
    }

    /** Forgets the account and the form choices, as when another account signs in. */
    public static void clear(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
