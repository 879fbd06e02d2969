/*
 * Edits the logged-in user's profile through PerfectInforActivity, opened with the very intent the
 * profile screen fired. The saved values are then checked both on the profile and in a second edit
 * screen. The pickers are driven through their dialogs. The avatar's pick and crop steps are
 * completed by feeding results back through Robolectric's shadow, using the intents the activity
 * started. The stub server records uploads, and the test reads them to check that the save sent
 * the image under the file field.
 */
package com.ixsatro.gameshow.ui;

import static com.ixsatro.gameshow.Taps.login;
import static com.ixsatro.gameshow.Taps.text;
import static com.ixsatro.gameshow.Taps.toastOnTap;
import static com.ixsatro.gameshow.Taps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.host.Host;
import com.ixsatro.gameshow.server.ApiServer;
import com.ixsatro.minecraft.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PerfectInforActivityTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = Host.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private PerfectInforActivity open(Intent intent) {
        PerfectInforActivity edit = Robolectric.buildActivity(PerfectInforActivity.class, intent).setup().get();
        // A non-empty nick means the profile has arrived from the server and filled the form.
        host.idleUntil("the profile form", () -> text(edit, R.id.nickEt).length() > 0);
        return edit;
    }

    /** A4: from the own profile: rules, birthday and level pickers, sex, avatar picked, cropped, uploaded; saved values come back. */
    @Test
    public void editTheOwnProfile() {
        login(host, "mango", "mango88");
        PlayerInfoActivity profile = Robolectric.buildActivity(PlayerInfoActivity.class,
                new Intent().putExtra("uid", 1003)).setup().get();
        host.idleUntil("the header", () -> profile.findViewById(R.id.iv_look_data).isShown());
        profile.findViewById(R.id.iv_look_data).performClick();
        // The same intent is reused later to reopen the edit screen after saving.
        IntentForResult editIntent = shadowOf(profile).getNextStartedActivityForResult();
        PerfectInforActivity edit = open(editIntent.intent);
        assertEquals("芒果酱", text(edit, R.id.nickEt));
        assertEquals("新手", text(edit, R.id.spinner));
        assertTrue(((RadioButton) edit.findViewById(R.id.rb_grils)).isChecked());

        // A two-character nick must be refused with a toast before anything is saved.
        type(edit, R.id.nickEt, "ab");
        assertEquals(edit.getString(R.string.nick_length_check_err), toastOnTap(host, edit, R.id.saveBt));
        type(edit, R.id.nickEt, "芒果大王");
        type(edit, R.id.signatureEt, "每天挖矿");
        edit.findViewById(R.id.birthBtn).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 6 is July and the field shows 1995-07-15.
        date.updateDate(1995, 6, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals("1995-07-15", text(edit, R.id.birthEt));
        edit.findViewById(R.id.pullBtn).performClick();
        // The level list is the first child of the dialog's content frame.
        ViewGroup levelDialog = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ListView levels = (ListView) levelDialog.getChildAt(0);
        // Clicking position 2 picks the third level, which the spinner must show after saving.
        levels.performItemClick(levels.getAdapter().getView(2, null, levels), 2, 2);
        edit.findViewById(R.id.rb_boy).performClick();

        edit.findViewById(R.id.head_img).performClick();
        IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The image uri points at a file in the stub server's files folder, resolved to an
        // absolute path.
        Uri image = Uri.fromFile(new File("stubs/server/files/avatar_3.png").getAbsoluteFile());
        // Returning the picked image must make the activity ask for a crop of that same uri.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(image, crop.intent.getData());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The crop result hands back a 300 by 300 bitmap in the data extra.
        shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        edit.findViewById(R.id.saveBt).performClick();
        host.idleUntil("the save", edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The first recorded upload is the save: it must hit the user-info path with the image
        // under the file field.
        ApiServer.Upload upload = host.server.uploads().get(0);
        assertEquals("/user/save_user_info", upload.path);
        assertEquals("file", upload.field);
        String avatar = Controller.getInstance(edit).getUser().getHead_image_url();
        // The new avatar url is a server file named for uid 1003.
        assertTrue(avatar, avatar.startsWith(host.server.getBaseUrl() + "/files/avatar_1003_"));

        // Passing RESULT_OK back to the profile makes it show the new nick once it has reloaded.
        shadowOf(profile).receiveResult(editIntent.intent, Activity.RESULT_OK, null);
        host.idleUntil("the new nick", () -> text(profile, R.id.nickNameTv).equals("芒果大王"));
        // Reopening with the original intent shows what the server now returns for each field.
        PerfectInforActivity again = open(editIntent.intent);
        assertEquals("芒果大王", text(again, R.id.nickEt));
        assertEquals("每天挖矿", text(again, R.id.signatureEt));
        assertEquals("1995-07-15", text(again, R.id.birthEt));
        assertEquals("高手", text(again, R.id.spinner));
        assertTrue(((RadioButton) again.findViewById(R.id.rb_boy)).isChecked());
    }
}
