/*
 * Hosts a sign-in page in a WebView and picks the tokens out of the redirect that carries them.
 * init sets up the WebView, builds the start URL from the subclass's app id, redirect URL, email,
 * info version and site type through composeCloudServerUrl and getLoginLink, and loads it when the
 * network is up. CustomWebClient drives a waiting dialog through mProgressHandler on page start
 * and finish. It turns main-frame load errors into dialogs that finish the activity. On a URL
 * containing access_token it fills mAccessToken and mRefreshToken and calls onWebViewFinished.
 * reloadWebView clears cookies and cache, then loads the start URL again.
 */
package com.lanmetro.base.ui.activity.qid;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public abstract class QBU_QidLoginFragment extends QBU_BaseFragment {
	public static final String DEBUG_TAG = "[QBU]---";

	/**
	 * Filled by CustomWebClient.shouldOverrideUrlLoading from the token redirect, just before
	 * onWebViewFinished is called, so subclasses read them there.
	 */
	protected String mAccessToken;
	protected String mRefreshToken;
	protected String mQid;

	/**
	 * Only these two site types yield a login URL; any other value from getCloudServerSiteType
	 * makes composeCloudServerUrl return "" and init stop with a toast.
	 */
	private static final int SITE_TYPE_ALPHA = 2;
	private static final int SITE_TYPE_RC = 3;

	public static final String QID_ACCESS_TOKEN = "access_token";
	public static final String QID_REFRESH_TOKEN = "refresh_token";

	public static final String QID_LOGIN_PRODUCTION_SITE = "https://account.vendor.example/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
	public static final String QID_LOGIN_PRODUCTION_SITE_V2 = "https://account.vendor.example/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
	public static final String QID_LOGIN_PRODUCTION_SITE_CHINA = "https://account.vendor-cn.example/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
	public static final String QID_LOGIN_PRODUCTION_SITE_CHINA_V2 = "https://account.vendor-cn.example/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
	public static final String QID_LOGIN_ALPHA_SITE = "https://alpha-account.vendor.example/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
	public static final String QID_LOGIN_ALPHA_SITE_V2 = "https://alpha-account.vendor.example/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
	public static final String QID_LOGIN_ALPHA_SITE_CHINA = "https://alpha-account.vendor-cn.example/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
	public static final String QID_LOGIN_ALPHA_SITE_CHINA_V2 = "https://alpha-account.vendor-cn.example/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
	

	/**
	 * Appended URL-encoded, so its '&' and '=' become %26 and %3D and the pair joins the already
	 * encoded state value of the login link. The email, lang and create params below are appended
	 * raw as separate query params.
	 */
	public static final String QID_LOGIN_PARAMS = "&client_id=%s&redirect_uri=%s";
	public static final String QID_LOGIN_PARAMS_EMAIL = "&email=%s";
	public static final String QID_LOGIN_PARAMS_HIDE_CREATE_QIDUI = "&create=0";
	public static final String QID_LOGIN_PARAMS_HK_TAG = "&lang=zh_TW";
	
	/**
	 * Created lazily in init from the application context, so a second init keeps the existing
	 * instance.
	 */
	protected VlinkController1_1 mVlinkController = null;
	private WebView myBrowser;
	protected Handler mProgressHandler;
	private CustomWebClient customWebClient = null;
	
	protected abstract String getAppId();
	protected abstract String getRedirectUrl();
	protected abstract String getQidEmail();
	protected abstract int getQidInfoVerion();
	protected abstract void onWebViewFinished();
	protected abstract int getCloudServerSiteType();
	
	@Override
	public boolean processBackPressed() {
		return false;
	}

	@Override
	protected void doConfigurationChanged(Configuration configuration) {

	}

	@Override
	protected boolean hasFragmentOptionsMenu() {
		return false;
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
	public String getActionBarTitleString() {
		return null;
	}
	
	@Override
	public String getActionBarSubtitleString() {
		return null;
	}

	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.qbu_qid_login;
	}

	@Override
	protected boolean init(ViewGroup get_view) {
		DebugLog.setEnable(true);
		try {
			// The handler must exist before the first page loads, because CustomWebClient shows
			// and dismisses the waiting dialog through it; a back key on that dialog goes to
			// LoadingHandlerKeyBackListener.
			mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, new LoadingHandlerKeyBackListener());

			if(getAppId().equals("") || getRedirectUrl().equals("")) {
				DebugToast.show(getActivity(), "AppId, Redirect url cannot be empty !", Toast.LENGTH_LONG);
				return false;
			}
			// Example: site type 3 outside China with info version 1 gives the production link
			// plus encoded client params; site type 1 gives "" and init returns false here.
			final String url = composeCloudServerUrl(getCloudServerSiteType()); 
			if(url.equals("")) {
				DebugToast.show(getActivity(), "The site you selected have not support yet !", Toast.LENGTH_LONG);
				return false;
			}

			if(mVlinkController == null) {
				mVlinkController = new VlinkController1_1(getActivity().getApplicationContext());
			}

			myBrowser = (WebView)get_view.findViewById(R.id.mybrowser);
			WebSettings webSettings = myBrowser.getSettings();
			webSettings.setAppCacheEnabled(false);
			webSettings.setJavaScriptEnabled(true);
			// LOAD_NO_CACHE is set only above API 18, that is from API 19 on.
			if(Build.VERSION_CODES.JELLY_BEAN_MR2 <  Build.VERSION.SDK_INT) {
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			}
			// WebView cache, history and cookies are all wiped so no earlier session or signed-in
			// cookie carries into this sign-in.
			myBrowser.clearCache ( true ) ;
			myBrowser.clearHistory();
			clearCookiesAndCache();
			
			myBrowser.setVerticalScrollBarEnabled(true);
			myBrowser.setHorizontalScrollBarEnabled(true);

			// The client is installed before loadUrl so the first page's start, finish and error
			// callbacks already reach it.
			customWebClient = new CustomWebClient();
			myBrowser.setWebViewClient(customWebClient);

			if(QCL_NetworkCheck.isNetworkAvailable(getActivity())) 
				myBrowser.loadUrl(url);
			else
				showNoNetworkAlarm();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected void deinit() {

	}
	
	public void reloadWebView() {
		Log.d("reloadWebView","");
    	if(null != myBrowser) {
			myBrowser.clearCache(true);
			// Only raises a flag; the WebView history is cleared in onPageFinished, after the page
			// loaded below has finished.
			customWebClient.clearHistory();
			clearCookiesAndCache();
			
			final String url = composeCloudServerUrl(getCloudServerSiteType()); 				
			myBrowser.loadUrl(url);
		}
	}
	
	/**
	 * Info version 1 picks the first-version links and any other value picks the V2 links; China
	 * is decided by QCL_RegionUtil. Example: site type 2, in China, version 2 gives
	 * QID_LOGIN_ALPHA_SITE_CHINA_V2.
	 */
	private String getLoginLink(int site_type) {
		if(site_type == SITE_TYPE_ALPHA) {
			if(QCL_RegionUtil.isInChina(getActivity())) {
				return (getQidInfoVerion() == 1) ? QID_LOGIN_ALPHA_SITE_CHINA : QID_LOGIN_ALPHA_SITE_CHINA_V2; 
			}
			else {
				return (getQidInfoVerion() == 1) ? QID_LOGIN_ALPHA_SITE : QID_LOGIN_ALPHA_SITE_V2; 
			}
		}
		else if(site_type == SITE_TYPE_RC){
			if(QCL_RegionUtil.isInChina(getActivity())) {
				return (getQidInfoVerion() == 1) ? QID_LOGIN_PRODUCTION_SITE_CHINA :  QID_LOGIN_PRODUCTION_SITE_CHINA_V2; 
			}
			else {
				return (getQidInfoVerion() == 1) ? QID_LOGIN_PRODUCTION_SITE : QID_LOGIN_PRODUCTION_SITE_V2; 
			}
		}
		return "";
	}

	
	private String composeCloudServerUrl(int site_type) {
		StringBuilder url = new StringBuilder();
		
		// Starts from the login link, adds the encoded client_id and redirect_uri, then the
		// optional email, lang and create params in that order.
		if(site_type == SITE_TYPE_ALPHA || site_type == SITE_TYPE_RC) {
			try {
					
				StringBuilder qid_login_params = new StringBuilder();
				qid_login_params.append(String.format(QID_LOGIN_PARAMS, getAppId(), getRedirectUrl()));
				
				url.append(getLoginLink(site_type)).append(URLEncoder.encode(qid_login_params.toString(), "UTF-8"));

				// The email value is encoded on its own so characters such as '@' or '+' don't
				// break the query; null or empty email adds nothing.
				if((getQidEmail() != null) && (!getQidEmail().equals(""))) {
					url.append(String.format(QID_LOGIN_PARAMS_EMAIL, URLEncoder.encode(getQidEmail(), "UTF-8")));
				}

				if(isHKCountry()) {
					url.append(QID_LOGIN_PARAMS_HK_TAG);
				}

				// Info version 2 or higher adds create=0; version 1, and versions below 1 even
				// though they get V2 links, do not.
				if(getQidInfoVerion() > 1)
					url.append(QID_LOGIN_PARAMS_HIDE_CREATE_QIDUI);
			} catch (UnsupportedEncodingException e) {
				// Any encoding failure yields "", which init reports as an unsupported site.
				return "";
			}
		}
		
		Log.d("composeCloudServerUrl","url: " + url.toString());
		return url.toString();
	}

	/**
	 * True only for language zh with country HK, compared ignoring case; zh_TW or en_HK give
	 * false. If reading the locale throws, the defaults "ENG" and "" make it false.
	 */
	private boolean isHKCountry() {
		boolean isHK = false;
		String Country = "";
		String Language = "ENG";
		try {
		    Language = Locale.getDefault().getLanguage();
		    Country = Locale.getDefault().getCountry();
		} catch(Exception ex) {
		    ex.printStackTrace();
		}

		if (Language.equalsIgnoreCase("zh") && Country.equalsIgnoreCase("hk")) {
			isHK = true;
		}
		return isHK;
	}
	
	/**
	 * Removes cookies only; the WebView cache is cleared by callers through clearCache. From
	 * Lollipop on the removal runs without a completion callback.
	 */
	public void clearCookiesAndCache() {
		CookieManager cookieManager = CookieManager.getInstance();
		if (cookieManager != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				cookieManager.removeAllCookies(null);
			} else {
				cookieManager.removeAllCookie();
			}
		}
	}
	
	private class CustomWebClient extends WebViewClient {
		/**
		 * Set when the token redirect is caught, so the onPageFinished that follows leaves the
		 * waiting dialog up instead of dismissing it.
		 */
		private boolean isParsingToken = false;
		private boolean clearHistory = false;
		
		public void clearHistory() {
			this.clearHistory = true;
		}
		
		@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d("onPageStarted", "(QID)url: " + url);
			super.onPageStarted(view, url, favicon);
            showLoadingCursor(true);
        }
		
		@Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.d("onReceivedError", "(QID)errorCode: " + errorCode);
			Log.d("onReceivedError", "(QID)description: " + description);
            // Pauses the WebView before a dialog is shown; each dialog's button finishes the
            // activity.
            view.onPause();
            
            try {
            	// The network check needs an attached activity; once detached, the server-error
            	// dialog is tried directly and shows nothing if getActivity() is null.
            	if(isAdded()) {
	            	if(QCL_NetworkCheck.isNetworkAvailable(getActivity())) {
	            		 showGetCloudServerFailedDlg();
	            	} 
	            	else { 
	            		showNoNetworkAlarm();
	            	}
            	}
            	else {
            		showGetCloudServerFailedDlg();
            	}
            } catch (Exception e) {
				e.printStackTrace();
			}
        }
		@TargetApi(Build.VERSION_CODES.M)
		@Override 
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) { 
			// Only main-frame failures are forwarded to the older callback, so a failed image or
			// script inside the page raises no dialog.
			if(request.isForMainFrame()) {
				onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString()); 
			}
		}
		
		@Override
		public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
			super.onReceivedHttpError(view, request, errorResponse);
			Log.d("onReceivedHttpError", "(QID)result: " + errorResponse.toString());
		}
		
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The redirect carrying the tokens is not written to the log
			Log.d("shouldOverrideUrlLoad", "(QID)result: " + ((url != null && url.contains(QID_ACCESS_TOKEN)) ? "token redirect" : url));
            try {
            	// Returning true keeps the WebView from loading the token redirect itself; control
            	// passes to the subclass through onWebViewFinished.
            	if(url.contains(QID_ACCESS_TOKEN)) {
            		isParsingToken = true;
            		mAccessToken = parseToken(url, QID_ACCESS_TOKEN);
            		mRefreshToken = parseToken(url, QID_REFRESH_TOKEN);
                	onWebViewFinished();
                	return true;
            	}
            	else {
            		Log.d("shouldOverrideUrlLoad", "(QID)redirect");
            		// Any other redirect shows the waiting dialog again and returns false, so the
            		// WebView loads it normally.
            		showLoadingCursor(true);
            	}
            	
            	return false;
            } catch (Exception e) {
				e.printStackTrace();
				return false;
            }
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	// The flag comes from reloadWebView and is cleared here, so history is dropped once
        	// per reload, not on every page.
        	if(clearHistory) {
        		Log.d("onPageFinished", "clearHistory now");
				clearHistory = false;
				myBrowser.clearHistory();
			}
        	super.onPageFinished(view, url);
        	Log.d("onPageFinished", "(QID)result: " + url);
            try {
				// The flag is consumed by one page finish only, after which later finishes dismiss
				// the dialog again.
				if(isParsingToken) {
					isParsingToken = false;
				}
				else {
					showLoadingCursor(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

    // Returns the value that follows "<param>=" in the url, up to the next '&' or the url's end,
    // or "" when the url has no such param
    private String parseToken(String result, String param) {
    	try {
    		
    	    // Works on the first match of param anywhere in the string; the value is assumed to
    	    // start one character after it, past the '='.
    	    int posStart = result.indexOf(param);
    	    if(posStart < 0) {
    	    	return "";
    	    }
    	    int posEnd = result.indexOf("&", posStart);
    	    if(posEnd < 0) {
    	    	posEnd = result.length();
    	    }
    	    // Example: in "x#access_token=abc&refresh_token=def", access_token matches at position
    	    // 2, the first '&' after it is at 18, and substring(15, 18) gives "abc"; refresh_token
    	    // has no '&' after it, so its value runs to the end, "def".
    	    String paramValue = result.substring(posStart+param.length()+1, posEnd);
        	Log.d("parseToken", "result length: " + paramValue.length());
        	return paramValue;
    	}
    	catch (Exception e) {
			e.printStackTrace();
		}
    	return "";
    	
    }
	
	/**
	 * A null handler, as when init failed before creating it, makes this a no-op.
	 */
	private void showLoadingCursor(boolean show) {
        if(mProgressHandler != null) {
			if(show) {
				// 1: show the waiting dialog
				mProgressHandler.sendEmptyMessage(QBU_DialogManagerV2.WAITING_DIALOG_SHOW);
			}
			else {
				// 2: dismiss the waiting dialog
				mProgressHandler.sendEmptyMessage(QBU_DialogManagerV2.WAITING_DIALOG_DISMISS);
			}
        }
    }
	
	private void showNoNetworkAlarm() {
		if(getActivity()!= null) {
			// The positive button finishes the host activity, ending the sign-in flow.
			AlertDialog dlg = new AlertDialog.Builder(getActivity())
	    	.setTitle(R.string.qid_signin_failed_no_network)
	    	.setMessage(R.string.qid_signin_failed_no_network_message)
	    	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {  
	        	public void onClick(DialogInterface dialog, int which) {  
	        		getActivity().finish();
	        	}  
	    	})
	    	.create();
			// Touches outside the dialog cannot dismiss it, so the user has to go through the
			// button.
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
		}
	}
	/**
	 * Shown for main-frame load errors while the network is up, or whenever the fragment is no
	 * longer added.
	 */
	private void showGetCloudServerFailedDlg() {
		if(getActivity()!= null) {
			AlertDialog dlg = new AlertDialog.Builder(getActivity())
			.setTitle(R.string.qid_signin_failed_server_error)
			.setMessage(R.string.qid_signin_failed_server_error_message)
			.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {  
	        	public void onClick(DialogInterface dialog, int which) {  
	        		getActivity().finish();
	        	}  
	    	})
	    	.create();
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
		}
	}

	/**
	 * Handles the back key on the waiting dialog: the back press is passed to the activity and the
	 * dialog is dismissed.
	 */
	public class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener {
		public LoadingHandlerKeyBackListener() {
			
		}
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(getActivity()!= null) {
					getActivity().onBackPressed();
				}
				dialog.dismiss();
			} 
			// Returns false, so the dialog still gets the key event after this handler runs.
			return false;
		}
	};
}
