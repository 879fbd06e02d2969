package com.ixsatro.gameshow.view;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * TextView showing HTML text. A tap on an &lt;a&gt; link calls the link listener; any other tap
 * calls the normal click listener. A link tap never reaches the click listener.
 */
public class ClickableTextView extends TextView {

    private OnClickListener mLinkClickListener;
    private ClickableSpan mPressedSpan;

    public ClickableTextView(Context context) {
        super(context);
    }

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnLinkClickListener(OnClickListener listener) {
        mLinkClickListener = listener;
    }

    /**
     * Renders html; its links call the link listener instead of opening their href.
     */
    public void setText(String html) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html == null ? "" : html));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (mLinkClickListener != null) {
                        mLinkClickListener.onClick(widget);
                    }
                }
            }, start, end, flags);
        }
        super.setText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedSpan = spanAt(this, event);
        }
        if (mPressedSpan == null) {
            return super.onTouchEvent(event);
        }
        // A gesture that starts on a link belongs to the link only.
        if (action == MotionEvent.ACTION_UP) {
            ClickableSpan span = mPressedSpan;
            mPressedSpan = null;
            if (span == spanAt(this, event)) {
                span.onClick(this);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mPressedSpan = null;
        }
        return true;
    }

    /**
     * The ClickableSpan under the touch point of a TextView, or null.
     */
    static ClickableSpan spanAt(TextView view, MotionEvent event) {
        CharSequence text = view.getText();
        Layout layout = view.getLayout();
        if (!(text instanceof Spanned) || layout == null) {
            return null;
        }
        int x = (int) event.getX() - view.getTotalPaddingLeft() + view.getScrollX();
        int y = (int) event.getY() - view.getTotalPaddingTop() + view.getScrollY();
        if (y < 0 || y > layout.getHeight()) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
