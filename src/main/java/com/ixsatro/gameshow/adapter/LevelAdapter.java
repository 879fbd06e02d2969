/*
 * Shows a list of Level objects, each as one styled TextView row, and stays empty until chageData
 * is called.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatro.gameshow.model.Level;

import java.util.List;

/**
 * Rows of the level ("nature") picker: one level name each.
 */
public class LevelAdapter extends BaseAdapter {

    private Context mContext;
    private List<Level> mList;

    public LevelAdapter(Context context) {
        mContext = context;
    }

    public void chageData(List<Level> list) {
        // Keeps the given list itself, so later changes to it show after the next
        // notifyDataSetChanged.
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Null before the first chageData, which gives zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Level getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the level's own id.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        // Only new rows are built and styled; a recycled view is a TextView made here and just
        // gets new text.
        if (tv == null) {
            tv = new TextView(mContext);
            // 14 dp in pixels, for example 42 px at density 3.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                    mContext.getResources().getDisplayMetrics());
            tv.setPadding(pad, pad, pad, pad);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setTextColor(Color.parseColor("#333333"));
            tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        tv.setText(getItem(position).getName());
        return tv;
    }
}
