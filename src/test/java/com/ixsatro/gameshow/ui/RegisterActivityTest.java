/*
 * Drives registration end to end under Robolectric, against a host started for this test alone:
 * login screen, then the register screen, then the SMS-code screen, then the profile screen. The
 * host's server exposes the codes it sent through lastCode, so the test can type a wrong code
 * first and then the right one. The main looper is advanced by hand to run the resend countdown.
 * Once the account exists, the test reads the logged-in user from Controller and the saved user
 * from GameShowApp.
 */
package com.ixsatro.gameshow.ui;

import static com.ixsatro.gameshow.Taps.next;
import static com.ixsatro.gameshow.Taps.started;
import static com.ixsatro.gameshow.Taps.toastOnTap;
import static com.ixsatro.gameshow.Taps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowApp;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.minecraft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Typed on the register screen, then used as the key for host.server.lastCode and compared
     * with the saved username at the end.
     */
    private static final String PHONE = "13900000009";
    private Host host;

    @Before
    public void setUp() throws Exception {
        // Started before each test and stopped in tearDown, so every test runs against its own
        // host.
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A2: register from the login screen: code sent, resent (is_reg 1), a wrong code refused, account made. */
    @Test
    public void registerWithAnSmsCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registerTv).performClick();
        RegisterActivity register = next(RegisterActivity.class);
        type(register, R.id.phoneEt, PHONE);
        type(register, R.id.passwordEt, "abc12");
        // Five characters get the length error from toastOnTap; the six-character password below
        // passes.
        assertEquals(register.getString(R.string.pw_length_err), toastOnTap(host, register, R.id.nextBt));
        type(register, R.id.passwordEt, "abc123");
        register.findViewById(R.id.nextBt).performClick();
        // The code screen starts only after the server answers, so the test idles until a start is
        // queued instead of checking right after the click.
        host.idleUntil("the code screen", () -> shadowOf(register).peekNextStartedActivity() != null);
        RegisteSMSCodeActivity sms = next(RegisteSMSCodeActivity.class);

        View resend = sms.findViewById(R.id.re_get_code);
        // The resend link is unclickable while the countdown runs; 61 seconds of main-looper time
        // carries it past the end.
        assertFalse(resend.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isClickable());
        String first = host.server.lastCode(PHONE);
        resend.performClick();
        // a new code is a new String even when its digits repeat
        host.idleUntil("a new code", () -> host.server.lastCode(PHONE) != first);
        String code = host.server.lastCode(PHONE);

        // Builds a code that is surely wrong from the right one: add one, wrap at 10000, pad to
        // four digits, so 0427 becomes 0428 and 9999 becomes 0000.
        type(sms, R.id.codeEt, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        assertEquals(sms.getString(R.string.code_1056), toastOnTap(host, sms, R.id.sureBt));
        type(sms, R.id.codeEt, code);
        sms.findViewById(R.id.sureBt).performClick();
        // The right code finishes the SMS screen and starts the profile screen with is_reg equal
        // to PerfectInforActivity.IS_REG.
        host.idleUntil("the profile screen", sms::isFinishing);
        Intent perfect = started(PerfectInforActivity.class);
        assertEquals(PerfectInforActivity.IS_REG, perfect.getIntExtra("is_reg", 0));
        User user = Controller.getInstance(sms).getUser();
        // The new account gets a uid above 1004 and is flagged with need_update_info "1" to fill
        // in its profile.
        assertTrue(user.getUid() > 1004);
        assertEquals("1", user.getNeed_update_info());
        assertEquals(PHONE, GameShowApp.getInstance().getSavedUser().getUsername());
        assertEquals("", GameShowApp.getInstance().getSavedUser().getUserpwd()); // no password kept
    }
}
