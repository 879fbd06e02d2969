/*
 * Drives the feed row view through the real screens that host it, the home feed and a player's
 * profile, against the API server replacement that Host starts before each test and stops after
 * it. Each test finds a row by its video title, clicks the row's own buttons, and waits with
 * host.idleUntil for the server's answer to show up in the row, in a toast, in a dialog or in a
 * fresh detail request. The login or the profile has to be in place before the row is looked up,
 * because the rows come from the server's answers.
 */
package com.ixsatro.gameshow.view;

import static com.ixsatro.gameshow.Taps.list;
import static com.ixsatro.gameshow.Taps.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixsatro.gameshow.Taps;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.host.Start;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.rs.VideoDetailResult;
import com.ixsatro.gameshow.ui.MainActivity;
import com.ixsatro.gameshow.ui.PlayerInfoActivity;
import com.ixsatro.gameshow.ui.VideoInforActivity;
import com.ixsatro.minecraft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class VideoItemViewTest {
    /**
     * Made anew for each test in setUp, so every test gets fresh singletons and its own server.
     */
    private Host host;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The feed row (VideoItemView) of the video titled title, as the list's adapter draws it. */
    private static VideoItemView row(ListView list, String title) {
        // Runs over the data rows only, skipping header and footer positions. Each getView call
        // with a null convertView inflates and binds a new row, so the returned view is a separate
        // copy whose clicks still go through the adapter's listeners.
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row instanceof VideoItemView && Taps.find(row, title) != null) {
                return (VideoItemView) row;
            }
        }
        // Reached only when no data row shows the title.
        throw new AssertionError("no row " + title);
    }

    private PlayerInfoActivity profile(int uid) {
        Intent intent = new Intent(app, PlayerInfoActivity.class).putExtra("uid", uid);
        PlayerInfoActivity profile = Robolectric.buildActivity(PlayerInfoActivity.class, intent).setup().get();
        // The activity loads its videos from the server, so a test cannot look up rows until at
        // least one has arrived.
        host.idleUntil("the profile's videos", () -> rows(list(profile.getWindow().getDecorView())) > 0);
        return profile;
    }

    private int shares(int vid) {
        AtomicReference<VideoDetailResult> detail = new AtomicReference<>();
        // A separate request of its own reads the server's current share count instead of the
        // row's text.
        new Request(app, false).loadVideoDetail(vid, 0, detail::set);
        host.idleUntil("the detail", () -> detail.get() != null);
        return detail.get().getResult_data().getSr_count();
    }

    /** V8: a guess-you-like row on the home feed opens its video; its cover, bound again by id, opens that id. */
    @Test
    public void homeFeedRowOpensTheVideo() {
        MainActivity main = Start.launch(host);
        VideoItemView row = row(list(main.getWindow().getDecorView()), "雪地生存第一天");
        row.findViewById(R.id.video_info).performClick();
        assertEquals(1, Taps.started(VideoInforActivity.class).getIntExtra("id", 0));
        VideoView cover = (VideoView) row.findViewById(R.id.video_view);
        // Rebinding with id 4 shows that the cover uses the id it was last bound with: its click
        // opens id 4, not the row's id 1.
        cover.bindValue(4, null, "01:00");
        cover.performClick();
        assertEquals(4, Taps.started(VideoInforActivity.class).getIntExtra("id", 0));
    }

    /** V8: on a profile's rows: praise, share then the count, comment opens the input, follow from the row menu. */
    @Test
    public void profileRowPraisesSharesCommentsAndFollows() {
        Taps.login(host, "13800000003", "mango88");
        PlayerInfoActivity profile = profile(1002);
        ListView list = list(profile.getWindow().getDecorView());
        VideoItemView row = row(list, "红石门一分钟搭好");
        row.findViewById(R.id.up_linear).performClick();
        // The praise count in the row changes only after the server answers, hence the wait rather
        // than an assertion.
        host.idleUntil("praised", () -> Taps.text(row, R.id.up_tv).equals("41"));

        row.findViewById(R.id.share_linear).performClick();
        host.idleUntil("the share panel", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("分享成功", Taps.toast());
        // Polls until the server has counted the share from the panel's first item.
        host.idleUntil("the share counted", () -> shares(3) == 13);

        row.findViewById(R.id.comment_linear).performClick();
        // The comment button opens the video screen, and the comment input dialog appears there.
        Taps.next(VideoInforActivity.class);
        host.idleUntil("the comment input", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.comment_edit) != null);

        // The row menu button is shown on another player's video here, and on one's own video in
        // the next test.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ib_pull).getVisibility());
        row.findViewById(R.id.ib_pull).performClick();
        Taps.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "关注");
        host.idleUntil("followed", () -> "关注成功".equals(Taps.toast()));
    }

    /** V8: the row menu of one's own video deletes it after the confirm; the row leaves the list. */
    @Test
    public void ownVideoIsDeletedAfterTheConfirm() {
        Taps.login(host, "13800000001", "123456");
        PlayerInfoActivity profile = profile(1001);
        ListView list = list(profile.getWindow().getDecorView());
        assertEquals(6, rows(list));
        VideoItemView row = row(list, "自动农场教程");
        assertEquals(View.VISIBLE, row.findViewById(R.id.ib_pull).getVisibility());
        row.findViewById(R.id.ib_pull).performClick();
        Taps.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除视频");
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Taps.find(confirm, "确定删除视频？") != null);
        Taps.tap(confirm, "确定");
        host.idleUntil("deleted", () -> rows(list) == 5);
        assertEquals("视频删除成功", Taps.toast());
        // A new profile screen loads the list from the server again, so five rows there means the
        // delete reached the server, not only the adapter.
        assertEquals(5, rows(list(profile(1001).getWindow().getDecorView())));
    }
}
