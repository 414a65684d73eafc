/*
 * Lists the available fonts and lets the user switch to one or download it. FontAdapter binds each
 * font row and gives its button one of four states: in use, enable, download or progress. A click
 * on the button either saves the font key or starts a download through FontManager with the
 * adapter's tracker. The tracker is registered when the adapter is built and unregistered from
 * onDestroy, and progress reports reach the on-screen row through updateProgress.
 */
package com.zalratec.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalratec.control.DownloadManagerSettings;
import com.zalratec.control.FontManager;
import com.zalratec.control.FontManager.DownloadStatus;
import com.zalratec.control.FontManager.FontDownloadTracker;
import com.zalratec.control.FontManager.FontInfo;
import com.zalratec.setting.ReadSetting;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.widget.FitSystemWindowsLinearLayout;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.NetworkUtils;

import java.util.List;

public class FontSettingActivity extends BaseActivity implements FitSystemWindowsLinearLayout.FitsListener {

	@AutoFind(id = R.id.view_status)
	private View statusView;
	
	@AutoFind(id = R.id.font_setting_list)
	private ListView fontList;
	
	/**
	 * Created in onCreate; onDestroy checks it for null before releasing its tracker.
	 */
	private FontAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, R.color.transparent);
		setContentLayout(R.layout.activity_font_setting, false);
		FitSystemWindowsLinearLayout layout = (FitSystemWindowsLinearLayout)findViewById(R.id.main_layout);
		layout.setFitsListener(this);
		adapter = new FontAdapter(this, FontManager.getInstance().getFonts(), fontList);
		fontList.setAdapter(adapter);
		// A full-width strip 2 pixels high in color_ebebeb closes the list below its last row; -1
		// is MATCH_PARENT.
		View footerView = new View(this);
		footerView.setBackgroundResource(R.color.color_ebebeb);
		footerView.setLayoutParams(new AbsListView.LayoutParams(-1, 2));
		fontList.addFooterView(footerView);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adapter != null){
			adapter.release();
		}
	}

	class FontAdapter extends BaseAdapter implements View.OnClickListener{

		private Context context;
		private LayoutInflater inflater;
		private List<FontInfo> fontItems;
		private FontDownloadTracker downloader;
		/**
		 * File name of the font in use. It is read from ReadSetting at construction and updated on
		 * each successful enable click, and getView compares every row's fileName with it.
		 */
		private String currentFontKey;
		/**
		 * Button of the row last bound or clicked as in use, so the next enable click can turn it
		 * back to the enable state.
		 */
		private TextView currentButton;
		private ListView listView;
		
		class FontViewHolder{
			ImageView iconView;
			TextView nameView, sizeView, actionButton;
		}
		public FontAdapter(Context context, List<FontInfo> fonts, ListView listView) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			fontItems = fonts;
			this.listView = listView;
			// The tracker gets this adapter and the same font list, and it must be registered
			// before downloads can report to it; release() undoes the registration.
			downloader = new FontListAdapter(this, context, fontItems);
			downloader.register();
			currentFontKey = ReadSetting.getInstance().getFontTypeface();
		}
		public void release(){
			downloader.unregister();
		}
		
		@Override
		public Object getItem(int position) {
			return getFontItem(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}
		public FontInfo getFontItem(int position) {
			return fontItems.get(position);
		}
		@Override
		public int getCount() {
			return fontItems.size();
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FontViewHolder vh = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.font_setting_item, parent, false);
				vh = new FontViewHolder();
				vh.iconView = (ImageView) convertView.findViewById(R.id.font_icon);
				vh.nameView = (TextView) convertView.findViewById(R.id.font_name);
				vh.sizeView = (TextView)convertView.findViewById(R.id.font_size);
				vh.actionButton = (TextView)convertView.findViewById(R.id.btn);
				convertView.setTag(vh);
			}else{
				vh = (FontViewHolder)convertView.getTag();
			}
			FontInfo font = getFontItem(position);
			vh.iconView.setImageResource(font.iconRes);
			vh.nameView.setText(font.name);
			// The built-in font, whose fileName is "default", shows a fixed size string instead of
			// a formatted byte count.
			vh.sizeView.setText("default".equals(font.fileName) ? context.getString(R.string.more_setting_font_default_size) : DensityUtils.formatSize(font.size));
			//reset button style;
			vh.actionButton.setTag(font);
			// Checks run in order: the current font wins, then a usable font (built-in or valid on
			// disk), then a font with no recorded download id (-1) or no status, and only then a
			// running download.
			if(font.fileName.equals(currentFontKey)){
				showInUseButton(vh.actionButton);
				currentButton = vh.actionButton;
			}else{
				if("default".equals(font.fileName) || FontManager.getInstance().isFontValid(font)){
					showEnableButton(vh.actionButton);
				}else{
					if(downloader.getDownloadId(font) == -1){
						showDownloadButton(vh.actionButton);
					}else{
						DownloadStatus status = FontManager.getInstance().getDownloadStatus(downloader.getDownloadId(font));
						if(status == null){
							showDownloadButton(vh.actionButton);
						}else{
							showProgressButton(vh.actionButton, status);
							updateProgress(font, status);
						}
					}
				}
			}
			return convertView;
		}
		
		/**
		 * Repaints only the on-screen row for font. Its list index minus the first visible
		 * position gives the child index, so index 5 with first visible 3 is child 2. Off-screen
		 * rows are skipped because getView rebuilds them from the download status when they scroll
		 * in.
		 */
		void updateProgress(FontInfo font, DownloadStatus status){
			int index = fontItems.indexOf(font);
			if(index != -1){
				int start = listView.getFirstVisiblePosition();
				int end = listView.getLastVisiblePosition();
				if (index > end || index < start) {  
		            return;  
		        }
				View child = listView.getChildAt(index - start);
				if(child != null){
					FontViewHolder vh = (FontViewHolder)child.getTag();
					if(status == null || status.bytesSoFar == -1){ //download fail
						DensityUtils.showToast(context, R.string.download_fail);
						showDownloadButton(vh.actionButton);
					}else{
						// The download is done when bytesSoFar reaches totalSize. Otherwise the
						// percent is bytesSoFar * 100 / totalSize in float, cut to an int, so 512
						// of 2048 bytes shows 25%.
						if(status.bytesSoFar == status.totalSize){
							showEnableButton(vh.actionButton);
						}else{
							vh.actionButton.setText(Integer.toString((int)(status.bytesSoFar * 100f / status.totalSize)) + "%");
						}
					}
				}
			}
		}
		
		private void showDownloadButton(TextView btn){
			//download button
			btn.setText("下载");
			btn.setBackgroundResource(R.drawable.font_bg_download);
			btn.setTextColor(ContextCompat.getColor(context, R.color.color_999));
			btn.setOnClickListener(this);
		}
		
		/**
		 * A null status shows 0%, as right after onClick starts a download. The click listener is
		 * removed so a running download can't be pressed again.
		 */
		private void showProgressButton(TextView btn, DownloadStatus status){
			if(status == null){
				btn.setText("0%");
			}else{
				btn.setText(Integer.toString((int)(status.bytesSoFar * 100f / status.totalSize)) + "%");
			}
			btn.setBackgroundResource(R.drawable.font_bg_use);
			btn.setTextColor(ContextCompat.getColor(context, R.color.app_main_color));
			btn.setOnClickListener(null);
		}
		
		private void showEnableButton(TextView btn){
			btn.setText("启用");
			btn.setBackgroundResource(R.drawable.font_bg_use);
			btn.setTextColor(ContextCompat.getColor(context, R.color.app_main_color));
			btn.setOnClickListener(this);
		}
		
		/**
		 * The in-use button has no background and no click listener.
		 */
		private void showInUseButton(TextView btn){
			btn.setText("使用中");
			btn.setBackgroundResource(R.color.transparent);
			btn.setTextColor(ContextCompat.getColor(context, R.color.color_999));
			btn.setOnClickListener(null);
		}

		@Override
		public void onClick(View v) {
			// The font comes from the tag set in getView; views without one are ignored.
			FontInfo font = (FontInfo)v.getTag();
			if(font != null){
				if(v instanceof TextView){
					// A usable font is applied at once: its key is saved, this button becomes in
					// use, the previous in-use button goes back to enable, and both state fields
					// follow.
					if("default".equals(font.fileName) || FontManager.getInstance().isFontValid(font)){
						FontManager.saveFontKey(font.fileName);
						showInUseButton((TextView)v);
						if(currentButton != null && currentButton != (TextView)v){
							showEnableButton(currentButton);
						}
						currentFontKey = font.fileName;
						currentButton = (TextView)v;
					}else{
						// A download starts only with a network connection and the system download
						// manager enabled. Otherwise a toast is shown, and when the manager is off
						// its settings screen is also opened.
						if(!NetworkUtils.isNetworkConnected()){
							DensityUtils.showToast(context,  R.string.err_net);
							return ;
						}
						if(!DownloadManagerSettings.isDownloadManagerEnabled(context)){
							DensityUtils.showToast(context, R.string.more_setting_plugin_downloadmanager_enable);
							DownloadManagerSettings.openDownloadSettings(context);
							return ;
						}
						FontManager.getInstance().updateDownload(font, downloader);
						showProgressButton((TextView)v, null);
					}
					// Rebinds every visible row so all buttons match currentFontKey and the
					// download states.
					notifyDataSetChanged();
				}
			}
		}
	}


	/**
	 * Sets the status bar placeholder to the top inset so content starts below the bar.
	 */
	@Override
	public boolean adjustStatusHeight(Rect insets) {
		if (statusView != null) {
			ViewGroup.LayoutParams lp = statusView.getLayoutParams();
			if (lp != null) {
				lp.height = insets.top;
				statusView.setLayoutParams(lp);
			}
		}
		return true;
	}
}
