package com.ixsatro.gameshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ixsatro.gameshow.GameShowApp;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.model.User;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** Steps the account tests share: follow a started screen, type, tap, read the toast. */
final class AcctSteps {
    private AcctSteps() {
    }

    /** The intent from last started, checked to open type. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen from last started, as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps the view, then returns the next toast's text. */
    static String toastOnTap(Host host, Activity a, int id) {
        int before = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        host.idleUntil("a toast", () -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast().toString();
    }

    /** Logs in through the app's Request, which stores the user as LoginActivity does. */
    static User login(Host host, String name, String pwd) {
        User user = new User();
        user.setUsername(name);
        user.setUserpwd(pwd);
        AtomicReference<UserResult> answer = new AtomicReference<>();
        new Request(GameShowApp.getInstance(), false).login(user, new ResultCallback<UserResult>() {
            @Override
            public void onCallback(UserResult result) {
                answer.set(result);
            }
        });
        host.idleUntil("the login", () -> answer.get() != null);
        return answer.get().isSuccess() ? answer.get().getUser() : null;
    }
}
