/*
 * An image button whose click behaviour and image follow an integer state. setOnClickListener
 * makes the button its own handler and keeps the caller's listener. In states 1 and 4 a click
 * opens a confirmation dialog whose confirm action is that listener, in states 2 and 3 the
 * listener runs at once, and other states ignore clicks. changeState stores the state, sets the
 * image level, and hides the button for states 0 and 5; getNextState gives the paired state to
 * switch to.
 */
package com.ixsatro.gameshow.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class WithFousButton extends ImageView implements View.OnClickListener {

    /**
     * Starts at 5, where clicks do nothing and getNextState returns 5.
     */
    private int mCurrentState = 5;
    private Dialog mConfirmDialog;
    private OnClickListener mClickListener;
    private boolean isShow;
    private int pullImageViewState;

    public WithFousButton(Context context) {
		super(context);
	}

	public WithFousButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WithFousButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Registers this view with the platform, so every click goes through onClick below first.
		super.setOnClickListener(this);
        mClickListener = l;
	}

  
    @Override
    public void onClick(View v) {
        if (mCurrentState == 1
                || mCurrentState == 4) {
            YSXDialogFragment ysxDialogFragment = new YSXDialogFragment.Builder(
                    getContext()).setCancelable(true).setTitle("提示")
                    .setContent("确定要取消关注么？")
                    .setConfirmListener(mClickListener).create();
            // The caller's listener runs only if the user confirms in this dialog.
            mConfirmDialog = ysxDialogFragment.createDialog(getContext(), this, false);
            mConfirmDialog.show();
        } else if (mCurrentState <= 4
                && mCurrentState >= 1) {
            if (mClickListener != null) {
                mClickListener.onClick(v);
            }
        }
    }

    public int getCurrentState(){
        return mCurrentState;
    }

    public int getNextState() {
        // Pairs 1 with 3 and 2 with 4, both ways; any other state maps to 5.
        int nextState = 5;
        if (mCurrentState == 1) {
            nextState = 3;
        } else if (mCurrentState == 3) {
            nextState = 1;
        } else if (mCurrentState == 2) {
            nextState = 4;
        } else if (mCurrentState == 4) {
            nextState = 2;
        }
        return nextState;

    }


    public void changeState(int status) {
    	mCurrentState = status;
        // The state also sets the drawable level, so a level-list drawable can show one image per
        // state.
        setImageLevel(status);
        if (mCurrentState == 0
                || mCurrentState == 5) {
        	// For states 0 and 5 the button ends up gone, whatever pullImageViewState holds.
        	if(getVisibility()==View.GONE&&pullImageViewState == View.GONE||getVisibility()!=View.GONE){
        		setVisibility(View.GONE);
        	}
        }
    }

    public void setShowWithFousBtn(boolean isShow){
        this.isShow = isShow;
    }

    public void setPullImageViewState(int status){
        pullImageViewState = status;
    }
}
