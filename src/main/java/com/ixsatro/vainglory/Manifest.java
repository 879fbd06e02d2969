/*
 * Holds the app's custom permission names as string constants in a nested permission class, so
 * code can refer to them without repeating the literals.
 */
package com.ixsatro.vainglory;

public final class Manifest {
    public final static class permission {
        public final static String ACCESS_DOWNLOAD_MANAGER = "com.ixsatro.videostation.permission.ACCESS_DOWNLOAD_MANAGER";
        public final static String ACCESS_DOWNLOAD_MANAGER_ADVANCED = "com.ixsatro.videostation.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public final static String SEND_DOWNLOAD_COMPLETED_INTENTS = "com.ixsatro.videostation.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
