/*
 * Exercises the settings screen, opened the way users reach it, from the header of the main screen
 * launched through Start. One test walks the simple items: the version text, the mobile-data
 * checkbox kept in preferences, the about link, the update check against the host's server,
 * invite, and switch account, which is refused while a live recording runs. The other feeds a
 * crash report to ACRA's registered senders through reflection, then uses feedback to zip the
 * crash file and the collected logcat files and upload them, first with no active network and then
 * with one. tapInDialog waits for a dialog fragment by its tag before tapping a button in that
 * dialog's window.
 */
package com.ixsatro.gameshow.ui;

import static com.ixsatro.gameshow.Taps.login;
import static com.ixsatro.gameshow.Taps.next;
import static com.ixsatro.gameshow.Taps.started;
import static com.ixsatro.gameshow.Taps.tap;
import static com.ixsatro.gameshow.Taps.text;
import static com.ixsatro.gameshow.Taps.toastOnTap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;

import com.ZaldaTo.common.Constants;
import com.ZaldaTo.common.utils.FileUtils;
import com.ZaldaTo.core.RecPlay;
import com.dordero.core.HostMicrophone;
import com.ixsatro.gameshow.GameShowService;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.host.Start;
import com.ixsatro.gameshow.server.ApiServer;
import com.ixsatro.gameshow.tools.GPreferencesUtils;
import com.ixsatro.minecraft.R;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** Settings as the app opens them, from the home header. */
    private SettingActivity fromTheHomeHeader() {
        // Start.launch returns a running main screen; its header's right image opens settings.
        MainActivity main = Start.launch(host);
        main.findViewById(R.id.header_right_img).performClick();
        return next(SettingActivity.class);
    }

    /** Taps the button of that text in the dialog fragment shown under tag. */
    private void tapInDialog(SettingActivity settings, String tag, String button) {
        // A shown dialog fragment is added through a fragment transaction that runs later, so the
        // tag lookup is retried while idling before the dialog's window is searched.
        host.idleUntil("the dialog " + tag, () -> settings.getFragmentManager().findFragmentByTag(tag) != null);
        tap(((DialogFragment) settings.getFragmentManager().findFragmentByTag(tag)).getDialog()
                .getWindow().getDecorView(), button);
        // Lets the work started by the button run before the caller checks its effects.
        host.idle();
    }

    /** T1: from the home header: the version, mobile-data switch, about us, update check (latest, then a dialog), invite, switch account (refused while live). */
    @Test
    public void settingsFromTheHomeHeader() {
        SettingActivity settings = fromTheHomeHeader();
        assertEquals("当前版本:1.0", text(settings, R.id.tv_version_name));

        CheckBox mobileData = (CheckBox) settings.findViewById(R.id.can_play_by_3g);
        mobileData.performClick();
        // Each click flips the 3gcanplayvideo preference; the first click turns it on.
        assertTrue(GPreferencesUtils.getBoolean(settings, "3gcanplayvideo", false));
        GPreferencesUtils.setVisible3GTips(settings, false); // "don't ask again" on the video page
        mobileData.performClick();
        assertFalse(GPreferencesUtils.getBoolean(settings, "3gcanplayvideo", true));
        // Turning mobile data off again sets the tips flag back after it was cleared above, so the
        // mobile-data prompt can show again.
        assertTrue(GPreferencesUtils.isVisible3GTips(settings));

        settings.findViewById(R.id.about_us).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        // About us opens Constants.WAP_HOST through an ACTION_VIEW intent.
        assertEquals(Constants.WAP_HOST, about.getDataString());

        // Against the server's default version the check toasts that the app is current;
        // setLatestVersion(999, false) then offers a newer one, so the tipDialog appears.
        assertEquals("当前已是最新版本", toastOnTap(host, settings, R.id.check_update));
        host.server.setLatestVersion(999, false);
        settings.findViewById(R.id.check_update).performClick();
        tapInDialog(settings, "tipDialog", "立即更新");
        DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
        // Accepting the update queues exactly one download, of gameshow.apk from the host's
        // server.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(host.server.getBaseUrl() + "/files/gameshow.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        settings.findViewById(R.id.invite_friends).performClick();
        // Invite opens an alert dialog titled with the share prompt.
        assertEquals("分享到", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        login(host, "13800000001", "123456");
        // Audio for the live recording comes from a HostMicrophone set on the shadow AudioRecord.
        ShadowAudioRecord.setSource(new HostMicrophone());
        assertTrue(RecPlay.Recorder.startLive(0));
        // The live counts as running once recording has started with type 1.
        host.idleUntil("the live", () -> RecPlay.Recorder.isRecording() && RecPlay.Recorder.getType() == 1);
        // While live, switch user only toasts and starts no activity; after stopRecording the same
        // tap opens the login screen.
        assertEquals(settings.getString(R.string.live_not_switch_user), toastOnTap(host, settings, R.id.switch_user));
        assertNull(shadowOf(settings).getNextStartedActivity());
        RecPlay.Recorder.stopRecording();
        settings.findViewById(R.id.switch_user).performClick();
        started(LoginActivity.class);
    }

    /** T2, T3: a crash written by ACRA's sender and the collected log are zipped, uploaded and removed
     *  (none without a network); then the feedback stand-in. */
    @Test
    public void feedbackUploadsTheCrashAndLogFiles() throws Exception {
        // mReportSenders is a private field of the error reporter, so it is read through
        // reflection; calling send on each sender writes the crash file without a real crash.
        Field senders = ACRA.getErrorReporter().getClass().getDeclaredField("mReportSenders");
        senders.setAccessible(true);
        CrashReportData report = new CrashReportData();
        report.put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: T3 crash");
        for (Object sender : (List<?>) senders.get(ACRA.getErrorReporter())) { // as ACRA's SendWorker
            ((ReportSender) sender).send(RuntimeEnvironment.getApplication(), report);
        }
        // A crash file is now waiting for feedback to pick up.
        assertTrue(FileUtils.checkErrorFiles());

        SettingActivity settings = fromTheHomeHeader();
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The real network info is kept for later; null makes the app see no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.findViewById(R.id.feedback).performClick();
        File logs = new File(RecPlay.getVideoDir() + "/log/");
        // Feedback starts collecting logcat into the log folder; File.list returns null while that
        // folder does not exist yet, hence the null check.
        host.idleUntil("the collected log", () -> logs.list((d, n) -> n.startsWith("logcat_")) != null
                && logs.list((d, n) -> n.startsWith("logcat_")).length > 0);
        // Toast count before the upload, so the wait below can look for the two toasts it adds.
        int toasts = ShadowToast.shownToastCount();
        tapInDialog(settings, "tipsDialog", settings.getString(R.string.str_upload));
        host.idleUntil("the toasts", () -> ShadowToast.shownToastCount() >= toasts + 2);
        // Without a network nothing is uploaded: the no-network toast and the feedback-unavailable
        // toast show, and the server records no upload.
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.not_active_network)));
        assertTrue(ShadowToast.showedToast("意见反馈暂不可用"));
        assertTrue(host.server.uploads().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(network);
        settings.findViewById(R.id.feedback).performClick();
        tapInDialog(settings, "tipsDialog", settings.getString(R.string.str_upload));
        // With the network restored, the upload ends with the str_upload_err_file toast; the test
        // waits for it, then reads the first upload.
        host.idleUntil("the upload", () -> ShadowToast.showedToast(settings.getString(R.string.str_upload_err_file)));
        ApiServer.Upload zip = host.server.uploads().get(0);
        assertEquals("/user/save_user_error_file_log", zip.path);
        String crash = null;
        List<String> names = new ArrayList<>();
        // Each entry's name is kept, and the crash entry is read whole: the \A delimiter makes
        // next() return everything up to the end of the current zip entry.
        ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.bytes));
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            names.add(e.getName());
            if (e.getName().startsWith("crash/crash_")) {
                crash = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        }
        assertTrue(crash, crash.contains("T3 crash"));
        assertTrue(names.toString(), names.stream().anyMatch(n -> n.startsWith("log/logcat_")));
        // After the upload, the error folder and every _error.zip in IXSATRO_PATH are removed.
        assertFalse(new File(FileUtils.ERR_PATH).exists());
        assertEquals(0, new File(GameShowService.IXSATRO_PATH).list((d, n) -> n.endsWith("_error.zip")).length);
    }
}
