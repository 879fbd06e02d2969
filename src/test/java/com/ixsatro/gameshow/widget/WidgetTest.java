/*
 * Checks the shared UI widgets one by one inside a plain Activity, without a server. The tests
 * push time forward with idle, which moves the main looper's simulated clock, so any delays in the
 * widgets run at once and the tests can assert when callbacks fire. Texts are found with
 * Host.texts, which collects shown, non-empty texts in screen order, or with find, which also
 * returns the matching view so that it can be clicked.
 */
package com.ixsatro.gameshow.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.model.HotCategorys;
import com.ixsatro.minecraft.R;
import com.lee.pullrefresh.ui.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The UI base widgets the screens are built from. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void refreshableListViewRefreshesAndStopsPagingWithoutMoreData() {
        RefreshableListView view = new RefreshableListView(activity);
        activity.setContentView(view);
        view.setup();
        List<String> calls = new ArrayList<>();
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
                calls.add("down");
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
                calls.add("up");
            }
        });
        view.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Collections.nCopies(40, "row")));
        ListView list = view.getRefreshableView();

        // The second argument holds back the pull-down callback: there is nothing after 100 ms and
        // "down" appears by 250 ms.
        view.doPullRefreshing(true, 200);
        idle(100);
        assertEquals("[]", calls.toString());
        idle(150);
        assertEquals("[down]", calls.toString());
        // Ends the pull-down so that the paging that follows can start.
        view.loadFinished();

        list.setSelection(39); // the end of the page comes into view: the next page is asked for
        idle(50);
        assertEquals("[down, up]", calls.toString());
        // With the page load ended and no more data, scrolling away and back to the last row must
        // not ask for another page, and the footer text shows instead.
        view.onPullUpRefreshComplete();
        view.setHasMoreData(false);
        list.setSelection(0);
        idle(50);
        list.setSelection(39);
        idle(50);
        assertEquals("[down, up]", calls.toString());
        assertTrue(Host.texts(view).toString(), Host.texts(view).contains("没有更多数据了"));
    }

    @Test
    public void ysxDialogFragmentShowsItsTextsAndRunsTheConfirmListener() {
        List<View> clicked = new ArrayList<>();
        new YSXDialogFragment.Builder(activity).setTitle("新版本").setContent("修复了一些问题")
                .setConfirmStr("立即更新").setCancelStr("下次再说").setConfirmListener(clicked::add)
                .create().show(activity.getFragmentManager(), "tipDialog");
        idle(10);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        // Title, content, cancel, then confirm, in the order they appear on screen.
        assertEquals("[新版本, 修复了一些问题, 下次再说, 立即更新]", Host.texts(root).toString());
        find(root, "立即更新").performClick();
        idle(10);
        assertEquals(1, clicked.size());
        // Confirming runs the listener once and also closes the dialog.
        assertFalse(dialog.isShowing());

        // as a plain dialog (the follow button's confirm) the listener gets the view it was made for
        View target = new View(activity);
        Dialog plain = new YSXDialogFragment.Builder(activity).setContent("确定要取消关注么？")
                .setConfirmListener(clicked::add).create().createDialog(activity, target, false);
        plain.show();
        find(plain.getWindow().getDecorView(), "确定").performClick();
        assertSame(target, clicked.get(1));
    }

    @Test
    public void commentLayoutRefusesEmptyAndOver280Units() {
        CommentLayout layout = new CommentLayout(activity);
        List<View> sent = new ArrayList<>();
        layout.setOnClickListener(sent::add);
        layout.showCommentDialog(CommentLayout.TYPE_COMMENT);
        View commit = layout.findViewById(R.id.comment_commit);
        TextView tips = (TextView) layout.findViewById(R.id.comment_tips);

        commit.performClick();
        idle(10);
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        // 141 × 2 = 282 units. The tips view shows the remaining units, 280 − 282 = −2.
        layout.getCommentEdit().setText(repeat("中", 141)); // 282 units: a Chinese character counts 2
        assertEquals("-2", tips.getText().toString());
        commit.performClick();
        idle(10);
        assertEquals("评论不能超过280个字符", ShadowToast.getTextOfLatestToast());
        // Neither refusal reaches the listener.
        assertTrue(sent.isEmpty());

        // 139 × 2 + 2 = 280 units, exactly the limit, so this text is accepted.
        layout.getCommentEdit().setText(repeat("中", 139) + "ab");
        commit.performClick();
        assertEquals(1, sent.size());
        // The listener receives the layout itself, not the commit button.
        assertSame(layout, sent.get(0));
    }

    @Test
    public void headerGridTellsItsItemListener() {
        RefreshableHeaderGridView grid = new RefreshableHeaderGridView(activity);
        grid.setup();
        List<Integer> taps = new ArrayList<>();
        grid.setOnItemClickListener((parent, view, position, id) -> taps.add(position));
        grid.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        // The click goes to the inner grid but reaches the listener that was set on the wrapper,
        // at position 1.
        grid.getRefreshableView().performItemClick(null, 1, 1);
        assertEquals("[1]", taps.toString());
    }

    /** A section with no list yet shows nothing, and is built by the first list that comes. */
    @Test
    public void hotSectionsWaitForAList() {
        HomeHotCommentaryViewLayout layout = new HomeHotCommentaryViewLayout(activity);
        activity.setContentView(layout);
        layout.setData(null);
        // Null data must not throw. The section stays empty until the list below arrives.
        layout.setHotCategorysData(null);
        layout.setHotCategorysData(new Gson().fromJson("[{\"id\": 7, \"name\": \"生存\"}]",
                new TypeToken<ArrayList<HotCategorys>>() { }.getType()));
        assertTrue(Host.texts(layout).toString(), Host.texts(layout).contains("生存"));
    }

    /** Long text after short gets its toggle back; the toggle's clicks reach the view's listener. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured for real, so the long text is cut off
    public void stretchTogglesLongTextAfterShortAndTellsItsListener() {
        TextViewStretch stretch = new TextViewStretch(activity);
        // A 300 px wide layout, so the long text wraps past the cut-off and needs the toggle.
        activity.setContentView(stretch, new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT));
        View toggle = stretch.findViewById(R.id.show_more);
        stretch.setText("短");
        idle(10);
        // Text that fits hides the toggle. The long text that follows must bring it back.
        assertEquals(View.GONE, toggle.getVisibility());
        stretch.setText(repeat("一句很长的签名", 20));
        idle(10);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        List<View> clicked = new ArrayList<>();
        stretch.setOnClickListener(clicked::add);
        toggle.performClick();
        // A click on the toggle is passed to the stretch view's own listener, with the stretch
        // view as the clicked view.
        assertEquals(Collections.singletonList(stretch), clicked);
    }

    private static String repeat(String s, int n) {
        return String.join("", Collections.nCopies(n, s));
    }

    private static void idle(long ms) {
        // Moves the main looper's simulated clock forward and runs what falls due. No real time
        // passes, unlike Host.idleUntil.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Searches depth first and returns the first TextView whose text matches exactly, or null if
     * there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
