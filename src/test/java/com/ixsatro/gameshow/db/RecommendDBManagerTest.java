/*
 * Checks the home-page cache: RecommendDBManager stores each section (liked, hot, new and top
 * videos, categories, commentators, slides) as rows with sort, type and data columns, and its
 * cursors return them by sort. The test inserts one set, reads the cursors through rows(), which
 * turns each row into "sort type text", then deletes and re-inserts sections to check the count
 * and the top section. Each test starts a new Host and stops it afterwards.
 */
package com.ixsatro.gameshow.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.model.Commentray;
import com.ixsatro.gameshow.model.HotCategorys;
import com.ixsatro.gameshow.model.IndexAd;
import com.ixsatro.gameshow.model.Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Robolectric runner supplies the application context that RecommendDBManager is built on.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendDBManagerTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start(); // a fresh process: a new DBOpenHelper
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Each home section is cached; the section cursor gives them by sort, slides apart, with the count. */
    @Test
    public void storesEachSectionAndReturnsThemInSortOrder() {
        RecommendDBManager db = new RecommendDBManager(RuntimeEnvironment.getApplication());
        db.insertRecommendLikeVideo(videos("like1", "like2"));
        db.insertRecommendHotVideo(videos("hot"));
        db.insertRecommendNewVideo(videos("new"));
        db.insertRecommendTopVideo(videos("top"));
        db.insertRecommenCategory(this.<HotCategorys>list("[{\"id\":3,\"name\":\"生存\"}]", HotCategorys.class));
        db.insertRecommendUser(this.<Commentray>list("[{\"uid\":\"1002\",\"nick\":\"小明解说\"}]", Commentray.class));
        db.insertRecommendSlide(this.<IndexAd>list("[{\"vid\":1,\"type\":\"2\"}]", IndexAd.class));

        // The full cursor leaves out the slide and orders by sort, 1 for commentators up to 6 for
        // liked videos; the two liked videos share sort 6 and come back in the order they were
        // inserted.
        assertEquals("[1 Commentray 小明解说, 2 RecommentCategorys 生存, 3 RecommendTopVideo top, 4 RecommendNewVideo new,"
                + " 5 RecommendHotVideo hot, 6 RecommendLikeVideo like1, 6 RecommendLikeVideo like2]",
                rows(db.quaryRecommendCursor(false, false)).toString());
        // 7 rows: two liked videos, one each of hot, new and top, one category and one
        // commentator; the slide is not counted.
        assertEquals(7, db.getTotalCount());
        // With 3, the cursor stops after the third section, the top videos.
        assertEquals("[1 Commentray 小明解说, 2 RecommentCategorys 生存, 3 RecommendTopVideo top]",
                rows(db.quaryRecommendCursor(3)).toString());
        // Slides come only from their own cursor, here the one slide inserted.
        assertEquals(1, rows(db.quaryRecommendSlideCursor()).size());

        // a refresh deletes a section before it stores the new one
        db.deleteRecommendLikeVideo();
        db.deleteRecommendTopVideo();
        db.insertRecommendTopVideo(videos("top2"));
        // 7 minus the two liked rows, minus the old top row, plus the new top row gives 5.
        assertEquals(5, db.getTotalCount());
        // Index 2 is the sort-3 row, so the new title replaced the old one.
        assertEquals("3 RecommendTopVideo top2", rows(db.quaryRecommendCursor(3)).get(2));
    }

    /** "sort type name-or-title" per row, the name or title read from the data column. */
    private static List<String> rows(Cursor c) {
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            String data = c.getString(c.getColumnIndex("data"));
            // The leading .* is greedy, so this keeps the value of the last nick, name or title
            // key in the JSON; if none is present, the whole data string stays.
            String text = data.replaceAll(".*\"(nick|name|title)\":\"([^\"]*)\".*", "$2");
            rows.add(c.getInt(c.getColumnIndex("sort")) + " " + c.getString(c.getColumnIndex("type")) + " " + text);
        }
        // Closes the cursor so the next query does not leave it open.
        c.close();
        return rows;
    }

    private static List<Video> videos(String... titles) {
        List<Video> videos = new ArrayList<>();
        for (String title : titles) {
            Video video = new Video();
            video.setTitle(title);
            videos.add(video);
        }
        return videos;
    }

    private <T> List<T> list(String json, Class<T> clazz) {
        // getParameterized builds the type List<clazz>, so Gson fills the list with instances of
        // clazz and not with maps.
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
