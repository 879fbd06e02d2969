/*
 * Publishes videos through RecPlay.Sharer, logged in or out and with or without the wifi() call,
 * and checks listener events, progress values, video status and what the test server received.
 * Each test initializes the SDK and gets videos either from RecPlayTest.record or by writing files
 * into the video folder for the scan to find. It then registers a listener whose callbacks append
 * to shared lists. The pauseHalfway and hold fields let that listener pause a publish or block the
 * upload workers, so pausing, resuming and queueing happen at exact points.
 */
package com.ZaldaTo.share;

import static com.ZaldaTo.core.RecPlayTest.md5;
import static com.ZaldaTo.core.RecPlayTest.record;
import static com.ixsatro.gameshow.Taps.login;
import static com.ixsatro.gameshow.Taps.wifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ZaldaTo.common.Constants;
import com.ZaldaTo.core.RecPlay;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.server.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** R4: RecPlay.Sharer.publishVideo asks the server, sends the file in chunks and completes. */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
    private Host host;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, because callbacks from upload worker threads add to these lists while the
     * test thread reads them in its wait conditions.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final List<Float> progress = new CopyOnWriteArrayList<>();
    /** Set to pause the publish once its progress passes 50 %. */
    private final AtomicBoolean pauseHalfway = new AtomicBoolean();
    /** When set, the upload workers wait in their preparing callback until it counts down. */
    private CountDownLatch hold;
    /**
     * Counts down once for each worker that blocks on hold; 3 matches the three publishes that
     * must occupy every worker before the fourth is queued.
     */
    private final CountDownLatch held = new CountDownLatch(3);

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A recording published while logged in ends FINISH with its share url; the server holds its bytes. */
    @Test
    public void publishedRecordingFinishesAndTheServerHoldsIt() throws Exception {
        assertTrue(RecPlay.initialize(app));
        login(host, "13800000001", "123456");
        wifi();
        String path = record(host, null, false);
        // Registered after recording, so heard holds only publishing events.
        listen();
        String id = RecPlay.Sharer.publishVideo(path, "雪地", "第一天");
        assertEquals(md5(new File(path)), id);
        host.idleUntil("the upload", () -> heard.contains("completed"));
        String url = Constants.SHARE_HOST + "/video/play/" + id;
        assertTrue(heard.toString(), heard.contains("prepared " + url) && heard.contains("started"));
        assertEquals(ShareType.FINISH.value(), RecPlay.Sharer.getVideoStatus(id));
        assertEquals(url, RecPlay.Sharer.getVideoInfo(id).getVideoShareUrl());
        assertEquals(100f, progress.get(progress.size() - 1), 0f);
        // The first upload on the server must hash to the same MD5 and carry uid 1001 of the
        // logged-in account and the given title.
        ApiServer.Upload upload = host.server.uploads().get(0);
        assertEquals(id, md5(upload.bytes));
        assertEquals("1001", upload.fields.get("uid"));
        assertEquals("雪地", upload.fields.get("title"));

        // the app's data cleared (the file stays): the server answers "already have it", no upload
        RecPlay.release(app);
        // The database is deleted but the file stays, so the rescan rebuilds the entry under the
        // same MD5 id.
        assertTrue(app.deleteDatabase("recplay_video.db"));
        assertTrue(RecPlay.initialize(app));
        host.idleUntil("the folder scan", () -> RecPlay.Sharer.getVideoId(path) != null);
        heard.clear();
        RecPlay.Sharer.publishVideo(path, "雪地", "第一天");
        host.idleUntil("the answer", () -> heard.contains("completed"));
        // No started event and still one server upload: the second publish completes from the
        // server's answer alone.
        assertFalse(heard.toString(), heard.contains("started"));
        assertEquals(ShareType.FINISH.value(), RecPlay.Sharer.getVideoStatus(id));
        assertEquals(1, host.server.uploads().size());
    }

    /** A missing file fails (-2); on mobile data the publish fails (-4) unless the switch allows it; logged out the server refuses it. */
    @Test
    public void publishNeedsAFileAnAllowedNetworkAndAUser() throws Exception {
        assertTrue(RecPlay.initialize(app));
        String path = record(host, null, false);
        listen();
        // A path with no file returns null and fails at once with -2, the only event heard.
        assertNull(RecPlay.Sharer.publishVideo(path + ".gone", "t", "d"));
        assertEquals("[failed -2]", heard.toString());
        // There is no wifi() call here, so this publish fails with -4 and its status becomes
        // ERROR.
        String id = RecPlay.Sharer.publishVideo(path, "t", "d");
        host.idleUntil("the refusal", () -> heard.contains("failed -4"));
        assertEquals(ShareType.ERROR.value(), RecPlay.Sharer.getVideoStatus(id));
        RecPlay.Sharer.setNotWifiAllowShare(true);
        // With a null id the failed publish resumes; the switch now lets it reach the server,
        // which refuses it with 1029 while no one is logged in.
        RecPlay.Sharer.resumePublishVideo(null);
        host.idleUntil("the server's answer", () -> heard.contains("failed 1029"));
        login(host, "13800000002", "abc123");
        // After logging in with the second account the same resume completes, and the upload
        // carries uid 1002.
        RecPlay.Sharer.resumePublishVideo(null);
        host.idleUntil("the upload", () -> heard.contains("completed"));
        assertEquals(ShareType.FINISH.value(), RecPlay.Sharer.getVideoStatus(id));
        assertEquals("1002", host.server.uploads().get(0).fields.get("uid"));
    }

    /** Paused halfway, a publish resumes from the chunks the server holds and completes. */
    @Test
    public void pausedPublishResumesAndCompletes() throws Exception {
        File big = new File(RecPlay.DEFAULT_PATH + app.getPackageName(), "big.mp4");
        big.getParentFile().mkdirs();
        // 9 << 20 is 9437184 bytes, nine MiB, filled from a fixed seed so the contents and the MD5
        // match on every run.
        byte[] bytes = new byte[9 << 20];
        new Random(7).nextBytes(bytes);
        Files.write(big.toPath(), bytes);
        assertTrue(RecPlay.initialize(app));
        login(host, "13800000001", "123456");
        wifi();
        host.idleUntil("the folder scan", () -> RecPlay.Sharer.getVideoId(big.getPath()) != null);
        listen();
        pauseHalfway.set(true);
        String id = RecPlay.Sharer.publishVideo(big.getPath(), "空岛", "");
        host.idleUntil("the pause", () -> heard.contains("paused"));
        assertEquals(ShareType.PAUSE.value(), RecPlay.Sharer.getVideoStatus(id));
        int before = progress.size();
        RecPlay.Sharer.resumePublishVideo(id);
        host.idleUntil("the upload", () -> heard.contains("completed"));
        // the first 4 MiB block (16 chunks) held by the server is not sent again
        assertEquals(400f / 9, progress.get(before), 0.01f);
        assertEquals(ShareType.FINISH.value(), RecPlay.Sharer.getVideoStatus(id));
        assertEquals(id, md5(host.server.uploads().get(0).bytes));
    }

    /** A video published again while it waits in the queue (every worker busy) is queued once. */
    @Test
    public void videoWaitingInTheQueueIsQueuedOnce() throws Exception {
        File[] files = new File[4];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(RecPlay.DEFAULT_PATH + app.getPackageName(), "v" + i + ".mp4");
            files[i].getParentFile().mkdirs();
            Files.write(files[i].toPath(), ("video " + i).getBytes("UTF-8"));
        }
        assertTrue(RecPlay.initialize(app));
        login(host, "13800000001", "123456");
        wifi();
        host.idleUntil("the folder scan", () -> RecPlay.Sharer.getVideoList().size() == 4);
        listen();
        // Each upload worker blocks in its preparing callback; held.await returns once three have
        // counted down and fails the test after 20 seconds.
        hold = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            RecPlay.Sharer.publishVideo(files[i].getPath(), "t", "d");
        }
        assertTrue(held.await(20, TimeUnit.SECONDS));
        // The fourth video is published twice while it waits in the queue; a single preparing
        // event for it shows the second call did not queue it again.
        String id = RecPlay.Sharer.publishVideo(files[3].getPath(), "t", "d");
        RecPlay.Sharer.publishVideo(files[3].getPath(), "t", "d");
        assertEquals(1, Collections.frequency(heard, "preparing " + id));
        // Releasing the workers lets all four uploads complete, the queued one included.
        hold.countDown();
        host.idleUntil("the uploads", () -> Collections.frequency(heard, "completed") == 4);
        assertEquals(ShareType.FINISH.value(), RecPlay.Sharer.getVideoStatus(id));
    }

    private void listen() {
        RecPlay.Sharer.registerListener(new RecPlay.Sharer.SharerListener() {
            public void onUploadStarted(String videoId) {
                heard.add("started");
            }

            public void onUploadProgress(String videoId, float p) {
                progress.add(p);
                // getAndSet(false) clears the flag, so only the first report above 50 pauses, even
                // if more reports above 50 arrive before the pause takes effect.
                if (p > 50 && pauseHalfway.getAndSet(false)) {
                    RecPlay.Sharer.pausePublishVideo(videoId);
                }
            }

            public void onUploadPreparing(String videoId) {
                heard.add("preparing " + videoId);
                // Only threads named UploadTaskThread block, so a preparing callback on the test
                // thread, the only thread that counts hold down, never waits on it.
                if (hold != null && Thread.currentThread().getName().startsWith("UploadTaskThread")) {
                    held.countDown();
                    try {
                        hold.await();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag that await cleared when it threw.
                        Thread.currentThread().interrupt();
                    }
                }
            }

            public void onUploadPrepared(String videoId, String shareUrl) {
                heard.add("prepared " + shareUrl);
            }

            public void onUploadFailed(String videoId, int errCode, String errMsg) {
                heard.add("failed " + errCode);
            }

            public void onUploadCompleted(String videoId) {
                heard.add("completed");
            }

            public void onUploadPaused(String videoId) {
                heard.add("paused");
            }
        });
    }
}
