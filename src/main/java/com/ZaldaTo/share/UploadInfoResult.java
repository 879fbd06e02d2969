package com.ZaldaTo.share;

import com.ZaldaTo.common.utils.Result;

import java.util.ArrayList;

/**
 * Answer of the upload preflight (v2_video/get_chunk):
 * {"result_code":1,"result_data":{"chunks":[],"use_qiniu":0,"qiniu_token":""},"result_mag":""}.
 * chunks names the chunk numbers the server already holds.
 */
public class UploadInfoResult extends Result<UploadInfoResult.UploadInfo> {

	public static class UploadInfo {
		private ArrayList<String> chunks;
		private int use_qiniu;
		private String qiniu_token;
	}

	/**
	 * @return 0 for the app server's chunk upload (IxsatroTask), otherwise qiniu (QiNiuTask)
	 */
	public int useQiniu() {
		return getResult_data() == null ? 0 : getResult_data().use_qiniu;
	}

	public String getQiniuToken() {
		return getResult_data() == null ? null : getResult_data().qiniu_token;
	}

	public ArrayList<String> getChunks() {
		return getResult_data() == null ? null : getResult_data().chunks;
	}
}
