/*
 * Checks phone binding on the SMS code screen for a logged-in user, opened through its static
 * active helper from a settings screen. A number that belongs to another account is refused with
 * the 1030 message. A free number gets a code that the stub server records, and the test types
 * that code back before confirming. The bind then returns to settings, stores the number on the
 * saved user, and lets the same account log in with the new number and password.
 */
package com.ixsatro.gameshow.ui;

import static com.ixsatro.gameshow.Taps.login;
import static com.ixsatro.gameshow.Taps.next;
import static com.ixsatro.gameshow.Taps.started;
import static com.ixsatro.gameshow.Taps.toastOnTap;
import static com.ixsatro.gameshow.Taps.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixsatro.gameshow.GameShowApp;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.minecraft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisteSMSCodeActivityTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Opened from settings (where a bind returns to), as no screen of the tree opens it yet. */
    private RegisteSMSCodeActivity open(String phone, String password, int type) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        RegisteSMSCodeActivity.active(settings, phone, password, type);
        // next takes the activity the helper just started.
        RegisteSMSCodeActivity sms = next(RegisteSMSCodeActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the resend unlocks
        return sms;
    }

    /** A5: binding a number of another account is refused (type 2); type 3 binds one with a password. */
    @Test
    public void bindAPhone() {
        login(host, "mango", "mango88");
        RegisteSMSCodeActivity taken = open("13800000001", "", 2);
        // toastOnTap returns the toast raised by asking for a code.
        assertEquals(taken.getString(R.string.code_1030), toastOnTap(host, taken, R.id.re_get_code));

        RegisteSMSCodeActivity bind = open("13700000003", "bind333", 3);
        bind.findViewById(R.id.re_get_code).performClick();
        // The code is read from the stub server rather than from any message on the device.
        host.idleUntil("the code", () -> host.server.lastCode("13700000003") != null);
        type(bind, R.id.codeEt, host.server.lastCode("13700000003"));
        bind.findViewById(R.id.sureBt).performClick();
        host.idleUntil("the bind", bind::isFinishing);
        Intent settings = started(SettingActivity.class);
        // Masking with the flag checks that bit alone, whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, settings.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals("13700000003", GameShowApp.getInstance().getSavedUser().getMobile());
        // The new number and password log in to uid 1003, the same account that made the bind.
        assertEquals(1003, login(host, "13700000003", "bind333").getUid());
    }
}
