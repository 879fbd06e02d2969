package com.ZaldaTo.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Metadata of finished recordings by file MD5, one map per package. The recorder puts into it and
 * the upload threads read from it, so the same thread-safe map is returned for a package.
 */
public class MetadataMap {

    private static final Map<String, Map<String, List<Metadata>>> sMaps = new HashMap<String, Map<String, List<Metadata>>>();

    public static synchronized Map<String, List<Metadata>> getMap(String packageName) {
        Map<String, List<Metadata>> map = sMaps.get(packageName);
        if (map == null) {
            map = new ConcurrentHashMap<String, List<Metadata>>();
            sMaps.put(packageName, map);
        }
        return map;
    }
}
