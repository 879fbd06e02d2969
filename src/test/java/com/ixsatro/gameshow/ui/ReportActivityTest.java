/*
 * Checks reporting from the video detail screen, logged in as uid 1003, for the video itself and
 * for a comment. Each test opens VideoInforActivity by video id and reaches ReportActivity from
 * the header popup menu or from a comment's dialog. submit then picks a reason by its visible
 * text, fills the text box and taps the submit text. The report the host's server recorded last is
 * read back as a map of fields, and its uid, type, report_id, report_type and content are checked.
 */
package com.ixsatro.gameshow.ui;

import static com.ixsatro.gameshow.Taps.list;
import static com.ixsatro.gameshow.Taps.row;
import static com.ixsatro.gameshow.Taps.rows;
import static com.ixsatro.gameshow.Taps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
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

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class ReportActivityTest {
    private Host host;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        host = Host.start();
        // Each test starts logged in as this account; the submitted report carries its uid 1003.
        Taps.login(host, "13800000003", "mango88");
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private VideoInforActivity open(int vid) {
        // The detail screen reads the video id from the "id" extra.
        Intent intent = new Intent(app, VideoInforActivity.class).putExtra("id", vid);
        return Robolectric.buildActivity(VideoInforActivity.class, intent).setup().get();
    }

    /** Picks a reason, writes a text and submits; the screen closes once the server has the report. */
    private Map<String, String> submit(ReportActivity report, String reason, String text) {
        Taps.tap(report.getWindow().getDecorView(), reason);
        ((EditText) report.findViewById(R.id.report_content_et)).setText(text);
        Taps.tap(report.getWindow().getDecorView(), "提交");
        // The report screen closes only once the server has the report, so the test waits on
        // isFinishing; after that, the last recorded report is the one just sent.
        host.idleUntil("the report is sent", report::isFinishing);
        assertEquals("举报成功，我们会尽快处理", Taps.toast());
        // reports() keeps one map of form fields per submission, in order, so the newest entry is
        // the last.
        return host.server.reports().get(host.server.reports().size() - 1);
    }

    /** V5: the header menu reports the video (type 0); no reason chosen only asks for one. */
    @Test
    public void reportTheVideoFromTheHeaderMenu() {
        VideoInforActivity page = open(1);
        // The praise count reaching 25 marks a loaded detail before the header menu is used.
        host.idleUntil("the detail", () -> text(page, R.id.up_tv).equals("25"));
        page.findViewById(R.id.video_header_right_img).performClick();
        Taps.tap(shadowOf(app).getLatestPopupWindow().getContentView(), "举报");
        ReportActivity report = Taps.next(ReportActivity.class);
        // Submitting with no reason chosen only toasts a prompt; the empty report list shows
        // nothing was sent.
        Taps.tap(report.getWindow().getDecorView(), "提交");
        assertEquals("请选择举报原因", Taps.toast());
        assertTrue(host.server.reports().isEmpty());

        Map<String, String> sent = submit(report, "广告欺诈", "搬运别人的视频");
        assertEquals("1003", sent.get("uid"));
        // Type 0 reports the video, report_id is the video id 1, and the chosen reason gives
        // report_type 3.
        assertEquals("0", sent.get("type"));
        assertEquals("1", sent.get("report_id"));
        assertEquals("3", sent.get("report_type"));
        assertEquals("搬运别人的视频", sent.get("content"));
    }

    /** V5: a comment's sheet reports that comment (type 1); one's own comment offers no report. */
    @Test
    public void reportACommentFromItsSheet() {
        VideoInforActivity page = open(1);
        ListView list = list(page.findViewById(R.id.content));
        // The first page of comments fills 15 rows.
        host.idleUntil("comments", () -> rows(list) == 15);
        row(list, "收藏了").findViewById(R.id.contentTv).performClick();
        View own = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // This comment is the logged-in user's own, so its sheet hides the report item; cancel
        // closes the sheet before the next comment is tried.
        assertFalse(Taps.find(own, "举报").isShown());
        Taps.tap(own, "取消");

        row(list, "开局不错！").findViewById(R.id.contentTv).performClick();
        Taps.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "举报");
        // An empty text is accepted when this reason is chosen.
        Map<String, String> sent = submit(Taps.next(ReportActivity.class), "其他", "");
        // Type 1 reports a comment; this reason gives report_type 5.
        assertEquals("1", sent.get("type"));
        assertEquals("1", sent.get("report_id"));
        assertEquals("5", sent.get("report_type"));
    }
}
