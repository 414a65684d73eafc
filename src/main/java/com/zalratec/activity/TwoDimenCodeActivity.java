/*
 * Activity that shows the code image layout and finishes through FinishClickListener when that
 * layout is tapped.
 */
package com.zalratec.activity;

import android.os.Bundle;

import com.shuqi.cont1.R;

/**
 * 二维码页：显示应用的二维码图片，点击任意处关闭
 */
public class TwoDimenCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_two_dimen_code, false);
        findViewById(R.id.layout_two_dimen_code).setOnClickListener(new FinishClickListener(this));
    }
}
