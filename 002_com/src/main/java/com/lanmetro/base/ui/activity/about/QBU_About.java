/*
 * An abstract "about" screen that switches between a list of text items and a WebView. The WebView
 * shows one bundled HTML page at a time. Subclasses supply the tutorial activity, the logo, the
 * requirement file name and the text appended to the disclaimer page. The static field
 * mStrContentFile holds which page is open, and an empty value means the list is showing.
 * initControl, item clicks and onBackPressed all read or reset that field to choose which of the
 * two views is visible.
 */
package com.lanmetro.base.ui.activity.about;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.debugtools.DebugToast;

public abstract class QBU_About extends QBU_Base{
	
	WebView		mWebview;
	LinearLayout 	mllAboutItem;

	/**
	 * Being static, this value outlives the activity instance, so a recreated activity reopens the
	 * same page in initControl. An empty string means the item list is visible.
	 */
	protected static String mStrContentFile	= "";
	/**
	 * Passed to the page's AppendLicense JavaScript function after loading. It is cleared on every
	 * item click, and only the disclaimer item sets it.
	 */
	protected static String mStrAppend		= "";
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
 
        //handle menu click events
        if (android.R.id.home == item.getItemId()) {
                // The Up arrow is routed through onBackPressed, so on an open page it returns to
                // the list instead of closing the screen.
                onBackPressed();
        }
        
        return super.onOptionsItemSelected(item);
	}
	
	protected boolean preLoadLayout(){
		if(!super.preLoadLayout())
			return false;
        if(mActionBar != null){
        	mActionBar.setTitle(R.string.qbu_about);
        	mActionBar.setDisplayHomeAsUpEnabled(true);
        }
		return true;
	}	
		
	protected boolean initControl(){
		if(!super.initControl())
			return false;
		
		mllAboutItem =(LinearLayout)findViewById(R.id.qbu_ll_aboutItem);
		mWebview = (WebView)findViewById(R.id.qbu_webview);
		mWebview.setVerticalScrollBarEnabled(true); 
		mWebview.setHorizontalScrollBarEnabled(true);
		
		TextView idTvIntroduction =(TextView)findViewById(R.id.qbu_IDTV_INTRODUCTION);
		idTvIntroduction.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {
				try {
					// A subclass may return null, and then tapping the introduction does nothing.
					Class<?> delClass = getTutorialClass();
					if(delClass != null){
						Intent intent = new Intent(QBU_About.this, delClass);				
						startActivity(intent);
					}
				} catch (Exception e) {
					DebugToast.show(getApplication(), "Something error happens !", Toast.LENGTH_LONG);
					e.printStackTrace();
				}
			}
		});
		
		View.OnClickListener textViewOnClickListener =new View.OnClickListener() {
			public void onClick(View view) {
				try {
					// Cleared first so disclaimer text from an earlier click is not injected into
					// a different page.
					mStrAppend ="";
					if(view.getId() == R.id.qbu_IDTV_REQUIREMENT ){
						mStrContentFile = getRequirementFileName();
					} else if(view.getId() == R.id.qbu_IDTV_DISCLAIMER ){
						mStrContentFile = "qbu_disclaimer.html";
						mStrAppend = getDisclaimerAppendString();
					} else if(view.getId() == R.id.qbu_IDTV_ABOUT_QNAP ){
						mStrContentFile = "qbu_qnap.html";
					}
		            onLoadContent(mStrContentFile);
				} catch (Exception e) {
					DebugToast.show(getApplication(), "Something error happens !", Toast.LENGTH_LONG);
					e.printStackTrace();
				}		
			}
		};
		
		TextView idTvAboutQnap =(TextView)findViewById(R.id.qbu_IDTV_ABOUT_QNAP);
		TextView idTvRequirement =(TextView)findViewById(R.id.qbu_IDTV_REQUIREMENT);
		TextView idTvDisclaimer =(TextView)findViewById(R.id.qbu_IDTV_DISCLAIMER);
				
		idTvAboutQnap.setOnClickListener(textViewOnClickListener);
		idTvRequirement.setOnClickListener(textViewOnClickListener);
		idTvDisclaimer.setOnClickListener(textViewOnClickListener);

        try {       	
            ImageView imageView = (ImageView) findViewById(R.id.qbu_IDIV_Logo);
            imageView.setImageResource(getLogoId());
            
    		TextView idTvVersion=(TextView)findViewById(R.id.qbu_IDTV_Version);
    		
    		PackageInfo pInfo;
    		// The label reads as the version string, then the colon string, then versionName. If
    		// this fails, only a debug toast appears, and view selection below still runs.
    		pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
    		idTvVersion.setText(getString(R.string.qbu_version) + getString(R.string.qbu_colon) + pInfo.versionName);  
        } catch (Exception e) {
			DebugToast.show(getApplication(), "Something error happens !", Toast.LENGTH_LONG);
			e.printStackTrace();
		}
				
		// On a fresh start the list is shown; if a page was open in a previous instance, it is
		// loaded again directly.
		if(mStrContentFile.length() == 0){	
			mStrContentFile = "";
			
			mWebview.setVisibility(View.GONE);
			mllAboutItem.setVisibility(View.VISIBLE);
		} else{
            onLoadContent(mStrContentFile);
		}
		return true;
	}
	
	/**
	 * Blanks the WebView, enables JavaScript for the AppendLicense call, then loads the file's
	 * contents as an HTML string. Any exception finishes the activity, yet the visibility swap
	 * after the try still runs.
	 */
	protected boolean onLoadContent(String strFileName){
    	try {
    		mWebview.loadUrl("about:blank");
	        mWebview.setWebChromeClient(new WebChromeClient());
	        mWebview.getSettings().setJavaScriptEnabled(true);
	        mWebview.getSettings().setDefaultTextEncodingName("utf-8");
	
	        // Item clicks leave this as at least an empty string, so the callback is skipped only
	        // when getDisclaimerAppendString returns null. The callback reads the static field
	        // when the page finishes, not when it is installed.
	        if (mStrAppend != null){
		        mWebview.setWebViewClient(new WebViewClient() {
		        	@Override
		        	public void onPageFinished(WebView view, String url) {
		        	mWebview.loadUrl("javascript:AppendLicense('" + mStrAppend + "')");
		        	}
		        });    	
	        }
	            
			mWebview.loadData(QBU_AboutFragment.loadFileFromAppFolder(this, strFileName, true), "text/html; charset=UTF-8", null);
		} catch (Exception e) {
			finish();
		}

		mllAboutItem.setVisibility(View.GONE);
		mWebview.setVisibility(View.VISIBLE);			
		return true;
	}	
	
	protected abstract Class<?> getTutorialClass();
	protected abstract int getLogoId();
	protected abstract String getDisclaimerAppendString();
	protected abstract String getRequirementFileName();
	
	@Override
	protected int getIdContentLayout() {
		return R.layout.qbu_activity_about;
	}
	
	@Override
    public void onBackPressed(){		
		// Back works in two steps: from a page it clears the state and returns to the list, and
		// from the list it closes the activity.
		if(mStrContentFile.length() == 0){	
			finish();
		} else{
			mStrContentFile = "";
			mWebview.loadUrl("about:blank");
			mWebview.setVisibility(View.GONE);
			mllAboutItem.setVisibility(View.VISIBLE);			
		}
	}
}
