/*
 * Backs a list of Video rows, each drawn by a VideoItemView, and acts as the callback those views
 * use to remove a video. Callers set the display flags first, then give data with changeData,
 * which replaces the list, or addData, which appends to it; both refresh the list. The focus,
 * owner id, delete-button and dynamic flags are copied into a view only when it is created, so
 * later changes reach new rows only. The top-title and divider flags are applied on every bind.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.view.VideoItemView;

import java.util.ArrayList;

public class VideoAdapter extends FixedHeaderListViewBaseAdapter implements VideoItemView.CallBack {

    private ArrayList<Video> mList;
    private Request mRequest;
    private boolean mIsWithFous = false;
    private int mOwnerId;
    private boolean mIsTop;
    private boolean mIsShow;
    private boolean mIsDynamic;
    private boolean mHideDivier;

    public VideoAdapter(Context context, Request request) {
        super(context);
        mRequest = request;
    }

    public void setOwnerId(int ownerId) {
        this.mOwnerId = ownerId;
    }

    public void isDynamic(boolean isDynamic) {
        this.mIsDynamic = isDynamic;
    }

    public void isWeekOrMonthTopVideo(boolean isTop) {
        this.mIsTop = isTop;
    }

    public void isShowDeleteButton(boolean isShow) {
        this.mIsShow = isShow;
    }

    public void setHideDivier(boolean hideDivier) {
        this.mHideDivier = hideDivier;
    }

    public void setIsWithFous(boolean mIsWithFous) {
        this.mIsWithFous = mIsWithFous;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int getCount() {
        // Returns zero until changeData has supplied a list, so the list view can be attached
        // before any data arrives.
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public Video getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is the video's vid.
        return getItem(position).getVid();
    }

    public void changeData(ArrayList<Video> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * Nothing is appended before changeData has set a list, or when the new page is null or empty,
     * so the first page must arrive through changeData.
     */
    public void addData(ArrayList<Video> list) {
        if (mList != null && list != null
                && list.size() > 0) {
            mList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new VideoItemView(mContext, mRequest);
            ((VideoItemView) convertView).setWithFous(mIsWithFous);
            ((VideoItemView) convertView).setCallBack(this);
            ((VideoItemView) convertView).setOwnerId(mOwnerId);
            ((VideoItemView) convertView).isShowDeleteButton(mIsShow);
            ((VideoItemView) convertView).isDynamic(mIsDynamic);
        }
        // Passes the row position so the view can title itself by rank.
        if (mIsTop) {
            ((VideoItemView) convertView).setTopTitle(position);
        }
        // Only the hiding case is handled here.
        if (mHideDivier) {
            ((VideoItemView) convertView).setListDivierVisibility(View.GONE);
        }
        ((VideoItemView) convertView).bindValue(getItem(position));
        return convertView;
    }

    @Override
    public void onRemoveVideo(Video mVideo) {
        // List.remove matches by equals; changeData then sets the same list again and redraws it.
        mList.remove(mVideo);
        changeData(mList);
    }
}
