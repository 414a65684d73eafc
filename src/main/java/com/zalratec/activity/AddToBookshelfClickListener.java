/*
 * Click handler that adds the record's book, with the activity's source info, to the bookshelf,
 * toasts the outcome and closes the activity.
 */
package com.zalratec.activity;

import android.view.View;
import android.widget.Toast;

import com.zalratec.control.BookshelfManager;
import com.zalratec.modal.DBReadRecord;
import com.shuqi.cont1.R;

/**
 * 添加到书架点击监听
 */
class AddToBookshelfClickListener implements View.OnClickListener {
    final ContentActivity activity;
    private final DBReadRecord record;

    AddToBookshelfClickListener(ContentActivity activity, DBReadRecord record) {
        this.activity = activity;
        this.record = record;
    }

    @Override
    public void onClick(View v) {
        // A false result from addBook is reported as a full bookshelf; the activity finishes in
        // both cases.
        if (BookshelfManager.getInstance().addBook(record.getId(), activity.srcInfo)) {
            Toast.makeText(activity.getApplicationContext(), "已加入到书架", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.err_bookshelf_is_full), Toast.LENGTH_SHORT).show();
        }
        activity.finish();
    }
}
