/*
 * Holds the names, file path and modify time of one subtitle as strings, read and written through
 * plain getters and setters; resetSubtitle returns an item to its initial state.
 */
package com.zendavel.media.component;

public class SubtitleInfoItem {

	private String subtitleDisplayName = "";
	private String subtitlePathName = "";
	private String modifyTime = "0";
	private String subtitleFilePath = "";
	
	/**
	 * Uses the same values as the field initializers, so modifyTime goes back to "0" while the
	 * other three become empty strings.
	 */
	public void resetSubtitle(){
		this.subtitleDisplayName = "";
		this.subtitlePathName = "";
		this.modifyTime = "0";
		this.subtitleFilePath = "";
	}

	public String getSubtitleFilePath() {
		return subtitleFilePath;
	}

	public void setSubtitleFilePath(String subtitleFilePath) {
		this.subtitleFilePath = subtitleFilePath;
	}

	public String getSubtitleDisplayName() {
		return subtitleDisplayName;
	}

	public void setSubtitleDisplayName(String subtitleDisplayName) {
		this.subtitleDisplayName = subtitleDisplayName;
	}

	public String getSubtitlePathName() {
		return subtitlePathName;
	}

	public void setSubtitlePathName(String subtitlePathName) {
		this.subtitlePathName = subtitlePathName;
	}

	public String getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}
}
