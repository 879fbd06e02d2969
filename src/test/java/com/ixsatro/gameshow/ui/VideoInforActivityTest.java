/*
 * Drives the video detail screen under Robolectric on a 360 by 780 dp screen, against a host whose
 * server supplies video details, comments, related lists and media files. open builds and starts
 * the activity for a video id and keeps its ActivityController in a field, so a test can later
 * pause, resume, change configuration or deliver a new intent to that same screen; a later open
 * replaces it. Whether the video plays is read from the page's mStreamingPlayer through playing.
 * Most tests call Taps.wifi first; mobileDataAsksBeforePlaying leaves it out and gets the
 * mobile-data prompt instead of playback.
 */
package com.ixsatro.gameshow.ui;

import static com.ixsatro.gameshow.Taps.list;
import static com.ixsatro.gameshow.Taps.position;
import static com.ixsatro.gameshow.Taps.row;
import static com.ixsatro.gameshow.Taps.rows;
import static com.ixsatro.gameshow.Taps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.Taps;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.host.Start;
import com.ixsatro.gameshow.tools.GPreferencesUtils;
import com.ixsatro.gameshow.widget.WithFousButton;
import com.ixsatro.minecraft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class VideoInforActivityTest {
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

    /**
     * Controller of the page built last by open; a test that opens two pages drives only the
     * second through it.
     */
    private ActivityController<VideoInforActivity> controller;

    private VideoInforActivity open(int vid) {
        Intent intent = new Intent(app, VideoInforActivity.class).putExtra("id", vid);
        controller = Robolectric.buildActivity(VideoInforActivity.class, intent).setup();
        return controller.get();
    }

    private static boolean playing(VideoInforActivity page) {
        // False while the page has no player, which stays so when its detail fails to load.
        return page.mStreamingPlayer != null && page.mStreamingPlayer.isPlaying();
    }

    /** V1: on Wi-Fi the video plays and reports its time, keeping the screen on only in front; pause, seek, the end and replay. */
    @Test
    public void videoPlaysPausesSeeksEndsAndReplays() {
        Taps.wifi();
        VideoInforActivity page = open(1);
        // Waits both for playback and for the clock to read 0:01, so the 0:03 clip has really
        // advanced.
        host.idleUntil("0:01 played", () -> playing(page) && text(page, R.id.txtcurTime).equals("0:01"));
        assertEquals("0:03", text(page, R.id.txtAllTime));
        // Pausing the activity releases the wake lock and resuming takes it again, so the screen
        // stays on only while the page is in front.
        controller.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        controller.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // btnPlay toggles: the first tap pauses, and three seconds of looper time leave the clock
        // at 0:01; the second tap resumes.
        page.findViewById(R.id.btnPlay).performClick();
        assertTrue(page.mStreamingPlayer.isPaused());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0:01", text(page, R.id.txtcurTime));
        page.findViewById(R.id.btnPlay).performClick();
        assertTrue(playing(page));

        SeekBar bar = page.findViewById(R.id.seekBar);
        bar.setProgress(0);
        // After the bar is set to 0, the seek is made through the listener's onStopTrackingTouch,
        // as at the end of a drag.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The wait also requires mIsSeeking to clear, so the seek has completed before the end of
        // the clip is awaited.
        host.idleUntil("back at 0:00", () -> text(page, R.id.txtcurTime).equals("0:00") && !page.mIsSeeking);

        TextView tip = page.findViewById(R.id.tv_msg_tips);
        // Played to the end, the tip shows the replay prompt while the clock stays at the full
        // 0:03.
        host.idleUntil("the end", () -> tip.isShown());
        assertEquals("播放结束, 点击重播", tip.getText().toString());
        assertEquals("0:03", text(page, R.id.txtcurTime));
        // The tip holds a link; tapping it restarts playback and hides the tip.
        Taps.tapLink(tip);
        host.idleUntil("playing again", () -> playing(page));
        assertFalse(tip.isShown());
    }

    /** V1: a decode error offers a retry that plays again; a deleted video (1081) closes with a message. */
    @Test
    public void errorRetriesAndDeletedVideoCloses() {
        Taps.wifi();
        // A 3000 ms clip with a 100 ms preparation delay that fails with an IO error at 1000 ms,
        // registered under the video file's URL so the page's player gets it.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(3000, 100);
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(host.server.getBaseUrl() + "/files/demo.mp4"), failing);
        VideoInforActivity page = open(1);
        TextView tip = page.findViewById(R.id.tv_msg_tips);
        host.idleUntil("the error", () -> tip.isShown());
        assertEquals("播放失败, 点击重试", tip.getText().toString());
        Taps.tapLink(tip);
        host.idleUntil("playing again", () -> playing(page));
        assertFalse(tip.isShown());

        // Video 999 comes back as deleted (1081), which shows a toast and closes the page.
        VideoInforActivity gone = open(999);
        host.idleUntil("closed", gone::isFinishing);
        assertEquals("该视频已被删除", Taps.toast());
    }

    /** V1: on mobile data the page asks first; "continue" with "don't remind" plays and is remembered. */
    @Test
    public void mobileDataAsksBeforePlaying() {
        VideoInforActivity page = open(1);
        TextView tip = page.findViewById(R.id.tv_msg_tips);
        host.idleUntil("the mobile tip", () -> tip.isShown());
        // Without Taps.wifi the page sees mobile data, shows this tip and does not start the
        // player.
        assertEquals("当前为2G/3G/4G网络,可以到设置页里开启允许哦!", tip.getText().toString());
        assertFalse(playing(page));

        // A connectivity broadcast makes the page raise the tipsDialog asking whether to go on
        // over mobile data.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.idleUntil("the dialog", () -> page.getFragmentManager().findFragmentByTag("tipsDialog") != null);
        View dialog = ((DialogFragment) page.getFragmentManager().findFragmentByTag("tipsDialog"))
                .getDialog().getWindow().getDecorView();
        // Ticking "don't remind" before "continue" stores both preferences checked below.
        Taps.tap(dialog, "不再提醒");
        Taps.tap(dialog, "继续播放");
        host.idleUntil("playing", () -> playing(page));
        assertTrue(GPreferencesUtils.getBoolean(app, "3gcanplayvideo"));
        assertFalse(GPreferencesUtils.isVisible3GTips(app));

        // With the choice stored, the next video plays with no tap from the user.
        VideoInforActivity next = open(2);
        host.idleUntil("the next video plays", () -> playing(next));
    }

    /** V1: the controls hide after 5 s and come back on a tap; fullscreen and back. */
    @Test
    public void controlsHideAndFullscreenToggles() {
        Taps.wifi();
        VideoInforActivity page = open(1);
        host.idleUntil("playing", () -> playing(page));
        View controls = page.findViewById(R.id.bottomPannel);
        assertTrue(controls.isShown());
        // Five idle seconds hide the bottom panel and the header; a tap on the video frame brings
        // the panel back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(controls.isShown());
        assertFalse(page.findViewById(R.id.video_header_layout).isShown());
        page.findViewById(R.id.video_frame_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controls.isShown());

        page.findViewById(R.id.max).performClick();
        // The max button only requests landscape; the test applies the land qualifier and a
        // configuration change itself, as the device would.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // In landscape the content under the video is gone and the window is fullscreen.
        assertEquals(View.GONE, page.findViewById(R.id.content).getVisibility());
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // The back arrow in fullscreen requests portrait again and leaves the page open.
        page.findViewById(R.id.video_header_left_img).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertTrue(page.findViewById(R.id.content).isShown());
        assertFalse(page.isFinishing());
    }

    /** V1, V2: opened by md5 offline, the refresh ends; then hot and all comments with paging; the keyboard's send
     *  posts a comment; a reply through the sheet. */
    @Test
    public void commentsListPageSendAndReply() throws Exception {
        Taps.login(host, "13800000003", "mango88");
        // The server is stopped before the page opens by md5, so the detail request fails with a
        // network toast and the refresh indicator must not stay visible.
        host.server.stop();
        Intent intent = new Intent(app, VideoInforActivity.class).putExtra("md5", "63f063f922153e688e8921731e1d72fe");
        VideoInforActivity page = Robolectric.buildActivity(VideoInforActivity.class, intent).setup().get();
        ListView list = list(page.findViewById(R.id.content));
        host.idleUntil("the failed detail", () -> "网络不给力，请检查网络设置".equals(Taps.toast()));
        assertFalse(Host.texts(page.findViewById(R.id.content)).toString().contains("正在刷新"));
        host.server.start();
        // With the server back, pulling down the content's second child refreshes and loads 15
        // rows of hot comments.
        Taps.pullDown(((ViewGroup) page.findViewById(R.id.content)).getChildAt(1));
        host.idleUntil("hot comments", () -> rows(list) == 15);
        // The first row after the list's header views is the hot-comments section title.
        assertEquals("热门评论", ((TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).getText());
        assertEquals("9", text(row(list, "这个种子我也要试试"), R.id.praise_count_tv));
        // Scrolling to the end loads page 2, which brings the row count to 17.
        Taps.scrollToEnd(list);
        host.idleUntil("page 2", () -> rows(list) == 17);

        // The comment bar opens a dialog holding the editor; the IME send action posts its text.
        page.findViewById(R.id.comment_linear).performClick();
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.comment_edit);
        edit.setText("雪地 好看!");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        host.idleUntil("the new comment", () -> row(list, "雪地 好看!") != null);

        // Reply from a comment's sheet puts "回复@" and the commenter's nick into the editor hint,
        // and the posted row shows that hint followed by the text.
        row(list, "开局不错！").findViewById(R.id.contentTv).performClick();
        Taps.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "回复");
        assertEquals("回复@小明解说:", edit.getHint().toString());
        edit.setText("谢谢");
        ((View) edit.getParent()).findViewById(R.id.comment_commit).performClick();
        host.idleUntil("the reply", () -> row(list, "回复@小明解说:谢谢") != null);
    }

    /** V2: a comment is praised once; the commenter's avatar and an @nick in a reply open their profiles. */
    @Test
    public void commentPraiseAndCommenterProfiles() {
        Taps.login(host, "13800000003", "mango88");
        VideoInforActivity page = open(1);
        ListView list = list(page.findViewById(R.id.content));
        host.idleUntil("comments", () -> rows(list) == 15);
        View row = row(list, "开局不错！");
        row.findViewById(R.id.praise_img).performClick();
        // Praise raises this comment's count to 6.
        host.idleUntil("praised", () -> text(row(list, "开局不错！"), R.id.praise_count_tv).equals("6"));
        row.findViewById(R.id.praise_img).performClick();
        // A second praise of the same comment is refused with a toast.
        assertEquals("您已经赞过了", Taps.toast());

        // The avatar opens the commenter's profile, uid 1002, at once; the @nick link in a reply
        // opens uid 1003 only after a wait.
        row.findViewById(R.id.headImg).performClick();
        assertEquals(1002, Taps.started(PlayerInfoActivity.class).getIntExtra("uid", 0));
        Taps.tapLink(row(list, "回复@芒果酱:先去找兔子和鱼").findViewById(R.id.contentTv));
        host.idleUntil("the profile by nick", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(1003, Taps.started(PlayerInfoActivity.class).getIntExtra("uid", 0));
    }

    /** V3: the same-game tab lists the video's game with paging, the author tab the author's; a row opens in place,
     *  also while a failed detail left no player. */
    @Test
    public void sameGameAndAuthorTabsAndRelatedVideoOpensInPlace() throws Exception {
        Taps.wifi();
        VideoInforActivity page = open(1);
        ListView list = list(page.findViewById(R.id.content));
        host.idleUntil("comments", () -> rows(list) == 15);
        Taps.tap(page.getWindow().getDecorView(), "同款游戏");
        // The same-game tab shows 10 rows, then 12 after paging, and does not include the author's
        // video checked below.
        host.idleUntil("the game's videos", () -> rows(list) == 10);
        Taps.scrollToEnd(list);
        host.idleUntil("page 2", () -> rows(list) == 12);
        assertEquals(null, row(list, "英雄对决五杀集锦"));

        Taps.tap(page.getWindow().getDecorView(), "TA的视频");
        host.idleUntil("the author's videos", () -> rows(list) == 6);
        // A row click asks for a new VideoInforActivity with id 11; the test delivers that intent
        // to the same page through newIntent.
        int position = position(list, "英雄对决五杀集锦");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(11, again.getIntExtra("id", 0));
        host.server.stop(); // its detail fails, so no player is made
        controller.newIntent(again);
        // The failed detail must not break later rows: with the server up again, the tab is
        // reopened and the same row is clicked again.
        host.idleUntil("the failed detail", () -> "网络不给力，请检查网络设置".equals(Taps.toast()));
        host.server.start();
        Taps.tap(page.getWindow().getDecorView(), "TA的视频");
        host.idleUntil("the author's videos again", () -> rows(list) == 6);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        again = shadowOf(app).getNextStartedActivity();
        controller.newIntent(again);
        // The page switches in place: its title becomes video 11's and the new video plays.
        host.idleUntil("video 11 in place", () -> text(page, R.id.video_header_mid_title_tv).equals("英雄对决五杀集锦"));
        host.idleUntil("video 11 plays", () -> playing(page));
    }

    /** V4: the split title; logged out, collect asks for a login, then the author's follow button shows;
     *  praise; collect and uncollect; share, then the count; follow the author. */
    @Test
    public void praiseCollectShareAndFollow() {
        VideoInforActivity page = open(3);
        // A praise count of 40 marks the loaded detail of video 3, opened while logged out.
        host.idleUntil("the detail", () -> text(page, R.id.up_tv).equals("40"));
        assertEquals("红石门一分钟搭好", text(page, R.id.video_header_mid_title_tv));
        WithFousButton follow = page.findViewById(R.id.with_fous_bt);
        // Logged out, the follow button is hidden, and collect starts the login screen instead.
        assertFalse(follow.isShown());
        page.findViewById(R.id.tv_video_collect).performClick();
        Intent prompt = Taps.started(LoginActivity.class);
        Taps.login(host, "13800000003", "mango88");
        // After logging in, handing the page an OK result for the login intent makes it reload as
        // that user, so the follow button shows.
        shadowOf(page).receiveResult(prompt, Activity.RESULT_OK, null);
        host.idleUntil("the follow button", follow::isShown);
        page.findViewById(R.id.up_linear).performClick();
        // Praise raises the count from 40 to 41.
        host.idleUntil("praised", () -> text(page, R.id.up_tv).equals("41"));

        // Collect toggles: the first tap collects and the second uncollects, each with its own
        // toast.
        page.findViewById(R.id.tv_video_collect).performClick();
        host.idleUntil("collected", () -> "收藏成功".equals(Taps.toast()));
        page.findViewById(R.id.tv_video_collect).performClick();
        host.idleUntil("uncollected", () -> "已取消收藏".equals(Taps.toast()));

        page.findViewById(R.id.tv_share_button).performClick();
        // Picking the first share target raises the share count to 13.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        host.idleUntil("shared", () -> text(page, R.id.shareCountTv).equals("分享  13"));

        follow.performClick();
        // Following ends when the button reaches state 4.
        host.idleUntil("following", () -> follow.getCurrentState() == 4);
    }

    /** V6: from home through a profile to a video; the menu downloads the game, and "back to home" closes both. */
    @Test
    public void headerMenuDownloadsTheGameAndGoesBackHome() {
        MainActivity main = Start.launch(host);
        // The download button shows only after the start has applied switch 3 from the server.
        host.idleUntil("switch 3, sent by the start", () -> Controller.getInstance(app).isShowDownloadBtn());
        Taps.tap(main.getWindow().getDecorView(), "小明解说");
        PlayerInfoActivity profile = Taps.next(PlayerInfoActivity.class);
        ListView videos = list(profile.getWindow().getDecorView());
        host.idleUntil("the profile's videos", () -> rows(videos) > 0);
        int position = position(videos, "红石门一分钟搭好");
        videos.performItemClick(videos.getAdapter().getView(position, null, videos), position, 0);
        VideoInforActivity page = Taps.next(VideoInforActivity.class);
        host.idleUntil("the detail", () -> text(page, R.id.up_tv).equals("40"));

        page.findViewById(R.id.video_header_right_img).performClick();
        View menu = shadowOf(app).getLatestPopupWindow().getContentView();
        Taps.tap(menu, "下载游戏");
        // The download id is stored in gameshow_settings; it picks out the request, which must
        // fetch game_5804.apk from the host's server.
        long id = app.getSharedPreferences("gameshow_settings", Context.MODE_PRIVATE).getLong("download_id", -1);
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id);
        assertEquals(host.server.getBaseUrl() + "/files/game_5804.apk", shadowOf(request).getUri().toString());

        // Back to home finishes the detail page and the profile under it, leaving the main screen
        // open.
        Taps.tap(menu, "返回首页");
        assertTrue(page.isFinishing());
        assertTrue(profile.isFinishing());
        assertFalse(main.isFinishing());
    }

    /** V7: the companion-app button opens the site, or the companion app once it is installed. */
    @Test
    public void companionAppButtonOpensTheSiteOrTheApp() {
        VideoInforActivity page = open(1);
        // Without the companion app installed, the button opens the host's base URL through
        // ACTION_VIEW.
        Taps.tap(page.getWindow().getDecorView(), "立即下载");
        Intent site = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(host.server.getBaseUrl(), site.getDataString());

        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.ixsatro.gameshow";
        // Once the package is installed, a new page shows the enter text instead, and tapping it
        // starts the companion app's WelcomeActivity.
        shadowOf(app.getPackageManager()).installPackage(companion);
        VideoInforActivity again = open(1);
        Taps.tap(again.getWindow().getDecorView(), "立即进入");
        assertEquals(new ComponentName("com.ixsatro.gameshow", "com.ixsatro.gameshow.ui.WelcomeActivity"),
                shadowOf(app).getNextStartedActivity().getComponent());
    }
}
