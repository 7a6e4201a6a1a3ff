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

/**
 * Lists license display names. Fill mLicenseList through the setters before init runs. After init,
 * row n of the list view is mLicenseList.get(n).
 */
public class QBU_LicenseList extends QBU_BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Holds at most one entry per display name, compared ignoring case. It keeps insertion order
     * until init sorts it.
     */
    protected List<QBU_LicenseInfo> mLicenseList = new ArrayList<QBU_LicenseInfo>();

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_activity_listview;
    }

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

    @Override
    protected boolean init(ViewGroup container) {
        // If the layout has no list view with this id, nothing is sorted or bound, but init still
        // reports success.
        ListView listView = (ListView) container.findViewById(R.id.IDLV_SERVERS);
        if (listView != null) {
            // Sorting has to come before the row names are built. onItemClick looks up the clicked
            // row by position in this same list.
            Collections.sort(mLicenseList, new Comparator<QBU_LicenseInfo>() {
                @Override
                public int compare(QBU_LicenseInfo obj1, QBU_LicenseInfo obj2) {
                    // A comparison that throws is printed and the pair counts as equal.
                    try {
                        return obj1.getLicenseDisplayName().compareToIgnoreCase(obj2.getLicenseDisplayName());
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    return 0;
                }
            });
            // Built after the sort so each row's text matches the entry at the same index.
            List<String> licenseNameList = new ArrayList<String>();
            Iterator<QBU_LicenseInfo> iterator = mLicenseList.iterator();
            while (iterator.hasNext()) {
                QBU_LicenseInfo licenseInfo = iterator.next();
                licenseNameList.add(licenseInfo.getLicenseDisplayName());
            }

            listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, licenseNameList));
            listView.setOnItemClickListener(this);
        }
        return true;
    }

    // Adds the licenses used by the given common module
    private void addSubmoduleLicenseToList(int moduleID) {
        // Module IDs with no case here add nothing. Modules may share license IDs;
        // addLicenseToList drops the repeats, and init sorts afterwards, so the order of calls
        // does not affect what is shown.
        switch (moduleID) {
            case 1000:
                addLicenseToList(3040);
                addLicenseToList(3000);
                break;

            case 1001:
                addLicenseToList(3005);
                break;

            case 1002:
                addLicenseToList(3041);
                addLicenseToList(3032);
                addLicenseToList(3033);
                addLicenseToList(3003);
                addLicenseToList(3009);
                addLicenseToList(3021);
                addLicenseToList(3010);
                addLicenseToList(3005);
                addLicenseToList(3000);
                break;

            case 1003:
                addLicenseToList(3000);
                break;

            case 1004:
                addLicenseToList(3022);
                addLicenseToList(3008);
                break;

            case 1005:
                addLicenseToList(3000);
                break;

            case 1006:
                addLicenseToList(3023);
                addLicenseToList(3000);
                addLicenseToList(3022);
                addLicenseToList(3043);
                addLicenseToList(3044);
                addLicenseToList(3045);
                addLicenseToList(3046);
                addLicenseToList(3042);
                break;

            case 1007:
                addLicenseToList(3003);
                addLicenseToList(3000);
                addLicenseToList(3004);
                addLicenseToList(3010);
                addLicenseToList(3021);
                addLicenseToList(3032);
                break;

            case 1008:
                addLicenseToList(3047);
                break;

            case 1009:
                addLicenseToList(3000);
                addLicenseToList(3033);
                addLicenseToList(3032);
                addLicenseToList(3011);
                break;

            case 1010:
                addLicenseToList(3032);
                addLicenseToList(3000);
                break;

            case 1011:
                addLicenseToList(3032);
                addLicenseToList(3011);
                addLicenseToList(3031);
                break;

            case 1012:
                addLicenseToList(3000);
                break;

            case 1013:
                addLicenseToList(3048);
                break;

            case 1014:
                addLicenseToList(3010);
                addLicenseToList(3032);
                addLicenseToList(3049);
                break;

            case 1017:
                addLicenseToList(3011);
                addLicenseToList(3032);
                addLicenseToList(3024);
                break;

            case 1019:
                addLicenseToList(3032);
                addLicenseToList(3050);
                addLicenseToList(3051);
                break;

            case 1020:
                addLicenseToList(3032);
                addLicenseToList(3000);
                addLicenseToList(3021);
                addLicenseToList(3030);
                addLicenseToList(3006);
                addLicenseToList(3001);
                addLicenseToList(3007);
                addLicenseToList(3052);
                break;

            case 1021:
                addLicenseToList(3015);
                addLicenseToList(3005);
                break;
        }
    }

    /**
     * Deduplicates by display name, ignoring case, not by ID. If two IDs resolve to the same name,
     * the first one added keeps its ID and URL. An exception stops this ID from being added and is
     * printed.
     */
    private void addLicenseToList(int resourceID) {
        try {
            String resourceName = QBU_LicenseDefine.getDisplayString(resourceID);
            boolean isExist = false;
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
     * A null or empty array does nothing. Entries added here come before those from
     * setAPPLicenseList when QBU_LicenseMain calls both. That means they win any tie on display
     * name.
     */
    protected void setCommonModuleList(int[] moduleIDArray) {
        if ((moduleIDArray == null) || (moduleIDArray.length == 0)) return;

        for (int i = 0; i < moduleIDArray.length; i++) {
            addSubmoduleLicenseToList(moduleIDArray[i]);
        }
    }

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
        setActionBarDisplayHomeAsUpEnabled(true);
    }

    //------------------------ override AdapterView.OnItemClickListener ---------------------------------------//

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The position is checked against the sorted list, since the adapter was built from it
            // in the same order.
            if ((position >= 0) && (position < mLicenseList.size())) {
                String licenseName = mLicenseList.get(position).getLicenseDisplayName();
                String licenseUrl = mLicenseList.get(position).getLicenseUrl();
                QBU_LicenseMain activity;
                try {
                    // Requires the host activity to be a QBU_LicenseMain. Otherwise the cast
                    // fails, the exception is logged and the click does nothing.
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
