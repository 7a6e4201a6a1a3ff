/*
 * Settings screen for initial setup that reuses the shared global settings fragment with its own
 * layout, shows the setup bottom bar and adds a Done menu action. Pressing Done shows a
 * battery-use notice. Confirming it applies default filters for the stored server id and commits
 * the pair folders collected through PairFolderManageFragmentInit's static listener. It then marks
 * initialization finished and reopens the login activity with the back stack cleared.
 */
package com.zendavel.qsyncpro.InitialSetup;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.commonType.PairFolderInfo;
import com.zendavel.qsyncpro.globalsettings.GlobalSettingsFragment;
import com.zendavel.qsyncpro.nasfilelist.FilterDirManager;
import com.zendavel.qsyncpro.nasfilelist.FolderSyncPairManager;
import com.zendavel.qsyncpro.serverlogin.WelcomeLoginServer;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;

import java.util.ArrayList;

public final class GlobalSettingsFragmentInit extends GlobalSettingsFragment
{
    /**
     * Result code set on this activity in onActionDone just before it finishes, so the launching
     * activity can tell that setup completed.
     */
    public static final int RESULT_CODE_DESTORY_ACTIVITY = 768;

	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.hd_widget_global_settings_init;
	}

	@Override
	protected boolean init(ViewGroup root) {

		// Assigned before super.init runs; the Done handler later reads strings through mActivity.
		mActivity = this.getActivity();
        View bottomlayout = root.findViewById(R.id.global_setting_init_bottom);
        if (bottomlayout != null) {
            bottomlayout.setVisibility(View.VISIBLE);
        }
		return super.init(root);
	}

	@Override
    public void onStart() {
        super.onStart();
    }
	
	@Override
	protected boolean hasFragmentOptionsMenu() {
		return true;
	}
	
	@Override
	protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.setting_done, menu);
	}

	@Override
	protected void doPrepareOptionsMenu(Menu menu) {

	}

	@Override
	protected boolean doOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_done:
			// onActionDone runs only from the dialog's OK button, so setup completes only after
			// the user acknowledges the battery notice.
			QBU_DialogManagerV2.showMessageDialog(getContext(), mActivity.getString(R.string.information), mActivity.getString(R.string.syncing_consumes_battery_power), android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
                    onActionDone();
                }
			});
			break;
		}
		// Returns true for every item id, not only Done.
		return true;
	}

	private void onActionDone(){
        // Mode 0 is private mode. A null or empty stored server id skips the default-filter step
        // but not the rest of completion.
        SharedPreferences sharedPreferences=mActivity.getSharedPreferences("qsync_preferences", 0);
        String hidden_files_uniqueid_string = sharedPreferences.getString("folder_sync_server_uniqueid", null);
        if(hidden_files_uniqueid_string!=null && !hidden_files_uniqueid_string.isEmpty()) {
            FilterDirManager.getInstance(getContext()).addDefaultFilterStrings(hidden_files_uniqueid_string);
        }
        // Pairs are committed before initialization is marked finished and before the activity is
        // replaced, so the setup list is consumed while the listener is still reachable.
        doPairFolderAddTask();
        getActivity().setResult(RESULT_CODE_DESTORY_ACTIVITY);
        setPreferenceInitializing(false);
        Intent it = new Intent();
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.setClass(getActivity(), WelcomeLoginServer.class);
        startActivity(it);
        getActivity().finish();
    }
	@Override
	public boolean processBackPressed() {
		return false;
	}

	protected void doPairFolderAddTask()
	{
		// A null listener means no pairs were collected, so nothing is added.
		PairFolderManageFragmentInit.PairFolderInfoListener listener = PairFolderManageFragmentInit.mPairFolderInfoListener;
		if(listener==null)
		{
			return;
		}
		// The list is copied before the listener is cleared. If getPairFolderList returns the
		// listener's own list, clearing it first would leave nothing to add.
		ArrayList<PairFolderInfo> pairFolderList = new ArrayList<PairFolderInfo>() ;
		pairFolderList.addAll(listener.getPairFolderList());
		listener.clearAllPairFolder();
		if(pairFolderList.size()>0)
		{
			FolderSyncPairManager.getInstance(getContext()).PairFolderAdd(pairFolderList,null);
		}
	}

	@Override
	protected void onListNotifyDataSetChanged() {

	}

	@Override
	protected void onListNotifyChanged(boolean result) {

	}

	@Override
	protected String getFragmentUniqueID() {
		return "GlobalSettingsFragmentInit";
	}

}
