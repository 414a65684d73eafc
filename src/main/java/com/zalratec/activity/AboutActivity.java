/*
 * About screen: the back button closes it, and the version line fills the about_version string
 * with the versionName from ReaderApplication.getPackageInfo(), which can be empty when the
 * package manager does not know the package.
 */
package com.zalratec.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalratec.ReaderApplication;
import com.shuqi.cont1.R;

/**
 * 关于页：应用名称和版本
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_about, false);
        findViewById(R.id.actionbar_imagebutton_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView versionView = (TextView) findViewById(R.id.text_view_about_version);
        versionView.setText(getString(R.string.about_version, ReaderApplication.getPackageInfo().versionName));
    }
}
