/*
 * Shows the license and privacy statement with their links and records the user's choice. Accept
 * stores 1 and asks the host to go to the next page. Cancel stores 0 and asks the host to send the
 * app home. The host activity must implement INewPrivacyCallback, because init casts getActivity()
 * to it before the buttons are wired. On a configuration change the layout is inflated again into
 * the fragment's view and initUI runs again, replacing the stored view references and listeners.
 */
package com.lanmetro.base.ui.activity.startupwizard.privacy;

import android.app.Activity;
import android.content.res.Configuration;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;

public class QBU_NewPrivacyFragment extends QBU_BaseFragment {

	private Activity mActivity = null;
	private INewPrivacyCallback mStartUpActivity = null;
	private View mRootView = null;

	private Button mAcceptBtn = null;
	private Button mCancelBtn = null;
	private TextView mDetail = null;

	private String changeline = "<br>";

	/*
	 * (non-Javadoc)
	 *
	 * @see com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment#
	 * getIdFragmentContentLayout()
	 */
	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.qbu_layout_new_privacy_fragment;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment#init(android
	 * .view.ViewGroup)
	 */
	@Override
	protected boolean init(ViewGroup rootView) {
		mActivity = getActivity();
		// This cast runs outside initUI's try block, so a host that does not implement
		// INewPrivacyCallback throws ClassCastException here.
		mStartUpActivity = (INewPrivacyCallback) mActivity;
		initUI(rootView);
		return true;
	}

	@Override
	protected void doConfigurationChanged(Configuration newConfig) {
        // Rebuilds the content inside the fragment's current view, so the layout resource is
        // resolved again for the new configuration without recreating the fragment.
        populateViewForOrientation(LayoutInflater.from(getActivity()), (ViewGroup) getView());
    }

	/**
	 * Inits the ui.
	 *
	 * @param rootView
	 *            the root view
	 */
	private void initUI(ViewGroup rootView) {
		try {
			mRootView = rootView;

			mAcceptBtn = (Button) mRootView.findViewById(R.id.acceptButton);
			mCancelBtn = (Button) mRootView.findViewById(R.id.cancelButton);
			mDetail = (TextView) mRootView.findViewById(R.id.qbu_IDTV_Info);
			mDetail.setMovementMethod(new ScrollingMovementMethod());
			mDetail.setMovementMethod(LinkMovementMethod.getInstance());

			String eulaLink = QCL_NewPrivacyUtil.getEULAlink();
			String privacyLink = QCL_NewPrivacyUtil.getPrivacylink();
			// The first %s in the resource receives the license link and the second the privacy
			// link. Html.fromHtml turns the result into styled text whose anchors the link
			// movement method makes tappable.
			String detailInfoString = String.format(getString(R.string.qbu_policy_license_detail_info), eulaLink, privacyLink);
			mDetail.setText(Html.fromHtml(detailInfoString));


			mAcceptBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The choice is saved before the callback, because gotoNextPage finishes the
					// host activity.
					QCL_NewPrivacyUtil.setUserSelect(mActivity, 1);
					mStartUpActivity.gotoNextPage();
				}
			});

			mCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A decline is stored as 0, and the host then moves the app behind the home
					// screen instead of closing the page.
					QCL_NewPrivacyUtil.setUserSelect(mActivity, 0);

					mStartUpActivity.bringAPPtoHome();
				}
			});

		} catch (Exception e) {
			// Any failure while binding views leaves the page partly set up and is only logged.
			e.printStackTrace();
		}
	}

    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup rootView) {
        // The old children are removed first, then inflate with this root attaches the new views
        // to it, so initUI's findViewById calls find the fresh views.
        rootView.removeAllViewsInLayout();
        inflater.inflate(R.layout.qbu_layout_new_privacy_fragment, rootView);
        initUI(rootView);
    }

	@Override
	protected void deinit() {

	}
	@Override
	public boolean processBackPressed() {

		return false;
	}
	@Override
	protected void doCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {

	}
	@Override
	protected boolean doOptionsItemSelected(MenuItem item) {

		return false;
	}
	@Override
	protected void doPrepareOptionsMenu(Menu menu) {

	}
	@Override
	public String getActionBarTitleString() {

		return null;
	}
	@Override
	public String getActionBarSubtitleString() {
		return null;
	}
	@Override
	protected boolean hasFragmentOptionsMenu() {
		return false;
	}
}
