/*
 * Keeps the remaining allowance in view while typing: init reserves extra bottom padding one
 * counter line tall, and each onDraw recomputes the count from the current text and paints it into
 * that strip.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.ixsatro.gameshow.tools.StringUtils;

/**
 * EditText for the signature that shows, at its bottom right, how many of the 92 units
 * (StringUtils.calcTextSize: a Chinese character counts 2) are left; red when over.
 */
public class CountEditText extends EditText {

    /**
     * The drawn number is this minus the measured text size; a size of 95 gives -3, drawn red.
     */
    private static final int MAX_COUNT = 92;

    private Paint mCountPaint;

    public CountEditText(Context context) {
        super(context);
        init();
    }

    public CountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mCountPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 12sp converted to pixels for the display, so the counter follows the user's font scale.
        mCountPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        // With right alignment, the x given to drawText is the counter's right edge, so it ends at
        // the right padding for any number of digits.
        mCountPaint.setTextAlign(Paint.Align.RIGHT);
        // Room under the text for the counter.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                getPaddingBottom() + (int) mCountPaint.getFontSpacing());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = MAX_COUNT - StringUtils.calcTextSize(getText());
        mCountPaint.setColor(left < 0 ? Color.RED : Color.GRAY);
        // The canvas is in scrolled coordinates, so the scroll offsets are added to keep the
        // counter at the view's visible bottom right when long text scrolls.
        float x = getScrollX() + getWidth() - getPaddingRight();
        float y = getScrollY() + getHeight() - mCountPaint.descent() - 4;
        canvas.drawText(String.valueOf(left), x, y, mCountPaint);
    }
}
