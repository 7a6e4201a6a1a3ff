/*
 * Shows a list of share links, with WAN URLs under an internet heading and LAN URLs under a LAN
 * heading. Each row has a button that copies its own URL to the clipboard. Callers build the
 * launching intent with createIntent, and onCreate reads its two list extras back under the same
 * keys. A footer row adds a copy-all button, which joins every URL into one text, and a close
 * button that ends the screen with RESULT_OK.
 */
package com.zendavel.qsyncpro.selectcopylink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qsyncpro.R;

import java.util.ArrayList;

public class SelectCopyLinkActivity extends Activity {
	LayoutInflater mInflater;	
	ArrayList<String> mWanUrlList;
	ArrayList<String> mLanUrlList;
	private ClipboardManager mClipBoard;
	private LinearLayout mLinearLayoutCopyLinkContent;
	
    /**
     * The extra keys must match those read in onCreate; passing a null or empty list leaves out
     * that whole section.
     */
    public static Intent createIntent(Context context, ArrayList<String> wan_url_list, ArrayList<String> lan_url_list) {
    	Intent intent = new Intent();
		intent.setClass( context, SelectCopyLinkActivity.class );
		intent.putStringArrayListExtra( "WanUrlList" , wan_url_list);		
		intent.putStringArrayListExtra( "LanUrlList" , lan_url_list);
		return intent;
    }
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_copy_link);		
		this.setTitle(R.string.create_only);

		mInflater = LayoutInflater.from(this);
		// This text ClipboardManager takes plain text through setText, which every copy button
		// below uses.
		mClipBoard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
		mLinearLayoutCopyLinkContent=(LinearLayout)this.findViewById(R.id.linearLayout_CopyLinkContent);		
	
		// If the layout has no such container, nothing is built and the screen shows only the
		// layout itself.
		if(mLinearLayoutCopyLinkContent!=null){
			 Intent intent = this.getIntent();
			 if(intent!=null){
				 mWanUrlList = intent.getStringArrayListExtra("WanUrlList");
				 mLanUrlList = intent.getStringArrayListExtra("LanUrlList");
        	     // The heading is added only when at least one URL exists, so an empty list shows
        	     // neither heading nor rows.
        	     if(mWanUrlList!=null&& mWanUrlList.size()>0){		    
            		  View view_local=mInflater.inflate(R.layout.hd_component_copy_link_internet_title, null);		
                	  mLinearLayoutCopyLinkContent.addView(view_local);
					  //add wan url             		
        			  for (final String wanUrl : mWanUrlList) {
        	      	      View view_url =mInflater.inflate(R.layout.hd_component_copy_link, null);		
        	    	      ((TextView)view_url.findViewById(R.id.textView_link)).setText(wanUrl);
        	    	      ((Button)view_url.findViewById(R.id.copyButton)).setOnClickListener(new View.OnClickListener(){
                          public void onClick(View v) {
                                  mClipBoard.setText(wanUrl);
                                  Toast.makeText(SelectCopyLinkActivity.this,R.string.copy_clipboard,Toast.LENGTH_SHORT ).show();
                          }
        	    	      });
        	    	      mLinearLayoutCopyLinkContent.addView(view_url);
        			  }		
        		  }		
        		  // LAN rows are appended after all WAN rows, which fixes the order on screen.
        		  if(mLanUrlList!=null&& mLanUrlList.size()>0){		                			 
        			   View view_local =mInflater.inflate(R.layout.hd_component_copy_link_lan_title, null);		
        	           mLinearLayoutCopyLinkContent.addView(view_local);
        			   //add lan url
        			   for (final String lanUrl : mLanUrlList) {
        				  View view_url = mInflater.inflate(R.layout.hd_component_copy_link, null);		
        	      	      ((TextView)view_url.findViewById(R.id.textView_link)).setText(lanUrl);
        	          	  ((Button)view_url.findViewById(R.id.copyButton)).setOnClickListener(new View.OnClickListener(){
                                      public void onClick(View v) {
                                              mClipBoard.setText(lanUrl);
                                              Toast.makeText(SelectCopyLinkActivity.this,R.string.copy_clipboard,Toast.LENGTH_SHORT ).show();
                                      }
        	          	   });
                           mLinearLayoutCopyLinkContent.addView(view_url);
        			   }	        	       	
        		  }
        		       		
        	      // The footer is added last so it sits below both sections.
        	      View view_all=mInflater.inflate(R.layout.hd_component_copy_link_all, null);
        	    if(view_all!=null){
        		   ((Button)view_all.findViewById(R.id.copyAllButton)).setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View arg0) {
								// Joins WAN URLs before LAN URLs, each followed by a space and a
								// newline; for example, WAN [a] and LAN [b] give "a \nb \n". With
								// no URLs the clipboard gets an empty string.
								String url_text="";
								  // The fields are read again at click time, and null checks are
								  // needed because either extra may be absent.
								  if (mWanUrlList != null) {
									  for (String wanUrl : mWanUrlList) {
				           		          url_text=url_text+wanUrl+" \n";
				           			  }
								  }
								  if (mLanUrlList != null) {
				           			  for (String lanUrl : mLanUrlList) {
				           				 url_text=url_text+lanUrl+" \n";		            			
				           			  }
								  }
			           		      mClipBoard.setText(url_text);
			           		      Toast.makeText(SelectCopyLinkActivity.this,R.string.copy_clipboard,Toast.LENGTH_SHORT ).show();
								
							}
			           		  
		           	 });
		    	    ((Button)view_all.findViewById(R.id.closeButton)).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
				                // RESULT_OK tells the caller the screen was closed with the close
				                // button.
				                SelectCopyLinkActivity.this.setResult(Activity.RESULT_OK);
				                SelectCopyLinkActivity.this.finish();
						}
	                    });        	
		    	     mLinearLayoutCopyLinkContent.addView(view_all);
		    	   }	        	      
        	    }
			} 		 
      }
	
	/**
	 * Ends the screen with RESULT_CANCELED; if setResult throws a NullPointerException, the catch
	 * still calls finish so the activity closes.
	 */
	private View.OnClickListener backEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                try {	                	
                	setResult(Activity.RESULT_CANCELED);
                	finish();                	                    	
                } catch (NullPointerException npe) {   
                    finish();
                }
        }
	};
}
