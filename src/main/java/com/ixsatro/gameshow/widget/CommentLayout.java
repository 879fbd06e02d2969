/*
 * Builds a comment input box from the comment_layout resource, made of an edit field, a tips label
 * and a commit button. Every text change enables or disables the button and shows the remaining
 * character budget once it drops to 10 or fewer. Commits from the button and from the keyboard's
 * send action both pass through onClick, which checks the text and then calls the listener kept by
 * the overridden setOnClickListener. The same view is either shown inline or handed to a
 * CommentDialog. Each show call first clears the text, hint and cached Comment, then labels the
 * button by comment or reply type.
 */
package com.ixsatro.gameshow.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatro.gameshow.model.Comment;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.Util;
import com.ixsatro.minecraft.R;

public class CommentLayout extends FrameLayout implements TextWatcher,
		View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Mode values kept in mType; they choose the commit button's label and whether
	 * resetToPreviousState has anything to undo.
	 */
	public static final int TYPE_COMMENT = 1;
	public static final int TYPE_REPLY = 2;

	private EditText mCommentEdit;

	private TextView mTipsTxt;

	private Button mCommentBtn;

	private Dialog mCommentDialog;

	private OnClickListener mOnClickListener;

	private int mType;

	/**
	 * Character budget counted with StringUtils.calcTextSize; onClick checks the same 280 limit
	 * with its own literal.
	 */
	private int maxLength = 280;
	private int currentEnableSize;
	private Comment cacheComment;

	public CommentLayout(Context context) {
		super(context);
		init();
	}

	public CommentLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CommentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.comment_layout,
				this, true);
		mCommentEdit = (EditText) findViewById(R.id.comment_edit);
		mTipsTxt = (TextView) findViewById(R.id.comment_tips);
		mCommentBtn = (Button) findViewById(R.id.comment_commit);
		mCommentBtn.setOnClickListener(this);
		mCommentEdit.addTextChangedListener(this);
		mCommentEdit.setOnEditorActionListener(this);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Routes the keyboard send action through the same checks as a tap. Returning true for
		// every action keeps the editor from handling any action itself.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			onClick(mCommentBtn);
		}
		return true;
	}

	public CharSequence getText() {
		return mCommentEdit.getText();
	}

	public void setHint(String hint) {
		mCommentEdit.setHint(hint);
	}

	public void select() {
		mCommentEdit.requestFocus();
		Util.showKeyboard(getContext(), mCommentEdit);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		mOnClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		// The button is disabled while the field is empty (see onTextChanged), so this also
		// rejects a keyboard send with no text.
		if (!mCommentBtn.isEnabled()) {
			ToastUtil.showToast(getContext(), R.string.comment_can_not_be_empty, Toast.LENGTH_SHORT);
			return;
		}
		// Leading and trailing spaces are trimmed before counting here, while the countdown in
		// onTextChanged counts them.
		if (StringUtils.calcTextSize(mCommentEdit.getText().toString().trim()) > 280) {
			ToastUtil.showToast(getContext(), R.string.comment_more_then_280_char, Toast.LENGTH_SHORT);
			return;
		}
		if (null != mOnClickListener) {
			mOnClickListener.onClick(this);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s.length() == 0) {
			mCommentBtn.setEnabled(false);
		} else {
			mCommentBtn.setEnabled(true);
		}
		// Example: a size of 275 leaves 5, which is shown; 270 leaves 10, also shown; 269 leaves
		// 11 and blanks the tip; text over the budget shows a negative count such as -5.
		int size = StringUtils.calcTextSize(s);
		currentEnableSize = maxLength - size;
		if (currentEnableSize <= 10) {
			mTipsTxt.setText(String.valueOf(currentEnableSize));
		} else {
			mTipsTxt.setText("");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	public void showCommentLayout(int type) {
		// clear() empties the text through setText, which runs onTextChanged and so disables the
		// button and blanks the tip before the view is shown.
		clear();
		mType = type;
		Resources resources = getResources();
		String s = "";
		if (type == TYPE_COMMENT) {
			s = resources.getString(R.string.comment_commit);
		} else {
			s = resources.getString(R.string.reply_commit);
		}
		mCommentBtn.setText(s);
		setVisibility(View.VISIBLE);
	}

	public void hideCommentLayout() {
		setVisibility(View.GONE);
	}

	public void showCommentDialog(int type) {
		clear();
		mType = type;
		Resources resources = getResources();
		String s = "";
		if (type == TYPE_COMMENT) {
			s = resources.getString(R.string.comment_commit);
		} else {
			s = resources.getString(R.string.reply_commit);
		}
		mCommentBtn.setText(s);
		// A new dialog is created on every call and replaces the stored reference, so
		// hideCommentDialog dismisses only the latest one.
		mCommentDialog = new CommentDialog().createDialog(getContext(), this);
		mCommentDialog.show();
	}

	public void showCommentDialogInputVisible(int type) {
		clear();
		mType = type;
		Resources resources = getResources();
		String s = "";
		if (type == TYPE_COMMENT) {
			s = resources.getString(R.string.comment_commit);
		} else {
			s = resources.getString(R.string.reply_commit);
		}
		mCommentBtn.setText(s);
		// Same steps as showCommentDialog, but passes the reply_comment_dialog_inputVisible style
		// to the dialog builder.
		mCommentDialog = new CommentDialog().createDialog(getContext(), this, R.style.reply_comment_dialog_inputVisible);
		mCommentDialog.show();
	}

	public void hideCommentDialog() {
		if (null != mCommentDialog && mCommentDialog.isShowing()) {
			mCommentDialog.dismiss();
		}
	}

	public void cacheComment(Comment comment) {
		cacheComment = comment;
	}

	public Comment getCacheComment() {
		return cacheComment;
	}

	public void clear() {
		cacheComment = null;
		mCommentEdit.setText("");
		mCommentEdit.setHint("");
	}

	public void resetToPreviousState() {
		// Only reply mode is undone: it clears the input and returns to comment mode with the
		// comment label. In comment mode nothing changes.
		if (mType == TYPE_REPLY) {
			clear();
			mCommentBtn.setText(R.string.comment_commit);
			mType = TYPE_COMMENT;
		}
	}

	/**
	 * Holds only until the next text change, because onTextChanged sets the enabled flag again
	 * from the text length.
	 */
	public void setCommentBtnEnabled(boolean enabled) {
		mCommentBtn.setEnabled(enabled);
	}

	public EditText getCommentEdit() {
		return mCommentEdit;
	}

}
