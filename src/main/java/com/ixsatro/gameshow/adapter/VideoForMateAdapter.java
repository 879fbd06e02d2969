/*
 * Backs a list of Video rows drawn by VideoItemView, and can show a tips layout at position 0 when
 * isShowTips(true) is set. Each view it creates is tagged with its view type. getView compares
 * that tag with the type the row needs and builds a new view when they differ. changeData replaces
 * the data and addData appends to it, and both refresh the list.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.view.VideoItemView;
import com.ixsatro.minecraft.R;

import java.util.ArrayList;

public class VideoForMateAdapter extends FixedHeaderListViewBaseAdapter {

    private ArrayList<Video> mList;
    private Request mRequest;
    private int mOwnerId;
    private boolean mTips;

    public VideoForMateAdapter(Context context, Request request) {
        super(context);
        mRequest = request;
    }

    public void setOwnerId(int ownerId) {
        this.mOwnerId = ownerId;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getCount() {
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public Video getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getVid();
    }

    public void changeData(ArrayList<Video> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Video> list) {
        // Skipped while no list has been set yet, or when the new page is null or empty.
        if (mList != null && list != null
                && list.size() > 0) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void isShowTips(boolean tips) {
        this.mTips = tips;
    }

    // 0: video item, 1: tips header shown at the first position
    @Override
    public int getItemViewType(int position) {
        return mTips && position == 0 ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // ListView reads the type count when the adapter is set, so isShowTips belongs before that
        // call.
        return mTips ? 2 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentView = convertView;
        // -1 matches neither type, so a null convertView always leads to building a new view.
        int currentItemType = -1;
        if (currentView != null) {
            // The tag below records which type the view was built for. For example, a tips view
            // offered for position 3 (type 0) fails the check and is replaced.
            currentItemType = (Integer) convertView.getTag(R.id.tag_view_type_item);
        }
        int itemViewType = getItemViewType(position);
        if (itemViewType != currentItemType) {
            switch (itemViewType) {
                case 0:
                    currentView = new VideoItemView(mContext, mRequest);
                    ((VideoItemView) currentView).setOwnerId(mOwnerId);
                    break;
                case 1:
                    currentView = LayoutInflater.from(mContext).inflate(R.layout.demand_prompt_layout, null);
                    break;
            }
            // Must be set on every new view, because the cast above unboxes this tag when the view
            // is recycled.
            currentView.setTag(R.id.tag_view_type_item, itemViewType);
        }
        // The tips layout has fixed content, so only video rows are bound.
        switch (itemViewType) {
            case 0:
                ((VideoItemView) currentView).bindValue(getItem(position));
                break;
        }
        return currentView;
    }

}
