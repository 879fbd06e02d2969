/*
 * Logs in as mango against Host's server and follows and unfollows commentators. The actions run
 * first from the hot commentators list and then from a video page. Each WithFousButton reports
 * state 4 while followed and 2 while not. tap() clicks a button, answers the unfollow confirm
 * dialog when given its text, and waits until the button shows the expected state. A row tap must
 * start the commentator's profile with uid 1002.
 */
package com.ixsatro.gameshow.ui;

import static com.ixsatro.gameshow.Taps.login;
import static com.ixsatro.gameshow.Taps.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixsatro.gameshow.Taps;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.view.UserItemView;
import com.ixsatro.gameshow.widget.RefreshableListView;
import com.ixsatro.gameshow.widget.WithFousButton;
import com.ixsatro.minecraft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FollowTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Taps the button and, for an unfollow, the confirm dialog's text; waits for the new state. */
    private void tap(WithFousButton button, String confirm, int state) {
        button.performClick();
        if (confirm != null) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            Taps.tap(dialog.getWindow().getDecorView(), confirm);
            // Either answer closes the dialog.
            assertFalse(dialog.isShowing());
        }
        // The state changes only after the server answers, so the helper waits instead of checking
        // right away.
        host.idleUntil("state " + state, () -> button.getCurrentState() == state);
    }

    /** A7: follow and unfollow (confirmed) from the hot commentators list and on the video page. */
    @Test
    public void followAndUnfollow() {
        login(host, "mango", "mango88");
        HotAnchorListActivity anchors = Robolectric.buildActivity(HotAnchorListActivity.class).setup().get();
        ListView list = ((RefreshableListView) anchors.findViewById(R.id.listview)).getRefreshableView();
        // The list loads its rows from the server, so the test waits until at least three are
        // drawn.
        host.idleUntil("the rows", () -> list.getChildCount() >= 3);
        WithFousButton gamer = (WithFousButton) list.getChildAt(0).findViewById(R.id.with_fous_bt);
        WithFousButton xiaoming = (WithFousButton) list.getChildAt(1).findViewById(R.id.with_fous_bt);
        assertFalse(list.getChildAt(2).findViewById(R.id.with_fous_bt).isShown()); // oneself
        ((UserItemView) list.getChildAt(2)).setTvLiveVisibility(View.VISIBLE);
        assertTrue(list.getChildAt(2).findViewById(R.id.tv_live).isShown());
        assertEquals(4, gamer.getCurrentState()); // mango follows gamer
        assertEquals(2, xiaoming.getCurrentState());

        // Following asks no confirmation, so no dialog text is passed.
        tap(xiaoming, null, 4);
        tap(gamer, "取消", 4); // changed her mind: nothing sent
        tap(gamer, "确定", 2);

        // Position 1 is xiaoming's row, the same one whose button was followed above.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        Intent profile = started(PlayerInfoActivity.class);
        assertEquals(1002, profile.getIntExtra("uid", 0));
        VideoInforActivity page = Robolectric.buildActivity(VideoInforActivity.class,
                new Intent().putExtra("id", 3)).setup().get(); // a video of xiaoming
        WithFousButton author = (WithFousButton) page.findViewById(R.id.with_fous_bt);
        // 4 here means the follow made from the list shows on the video page as well.
        host.idleUntil("the author row", () -> author.getCurrentState() == 4);
        // Unfollowing from the page asks for confirmation; following again does not.
        tap(author, "确定", 2);
        tap(author, null, 4);
    }
}
