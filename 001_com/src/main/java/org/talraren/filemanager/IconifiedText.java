package org.talraren.filemanager;

import android.graphics.drawable.Drawable;

import com.zendavel.qsyncpro.transferstatus.SyncUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * IconifiedText encapsulates an Icon (Drawable) as well as text (String) in
 * order to be used in ListViews.
 */
public class IconifiedText implements Comparable<IconifiedText>{

	/**
	 * The empty-string defaults survive only for fields a constructor leaves alone; values passed
	 * in, null included, replace them.
	 */
	private String mText = "";
	private String mInfo = "";
	private String mTime = "";
	private Drawable mIcon;
	private boolean mSelected;
	private boolean mSelectable = true;
	private boolean mIsDirectory;
	/**
	 * Stays null unless the constructor taking absolutePath or setAbsolutePath supplies it.
	 */
	private String mAbsolutePath = null;
	private String mPath = "";
	private String mMimeType = "";

	/**
	 * Constructor
	 * 
	 * @param text The text to show.
	 * @param icon A drawable icon.
	 */
	public IconifiedText(String text, String info, Drawable icon, Date date,
			boolean isDirectory) {
		mIcon = icon;
		mText = text;
		mInfo = info;
		// The date must be non-null. The pattern gives a 19-character stamp, year/month/day then
		// hour:minute:second on a 24-hour clock, using the default locale and time zone.
		mTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
		mIsDirectory = isDirectory;
	}

	/**
	 * Constructor
	 * 
	 * @param text The text to show.
	 * @param icon A drawable icon.
	 */
	public IconifiedText(String text, String info, Drawable icon, Date date,
			boolean isDirectory, String absolutePath) {
		mIcon = icon;
		mText = text;
		mInfo = info;
		mTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
		mIsDirectory = isDirectory;
		mAbsolutePath = absolutePath;
		// Only directories go through SyncUtils.formatDir; a file keeps the absolute path
		// unchanged, so mPath equals mAbsolutePath for files.
		mPath = isDirectory ? SyncUtils.formatDir(absolutePath) : absolutePath;
	}

	/**
	 * Constructor
	 * 
	 * @param text The text to show.
	 * @param icon A drawable icon.
	 */
	public IconifiedText(String path, String text, String info, Drawable icon, Date date,
			String mimeType, boolean isDirectory) {
		mPath = path;
		mIcon = icon;
		mText = text;
		mInfo = info;
		mTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
		mIsDirectory = isDirectory;
		mMimeType = mimeType;
	}

	/**
	 * Constructor
	 * 
	 * @param text The text to be used to compare to other IconifiedText objects.
	 */
	public IconifiedText(String path, String text, String info, Drawable icon, Date date, boolean isDirectory) {
		mPath = path;
		mIcon = icon;
		mText = text;
		mInfo = info;
		mTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(date);
		mIsDirectory = isDirectory;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public boolean isSelectable() {
		return mSelectable;
	}

	public void setSelectable(boolean selectable) {
		mSelectable = selectable;
	}

	/**
	 * Return the text.
	 * 
	 * @return A String with the text of this object.
	 */
	public String getText() {
		return mText;
	}

	/**
	 * Set the text.
	 * 
	 * @param text The text to be displayed.
	 */
	public void setText(String text) {
		mText = text;
	}

	/**
	 * Return the info.
	 * 
	 * @return A String with the info of this object.
	 */
	public String getInfo() {
		return mInfo;
	}

	/**
	 * Set the info.
	 * 
	 * @param info The info to be displayed.
	 */
	public void setInfo(String info) {
		mInfo = info;
	}

	/**
	 * Set the icon.
	 * 
	 * @param icon The icon to be associated with the text.
	 */
	public void setIcon(Drawable icon) {
		mIcon = icon;
	}

	/**
	 * Return the drawable.
	 * 
	 * @return The drawable associated with this component.
	 */
	public Drawable getIcon() {
		return mIcon;
	}

	/**
	 * Set the time
	 * 
	 * @param time The time to be associated with this file.
	 */
	public void setTime(String time) {
		mTime = time;
	}

	/**
	 * Return the time
	 * 
	 * @return The time associated with this file.
	 */
	public String getTime() {
		return mTime;
	}

	/**
	 * Return if the IconifiedText is a directory.
	 * 
	 * @return true if this component represents a directory.
	 */
	public boolean isDirectory() {
		return mIsDirectory;
	}

	public String getAbsolutePath() {
		return mAbsolutePath;
	}

	public void setAbsolutePath(String absolutePath) {
		mAbsolutePath = absolutePath;
	}

	public String getPath() {
		return mPath;
	}

	public void setPath(String path) {
		this.mPath = path;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public void setMimeType(String mimeType) {
		this.mMimeType = mimeType;
	}

	@Override
	public int compareTo(IconifiedText other) {
		// Orders by display text alone, case-sensitively by UTF-16 code unit, so directories and
		// files interleave. A null text here throws IllegalArgumentException; a null text on the
		// other item throws NullPointerException from String.compareTo.
		if(this.mText != null)
			return this.mText.compareTo(other.getText()); 
		else 
			throw new IllegalArgumentException();
	}
}
