/*
 * Generic envelope for a server response: a numeric code, a typed payload and a message string,
 * filled through setters and read through getters. isSuccess and isNetworkErr test only the code,
 * isEmpty inspects only the payload, and getMsg maps the code to a localized string resource named
 * code_ followed by the number. The typed subclasses fix T so the payload shape is known when the
 * response is filled.
 */
package com.ixsatro.gameshow.http.rs;

import android.content.Context;
import android.content.res.Resources;

import com.ixsatro.minecraft.R;

import java.util.ArrayList;
import java.util.List;

public class Result<T> {
    /**
     * Defaults to 0 when never set, which counts as neither success nor network error.
     */
    private int result_code;
    private T result_data;
    private String result_mag;

    /**
     * A null payload is empty. A List is empty at size 0, and a ResultList is empty when its inner
     * list is null or has no items. Any other non-null payload is never empty.
     */
    public final boolean isEmpty() {
        boolean isEmpty = false;
        T result_data = getResult_data();
        if (result_data != null) {
            if (result_data instanceof List) {
                List list = (List) result_data;
                isEmpty = list.size() == 0;
            } else if (result_data instanceof ResultList) {
                ResultList resultList = (ResultList) result_data;
                ArrayList result = resultList.getResult();
                if (result == null || result.size() == 0) {
                    isEmpty = true;
                }
            }
        } else {
            isEmpty = true;
        }

        return isEmpty;
    }

    public boolean isSuccess() {
        return result_code == 1;
    }

    public boolean isNetworkErr() {
        return result_code == 99999;
    }

    /**
     * Looks up the string resource code_<result_code>; for example, code 1 gives code_1.
     * getIdentifier returns 0 when no such resource exists, so the code_500 text is used instead.
     * result_mag is not consulted.
     */
    public String getMsg(Context context) {
        if (context == null) {
            return null;
        }
        Resources resources = context.getResources();
        String tag = "code_" + result_code;
        int resId = resources.getIdentifier(tag, "string", context.getPackageName());
        // String.format with no arguments still parses the text, so %% turns into % and a bare
        // specifier such as %s throws.
        return resId > 0 ? String.format(context.getResources().getString(resId)) :
                context.getString(R.string.code_500);
    }

    public int getResult_code() {
        return result_code;
    }

    public void setResult_code(int result_code) {
        this.result_code = result_code;
    }

    public T getResult_data() {
        return result_data;
    }

    public void setResult_data(T result_data) {
        this.result_data = result_data;
    }

    public String getResult_mag() {
        return result_mag;
    }

    public void setResult_mag(String result_mag) {
        this.result_mag = result_mag;
    }

    @Override
    public String toString() {
        return "Result [result_code=" + result_code + ", result_data=" + result_data
                + ", result_mag=" + result_mag + "]";
    }

}
