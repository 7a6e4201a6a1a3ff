/*
 * Plain Activity base that reads the selected server from the launching intent's "server" extra in
 * onCreate. It keeps at most one transparent progress dialog, which showProgressDialog shows or
 * dismisses on the UI thread.
 */
package com.zendavel.qsyncpro.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class CommonActivity extends Activity{
	protected QCL_Server SelServer = null;
	protected Activity mActivity = this;
	private Dialog mDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		if(it != null)SelServer = it.getParcelableExtra("server");
	}
	
	protected void showProgressDialog(final boolean isShow, final boolean cancelableByTouchOutside, final boolean cancelableByKeyBack, final DialogInterface.OnDismissListener listener){
		if(mActivity == null) return;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mActivity!=null && !mActivity.isDestroyed()) {
					if (isShow) {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
						if (mDialog == null) {
							mDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, cancelableByTouchOutside, cancelableByKeyBack,"");
							mDialog.setOnDismissListener(listener);
						}
					} else {
						if (mDialog != null) {
							mDialog.dismiss();
							mDialog = null;
						}
					}
				}
			}
		});
	}

	/**
	 * A dialog the user has cancelled stays in mDialog, so this checks isShowing rather than just
	 * testing the reference.
	 */
	protected boolean isDialogShow(){
		if(mDialog == null){
			return false;
		}
		return mDialog.isShowing();
	}
}
