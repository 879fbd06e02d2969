/*
 * Supplies a list with exactly one placeholder row: a centered gray TextView whose text is chosen
 * by the reason code given to the constructor. areAllItemsEnabled returns false, so the row is not
 * treated as a normal enabled item.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatro.minecraft.R;

public class NoDataAdapter extends BaseAdapter {

    /**
     * getView checks against these reason codes, and any other value shows empty text.
     */
    public static final int REASON_NO_DATA = 0;
    public static final int REASON_NO_NETWORK = 1;
    private int mNoDataReason;

    private Context mContext;

    public NoDataAdapter(Context context, int reason) {
        this.mNoDataReason = reason;
        mContext = context;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int index) {
        return index;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public long getItemId(int index) {
        return -1;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        // A recycled view keeps its text color, gravity and size, but its background and text are
        // set again on every call so they match the current reason.
        if (convertView == null) {
            TextView tv = new TextView(mContext);
            tv.setTextColor(Color.GRAY);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(24);
            convertView = tv;
        }
        TextView tv = (TextView) convertView;
        tv.setBackgroundResource(R.drawable.list_empty);
        if (mNoDataReason == REASON_NO_NETWORK) {
            tv.setText("网络不给力, 再刷新一下吧");
        } else if (mNoDataReason == REASON_NO_DATA) {
            tv.setText("呼~还是空空滴!");
        } else {
            tv.setText("");
        }
        return convertView;
    }
}
