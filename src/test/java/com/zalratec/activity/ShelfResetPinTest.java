/*
 * Resets the PIN from SettingActivity while secret content is hidden. The test stores one public
 * and one secret shelf book, a secret local book and a secret saved page, sets PIN "1234" and
 * turns hiding on, then taps the reset row and the dialog's OK button. It waits for the stored PIN
 * to read back empty, then checks that only the public book remains and that hiding is off.
 */
package com.zalratec.activity;

import com.shuqi.cont1.R;
import com.zalratec.control.BookshelfManager;
import com.zalratec.control.ReadSettings;
import com.zalratec.control.WebPageManager;
import com.zalratec.localreader.LocalBookStore;
import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.modal.DBReadRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Resetting the PIN from Settings while secret books are hidden: after the confirmation every
 * secret shelf book, local book and saved page is deleted and the PIN is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfResetPinTest {

    @Before
    public void setUp() throws Exception {
        // Starts from a fresh database, fresh managers and default settings.
        ShelfTestSupport.reset();
    }

    @Test
    public void confirmedResetDeletesSecretContentAndClearsThePin() throws Exception {
        ShelfTestSupport.addBook("5001", "公开书", 100);
        DBReadRecord secret = ShelfTestSupport.addBook("5002", "私密书", 200);
        secret.setSecret(true);
        // The record is saved again after setSecret so that the flag is stored.
        secret.save();
        DBLocalBook local = new DBLocalBook();
        local.setBname("私密本地书");
        local.setBookPath("/sdcard/secret.txt");
        local.setLastReadTime(new Date());
        local.setIsSecret(true);
        LocalBookStore.getInstance().addBook(local);
        WebPageManager.getInstance().recordPage("http://127.0.0.1/secret", "私密网页");
        // With one page recorded, index 0 is that page, and it is marked secret by its id.
        WebPageManager.getInstance().setPageSecret(WebPageManager.getInstance().listPages(false).get(0).getId(), true);
        ReadSettings.setSecretPasswords("1234");
        ReadSettings.setSecretHidden(true);

        final SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.layout_setting_reset_pwd).performClick();
        // OK on the latest dialog, the one the reset row opened, confirms the reset.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_ok).performClick();
        // The cleared PIN is the signal to wait for before the stores are checked; waitFor runs
        // the main looper meanwhile.
        ShelfTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "".equals(ReadSettings.getSecretPasswords());
            }
        });

        assertTrue(BookshelfManager.getInstance().isInBookshelf("5001"));
        assertFalse(BookshelfManager.getInstance().isInBookshelf("5002"));
        // Both lists end up empty because their only entries were secret.
        assertEquals(0, LocalBookStore.getInstance().listBooks(false).size());
        assertEquals(0, WebPageManager.getInstance().listPages(false).size());
        assertFalse(ReadSettings.isSecretHidden());
    }
}
