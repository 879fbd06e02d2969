/*
 * Drives the recording SDK through the static RecPlay entry points under Robolectric, with a fresh
 * Host started before each test and stopped after it. Most tests call RecPlay.initialize first.
 * They then make videos with the shared record helper, which also sets the ShadowAudioRecord
 * source, and read the results back through RecPlay.Recorder, RecPlay.Sharer, the metadata map and
 * the files themselves. Video ids are checked against the MD5 of the file's bytes from the md5
 * helpers. listen turns listener events into short strings so that their order can be asserted.
 * record and md5 are public static because the publishing tests import them.
 */
package com.ZaldaTo.core;

import static com.ixsatro.gameshow.Taps.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.ZaldaTo.common.Metadata;
import com.ZaldaTo.common.MetadataMap;
import com.ZaldaTo.common.User;
import com.ZaldaTo.share.SdkShareV2Manager;
import com.dordero.core.HostMicrophone;
import com.ixsatro.gameshow.AppAuth;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.host.Start;
import com.ixsatro.gameshow.ui.MainActivity;
import com.ixsatro.gameshow.ui.RegisterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The recording SDK's jobs R1-R3 and R5-R7 through RecPlay, as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class RecPlayTest {
    /**
     * A new instance for each test; waits go through idleUntil with a label and a condition, and
     * the assertions after each wait rely on that condition having become true.
     */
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

    /** R1: initialize copies the configs, builds the plug-ins and adds an mp4 found in the video folder. */
    @Test
    public void initializeSyncsTheVideoFolder() throws Exception {
        // The file is in DEFAULT_PATH plus the package name before initialize runs, so only the
        // folder scan can add it; its id must then equal the MD5 of these bytes.
        File old = new File(RecPlay.DEFAULT_PATH + app.getPackageName(), "old.mp4");
        old.getParentFile().mkdirs();
        Files.write(old.toPath(), "an older recording".getBytes("UTF-8"));
        assertTrue(RecPlay.initialize(app));
        assertTrue(new File(app.getFilesDir(), "plugin_config.properties").isFile());
        assertTrue(new File(app.getFilesDir(), "recorder_config.properties").isFile());
        assertTrue(RecPlay.getAuthorizer() instanceof AppAuth);
        assertTrue(RecPlay.getIShare() instanceof SdkShareV2Manager);
        // The scan finishes after initialize has returned, so the id is polled until it is
        // non-null before it is compared.
        host.idleUntil("the folder scan", () -> RecPlay.Sharer.getVideoId(old.getPath()) != null);
        assertEquals(md5(old), RecPlay.Sharer.getVideoId(old.getPath()));
        RecPlay.release(app);
        assertFalse(RecPlay.isInitialize());
        assertNull(RecPlay.getIShare());
    }

    /** R2: start, pause, resume, stop give an mp4 and tell the listener; a limit of 1 deletes the oldest. */
    @Test
    public void recordingGivesAnMp4AndKeepsTheLimit() throws Exception {
        // The limit is set before initialize; with 1, recording the second file below must delete
        // the first one and drop its id, while the second keeps an id equal to its MD5.
        RecPlay.setKeepAutoRecVideoCount(1);
        assertTrue(RecPlay.initialize(app));
        List<String> heard = listen();
        // This recording is paused and resumed, yet the listener hears only a warning, a start and
        // a stop, so pausing and resuming send no listener events.
        String first = record(host, null, true);
        // The message argument prints the path if the check fails; with a null path the SDK names
        // the file itself, in its video dir, with the literal prefix.
        assertTrue(first, first.startsWith(RecPlay.getVideoDir() + "/游戏视频") && first.endsWith(".mp4"));
        assertEquals(Arrays.asList("warning 1", "started", "stopped"), heard);
        // Metadata is found by package name and then by the file's MD5; its first entry is the
        // level key that record sets.
        List<Metadata> metadata = MetadataMap.getMap(app.getPackageName()).get(md5(new File(first)));
        assertEquals("level", metadata.get(0).getKey());
        String second = record(host, RecPlay.getVideoDir() + "/second.mp4", false);
        assertFalse(new File(first).exists());
        assertNull(RecPlay.Sharer.getVideoId(first));
        assertEquals(md5(new File(second)), RecPlay.Sharer.getVideoId(second));
    }

    /** R3: the push url needs a signed-in anchor; with it the engine goes live and getType() is 1. */
    @Test
    public void liveFetchesThePushToken() {
        assertTrue(RecPlay.initialize(app));
        List<String> heard = listen();
        // Without a signed-in user startLive still returns true; the refusal only comes later,
        // through the listener, as error 9.
        assertTrue(RecPlay.Recorder.startLive(0));
        host.idleUntil("the refusal", () -> heard.contains("failed 9"));
        login(host, "13800000001", "123456");
        assertTrue(RecPlay.Recorder.startLive(0));
        host.idleUntil("the live", () -> heard.contains("started"));
        assertTrue(RecPlay.Recorder.isRecording());
        // getType reads 1 while live and 0 once stopped, and a live session adds nothing to the
        // video list.
        assertEquals(1, RecPlay.Recorder.getType());
        assertTrue(RecPlay.Recorder.stopRecording());
        assertEquals(0, RecPlay.Recorder.getType());
        assertTrue(RecPlay.Sharer.getVideoList().isEmpty());
    }

    /** R5: the query calls return the recorded video. */
    @Test
    public void queriesReturnTheRecordedVideo() throws Exception {
        assertTrue(RecPlay.initialize(app));
        String path = record(host, null, false);
        String id = md5(new File(path));
        assertEquals(id, RecPlay.Sharer.getVideoId(path));
        assertEquals(path, RecPlay.Recorder.getLastRecordingFile());
        assertEquals(path, RecPlay.Sharer.getLastVideo().getVideoUrl());
        assertEquals(new File(path).length(), RecPlay.Sharer.getVideoInfo(id).getVideoSize());
        // -1 is the status of a recorded video that has never been published.
        assertEquals(-1, RecPlay.Sharer.getVideoStatus(id));
        assertEquals(1, RecPlay.Sharer.getVideoList().size());
    }

    /** R2, R5: an app whose label is a literal string names the recording by it; a scan the media store has no row for keeps the row. */
    @Test
    public void literalLabelNamesTheRecording() throws Exception {
        // With labelRes 0 the label comes from nonLocalizedLabel, so the file name must start with
        // that literal string.
        app.getApplicationInfo().labelRes = 0;
        app.getApplicationInfo().nonLocalizedLabel = "录屏";
        assertTrue(RecPlay.initialize(app));
        String path = record(host, null, false);
        assertTrue(path, new File(path).getName().startsWith("录屏"));
        // The video must keep its id after this scan callback, so a path the media store has no
        // row for does not remove the entry.
        RecPlay.onScanComplete(path);
        assertEquals(md5(new File(path)), RecPlay.Sharer.getVideoId(path));
    }

    /** R6: showToolBar shows the record button, every screen resume reaches the UI plug-in, a pause pauses. */
    @Test
    public void screenResumeReachesTheUiPlugIn() {
        // Starting the app initializes the SDK, so this test never calls initialize; the button
        // stays absent until showToolBar runs.
        MainActivity main = Start.launch(host);
        assertNull(button(main));
        RecPlay.showToolBar(main);
        host.idleUntil("the record button", () -> button(main) != null);
        button(main).performClick();
        assertTrue(RecPlay.Recorder.isRecording());
        ActivityController<RegisterActivity> next = Robolectric.buildActivity(RegisterActivity.class).setup();
        host.idle();
        // A new screen created while recording shows the button again with the stop-recording
        // text, so each resume reaches the UI plug-in.
        assertEquals("停止录制", button(next.get()).getText().toString());
        // Pausing the screen pauses the recording and removes the button; resuming the screen
        // resumes the recording.
        next.pause();
        host.idle();
        assertTrue(RecPlay.Recorder.isPaused());
        assertNull(button(next.get()));
        next.resume();
        host.idle();
        assertFalse(RecPlay.Recorder.isPaused());
        // showUI with 0 hides the button on a resumed screen.
        RecPlay.showUI(next.get(), 0);
        host.idle();
        assertNull(button(next.get()));
        RecPlay.Recorder.stopRecording();
    }

    /** R6: a UI plug-in the config names but the app lacks leaves the screens resuming and pausing. */
    @Test
    public void missingUiPlugInLeavesScreensRunning() throws Exception {
        assertTrue(RecPlay.initialize(app));
        File config = new File(app.getFilesDir(), "plugin_config.properties");
        String text = new String(Files.readAllBytes(config.toPath()), "UTF-8");
        // The edited config names a UI plug-in class that does not exist; the screen must still
        // pause and resume without failing, and no button may appear.
        Files.write(config.toPath(), text.replace("core.RecorderUI", "core.NoUI").getBytes("UTF-8"));
        ActivityController<RegisterActivity> screen = Robolectric.buildActivity(RegisterActivity.class).setup();
        screen.pause().resume();
        host.idle();
        assertNull(button(screen.get()));
    }

    /** R7: the authorizer is the app's AppAuth: its user is the one logged in; sync leaves it. */
    @Test
    public void authorizerFollowsTheAppLogin() {
        assertTrue(RecPlay.initialize(app));
        // Before any login the authorizer's user has uid 0.
        assertEquals(0, RecPlay.getAuthorizer().getUser().getUid());
        login(host, "13800000002", "abc123");
        assertEquals(1002, RecPlay.getAuthorizer().getUser().getUid());
        assertEquals("小明解说", RecPlay.getAuthorizer().getUser().getNick());
        User other = new User();
        other.setOpenId("openid-9");
        // sync returns false for a user other than the logged-in one, but still sets that user's
        // type to cp.
        assertFalse(RecPlay.sync(other));
        assertEquals("cp", other.getType());
        // oAuthorLogin returns true, yet after settling the authorizer still holds the app's
        // logged-in user.
        assertTrue(RecPlay.oAuthorLogin("openid-9", "cp", "玩家", ""));
        host.settle(100);
        assertEquals(1002, RecPlay.getAuthorizer().getUser().getUid());
        // saving the user keeps no password on the device
        User me = RecPlay.getAuthorizer().getUser();
        // The user carries a password when saved, so the missing preference key shows that save
        // leaves it out.
        me.setPassword("abc123");
        RecPlay.getAuthorizer().save(me);
        assertFalse(app.getSharedPreferences("recplay_sdk", 0).contains("password"));
    }

    // ---- helpers (PublishTest uses them too)

    /** Records a moment of (silent) sound to path, or to the SDK's own name when null; paused on the way. */
    public static String record(Host host, String path, boolean pause) {
        ShadowAudioRecord.setSource(new HostMicrophone());
        // A null path lets the SDK choose the file name; either start must report true.
        assertTrue(path == null ? RecPlay.Recorder.startRecording() : RecPlay.Recorder.startRecording(path));
        RecPlay.Recorder.setMetadata("level", 3);
        host.settle(200);
        if (pause) {
            assertTrue(RecPlay.Recorder.pauseRecording());
            // The recorded time must not change across a settle while paused, so the clock stops
            // during a pause.
            long time = RecPlay.Recorder.getRecTime();
            host.settle(200);
            assertEquals(time, RecPlay.Recorder.getRecTime());
            assertTrue(RecPlay.Recorder.resumeRecording());
            host.settle(200);
        }
        assertTrue(RecPlay.Recorder.stopRecording());
        // The result comes from getLastRecordingFile, not from the requested path, and the file
        // must be non-empty.
        String file = RecPlay.Recorder.getLastRecordingFile();
        assertTrue(new File(file).length() > 0);
        return file;
    }

    public static String md5(File file) throws IOException {
        return md5(Files.readAllBytes(file.toPath()));
    }

    public static String md5(byte[] bytes) {
        try {
            // Signum 1 makes the digest positive, and %032x pads with leading zeros, so a digest
            // whose first byte is 0x0a still gives 32 digits starting 0a.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> listen() {
        // Copy-on-write, so the wait conditions can read the list while callbacks add to it,
        // possibly from other threads.
        List<String> heard = new CopyOnWriteArrayList<>();
        RecPlay.Recorder.registerListener(new RecPlay.Recorder.RecorderListener() {
            public void onRecordingStopped() {
                heard.add("stopped");
            }

            public void onRecordingStarted() {
                heard.add("started");
            }

            public void onRecordingFailed(int errCode, String msg) {
                heard.add("failed " + errCode);
            }

            public void onRecordingWarning(int warningCode, String msg) {
                heard.add("warning " + warningCode);
            }
        });
        return heard;
    }

    private static TextView button(Activity activity) {
        // Searches by tag under the content view; null means the screen has no record button.
        return (TextView) activity.findViewById(android.R.id.content).findViewWithTag("recplay_record_button");
    }
}
