/*
 * Starts the app through Start.launch and checks three things: the application is GameShowApp, the
 * SDK has initialized, and the seeded home feed shows. A second test sends a login with a wrong
 * password through Taps.loginAnswer and expects result code 1029 from the app's own encrypted
 * request.
 */
package com.ixsatro.gameshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZaldaTo.core.RecPlay;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.host.Start;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** S1: the launcher opens under GameShowApp, the SDK initializes and the seeded feed shows. */
    @Test
    public void startShowsTheHomeFeed() {
        MainActivity main = Start.launch(host);
        assertTrue(main.getApplication() instanceof GameShowApp);
        assertTrue(RecPlay.isInitialize());
        // Host.texts collects the texts under the decor view; the whole list is printed if an
        // assertion fails.
        List<String> texts = Host.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("人气解说"));
        assertTrue(texts.toString(), texts.contains("小明解说"));
        assertTrue(texts.toString(), texts.contains("热门分类"));
    }

    /** The server replacement reads the app's own encrypted envelope: a wrong password is 1029. */
    @Test
    public void loginWithAWrongPasswordAnswers1029() {
        // Only the password is wrong; the username is a seeded account that other tests log into.
        User user = new User();
        user.setUsername("13800000001");
        user.setUserpwd("wrong");
        assertEquals(1029, Taps.loginAnswer(host, user).getResult_code());
    }
}
