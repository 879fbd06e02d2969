package com.ixsatro.gameshow.tools;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixsatro.gameshow.model.Level;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class Util {

    private static final String KEY_NATURE_GROUP = "nature_group";

    /**
     * UTF-8 URL encoding; null stays null.
     */
    public static String urlEncode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /**
     * UTF-8 URL decoding; null stays null and text that is not validly encoded (e.g. a stray
     * '%') is returned unchanged.
     */
    public static String urlDecode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /**
     * Saves the level group (id, name) from the server as JSON for getNature.
     */
    public static void saveNatureGroup(Context context, List<Level> levels) {
        GPreferencesUtils.getPreferences(context).edit()
                .putString(KEY_NATURE_GROUP, new Gson().toJson(levels)).apply();
    }

    /**
     * The name of level id in the saved group, or "" when it is not there.
     */
    public static String getNature(Context context, int id) {
        String json = GPreferencesUtils.getPreferences(context).getString(KEY_NATURE_GROUP, null);
        if (json == null) {
            return "";
        }
        List<Level> levels;
        try {
            levels = new Gson().fromJson(json, new TypeToken<List<Level>>() {
            }.getType());
        } catch (RuntimeException e) {
            return "";
        }
        if (levels != null) {
            for (Level level : levels) {
                if (level != null && level.getId() == id) {
                    return level.getName() == null ? "" : level.getName();
                }
            }
        }
        return "";
    }

    public static void showKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
