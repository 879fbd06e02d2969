/*
 * Supplies a single non-clickable placeholder row to a fixed-header list: gray, centered, large
 * text over the list_empty background, with a message chosen by the reason passed to the
 * constructor.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixsatro.minecraft.R;

public class FixHeaderListViewNoDataAdapter extends FixedHeaderListViewBaseAdapter {
    public static final int REASON_NO_DATA = 0;
    public static final int REASON_NO_NETWORK = 1;
    private int mNoDataReason;
    private Context mContext;

    public FixHeaderListViewNoDataAdapter(Context context, int noDataReason) {
        super(context);
        this.mNoDataReason = noDataReason;
        mContext = context;

    }

    @Override
    public int getCount() {
        // Always exactly one row, whatever the reason.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        // The single placeholder row has no real item behind it, so its id is -1.
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            TextView tv = new TextView(mContext);
            tv.setTextColor(Color.GRAY);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(24);
            convertView = tv;
        }

        TextView tv = (TextView) convertView;
        // The background and text are applied on every bind, not only when the TextView is
        // created.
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


    @Override
    public int getType() {
        return -1;
    }
}
