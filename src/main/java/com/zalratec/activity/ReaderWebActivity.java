/*
 * Shows a web page whose address and action-bar title come from the launching Intent's "url" and
 * "title" extras. The transparent status bar is covered by a spacer view that is resized to the
 * window's top inset.
 */
package com.zalratec.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.zalratec.utils.StatusBarUtils;
import com.zalratec.view.QihooWebView;
import com.zalratec.widget.ErrorView;
import com.zalratec.widget.FitSystemWindowsLinearLayout;
import com.zalratec.widget.SimpleActionBar;
import com.shuqi.cont1.R;

public class ReaderWebActivity extends BaseActivity implements FitSystemWindowsLinearLayout.FitSystemWindowsListener{

	/**
	 * Along with the other AutoFind fields, this is read in onCreate without being assigned in
	 * this class.
	 */
	@AutoFind(id = R.id.search_web)
	QihooWebView webView;   
	String url;
	private String title;
	ErrorView errorView;
	@AutoFind(id = R.id.loading_view)
	ProgressBar progressBar;
	@AutoFind(id=R.id.actionbar_head)
	private SimpleActionBar actionBar;
	
	@AutoFind(id=R.id.view_status)
	private View statusView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 处理状态栏
		StatusBarUtils.setStatusBarColor(this, R.color.transparent);
		setContentLayout(R.layout.activity_reader_web, false);
        FitSystemWindowsLinearLayout fitsLinearLayout = (FitSystemWindowsLinearLayout) findViewById(R.id.main_layout);
        fitsLinearLayout.setFitsListener(this);

		errorView = new ErrorView(this);
		errorView.setRefreshButtonListener(new ReloadClickListener(this));

		webView.setBackgroundResource(R.color.transparent);
		webView.setWebViewClient(new ReaderWebViewClient(this));
		
		// Reuses onNewIntent to read the extras, so url and title are set before the title is
		// shown and the page is loaded.
		onNewIntent(getIntent());
		actionBar.setText(title);
		webView.loadUrl(url);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if(intent!=null){
			url = intent.getStringExtra("url");
			title = intent.getStringExtra("title");
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    public boolean onFitSystemWindows(Rect insets) {
        if (statusView != null) {
            // 获取属性
            ViewGroup.LayoutParams lp = statusView.getLayoutParams();
            if (lp != null) {
                lp.height = insets.top;
                statusView.setLayoutParams(lp);
            }
        }
        return true;
    }
}
