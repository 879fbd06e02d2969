/*
 * Shows a formatted signature text collapsed to one line, with an expand/collapse toggle that
 * appears only when the text does not fit. setText sets the text and registers a global layout
 * listener. Each later layout pass checks whether the last line is ellipsized and shows or hides
 * the toggle. A click on the toggle switches between one line and no line limit, swaps the two
 * arrow images, and then notifies the stored click listener.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZaldaTo.common.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.minecraft.R;

public class TextViewStretch extends FrameLayout implements View.OnClickListener,
		ViewTreeObserver.OnGlobalLayoutListener {

	/** 收缩状态 */
	private final static int SHRINK_UP_STATE = 0x1;
	/** 展开状态 */
	private final static int SPREAD_STATE = 0x2;
	/** The expanded or collapsed state of this view. */
	private int mState = SHRINK_UP_STATE;

	/**
	 * Number of lines shown while collapsed.
	 */
	private static final int VIDEO_CONTENT_DESC_MAX_LINE = 1;

    private View.OnClickListener mClickListener;

	private TextView signTv;
	private FrameLayout showLayout;
	private ImageView mImageSpread, mImageShrinkUp;

    /**
     * Set to 1 once the text is seen ellipsized, and never reset. After expanding, the text no
     * longer ellipsizes, and this latch keeps the toggle from being hidden at that point.
     */
    private int mShowContentNoneState = 0;

    public TextViewStretch(Context context) {
		super(context);
		init();
	}

	public TextViewStretch(final Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextViewStretch(final Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

    /**
     * The listener is not passed to super: it hears the expand / collapse clicks, after the toggle,
     * with this view.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
       mClickListener = onClickListener;
    }

    private void init() {

		LayoutInflater.from(getContext()).inflate(R.layout.textview_expand, this, true);
		signTv = (TextView) findViewById(R.id.signTv);
		showLayout = (FrameLayout) findViewById(R.id.show_more);
		mImageSpread = (ImageView) findViewById(R.id.pull_img);
		mImageShrinkUp = (ImageView) findViewById(R.id.pack_img);

			// Only the toggle area reacts to clicks, not the text itself.
			showLayout.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		if (mState == SPREAD_STATE) {
			// The analytics event is sent only when collapsing.
			MobclickAgent.onEvent(getContext(), "click_sign_icon");
			signTv.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
			signTv.requestLayout();

			mImageShrinkUp.setVisibility(View.GONE);
			mImageSpread.setVisibility(View.VISIBLE);

			mState = SHRINK_UP_STATE;
		} else if (mState == SHRINK_UP_STATE) {
			// Integer.MAX_VALUE lifts the line limit. requestLayout starts the layout pass that
			// onGlobalLayout inspects.
			signTv.setMaxLines(Integer.MAX_VALUE);
			signTv.requestLayout();

			mImageShrinkUp.setVisibility(View.VISIBLE);
			mImageSpread.setVisibility(View.GONE);
			
			mState = SPREAD_STATE;
		}
		if (mClickListener != null) {
			mClickListener.onClick(this);
		}

	}

	public void setText(String str) {
        signTv.setText(StringUtils.getUserSignature(getContext(), str));
        // One listener stays registered, so onGlobalLayout runs once on each later layout pass.
        ViewTreeObserver vto = signTv.getViewTreeObserver();
        vto.removeOnGlobalLayoutListener(this);
        vto.addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Layout l = signTv.getLayout();
        if (l != null){
            int lines = l.getLineCount();
            // getEllipsisCount is above zero only when the TextView cuts that line with an
            // ellipsis, so a cut last line means some text is hidden.
            if (lines > 0)
                if (l.getEllipsisCount(lines-1) > 0)
                {
                    LogUtils.i("tag","Text is ellipsized");
                    // Undoes what an earlier short text set, so the toggle shows.
                    signTv.setGravity(Gravity.TOP | Gravity.START);
                    showLayout.setVisibility(VISIBLE);
                    mImageShrinkUp.setVisibility(View.GONE);
                    mImageSpread.setVisibility(View.VISIBLE);
                    mShowContentNoneState = 1;
                }
                else
                {
                    LogUtils.i("tag","Text is not ellipsized");
                    // Until the latch is set, fitting text is centred and the toggle removed.
                    // After it is set, the toggle stays.
                    if(mShowContentNoneState != 1){
                        signTv.setGravity(Gravity.CENTER);
                        showLayout.setVisibility(GONE);
                    }
                }
        }
    }
}
