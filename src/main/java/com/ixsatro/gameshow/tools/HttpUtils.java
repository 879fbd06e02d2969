package com.ixsatro.gameshow.tools;

import com.google.gson.Gson;

public class HttpUtils {

    /**
     * Parses a response body into clazz with Gson. Throws on bad JSON; the caller turns that into
     * code 9999.
     */
    public static <V> V fromResponse(String json, Class<V> clazz) {
        return new Gson().fromJson(json, clazz);
    }
}
