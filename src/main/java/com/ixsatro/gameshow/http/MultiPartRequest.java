package com.ixsatro.gameshow.http;

import android.content.Context;

import com.ixsatro.gameshow.http.rs.Result;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A GameShowRequest that also carries files. MultiPartStack sends it as multipart/form-data: the
 * form fields (the "encrypt" field) as text parts, then each file under its key.
 */
public class MultiPartRequest<T, V extends Result<T>> extends GameShowRequest<T, V> {

    private final Map<String, File> mFiles = new LinkedHashMap<String, File>();

    public MultiPartRequest(Context context, String url, Map<String, String> requestBody, ResponseListener<T, V> listener) {
        super(context, url, requestBody, listener);
    }

    public void addFile(String key, File file) {
        if (key != null && file != null) {
            mFiles.put(key, file);
        }
    }

    Map<String, File> getFiles() {
        return mFiles;
    }
}
