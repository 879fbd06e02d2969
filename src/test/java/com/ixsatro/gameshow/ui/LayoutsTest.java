/*
 * Opens every screen of the app and checks that each view field its code fills from findViewById
 * holds a view. Start.launch opens the main screen; the others are started from a bare Activity
 * with the app's own active methods or intents, then built in turn from the intents that the
 * shadow recorded. check() looks at the screen and walks every view under its decor view. For
 * each, checkFields reads the source of the object's app classes, finds the names assigned from
 * findViewById with LOOKUP, and lists those View fields that are still null. The test asserts
 * there were 16 screens and that no field is missing.
 */
package com.ixsatro.gameshow.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.host.Start;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.minecraft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every screen's layout holds the views its code looks up: each screen is opened the way the app
 * opens it (its own onCreate runs every findViewById and cast), and afterwards every field that the
 * screen or one of its views assigns from findViewById holds a view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp") // tall enough for every feed row to be laid out
public class LayoutsTest {
    /**
     * Captures the name on the left of an assignment from findViewById, with an optional cast and
     * receiver: "title = (TextView) view.findViewById(" gives "title".
     */
    private static final Pattern LOOKUP = Pattern.compile("(\\w+)\\s*=\\s*(?:\\([\\w.]+\\)\\s*)?(?:\\w+\\.)?findViewById\\(");
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void everyScreenFindsTheViewsItLooksUp() throws Exception {
        List<String> missing = new ArrayList<>();
        check(Start.launch(host), missing); // with the feed rows and the banner
        // A bare Activity records the intents the screens' active methods start, without opening
        // them.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Video reprint = new Video();
        // Sets a reprint id so ForwordInfoActivity has a reprint to open.
        reprint.setRid(1);
        LoginActivity.active(from);
        from.startActivity(new Intent(from, RegisterActivity.class));
        from.startActivity(new Intent(from, ResetPassWordActivity.class));
        RegisteSMSCodeActivity.active(from, "13800000009", "abc123", 1);
        SettingNewPwActivity.active(from, "13800000001");
        PerfectInforActivity.active(from);
        PlayerInfoActivity.active(from, 1001);
        SettingActivity.active(from);
        HotVideoActivity.active(from, 0, "RecommendTopVideo", "week", "");
        SquareVideoActivity.active(from);
        HotAnchorListActivity.active(from);
        from.startActivity(new Intent(from, ForumActivity.class).putExtra(ForumActivity.EXTRA_URL, host.server.getBaseUrl()));
        VideoInforActivity.active(from, 1);
        ForwordInfoActivity.active(from, reprint);
        ReportActivity.active(from, 1, 0);
        // Starts at 1 for the main screen; each recorded intent adds one screen.
        int screens = 1;
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; screens++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen;
            try {
                screen = Robolectric.buildActivity(cls, intent).setup().get();
            } catch (RuntimeException e) {
                throw new AssertionError(cls.getSimpleName() + " does not open", e);
            }
            if (screen instanceof VideoInforActivity) {
                // Opens the header menu so the views it creates are checked too.
                screen.findViewById(R.id.video_header_right_img).performClick(); // the header menu
            }
            check(screen, missing);
        }
        // 16 is the main screen plus the 15 screens started above; a screen that starts a second
        // one, or none, changes the count.
        assertEquals(16, screens);
        assertEquals("[]", missing.toString());
    }

    private static void check(Activity screen, List<String> missing) throws Exception {
        checkFields(screen, missing);
        walk(screen.getWindow().getDecorView(), missing);
    }

    private static void walk(View view, List<String> missing) throws Exception {
        checkFields(view, missing);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(((ViewGroup) view).getChildAt(i), missing);
            }
        }
    }

    /** The fields o's classes assign from findViewById (read from their source) must not be null. */
    private static void checkFields(Object o, List<String> missing) throws Exception {
        // Walks up from the object's class while classes are in the app's packages, so framework
        // superclasses are not read.
        for (Class<?> c = o.getClass(); c.getName().startsWith("com.ixsatro."); c = c.getSuperclass()) {
            // A nested class is declared in its outer class's file, so "$" and what follows is
            // dropped before the name becomes a path.
            String top = c.getName().replaceAll("\\$.*", "").replace('.', '/');
            // The path is relative to the working directory, which must be the module holding
            // src/main/java.
            String source = new String(Files.readAllBytes(Paths.get("src/main/java", top + ".java")), StandardCharsets.UTF_8);
            for (Matcher m = LOOKUP.matcher(source); m.find(); ) {
                Field field = field(c, m.group(1));
                // The same class can appear many times in one screen's views; each missing field
                // is listed only once.
                if (field != null && field.get(o) == null && !missing.contains(c.getSimpleName() + "." + m.group(1))) {
                    missing.add(c.getSimpleName() + "." + m.group(1));
                }
            }
        }
    }

    private static Field field(Class<?> c, String name) {
        try {
            Field field = c.getDeclaredField(name);
            field.setAccessible(true);
            // Only fields of a View type count; a name that matches something else gives null and
            // is skipped.
            return View.class.isAssignableFrom(field.getType()) ? field : null;
        } catch (NoSuchFieldException e) {
            return null; // a local variable
        }
    }
}
