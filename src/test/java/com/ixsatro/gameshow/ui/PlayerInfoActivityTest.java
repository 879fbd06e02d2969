/*
 * Browses the logged-in user's profile after seeding extra reprints through Request. It then
 * checks the header, paging to a second page, and row taps that open either a reprint or a video.
 * It also checks the avatar, share and edit actions, and the screen shown for an unknown uid. The
 * test waits on item counts through the profile's adapter, since the list itself also holds header
 * and footer views.
 */
package com.ixsatro.gameshow.ui;

import static com.ixsatro.gameshow.Taps.login;
import static com.ixsatro.gameshow.Taps.next;
import static com.ixsatro.gameshow.Taps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixsatro.gameshow.GameShowApp;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.host.Start;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.view.PlayerHeaderView;
import com.ixsatro.gameshow.view.ShowBigAvatarDialog;
import com.ixsatro.gameshow.widget.RefreshableListView;
import com.ixsatro.minecraft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PlayerInfoActivityTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A6: own profile from the home avatar: header, 11 rows in two pages, a video and a reprint opened,
     *  big avatar, share, edit; an unknown uid shows "user does not exist". */
    @Test
    public void browseAProfile() {
        login(host, "mango", "mango88");
        // The AtomicInteger counts each callback's success, and the wait below ends once all seven
        // have answered.
        AtomicInteger reprinted = new AtomicInteger();
        for (int vid = 1; vid <= 7; vid++) { // 3 videos and 1 reprint of the seed, 7 more: two pages
            new Request(GameShowApp.getInstance()).reprint(8, 1003, vid, "转发" + vid, new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult result) {
                    assertTrue(result.isSuccess());
                    reprinted.incrementAndGet();
                }
            });
        }
        host.idleUntil("the reprints", () -> reprinted.get() == 7);
        MainActivity main = Start.launch(host);
        main.findViewById(R.id.header_login_img).performClick();
        PlayerInfoActivity profile = next(PlayerInfoActivity.class);
        // Ten items is a full first page.
        host.idleUntil("the first page", () -> profile.mDynamicAdapter.getCount() == 10);
        List<String> header = Host.texts(profile.findViewById(R.id.nickNameTv).getRootView());
        assertTrue(header.toString(), header.containsAll(Arrays.asList("芒果酱", "粉丝 0", "作品 3")));
        View sort = profile.findViewById(R.id.img_sort);
        ((PlayerHeaderView) sort.getParent().getParent()).setSortImageViewHide(false);
        assertTrue(sort.isShown());

        ListView list = ((RefreshableListView) ((ViewGroup) profile.findViewById(R.id.content)).getChildAt(0))
                .getRefreshableView();
        list.setSelection(list.getCount() - 2); // the last row, above the footer
        // 10 items on the first page plus 1 makes 11: 8 reprints and 3 original videos.
        host.idleUntil("the second page", () -> profile.mDynamicAdapter.getCount() == 11);

        // Adapter positions include the header rows, so item indexes are offset by this count.
        int heads = list.getHeaderViewsCount();
        // The first item is a reprint and opens the reprint screen.
        list.performItemClick(list.getAdapter().getView(heads, null, list), heads, 0);
        started(ForwordInfoActivity.class);
        int video = heads + 8; // the newest original video, after the 8 reprints
        assertEquals(0, profile.mDynamicAdapter.getItem(video - heads).getRid());
        // Tapping the original video opens the video page instead.
        list.performItemClick(list.getAdapter().getView(video, null, list), video, 0);
        started(VideoInforActivity.class);

        profile.findViewById(R.id.user_default_head_img).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShowBigAvatarDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        profile.findViewById(R.id.iv_share).performClick();
        assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        profile.findViewById(R.id.iv_look_data).performClick();
        assertEquals(3, shadowOf(profile).getNextStartedActivityForResult().intent.getIntExtra("extra", 0));

        // Uid 9999 is not seeded, so the profile shows its user-not-exist view.
        PlayerInfoActivity nobody = Robolectric.buildActivity(PlayerInfoActivity.class,
                new Intent().putExtra("uid", 9999)).setup().get();
        host.idleUntil("user does not exist", () -> nobody.findViewById(R.id.user_not_exsit_tv).isShown());
    }
}
