/*
 * Drives the profile screen through Robolectric against the member server that PersonalStubs.start
 * brings up. setUp starts that server, keeps the PersonalInfo that UCManager returns, registers
 * "owner" and only then builds PersonalInfoActivity, so the screen is created with that account
 * already signed in. Each test starts an edit from the screen's own views. Because the server
 * answers asynchronously, each test then polls with SearchTestServer.waitFor until PersonalInfo
 * holds the new value, and only after that checks the labels and the loading dialog. tearDown
 * stops the server after every test.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalratec.control.PersonalStubs;
import com.utils.extract.SearchTestServer;
import com.zalratec.control.UCManager;
import com.zalratec.modal.PersonalInfo;
import com.zalratec.widget.BottomSelectDialog;
import com.shuqi.cont1.R;
import com.utils.storage.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Profile edit: rename through the editor, sex through the bottom picker, and the avatar upload, all
 * against the stand-in member service.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoEditTest {
    /**
     * Read once in setUp and polled by the tests. They expect its getters to change once the
     * server answers, so the screen's edits must land in this same object.
     */
    private PersonalInfo info;
    private PersonalInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        PersonalStubs.start();
        info = UCManager.getInstance().getPersonalInfo();
        // Registering before the activity is built means the screen first binds to a signed-in
        // account with this nickname.
        register("owner", "老书友");
        activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        PersonalStubs.stop();
    }

    private void register(String account, String nick) throws Exception {
        // A one-element array lets the anonymous callback set a flag that the waiting lambda can
        // read.
        final boolean[] done = new boolean[1];
        UCManager.getInstance().register(account, "pw", nick, new UCManager.LoginCallback() {
            @Override
            public void onLoginSucceeded() {
                done[0] = true;
            }

            @Override
            public void onLoginFailed(UCManager.ResultCode resultCode, String message) {
                // A refused registration throws an AssertionError carrying the server's message,
                // and done stays false.
                throw new AssertionError(message);
            }
        });
        SearchTestServer.waitFor(() -> done[0]);
    }

    /** Opens the name editor from the name row, types the name and hands the editor's result back. */
    private void rename(String newName) {
        // A click on the name row must start the editor for a result. The editor's intent carries
        // the name's maximum length as "len", and here that length must be 14.
        activity.findViewById(R.id.layout_personal_name).performClick();
        Intent editorIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(14, editorIntent.getIntExtra("len", 0));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, editorIntent).setup().get();
        ((EditText) editor.findViewById(R.id.edit_text_content)).setText(newName);
        editor.findViewById(R.id.text_view_save).performClick();
        assertTrue(editor.isFinishing());
        // Robolectric does not pass results between activities built on their own. So the editor's
        // result code and result intent are handed to the profile screen by hand, which runs its
        // result handling as a real return would.
        shadowOf(activity).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    @Test
    public void renameUpdatesBothLabelsAndHidesTheSpinner() throws Exception {
        rename("新名字");
        // The test waits on the model rather than on the view, because the rename is only applied
        // after the server replies. Both name labels must then show the new name, and the spinner
        // must be hidden.
        SearchTestServer.waitFor(() -> "新名字".equals(info.getUserName()));
        assertEquals("新名字", activity.nameText.getText().toString());
        assertEquals("新名字", activity.nameText2.getText().toString());
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void aNameTakenByAnotherMemberIsRefused() throws Exception {
        // "other" takes the nickname that will be asked for. "owner2" is registered last and is
        // the account the rebuilt screen shows, so its labels start from the "owner2" nickname.
        register("other", "占用名");
        register("owner2", "我自己");
        activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        // Clearing earlier toasts means the wait below ends only on the toast from this rename.
        ShadowToast.reset();
        rename("占用名");
        SearchTestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.modify_name_duped), ShadowToast.getTextOfLatestToast());
        // After the refusal, the label still shows the old nickname and the loading dialog is
        // closed.
        assertEquals("我自己", activity.nameText.getText().toString());
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void editorAcceptsTheFullLengthAndRejectsMore() {
        // The "len" extra of 4 matches the bounds passed to validate below.
        Intent intent = new Intent().putExtra("len", 4);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // The range 1 to 4 is inclusive at the top: a four-character name passes and a
        // five-character one fails.
        assertTrue(editor.validate("四个字啊", 1, 4));
        assertFalse(editor.validate("五个字啊啊", 1, 4));
    }

    @Test
    public void sexPickedInTheBottomDialogIsSaved() throws Exception {
        // Tapping the sex row must open a BottomSelectDialog.
        activity.findViewById(R.id.layout_personal_sex).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof BottomSelectDialog);
        // rows alternate with dividers: row 1 is child 2
        ((LinearLayout) dialog.findViewById(R.id.layout_items)).getChildAt(2).performClick();
        // Picking row 1 must store sex index 1 and show the matching label on the screen's sex
        // row.
        SearchTestServer.waitFor(() -> info.getSexIndex() == 1);
        assertEquals("女", ((TextView) activity.findViewById(R.id.text_view_personal_sex)).getText().toString());
        assertFalse(activity.loadingDialog.isShowing());
    }

    @Test
    public void croppedAvatarIsUploaded() throws Exception {
        // The test writes a small file named head.jpg under the storage base directory, creating
        // parent folders first, where the screen's avatar step reads it.
        File head = new File(StorageUtils.getInstance().getBaseDir(), "head.jpg");
        head.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(head);
        out.write(new byte[] {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9});
        out.close();
        // The test calls the result handler directly with request code 103, RESULT_OK and no data
        // intent. For this test, that call is what triggers the upload of head.jpg.
        activity.onActivityResult(103, Activity.RESULT_OK, null);
        // The upload counts as done once the stored head image URL points under the server's
        // /novel/head/ path.
        SearchTestServer.waitFor(() -> info.getHeadImg().startsWith(PersonalStubs.server.baseUrl() + "/novel/head/"));
    }
}
