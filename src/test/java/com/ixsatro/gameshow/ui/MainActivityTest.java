/*
 * Exercises the home screen against a stub server that Host starts for each test. It covers the
 * sectioned feed, its failure and paging behaviour, the banner, the update dialog, the header
 * links and the double-back exit. Most tests open the screen with Start.launch. The failure,
 * header and exit tests build MainActivity directly with Robolectric, so they can control the
 * server or the activity lifecycle themselves. Started screens are read back with started or next,
 * and dialogs through their decor views. The exit test installs a SecurityManager so the app's
 * exit call becomes a catchable exception.
 */
package com.ixsatro.gameshow.ui;

import static com.ixsatro.gameshow.Taps.drag;
import static com.ixsatro.gameshow.Taps.login;
import static com.ixsatro.gameshow.Taps.next;
import static com.ixsatro.gameshow.Taps.pageToEnd;
import static com.ixsatro.gameshow.Taps.pullDown;
import static com.ixsatro.gameshow.Taps.rowTexts;
import static com.ixsatro.gameshow.Taps.rows;
import static com.ixsatro.gameshow.Taps.started;
import static com.ixsatro.gameshow.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.host.Start;
import com.ixsatro.gameshow.widget.RefreshableListView;
import com.ixsatro.minecraft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Arrays;
import java.util.List;

/** The home screen, from the app's start (jobs H1-H6). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The pull-to-refresh wrapper; the rows live in its refreshable ListView.
     */
    private static RefreshableListView feed(MainActivity main) {
        return (RefreshableListView) main.findViewById(R.id.listview);
    }

    /** H1: commands 100-106 cache every section and the list shows them in order. */
    @Test
    public void feedShowsEverySection() {
        MainActivity main = Start.launch(host);
        List<String> texts = rowTexts(feed(main).getRefreshableView());
        List<String> expected = Arrays.asList("人气解说", "方块达人", "小明解说", "热门分类", "生存", "红石",
                "精彩TOP10", "每日新频", "人气大作", "猜你喜欢", "雪地生存第一天", "村庄大改造");
        // Each label is checked only for presence. Order is checked for just two pairs:
        // commentators before categories, and the top block before the liked videos.
        for (String text : expected) {
            assertTrue(text + " in " + texts, texts.contains(text));
        }
        assertTrue(texts.indexOf("人气解说") < texts.indexOf("热门分类"));
        assertTrue(texts.indexOf("精彩TOP10") < texts.indexOf("雪地生存第一天"));
    }

    /** H1: a failed load shows the network-error view and the sections' toasts; the next pull shows the feed. */
    @Test
    public void failedLoadShowsTheNetworkErrorViewUntilAGoodLoad() throws Exception {
        // The server is down before the activity is created, so the very first load fails.
        host.server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = feed(main).getRefreshableView();
        host.idleUntil("the network-error view", () -> Host.texts(list).contains("网络不给力, 再刷新一下吧"));
        // 200 ms lets the sections' toast be posted before it is read.
        host.settle(200);
        assertEquals("网络不给力，请检查网络设置", ShadowToast.getTextOfLatestToast());

        host.server.start();
        pullDown(feed(main));
        // Ten rows is the whole first page of the feed.
        host.idleUntil("the feed after a good load", () -> rows(list) == 10);
        assertTrue(rowTexts(list).contains("人气解说"));
    }

    /** H2: pull-up adds rows from the cache (the server is gone), then says there is no more. */
    @Test
    public void pullUpShowsMoreCachedRowsThenNoMoreData() {
        MainActivity main = Start.launch(host);
        ListView list = feed(main).getRefreshableView();
        host.idleUntil("the whole first page", () -> rows(list) == 10);
        // The server is stopped only after the first page, so any rows added while paging must
        // come from what the first load stored.
        host.server.stop();
        pageToEnd(host, list, 15, 19);
    }

    /** H3: the video slide opens the video page; the next slide (a swipe on) the forum page. */
    @Test
    public void bannerSlidesOpenTheVideoOrTheWebPage() {
        MainActivity main = Start.launch(host);
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.auto_scroll_viewpager);
        ViewGroup slides = (ViewGroup) banner.getChildAt(0);
        // The banner is expected to hold one slide child once it has loaded.
        host.idleUntil("the banner", () -> slides.getChildCount() == 1);
        slides.getChildAt(0).performClick();
        // The video slide carries id 9 in the intent for the video page.
        assertEquals(9, started(VideoInforActivity.class).getIntExtra("id", 0));

        // A drag from x 300 to x 100 at the same height swipes the pager forward one slide; the
        // test then expects its first child to be the forum slide.
        drag(banner, 300, 50, 100, 50);
        slides.getChildAt(0).performClick();
        ForumActivity forum = next(ForumActivity.class);
        assertEquals("活动专区", forum.getBarTitle().getText().toString());
        WebView web = (WebView) forum.findViewById(R.id.webview);
        // The web page must load the forum file from the stub server's own base url.
        assertEquals(host.server.getBaseUrl() + "/files/forum.html", shadowOf(web).getLastLoadedUrl());
    }

    private static List<String> dialogTexts(DialogFragment dialog) {
        // Collects every text in the dialog's window.
        return Host.texts(dialog.getDialog().getWindow().getDecorView());
    }

    /** H4: a newer version shows the dialog; "later" keeps it hidden on the next start in this run. */
    @Test
    public void updateDialogLaterKeepsItHiddenForThisRun() {
        // Version 99 with the flag false is offered as an optional update; the next test passes
        // true for a mandatory one.
        host.server.setLatestVersion(99, false);
        MainActivity main = Start.launch(host);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("tipDialog");
        assertTrue(dialogTexts(dialog).containsAll(Arrays.asList("新版本", "1. 新增视频广场\n2. 修复已知问题", "下次再说", "立即更新")));
        tap(dialog.getDialog().getWindow().getDecorView(), "下次再说");
        // 100 ms lets the dismissal finish before the test checks that the fragment was removed.
        host.settle(100);
        assertFalse(dialog.isAdded());

        // A second launch in the same run, given 300 ms, must not add the dialog again.
        MainActivity again = Start.launch(host);
        host.settle(300);
        assertNull(again.getFragmentManager().findFragmentByTag("tipDialog"));
    }

    /** H4: a mandatory update has no "later"; "update" hands the apk url to the DownloadManager. */
    @Test
    public void mandatoryUpdateDownloadsTheApk() {
        host.server.setLatestVersion(99, true);
        MainActivity main = Start.launch(host);
        DialogFragment dialog = (DialogFragment) main.getFragmentManager().findFragmentByTag("tipDialog");
        assertFalse(dialogTexts(dialog).contains("下次再说"));
        tap(dialog.getDialog().getWindow().getDecorView(), "立即更新");

        Context app = RuntimeEnvironment.getApplication();
        // The download id is read back from the settings preferences. -1 is only the fallback if
        // nothing was stored.
        long id = app.getSharedPreferences("gameshow_settings", Context.MODE_PRIVATE).getLong("download_id", -1);
        DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        // The shadow DownloadManager keeps the enqueued request under that id, and its uri must be
        // the apk on the stub server.
        assertEquals(host.server.getBaseUrl() + "/files/gameshow.apk", shadowOf(request).getUri().toString());
    }

    /** H5: settings icon; "not logged in" opens login; after login the avatar shows and opens the own profile. */
    @Test
    public void headerOpensSettingsLoginAndOwnProfile() {
        // The controller is kept so the activity can be paused and resumed after the login below.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.header_right_img).performClick();
        started(SettingActivity.class);
        main.findViewById(R.id.user_not_login).performClick();
        // Opened from the header, the login intent carries From set to 1.
        assertEquals(1, started(LoginActivity.class).getIntExtra("From", 0));

        login(host, "gamer", "123456");
        // Pausing and resuming gives the header its chance to pick up the new login.
        controller.pause().resume();
        ImageView avatar = (ImageView) main.findViewById(R.id.header_login_img);
        // Waits for a bitmap whose resource id reads -1, which Robolectric reports for a drawable
        // not created from the app's resources, so a loaded avatar is being shown.
        host.idleUntil("the avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
                && shadowOf(avatar.getDrawable()).getCreatedFromResId() == -1);
        assertEquals(View.GONE, main.findViewById(R.id.user_not_login).getVisibility());
        avatar.performClick();
        // The avatar opens the own profile with uid 1001, the logged-in account.
        assertEquals(1001, started(PlayerInfoActivity.class).getIntExtra("uid", 0));
    }

    /** H6: the first back only warns; a second within 2 s finishes and exits (status 0). */
    @Test
    public void backTwiceLeavesTheApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a toast, and the activity stays open.
        main.dispatchKeyEvent(back);
        host.settle(50);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        assertFalse(main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // The replacement allows every permission, so restoring the old manager in finally still
        // works. It turns any exit call into a SecurityException that carries the exit status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.dispatchKeyEvent(back);
            // Reaching this line means the second back press never tried to exit.
            throw new AssertionError("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally so later tests run without this manager.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }
}
