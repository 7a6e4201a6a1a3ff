package com.zendavel.qdk.qtshttp.system;

import java.util.ArrayList;

/**
 * Holds volume attributes as six parallel lists. Each set method appends rather than replaces, so
 * the i-th value of every list belongs to the same volume only when callers invoke each setter
 * once per volume, in the same order. The item counter is kept apart from the lists and moves only
 * through increaseItemCount.
 */
public class SYSXmlDiskVolumeInfo {

	private ArrayList<String> vol_no = new ArrayList<String>();
	private ArrayList<String> vol_status = new ArrayList<String>();
	private ArrayList<String> vol_label = new ArrayList<String>();
	private ArrayList<String> volume_type = new ArrayList<String>();
	private ArrayList<String> static_volume = new ArrayList<String>();
	private ArrayList<String> poolID = new ArrayList<String>();

	/**
	 * Not tied to the list sizes; callers must increment it themselves for each volume.
	 */
	private int mItemCount = 0;

	public int getItemCount() {
		return mItemCount;
	}

	public void increaseItemCount() {
		mItemCount++;
	}

	/**
	 * Returns the live list, so changes made by the caller affect this object.
	 */
	public ArrayList<String> getVol_no() {
		return vol_no;
	}

	public void setVol_no(String vol_no) {
		this.vol_no.add(vol_no);
	}

	public ArrayList<String> getVol_status() {
		return vol_status;
	}

	public void setVol_status(String vol_status) {
		this.vol_status.add(vol_status);
	}

	public ArrayList<String> getVol_label() {
		return vol_label;
	}

	public void setVol_label(String vol_label) {
		this.vol_label.add(vol_label);
	}

	public ArrayList<String> getVolume_type() {
		return volume_type;
	}

	public void setVolume_type(String volume_type) {
		this.volume_type.add(volume_type);
	}

	public ArrayList<String> getStatic_volume() {
		return static_volume;
	}


	public void setStatic_volume(String static_volume) {
		this.static_volume.add(static_volume);
	}

	public ArrayList<String> getPoolID() {
		return poolID;
	}

	public void setPoolID(String poolID) {
		this.poolID.add(poolID);
	}


}
