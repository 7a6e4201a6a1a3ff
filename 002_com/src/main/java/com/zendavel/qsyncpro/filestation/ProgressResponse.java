/*
 * Gson data holder for a progress reply: each field is filled from the JSON key named in its
 * @SerializedName, and the getters and setters only read and write those fields.
 */
package com.zendavel.qsyncpro.filestation;

import com.google.gson.annotations.SerializedName;

public class ProgressResponse {
	
	@SerializedName("status")
	private String status = "";
	
	/**
	 * Every field is a String that starts as an empty string, so a key missing from the reply
	 * reads back as "" rather than null; numeric-looking values stay text.
	 */
	@SerializedName("the_num")
	private String theNum = "";
	
	@SerializedName("filename")
	private String filename = "";
	
	@SerializedName("filesize")
	private String filesize = "";
	
	@SerializedName("files")
	private String files = "";
	
	@SerializedName("percent")
	private String percent = "";
	
	@SerializedName("copying")
	private String copying = "";

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTheNum() {
		return theNum;
	}

	public void setTheNum(String theNum) {
		this.theNum = theNum;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFilesize() {
		return filesize;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getFiles() {
		return files;
	}

	public void setFiles(String files) {
		this.files = files;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getCopying() {
		return copying;
	}

	public void setCopying(String copying) {
		this.copying = copying;
	}
	 
}
