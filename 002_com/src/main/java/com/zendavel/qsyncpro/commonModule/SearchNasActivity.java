/*
 * Configures the shared NAS search screen with this app's edit-server, about, QID login and region
 * pages and its icon. Picking a found server for editing starts the edit page for a result. An OK
 * result is forwarded to this activity's caller and ends the search. While started, the screen
 * watches device icon data. On a change it drops cached device icon images from the image loader
 * and refreshes the server list on the main thread.
 */
package com.zendavel.qsyncpro.commonModule;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.editserver.EditServerActivity;
import com.zendavel.qsyncpro.qid.QidLoginActivity;
import com.lanmetro.base.ui.activity.startupwizard.region.QBU_RegionSettingActivity;
import com.lanmetro.base.wrapper.searchnas.QBW_SearchNas;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class SearchNasActivity extends QBW_SearchNas {
    protected void goToEditNASPage(QCL_Server server)
    {
        // The server goes to the edit page with addServer true and error code 0. It is started for
        // a result, so the outcome comes back through onActivityResult.
        Intent intent = new Intent(this, getServerEditPageClass());
        intent.putExtra("addServer", true);
        intent.putExtra("server", server);
        intent.putExtra("errorCode", 0);
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The shared image loader is obtained before the device icon update check and the change
        // observer are set up, and the observer's callback uses that loader's memory cache.
        CommonResource.getImageLoaderInstance(this);
        QnapDeviceIcon.checkUpdate(2);
        QnapDeviceIcon.observeDataChange(this, new IDeviceIcon.DataChangeCallback() {
            @Override
            public void onDeviceIconDataChanged() {
                DebugLog.log("DeviceIcon DB changed!!");
                // The cache is cleared here, but the list refresh is posted to the main looper
                // because only the main thread may touch the adapter's views.
                // device icon images are cached under keys starting with "DI_"
                for (String key : ImageLoader.getInstance().getMemoryCache().keys())
                    if (key.startsWith("DI_")) ImageLoader.getInstance().getMemoryCache().remove(key);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mServerListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, OK or not, is copied as this activity's own result before the finish
        // decision, so the caller sees what the child returned.
        setResult(resultCode, data);
        // An OK result from any request ends the search screen; other results leave it open.
        if(resultCode == Activity.RESULT_OK )
        {
            finish();
        }
        else {
            if( requestCode == REQUEST_CODE_QID_LOGIN) {
                if (resultCode != Activity.RESULT_CANCELED) {
                    if (resultCode == Activity.RESULT_OK) {
                        SystemConfig.UPDATE_SERVERLIST=true;
                        finish();
                    }
                }
            }
        }
    }

    /**
     * These three hooks return null or 0 instead of a permission list or resource ids.
     */
    protected ArrayList<Integer> getDynamicPermissionList() {
        return null;
    }

    protected int getServerStateBackground() {
        return 0;
    }

    protected int getBottomBottonStateBackground() {
        return 0;
    }

    protected Class<?> getServerEditPageClass() {
        return EditServerActivity.class;
    }

    protected Class<?> getAboutPageClass() {
        return About.class;
    }

    protected Class<?> getQidLoginPageClass() {
        return QidLoginActivity.class;
    }

    /**
     * QID login is turned on, and it uses the class from getQidLoginPageClass.
     */
    protected boolean isNeedQidLogin() {
        return true;
    }

    protected Class<?> getRegionSettingPageClass() {
        return QBU_RegionSettingActivity.class;
    }

    protected int getIDimgIcon() {
        return R.drawable.ic_launcher;
    }
}
