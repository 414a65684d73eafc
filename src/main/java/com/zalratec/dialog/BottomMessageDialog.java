package com.zalratec.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;

/**
 * A message dialog that sits at the bottom of the screen.
 */
public class BottomMessageDialog extends MessageDialog {

    public BottomMessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gravity is set after super.onCreate has set the content and full-width layout.
        getWindow().setGravity(Gravity.BOTTOM);
    }
}
