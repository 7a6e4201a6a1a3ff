/*
 * Base fragment for an about screen: it shows a list of item rows and opens whichever one is
 * tapped. init must run first, since it stores rootView, mllAboutItem and mWebview, which the
 * later methods read. setAboutItemsSupported turns item codes into visible rows, and onClick sends
 * each tap to an external link, a subclass-supplied fragment or activity, a feedback screen, or
 * the in-place WebView that shows bundled HTML. mTitleStrId and mListTitleStrId hold the shared
 * title state: opening web content saves the list title, and processBackPressed restores it when
 * it hides the WebView again. Subclasses supply the logo, the requirement file, the license page,
 * the disclaimer text and the software-update and tutorial targets.
 */
package com.lanmetro.base.ui.activity.about;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;
import com.lanmetro.debugtools.LogReporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers itself as the click listener of every item row, so all taps go through the single
 * onClick dispatcher below.
 */
abstract public class QBU_AboutFragment extends QBU_BaseFragment implements View.OnClickListener{
	/**
	 * Item codes accepted by setAboutItemsSupported. They are negative and separate from view ids,
	 * and each one maps to exactly one row id in the switch.
	 */
	public static final int QBU_ABOUT_ITEM_SOFTWARE_UPDATE = -1000;
	public static final int QBU_ABOUT_ITEM_FEEDBACK = -1001;
	public static final int QBU_ABOUT_ITEM_CONTACKSUPPORT = -1002;
	public static final int QBU_ABOUT_ITEM_INTRODUCTION = -1003;
	public static final int QBU_ABOUT_ITEM_ABOUT_QNAP = -1004;
	public static final int QBU_ABOUT_ITEM_REQUIREMENT = -1005;
	public static final int QBU_ABOUT_ITEM_DISCLAIMER = -1006;	
	public static final int QBU_ABOUT_ITEM_DETAILED_FUNCTION_TEACHING = -1007;
    public static final int QBU_ABOUT_ITEM_RESET_SHOWCASE = -1008;
	public static final int QBU_ABOUT_ITEM_DEVICE_ICON_TEST = -1009;
	public static final int QBU_ABOUT_ITEM_LICENSE = -1010;
    public static final int QBU_ABOUT_ITEM_TERMS_OF_USE = -1011;
    public static final int QBU_ABOUT_ITEM_PRIVACY_POLICY = -1012;

	private static final String TAG_FRAGMENT_SOFTWARE_UPDATE = "SoftwareUpdateFragment";
	private static final String TAG_FRAGMENT_TUTORIAL = "TutorialFragment";

	/**
	 * Static, so all instances and all openings of the screen share it. It counts taps on the
	 * version text toward enabling debug logging, and init resets it only when the log reporter is
	 * not already enabled.
	 */
	protected static int nClickCounter = 0;

	private WebView mWebview = null;
	private LinearLayout mllAboutItem = null;
	/**
	 * Resource id of the title shown now. getActionBarTitleString reads it and returns null when
	 * it is not positive.
	 */
	private int mTitleStrId = R.string.qbu_about;
	/**
	 * Title to restore when the WebView is closed. onClick saves mTitleStrId here before switching
	 * to a content title.
	 */
	private int mListTitleStrId = R.string.qbu_about;
    private View        rootView = null;

	/**
	 * Applies each code in order. The codes are independent, so duplicates just make the same row
	 * visible again.
	 */
	public void setAboutItemsSupported(int[] policies){
		for(int i = 0 ; i < policies.length; i++){
			setAboutItemsSupported(policies[i]);
		}
	}
	/**
	 * Codes not in the switch return at once and change nothing. The feedback and contact-support
	 * codes also switch the title to the help-and-feedback title and rebuild the options menu,
	 * even when rootView is still null.
	 */
	private void setAboutItemsSupported(int itemID){
		int idView = 0;
		try{
			switch(itemID){
			case QBU_ABOUT_ITEM_SOFTWARE_UPDATE:{
				idView = R.id.qbu_IDTV_SOFTWARE_UPDATE;
			}
			break;
			case QBU_ABOUT_ITEM_FEEDBACK:{
				idView =  R.id.qbu_IDTV_FEEDBACK;
                mTitleStrId = getPageTitle();
                refreshActionBarTitle();
                getActivity().invalidateOptionsMenu();
			}
			break;
			case QBU_ABOUT_ITEM_CONTACKSUPPORT:{
				idView =  R.id.qbu_IDTV_CONTACTSUPPORT;
                mTitleStrId = getPageTitle();
                refreshActionBarTitle();
                getActivity().invalidateOptionsMenu();
			}
			break;
			case QBU_ABOUT_ITEM_INTRODUCTION:{
				idView =  R.id.qbu_IDTV_INTRODUCTION;
			}
			break;
			case QBU_ABOUT_ITEM_ABOUT_QNAP:{
				idView =  R.id.qbu_IDTV_ABOUT_QNAP;
			}
			break;
			case QBU_ABOUT_ITEM_REQUIREMENT:{
				idView =  R.id.qbu_IDTV_REQUIREMENT;
			}
			break;
			case QBU_ABOUT_ITEM_DISCLAIMER:{
				idView =  R.id.qbu_IDTV_DISCLAIMER;
			}
			break;
			case QBU_ABOUT_ITEM_DETAILED_FUNCTION_TEACHING:{
				idView = R.id.qbu_IDTV_DETAILED_FUNCTION_TEACHING;
			}
            break;
            case QBU_ABOUT_ITEM_RESET_SHOWCASE:{
                idView = R.id.qbu_IDTV_RESET_SHOWCASE;
            }
            break;
            case QBU_ABOUT_ITEM_DEVICE_ICON_TEST:{
                idView = R.id.qbu_IDTV_DEVICE_ICON_TEST;
            }
            break;
			case QBU_ABOUT_ITEM_LICENSE:{
				idView = R.id.qbu_IDTV_LICENSE;
			}
			break;
            case QBU_ABOUT_ITEM_TERMS_OF_USE:{
                idView = R.id.qbu_IDTV_TERMS_OF_USE;
            }
            break;
            case QBU_ABOUT_ITEM_PRIVACY_POLICY:{
                idView = R.id.qbu_IDTV_PRIVACY_POLICY;
            }
            break;
            default:
                return;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
        // Before init has stored rootView, no row is made visible, but any title change above has
        // already happened.
        if (rootView != null) {
            rootView.findViewById(idView).setVisibility(View.VISIBLE);
        }
	}

	/**
	 * Dispatches on the tapped view's id. Any exception from a branch, such as a failed cast or a
	 * missing activity for an intent, is caught at the end and shows a debug toast.
	 */
	public  void onClick(View v){
		try{
			int nId = v.getId();
			
			if(nId == R.id.qbu_IDTV_SOFTWARE_UPDATE){
				showSoftwareUpdate();
			}else if(nId == R.id.qbu_IDTV_DETAILED_FUNCTION_TEACHING){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getTeachLink())));
			}else if(nId == R.id.qbu_IDTV_INTRODUCTION){
				showTutorial();				
			}else if(nId == R.id.qbu_IDTV_ABOUT_QNAP ){
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getqnaplink())));			
			}else if( nId == R.id.qbu_IDTV_LICENSE){
				showLicensePage();
            }else if (nId == R.id.qbu_IDTV_TERMS_OF_USE) {
                String eulalink = QCL_NewPrivacyUtil.getEULAlink();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(eulalink)));
            }else if( nId == R.id.qbu_IDTV_PRIVACY_POLICY){
                String privacyLink = QCL_NewPrivacyUtil.getPrivacylink();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyLink)));
			}else if (nId == R.id.qbu_IDTV_Version ){
				
				 // Debug behaviour is driven by string resources that are compared to the literal
				 // "true", so any other value counts as false.
				 boolean enableDebugLog = getActivity().getString(R.string.DEBUG_LOG).equals("true") ;
				 boolean enableLogAutomatically = getActivity().getString(R.string.DEBUG_STARTLOGAUTOMATICALLY).equals(
						 "true");
				 String filter = getActivity().getString(R.string.DEBUG_LOG_FILTER);
				
				 if (enableDebugLog) {
					 // Only the seventh tap triggers, because the check is for exact equality.
					 // Later taps push the counter past 7 and do nothing until init resets it.
					 nClickCounter++;
					 if (nClickCounter == 7) {
						 boolean ToogleDebugMode = false;
						 // Automatic mode enables the log reporter with the configured filter. The
						 // toast appears only if the reporter was not enabled before this tap.
						 if (enableLogAutomatically) {
							 ToogleDebugMode = !LogReporter.getLogReorterEnabled(getActivity());
							 DebugLog.setEnable(true);
							 LogReporter.setLogReorter(getActivity(),
									 true, filter);
						 } else {
							 // Manual mode opens the log report UI and saves the internal debug
							 // flag with a synchronous commit. The toast appears only when the
							 // flag was false before.
							 DebugLog.setEnable(true);
							 LogReporter.showLogReportUI(getActivity());
							 SharedPreferences prefs = getActivity().getSharedPreferences("qbu_preferences",Context.MODE_PRIVATE);
							 ToogleDebugMode = !prefs.getBoolean("diagnostic_log_enable_internal_debug_mode" ,false);
							 prefs.edit().putBoolean("diagnostic_log_enable_internal_debug_mode" , true).commit();
						 }	
						
						 if (ToogleDebugMode) {
							 Toast.makeText(getActivity().getApplicationContext(),
									 getString(R.string.qbu_enter_debug_mode), Toast.LENGTH_LONG)
									 .show();
						 }
					 }
				 }
			} else if (nId == R.id.qbu_IDTV_FEEDBACK) {

                // Page type 1 is feedback and 2 is contact support. When the hook returns true the
                // subclass has handled the tap; the default returns false, so the built-in page
                // opens.
                if (!useCustomerPortal(1)) {
                    gotoFeedbackPage();
                }
            }else if (nId == R.id.qbu_IDTV_CONTACTSUPPORT) {
                if (!useCustomerPortal(2)) {
                    gotoContactSupportPage();
                }
            }else if (nId == R.id.qbu_IDTV_DEVICE_ICON_TEST) {
				 // Assumes the hosting activity is a QBU_Toolbar. Any other activity makes the
				 // cast throw, and the outer catch handles it.
				 QBU_Toolbar toolbatActivity = (QBU_Toolbar)getActivity();
				 toolbatActivity.replaceFragmentToMainContainer(new QBU_DeviceIconTestFragment(), true);
			}else{
				 // Any remaining id opens bundled HTML in the WebView. Only the requirement and
				 // disclaimer rows do this, and every other id returns without effect.
				 String strAppend = "";
				 String html = "";
				 int strTitleResId = 0;
				 if(nId == R.id.qbu_IDTV_REQUIREMENT){
					 html = getRequirementFileName();
					 strTitleResId = R.string.qbu_requirement;
				 }else if(nId == R.id.qbu_IDTV_DISCLAIMER){
					 html = "qbu_disclaimer.html";
					 strAppend = getDisclaimerAppendString();
					 strTitleResId = R.string.qbu_disclaimer;
				 }else{
					 return;
				 }
				 showWebViewContent(html, strAppend);
				 // Saves the list title before the title changes, so that processBackPressed can
				 // put it back.
				 mListTitleStrId = mTitleStrId;
				 updateActionBarTitle(strTitleResId, true);
			 }
		}catch(Exception e){
			e.printStackTrace();
			DebugToast.show(getActivity().getApplication(), "Something error happens !", 1);
		}		
	}

	/**
	 * A QBU_Toolbar host opens its feedback fragment with type 1 and shows the help title with up
	 * navigation, while a QBU_Base host runs its own DoFeedback. Any other activity gets nothing.
	 */
	private void gotoFeedbackPage() {
        if (getActivity() instanceof QBU_Toolbar) {
            QBU_Toolbar activity = (QBU_Toolbar) getActivity();
            activity.showFeedbackFragment(1);
            updateActionBarTitle(getPageTitle(), true);
        } else if (getActivity() instanceof QBU_Base) {
            QBU_Base activity = (QBU_Base) getActivity();
            activity.DoFeedback(getActivity());
        }
    }

    private void gotoContactSupportPage() {
        if (getActivity() instanceof QBU_Toolbar) {
            QBU_Toolbar activity = (QBU_Toolbar) getActivity();
            // Same as the feedback path but with type 4. The QBU_Base fallback makes the same
            // DoFeedback call as feedback does.
            activity.showFeedbackFragment(4);
            updateActionBarTitle(getPageTitle(), true);
        } else if (getActivity() instanceof QBU_Base) {
            QBU_Base activity = (QBU_Base) getActivity();
            activity.DoFeedback(getActivity());
        }
    }
    
    /**
     * Appends the device language string as the lang query parameter.
     */
    private String getqnaplink(){
    	return "https://www.zendavel.com/about?lang=" + QCL_HelperUtil.getLanguageString(true);
    }
	

	
	@Override
	protected boolean hasFragmentOptionsMenu() {
		return true;
	}
	

	@Override
	protected void deinit() {
		
	}

	@Override
	public String getActionBarTitleString() {
		// Returns null when the fragment is detached or no positive title id is set.
		if(getActivity() == null || mTitleStrId <= 0){
			return null;
		}
		return getActivity().getString(mTitleStrId);
	}

    private int getPageTitle(){
        return R.string.qbu_help_and_feedback;
    }

	@Override
	public String getActionBarSubtitleString() {
		return "";
	}		
	

	@Override
	protected int getIdFragmentContentLayout() {
		return R.layout.qbu_activity_about;
	}

    /**
     * When the WebView is showing, the back press hides it, shows the list again, restores the
     * saved title without up navigation and returns true to say it was consumed. Otherwise it
     * returns false and the caller handles back.
     */
    @Override
    public boolean processBackPressed(){
        if(mWebview != null && mWebview.getVisibility() == View.VISIBLE){
            mWebview.setVisibility(View.GONE);
            mllAboutItem.setVisibility(View.VISIBLE);
            updateActionBarTitle(mListTitleStrId, false);
            return true;
        }else{
            return false;
        }
    }
	@Override
	protected void doConfigurationChanged(Configuration cfg) {
		
	}

	@Override
	protected void doCreateOptionsMenu(Menu preMenu,MenuInflater inflater) {
		
	}

	@Override
	protected void doPrepareOptionsMenu(Menu preMenu) {
		
	}

	@Override
	public boolean doOptionsItemSelected(MenuItem preItemSelect) {
		return false;
	}

	@Override
	protected boolean init(ViewGroup root) {
        if( root == null){
            return false;
        }
        rootView = root;
		mllAboutItem = (LinearLayout) root.findViewById(R.id.qbu_ll_aboutItem);
		if (null == mllAboutItem) {
			return false;
		}
		mWebview = (WebView) root.findViewById(R.id.qbu_webview);
		if (null == mWebview) {
			return false;
		}
		mWebview.setVerticalScrollBarEnabled(true);
		mWebview.setHorizontalScrollBarEnabled(true);
		View item = null;
		// Rows missing from the layout are skipped. The version text is not in this list; it gets
		// the listener only when debug logging is enabled.
		int[] itemIDs = new int[]{R.id.qbu_IDTV_SOFTWARE_UPDATE,R.id.qbu_IDTV_DETAILED_FUNCTION_TEACHING,R.id.qbu_IDTV_INTRODUCTION,R.id.qbu_IDTV_RESET_SHOWCASE,R.id.qbu_IDTV_ABOUT_QNAP,R.id.qbu_IDTV_LICENSE,R.id.qbu_IDTV_TERMS_OF_USE, R.id.qbu_IDTV_PRIVACY_POLICY, R.id.qbu_IDTV_REQUIREMENT,R.id.qbu_IDTV_DISCLAIMER,R.id.qbu_IDTV_FEEDBACK,R.id.qbu_IDTV_CONTACTSUPPORT,R.id.qbu_IDTV_DEVICE_ICON_TEST};
		for(int i = 0;  i < itemIDs.length; i++){
			item = root.findViewById(itemIDs[i]);
			if(item != null){
				item.setOnClickListener(this);
			}
		}
		
		// These four rows are made visible by default, and subclasses can enable more by calling
		// setAboutItemsSupported.
		setAboutItemsSupported(new int[]{ QBU_ABOUT_ITEM_INTRODUCTION, QBU_ABOUT_ITEM_ABOUT_QNAP, QBU_ABOUT_ITEM_REQUIREMENT, QBU_ABOUT_ITEM_DISCLAIMER});
		
		try {
		        ImageView ivLogo = (ImageView) root.findViewById(R.id.qbu_IDIV_Logo);
		        ivLogo.setImageResource(getLogoId()); 
		        TextView tvVersion = (TextView) root.findViewById(R.id.qbu_IDTV_Version);	
			    PackageManager manager = getActivity().getPackageManager();
			    PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
			    // Shows, for example, the version label, then the colon string, then the package
			    // versionName.
			    tvVersion.setText(getString(R.string.qbu_version) + getString(R.string.qbu_colon) + info.versionName);
				
	    		PackageManager packageManager = getActivity().getPackageManager();
	    		String strAppName = String.valueOf(packageManager.getApplicationLabel(packageManager.getApplicationInfo(getActivity().getPackageName(), 0)));

	    		TextView tvAppName = (TextView) root.findViewById(R.id.qbu_IDTV_App_Name);
	    		tvAppName.setText(strAppName);
	    		
	    		TextView tvQnapLogo = (TextView) root.findViewById(R.id.qbu_about_tv_logo);
	    		// The link target includes the language string as a path segment. Html.fromHtml
	    		// takes a mode flag on N and later and uses the one-argument form before that.
	    		String strWebsite = "<a href=\"http://www.zendavel.com/" + QCL_HelperUtil.getLanguageString(true) + "\">www.qnap.com</a>";
	            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	            	tvQnapLogo.setText(Html.fromHtml(strWebsite, Html.FROM_HTML_MODE_LEGACY));
	            } else {
	            	tvQnapLogo.setText(Html.fromHtml(strWebsite));
	            }
	            // Without LinkMovementMethod the anchor would render but would not respond to
	            // taps.
	            tvQnapLogo.setMovementMethod(LinkMovementMethod.getInstance());

				 boolean enableDebugLog = getActivity().getString(R.string.DEBUG_LOG).equals("true") ;
				 String filter = getActivity().getString(R.string.DEBUG_LOG_FILTER);

				 if (enableDebugLog) {
					 tvVersion.setOnClickListener(this);
					 // The tap counter is reset only while the reporter is off for this filter, so
					 // the static count carries over while logging is already on.
					 if (false == LogReporter.isLogReorterEnabled(
							 getActivity().getApplicationContext(), filter)) {
						 nClickCounter = 0;
					 }
				 }
		   }catch (Exception e) {
			  e.printStackTrace();
			  DebugToast.show(getActivity().getApplication(), "Something error happens !", 1);
			  return false;
		   }

        // The screen always starts on the item list, with the WebView hidden.
        mWebview.setVisibility(View.GONE);
        mllAboutItem.setVisibility(View.VISIBLE);
		return true;
	}	

	/**
	 * Hook for the feedback and contact-support taps. Returning true stops the built-in page from
	 * opening.
	 */
	protected boolean useCustomerPortal(int nPageType){
		return false;
	}
	
	/**
	 * Base URL prefix for files in the app's asset folder.
	 */
	public String getFilePathPrefixUrl() {
		return "file:///android_asset/";
	}
	
	abstract protected String getRequirementFileName();
	abstract  protected int getLogoId();
	abstract protected void showLicensePage();
	abstract protected String getDisclaimerAppendString();

	abstract protected Class<?> getSoftwareUpdateClass();
	abstract protected Fragment getSoftwareUpdateFragment();

	abstract protected Class<?> getTutorialClass();
	abstract protected Fragment getTutorialFragment();

	/**
	 * Tries name_language_COUNTRY.html in the asset root first. For example, "req" with en_GB
	 * gives "req_en_GB.html"; if that file is absent the result is "req_en_US.html". With zh_HK it
	 * returns "req_zh_TW.html" without checking that the file exists. zh_CN and zh_TW fall back to
	 * en_US when absent, as does a failure to list the assets.
	 */
	public String getFullPathWithCountryLanguage(String htmlFileName){
		// Locs.
		final String EN = "en";
		final String ZH = "zh";
		final String US = "US";
		final String TW = "TW";
		final String CN = "CN";
		
		String postFix = "";
		String strFileName = "";			
		
        // Get Device's Locs.
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();

        // Precedence: Original Locs. > Alterative Locs. > English Locs. (Default)
		postFix = "_"+language+"_"+country+".html";
		strFileName = htmlFileName + postFix;
        
        try {
            // Lists only the root of the assets folder, so files kept in subfolders never match.
            String[] assetFiles = getResources().getAssets().list("");
             List<String> fileNames = Arrays.asList(assetFiles);
             if(fileNames.contains(strFileName)){
                return strFileName;
             }
             
             //if the Chinese is original loc, we displayed zh_TW instead of zh_CN or others for region, like Hong Kong
            if(language.equals(ZH) && !country.equals(CN) && !country.equals(TW)){
            	return htmlFileName + "_"+ZH+"_"+TW+".html";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
		
		//use English as the default value
		strFileName = htmlFileName + "_"+EN+"_"+US+".html";
		
		return strFileName;
    }

    /**
     * Sets and refreshes the title and turns up navigation on or off. Shown content passes true,
     * and going back to the list passes false.
     */
    private void updateActionBarTitle(int strTitleResId, boolean backStack){
        mTitleStrId = strTitleResId;
        refreshActionBarTitle();
        setActionBarDisplayHomeAsUpEnabled(backStack);
    }

    /**
     * A fragment from the subclass takes priority. A QBU_Toolbar host shows it in its main
     * container; any other host replaces the parent container of this fragment's view and adds the
     * transaction to the back stack, so back returns to the list. When there is no fragment, the
     * subclass's activity class is started instead, and a null class does nothing.
     */
    protected void showSoftwareUpdate() {
        Fragment softwareUpdateFragment = getSoftwareUpdateFragment();
        if (softwareUpdateFragment != null) {
            if (getActivity() instanceof QBU_Toolbar) {
                QBU_Toolbar activity = (QBU_Toolbar) getActivity();
                activity.replaceFragmentToMainContainer(softwareUpdateFragment, true);
            } else {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(((ViewGroup) getFragmentView().getParent()).getId(), softwareUpdateFragment);
                transaction.addToBackStack(TAG_FRAGMENT_SOFTWARE_UPDATE);
                transaction.commit();
                setActionBarDisplayHomeAsUpEnabled(true);
            }
        } else {
            try {
                Class<?> clsActivity = getSoftwareUpdateClass();
                if (clsActivity != null) {
                    Intent intent = new Intent(getActivity(), clsActivity);
                    startActivity(intent);
                }
            } catch (Exception e) {
                DebugToast.show(getActivity(), "Something error happens !", 1);
                e.printStackTrace();
            }

        }
    }

    /**
     * Same flow as showSoftwareUpdate, using the tutorial fragment or activity and its own
     * back-stack tag.
     */
    protected void showTutorial() {
        Fragment tutorialFragment = getTutorialFragment();
        if (tutorialFragment != null) {
            if (getActivity() instanceof QBU_Toolbar) {
                QBU_Toolbar activity = (QBU_Toolbar) getActivity();
                activity.replaceFragmentToMainContainer(tutorialFragment, true);
            } else {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(((ViewGroup) getFragmentView().getParent()).getId(), tutorialFragment);
                transaction.addToBackStack(TAG_FRAGMENT_TUTORIAL);
                transaction.commit();
                setActionBarDisplayHomeAsUpEnabled(true);
            }
        } else {
            try {
                Class<?> clsActivity = getTutorialClass();
                if (clsActivity != null) {
                    Intent intent = new Intent(getActivity(), clsActivity);
                    startActivity(intent);
                }
            } catch (Exception e) {
                DebugToast.show(getActivity(), "Something error happens !", 1);
                e.printStackTrace();
            }

        }
    }
    /**
     * Loading the blank page first clears any earlier content. JavaScript has to be on for the
     * AppendLicense call below. The HTML is read as a raw resource and passed in as a string with
     * no base URL. Returns false on failure and leaves the list showing.
     */
    protected boolean showWebViewContent(String html, final String strAppend) {
    	try {
    		
    		WebSettings mWebSettings = null;

    		mWebview.loadUrl("about:blank");
    		
    		mWebview.setWebChromeClient(new WebChromeClient());
    		
    		mWebSettings = mWebview.getSettings();
    		mWebSettings.setJavaScriptEnabled(true);
    		mWebSettings.setDefaultTextEncodingName("utf-8");
    	

    		mWebview.loadDataWithBaseURL(null, loadFileFromAppFolder(getActivity(),html,true), "text/html; charset=UTF-8", "utf-8", null);  

    		// The client is installed only when there is text to append. Its onPageFinished calls
    		// the page's AppendLicense function with the text wrapped in single quotes.
    		if (strAppend != null && strAppend.length() > 0) {
    			// Append the extra text once the page has finished loading
    			mWebview.setWebViewClient(new WebViewClient() {
    				@Override
    				public void onPageFinished(WebView view, String url) {
    					mWebview.loadUrl("javascript:AppendLicense('" + strAppend + "')");
    				}
    			});
    		}
    		// The list and the WebView are swapped only after loading has started without an
    		// exception.
    		mllAboutItem.setVisibility(View.GONE);
    		mWebview.setVisibility(View.VISIBLE);
    		   		    
    	}catch (Exception e) {
    		e.printStackTrace();
    		return false;
    	}
		return true;

	}	
	

    /**
     * When the flag is true the file is read from raw resources by its base name, and otherwise
     * from the assets by its full name. The bytes are decoded with the platform default charset.
     * Returns null if the resource is not found or reading fails.
     */
    public static String loadFileFromAppFolder(Context context, String htmlFileName, boolean supportQnapQnapDir) throws IOException {
        try {
            InputStream input = null;
            if (supportQnapQnapDir) {
                // Keeps only the text before the first dot, so "qbu_disclaimer.html" becomes the
                // raw resource name "qbu_disclaimer".
                String baseName = htmlFileName.split("\\.")[0];
                int id = context.getResources().getIdentifier(baseName, "raw", context.getPackageName());
                input = context.getResources().openRawResource(id);
            } else {
                input = context.getResources().getAssets().open(htmlFileName);
            }
            // The buffer is sized from available(), and one read call fills it.
            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            output.write(buffer);
            output.close();
            input.close();
            String result = output.toString();
            if (result != null && (result.isEmpty() == false)) {
                // In the China region, every occurrence of "8080" in the loaded text is replaced
                // with "5000".
                if (QCL_RegionUtil.isInChina(context)) {
                    result = result.replace("8080","5000");
                }
            }
            return result;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

	/**
	 * Builds the HTML passed to AppendLicense: "<br>", then the license template in English filled
	 * with the app name in the current locale, then "<br>", then a disc list. A map entry ("libX",
	 * " v1") becomes "<li>libX v1</li>", and entries follow the map's iteration order. A null or
	 * empty map returns null, which shows the page with nothing appended.
	 */
	protected String initLicenseString(int nAppName, Map<String, String> list){
		final String EN = "en";
		Configuration conf = new Configuration(getResources().getConfiguration()); 
		// The override context forces English for the license template only; the app name below
		// still comes from the fragment's own resources.
		conf.locale = new Locale(EN.toLowerCase());
		Resources resources = getActivity().createConfigurationContext(conf).getResources();
		
		String strAppend = "<br>";
		String strApp = getString(nAppName);
		strAppend += String.format(resources.getString(R.string.license_content), strApp) + "<br>";
		if(list != null && !list.entrySet().isEmpty() ){
			strAppend += "<ul type=\"disc\">";
			for (Map.Entry<String, String> entry : list.entrySet())
        	{
        	    strAppend += "<li>";
        	    strAppend += entry.getKey();
        	    strAppend += entry.getValue();
        	    strAppend += "</li>";
        	}
			strAppend += "</ul>";
		}else{
			strAppend = null;
		}		
		return strAppend;
	}

	/**
	 * Maps the app package, compared case-insensitively, to a tutorial id. For example
	 * com.zendavel.qmusic gives ".../tutorial/con_show.php?op=showone&cid=174". Packages not listed go
	 * to the how-to page.
	 */
	private String getTeachLink(){
        String appPkgName = QCL_HelperUtil.getVlinkAppPackageName(this.getActivity().getApplicationContext());
        String URL = "https://www.zendavel.com/"+QCL_HelperUtil.getLanguageString()+"/tutorial/con_show.php?op=showone&cid=";

        // Each branch appends one cid, and several packages in the same branch share one cid.
        if( appPkgName.equalsIgnoreCase("com.zendavel.qfile") || appPkgName.equalsIgnoreCase("com.zendavel.qfilehd") || appPkgName.equalsIgnoreCase("com.fujitsu.nasexplorer") || appPkgName.equalsIgnoreCase("com.mynasapp.genericqfile")){
            URL += ("17");
        }else if( appPkgName.equalsIgnoreCase("com.zendavel.qmusic")){
            URL += ("174");
        }else if( appPkgName.equalsIgnoreCase("com.zendavel.qphoto") || appPkgName.equalsIgnoreCase("com.zendavel.qphotohd") ){
            URL += ("175");
        }else if( appPkgName.equalsIgnoreCase("com.zendavel.qsync") || appPkgName.equalsIgnoreCase("com.zendavel.qsyncpro")){
            URL += ("388");
        }else if( appPkgName.equalsIgnoreCase("com.zendavel.qmail")){
            URL += ("288");
        }else if( appPkgName.equalsIgnoreCase("com.zendavel.qvideo")){
            URL += ("135");
        }else if( appPkgName.equalsIgnoreCase("com.zendavel.com.qgetpro")){
            URL += ("170");
        }else if( appPkgName.equalsIgnoreCase("com.zendavel.qmanager")){
            URL += ("177");
        }else{
            // For packages not listed, the whole tutorial URL is replaced rather than appended to.
            URL = "https://www.zendavel.com/"+QCL_HelperUtil.getLanguageString()+"/how-to";
        }
        return URL;
    }
}
