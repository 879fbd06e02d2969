package com.ixsatro.gameshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** What a person does on the app's screens, and following the screens the app starts (test helpers). */
public final class Taps {
    private Taps() {
    }

    /** Sends the app's own login request for user and waits for the answer; a success is stored as the app does. */
    public static UserResult loginAnswer(Host host, User user) {
        AtomicReference<UserResult> answer = new AtomicReference<>();
        new Request(RuntimeEnvironment.getApplication(), false).login(user, answer::set);
        host.idleUntil("the login", () -> answer.get() != null);
        return answer.get();
    }

    /** Logs in name (a mobile number or user name) as the login screen does; it must succeed. */
    public static User login(Host host, String name, String password) {
        User user = new User();
        user.setUsername(name);
        user.setUserpwd(password);
        UserResult answer = loginAnswer(host, user);
        assertTrue("login " + name + ": " + answer.getResult_code(), answer.isSuccess());
        return answer.getUser();
    }

    public static void wifi() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The view under root showing exactly text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the text: the click goes to the text or the nearest parent that takes clicks. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + Host.texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The last toast, once the posted ones are shown. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view, then returns the next toast's text. */
    public static String toastOnTap(Host host, Activity a, int id) {
        int before = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        host.idleUntil("a toast", () -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the first link (ClickableSpan) of a text. */
    public static void tapLink(TextView view) {
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
    }

    /** The intent of the next screen the app started, which must be type. */
    public static Intent started(Class<? extends Activity> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the next screen the app started, which must be type, as Android would. */
    public static <T extends Activity> T next(Class<T> type) {
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first list under root. */
    public static ListView list(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = list(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Rows besides the list's headers and footers. */
    public static int rows(ListView list) {
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The list position of the first row that shows text, or -1. */
    public static int position(ListView list, String text) {
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    /** A new view of the first row that shows text (or null), as the list's adapter draws it. */
    public static View row(ListView list, String text) {
        int i = position(list, text);
        return i < 0 ? null : list.getAdapter().getView(i, null, list);
    }

    /** Scrolls to the last row, where the list asks for its next page. */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
    }

    /** Pages the list to its end: the rows grow to each count in turn, then it says there is no more. */
    public static void pageToEnd(Host host, ListView list, int... counts) {
        for (int count : counts) {
            scrollToEnd(list);
            host.idleUntil(count + " rows", () -> rows(list) == count);
        }
        scrollToEnd(list);
        host.idleUntil("no more data", () -> "没有更多数据了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(counts[counts.length - 1], rows(list));
    }

    /** Drags the list down from its top and lets go (pull-to-refresh). */
    public static void pullDown(View view) {
        drag(view, 100, 10, 100, 500);
    }

    /** A finger from (x0, y0) to (x1, y1), past the touch slop at once, then lifted. */
    public static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        float dx = Math.signum(x1 - x0) * 50, dy = Math.signum(y1 - y0) * 50;
        float[][] moves = {{MotionEvent.ACTION_DOWN, x0, y0}, {MotionEvent.ACTION_MOVE, x0 + dx, y0 + dy},
                {MotionEvent.ACTION_MOVE, x1, y1}, {MotionEvent.ACTION_UP, x1, y1}};
        for (float[] m : moves) {
            MotionEvent e = MotionEvent.obtain(t, t, (int) m[0], m[1], m[2], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Every text under view, shown or not (for rows an adapter builds). */
    private static List<String> allTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(allTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts of the list's rows, built by its adapter. */
    public static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            texts.addAll(allTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }
}
