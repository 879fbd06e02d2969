/*
 * Builds one prompt layout in code and offers it two ways: as a DialogFragment, where
 * onCreateDialog builds it for the FragmentManager, or through createDialog as a standalone Dialog
 * that the caller shows. Builder only collects texts, flags and listeners. create() gives a new
 * fragment that Builder object itself, and buildDialog reads its fields each time it builds a
 * dialog. A fragment the system recreates has no Builder, so it closes without showing anything.
 */
package com.ixsatro.gameshow.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's prompt dialog: optional title, content, optional "不再提醒" checkbox, cancel and
 * confirm buttons. Both buttons close it before calling their listener. The fragment reads its
 * Builder when it is shown, so setters called after create() still apply.
 */
public class YSXDialogFragment extends DialogFragment {

    /**
     * Set only by Builder.create() and not saved in the instance state, which is why onCreate can
     * find it null.
     */
    private Builder mBuilder;

    /**
     * The public no-argument constructor lets the system recreate the fragment.
     */
    public YSXDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mBuilder == null) {
            // Recreated by the system without its Builder: nothing to show.
            mBuilder = new Builder(getActivity());
            // With showsDialog off, no dialog window is created for this instance, which is being
            // dismissed.
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return;
        }
        // The Builder's flag goes to the fragment, which applies it to the dialog it shows.
        setCancelable(mBuilder.mCancelable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // No target here, so each button listener receives the clicked button view.
        return buildDialog(getActivity(), null);
    }

    /**
     * A plain Dialog (no FragmentManager) from the Builder. The button listeners receive target
     * instead of the button.
     */
    public Dialog createDialog(Context context, View target, boolean canceledOnTouchOutside) {
        // Here no fragment manages the dialog, so cancelability and outside touches are set on the
        // Dialog directly.
        Dialog dialog = buildDialog(context, target);
        dialog.setCancelable(mBuilder.mCancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }

    /**
     * When target is not null, it is handed to both button listeners in place of the clicked view.
     */
    private Dialog buildDialog(Context context, final View target) {
        final Builder b = mBuilder;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // A white card with rounded corners; the window background is made transparent below so
        // the corners show.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 8));
        root.setBackground(bg);
        int pad = dp(context, 20);

        // An empty or null title leaves this row out, and the content's own top padding then opens
        // the card.
        if (!TextUtils.isEmpty(b.mTitle)) {
            TextView title = new TextView(context);
            title.setText(b.mTitle);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setTextColor(Color.parseColor("#333333"));
            title.setGravity(Gravity.CENTER);
            title.setPadding(pad, pad, pad, 0);
            root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        TextView content = new TextView(context);
        content.setText(b.mContent);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        content.setTextColor(Color.parseColor("#666666"));
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The checkbox state is reported only through mCheckboxListener and is not stored here.
        if (b.mCheckboxVisible) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText("不再提醒");
            checkBox.setTextColor(Color.parseColor("#666666"));
            checkBox.setOnCheckedChangeListener(b.mCheckboxListener);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = pad;
            lp.bottomMargin = dp(context, 10);
            root.addView(checkBox, lp);
        }

        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#e5e5e5"));
        // Height 1 is in pixels, giving a hairline above the buttons.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Without the cancel button, confirm alone fills the row through its weight.
        if (b.mCancelVisible) {
            TextView cancel = button(context, b.mCancelStr, Color.parseColor("#666666"));
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // A null listener still lets the button close the dialog.
                    if (b.mCancelListener != null) {
                        b.mCancelListener.onClick(target != null ? target : v);
                    }
                }
            });
            // Width 0 with weight 1 makes cancel and confirm split the row equally around the 1px
            // divider, each 48dp high.
            buttons.addView(cancel, new LinearLayout.LayoutParams(0, dp(context, 48), 1));
            View divider = new View(context);
            divider.setBackgroundColor(Color.parseColor("#e5e5e5"));
            buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        TextView confirm = button(context, b.mConfirmStr, Color.parseColor("#ff6600"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (b.mConfirmListener != null) {
                    b.mConfirmListener.onClick(target != null ? target : v);
                }
            }
        });
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, dp(context, 48), 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // Transparent, so only the rounded card drawable shows and not the default window frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 80 percent of the screen width in pixels, so a 1080px-wide screen gives 864px; the
        // height follows the content.
        window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    /**
     * A plain centered TextView, so the button text sits on the card's white with no background of
     * its own.
     */
    private static TextView button(Context context, String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }

    /**
     * Truncates toward zero: 20dp at density 2.625 is 52.5px and becomes 52.
     */
    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Holds settings only; each setter returns this Builder for chaining, and nothing is checked
     * until a dialog is built.
     */
    public static class Builder {
        private String mTitle;
        private String mContent;
        /**
         * Default button texts; confirm is always shown, cancel only while mCancelVisible is true.
         */
        private String mConfirmStr = "确定";
        private String mCancelStr = "取消";
        private boolean mCancelVisible = true;
        private boolean mCheckboxVisible;
        /**
         * Passed to setCancelable on the fragment in onCreate, or on the Dialog in createDialog.
         */
        private boolean mCancelable = true;
        private View.OnClickListener mConfirmListener;
        private View.OnClickListener mCancelListener;
        private CompoundButton.OnCheckedChangeListener mCheckboxListener;

        /**
         * The context argument is not used.
         */
        public Builder(Context context) {
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setContent(String content) {
            mContent = content;
            return this;
        }

        public Builder setConfirmStr(String confirmStr) {
            mConfirmStr = confirmStr;
            return this;
        }

        public Builder setCancelStr(String cancelStr) {
            mCancelStr = cancelStr;
            return this;
        }

        public Builder setCancelVisible(boolean visible) {
            mCancelVisible = visible;
            return this;
        }

        public Builder setCheckboxVisible(boolean visible) {
            mCheckboxVisible = visible;
            return this;
        }

        public Builder setCheckboxListener(CompoundButton.OnCheckedChangeListener listener) {
            mCheckboxListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setConfirmListener(View.OnClickListener listener) {
            mConfirmListener = listener;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener listener) {
            mCancelListener = listener;
            return this;
        }

        /**
         * Makes a new fragment on each call; fragments made from one Builder share it, so a later
         * setter call reaches all of them.
         */
        public YSXDialogFragment create() {
            YSXDialogFragment fragment = new YSXDialogFragment();
            fragment.mBuilder = this;
            return fragment;
        }
    }
}
