/*
 * Shows a web sign-in page in a WebView and turns the token redirect it ends with into a signed-in
 * account. The page URL is built from settings read from an asset text file, the site type, the
 * device region and the locale. CustomWebClient watches each navigation, and when a URL carries an
 * access token it stores the access and refresh tokens and calls onWebViewFinished. That method
 * fetches the account id on a background thread, then starts QCP_GetQidInfoTask on the UI thread,
 * which finishes the activity when it returns 0. init must run after onCreateView, because it
 * looks up the WebView in the inflated root view, and it runs once, from the first onStart.
 */
package com.lanmetro.customerportallibrary.qid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.customerportallibrary.R;
import com.lanmetro.customerportallibrary.tutkcontroller.VlinkController1_1;
import com.lanmetro.customerportallibrary.util.QCP_DialogManager;
import com.lanmetro.customerportallibrary.util.QCP_QIDInfoStroageUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class QCP_QidLoginFragment extends Fragment
{
    /**
     * Prefix for the debug log line written after the account id is fetched.
     */
    public static final String DEBUG_TAG = "[QCP]---";
    // ---- LOGIN URL START -----//
    // SERVER V1
    public static final String QID_LOGIN_ALPHA_SITE = "https://alpha-account.portal.example/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    /**
     * getLoginLink picks among these bases by site type and region; version 1 picks a plain path
     * and any other version picks the matching V2 path below.
     */
    public static final String QID_LOGIN_PRODUCTION_SITE = "https://account.portal.example/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_ALPHA_SITE_CHINA = "https://alpha-account.portal-cn.example/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_PRODUCTION_SITE_CHINA = "https://account.portal-cn.example/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    // SERVER V2
    public static final String QID_LOGIN_ALPHA_SITE_V2 = "https://alpha-account.portal.example/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_PRODUCTION_SITE_V2 = "https://account.portal.example/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_ALPHA_SITE_CHINA_V2 = "https://alpha-account.portal-cn.example/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_PRODUCTION_SITE_CHINA_V2 = "https://account.portal-cn.example/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";

    // ---- LOGIN URL END -----//
    public static final String QID_LOGIN_PARAMS = "&client_id=%s&redirect_uri=%s";
    /**
     * Appended only when mQidEmail is non-empty, with the address URL-encoded first.
     */
    public static final String QID_LOGIN_PARAMS_EMAIL = "&email=%s";
    /**
     * Appended only when mFetchQidInfoVerion is above 1.
     */
    public static final String QID_LOGIN_PARAMS_HIDE_CREATE_QIDUI = "&create=0";
    /**
     * Appended only when the default locale is Chinese with country HK.
     */
    public static final String QID_LOGIN_PARAMS_HK_TAG = "&lang=zh_TW";

    /**
     * parseToken looks for these names followed by "=", while the redirect check only tests
     * whether the URL contains the access token name.
     */
    public static final String QID_ACCESS_TOKEN = "access_token";
    public static final String QID_REFRESH_TOKEN = "refresh_token";

    /**
     * Set from the redirect URL on the UI thread, then read by the background thread in
     * onWebViewFinished and passed on to QCP_GetQidInfoTask.
     */
    protected String mAccessToken;
    protected String mRefreshToken;
    /**
     * Set only after fetchQidMeInfo returns 0, from the controller's getQid.
     */
    protected String mQid;

    /**
     * Stays null if init stops early, which is why reloadWebView checks it before doing anything.
     */
    private WebView myBrowser;
    private Activity mActivity = null;
    private View mRootView = null;

    private String mAppPackageName = "";
    private String mAppName = "";
    /**
     * init refuses to load the page while this or mRedUrl is still empty, so the empty defaults
     * catch a config file that lacks these keys.
     */
    private String mAppId = "";
    private String mAppKey = "";
    private String mRedUrl = "";

    /**
     * Any value other than 1 selects the V2 URLs, and any value above 1 also adds the create=0
     * parameter.
     */
    private int mFetchQidInfoVerion = 1; // config file defined version, 1 for default
    /**
     * Comes from the key_email extra and can be null when the extra is absent, so
     * composeCloudServerUrl checks for null as well as empty.
     */
    protected String mQidEmail = "";
    /**
     * Compared with the fetched account id; a mismatch clears the stored account info.
     */
    protected String mUserId = "";

    /**
     * Created lazily, in init or in the background thread of onWebViewFinished, whichever runs
     * first.
     */
    protected VlinkController1_1 mVlinkController = null;
    private CustomWebClient customWebClient = null;
    /**
     * Created in init; until then showLoadingCursor and onWebViewFinished skip all dialog
     * messages.
     */
    protected Handler mProgressHandler;
    /**
     * onStart runs each time the fragment becomes visible again, and without this flag every
     * return would rebuild the WebView and reload the sign-in page. It is set even when init stops
     * early, so a failed setup is not retried.
     */
    private boolean mInit = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // The extras are read once here, and a missing extra leaves the field null.
        Intent intent = mActivity.getIntent();
        if( intent != null) {
            mQidEmail = intent.getStringExtra("key_email");
            mUserId = intent.getStringExtra("key_qiduser_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The root view is kept so init can find the WebView in it later from onStart.
        mRootView = inflater.inflate(R.layout.qcp_qid_login, container, false);
        return mRootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if(!mInit) {
            init();
            mInit = true;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Runs the setup in order: load the config, create the dialog handler, check the required
     * values, build the URL, set up the WebView, then load the page or show the no-network dialog.
     * Any exception is only printed, which leaves the page unloaded.
     */
    private void init()
    {
        try {
            if (mActivity != null) {
                // The config has to be read before the check below, because mAppId and mRedUrl
                // start out empty.
                loadDataFromAsset(mActivity.getApplicationContext());
            }
            // The handler is created before the early returns, so the dialog messages sent later
            // have a target on every path.
            mProgressHandler = QCP_DialogManager.getWaitingDialogHandler(getActivity(), "", false, null);

            if (mAppId.equals("") || mRedUrl.equals("")) {
                DebugToast.show(getActivity(), "AppId, Redirect url cannot be empty !", Toast.LENGTH_LONG);
                return;
            }

            // With getCloudServerSiteType returning 3, this yields a production URL; a type other
            // than 2 or 3 yields "", which the next check rejects.
            String loginUrl = composeCloudServerUrl(getCloudServerSiteType());
            if (loginUrl.equals("")) {
                DebugToast.show(getActivity(), "The site you selected have not support yet !", Toast.LENGTH_LONG);
                return;
            }

            if (mVlinkController == null) {
                mVlinkController = new VlinkController1_1(mActivity.getApplicationContext());
            }

            myBrowser = (WebView)mRootView.findViewById(R.id.mybrowser);
            WebSettings webSettings = myBrowser.getSettings();
            // Caching is turned off here, and the cache, history and cookies are cleared below, so
            // each sign-in starts without any earlier session.
            webSettings.setAppCacheEnabled(false);
            webSettings.setJavaScriptEnabled(true);


            // The no-cache mode is set only on API levels above 18.
            if(18 < Build.VERSION.SDK_INT) {
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            myBrowser.clearCache(true);
            myBrowser.clearHistory();
            clearCookiesAndCache();


            myBrowser.setVerticalScrollBarEnabled(true);
            myBrowser.setHorizontalScrollBarEnabled(true);

            // The client is kept in a field so reloadWebView can ask it to clear history later.
            customWebClient = new CustomWebClient();
            myBrowser.setWebViewClient(customWebClient);

            // With no network the page is never loaded, and the dialog that appears instead
            // finishes the activity when confirmed.
            if(QCL_NetworkCheck.isNetworkAvailable(getActivity()))
            {
                myBrowser.loadUrl(loginUrl);
            }
            else
            {
                showNoNetworkAlarm();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Builds the login URL only for site types 2 and 3 and returns "" for any other type. The
     * parts are joined in a fixed order: base link, encoded client tag, email, HK language tag,
     * then the hide-create flag.
     */
    private String composeCloudServerUrl(int siteType)
    {
        String url = "";
        try {
            int site = siteType;
            String urlTag1 = "";
            String tagQidEmail = "";
            // 2: alpha site, 3: production site
            if (site == 2 || site == 3) {
                urlTag1 = String.format(QID_LOGIN_PARAMS, mAppId, mRedUrl);
                // A null or empty email leaves tagQidEmail empty, so no email parameter is added.
                if (mQidEmail != null && !mQidEmail.equals("")) {
                    tagQidEmail = String.format(QID_LOGIN_PARAMS_EMAIL, URLEncoder.encode(mQidEmail, "UTF-8"));
                }
                // The whole "&client_id=...&redirect_uri=..." tag is URL-encoded, so it becomes
                // part of the already encoded state value rather than separate parameters.
                // Example: id "abc" and redirect "x" give "%26client_id%3Dabc%26redirect_uri%3Dx".
                // The email is URL-encoded on its own and appended as its own parameter.
                url = getLoginLink(site) + URLEncoder.encode(urlTag1, "UTF-8") + tagQidEmail;
                // Example: with the device locale set to Chinese and country HK, "&lang=zh_TW" is
                // added after any email parameter.
                if (isHKCountry()) {
                    url = url + QID_LOGIN_PARAMS_HK_TAG;
                }
                // Example: with fetch_qidinfo_version=2 in the config, V2 links are used and
                // "&create=0" ends the URL.
                if(mFetchQidInfoVerion > 1) {
                    url = url + QID_LOGIN_PARAMS_HIDE_CREATE_QIDUI;
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("composeCloudServerUrl", "url: " + url.toString());
        return url;
    }

    /**
     * Chooses between the China and other bases using QCL_RegionUtil, then between the V1 and V2
     * paths using the config version. Any type other than 2 or 3 gives "".
     */
    private String getLoginLink(int siteType){
        if(siteType == 2){
            if (QCL_RegionUtil.isInChina(getActivity())) {
                // Only a version of exactly 1 picks the V1 link, so 0 or a negative value also
                // picks V2.
                return (mFetchQidInfoVerion == 1) ? QID_LOGIN_ALPHA_SITE_CHINA : QID_LOGIN_ALPHA_SITE_CHINA_V2;
            } else {
                return (mFetchQidInfoVerion == 1) ? QID_LOGIN_ALPHA_SITE : QID_LOGIN_ALPHA_SITE_V2;
            }
        }
        else if(siteType == 3) {
            if (QCL_RegionUtil.isInChina(getActivity())) {
                return (mFetchQidInfoVerion == 1) ? QID_LOGIN_PRODUCTION_SITE_CHINA : QID_LOGIN_PRODUCTION_SITE_CHINA_V2;
            } else {
                return (mFetchQidInfoVerion == 1) ? QID_LOGIN_PRODUCTION_SITE : QID_LOGIN_PRODUCTION_SITE_V2;
            }
        }
        return "";
    }
    /**
     * Reloads a fresh sign-in page, but only after init has created the WebView. Clearing history
     * is deferred through the client flag until the new page finishes loading.
     */
    public void reloadWebView() {
        Log.d("reloadWebView", "");
        if (myBrowser != null) {
            myBrowser.clearCache(true);
            customWebClient.clearHistory();
            clearCookiesAndCache();
            myBrowser.loadUrl(composeCloudServerUrl(getCloudServerSiteType()));
        }
    }

    /**
     * Reads the default locale and returns true only for language "zh" with country "hk", ignoring
     * case. If reading the locale throws, the fallback values "ENG" and "" make the result false.
     */
    private boolean isHKCountry(){
        String lang = "ENG";
        String country = "";
        try {
            lang = Locale.getDefault().getLanguage();
            country = Locale.getDefault().getCountry();
        }catch (Exception e){
            e.printStackTrace();
        }
        return lang.equalsIgnoreCase("zh")&&country.equalsIgnoreCase("hk");
    }

    /**
     * Removes every cookie held by the WebView cookie store, not just those of the login site. API
     * 21 and above use the asynchronous call with no callback, and older levels use the
     * synchronous one.
     */
    public void clearCookiesAndCache()
    {
        CookieManager cookies = android.webkit.CookieManager.getInstance();
        if(cookies != null)
        {
            if (android.os.Build.VERSION.SDK_INT >= 21)
            {
                cookies.removeAllCookies(null);
            }
            else
            {
                cookies.removeAllCookie();
            }
        }
    }

    /**
     * Reads key=value lines from the asset file, keeping the text after the first "=" as the
     * value. A line without "=" gives indexOf -1, so substring(0) keeps the whole line. Keys are
     * matched with contains, so a later matching line overwrites an earlier one.
     */
    private void loadDataFromAsset(Context context)
    {
        BufferedReader bufferedReader = null;
        InputStream is = null;
        try
        {
            String line = null;
            is = context.getAssets().open("Vlink_Info_1_1.txt");
            if(is != null)
            {
                bufferedReader = new BufferedReader(new InputStreamReader(is));
                while ((line = bufferedReader.readLine()) != null)
                {
                    // Example: "redir_url=abc" has "=" at index 9, so the value is substring(10),
                    // which is "abc".
                    String oneLine = line.substring(line.indexOf("=") + 1);
                    if(line.contains("package_name"))
                    {
                        mAppPackageName = oneLine;
                    }
                    else if(line.contains("app_name"))
                    {
                        mAppName = oneLine;
                    }
                    else if(line.contains("redir_url"))
                    {
                        mRedUrl = oneLine;
                    }

                    // The alpha flag decides which key pair fills mAppId and mAppKey, so only one
                    // pair is used in a single run.
                    if(VlinkController1_1.useAlphaSite())
                    {
                        if(line.contains("app_alpha_id"))
                        {
                            mAppId = oneLine;
                        }
                        else if(line.contains("app_alpha_key"))
                        {
                            mAppKey = oneLine;
                        }
                    }
                    else
                    {
                        if(line.contains("app_id"))
                        {
                            mAppId = oneLine;
                        }
                        else if(line.contains("app_key"))
                        {
                            mAppKey = oneLine;
                        }
                    }
                    // This check runs separately from the chains above, so a line can set both
                    // this field and one of the fields above.
                    if(line.contains("fetch_qidinfo_version"))
                    {
                        if(oneLine != null && !oneLine.isEmpty())
                        {
                            // Example: "fetch_qidinfo_version=2" sets 2, which picks the V2 URLs
                            // and hides the create-account option.
                            mFetchQidInfoVerion = Integer.parseInt(oneLine);
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            DebugLog.log(e);
        }
        finally
        {
            // Both the stream and the reader are closed on every path, including after an
            // IOException while reading.
            if(is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if(bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Runs the account lookup on a new thread, so it does not block the UI thread that called it
     * from the WebView client. A result of 0 from fetchQidMeInfo counts as success; every other
     * result, or an empty id, shows the server-error dialog on the UI thread.
     */
    protected void onWebViewFinished() {
        new Thread() {
            public void run() {
                Context appContext = mActivity.getApplicationContext();
                if (mVlinkController == null)
                    mVlinkController = new VlinkController1_1(appContext);

                if (mProgressHandler != null) {
                    // 2: close the waiting dialog
                    mProgressHandler.sendEmptyMessage(2);
                }
                if (mVlinkController.fetchQidMeInfo("", mAccessToken, mRefreshToken) == 0)
                {
                    mQid = mVlinkController.getQid();
                    DebugLog.log(DEBUG_TAG+"mGetQidThread: " + mQid);
                    // When the fetched id differs from the user id passed in the intent, the
                    // stored account info is cleared; a null on either side skips this.
                    if (mQid != null && mUserId != null && !mQid.equals(mUserId)) {
                        QCP_QIDInfoStroageUtil.clear(appContext);
                    }
                    // An empty id is treated the same as a failed fetch.
                    if (mQid != null && !mQid.equals("")) {
                        startGetQidInfoTask();
                    } else {
                        showGetCloudServerFailedDlg();
                    }
                } else {
                    showGetCloudServerFailedDlg();
                }
            }
        }.start();
    }

    /**
     * Moves to the UI thread, because it is called from the background thread, and starts the info
     * task there. Nothing happens if the activity is gone or already finishing.
     */
    private void startGetQidInfoTask() {
        final Activity activity = getActivity();
        if(activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    QCP_GetQidInfoTask qcp_getQidInfoTask = new QCP_GetQidInfoTask(activity, mQid, mAccessToken, mRefreshToken) {
                        @Override
                        protected void onPostExecute(Integer integer) {
                            super.onPostExecute(integer);
                            // Only a result of 0 finishes the activity; any other result keeps the
                            // sign-in screen open.
                            if (integer == 0) {
                                activity.finish();
                            }
                        }
                    };
                    qcp_getQidInfoTask.setLastPageIntent(activity.getIntent());
                    qcp_getQidInfoTask.execute();
                }
            });
        }
    }

    /**
     * Sends message 1 to show the waiting dialog or 2 to hide it, and does nothing before init has
     * created the handler.
     */
    private void showLoadingCursor(boolean bShow)
    {
        if(mProgressHandler != null)
        {
            // 1: open the waiting dialog, 2: close it
            if(bShow)
            {
                mProgressHandler.sendEmptyMessage(1);
            }
            else
            {
                mProgressHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * The only way out of this dialog is its button, which finishes the hosting activity, because
     * touches outside do not cancel it.
     */
    private void showNoNetworkAlarm()
    {
        if(getActivity() != null)
        {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.qid_signin_failed_no_network)
                    .setMessage(R.string.qid_signin_failed_no_network_message).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            getActivity().finish();
                        }
                    }).create();

            // set it can't canceled when user touch outside
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Tracks two flags across callbacks. isParsingToken stops onPageFinished from closing the
     * dialog after a token redirect, and clearHistory defers a history wipe until a page finishes.
     */
    private class CustomWebClient extends WebViewClient
    {
        /**
         * Set when a token URL is intercepted and reset by the next onPageFinished.
         */
        private boolean isParsingToken = false;
        private boolean clearHistory = false;
        public void clearHistory() {
            clearHistory = true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            Log.d("onPageStarted","(QID)url: "+url);
            super.onPageStarted(view, url, favicon);
            // Every page start shows the waiting dialog, and onPageFinished hides it unless a
            // token is being handled.
            showLoadingCursor(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            Log.d("onReceivedError","(QID)errorCode: "+errorCode);
            Log.d("onReceivedError","(QID)description: "+description);
            view.onPause();
            try
            {
                if(isAdded() && !QCL_NetworkCheck.isNetworkAvailable(getActivity()))
                {
                    showNoNetworkAlarm();
                }
                else
                {
                    showGetCloudServerFailedDlg();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            // Forwards main-frame errors to the older signature so both API levels share one error path.
            if (request.isForMainFrame()) {
                // Only main-frame failures are forwarded, so failures of images or scripts inside
                // the page do not raise a dialog.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        }

        public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
        {
            // HTTP error responses are only logged; the page stays as it is and no dialog is
            // shown.
            super.onReceivedHttpError(view, request, errorResponse);
            Log.d("onReceivedHttpError","(QID)result: "+errorResponse.toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // URLs that carry a token are logged as a placeholder, so the token itself is not
            // written to the log.
            Log.d("shouldOverrideUrlLoad","(QID)result: "+((url != null && url.contains(QID_ACCESS_TOKEN)) ? "(token redirect)" : url));
            try
            {
                // Returning true below stops the WebView from loading the token URL, so the token
                // page is never shown. Returning false lets the WebView follow any other redirect.
                if(url.contains(QID_ACCESS_TOKEN))
                {
                    isParsingToken = true;
                    // A URL that lacks either key gets "" for that token from parseToken.
                    mAccessToken = parseToken(url, QID_ACCESS_TOKEN);
                    mRefreshToken = parseToken(url, QID_REFRESH_TOKEN);
                    onWebViewFinished();
                    return true;
                }
                else
                {
                    Log.d("shouldOverrideUrlLoad","(QID)redirect");
                    showLoadingCursor(true);
                    return false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Clears history only after the page requested by reloadWebView has loaded, then
            // resets the flag so later pages keep their history.
            if(clearHistory) {
                Log.d("onPageFinished", "clearHistory now");
                clearHistory = false;
                myBrowser.clearHistory();
            }
            super.onPageFinished(view, url);
            Log.d("onPageFinished","(QID)result: " + url);
            try
            {
                // After a token redirect the dialog is left open for onWebViewFinished to close,
                // and the flag is reset for the next page.
                if(!isParsingToken)
                {
                    showLoadingCursor(false);
                }
                else
                {
                    isParsingToken = false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Can be called from any thread, because it posts the dialog to the UI thread. Its button only
     * dismisses the dialog, leaving the WebView where it was.
     */
    private void showGetCloudServerFailedDlg()
    {
        final Activity activity = getActivity();
        if(activity != null)
        {
            mActivity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.qid_signin_failed_server_error)
                                .setMessage(R.string.qid_signin_failed_server_error_message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                }).create();

                        // set it can't canceled when user touch outside
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Pulls the value that follows "tokenString=" up to the next "&". Example: in
     * "a#access_token=abc&refresh_token=xyz&x=1", indexOf gives 2, plus the key length 12 gives 14
     * (the "="), so substring(15, 18) yields "abc". If no "&" follows the value, it runs to the end
     * of the input. If the key is missing, "" is returned.
     */
    private String parseToken(String input, String tokenString)
    {
        try
        {
            // A missing key returns "" at once, before any index arithmetic.
            int keyIndex = input.indexOf(tokenString + "=");
            if (keyIndex < 0) {
                return "";
            }
            int markIndex = keyIndex + tokenString.length();
            int endIndex = input.indexOf("&", markIndex);
            if (endIndex < 0) {
                endIndex = input.length();
            }
            String result = input.substring(markIndex+1, endIndex);
            Log.d("parseToken","result length: "+result.length());
            return result;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Always returns 3, so inside this class getLoginLink only ever picks a production link.
     */
    int getCloudServerSiteType() {
        // production site
        return 3;
    }
}
