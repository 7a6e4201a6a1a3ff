/*
 * Shows one text or web page in a WebView inside a fragment, with a waiting dialog over each load.
 * The caller sets the page URL with setContent and the action-bar title with setTitle. init reads
 * the URL once, so setContent must come before init to take effect. The inner web client sends a
 * show message when a page starts and a dismiss message when it finishes or fails, both through
 * showLoadingCursor to the handler from the dialog manager. Pressing BACK while that dialog has
 * focus passes the press to the hosting activity and closes the dialog.
 */
package com.lanmetro.base.ui.activity.license;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;

public class QBU_LicenseContent extends QBU_BaseFragment {
    private CustomWebClient customWebClient = null;
    /**
     * Null until init obtains it; showLoadingCursor sends nothing while it is null, so web
     * callbacks that arrive before init have no effect.
     */
    protected Handler mProgressHandler;
    /**
     * Loaded when setContent was not called before init; QBU_LicenseDefine.getLicenseUrl returns
     * this same asset for its group of ten androidx ids.
     */
    private String displayLiense = "file:///android_asset/l_apc_v2.txt";
    /**
     * Empty unless setTitle ran; getActionBarTitleString reads it on every call.
     */
    private String displayTitle = "";
    private WebView myBrowser;

    public void setContent(String url){
        displayLiense = url;
    }

    public void setTitle(String title){
        displayTitle = title;
    }

    @Override
    protected boolean init(ViewGroup vgRoot) {
        // Any exception during setup, such as a null view when the layout lacks the browser id, is
        // printed and swallowed. init still returns true, no page loads, and the caller gets no
        // error.
        try {
            myBrowser = (WebView) vgRoot.findViewById(R.id.mybrowser);
            // The key listener is handed to the dialog manager here, so BACK pressed while the
            // dialog shows reaches LoadingHandlerKeyBackListener.
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, new LoadingHandlerKeyBackListener());
            // Display scroll
            myBrowser.setVerticalScrollBarEnabled(true);
            myBrowser.setHorizontalScrollBarEnabled(true);
            // WebViewClient use for callback
            customWebClient = new CustomWebClient();
            // The client must be set before loadUrl so that onPageStarted for this first load
            // reaches showLoadingCursor(true).
            myBrowser.setWebViewClient(customWebClient);

            myBrowser.loadUrl(displayLiense);
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void deinit() {

    }

    @Override
    public String getActionBarTitleString() {
        return displayTitle;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_license_content;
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
    public boolean processBackPressed() {
        return false;
    }

    /**
     * Posts an empty message with the show or dismiss code instead of touching the dialog
     * directly; the handler acts on the code.
     */
    private void showLoadingCursor(boolean loading) {
        if (mProgressHandler != null) {
            if (loading) {
                // show the waiting dialog
                mProgressHandler.sendEmptyMessage(QBU_DialogManagerV2.WAITING_DIALOG_SHOW);
            } else {
                // dismiss the waiting dialog
                mProgressHandler.sendEmptyMessage(QBU_DialogManagerV2.WAITING_DIALOG_DISMISS);
            }
        }
    }

    public class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {//Monitor BACK button is Pressed.
                // getActivity is null once the fragment is detached; the check still lets the
                // dialog be dismissed in that case.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
                dialog.dismiss();
            }
            // Returns false for every key, so the event is not marked as consumed even when it
            // closed the dialog.
            return false;
        }
    }

    private class CustomWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoadingCursor(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showLoadingCursor(false);
        }

        @Override
        public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // An error dismisses the dialog too, so a failed load does not leave it showing.
            showLoadingCursor(false);
        }

    }
}
