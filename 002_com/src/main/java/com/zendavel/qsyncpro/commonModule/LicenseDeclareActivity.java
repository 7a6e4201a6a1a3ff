/*
 * Gives the base license page two lists of ids from QBU_LicenseDefine: the shared modules the app
 * is built on and the third-party libraries it bundles. This class holds no text or layout of its
 * own; it only chooses which ids are listed.
 */
package com.zendavel.qsyncpro.commonModule;

import com.lanmetro.base.ui.activity.license.QBU_LicenseDefine;
import com.lanmetro.base.ui.activity.license.QBU_LicenseMain;

/**
 * License page opened from About: the modules and libraries this app is built from.
 */
public class LicenseDeclareActivity extends QBU_LicenseMain {

    @Override
    protected int[] getCommonModuleList() {
        // A new array is built on each call, so anything a caller does to the returned array
        // cannot change the next call's result. Listing another shared module means adding its
        // QBU_LicenseDefine id to this array.
        return new int[]{
                QBU_LicenseDefine.QBU_COMMONMODULE_QNAPBASEUI,
                QBU_LicenseDefine.QBU_COMMONMODULE_QNAPBASEWRAPPER,
                QBU_LicenseDefine.QBU_COMMONMODULE_QNAPCHROMECASTLIB,
                QBU_LicenseDefine.QBU_COMMONMODULE_QNAPCOMMONLIB,
                QBU_LicenseDefine.QBU_COMMONMODULE_QNAPDEBUGTOOLSLIB,
                QBU_LicenseDefine.QBU_COMMONMODULE_QNAPDEVICEICONLIB,
                QBU_LicenseDefine.QBU_COMMONMODULE_QNAPMEDIAPLAYER,
                QBU_LicenseDefine.QBU_COMMONMODULE_QNAPSSLCERTIFICATEMGR,
                QBU_LicenseDefine.QBU_COMMONMODULE_QTSHTTP,
                QBU_LicenseDefine.QBU_COMMONMODULE_QTSUDP,
                QBU_LicenseDefine.QBU_COMMONMODULE_SHOWCASE
        };
    }

    @Override
    protected int[] getAPPLicenseList() {
        // The third-party libraries are kept apart from the shared modules above. Like that list,
        // this array is built fresh on every call.
        return new int[]{
                QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT,
                QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_CONSTRAINTLAYOUT,
                QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_LEGACY,
                QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_MULTIDEX,
                QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_MEDIAROUTER,
                QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_PREFERENCE,
                QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_RECYCLERVIEW,
                QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_MATERIAL,
                QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_GMS,
                QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_CODE_GSON,
                QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_GUAVA,
                QBU_LicenseDefine.QBU_THIRDPARTY_EASYPERMISSIONS,
                QBU_LicenseDefine.QBU_THIRDPARTY_JACKSON,
                QBU_LicenseDefine.QBU_THIRDPARTY_COMMONS_CODEC_JAR,
                QBU_LicenseDefine.QBU_THIRDPARTY_COMMONS_IO_JAR,
                QBU_LicenseDefine.QBU_THIRDPARTY_EVENTBUS_JAR,
                QBU_LicenseDefine.QBU_THIRDPARTY_UNIVERSAL_IMAGE_LOADER_JAR,
                QBU_LicenseDefine.QBU_THIRDPARTY_STICKYLISTHEADERS
        };
    }
}
