/*
 * Drives the home feed's list screens end to end against a local stub server that each test starts
 * and stops through Host. Most tests launch the home screen, build a feed row from the feed's
 * adapter, tap a view in it, and take the activity that tap started with next. loaded then waits
 * for the first page of rows before the assertions run. Videos are removed on the server with
 * deleteVideo, so a later pull-down can be shown to have fetched fresh data rather than reused
 * what was shown. Stopping and restarting host.server moves a screen between its network-error,
 * loaded and empty views.
 */
package com.ixsatro.gameshow.ui;

import static com.ixsatro.gameshow.Taps.login;
import static com.ixsatro.gameshow.Taps.next;
import static com.ixsatro.gameshow.Taps.pageToEnd;
import static com.ixsatro.gameshow.Taps.pullDown;
import static com.ixsatro.gameshow.Taps.rowTexts;
import static com.ixsatro.gameshow.Taps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.host.Start;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.widget.RefreshableListView;
import com.ixsatro.gameshow.widget.WithFousButton;
import com.ixsatro.minecraft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The lists the home screen opens (H7, H8) and the video square. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * A new Host for each test; tearDown stops it after every test, whether it passed or failed.
     */
    private Host host;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The home feed's row at position (1: commentators, 2: categories, 3-5: top, new, hot). */
    private static View feedRow(MainActivity main, int position) {
        // The feed is the ListView held inside the pull-to-refresh wrapper.
        ListView feed = ((RefreshableListView) main.findViewById(R.id.listview)).getRefreshableView();
        // getView with a null convert view inflates a new row for that position, so the row need
        // not be on screen, and the views found in it are the ones the adapter bound.
        return feed.getAdapter().getView(position, null, feed);
    }

    /** The list HotVideoActivity or SquareVideoActivity puts in its content. */
    private static RefreshableListView refreshable(Activity screen) {
        // The refreshable list is taken as the first child of the content container, the place
        // both activities are expected to put it.
        return (RefreshableListView) ((ViewGroup) screen.findViewById(R.id.content)).getChildAt(0);
    }

    /** That list with its first page loaded. */
    private ListView loaded(Activity screen, int rows) {
        ListView list = refreshable(screen).getRefreshableView();
        // Waits for an exact row count, not a minimum.
        host.idleUntil(rows + " rows", () -> rows(list) == rows);
        return list;
    }

    private void deleteVideo(int owner, int vid) {
        // A one-element array lets the callback lambda set the flag, since a captured local must
        // be effectively final. The flag stays false on a failed delete, so the wait below ends
        // only on success.
        boolean[] done = {false};
        new Request(app, false).deleteVideo(owner, vid, result -> done[0] = result.isSuccess());
        host.idleUntil("video " + vid + " deleted", () -> done[0]);
    }

    /** H7: the title of the commentators row opens their list; the viewer's follow buttons work. */
    @Test
    public void hotCommentatorsListHasFollowButtons() {
        login(host, "mango", "mango88");
        MainActivity main = Start.launch(host);
        feedRow(main, 1).findViewById(R.id.hot_commentray_title_layout).performClick();
        HotAnchorListActivity anchors = next(HotAnchorListActivity.class);
        ListView list = ((RefreshableListView) anchors.findViewById(R.id.listview)).getRefreshableView();
        // The seeded list is expected to hold three commentator rows.
        host.idleUntil("the commentators", () -> rows(list) == 3);
        assertEquals("人气解说", anchors.getBarTitle().getText().toString());

        WithFousButton followed = (WithFousButton) list.getChildAt(0).findViewById(R.id.with_fous_bt);
        WithFousButton other = (WithFousButton) list.getChildAt(1).findViewById(R.id.with_fous_bt);
        // The follow button's state is compared as a raw number: the first row starts at 4 and the
        // second at 2, and tapping the second must bring it to 4 as well.
        assertEquals(4, followed.getCurrentState());
        assertEquals(2, other.getCurrentState());
        // The third row shows no follow button at all.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.with_fous_bt).getVisibility());
        other.performClick();
        host.idleUntil("following 小明解说", () -> other.getCurrentState() == 4);
    }

    /** H8: each block title, the month link and a category open HotVideoActivity with their list; a category
     *  of 12 shows them all, then no more (no page repeated). */
    @Test
    public void blockTitlesAndCategoriesOpenTheirLists() {
        MainActivity main = Start.launch(host);
        View top = feedRow(main, 3);
        // Each entry holds the view to tap, the expected bar title, the first-page row count and
        // two titles that must appear in that list. Every view is taken from rows built before any
        // tap.
        Object[][] opens = {
                {top.findViewById(R.id.video_title), "本周精彩TOP", 10, "末地之旅", "村庄大改造"},
                {top.findViewById(R.id.tv_month_video_title), "本月精彩TOP", 10, "末地之旅", "种子推荐合集"},
                {feedRow(main, 4).findViewById(R.id.video_title), "每日新频", 10, "雪地生存第一天", "城堡建造全过程"},
                {feedRow(main, 5).findViewById(R.id.video_title), "人气大作", 10, "旧版本回忆", "自动农场教程"},
                {((ViewGroup) ((ViewGroup) feedRow(main, 2).findViewById(R.id.categorys_container)).getChildAt(0)).getChildAt(1),
                        "建筑", 12, "自动农场教程", "种子推荐合集"},
        };
        // After the loop this holds the last screen's list, the category's, for the paging check.
        ListView list = null;
        for (Object[] open : opens) {
            ((View) open[0]).performClick();
            HotVideoActivity screen = next(HotVideoActivity.class);
            list = loaded(screen, (Integer) open[2]);
            List<String> texts = rowTexts(list);
            assertEquals(open[1], screen.getBarTitle().getText().toString());
            assertTrue(open[3] + " in " + texts, texts.contains(open[3]));
            assertTrue(open[4] + " in " + texts, texts.contains(open[4]));
        }
        // pageToEnd is given 12 as the count the category list must stay at after paging.
        pageToEnd(host, list, 12);
    }

    /** H8: the new list pages to its end, and a pull-down reloads the first page from the server. */
    @Test
    public void newVideosPageAndRefresh() {
        MainActivity main = Start.launch(host);
        feedRow(main, 4).findViewById(R.id.video_title).performClick();
        HotVideoActivity screen = next(HotVideoActivity.class);
        // The first page holds 10 of the new list's 14 videos, and pageToEnd takes it to 14.
        ListView list = loaded(screen, 10);
        pageToEnd(host, list, 14);

        // Deleting a video from the first page makes the reload checkable, because that title can
        // only vanish if the rows came back from the server.
        deleteVideo(1001, 1);
        // Scroll back to the first row and let 100 ms pass before the pull-down.
        list.setSelection(0);
        host.settle(100);
        pullDown(refreshable(screen));
        host.idleUntil("the first page again", () -> rows(list) == 10);
        assertFalse(rowTexts(list).contains("雪地生存第一天"));
    }

    /** H8: the video square pages (it now keeps the total count). */
    @Test
    public void squareVideosPage() {
        // Built directly rather than through the home screen; setup takes the activity to its
        // resumed state.
        SquareVideoActivity square = Robolectric.buildActivity(SquareVideoActivity.class).setup().get();
        assertEquals("视频广场", square.getBarTitle().getText().toString());
        pageToEnd(host, loaded(square, 10), 14);
    }

    /** A failed load shows the network-error view, a good one the rows, an empty one the no-data view. */
    @Test
    public void failedAndEmptyLoadsShowTheirViews() throws Exception {
        MainActivity main = Start.launch(host);
        // The server stops once the home screen is up, so only the category screen's own load
        // fails.
        host.server.stop();
        ((ViewGroup) ((ViewGroup) feedRow(main, 2).findViewById(R.id.categorys_container)).getChildAt(0)).getChildAt(2).performClick();
        HotVideoActivity screen = next(HotVideoActivity.class);
        ListView list = refreshable(screen).getRefreshableView();
        host.idleUntil("the network-error view", () -> Host.texts(list).contains("网络不给力, 再刷新一下吧"));

        host.server.start();
        pullDown(refreshable(screen));
        // A good load shows a row with this title.
        host.idleUntil("the rows", () -> rowTexts(list).contains("红石门一分钟搭好"));
        // The test expects these two deletions to leave the category empty, so the next pull-down
        // returns no rows.
        deleteVideo(1002, 3);
        deleteVideo(1001, 6);
        pullDown(refreshable(screen));
        host.idleUntil("the no-data view", () -> Host.texts(list).contains("呼~还是空空滴!"));
    }
}
