// Stand-in for the qiniu upload SDK's Crc32 (not the real library): the CRC32 of some bytes.
package com.qiniu.utils;

import java.util.zip.CRC32;

public class Crc32 {

    public static long calc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);
        return crc.getValue();
    }
}
