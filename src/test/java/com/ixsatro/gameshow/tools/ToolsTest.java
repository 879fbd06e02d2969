package com.ixsatro.gameshow.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The tools whose faults would show on screen with no job test noticing. */
public class ToolsTest {

    /** Comments go out encoded and come back decoded; text that is not encoded shows as it is. */
    @Test
    public void urlDecodeUndoesUrlEncodeAndLeavesBadInputAlone() {
        assertEquals("打折 50%+送礼", Util.urlDecode(Util.urlEncode("打折 50%+送礼")));
        assertEquals("打折50%", Util.urlDecode("打折50%"));
        assertNull(Util.urlDecode(null));
    }

    /** The server's times are seconds; a millisecond time gives the same day. */
    @Test
    public void formatDateTakesSecondsOrMilliseconds() {
        String fromSeconds = DateUtil.formatDate(1500000000L, "yyyy-MM-dd HH:mm");
        assertEquals(DateUtil.getDateFormat(1500000000000L, "yyyy-MM-dd HH:mm"), fromSeconds);
        assertEquals(fromSeconds, DateUtil.formatDate(1500000000000L, "yyyy-MM-dd HH:mm"));
    }
}
