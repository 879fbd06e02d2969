package com.ixsatro.gameshow.http;

import android.text.TextUtils;

import com.ZaldaTo.common.utils.LogUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixsatro.gameshow.http.rs.Result;
import com.ixsatro.gameshow.tools.HttpUtils;

/**
 * Turns every Volley outcome into one instance of the result class V and hands it to the callback,
 * for success and failure alike. Failures become a fresh V from its no-arg constructor carrying a
 * code: 9999 for an empty or unparsable body, the HTTP status for an error response, 99999 when no
 * response arrived.
 */
class ResponseListener<T, V extends Result<T>> implements
        Response.Listener<String>, Response.ErrorListener {
    private static final String TAG = ResponseListener.class.getSimpleName();

    private ResultCallback<V> callback;

    private Class<V> clazz;

    public ResponseListener(Class<V> clazz,
                            ResultCallback<V> callback) {
        this.clazz = clazz;
        this.callback = callback;
    }

    @Override
    public void onResponse(String response) {
        V rs = null;
        try {
            if (TextUtils.isEmpty(response)) {
                // Routing an empty body through the catch gives it the same 9999 result as an
                // unparsable one.
                throw new Exception("response is null");
            }

            rs = HttpUtils.fromResponse(response, clazz);
        } catch (Exception e) {
            LogUtils.e(TAG, LogUtils.getStackTraceString(e));
            try {
                // If V lacks an accessible no-arg constructor, rs stays null and the callback
                // receives null.
                rs = clazz.newInstance();
                rs.setResult_code(9999);
            } catch (InstantiationException e1) {
                LogUtils.w(TAG, LogUtils.getStackTraceString(e1));
            } catch (IllegalAccessException e1) {
                LogUtils.w(TAG, LogUtils.getStackTraceString(e1));
            }
        }
        if (callback != null) {
            callback.onCallback(rs);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        V rs = null;
        try {
            rs = clazz.newInstance();

            // For example a 404 reply yields result_code 404, while a timeout with no response
            // yields 99999.
            if(error.networkResponse != null){
                rs.setResult_code(error.networkResponse.statusCode);
            }else{
                rs.setResult_code(99999);
            }

        } catch (InstantiationException e) {
            LogUtils.w(TAG, LogUtils.getStackTraceString(e));
        } catch (IllegalAccessException e) {
            LogUtils.w(TAG, LogUtils.getStackTraceString(e));
        }

        if (callback != null) {
            callback.onCallback(rs);
        }
    }
}
