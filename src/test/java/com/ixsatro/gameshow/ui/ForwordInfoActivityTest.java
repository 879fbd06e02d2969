/*
 * Logs in, opens a profile with uid 1003 and taps the comment area of its reprint row, which must
 * start ForwordInfoActivity. On that screen the test checks the reprint's content line, sends a
 * comment through the comment dialog and praises the reprint. Each change waits on the server's
 * answer shown in the views, and tapping the picture must start VideoInforActivity for the
 * reprinted video.
 */
package com.ixsatro.gameshow.ui;

import static com.ixsatro.gameshow.Taps.list;
import static com.ixsatro.gameshow.Taps.row;
import static com.ixsatro.gameshow.Taps.rows;
import static com.ixsatro.gameshow.Taps.text;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.ixsatro.gameshow.Taps;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.minecraft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class ForwordInfoActivityTest {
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

    /** V9: a profile's reprint row opens the reprint to comment on; it is praised; its picture opens the original. */
    @Test
    public void reprintFromAProfileRow() {
        Taps.login(host, "13800000002", "abc123");
        Intent intent = new Intent(app, PlayerInfoActivity.class).putExtra("uid", 1003);
        PlayerInfoActivity profile = Robolectric.buildActivity(PlayerInfoActivity.class, intent).setup().get();
        ListView videos = list(profile.getWindow().getDecorView());
        // The profile's list fills from the server; four rows mean the reprint row is among them.
        host.idleUntil("the profile's rows", () -> rows(videos) == 4);
        row(videos, "好视频，转了！").findViewById(R.id.comment_linear).performClick();
        ForwordInfoActivity reprint = Taps.next(ForwordInfoActivity.class);
        ListView list = list(reprint.getWindow().getDecorView());
        host.idleUntil("its comments", () -> row(list, "转得好") != null);
        // The content line reads "@" plus the author's name, a colon and the video's title.
        assertEquals("@方块达人:自动农场教程", text(reprint, R.id.contentTv));

        // The comment box is in the latest dialog, so the text is sent with the keyboard's send
        // action.
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.comment_edit);
        edit.setText("转发支持");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The count reaches 2: the comment already there plus the one just sent.
        host.idleUntil("the new comment and count", () -> row(list, "转发支持") != null
                && text(reprint, R.id.commnent_count_tv).equals("2"));

        reprint.findViewById(R.id.up_linear).performClick();
        host.idleUntil("praised", () -> text(reprint, R.id.up_tv).equals("1"));

        reprint.findViewById(R.id.video_info).performClick();
        // The picture opens the reprinted video, id 2, not the reprint itself.
        assertEquals(2, Taps.started(VideoInforActivity.class).getIntExtra("id", 0));
    }
}
