package com.ixsatro.gameshow.tools;

import java.util.List;

public class ArrayUtils {

    /**
     * True for null or an empty list.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
