/*
 * Reacts to a correct bookshelf password by showing a hint, turning off secret hiding in
 * ReadSettings and refreshing the shelf list and lock menu item; quitting does nothing.
 */
package com.zalratec.activity;

import com.zalratec.control.ReadSettings;
import com.zalratec.widget.PasswordDialog;
import com.shuqi.cont1.R;

class BookshelfPasswordLoginListener implements PasswordDialog.OnPasswordListener {
    final MainActivity activity;

    BookshelfPasswordLoginListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        this.activity.showHint(R.string.bookshelf_password_login_succ_hint);
        ReadSettings.setSecretHidden(false);
        this.activity.refreshShelfList();
        this.activity.refreshLockMenuItem();
    }

    @Override
    public void onQuit() {
    }
}
