/*
 * Public front for HomeRecommend, whose methods are protected. Each method here forwards to one of
 * them, so code outside the db package can write, clear and read the home-page cache. The TYPE
 * constants name the sort values 3 to 6 used for the video sections. A section is refreshed by
 * calling its delete method and then its insert. Readers get cursors they must close, and closeDb
 * releases the helper when the cache is no longer needed.
 */
package com.ixsatro.gameshow.db;

import android.content.Context;
import android.database.Cursor;

import com.ixsatro.gameshow.model.Commentray;
import com.ixsatro.gameshow.model.HotCategorys;
import com.ixsatro.gameshow.model.IndexAd;
import com.ixsatro.gameshow.model.Video;

import java.util.List;

public class RecommendDBManager {

    /**
     * These equal the sort values HomeRecommend writes for the top, new, hot and guess-like
     * sections, so they can be passed to insertRecommendVideo and deleteRecommendVideo.
     */
    public static final int TYPE_TOP_10_VIDEO = 3;
    public static final int TYPE_EVERYDAY_NEW_VIDEO = 4;
    public static final int TYPE_HOT_VIDEO = 5;
    public static final int TYPE_GUESS_LIKE_VIDEO = 6;
    private DBOpenHelper mDBHelper;
    private HomeRecommend mHomeRecommend;

    public RecommendDBManager(Context ctx) {
        // Every method below checks this field for null first and then does nothing, returns null
        // or returns 0.
        mHomeRecommend = new HomeRecommend(ctx);
    }

    /**
     * 插入推荐热门分类数据
     */
    public void insertRecommenCategory(List<HotCategorys> hotCategorys) {
        if (mHomeRecommend != null) {
            mHomeRecommend.insertRecommenCategory(hotCategorys);
        }
    }

    /**
     * 删除推荐热门分类数据
     */
    public void deleteRecommendCategory() {
        if (mHomeRecommend != null) {
            mHomeRecommend.deleteRecommendCategory();
        }
    }

    /**
     * 插入轮播图数据
     */
    public void insertRecommendSlide(List<IndexAd> indexAds) {
        // Slides are stored at sort 0, apart from the sections 1 to 6 that quaryRecommendCursor
        // reads.
        if (mHomeRecommend != null) {
            mHomeRecommend.insertSlides(indexAds);
        }
    }

    /**
     * 删除轮播图数据
     */
    public void deleteRecommendSlide() {
        if (mHomeRecommend != null) {
            mHomeRecommend.deleteSlide();
        }
    }

    /**
     * 插入视频解说员数据
     */
    public void insertRecommendUser(List<Commentray> commentrays) {
        if (mHomeRecommend != null) {
            // Writes the Commentray list at sort 1; deleteRecommendUser clears it.
            mHomeRecommend.insertCommentrays(commentrays);
        }
    }

    /**
     * 删除推荐Top视频数据
     */
    public void deleteRecommendTopVideo() {
        if (mHomeRecommend != null) {
            mHomeRecommend.deleteRecommendTopVideo();
        }
    }

    /**
     * 删除新增热门视频数据
     */
    public void deleteRecommendNewVideo() {
        if (mHomeRecommend != null) {
            mHomeRecommend.deleteRecommendNewVideo();
        }
    }

    /**
     * 删除首页热门视频数据
     */
    public void deleteRecommendHotVideo() {
        if (mHomeRecommend != null) {
            mHomeRecommend.deleteRecommendHotVideo();
        }
    }

    /**
     * 删除首页猜你喜欢数据
     */
    public void deleteRecommendLikeVideo() {
        if (mHomeRecommend != null) {
            mHomeRecommend.deleteRecommendLikeVideo();
        }
    }

    /**
     * 删除视频解说员数据
     */
    public void deleteRecommendUser() {
        if (mHomeRecommend != null) {
            mHomeRecommend.deleteCommentrays();
        }
    }

    /**
     * 插入首页推荐Top视频数据
     */
    public void insertRecommendTopVideo(List<Video> recommendVideos) {
        if (mHomeRecommend != null) {
            mHomeRecommend.insertRecommendTopVideos(recommendVideos);
        }
    }

    /**
     * 插入首页新增热门视频数据
     */
    public void insertRecommendNewVideo(List<Video> recommendVideos) {
        if (mHomeRecommend != null) {
            mHomeRecommend.insertRecommendNewVideos(recommendVideos);
        }
    }

    /**
     * 插入首页推荐热门视频数据
     */
    public void insertRecommendHotVideo(List<Video> recommendVideos) {
        if (mHomeRecommend != null) {
            mHomeRecommend.insertRecommendHotVideos(recommendVideos);
        }
    }

    /**
     * 插入首页猜你喜欢数据
     */
    public void insertRecommendLikeVideo(List<Video> recommendVideos) {
        if (mHomeRecommend != null) {
            // Stores one row per video, whereas the other inserts store one JSON list per call.
            mHomeRecommend.insertRecommendLikeVideos(recommendVideos);
        }
    }

    /**
     * 插入首页推荐视频数据
     */
    public void insertRecommendVideo(List<Video> recommendVideos, int sort) {
        if (mHomeRecommend != null) {
            // Any sort is accepted. TYPE_HOT_VIDEO (5) writes a row that both
            // deleteRecommendHotVideo and deleteRecommendVideo(5) remove, but its type column
            // reads RecommendVideo rather than RecommendHotVideo.
            mHomeRecommend.insertRecommendVideos(recommendVideos, sort);
        }
    }

    /**
     * 删除首页推荐视频数据
     */
    public void deleteRecommendVideo(int pos) {
        if (mHomeRecommend != null) {
            mHomeRecommend.deleteRecommendVideos(pos);
        }
    }

    /**
     * Returns every row with sorts 1 to 6 in ascending sort; the caller closes the cursor.
     */
    public Cursor quaryRecommendCursor(boolean gsopen, boolean asopen) {
        if (mHomeRecommend != null)
            return mHomeRecommend.quaryRecommendCursor(gsopen, asopen);
        return null;
    }

    /**
     * position becomes the SQL LIMIT, and the result can be null if the query failed.
     */
    public Cursor quaryRecommendCursor(int position) {
        if (mHomeRecommend != null)
            return mHomeRecommend.quaryRecommendCursor(position);
        return null;
    }

    public int getTotalCount() {
        int count = 0;
        // The count returned is 0 when the query fails or when mHomeRecommend is null.
        if (mHomeRecommend != null) {
            return mHomeRecommend.getTotalCount();
        }
        return count;
    }

    /**
     * Returns only the sort 0 slide rows; the caller closes the cursor.
     */
    public Cursor quaryRecommendSlideCursor() {
        if (mHomeRecommend != null)
            return mHomeRecommend.quaryRecommendSlideCursor();
        return null;
    }

    /**
     * Releases the database helper held by HomeRecommend.
     */
    public void closeDb() {
        if (mHomeRecommend != null)
            mHomeRecommend.release();
    }
}
