/*
 * Holds one row of the output popup, either a group header or a device entry. The
 * title-and-searching constructor makes a header with isHeader true; the model constructor makes a
 * content row and leaves isHeader false. The adapter branches on isHeader, not on type, and the
 * setters can change the two independently. Selection and playing flags are written by the adapter
 * and the click handler as the user interacts.
 */
package com.zendavel.qsyncpro.multizone;

public class DeviceOutputPopupItemModel {
	public static final int TYPE_HEADER = 0;
	public static final int TYPE_CONTENT = 1;
	
	/**
	 * The adapter and click handler compare this against fixed English keys, so it serves both as
	 * a label key and as a refresh filter.
	 */
	private String groupHeaderTitle = "";
	private boolean isSearching = false;
	
	private boolean isHeader = false;
	private boolean isSelected = false;
	private boolean isOnAir = false;
	private boolean hasContentPlaying = false;
	private int type = TYPE_HEADER;
	private Object model = null;
	
	public DeviceOutputPopupItemModel(String groupHeaderTitle, boolean isSearching){
		this.groupHeaderTitle = groupHeaderTitle;
		this.isSearching = isSearching;
		this.isHeader = true;
		this.type = TYPE_HEADER;
	}
	
	public DeviceOutputPopupItemModel(Object model, boolean isSelected, boolean isOnAir){
		this.model = model;
		this.isSelected = isSelected;
		this.type = TYPE_CONTENT;
		this.isOnAir = isOnAir;
	}
	
	public String getGroupHeaderTitle() {
		return groupHeaderTitle;
	}
	public void setGroupHeaderTitle(String groupHeaderTitle) {
		this.groupHeaderTitle = groupHeaderTitle;
	}
	public boolean isSearching() {
		return isSearching;
	}
	public void setSearching(boolean isSearching) {
		this.isSearching = isSearching;
	}
	public boolean isHeader() {
		return isHeader;
	}
	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public Object getModel() {
		return model;
	}
	public void setModel(Object model) {
		this.model = model;
	}

	public boolean isOnAir() {
		return isOnAir;
	}

	public void setOnAir(boolean isOnAir) {
		this.isOnAir = isOnAir;
	}

	public boolean isContentPlaying() {
		return hasContentPlaying;
	}

	public void setContentPlaying(boolean isContentPlaying) {
		this.hasContentPlaying = isContentPlaying;
	}
}
