/*
 * Builds the home page from a cursor whose rows have type, sort and data columns. The data column
 * holds JSON that bindView decodes with Gson into the model that matches the type. getView picks
 * or builds the view itself, tags it with the row's type string, and then calls super.getView.
 * Because of that, CursorAdapter always gets a non-null convertView to pass to bindView, and
 * newView is never needed. The commentary and category sections each reuse one cached layout
 * instance.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixsatro.gameshow.model.Commentray;
import com.ixsatro.gameshow.model.HotCategorys;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.view.VideoItemView;
import com.ixsatro.gameshow.widget.HomeHotCommentaryViewLayout;
import com.ixsatro.gameshow.widget.MainPageVideoLayout;

import java.util.ArrayList;

public class HomeCursorAdapter extends CursorAdapter {
    /**
     * These strings are compared with the cursor's type column in getView, bindView and
     * createView.
     */
    public static final String RECOMMENDNEWVIDEO = "RecommendNewVideo";// 最新视频
    public static final String RECOMMENDHOTVIDEO = "RecommendHotVideo";// 热门视频
    public static final String RECOMMENTOPDVIDEO = "RecommendTopVideo";// 推荐视频
    private static final String RECOMMENDLIKEVIDEO = "RecommendLikeVideo";// 猜你喜欢
    private static final String RECOMMENDLIKETITLE = "RecommendLikeTitle";// 猜你喜欢(Title)
    private static final String COMMENTRAY = "Commentray";// 解说列表
    private static final String CATEGORYS = "RecommentCategorys";// 游戏推荐

    /**
     * Created lazily in createView and reused for every row of its type, so all such rows share
     * one view object.
     */
    private HomeHotCommentaryViewLayout mHomeHotCommentaryViewLayout;
    private HomeHotCommentaryViewLayout mHomeHotCategorysViewLayout;
    private Context mContext;
    private int mPosition;
    private View mCurrentView;
    public static final int TYPE_HOT_COMMENTRAY = 0;
    public static final int TYPE_RECOMMEND_VIDEO = 1;
    public static final int TYPE_HOT_GAME = 2;
    public static final int TYPE_ACTIVITY = 3;

    public HomeCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        Cursor cursor = getCursor();
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Cursor cursor = getCursor();
        // Moves the cursor so that type is read from this row; createView also reads from the
        // current row.
        cursor.moveToPosition(position);
        String type = cursor.getString(cursor.getColumnIndex("type"));
        if (convertView == null) {
            convertView = createView(mContext, cursor, parent);
        } else {
            // The tag is the type string set below. For example, a recycled view tagged
            // "Commentray" that is offered for a "RecommendHotVideo" row is dropped, and a new
            // MainPageVideoLayout is built.
            String oldType = (String) convertView.getTag();
            if (!type.equals(oldType)) {
                convertView = createView(mContext, cursor, parent);
            }
        }
        convertView.setTag(type);

        // CursorAdapter moves to the position and calls bindView on the view passed in, so newView
        // is not reached from here.
        return super.getView(position, convertView, parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bindView(View view, Context ctx, Cursor cursor) {
        String type = cursor.getString(cursor.getColumnIndex("type"));
        cursor.getInt(cursor.getColumnIndex("sort"));
        String data = cursor.getString(cursor.getColumnIndex("data"));
        if (COMMENTRAY.equals(type)) {// 解说
            HomeHotCommentaryViewLayout commentaryLayout = (HomeHotCommentaryViewLayout) view;
            Gson gson = new Gson();
            ArrayList<Commentray> commentraysList = gson.fromJson(data, new TypeToken<ArrayList<Commentray>>() {
            }.getType());
            // An empty list leaves the layout as it was, still showing whatever it was last given.
            if (!commentraysList.isEmpty()) {
                commentaryLayout.setData(commentraysList);
            }
        } else if (CATEGORYS.equals(type)) {// 游戏推荐
            HomeHotCommentaryViewLayout categoryLayout = (HomeHotCommentaryViewLayout) view;
            Gson gson = new Gson();
            ArrayList<HotCategorys> categoryList = gson.fromJson(data, new TypeToken<ArrayList<HotCategorys>>() {
            }.getType());
            if (!categoryList.isEmpty()) {
                categoryLayout.setHotCategorysData(categoryList);
            }
        } else if (RECOMMENTOPDVIDEO.equals(type) || RECOMMENDHOTVIDEO.equals(type) || RECOMMENDNEWVIDEO.equals(type)) { // 推荐、热门、最新
            MainPageVideoLayout videoLayout = (MainPageVideoLayout) view;
            Gson gson = new Gson();
            ArrayList<Video> videoList = gson.fromJson(data, new TypeToken<ArrayList<Video>>() {
            }.getType());
            if (videoList != null && videoList.size() > 0) {
                videoLayout.initData(videoList, type);
            }
        } else if (RECOMMENDLIKEVIDEO.equals(type)) {// 猜你喜欢
            VideoItemView itemView = (VideoItemView) view;
            itemView.setVisibility(View.GONE);
            Gson gson = new Gson();
            Video video = gson.fromJson(data, Video.class);
            itemView.bindValue(video);
        }

    }

    /**
     * Any type not matched here, such as RecommendLikeTitle, gets a VideoItemView.
     */
    public View createView(Context ctx, Cursor cursor, ViewGroup parent) {
        String type = cursor.getString(cursor.getColumnIndex("type"));
        View view = null;
        if (COMMENTRAY.equals(type)) {
            if (mHomeHotCommentaryViewLayout == null) {
                mHomeHotCommentaryViewLayout = new HomeHotCommentaryViewLayout(mContext);
            }
            view = mHomeHotCommentaryViewLayout;
        } else if (CATEGORYS.equals(type)) {
            if (mHomeHotCategorysViewLayout == null) {
                mHomeHotCategorysViewLayout = new HomeHotCommentaryViewLayout(mContext);
            }
            view = mHomeHotCategorysViewLayout;
        } else if (RECOMMENTOPDVIDEO.equals(type) || RECOMMENDNEWVIDEO.equals(type) || RECOMMENDHOTVIDEO.equals(type)) {
            // Video layouts are created fresh each time, unlike the two cached section layouts.
            view = new MainPageVideoLayout(mContext);
        } else {
            view = new VideoItemView(mContext, null);
        }
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Never used: getView always supplies a convertView before calling super.getView.
        return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onContentChanged() {
        super.onContentChanged();
    }
}
