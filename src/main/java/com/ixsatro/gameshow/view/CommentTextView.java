/*
 * Highlights each @nick in a comment and handles taps on it without calling the click listener.
 * onTouchEvent keeps the span that ClickableTextView.spanAt returns on ACTION_DOWN, and fires it
 * only if ACTION_UP hits that same span. Touches that start off a nick go to TextView. A fired
 * NickSpan asks a Request for the nick's uid, then opens PlayerInfoActivity or shows the server
 * message as a toast.
 */
package com.ixsatro.gameshow.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.ui.PlayerInfoActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a text such as "@nick:content" with each @nick highlighted. A tap on a nick looks up
 * that user's uid by nick and opens the profile; it does not call the click listener.
 */
public class CommentTextView extends TextView {

    /** A nick runs from '@' to the next colon, blank or '@'. */
    private static final Pattern NICK = Pattern.compile("@([^@:：\\s]+)");

    /** Used when no Request was given (rows built with a null Request). */
    private static Request sRequest;

    /**
     * Null means openUserByNick uses sRequest instead.
     */
    private Request mRequest;
    /**
     * Held from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; null hands the gesture to TextView.
     */
    private ClickableSpan mPressedSpan;
    /**
     * Set on each ACTION_DOWN and kept until the next one, so isClickNick still answers after the
     * gesture has ended.
     */
    private boolean mClickNick;

    public CommentTextView(Context context) {
        super(context);
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRequest(Request request) {
        mRequest = request;
    }

    public void setCommentText(String text) {
        SpannableString ss = new SpannableString(text == null ? "" : text);
        // For "@Tom:hi @Ann x" two spans are set: one over "@Tom" (nick "Tom") and one over
        // "@Ann". The span includes the '@' but not the colon, and a full-width colon also ends a
        // nick.
        Matcher m = NICK.matcher(ss);
        while (m.find()) {
            ss.setSpan(new NickSpan(m.group(1)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(ss);
    }

    /**
     * True when the last tap hit a nick.
     */
    public boolean isClickNick() {
        return mClickNick;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Only ACTION_DOWN chooses the span; later events of the gesture reuse it.
        if (action == MotionEvent.ACTION_DOWN) {
            mPressedSpan = ClickableTextView.spanAt(this, event);
            mClickNick = mPressedSpan != null;
        }
        // Also covers moves and the lift of a gesture whose ACTION_DOWN missed every nick.
        if (mPressedSpan == null) {
            return super.onTouchEvent(event);
        }
        if (action == MotionEvent.ACTION_UP) {
            ClickableSpan span = mPressedSpan;
            mPressedSpan = null;
            // The span is cleared first, so lifting off the nick, or onto a different one, fires
            // nothing.
            if (span == ClickableTextView.spanAt(this, event)) {
                span.onClick(this);
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mPressedSpan = null;
        }
        // Consumes every event of a nick gesture, so TextView's own click handling never runs for
        // it.
        return true;
    }

    private void openUserByNick(String nick) {
        Request request = mRequest;
        if (request == null) {
            // Made once, from the application context, and shared by every instance that has no
            // Request of its own.
            if (sRequest == null) {
                sRequest = new Request(getContext().getApplicationContext());
            }
            request = sRequest;
        }
        final Context context = getContext();
        request.loadUidByNick(nick, new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                User user = result.getUser();
                // A uid of 0 or less counts as not found and shows the message.
                if (result.isSuccess() && user != null && user.getUid() > 0) {
                    PlayerInfoActivity.active(context, user.getUid());
                } else {
                    ToastUtil.showToast(context, result.getMsg(context), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private class NickSpan extends ClickableSpan {
        private final String mNick;

        NickSpan(String nick) {
            mNick = nick;
        }

        @Override
        public void onClick(View widget) {
            openUserByNick(mNick);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Nicks take the paint's link colour and are not underlined.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
