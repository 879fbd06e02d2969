/*
 * Supplies a single placeholder row for live-stream lists through a plain BaseAdapter. It shows
 * gray, centered text with an image above it, and the message is chosen by the reason passed to
 * the constructor.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatro.minecraft.R;

public class LiveNoDataAdapter extends BaseAdapter {
    public static final int REASON_NO_DATA = 0;
    public static final int REASON_NO_NETWORK = 1;
    private int mNoDataReason;
    private Context mContext;

    public LiveNoDataAdapter(Context context, int noDataReason) {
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
            tv.setTextSize(18);
            Drawable drawable = mContext.getResources().getDrawable(R.drawable.no_anchor_live_img);
            // setCompoundDrawables uses the drawable's current bounds, so they are set first to
            // the drawable's minimum size; otherwise the image would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            // Placing the drawable in the top slot puts the image above the text.
            tv.setCompoundDrawables(null, drawable, null, null);

            convertView = tv;
        }

        TextView tv = (TextView) convertView;
        // The message is applied on every bind; any reason other than the two constants shows
        // empty text.
        if (mNoDataReason == REASON_NO_NETWORK) {
            tv.setText("网络不给力, 再刷新一下吧");
        } else if (mNoDataReason == REASON_NO_DATA) {
            tv.setText("大家都在休息中,先去其他地方看看吧!");
        } else {
            tv.setText("");
        }

        return convertView;
    }

}
