// Stands in for the phone around the app under Robolectric (not part of the app): a fresh process
// for each run, external storage mounted, the services the app starts are created and handed their
// intents as Android would, the app's settings point at the API server replacement on this machine,
// and the main looper runs.
package com.ixsatro.gameshow.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ZaldaTo.core.RecPlay;
import com.ixsatro.gameshow.server.ApiServer;

import org.acra.ACRA;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

public class Host {
    public final ApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;

    /** Starts the server replacement and points the app at it; call after Application.onCreate. */
    public static Host start() throws IOException {
        return new Host(new ApiServer().start());
    }

    /** The singletons a new process would not have yet (Robolectric keeps statics between tests). */
    private static final String[][] SINGLETONS = {
            {"com.ixsatro.gameshow.Controller", "sInstance"},
            {"com.ixsatro.gameshow.db.DBOpenHelper", "sInstance"},
            {"com.ixsatro.gameshow.http.GameShowRequest", "cookieStore"},
            {"com.ixsatro.gameshow.view.CommentTextView", "sRequest"},
            {"com.ZaldaTo.core.RecPlay", "isInitialize"},
            {"com.ZaldaTo.core.RecPlay", "recplayUI"},
            {"com.ZaldaTo.core.RecPlay", "autoRecordNum"},
            {"com.ZaldaTo.core.RecordManager", "manager"},
            {"com.ZaldaTo.core.Authorizer", "authorizer"},
            {"com.ZaldaTo.core.IShare", "mShare"},
            {"com.ZaldaTo.core.SdkDbManager", "sInstance"},
            {"com.ZaldaTo.share.ShareManager", "manager"},
            {"com.dordero.core.RecorderUI", "sTracked"},
    };

    private Host(ApiServer server) {
        this.server = server;
        try {
            for (String[] singleton : SINGLETONS) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? Boolean.FALSE : field.getType() == int.class ? (Object) 0 : null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // ACRA would System.exit the test JVM on an exception in a background thread
        ACRA.getErrorReporter().setEnabled(false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the SDK's default folder, on this run's storage as a new process would find it
        RecPlay.DEFAULT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ixsatro/";
        String base = server.getBaseUrl();
        com.ZaldaTo.common.Constants.API_HOST = base;
        com.ZaldaTo.common.Constants.WAP_HOST = base;
        com.ZaldaTo.common.Constants.SHARE_HOST = base;
        com.ixsatro.gameshow.config.Constants.HOST = base;
        // the server's video, as MediaPlayer decodes it on a device: its length from the file, ready in 100 ms
        File video = new File(System.getProperty("user.dir"), "stubs/server/files/demo.mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + "/files/demo.mp4"),
                new ShadowMediaPlayer.MediaInfo(mp4DurationMs(video), 100));
    }

    /** The length in the file's movie header (mvhd), in ms. */
    private static int mp4DurationMs(File file) {
        try {
            byte[] data = Files.readAllBytes(file.toPath());
            int i = new String(data, StandardCharsets.ISO_8859_1).indexOf("mvhd");
            ByteBuffer b = ByteBuffer.wrap(data);
            boolean v1 = data[i + 4] == 1;
            long scale = b.getInt(i + (v1 ? 24 : 16)) & 0xffffffffL;
            long length = v1 ? b.getLong(i + 28) : b.getInt(i + 20) & 0xffffffffL;
            return (int) (length * 1000 / scale);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands started services their intents, then runs the main looper 10 ms on. */
    public void idle() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            startService(intent);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> service = services.get(name);
        try {
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, service);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    /** Idles until cond holds; fails after 20 s of real time. */
    public void idleUntil(String what, BooleanSupplier cond) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets what is under way (images, callbacks) arrive for about ms of real time. */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        idleUntil("settle", () -> System.currentTimeMillis() >= end);
    }

    public void stop() {
        RecPlay.release(app);
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        server.stop();
    }

    /** The texts a person sees under root, in screen order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
