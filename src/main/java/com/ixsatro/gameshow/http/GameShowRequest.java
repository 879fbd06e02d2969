/*
 * Sends a Volley request whose parameters, merged with fixed client fields, are serialized to
 * JSON, AES-encrypted and posted as one "encrypt" form field, and whose 200 replies are unwrapped
 * from a "result" field and decrypted before delivery as a string. One static cookie store is
 * shared by all instances: parseNetworkResponse saves each Set-Cookie header against the request
 * URL, and getHeaders sends the stored cookies back on later requests. The same ResponseListener
 * serves as the success listener and, through the superclass, as the error listener.
 */
package com.ixsatro.gameshow.http;

import android.content.Context;
import android.text.TextUtils;

import com.ZaldaTo.common.utils.AndroidUtils;
import com.ZaldaTo.common.utils.PreferencesUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.AnalyticsConfig;
import com.ixsatro.gameshow.config.VSConifg;
import com.ixsatro.gameshow.http.rs.Result;
import com.ixsatro.gameshow.tools.AES;
import com.ixsatro.gameshow.tools.ArrayUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

public class GameShowRequest<T,V extends Result<T>> extends Request<String> {

    private static final String SET_COOKIE = "Set-Cookie";
    private static final String COOKIE = "Cookie";

    private static final String AES_KEY = "YOUR_AES_KEY_16B";

    /**
     * Static and shared by every request; created by the first constructor call with a non-null
     * context, so until then cookies are neither saved nor sent.
     */
    private static PreferencesCookieStore cookieStore;

    /**
     * Set true by every constructor call, so whether parseNetworkResponse decrypts depends only on
     * the status code.
     */
    private boolean isEncrypted = false;

    private Map<String, String> mRequestBody;

    private Context mContext;

    private Response.Listener<String> mListener;

    /**
     * Mirrors a reply body of the form {"result": "<ciphertext>"}; any other fields in the reply
     * are ignored by Gson.
     */
    private class SimpleResult {
        private String result;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }

    public GameShowRequest(Context context,String url, Map<String, String> requestBody, ResponseListener<T,V> listener) {
        this(context,Method.POST,url,requestBody,listener);
    }

    public GameShowRequest(Context context,int method, String url, Map<String, String> requestBody, ResponseListener<T,V> listener) {
        // The listener doubles as Volley's error listener, so failures reach its onErrorResponse.
        super(method, url,listener);
        this.mContext = context;
        this.mListener = listener;

        Map<String, String> content = new HashMap<String, String>();

        // 终端UA
        content.put("ysx_ua", AndroidUtils.getPhoneInfo());
        // 系统类型
        content.put("ysx_os", "1");
        content.put("ysx_appid", "YOUR_APP_ID");
        //客户端秘钥
        content.put("ysx_appkey", "YOUR_APP_KEY");
        //推广渠道号
        content.put("channel_key", PreferencesUtils.getString(context,"channelKey"));
        //渠道ID
        content.put("channel_id", PreferencesUtils.getString(context,"channelId"));
        //内部版本号
        content.put("ysx_version", com.ixsatro.gameshow.tools.AndroidUtils.getAppVersionName(mContext));
        //友盟渠道号
        content.put("umeng_channel_key", AnalyticsConfig.getChannel(mContext));

        content.put("game_cid", VSConifg.GAME_CID);
        content.put("project", VSConifg.PROJECT_NAME);


        // Caller entries are put after the fixed client fields, so a caller key such as "ysx_os"
        // replaces the default value "1".
        if (requestBody != null && !requestBody.isEmpty()) {
            for (Map.Entry<String, String> entry : requestBody.entrySet()) {
                content.put(entry.getKey(), entry.getValue());
            }
        }

        // HTML escaping is off so characters such as '<' or '=' stay literal in the JSON that gets
        // encrypted.
        Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
        String jsonStr = gson.toJson(content);


        // The same key is used again in parseNetworkResponse to decrypt the reply.
        String encrypt = AES.encrypt(AES_KEY, jsonStr);
        mRequestBody = new HashMap<String, String>();
        mRequestBody.put("encrypt", encrypt);
        isEncrypted = true;

        // 15000 ms timeout with one retry; Volley adds timeout times the multiplier 1.0, so the
        // retry waits up to 30000 ms.
        setRetryPolicy(new DefaultRetryPolicy(15000,1,1.0f));

        if(cookieStore == null && mContext != null){
            cookieStore = new PreferencesCookieStore(mContext);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        //解析COOKIE
        for (String key: response.headers.keySet()) {
            // Header names are compared case-insensitively by prefix, so "set-cookie" also
            // matches; each value is stored under this request's URL.
            if (key.toLowerCase().startsWith(SET_COOKIE.toLowerCase())) {
                String cookie = response.headers.get(key);
                if(cookieStore != null){
                    cookieStore.addCookie(getUrl(), cookie);
                }
            }
        }

        Response<String> result;
        try {
            // HttpHeaderParser falls back to ISO-8859-1 when the Content-Type header names no
            // charset.
            String jsonObj = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // Only 200 replies are unwrapped and decrypted; any other status delivers the body
            // text unchanged.
            if (isEncrypted && response.statusCode == 200) {
                Gson gson = new Gson();
                SimpleResult rs = gson.fromJson(jsonObj, SimpleResult.class);
                // If the reply has no "result" field or it is empty, the raw body is delivered as
                // is.
                if (rs != null && !TextUtils.isEmpty(rs.getResult())) {
                    jsonObj = AES.decrypt(
                            AES_KEY, rs.getResult());
                }
            }

            result = Response.success(jsonObj,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Only a charset failure is turned into a ParseError here.
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(String response) {
        if(mListener != null){
            mListener.onResponse(response);
        }
    }

    /**
     * Returns a list of extra HTTP headers to go along with this request. Can
     * throw {@link AuthFailureError} as authentication may be required to
     * provide these values.
     *
     * @throws com.android.volley.AuthFailureError In the event of auth failure
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String ,String> map;
        List<Cookie> cookies = null;
        // The assignment inside the condition fetches the list once; the Cookie value is then
        // built from that same list for this URL.
        if(cookieStore != null && !ArrayUtils.isEmpty((cookies = cookieStore.getCookies()))){
            map = new HashMap<String, String>();
            String cookie = cookieStore.getCookie(getUrl(),cookies);
            map.put(COOKIE,cookie);
        }else{
            // With no stored cookies, Volley's default header map is used, which is empty.
            map = super.getHeaders();
        }
        return map;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Volley form-encodes this single-entry map into the body for POST and PUT requests, so
        // the server sees one "encrypt" parameter.
        return mRequestBody;
    }



}
