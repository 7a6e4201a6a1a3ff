/*
 * Lets the user pick between two regions, global and China, and keeps the choice in the region
 * store. On init it marks the region check as done and reads a mode from the launching Intent. It
 * then replays the stored region through changeRegion, so the label and the device icon class
 * match it. Tapping the region row opens a single-choice dialog whose pick goes through the same
 * changeRegion path and is saved at once. The apply menu item then only closes the activity.
 */
package com.lanmetro.base.ui.activity.startupwizard.region;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

public class QBU_RegionFragment extends QBU_BaseFragment {

    /**
     * Root view from init; changeRegion looks up the region label in it, so it must be set before
     * any changeRegion call.
     */
    private View mRootView = null;
    /**
     * Mode from the QBU_REGION_TYPE extra, 0 when absent; in the code shown it is only logged.
     */
    private int mMode = 0;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_layout_region_fragment;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        // Marks the region as checked as soon as the screen opens, whether or not the user then
        // changes it.
        QCL_RegionUtil.setAlreadyCheckRegion(getActivity());
        // Stored here, before the changeRegion call below, because changeRegion dereferences
        // mRootView.
        mRootView = rootView;
        View region_select = mRootView.findViewById(R.id.region_select);
        if (region_select != null){
            region_select.setOnClickListener(listItemClickEvent);
        }
        Intent intent = null;
        // The hosting activity puts its launching Intent in the arguments under the key "Intent";
        // without arguments or that Intent the mode stays 0.
        Bundle bundle = getArguments();
        if (bundle != null){
            intent = bundle.getParcelable("Intent");
        }
        if (intent != null){
            mMode = intent.getIntExtra("QBU_REGION_TYPE", 0);
        }
        DebugLog.log(" mMode:" + mMode);
        // Re-applies the stored region: it is written back to the store and drives the label and
        // the device icons. A stored value outside 0 or 1 is ignored by changeRegion, leaving the
        // label as laid out.
        int region = QCL_RegionUtil.getCurrenttSelectRegionFromDB(getActivity());
        changeRegion(region);
        TextView link = (TextView)mRootView.findViewById(R.id.region_link);
        if((link!=null))
            link.setMovementMethod(LinkMovementMethod.getInstance());
        TextView textView = (TextView)mRootView.findViewById(R.id.region_link);
        if (textView != null){
            // The FAQ link carries the current UI language as a query parameter, and the movement
            // method set above makes the anchor tappable.
            String URL = "https://www.vendor.example/go/how-to/faq/article/why-do-mobile-apps-and-utilities-need-to-confirm-my-current-location?lang="+ QCL_HelperUtil.getLanguageString();
            String link_string = "<a href=\""+URL+"\">"+ getActivity().getString(R.string.qbu_region_hyberlink)+"</a>";
            textView.setText(Html.fromHtml(link_string));
        }
        QCL_QNAPCommonResource.updateMyqnapcloudDefString(getActivity());
        return true;
    }

    private View.OnClickListener listItemClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.region_select){
                chooseRegion();
            }
        }
    };

    private void chooseRegion(){
        // The item index doubles as the region number: 0 is the first entry and 1 the second. This
        // matches the range changeRegion accepts and the checked index read from the store.
        String  regionList[] = new String[]{getString(R.string.qbu_region_global), getString(R.string.qbu_region_china)};
        final int prevSelected = QCL_RegionUtil.getCurrenttSelectRegionFromDB(getActivity());

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.qbu_region_setting);
        alertDialog.setSingleChoiceItems(regionList, prevSelected,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Tapping the already checked item keeps the dialog open and writes
                        // nothing. Any other item is saved through changeRegion and closes the
                        // dialog, so no confirm button is needed.
                        if(prevSelected == which) {
                            return;
                        }else{
                            changeRegion(which);
                            dialog.dismiss();
                        }
                    }
                }
        );
        // A null listener means Cancel just dismisses the dialog, leaving the stored region
        // unchanged.
        alertDialog.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void changeRegion(int region_num) {
        // Only 0 and 1 are valid; for example 2 or -1 returns before anything is stored or shown.
        if (region_num > 1 || region_num < 0){
            return;
        }
        QCL_RegionUtil.setCurrentSelectRegionToDB(getActivity(), region_num);
        boolean is_china = QCL_RegionUtil.isChinaByRegionNumber(region_num);

        TextView region_name = (TextView)mRootView.findViewById(R.id.region_name);
        if(region_name != null) {
            region_name.setText(is_china ? R.string.qbu_region_china : R.string.qbu_region_global);
        }
        // A failure from the device icon class, such as it not being set up yet, is logged and
        // swallowed; the store and the label are already updated by then.
        try{
            QnapDeviceIcon.setChina(is_china);
        }catch(Exception e){
            e.printStackTrace();
            DebugLog.logE("Try to set region for DeviceIconLibrary, but is not initialized yet");
        }
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_region_setting);
    }

    @Override
    public String getActionBarSubtitleString(){
        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        if (item == null){
            return false;
        }
        // The region was saved when it was picked, so applying only closes the host activity.
        if (item.getItemId() == R.id.region_apply) {
            getActivity().finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected void deinit() {

    }

}
