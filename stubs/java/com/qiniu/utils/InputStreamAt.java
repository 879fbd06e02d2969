// Stand-in for the qiniu upload SDK's InputStreamAt (not the real library): positioned reads of a
// file. readNext hands out a slice that is read lazily, chunk by chunk.
package com.qiniu.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class InputStreamAt {

    /** Successive pieces of a slice. */
    public interface Input {
        byte[] readNext(int len) throws IOException;
    }

    private final RandomAccessFile mFile;
    private final long mLength;
    private long mOffset;

    private InputStreamAt(RandomAccessFile file, long length) {
        mFile = file;
        mLength = length;
    }

    public static InputStreamAt fromFile(File file) throws FileNotFoundException {
        return new InputStreamAt(new RandomAccessFile(file, "r"), file.length());
    }

    public long length() {
        return mLength;
    }

    /** Sets where the next readNext starts. */
    public void setOffset(long offset) {
        mOffset = offset;
    }

    /**
     * The next len bytes from the offset (fewer at the end of the file) as a slice, and moves the
     * offset past them.
     */
    public Input readNext(int len) throws IOException {
        final long start = mOffset;
        final long end = Math.min(mLength, start + Math.max(0, len));
        mOffset = Math.max(start, end);
        return new Input() {
            private long mPos = start;

            @Override
            public byte[] readNext(int n) throws IOException {
                int size = (int) Math.max(0, Math.min(n, end - mPos));
                byte[] data = read(mPos, size);
                mPos += size;
                return data;
            }
        };
    }

    private synchronized byte[] read(long pos, int size) throws IOException {
        byte[] data = new byte[size];
        mFile.seek(pos);
        mFile.readFully(data);
        return data;
    }

    public void close() {
        try {
            mFile.close();
        } catch (IOException e) {
            // already closed or unreadable: nothing to release
        }
    }
}
