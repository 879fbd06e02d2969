package com.ixsatro.gameshow.model;

/**
 * Payload of /version: upload is true when a newer version exists, mandatory hides "later".
 */
public class VersionInfo {

	private boolean upload;
	private boolean mandatory;
	private String update_info;
	private String update_url;

	public boolean isUpload() {
		return upload;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public String getUpdate_info() {
		return update_info;
	}

	public String getUpdate_url() {
		return update_url;
	}

}
