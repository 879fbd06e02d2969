package com.ixsatro.gameshow.http.rs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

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
        result.setResult_code(1029);
        assertEquals(context.getString(R.string.code_1029), result.getMsg(context));
        result.setResult_code(4242);
        assertEquals(context.getString(R.string.code_500), result.getMsg(context));
    }
}
