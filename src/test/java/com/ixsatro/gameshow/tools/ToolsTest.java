package com.ixsatro.gameshow.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.TimeZone;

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

    /** A one-digit zero hour goes whole; the minutes ago are the same in a half-hour zone. */
    @Test
    public void durationsAndMinutesAgo() {
        assertEquals("13:25", StringUtils.formatDurtion("0:13:25"));
        assertEquals("03:25", StringUtils.formatDurtion("00:03:25.5"));
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            assertEquals("13分钟前", StringUtils.getDateString(System.currentTimeMillis() - 13 * 60000L - 5000));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
