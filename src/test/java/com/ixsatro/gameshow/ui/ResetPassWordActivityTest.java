/*
 * Walks the forgot-password flow: the login screen opens the reset screen, which sends an SMS code
 * and checks its length, then the new-password screen sets the password and returns to login. The
 * code is read from the host's server through lastCode. The final logins prove the change took
 * effect on the server: the old password is refused and the new one logs in uid 1003.
 */
package com.ixsatro.gameshow.ui;

import static com.ixsatro.gameshow.Taps.next;
import static com.ixsatro.gameshow.Taps.toastOnTap;
import static com.ixsatro.gameshow.Taps.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.minecraft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResetPassWordActivityTest {
    /**
     * An account on the host's server whose password is mango88 before the reset.
     */
    private static final String PHONE = "13800000003";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A3: forgot password: SMS code checked, new password set; the old one no longer logs in, the new one does. */
    @Test
    public void resetThePasswordWithAnSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgetPassWordTv).performClick();
        ResetPassWordActivity reset = next(ResetPassWordActivity.class);
        type(reset, R.id.phoneEt, PHONE);
        // The code must be requested here before lastCode is read below; the toast confirms it was
        // sent.
        assertEquals(reset.getString(R.string.sms_code_sent), toastOnTap(host, reset, R.id.get_code_tv));
        type(reset, R.id.codeEt, "123");
        // Three digits fail the length check with a toast.
        assertEquals(reset.getString(R.string.sms_code_length_err), toastOnTap(host, reset, R.id.nextBt));
        type(reset, R.id.codeEt, host.server.lastCode(PHONE));
        reset.findViewById(R.id.nextBt).performClick();
        // The next screen starts only after the server accepts the code, so the test waits for a
        // queued start.
        host.idleUntil("the new password screen", () -> shadowOf(reset).peekNextStartedActivity() != null);
        SettingNewPwActivity newPw = next(SettingNewPwActivity.class);

        type(newPw, R.id.new_pw_edit, "fresh2024");
        type(newPw, R.id.again_input_new_pw_edit, "fresh2024");
        assertEquals("重置密码成功!", toastOnTap(host, newPw, R.id.confirmBt));
        // Success toasts and returns to the login screen, where both the old and the new password
        // are tried.
        LoginActivity again = next(LoginActivity.class);
        type(again, R.id.accountTv, PHONE);
        type(again, R.id.passwordTv, "mango88");
        assertEquals(again.getString(R.string.account_and_pw_not_exist), toastOnTap(host, again, R.id.loginBt));
        type(again, R.id.passwordTv, "fresh2024");
        again.findViewById(R.id.loginBt).performClick();
        // A good login finishes the login screen.
        host.idleUntil("the login", again::isFinishing);
        assertEquals(1003, Controller.getInstance(again).getUser().getUid());
    }
}
