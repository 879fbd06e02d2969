/*
 * Stores share text templates and a mobile-data upload switch in preferences, and fills the
 * templates by replacing "#key#" markers with values from a map. The three getters read their
 * stored template, using an empty string when none is set. They return it unchanged when the map
 * is null or empty. ShareManager.checkNetwork reads the upload switch.
 */
package com.ZaldaTo.share;

import android.content.Context;

import com.ZaldaTo.common.LYContext;
import com.ZaldaTo.common.utils.PreferencesUtils;

import java.util.Map;
import java.util.Set;

public class ShareConfig {

	/**
	 * These match the marker form the getters build for the keys DESC and TITLE.
	 */
	public static final String DESC_RULE = "#DESC#";
	public static final String TITLE_RULE = "#TITLE#";
	private Context mContext;
	
	public ShareConfig(Context context){
		// Preferences are resolved against the container context when an LYContext is passed, so
		// the settings land in the same store whichever wrapper calls this.
		if (context instanceof LYContext) {
            this.mContext = ((LYContext) context).getContainerContext();
        } else {
            this.mContext = context;
        }
	}
	
	public void setDefaultTitle(String title){
		PreferencesUtils.putString(mContext, "share_title", title);
	}
	
	public void setDefaultDesc(String desc){
		PreferencesUtils.putString(mContext, "share_desc", desc);
	}
	
	public void setShareContent(String content){
		PreferencesUtils.putString(mContext, "share_content", content);
	}
	
	public String getDesc(Map<String, Object> data) {

		// Example: the stored text "Watch #TITLE# now" with the map {"TITLE": "Run"} gives "Watch
		// Run now". A null value removes the marker, and markers with no matching key stay as they
		// are.
		String desc = PreferencesUtils.getString(mContext, "share_desc","");
		
		if (data == null || data.isEmpty()) {
            return desc;
        }
        Set<String> keySet = data.keySet();
        for (String key : keySet) {
            Object obj = data.get(key);
            // Keys are replaced in the map's iteration order, so a value that itself contains
            // another "#key#" marker may or may not be replaced later.
            desc = desc.replace("#" + key + "#", (obj == null ? "" : obj.toString()));
        }
        return desc;
	}
	
	public String getTitle(Map<String, Object> data) {

		// Fills markers in the same way as getDesc, but works on the stored title.
		String title = PreferencesUtils.getString(mContext, "share_title","");
		
		if (data == null || data.isEmpty()) {
            return title;
        }
        Set<String> keySet = data.keySet();
        for (String key : keySet) {
            Object obj = data.get(key);
            title = title.replace("#" + key + "#", (obj == null ? "" : obj.toString()));
        }
        return title;
	}
	
	public String getShareContent(Map<String, Object> data) {

		// Fills markers in the same way as getDesc, but works on the stored share content.
		String content = PreferencesUtils.getString(mContext, "share_content","");
		
		if (data == null || data.isEmpty()) {
            return content;
        }
        Set<String> keySet = data.keySet();
        for (String key : keySet) {
            Object obj = data.get(key);
            content = content.replace("#" + key + "#", (obj == null ? "" : obj.toString()));
        }
        return content;
	}
	
	/**
	 * 手机不在wifi下，是否上传
	 * @param isChecked
	 */
	public void setNotWifiCanUpload(boolean isChecked){
		PreferencesUtils.putBoolean(mContext, "not_wifi_allow_upload", isChecked);
	}
	
	public boolean getNotWifiCanUpload(){
		// checkNetwork accepts either this flag or the separate "nowificanupload" preference
		// before it allows an upload over a mobile network.
		return PreferencesUtils.getBoolean(mContext, "not_wifi_allow_upload");
	}
	
}
