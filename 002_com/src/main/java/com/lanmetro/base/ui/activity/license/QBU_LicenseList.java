/*
 * Builds and shows a list of third-party licenses inside a fragment. The host fills mLicenseList
 * through setCommonModuleList and setAPPLicenseList, which turn module IDs and license IDs into
 * QBU_LicenseInfo entries, keeping one entry per display name. init then sorts the entries by
 * name, shows their names in a ListView and registers this fragment as the click listener. A tap
 * finds the entry at the same position and asks the hosting QBU_LicenseMain to open its page. The
 * setters must run before init, because the adapter is built once from a list of names copied at
 * that point.
 */
package com.lanmetro.base.ui.activity.license;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class QBU_LicenseList extends QBU_BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Shared by the setters, init and onItemClick. Entries are unique by display name, ignoring
     * case. After init their order must match the adapter rows, because onItemClick indexes this
     * list with the row position.
     */
    protected List<QBU_LicenseInfo> mLicenseList = new ArrayList<QBU_LicenseInfo>();

    @Override
    protected int getIdFragmentContentLayout() {
        // The layout must contain a list with id IDLV_SERVERS, or init shows nothing.
        return R.layout.qbu_activity_listview;
    }

    /**
     * Returns false, so this fragment asks for no options menu, and the menu callbacks that follow
     * are left empty.
     */
    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void deinit() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Sorts mLicenseList in place, so the order in which IDs were added is lost. Returns true even
     * when the list view is missing; in that case no rows are shown and no click listener is set.
     */
    @Override
    protected boolean init(ViewGroup container) {
        ListView listView = (ListView) container.findViewById(R.id.IDLV_SERVERS);
        if (listView != null) {
            // Orders by display name ignoring case, so "b" sorts after "A" and before "C". If a
            // comparison throws, for example when the first name is null, the trace is printed and
            // the pair is treated as equal.
            Collections.sort(mLicenseList, new Comparator<QBU_LicenseInfo>() {
                @Override
                public int compare(QBU_LicenseInfo first, QBU_LicenseInfo second) {
                    try {
                        return first.getLicenseDisplayName().compareToIgnoreCase(second.getLicenseDisplayName());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    return 0;
                }
            });
            // Names are copied in sorted order, so adapter row i always shows the name of
            // mLicenseList.get(i).
            List<String> licenseNameList = new ArrayList<String>();
            Iterator<QBU_LicenseInfo> iterator = mLicenseList.iterator();
            while (iterator.hasNext()) {
                QBU_LicenseInfo licenseInfo = iterator.next();
                licenseNameList.add(licenseInfo.getLicenseDisplayName());
            }

            // simple_list_item_1 is the platform's one-line text row. The adapter holds
            // licenseNameList, not mLicenseList, so later changes to mLicenseList do not show up
            // in the list.
            listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, licenseNameList));
            listView.setOnItemClickListener(this);
        }
        return true;
    }

    // Adds the licenses used by the given common module
    private void addSubmoduleLicenseToList(int moduleID) {
        // Each case adds that module's licenses one by one, and an ID with no case adds nothing. A
        // license shared by several modules is requested again each time but stored once. For
        // example, PAGERSLEDINGTABSTRIP and SHOWCASE both ask for the legacy entry: the first
        // request adds it and the second is dropped by addLicenseToList.
        switch (moduleID) {
            case QBU_LicenseDefine.QBU_COMMONMODULE_IMAGEZOOM:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_IMAGEZOOM);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_PAGERSLEDINGTABSTRIP:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_LEGACY);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPBASEUI:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_CAVEROCK_SVG);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_EASYPERMISSIONS);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_CONSTRAINTLAYOUT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_PREFERENCE);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_MATERIAL);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_RECYCLERVIEW);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_LEGACY);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPBASEWRAPPER:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPCHROMECASTLIB:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_GMS);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_MEDIAROUTER);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPCLOUDANALYTICSLIB:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPCOMMONLIB:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_CODE_GSON);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_GMS);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_COMMONS_CODEC_JAR);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_COMMONS_IO_JAR);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_EVENTBUS_JAR);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_UNIVERSAL_IMAGE_LOADER_JAR);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JACKSON);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPCUSTOMERPORTALLIB:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_CONSTRAINTLAYOUT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_CARDVIEW);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_RECYCLERVIEW);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_MATERIAL);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPDEBUGTOOLSLIB:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_MICROLOG4ANDROID);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPDEVICEICONLIB:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_EASYPERMISSIONS);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_TEST);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPMEDIAPLAYER:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPPROJECTIONTYPECHECKER:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_TEST);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLECODE_MP4PARSER);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPSHARESERVERINFOMGR:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPSSLCERTIFICATEMGR:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_BCPROV_JDK_JAR);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPSWIPEVIEW:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_RECYCLERVIEW);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_NINEOLDANDROIDS_JAR);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_QNAPVRVIEW:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_TEST);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_VR);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_QTSUDP:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ORG_TESTNG);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_CLINK_JAR);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_VLCLIB:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_JUNIT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_APPCOMPAT);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_GOOGLE_ANDROID_MATERIAL);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_KOTLIN);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_LIFECYCLE);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_ARCH_CORE);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_MULTIDEX);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_LIBVLC);
                break;

            case QBU_LicenseDefine.QBU_COMMONMODULE_SHOWCASE:
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_ANNOTATION);
                addLicenseToList(QBU_LicenseDefine.QBU_THIRDPARTY_ANDROIDX_LEGACY);
                break;
        }
    }

    /**
     * Looks up the display name and URL for one license ID and appends an entry, unless an entry
     * with the same name, compared ignoring case, is already there. The first ID to claim a name
     * therefore decides which URL is kept. If any exception is thrown while resolving or
     * comparing, the trace is printed, the ID is skipped and the list stays as it was.
     */
    private void addLicenseToList(int resourceID) {
        try {
            String resourceName = QBU_LicenseDefine.getDisplayString(resourceID);
            boolean isExist = false;
            // Linear scan over the current entries, so adding n licenses costs on the order of n
            // squared name comparisons.
            Iterator<QBU_LicenseInfo> iterator = mLicenseList.iterator();
            while (iterator.hasNext()) {
                QBU_LicenseInfo info = iterator.next();
                if (resourceName.equalsIgnoreCase(info.getLicenseDisplayName())) {
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                QBU_LicenseInfo object = new QBU_LicenseInfo(resourceID, resourceName, QBU_LicenseDefine.getLicenseUrl(resourceID));
                mLicenseList.add(object);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands each module ID into its licenses, in array order. A null or empty array adds
     * nothing. Must be called before the fragment's init runs.
     */
    protected void setCommonModuleList(int[] moduleIDArray) {
        if ((moduleIDArray == null) || (moduleIDArray.length == 0)) return;

        for (int i = 0; i < moduleIDArray.length; i++) {
            addSubmoduleLicenseToList(moduleIDArray[i]);
        }
    }

    /**
     * Adds license IDs that the app gives directly. A null or empty array adds nothing. An ID
     * whose name is already listed, whether from a module or from an earlier element, is skipped.
     */
    protected void setAPPLicenseList(int[] licenseIDArray) {
        if ((licenseIDArray == null) || (licenseIDArray.length == 0)) return;

        for (int i = 0; i < licenseIDArray.length; i++) {
            addLicenseToList(licenseIDArray[i]);
        }
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    //------------------------ title bar ---------------------------------------//
    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_about_license_page);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the up arrow is enabled each time the fragment returns to the
        // foreground.
        setActionBarDisplayHomeAsUpEnabled(true);
    }

    //------------------------ override AdapterView.OnItemClickListener ---------------------------------------//

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The range check stops get() from throwing when mLicenseList holds fewer entries than
            // the adapter has rows.
            if ((position >= 0) && (position < mLicenseList.size())) {
                String licenseName = mLicenseList.get(position).getLicenseDisplayName();
                String licenseUrl = mLicenseList.get(position).getLicenseUrl();
                QBU_LicenseMain activity;
                try {
                    // The cast throws ClassCastException if the host activity is not a
                    // QBU_LicenseMain. getActivity returns null once the fragment is detached, and
                    // the call below then throws. Both cases are caught and logged, so the tap
                    // does nothing.
                    activity = (QBU_LicenseMain) getActivity();
                    activity.gotoLicensePage(licenseName, licenseUrl);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
}
