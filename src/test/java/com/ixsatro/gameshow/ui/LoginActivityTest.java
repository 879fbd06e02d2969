/*
 * Walks the login screen from the home header through each rejected attempt to a successful login
 * against the stub server that Host runs. The login intent captured from the home screen is used
 * twice: to build LoginActivity, and at the end to hand the result back to the home screen so it
 * hides its not-logged-in view. toastOnTap taps the login button and returns the toast text each
 * attempt produces.
 */
package com.ixsatro.gameshow.ui;

import static com.ixsatro.gameshow.Taps.started;
import static com.ixsatro.gameshow.Taps.toastOnTap;
import static com.ixsatro.gameshow.Taps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowApp;
import com.ixsatro.gameshow.config.Constants;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.host.Start;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.minecraft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A1: from the home header; empty fields, 1029, 1102 and no network each answered, then logged in. */
    @Test
    public void logInFromTheHomeHeader() {
        MainActivity main = Start.launch(host);
        main.findViewById(R.id.user_not_login).performClick();
        // started returns the intent the home screen fired. Robolectric does not launch it, so the
        // activity is built from it by hand.
        Intent intent = started(LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();

        assertEquals(login.getString(R.string.name_or_pwd_can_not_be_empty), toastOnTap(host, login, R.id.loginBt));
        type(login, R.id.accountTv, "gamer");
        type(login, R.id.passwordTv, "wrong1");
        assertEquals(login.getString(R.string.account_and_pw_not_exist), toastOnTap(host, login, R.id.loginBt));
        type(login, R.id.accountTv, "13800000004");
        type(login, R.id.passwordTv, "123456");
        assertEquals("你的账号已被禁用，可通过官方微信与我们联系", toastOnTap(host, login, R.id.loginBt));
        String base = Constants.HOST;
        // Pointing the shared host constant at a closed port makes the next attempt fail to
        // connect. It is put back before the last tap so that login reaches the stub server.
        Constants.HOST = "http://127.0.0.1:1"; // nothing listens there
        type(login, R.id.accountTv, "gamer");
        assertEquals(login.getString(R.string.not_active_network), toastOnTap(host, login, R.id.loginBt));
        Constants.HOST = base;
        // None of the failed attempts may leave a user set.
        assertNull(Controller.getInstance(login).getUser());

        // The account field was just retyped, and the password field still holds 123456 from the
        // disabled-account attempt, so this tap logs in as uid 1001.
        login.findViewById(R.id.loginBt).performClick();
        host.idleUntil("the login to close", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        User user = Controller.getInstance(login).getUser();
        assertEquals(1001, user.getUid());
        User stored = GameShowApp.getInstance().getSavedUser();
        assertEquals("gamer", stored.getUsername());
        assertEquals("", stored.getUserpwd()); // no password is kept on the device
        assertEquals("方块达人", stored.getNick());

        // Passing RESULT_OK back with the same login intent lets the home screen update its
        // header.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(View.GONE, main.findViewById(R.id.user_not_login).getVisibility());
    }
}
