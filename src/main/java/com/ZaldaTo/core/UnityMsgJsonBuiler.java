/*
 * Collects the fields of one Unity event in a reused map and turns them into JSON with Gson:
 * build() drops the previous event's fields, then the setters run, then create().
 */
package com.ZaldaTo.core;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the JSON text of an event sent to Unity, e.g. {"videoId":"..","progress":42.0}. Only the
 * fields that were set appear.
 */
public class UnityMsgJsonBuiler {

	/**
	 * Setting a key twice keeps its first position in the map with the new value.
	 */
	private final Map<String, Object> mFields = new LinkedHashMap<String, Object>();

	public UnityMsgJsonBuiler build() {
		mFields.clear();
		return this;
	}

	public UnityMsgJsonBuiler setErrCode(int errCode) {
		mFields.put("errCode", errCode);
		return this;
	}

	public UnityMsgJsonBuiler setErrMsg(String errMsg) {
		mFields.put("errMsg", errMsg);
		return this;
	}

	public UnityMsgJsonBuiler setVideoId(String videoId) {
		mFields.put("videoId", videoId);
		return this;
	}

	public UnityMsgJsonBuiler setProgress(float progress) {
		mFields.put("progress", progress);
		return this;
	}

	public UnityMsgJsonBuiler setShareUrl(String shareUrl) {
		mFields.put("shareUrl", shareUrl);
		return this;
	}

	public String create() {
		// Gson leaves out null map values by default, so a null errMsg or shareUrl does not
		// appear.
		return new Gson().toJson(mFields);
	}
}
