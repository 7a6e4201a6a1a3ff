/*
 * Customizes the shared about page. It chooses which about items and pages appear, handles the
 * reset-showcase click, opens the license activity and passes customer-portal requests to
 * SyncUtils. On creation it registers a callback with SyncFileManager. When the drawer's
 * connection display changes, that callback fetches a session for the current server and hands it
 * to the host activity's drawer. Most overrides just return a class, fragment or file name for the
 * base fragment.
 */
package com.zendavel.qsyncpro.commonModule;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.common.primitives.Ints;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.qsyncpro.Interface.IDrawerSetInfo;
import com.zendavel.qsyncpro.Interface.IServer;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.ShowCaseManager;
import com.zendavel.qsyncpro.nasfilelist.INotifyToFragCallback;
import com.zendavel.qsyncpro.transferstatus.SessionManager;
import com.zendavel.qsyncpro.transferstatus.SyncFileManager;
import com.zendavel.qsyncpro.transferstatus.SyncUtils;
import com.lanmetro.base.ui.activity.about.QBU_AboutFragment;
import com.lanmetro.base.ui.activity.userfeedback.QBU_INASDetailInfo;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AboutFragment extends QBU_AboutFragment {


    /**
     * Only onDrawerDisplayConnectChanged does any work; the other two callbacks are empty. The
     * callback is registered in onCreate, so it can fire only after the fragment exists.
     */
    private INotifyToFragCallback mNotifyToFragCallback = new INotifyToFragCallback() {
        @Override
        public void onDrawerDisplayConnectChanged() {
            FragmentActivity act = getActivity();
            // The host must also implement IServer, because it is cast to IServer after the
            // IDrawerSetInfo check.
            if(act != null && act instanceof IDrawerSetInfo) {
                QCL_Server server = ((IServer)act).getServer();
                if(server == null)
                    return;
                // The drawer account is updated only when the acquired session is non-null and has
                // a non-empty sid.
                QCL_Session session = SessionManager.getSingletonObject().acquireSession(server, new QBW_CommandResultController());
                if(session != null && !session.getSid().isEmpty()) {
                    ((IDrawerSetInfo)act).setServerAccount(session);
                }
            }
        }

        @Override
        public void onNetworkStatusChanged(boolean isConnected) {

        }

        @Override
        public void onActionBarMenuChanged() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() supplies the context for the SyncFileManager singleton that receives this
        // fragment's callback.
        SyncFileManager.getInstance(getActivity()).setNotifyToFragCallback(mNotifyToFragCallback);
    }

    @Override
    protected Class<?> getSoftwareUpdateClass() {
        // The update page is given as a fragment (this method returns null and
        // getSoftwareUpdateFragment returns one). The tutorial works the other way round: it is
        // given as an activity class and its fragment getter returns null.
        return null;
    }

    @Override
    protected Class<?> getTutorialClass() {
        return Tutorial.class;
    }

    @Override
    protected Fragment getTutorialFragment() {
        return null;
    }


    @Override
    protected Fragment getSoftwareUpdateFragment() {
        return new SoftwareUpdateFragment();
    }

    @Override
    public String getRequirementFileName() {
        // The base helper resolves the requirement page name to a path that includes country and
        // language.
        return getFullPathWithCountryLanguage("requirement.html");
    }

    @Override
    protected void showLicensePage() {
        Intent intent = new Intent();
        // If the license activity is already in the task, the activities above it are cleared
        // instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(getContext(), LicenseDeclareActivity.class);
        startActivity(intent);
    }

    @Override
    protected String getDisclaimerAppendString() {
        return "Lincense";
    }

    public String getDisclaimerFileName() {
        return "disclaimer.html";
    }

    @Override
    protected int getLogoId() {
        return R.drawable.ic_about_qsync;
    }

    @Override
    protected boolean init(ViewGroup rootView) {
        super.init(rootView);
        try {
            // For these two host package names, the disclaimer, the about-vendor text and the logo
            // are hidden.
            if( QCL_HelperUtil.getVlinkAppPackageName(getActivity()).equalsIgnoreCase("com.fujitsu.fujitsumanager")||
                    QCL_HelperUtil.getVlinkAppPackageName(getActivity()).equalsIgnoreCase("com.mynasapp.genericqmanager"))
            {

                rootView.findViewById(R.id.qbu_IDTV_DISCLAIMER).setVisibility(View.GONE);
                rootView.findViewById(R.id.qbu_IDTV_ABOUT_QNAP).setVisibility(View.GONE);
                rootView.findViewById(R.id.qbu_about_ll_logo).setVisibility(View.GONE);
            }
            // The version text uses this fragment as its click listener, so taps reach onClick
            // below, which first passes them to the base class.
            rootView.findViewById(R.id.qbu_IDTV_Version).setOnClickListener(this);
            // Ids of the about page items to show
            List<Integer> itemList = new ArrayList<>(Arrays.asList(-1000,
                    -1001,
                    -1002,
                    -1007,
                    -1003,
                    -1004,
                    -1005,
                    -1006,
                    -1010,
                    -1011,
                    -1012));
            // -1008 is always appended after the fixed ids. -1009 is added only in debug mode when
            // a device icon debug config exists. The list is then converted to an int array for
            // the base fragment.
            itemList.add(-1008);
            if (DebugLog.isEnableDebugMode(getActivity(), false))
                if(QnapDeviceIcon.getDebugConfig() != null)
                    itemList.add(-1009);
            setAboutItemsSupported(Ints.toArray(itemList));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        try
        {
            int id = v.getId();
            // Only the reset-showcase id is handled here; every click has already gone to
            // super.onClick. Confirming the dialog resets the showcase prompts and shows a short
            // done toast.
            if(id == R.id.qbu_IDTV_RESET_SHOWCASE)
            {
                QBU_DialogManagerV2.showMessageDialog(getContext(), getString(R.string.qbu_reset_showcase_option), getString(R.string.qbu_reset_showcase), android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShowCaseManager.getInstance().resetShowcasePrompts(getContext());
                        Toast.makeText(getContext(),getString(R.string.done), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean useCustomerPortal(int id) {
        QBU_INASDetailInfo inasDetail = null;
        // The activity is passed as detail info only when it implements QBU_INASDetailInfo,
        // otherwise null is passed. The method always returns true.
        if( getActivity() instanceof  QBU_INASDetailInfo)
        {
            inasDetail = (QBU_INASDetailInfo) getActivity();
        }
        SyncUtils.openCustomerPortal(id,getActivity(),inasDetail);
        return true;
    }
}
