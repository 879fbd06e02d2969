package com.ixsatro.gameshow.model;

/**
 * Payload of the run image request: run_img is the image URL.
 */
public class WelcomeInfo {

	private String run_img;

	public String getRun_img() {
		return run_img;
	}

}
