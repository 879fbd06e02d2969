/*
 * Empty LinearLayout subclass: the one-argument constructor delegates to the two-argument one,
 * which calls an init that does nothing.
 */
package com.ixsatro.gameshow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LiveItemView extends LinearLayout{
    public LiveItemView(Context context) {
        this(context, null);
    }

    public LiveItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

    }


}
