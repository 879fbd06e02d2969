/*
 * Checks two parts of Result: getMsg looks up the string resource named after the code and falls
 * back to code_500, and isEmpty judges payloads that HttpUtils.fromResponse parsed from server
 * JSON, as plain objects, lists and paged ResultLists.
 */
package com.ixsatro.gameshow.http.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixsatro.gameshow.tools.HttpUtils;
import com.ixsatro.minecraft.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    @Test
    public void messageComesFromTheCodeStringOrFallsBackToCode500() {
        Context context = RuntimeEnvironment.getApplication();
        Result<Object> result = new Result<>();
        // 1029 has its own string resource, so its message is that resource.
        result.setResult_code(1029);
        assertEquals(context.getString(R.string.code_1029), result.getMsg(context));
        // 4242 has no code_4242 string, so the message falls back to code_500.
        result.setResult_code(4242);
        assertEquals(context.getString(R.string.code_500), result.getMsg(context));
    }

    /** Empty: a null payload, an empty list, a ResultList without rows; any other payload is not. */
    @Test
    public void isEmptyForListResultListAndNullPayloads() {
        assertTrue(parse("{\"result_code\":1}", VersionResult.class).isEmpty());
        assertFalse(parse("{\"result_code\":1,\"result_data\":{\"upload\":false}}", VersionResult.class).isEmpty());
        assertTrue(parse("{\"result_code\":1,\"result_data\":[]}", SwitchResultList.class).isEmpty());
        assertFalse(parse("{\"result_code\":1,\"result_data\":[{\"module\":3,\"on\":1}]}", SwitchResultList.class).isEmpty());
        // A total_count of 0 with no result array is empty, the same as an empty result array.
        assertTrue(parse("{\"result_code\":1,\"result_data\":{\"total_count\":0}}", VideoResultList.class).isEmpty());
        assertTrue(parse("{\"result_code\":1,\"result_data\":{\"result\":[]}}", VideoResultList.class).isEmpty());
        // total_count is taken from the server as given, 11, not from the one row in result.
        VideoResultList page = parse("{\"result_code\":1,\"result_data\":{\"result\":[{\"vid\":7}],\"total_count\":11}}",
                VideoResultList.class);
        assertFalse(page.isEmpty());
        assertEquals(11, page.getTotalCount());
        assertEquals(7, page.getList().get(0).getVid());
    }

    private static <V> V parse(String json, Class<V> clazz) {
        // Parses exactly as the app parses a response body, so the tests see the same objects the
        // screens do.
        return HttpUtils.fromResponse(json, clazz);
    }
}
