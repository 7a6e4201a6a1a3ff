package com.lanmetro.base.ui.activity.startupwizard.privacy;

/**
 * Callback for the new privacy page.
 */
public interface INewPrivacyCallback {

	/**
	 * Go to next page.
	 */
	public void gotoNextPage();


	/**
	 * Sends the app to the background by showing the home screen.
	 */
	public void bringAPPtoHome();
}
