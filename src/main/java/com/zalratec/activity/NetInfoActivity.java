/*
 * Shows a read-only diagnostics screen built once in onCreate. It gathers the device CPU types,
 * the API level, the user id, bookshelf usage, the version and size of each loaded configuration,
 * and the network log kept by Statistic. These are rendered as one HTML string inside a single
 * TextView. Because the status bar is made transparent, the activity also listens for window
 * insets and sizes a status-bar spacer view to the top inset.
 */
package com.zalratec.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalratec.ApiLevels;
import com.zalratec.control.BookshelfManager;
import com.zalratec.control.UCManager;
import com.zalratec.modal.CacheJob;
import com.zalratec.modal.Statistic;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.utils.StringUtils;
import com.zalratec.widget.FitSystemWindowsLinearLayout;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.TimeUtils;
import com.utils.config.AdConfigHolder;
import com.utils.config.AppConfig;
import com.utils.config.Config;
import com.utils.config.ListRuleConfig;
import com.utils.config.RuleConfig;
import com.utils.config.UrlConfig;
import com.utils.config.WapRuleConfig;
import com.utils.config.WebConfig;

import java.util.List;

public class NetInfoActivity extends BaseActivity implements FitSystemWindowsLinearLayout.FitSystemWindowsListener
{

	@AutoFind(id = R.id.textview_basic)
	TextView infoView;

	@AutoFind(id = R.id.view_status)
	private View statusView;

	/**
	 * Builds the whole report in one StringBuilder and sets it at the end, so the text reflects
	 * the statistics and configs as they were at the moment of the call; it is called from
	 * onCreate.
	 */
	void buildInfoHtml()
	{
		List<Statistic.NetRequestInfo> requests = Statistic.getInstance().toArray();
		StringBuilder html = new StringBuilder();
		html.append("<h6>支持cpu类型:</h6>");
		String[] cpuTypes = DensityUtils.getCpuAbis();
		for(String type : cpuTypes)
		{
			// Empty ABI entries are skipped so the list has no blank lines.
			if(StringUtils.isEmpty((CharSequence)type))
				continue;
			html.append(type+"<br>");
		}
		html.append("<h6>当前apilevel:</h6>" + ApiLevels.getSdkInt());
		html.append("<h6>用户uid:</h6>" + UCManager.getUid());
		// Shown as the count from countRecords(-1) over the configured maximum, in the form
		// 12/100.
		html.append("<h6>当前书架:</h6>" + BookshelfManager.getInstance().countRecords(-1) + "/" + Config.maxBookshelfCount);
		html.append("<h6>分类配置版本:</h6>" + AppConfig.getInstance().getVersion() + "  size:" + AppConfig.getInstance().getCategories().size());
		html.append("<h6>规则配置版本:</h6>" + RuleConfig.getInstance().getVersion() + "  size:" + RuleConfig.getInstance().getRules().size());
		html.append("<h6>列表规则版本:</h6>" + ListRuleConfig.getInstance().getVersion() + "  size:" + ListRuleConfig.getInstance().getRules().size() + "  secondary size:" + ListRuleConfig.getInstance().getSecondaryRules().size());
		html.append("<h6>WAP规则版本:</h6>" + WapRuleConfig.getInstance().getVersion() + "  size:" + WapRuleConfig.getInstance().getRules().size());
		html.append("<h6>WEB规则版本:</h6>" + WebConfig.getInstance().getVersion() + "  size:" + WebConfig.getInstance().getRules().size());
		html.append("<h6>链接配置版本:</h6>" + UrlConfig.getInstance().getVersion());		
		html.append("<h6>AD配置版本:</h6>" + AdConfigHolder.getInstance().getVersion() + "  size:" + AdConfigHolder.getInstance().getAds().size());
		html.append("<h6>最近100条网络请求:</h6>");
		for(Statistic.NetRequestInfo r : requests)
		{
			// Entries whose URL is the marker NETSTATUS record a connectivity change rather than a
			// request. Their statuCode holds a CacheJob.NetType value: red for none, green for
			// WIFI and black for anything else. They are shown with the full formatted time, and
			// the continue skips the request formatting below.
			if("NETSTATUS".equals(r.requestUrl))
			{
				html.append("<b>网络状态变更为：</b>");
				if(r.statuCode == CacheJob.NetType.NONE.getValue())
					html.append("<font color=red>无网络");
				else if(r.statuCode == CacheJob.NetType.WIFI.getValue())
					html.append("<font color=green>WIFI");
				else
					html.append("<font color=black>数据网络");
				html.append("</font><br>时间：" + TimeUtils.formatTime(r.time) + "<br><br>");
				continue;
			}
			// Entries with a null URL are left out of the report entirely.
			if(r.requestUrl != null)
			{
				int query = r.requestUrl.indexOf("?");
				String url = "";
				String queryPath = "";
				// Splits at the first '?': for a/b?x=1 the url is a/b and queryPath is x=1. A '?'
				// at index 0, or none at all, leaves the whole string as url and queryPath empty.
				if(query <=0)
				{
					url = r.requestUrl;
				}
				else
				{
					url = r.requestUrl.substring(0, query);
					queryPath = r.requestUrl.substring(query+1);
				}
				// When Config.debug is false the address and query are hidden, and only a label
				// and the status code appear.
				if(Config.debug)
					html.append("<b>请求:" + url + "</b><br>返回码：");
				else
					html.append("<b>请求 </b><br>返回码：");
				// Only codes 200 to 299 count as success and are green; any other code, including
				// 0 or a negative one, is red.
				if(r.statuCode >= 200 && r.statuCode < 300)
					html.append("<font color=green>");
				else
					html.append("<font color=red>");
				String timeStr = TimeUtils.formatTime(r.time);
				// The last nine characters of the formatted time are dropped, so request entries
				// show a shorter time than network-status entries.
				html.append(r.statuCode + "</font>  时间：" + timeStr.substring(0, timeStr.length() - 9) + "<br>");
				if(Config.debug && !StringUtils.isEmpty((CharSequence)queryPath))
				{
					html.append("<small>" + queryPath + "</small>");
				}
				html.append("<br><br>");
			}
		}
		// Html.fromHtml converts the markup into styled spans, so the h6, b, font and small tags
		// take effect in the TextView.
		infoView.setText(Html.fromHtml(html.toString()));
		infoView.setOnClickListener(new NetInfoTagClickListener(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, R.color.transparent);
		// The layout has to be set before main_layout is looked up and before buildInfoHtml writes
		// into infoView.
		setContentLayout(R.layout.activity_netinfo, false);
		FitSystemWindowsLinearLayout windowView = findViewById(R.id.main_layout);
		windowView.setFitsListener(this);
		buildInfoHtml();
	}

	@Override
	public boolean applyInsets(Rect insets) {
		// Sizes the status spacer to the top inset so content starts below the transparent status
		// bar; a missing view or missing layout params is ignored.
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
