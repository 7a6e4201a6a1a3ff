/*
 * Abstract host activity for the license screens. Subclasses supply module and license ID arrays,
 * initMainFrameControl loads them into a QBU_LicenseList and shows it, and gotoLicensePage opens a
 * QBU_LicenseContent for the chosen entry.
 */
package com.lanmetro.base.ui.activity.license;

import android.os.Bundle;

import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;

public abstract class QBU_LicenseMain extends QBU_Toolbar {

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    protected boolean initMainFrameControl(Bundle bundle) {
        QBU_LicenseList fragment = new QBU_LicenseList();
        try {
            // Module licenses go in first, so on a name clash the module's entry and its URL are
            // kept. If a getter throws, the list shows whatever was added before the throw.
            fragment.setCommonModuleList(getCommonModuleList());
            fragment.setAPPLicenseList(getAPPLicenseList());
        } catch (Exception e) {
            e.printStackTrace();
        }
        replaceFragmentToMainContainer(fragment);
        setActionBarDisplayHomeAsUpEnabled(true);
        return true;
    }

    protected abstract int[] getCommonModuleList();
    protected abstract int[] getAPPLicenseList();

    public void gotoLicensePage(String licenseName, String licenseUrl) {
        QBU_LicenseContent fragment = new QBU_LicenseContent();
        fragment.setContent(licenseUrl);
        fragment.setTitle(licenseName);
        addFragmentToMainContainer(fragment, true);
    }
}
