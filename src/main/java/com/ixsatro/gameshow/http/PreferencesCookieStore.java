package com.ixsatro.gameshow.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Cookies from Set-Cookie headers, kept in SharedPreferences under "domain|name". A cookie without
 * a Domain attribute belongs to the host of the URL that set it.
 */
public class PreferencesCookieStore {

    private static final String PREFS_NAME = "gameshow_cookies";

    private final SharedPreferences mPrefs;
    private final Gson mGson = new Gson();

    /** What is stored per cookie; expiry is in ms, 0 for a session cookie. */
    private static class StoredCookie {
        String name;
        String value;
        String domain;
        String path;
        long expiry;
    }

    public PreferencesCookieStore(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Parses one Set-Cookie value received from url. A cookie that is already expired (e.g.
     * Max-Age=0) removes the stored one of the same name.
     */
    public synchronized void addCookie(String url, String setCookie) {
        String host = hostOf(url);
        if (host == null || TextUtils.isEmpty(setCookie)) {
            return;
        }
        List<HttpCookie> parsed;
        try {
            parsed = HttpCookie.parse(setCookie);
        } catch (IllegalArgumentException e) {
            return;
        }
        SharedPreferences.Editor editor = mPrefs.edit();
        for (HttpCookie httpCookie : parsed) {
            StoredCookie stored = new StoredCookie();
            stored.name = httpCookie.getName();
            stored.value = httpCookie.getValue();
            String domain = httpCookie.getDomain();
            stored.domain = TextUtils.isEmpty(domain) ? host : trimDot(domain).toLowerCase();
            stored.path = httpCookie.getPath();
            long maxAge = httpCookie.getMaxAge();
            String key = stored.domain + "|" + stored.name;
            if (maxAge == 0) {
                editor.remove(key);
                continue;
            }
            stored.expiry = maxAge > 0 ? System.currentTimeMillis() + maxAge * 1000 : 0;
            editor.putString(key, mGson.toJson(stored));
        }
        editor.apply();
    }

    /**
     * Every unexpired stored cookie; expired ones are dropped from the store.
     */
    public synchronized List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        Date now = new Date();
        SharedPreferences.Editor editor = null;
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            StoredCookie stored = null;
            try {
                stored = mGson.fromJson(String.valueOf(entry.getValue()), StoredCookie.class);
            } catch (RuntimeException e) {
                // unreadable entry: dropped below
            }
            if (stored == null || stored.name == null
                    || (stored.expiry > 0 && stored.expiry <= now.getTime())) {
                if (editor == null) {
                    editor = mPrefs.edit();
                }
                editor.remove(entry.getKey());
                continue;
            }
            BasicClientCookie cookie = new BasicClientCookie(stored.name, stored.value);
            cookie.setDomain(stored.domain);
            cookie.setPath(stored.path);
            if (stored.expiry > 0) {
                cookie.setExpiryDate(new Date(stored.expiry));
            }
            cookies.add(cookie);
        }
        if (editor != null) {
            editor.apply();
        }
        return cookies;
    }

    /**
     * The Cookie header value "n1=v1; n2=v2" for url: the unexpired cookies whose domain is the
     * url's host or a parent domain of it. Empty when none matches.
     */
    public String getCookie(String url, List<Cookie> cookies) {
        StringBuilder sb = new StringBuilder();
        String host = hostOf(url);
        if (host == null || cookies == null) {
            return sb.toString();
        }
        Date now = new Date();
        for (Cookie cookie : cookies) {
            if (cookie.isExpired(now) || !domainMatches(host, cookie.getDomain())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(cookie.getName()).append('=').append(cookie.getValue() == null ? "" : cookie.getValue());
        }
        return sb.toString();
    }

    private static boolean domainMatches(String host, String domain) {
        if (domain == null) {
            return false;
        }
        domain = trimDot(domain).toLowerCase();
        return host.equals(domain) || host.endsWith("." + domain);
    }

    private static String trimDot(String domain) {
        return domain.startsWith(".") ? domain.substring(1) : domain;
    }

    private static String hostOf(String url) {
        if (url == null) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        return host == null ? null : host.toLowerCase();
    }
}
