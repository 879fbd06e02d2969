/*
 * Upload status codes stored per video: UNKNOW is -1 and the others run from 1 to 7.
 */
package com.ZaldaTo.share;

public enum ShareType {
	UNKNOW(-1),
    PREING(1),
    PREPARED(2),
    STARTUPLOAD(3),
    PROGRESS(4),
    FINISH(5),
    ERROR(6),
    PAUSE(7);

    public int status;

    private ShareType(int status) {
        this.status = status;
    }

    public int value() {
    	return this.status;
    }
}
