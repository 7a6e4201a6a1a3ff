package com.lanmetro.base.wrapper.debugver;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The test-site setting of the software update check: whether the release list is read from a
 * test site instead of the public one, and from which address. The setting comes from the system
 * property "software.release.site" (an address, for runs on a development machine), else from the
 * preferences "test_specific_version" ("use_test_web": "1" to use it, "test_web": the address).
 */
public class TestSpecificVersion {
    public static final String PROPERTY_RELEASE_SITE = "software.release.site";
    private static final String PREFERENCES_NAME = "test_specific_version";

    private final Context mContext;

    public TestSpecificVersion(Context context) {
        mContext = context;
    }

    /** {"1" or "0", address (may be empty)}, or null when nothing is set. */
    public String[] getTestWeb() {
        String site = System.getProperty(PROPERTY_RELEASE_SITE, "");
        if (!site.isEmpty()) {
            return new String[]{"1", site};
        }
        if (mContext == null) {
            return null;
        }
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (!preferences.contains("use_test_web")) {
            return null;
        }
        return new String[]{preferences.getString("use_test_web", "0"), preferences.getString("test_web", "")};
    }
}
