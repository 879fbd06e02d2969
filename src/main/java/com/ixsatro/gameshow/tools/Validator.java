package com.ixsatro.gameshow.tools;

import java.util.regex.Pattern;

public class Validator {

    /** 11 digits starting with 1 (mainland mobile number). */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /** Letters, digits, underscore, hyphen and CJK characters. */
    private static final Pattern NAME = Pattern.compile("^[a-zA-Z0-9_\\-\\u4e00-\\u9fa5]+$");

    public static boolean isMobileNum(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean isCheckName(String name) {
        return name != null && NAME.matcher(name).matches();
    }

    /** True for null, empty or whitespace only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
