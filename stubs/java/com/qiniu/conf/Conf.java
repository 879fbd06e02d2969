// Stand-in for the qiniu upload SDK's Conf (not the real library): the upload settings the
// callers read. CHUNK_SIZE must divide the 4 MiB block; the upload server uses the same value.
package com.qiniu.conf;

public class Conf {
    /** Bytes per chunk: 256 KiB, so a 4 MiB block is 16 chunks. */
    public static int CHUNK_SIZE = 256 * 1024;
    /** Extra tries for a failed chunk (and for a block answered with 701). */
    public static int CHUNK_TRY_TIMES = 3;
    /** Body of the result a cancelled upload gets. */
    public static String PROCESS_MSG = "upload cancelled";
    /** Upload host for the mkblk protocol; a run points it at its upload server. */
    public static String UP_HOST = "http://upload.example";
}
