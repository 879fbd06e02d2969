package com.ZaldaTo.common.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;

/**
 * The SDK's HTTP calls: one shared OkHttp client, synchronous, plain JSON answers.
 */
public class OkHttpUtils {

    public static final MediaType STREAM = MediaType.parse("application/octet-stream");

    private static final OkHttpClient sClient = new OkHttpClient();

    public static Response execute(Request request) throws IOException {
        return sClient.newCall(request).execute();
    }

    /**
     * Adds the client fields (ysx_ua, ysx_os, channel_id, channel_key), then every entry of params
     * with a value, then each tag as a repeated "tags[]" field.
     */
    public static void addParams(Context context, FormEncodingBuilder builder, Map<String, String> params, String[] tags) {
        add(builder, "ysx_ua", AndroidUtils.getPhoneInfo());
        add(builder, "ysx_os", "1");
        if (context != null) {
            add(builder, "channel_id", PreferencesUtils.getString(context, "channelId"));
            add(builder, "channel_key", PreferencesUtils.getString(context, "channelKey"));
        }
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                add(builder, entry.getKey(), entry.getValue());
            }
        }
        if (tags != null) {
            for (String tag : tags) {
                add(builder, "tags[]", tag);
            }
        }
    }

    private static void add(FormEncodingBuilder builder, String key, String value) {
        // FormEncodingBuilder.add throws on null
        if (key != null && value != null) {
            builder.add(key, value);
        }
    }

    /**
     * Parses the body as JSON into clazz.
     *
     * @param log also log the body text
     */
    public static <T> T fromResponse(Response response, Class<T> clazz, boolean log) throws IOException {
        String body = response.body().string();
        if (log) {
            LogUtils.d("response body: " + body);
        }
        return new Gson().fromJson(body, clazz);
    }
}
