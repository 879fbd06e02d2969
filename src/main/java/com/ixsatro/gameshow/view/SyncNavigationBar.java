/*
 * Builds two RadioGroups with the same buttons (same ids and texts), one for a fixed header and
 * one for a scrolling bar, and keeps their checked button in sync. Every button click goes through
 * onClick, which checks that id in both groups, shows or hides an optional sort row in both, then
 * forwards the click to an outside listener. The sort rows are created only by getFixedHeader and
 * getNavigationBar when sorting is enabled, so setSortItemEnable must come before those getters,
 * and the sort-text methods need both getters called first. Tapping a sort row passes that row to
 * SortCallBack.onShowSort.
 */
package com.ixsatro.gameshow.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixsatro.minecraft.R;

/**
 * 导航栏，包括固定头上的导航栏，和滚动时候的导航栏，两者同步，(Tag用资源ID表示）
 */
public class SyncNavigationBar implements View.OnClickListener {
    /**
     * Selects which view id createNavigationBar gives the group, so the two groups can be told
     * apart in a layout.
     */
    private static final int TYPE_FIXED_HEADER = 0;
    private static final int TYPE_NAVIGATION_BAR = 1;

    private Context mContext;
    private RadioGroup mFixedHeader;
    private RadioGroup mNavigationBar;
    private View.OnClickListener mClickListener;

    /**
     * Button ids whose selection shows the sort row; any other selected id hides it.
     */
    private int[] mSortItemIds;
    private View mFixedHeaderSortLayout;
    private View mNavigationBarSortlayout;
    private boolean mSortItemEnable;
    private SortCallBack mCallBack;
    private PopupWindow mPopupWindow;

    /**
     * buttonTexts holds string resource ids paired by index with ids; differing lengths throw
     * before any view is built.
     */
    public SyncNavigationBar(Context context, int[] buttonTexts, int[] ids) {
        mContext = context;
        if (buttonTexts.length != ids.length)
            throw new RuntimeException("buttonTexts.length != ids.length !");

        mFixedHeader = createNavigationBar(TYPE_FIXED_HEADER, buttonTexts, ids);
        mNavigationBar = createNavigationBar(TYPE_NAVIGATION_BAR, buttonTexts, ids);
    }

    public SyncNavigationBar(Context context, int[] buttonTexts, int[] ids, int defaultCheckId) {
        mContext = context;
        if (buttonTexts.length != ids.length)
            throw new RuntimeException("buttonTexts.length != ids.length !");

        mFixedHeader = createNavigationBar(TYPE_FIXED_HEADER, buttonTexts, ids);
        mNavigationBar = createNavigationBar(TYPE_NAVIGATION_BAR, buttonTexts, ids);
        // Only checks the buttons, without going through onClick, so sort row visibility and the
        // outside listener are left untouched.
        setDefaultCheck(defaultCheckId);
    }

    public void setSortItemEnable(boolean enable) {
        mSortItemEnable = enable;
    }

    public void setSortItemIds(int[] ids) {
        mSortItemIds = ids;
    }

    /**
     * Each call with sorting enabled builds a new wrapper and a new sort row, and replaces
     * mFixedHeaderSortLayout, so onClick and setSortText act on the latest row.
     */
    public LinearLayout getFixedHeader() {
        LinearLayout fixedHeaderLayout;
        if (mSortItemEnable) {
            fixedHeaderLayout = new LinearLayout(mContext);
            fixedHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            fixedHeaderLayout.addView(mFixedHeader);
            mFixedHeaderSortLayout = getSortItemView();
            fixedHeaderLayout.addView(mFixedHeaderSortLayout);
        } else {
            fixedHeaderLayout = mFixedHeader;
        }
        return fixedHeaderLayout;
    }

    /**
     * Label and arrow sit in one horizontal row; the click listener is on the whole row, so the
     * callback receives the row rather than the label.
     */
    private View getSortItemView() {
        LinearLayout ll = new LinearLayout(mContext);
        ll.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setPadding(20, 20, 0, 20);
        tv.setText("默认");
        tv.setTextSize(16f);
        tv.setTextColor(Color.parseColor("#30C0A7"));
        tv.setGravity(Gravity.LEFT);
        // The fixed id lets setSortText and getSortText find the label inside each separate row.
        tv.setId(R.id.sort_view_type_item);

        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onShowSort(v);
                }
            }
        });

        ImageView imageView = new ImageView(mContext);
        imageView.setImageResource(R.drawable.pull_arrow_icon);
        imageView.setPadding(15, 0, 0, 0);
        ll.addView(tv);
        ll.addView(imageView);
        return ll;
    }

    /**
     * Both rows must already exist, which needs getFixedHeader and getNavigationBar to have been
     * called with sorting enabled.
     */
    public void setSortText(String sortText) {
        ((TextView) mNavigationBarSortlayout.findViewById(R.id.sort_view_type_item)).setText(sortText);
        ((TextView) mFixedHeaderSortLayout.findViewById(R.id.sort_view_type_item)).setText(sortText);
    }

    /**
     * Reads only the scrolling bar's row; the two labels match as long as they change only through
     * setSortText.
     */
    public String getSortText() {
        return ((TextView) mNavigationBarSortlayout.findViewById(R.id.sort_view_type_item)).getText().toString();
    }

    public LinearLayout getNavigationBar() {
        LinearLayout navigationBarLayout;
        if (mSortItemEnable) {
            navigationBarLayout = new LinearLayout(mContext);
            navigationBarLayout.setOrientation(LinearLayout.VERTICAL);
            navigationBarLayout.addView(mNavigationBar);
            mNavigationBarSortlayout = getSortItemView();
            navigationBarLayout.addView(mNavigationBarSortlayout);
        } else {
            navigationBarLayout = mNavigationBar;
        }
        return navigationBarLayout;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    private RadioGroup createNavigationBar(int type, int[] buttonTexts, int[] ids) {
        RadioGroup radioGroup = new RadioGroup(mContext);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);

        int height = (int) mContext.getResources().getDimension(R.dimen.height_45);
        // Width 0 with weight 1 makes every button take an equal share of the bar's width; one
        // params object is shared by all buttons.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0,
                height, 1.0f);
        if (type == TYPE_FIXED_HEADER) {
            radioGroup.setId(R.id.fixed_bar);
        } else {
            radioGroup.setId(R.id.navigation_bar);
        }
        for (int i = 0; i < ids.length; ++i) {
            RadioButton btn = createRadioButton();
            btn.setId(ids[i]);
            btn.setText(buttonTexts[i]);
            // Routing every button to this object is what keeps the two groups in sync.
            btn.setOnClickListener(this);
            radioGroup.addView(btn, i, params);
        }

        return radioGroup;
    }

    public void setDefaultCheck(int id) {
        mFixedHeader.check(id);
        mNavigationBar.check(id);
    }

    /**
     * Acts as a click on the fixed header's button, so the sync, sort row and outside listener all
     * run; id must belong to one of the buttons.
     */
    public void check(int id) {
        onClick(mFixedHeader.findViewById(id));
    }

    /**
     * 创建一个RadioButton
     *
     * @return 创建好的RadioButton
     */
    private RadioButton createRadioButton() {
        RadioButton radioButton = new RadioButton(mContext);
        // A transparent button drawable hides the radio circle, so selection shows only through
        // the background and text color state list.
        radioButton.setButtonDrawable(android.R.color.transparent);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setBackgroundResource(R.drawable.navigation_bar_btn);
        radioButton.setTextColor(mContext.getResources().getColorStateList(R.color.navi_bar_font));
        return radioButton;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        mFixedHeader.check(viewId);
        mNavigationBar.check(viewId);
        // Runs only once both sort rows exist; e.g. with mSortItemIds {A}, clicking A makes both
        // rows VISIBLE, clicking any other id makes both GONE.
        if (mSortItemEnable && mSortItemIds != null && mFixedHeaderSortLayout != null && mNavigationBarSortlayout != null) {
            boolean isNeedShowSortItem = false;
            for (int i = 0; i < mSortItemIds.length; i++) {
                if (viewId == mSortItemIds[i]) {
                    isNeedShowSortItem = true;
                    break;
                }
            }
            int visibility = isNeedShowSortItem ? View.VISIBLE : View.GONE;
            mFixedHeaderSortLayout.setVisibility(visibility);
            mNavigationBarSortlayout.setVisibility(visibility);
        }
        if (mClickListener != null) {
            mClickListener.onClick(v);
        }
    }

    public interface SortCallBack {
        void onShowSort(View parent);
    }

    public void setSortCallBack(SortCallBack callBack) {
        mCallBack = callBack;
    }
}
