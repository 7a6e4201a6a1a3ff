/*
 * Adapter that turns FileItem entries into recycled list or grid rows, showing folder icons,
 * remote thumbnails loaded through Universal Image Loader, transfer progress and status sub-icons.
 * Each row's child views are cached in a MultiSelectViewHolder stored as the row's tag. Selection
 * state lives in a map keyed by row position. The constructor, setData and addData keep that map
 * seeded with false for every index of the backing list, and getView reads it in pick mode 1 to
 * tick checkboxes. The click listeners are only applied when getView binds a row, so they must be
 * set before rows are drawn. The scroll listener copies the first visible position into
 * NasFileListFragment.resumePosition.
 */
package com.zendavel.qsyncpro.common.uicomponent;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.qsyncpro.R;
import com.zendavel.qsyncpro.common.CommonResource;
import com.zendavel.qsyncpro.common.SystemConfig;
import com.zendavel.qsyncpro.common.util.MultiIconUtil;
import com.zendavel.qsyncpro.datastruct.FileItem;
import com.zendavel.qsyncpro.nasfilelist.NasFileListFragment;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiSelectAdapter extends BaseAdapter
{
	LayoutInflater		mInflater;
	Context				mContext;

	private Drawable	mDrawableListShareFolderItem	= null;
	private Drawable	mDrawableListFolderItem			= null;
	private Drawable	mDrawableImageFolderItem		= null;
	
	/**
	 * Keyed by row position, not by item. getView in pick mode and isSelected(int) unbox the
	 * stored value, so every position in mList needs an entry or a NullPointerException follows.
	 */
	public Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	private ImageLoader		mImageLoader					= null;

	private List<FileItem>	mList;
	private QCL_Server		SelServer;
	/**
	 * Window height relative to an 800-pixel baseline, computed in floating point: a height of
	 * 1280 gives 1.6.
	 */
	double					scaleH					= SystemConfig.WINDOW_HEIGHT / 800.0;
	private volatile HashMap<String, Integer> mTaskMap = new HashMap<String, Integer>();
	
	private AbsListView.OnScrollListener mListViewOnScrollListener = new ListViewOnScrollListener();
	private int							 mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Updated by the scroll listener on every onScroll and returned by
	 * getFirstVisibleItemPosition.
	 */
	private int							 mFirstViewPosition = 0;

	/**
	 * A null, empty or "/" path counts as the root: root folders get the share-folder icon, and
	 * row buttons are hidden when the path is at most one character long.
	 */
	private String		mCurrentPath = "";
	
	/**
	 * Mode 1 shows the selection checkboxes and hides the button area in every row.
	 */
	int pickMode;
	
	private QCL_Session mSession = null;
	
	private View.OnClickListener mQsyncFolderOnClickListener = null;
	
	private View.OnClickListener mOnClickListener = null;
	private boolean			mLongClickable = false;

	public View.OnClickListener FolderImageEvent = new View.OnClickListener () {

		@Override
		public void onClick (View v) {
			// The clicked view is the row's button layout. Its first child must carry the Integer
			// position tag that getView puts on mItemImage, or the cast fails.
			int position = (Integer) ((LinearLayout) v).getChildAt (0).getTag ();
			if (mOnFileInfoClickListener != null) {
				try {
					// The item is read from CommonResource.getFileList() rather than from mList,
					// so both lists must use the same positions. Any exception, such as an
					// out-of-range index, is only logged.
					mOnFileInfoClickListener.onFileInfoClick (true, position, CommonResource.getFileList ().get (position), null, SelServer, mSession);
				} catch (Exception e) {
					DebugLog.log ("Exception: " + e.toString ());
				}
			}
		}
	};

	public View.OnClickListener ImageEvent = new View.OnClickListener () {

		@Override
		public void onClick (View v) {
			int position = (Integer) ((LinearLayout) v).getChildAt (0).getTag ();
			// Walk up the view hierarchy to find the row's thumbnail
			ImageView listImage = null;
			// Climbs ancestor by ancestor until one contains the row's thumbnail view, stopping
			// when the parent chain runs out.
			for (ViewGroup parent = (ViewGroup) v.getParent (); parent != null; parent = (ViewGroup) parent.getParent ()) {
				listImage = (ImageView) parent.findViewById (R.id.listImage);
				if (listImage != null) {
					break;
				}
			}
			// Reports only when a thumbnail drawable is present, and passes that drawable along
			// with isFolder false.
			if (listImage != null && listImage.getDrawable () != null && mOnFileInfoClickListener != null) {
				try {
					mOnFileInfoClickListener.onFileInfoClick (false, position, CommonResource.getFileList ().get (position), listImage.getDrawable (), SelServer, mSession);
				} catch (Exception e) {
					DebugLog.log ("Exception: " + e.toString ());
				}
			}
		}
	};

	public View.OnTouchListener infoTouch = new View.OnTouchListener () {

		@Override
		public boolean onTouch (View v, MotionEvent event) {
			LinearLayout layout = (LinearLayout) v;
			ImageView image = (ImageView) layout.getChildAt (0);
			if (event.getAction () != MotionEvent.ACTION_DOWN) {
			}
			// Returning false leaves the touch unconsumed, so click handling on the same view
			// still runs.
			return false;
		}
	};

	public MultiSelectAdapter (Context context, QCL_Server server, QCL_Session session, List<FileItem> list, int resource, String[] from, int[] to, int mode, AdapterView<?> parent)
	{
		mContext = context;
		this.mInflater = LayoutInflater.from (context);
		// A private copy. Later setData and addData calls change this copy, never the caller's
		// list.
		mList = new ArrayList<FileItem> (list);
		pickMode = mode;
		this.SelServer = server;
		mSession = session;
		mParent = parent;
		isSelected.clear();
		// Seeds one false entry per index; a three-item list gives {0=false, 1=false, 2=false}.
		for (int i = 0; i < list.size(); i++) {  
			isSelected.put(i, false);		
		}

		if (mContext != null)
		{
			// Load the folder icons
			mDrawableListShareFolderItem = mContext.getResources ().getDrawable (MultiIconUtil.ICON_FOLDER);
			// Same icon resource as the share-folder drawable, but a separate Drawable object.
			mDrawableListFolderItem = mContext.getResources ().getDrawable (MultiIconUtil.ICON_FOLDER);
			mDrawableImageFolderItem = mContext.getResources ().getDrawable (R.drawable.ico_more);
			
			mImageLoader = CommonResource.getImageLoaderInstance (mContext);
		}
		// Read on every bind to decide whether long titles scroll as a marquee.
		mPreferences = context.getSharedPreferences ("qsync_preferences", Context.MODE_PRIVATE);
	}

	/**
	 * Passed as the parent argument to OnFileItemClickListener callbacks.
	 */
	private AdapterView<?> mParent = null;
	/**
	 * Chooses the list layout (true) or the grid layout (false) only when a row is inflated;
	 * recycled rows keep the layout they were inflated with.
	 */
	private boolean	mListViewType = true;
	
	public void setListViewType (boolean listViewType)
	{
		mListViewType = listViewType;
	}
	
	@Override
	public View getView (final int position, View convertView, ViewGroup parent)
	{
		MultiSelectViewHolder holder;
		try
		{
			if (convertView != null)
			{
				// Recycled rows reuse the holder saved in their tag, so lookups happen once per
				// inflated row.
				holder = (MultiSelectViewHolder) convertView.getTag ();
			}
			else
			{
				convertView = mInflater.inflate (mListViewType ? R.layout.hd_listview_item : R.layout.hd_gridview_item, null);
				holder = new MultiSelectViewHolder ();
				holder.allViewItemLayout = (LinearLayout) convertView.findViewById (R.id.ItemOutForm);
				holder.cBox = (CheckBox) convertView.findViewById (R.id.multiSelect_cb);
				holder.mItemTitle = (TextView) convertView.findViewById (R.id.ItemTitle);
				holder.mItemText = (TextView) convertView.findViewById (R.id.ItemText);
				holder.mItemSize = (TextView) convertView.findViewById (R.id.ItemSize);
				holder.mItemImage = (ImageView) convertView.findViewById (R.id.ItemImage);
				holder.mListImage = (ImageView) convertView.findViewById (R.id.listImage);
				holder.mListSubImage = (ImageView) convertView.findViewById (R.id.listSubImage);
				holder.mItemProgress = (ProgressBar) convertView.findViewById (R.id.ItemProgress);
				holder.buttonLayout = (LinearLayout) convertView.findViewById (R.id.ButtonLayout);
				holder.linearLayoutMainInfo = (LinearLayout) convertView.findViewById (R.id.linearLayout_MainInfo);
				holder.linearLayoutSlaveInfo = (LinearLayout) convertView.findViewById (R.id.linearLayout_SlaveInfo);
				convertView.setTag (holder);
				holder.buttonLayout.setTag (holder);
			}
			// Only applied when a listener exists; a null listener leaves earlier listeners on
			// recycled rows in place.
			if (mOnClickListener != null) {
				holder.allViewItemLayout.setOnClickListener (mOnClickListener);
				holder.allViewItemLayout.setLongClickable (mLongClickable);
				convertView.setOnClickListener (mOnClickListener);
				convertView.setLongClickable (mLongClickable);
			}			
			
			if (mPreferences != null && mPreferences.getInt ("filelist_text_marquee", 1) == 1) {
				// A TextView's marquee scrolls only while it is selected; the preference defaults
				// to 1, which turns the marquee on.
				holder.mItemTitle.setSelected (true);
			} else {
				holder.mItemTitle.setSelected (false);
			}
			if (mOnFileItemClickListener != null) {
				final View itemView = convertView;
				// New listeners are set on each bind so they capture the current position; they
				// replace the click listener set just above.
				convertView.setOnClickListener (new View.OnClickListener () {

                    @Override
                    public void onClick (View v) {
                        mOnFileItemClickListener.onFileItemClick (mParent, itemView, position, position);
                    }
                });
                convertView.setOnLongClickListener (new View.OnLongClickListener () {

                    @Override
                    public boolean onLongClick (View v) {
                        return mOnFileItemClickListener.onFileItemLongClick (mParent, itemView, position, position);
                    }
                });
			}
			View playIcon = convertView.findViewById (R.id.playIcon);
			if (playIcon != null) {
				// Hidden on every bind and shown again only for video items, because the row may
				// be recycled from a video.
				playIcon.setVisibility (View.GONE);
			}
			
			if (mList != null && position < mList.size())
			{
				// Read back by FolderImageEvent and ImageEvent to find which row's button was
				// clicked.
				holder.mItemImage.setTag (position);
				FileItem dDir = mList.get (position);
				if (dDir != null)
				{
					holder.position = position;
					holder.buttonLayout.setOnClickListener (null);
					
					if (playIcon != null && dDir.getType ().equals (CommonResource.VIDEO_TYPE)) {
	                    playIcon.setVisibility (View.VISIBLE);
	                }

					int oriSubThumbnail = dDir.getSubthumbnail ();
					// The old resource id is kept so a change of transfer status can be detected;
					// the newly computed id is written back into the FileItem itself.
					dDir.setSubthumbnail (CommonResource.showSubThumbnail (dDir.getTransferStatus ()));

					if (dDir.getSubthumbnail () > 0 && holder.mListSubImage != null)
					{
						Drawable d = holder.mListSubImage.getDrawable ();
						if (d != null && d instanceof AnimationDrawable)
						{
							// This is an animation
							final AnimationDrawable animation = (AnimationDrawable) holder.mListSubImage.getDrawable ();
							// A running animation is replaced only when the status icon changed,
							// so rebinding the same row does not reset it. A stopped one is
							// restarted as looping.
							if (oriSubThumbnail != dDir.getSubthumbnail ())
							{
								holder.mListSubImage.setImageResource (dDir.getSubthumbnail ());
								holder.mListSubImage.setVisibility (View.VISIBLE);
							}
							if (animation != null && !animation.isRunning ())
							{
								animation.setOneShot (false);
								animation.stop ();
								animation.start ();
							}
						}
						else
						{
							holder.mListSubImage.setImageResource (dDir.getSubthumbnail ());
							holder.mListSubImage.setVisibility (View.VISIBLE);
						}
					}
					else
					{
						holder.mListSubImage.setImageDrawable (null);
						holder.mListSubImage.setVisibility (View.GONE);
					}

					// Negative progress means no active transfer. The detail line is shown again
					// only in list mode; in grid mode it keeps its current visibility.
					if (dDir.getProgress () < 0)
					{
						holder.mItemProgress.setVisibility (View.GONE);
						if (mListViewType) {
							holder.linearLayoutSlaveInfo.setVisibility (View.VISIBLE);
						}
					}
					else
					{
						holder.mItemProgress.setVisibility (View.VISIBLE);
						holder.mItemProgress.setProgress (dDir.getProgress ());
						holder.linearLayoutSlaveInfo.setVisibility (View.GONE);
					}

					if (CommonResource.isFolderTypeOnList (dDir.getType ()))
					{
						// Cancels any pending thumbnail load for this recycled view, so a late
						// file image cannot land on a folder row.
						mImageLoader.cancelDisplayTask(holder.mListImage);
						if (mCurrentPath == null || mCurrentPath.equals ("/") || mCurrentPath.equals ("")) {
							// On a QGenie server, a folder named "qsync" in any letter case gets
							// the Qsync icon and the fixed title "Qsync".
							if (SelServer != null && SelServer.isQGenie() && dDir.getName() != null && dDir.getName().toLowerCase().equals("qsync")) {
								holder.mListImage.setImageDrawable (mContext.getResources().getDrawable(MultiIconUtil.ICON_FOLDER_QSYNC));
							} else {
								holder.mListImage.setImageDrawable(mDrawableListShareFolderItem);
							}
							holder.mItemImage.setImageDrawable(mDrawableImageFolderItem);
							holder.buttonLayout.setOnTouchListener (null);
							// Root folder buttons forward to the general click listener; deeper
							// folders open the file-info callback through FolderImageEvent.
							if (mOnClickListener != null) {
								holder.buttonLayout.setOnClickListener (mOnClickListener);						
							}
						} else {
							holder.mListImage.setImageDrawable(mDrawableListFolderItem);
							holder.mItemImage.setImageResource(R.drawable.hd_icon_view_detail_effect);
							holder.buttonLayout.setOnClickListener(FolderImageEvent);
						}
						
						if (SelServer != null && SelServer.isQGenie() && dDir.getName() != null && dDir.getName().toLowerCase().equals("qsync")) {
							holder.mItemTitle.setText("Qsync");
						}else{
							holder.mItemTitle.setText (dDir.getName ());
						}
						holder.mItemText.setText ("");
						holder.mItemSize.setText ("");

						holder.linearLayoutMainInfo.setVerticalGravity (15);
						holder.linearLayoutSlaveInfo.setVisibility (View.GONE);
					}
					else if (dDir.getType ().equals (CommonResource.FOLDER_TYPE_QSYNC))
					{
						holder.mItemTitle.setText ("Qsync");
						holder.mListImage.setImageDrawable (mContext.getResources ().getDrawable (MultiIconUtil.ICON_FOLDER_QSYNC));
						holder.mItemImage.setImageDrawable (mContext.getResources ().getDrawable (R.drawable.ico_more));

						holder.linearLayoutSlaveInfo.setVisibility (View.GONE);
					}
					else if (dDir.getType ().equalsIgnoreCase (CommonResource.FOLDER_TYPE_SHARE_FOLDER))
					{
						holder.mItemTitle.setText (dDir.getFolderPath ());

						holder.linearLayoutSlaveInfo.setVisibility (View.GONE);
					}
					else
					{
						holder.mItemTitle.setText (dDir.getName ());
						holder.mItemImage.setImageResource(R.drawable.hd_icon_view_detail_effect);
						holder.mItemText.setText (dDir.getTime () + "\n");
						try
						{
							// The size string is parsed as a long, e.g. "2048" is formatted by
							// QCL_FileSizeConvert. A null or non-numeric size shows "0KB".
							holder.mItemSize.setText (QCL_FileSizeConvert.convertToStringRepresentation (mContext, Long.parseLong (dDir.getSize ())));
						}
						catch (Exception e)
						{
							DebugLog.log (e);
							holder.mItemSize.setText ("0KB");
						}
						holder.buttonLayout.setOnClickListener(ImageEvent);
						// Remote thumbnails are fetched only for photo, audio and video items and
						// only when DISPLAY_PHOTO_THUMB is 1; other items get a static type icon.
						if ( (dDir.getType () == CommonResource.PHOTO_TYPE || dDir.getType () == CommonResource.AUDIO_TYPE || dDir.getType () == CommonResource.VIDEO_TYPE) && SystemConfig.DISPLAY_PHOTO_THUMB == 1)
						{
							DisplayImageOptions options = new DisplayImageOptions.Builder ()
								.showStubImage (MultiIconUtil.getIconFilterDrawableResId (dDir))
								.showImageForEmptyUri (MultiIconUtil.getIconFilterDrawableResId (dDir))
								.showImageOnFail (MultiIconUtil.getIconFilterDrawableResId (dDir))
								.cacheInMemory (true).cacheOnDisc (true)
								.bitmapConfig (Bitmap.Config.RGB_565)
								.build ();

							String album_art = generateUrl (mSession, dDir);
							// ToGoBox sessions skip network loading: the type icon is shown, or
							// the in-memory thumbnail for photos that have one.
							if (mSession != null && mSession.isToGoBox()) {
								mImageLoader.cancelDisplayTask(holder.mListImage);
								holder.mListImage.setImageResource (MultiIconUtil.getIconFilterResId (dDir));
								if (dDir.getType() == CommonResource.PHOTO_TYPE && dDir.getThumbnail () != null) {
									holder.mListImage.setImageBitmap (dDir.getThumbnail ());
								}
							} else {
								mImageLoader.displayImage(album_art, holder.mListImage, options);
							}
						}
						else
						{
							mImageLoader.cancelDisplayTask(holder.mListImage);
							holder.mListImage.setImageResource (MultiIconUtil.getIconFilterResId (dDir));
						}
					}
				}
			}
			if (pickMode == 1) {
				holder.cBox.setVisibility(View.VISIBLE);
				holder.buttonLayout.setVisibility(View.GONE);
				// Needs an isSelected entry for this position; a missing one throws and ends the
				// bind early.
				holder.cBox.setChecked(isSelected.get(position).booleanValue());
			}else{
				holder.cBox.setVisibility(View.GONE);
				// Outside pick mode, buttons are hidden at the root, e.g. for "/" or an empty
				// path.
				holder.buttonLayout.setVisibility (mCurrentPath == null || mCurrentPath.length () <= 1?View.GONE:View.VISIBLE);
			}
			
		}
		catch (Exception e)
		{
			// Errors during binding are only logged, and the partly bound view is still returned.
			DebugLog.log (e);
		}

		return convertView;
	}

	/**
	 * Replaces the contents of the backing list. When the new list is longer, existing selections
	 * are kept and only new indices are set to false. Otherwise all entries are reset: old 5 and
	 * new 8 keeps 0–4 and adds 5–7, while old 5 and new 3 resets to 0–2 false. The caller must
	 * notify the view.
	 */
	public void setData(List<FileItem> data)
	{
		if (data != null)
		{
			if (mList != null)
			{
				if (mList.size()<data.size()) {
					for (int i = mList.size(); i < data.size(); i++) {  
						isSelected.put(i, false);		
					}
				}else{
					isSelected.clear();
					for (int i = 0; i < data.size(); i++) {  
						isSelected.put(i, false);		
					}
				}	
				

				mList.clear ();
				
			}
			else
			{
				// Only set data
				mList = new ArrayList<FileItem> ();
				isSelected.clear();
				for (int i = 0; i < data.size(); i++) {  
					isSelected.put(i, false);		
				}
			}
			mList.addAll (data);
			
		}
		if (data != null) {
			DebugLog.log("data.size(): "+data.size());
		}
		DebugLog.log("mList.size(): "+mList.size());
	}
	
	public void addData (List<FileItem> data)
	{
		if (data != null) {
			if (mList != null) {
				for (int i = 0; i < data.size(); i++) {  
					// New keys continue from the current size: with 10 items, adding 3 adds keys
					// 10, 11 and 12, before the list grows.
					isSelected.put(mList.size()+i, false);		
				}
				mList.addAll (data);
			} else {
				mList = new ArrayList<FileItem> ();
				isSelected.clear();
				for (int i = 0; i < data.size(); i++) {  
					isSelected.put(i, false);		
				}
				mList.addAll (data);
			}
		}
	}

	public void setCurrentPath (String path)
	{
		mCurrentPath = path;
	}
	
	public void setQsyncFolderOnclickListener (View.OnClickListener l) {
		mQsyncFolderOnClickListener = l;
	}
	
	public void setMode(int mode){

		pickMode = mode;
	}

	@Override
	public int getCount ()
	{
		return mList.size();
	}

	@Override
	public Object getItem (int id)
	{
		return mList.get (id);
	}

	@Override
	public long getItemId (int position)
	{
		return position;
	}

	public Bitmap getBitmapAt (int position)
	{
		// Inflates and binds a brand-new row with no parent just to read its thumbnail. A
		// ClassCastException follows if that drawable is not a BitmapDrawable.
		MultiSelectViewHolder holder = (MultiSelectViewHolder)getView (position, null, null).getTag ();

		return ((BitmapDrawable)holder.mListImage.getDrawable ()).getBitmap ();
	}
	
	public AbsListView.OnScrollListener getOnScrollListener ()
	{
		return mListViewOnScrollListener;
	}
	
	/**
	 * Tracks scroll position. onScroll publishes the first visible row to NasFileListFragment, and
	 * touch-scroll start records where dragging began.
	 */
	class ListViewOnScrollListener implements AbsListView.OnScrollListener
	{
		private int	prevoiusViewFirstPosition	= 0;
		private int	lastViewFirstPosition		= 0;
		
		/**
		 * Defaults that apply only until the first onScroll callback.
		 */
		private int 	visibleItemCount = 15;
		private int 	firstVisibleItem = 0;
		
		@Override
		public void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			this.firstVisibleItem = firstVisibleItem;
			this.visibleItemCount = visibleItemCount;
			// Set the view's first visible item for scrolling
			mFirstViewPosition = firstVisibleItem;
			NasFileListFragment.resumePosition = mFirstViewPosition;
		}
		
		/** 取得現在在螢幕上可見的第一個View是第幾個位置 */
		public int getfirstVisibleItemPosition(){
			return firstVisibleItem;
		}

		@Override
		public void onScrollStateChanged (AbsListView view, int scrollState)
		{
			mScrollState = scrollState;
			switch (scrollState)
			{
				case (AbsListView.OnScrollListener.SCROLL_STATE_IDLE):
				{
					// Reaching idle after a scroll requests a garbage collection to free bitmaps
					// from rows that scrolled off.
					System.gc ();
					int directionToScroll = lastViewFirstPosition - prevoiusViewFirstPosition;
					break;
				}

				case (AbsListView.OnScrollListener.SCROLL_STATE_FLING):
					break;

				case (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL):
					// Saved the previous view's position before scrolling
					prevoiusViewFirstPosition = view.getFirstVisiblePosition ();
					break;
			}
		}

	}

	public void updateSessionInfo (QCL_Session session) {
		mSession = session;
	}
	
	public void setOnClickListener (View.OnClickListener l) {
		mOnClickListener = l;
	}
	
	public void setItemLongClickable (boolean b) {
		mLongClickable = b;
	}
	
	public static String generateUrl (QCL_Session session, FileItem dirItem) {
		return CommonResource.generateThumbUrl(session, dirItem);
	}

	/**
	 * Holds the value from the most recent onScroll, or 0 before any scroll.
	 */
	public int getFirstVisibleItemPosition ()
	{
		return mFirstViewPosition;
	}

	private OnFileInfoClickListener mOnFileInfoClickListener = null;
	/**
	 * Called with isFolder true and a null drawable from folder rows, and with false and the row's
	 * thumbnail drawable from file rows.
	 */
	public static interface OnFileInfoClickListener {
		void onFileInfoClick (boolean isFolder, int position, FileItem fileItem, Drawable datumItem, QCL_Server server, QCL_Session session);
	}
	
	public void setOnFileInfoClickListener (OnFileInfoClickListener oic) {
		mOnFileInfoClickListener = oic;
	}

	public Map<Integer,Boolean> getSelected(){
		// The live map, not a copy, so changes by the caller affect what getView shows.
		return isSelected;
	}
	
	public void setSelected(int i, boolean selected){	
		// Only updates the map; rows show the change after they are next bound.
		isSelected.put(i, selected);
	}
	
	public boolean isSelected(int i){	
		// Throws a NullPointerException for an index that was never seeded.
		return isSelected.get(i).booleanValue();
	} 
	
	private OnFileItemClickListener mOnFileItemClickListener = null;
	public static interface OnFileItemClickListener {
		/**
		 * The adapter passes the row position as both position and id.
		 */
		public void onFileItemClick (AdapterView<?> parent, View view, int position, long id);
		public boolean onFileItemLongClick (AdapterView<?> parent, View view, int position, long id);
	}
	public void setOnFileItemClickListener (OnFileItemClickListener l) {
		mOnFileItemClickListener = l;
	}
	private SharedPreferences mPreferences = null;
	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

}
