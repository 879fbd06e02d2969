/*
 * Checks what the start commands 221 and 114 leave behind by opening the video page for id 1. It
 * waits until the page shows its share text and switch 3 is stored, then checks the other switch.
 * downloadEntry opens the page's header menu and reads the visibility of the download-game entry.
 * The result of 114 shows up as a non-empty welcome file.
 */
package com.ixsatro.gameshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ZaldaTo.common.utils.PreferencesUtils;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.ui.VideoInforActivity;
import com.ixsatro.minecraft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** GameShowService's single commands, sent by the app's start (H9). */
@RunWith(RobolectricTestRunner.class)
public class GameShowServiceTest {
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

    /** The visibility of "download game" in the video page's menu. */
    private static int downloadEntry(VideoInforActivity video) {
        // The click must open the menu at once, because the entry is read from the latest popup
        // window that the shadow application recorded.
        video.findViewById(R.id.video_header_right_img).performClick();
        View entry = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tv_download_game);
        return entry.getVisibility();
    }

    /** H9: the start's 221 stores the module switches (3 shows "download game"); its 114 saves the welcome image. */
    @Test
    public void switchesAndWelcomeImageAreStored() {
        Intent intent = new Intent(app, VideoInforActivity.class).putExtra("id", 1);
        VideoInforActivity video = Robolectric.buildActivity(VideoInforActivity.class, intent).setup().get();
        // The wait ends only when the page text and switch 3 are both present;
        // hot_game_module_switch is asserted afterwards.
        host.idleUntil("the video and the switches", () -> Host.texts(video.getWindow().getDecorView()).contains("分享  6")
                && PreferencesUtils.getInt(app, "module_switch_3") == 1);
        assertEquals(1, PreferencesUtils.getInt(app, "hot_game_module_switch"));
        assertEquals(View.VISIBLE, downloadEntry(video));

        File welcome = new File(app.getFilesDir(), "welcome");
        // The welcome image arrives in the files dir later, so its length is polled.
        host.idleUntil("the welcome image", () -> welcome.length() > 0);
        assertTrue(welcome.length() > 0);
    }
}
