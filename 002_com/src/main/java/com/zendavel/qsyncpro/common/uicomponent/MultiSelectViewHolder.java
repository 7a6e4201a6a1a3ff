/*
 * Caches the child views of one inflated list or grid row so MultiSelectAdapter can rebind
 * recycled rows without repeated lookups; the adapter stores it as the row's tag and as
 * buttonLayout's tag.
 */
package com.zendavel.qsyncpro.common.uicomponent;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendavel.qsyncpro.common.viewholder.ViewHolder;

public class MultiSelectViewHolder extends ViewHolder
{

	public LinearLayout	allViewItemLayout;
	public LinearLayout	buttonLayout;
	public ImageView	mItemImage;
	public ProgressBar	mItemProgress;
	public RelativeLayout listViewItemLayout;
	public int position;
	
	public TextView		mItemSize;
	public TextView		mItemText;
	public TextView		mItemTitle;
	public ImageView	mListImage;
	public ImageView	mListSubImage;

	
	public LinearLayout linearLayoutMainInfo;
	public LinearLayout linearLayoutSlaveInfo;
	public boolean mIsSelected;
	


}
