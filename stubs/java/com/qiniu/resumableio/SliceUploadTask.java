// Stand-in for the qiniu upload SDK's SliceUploadTask (not the real library): only its Block, the
// record of one uploaded block.
package com.qiniu.resumableio;

public class SliceUploadTask {

    public static class Block {
        private final int idx;
        private final String ctx;
        private final long length;
        private final String host;

        public Block(int idx, String ctx, long length, String host) {
            this.idx = idx;
            this.ctx = ctx;
            this.length = length;
            this.host = host;
        }

        public int getIdx() {
            return idx;
        }

        public String getCtx() {
            return ctx;
        }

        public long getLength() {
            return length;
        }

        public String getHost() {
            return host;
        }
    }
}
