package com.ixsatro.gameshow.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixsatro.gameshow.tools.Util;

/**
 * Comment row text: "回复@nick:content" for a reply, else the content. The content arrives
 * URL-encoded (as the app sends it) and is decoded here; the reply prefix is kept as is.
 */
public class CommentTextView2 extends CommentTextView {

    private static final String REPLY = "回复@";

    public CommentTextView2(Context context) {
        super(context);
    }

    public CommentTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setCommentText(String text) {
        if (text == null) {
            text = "";
        }
        String prefix = "";
        if (text.startsWith(REPLY)) {
            int colon = text.indexOf(':', REPLY.length());
            if (colon > 0) {
                prefix = text.substring(0, colon + 1);
                text = text.substring(colon + 1);
            }
        }
        super.setCommentText(prefix + Util.urlDecode(text));
    }
}
