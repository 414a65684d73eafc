/*
 * Backs the bookshelf password dialog with the password kept in ReadSettings, showing hints
 * through the main activity when no password exists yet and when one is saved.
 */
package com.zalratec.activity;

import android.content.Context;

import com.zalratec.control.ReadSettings;
import com.zalratec.utils.StringUtils;
import com.zalratec.widget.PasswordDialog;
import com.shuqi.cont1.R;

class BookshelfPasswordDialog extends PasswordDialog {
    final MainActivity activity;

    BookshelfPasswordDialog(MainActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    /**
     * An empty stored password never matches, so with none set every input, even an empty one,
     * fails.
     */
    @Override
    protected boolean checkPassword(String password) {
        String targetPass = ReadSettings.getSecretPasswords();
        return !StringUtils.isEmpty(targetPass) && targetPass.equals(password);
    }

    @Override
    protected boolean isPasswordSet() {
        if (!StringUtils.isEmpty(ReadSettings.getSecretPasswords())) {
            return true;
        }
        this.activity.showHint(R.string.bookshelf_password_first_set_hint);
        return false;
    }

    @Override
    protected void savePassword(String pass) {
        this.activity.showHint(R.string.bookshelf_password_set_succ_hint);
        ReadSettings.setSecretPasswords(pass);
    }
}
