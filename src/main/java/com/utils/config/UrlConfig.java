/*
 * Builds a table of named URL templates, lets a locally cached protobuf config replace single
 * entries, and hands out the resulting URLs, optionally filled with String.format arguments and
 * followed by a shared query-string suffix. The constructor picks base addresses by debug flag,
 * fills the template map, then reads the cached overrides; getUrl prefers an override over the
 * built-in template. When a newer "UrlConfig" action arrives, updateFromAction merges the incoming
 * items over every built-in name, stores the merged set, and replaces the singleton, so the next
 * getInstance sees the new overrides while callers holding the old object keep the old URLs.
 */
package com.utils.config;

import android.content.pm.PackageInfo;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zalratec.ReaderApplication;
import com.zalratec.control.UCManager;
import com.zalratec.control.ReadSettings;
import com.zalratec.utils.StringUtils;
import com.shuqi.cont1.R;
import com.utils.log.Logger;
import com.utils.storage.ConfigStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import proto.Packet.Action;
import proto.ReaderConfig.UrlConfigItem;
import proto.ReaderConfig.UrlUpdateConfig;

/**
 * Url 信息管理类
 * 
 */
public class UrlConfig implements ConfigManager.ConfigListener {
	
	private static final String TAG = UrlConfig.class.getName();
	/**
	 * Created lazily by getInstance and swapped for a fresh object by updateFromAction.
	 */
	private static UrlConfig instance;

	private String apiBaseUrl;
	private String webBaseUrl;
	/**
	 * Built-in templates keyed by name; the key set is also the list of known names, since
	 * loadOverrides ignores other names and updateFromAction stores exactly one item per key.
	 */
	private final HashMap<String, String> urlTemplates = new HashMap<String, String>();
	/**
	 * Replacements from the cached config; each entry has a known name and a non-empty URL.
	 */
	private final HashMap<String, String> overrideUrls = new HashMap<String, String>();
	/**
	 * Suffix built on the first getCommonParams call and reused for the life of this instance.
	 */
	private String commonParams;
	/**
	 * Stays 5 when no cached config is read; otherwise takes the cached config's version, even if
	 * none of its items is used.
	 */
	private int configVersion = 5; //默认配置版本

	/**
	 * 静态方法来获取UrlConfig实体
	 * 
	 * @return 返回一个UrlConfig实体
	 */
	public static UrlConfig getInstance() {
		// After an update this field already points to the replacement, so no new object is built
		// here.
		if (instance == null) {
			instance = new UrlConfig();
		}
		return instance;
	}

	/**
	 * Order matters: the base URLs must be set before initUrlTemplates concatenates them, and
	 * overrides must load after the templates because loadOverrides accepts only names already in
	 * the template map.
	 */
	private UrlConfig() {
		if(Config.DEBUG){
			apiBaseUrl = "http://192.168.1.105:8080/com.zalratec.web";
			webBaseUrl = "http://api.reader.example";
		}else{
			apiBaseUrl = "http://api.reader.example:7777";
			webBaseUrl = "http://api.reader.example";
		}
		initUrlTemplates();
		loadOverrides();
	}

	/**
	 * Each %s or %d is filled later by getFormattedUrl, so callers must pass arguments in
	 * placeholder order and with matching types.
	 */
	private void initUrlTemplates() {
		urlTemplates.clear();

		// 请求更新信息
		urlTemplates.put("UPDATE_INFO_URL", apiBaseUrl + "/index?a=updateinfo");

		// 请求网页解析规则
		urlTemplates.put("CONFIG_URL", apiBaseUrl + "/index?a=config");

		// 异常上报
		urlTemplates.put("EXCEPTION_REPORT_URL", apiBaseUrl
						+ "/index?a=exception"
						+ "&exception_message=%s"
						+ "&dates=%s"
						+ "&code_version=%s"
						+ "&version_name=%s" 
						+ "&process_name=%s"
						+ "&deviceid=%s"
						+ "&phone_type=%s"
						+ "&network_type=%s");

		// 请求资源文件
		urlTemplates.put("APP_RESOURCE_PATH", "http://resource.reader.example");

		// 请求搜索标签
		urlTemplates
				.put("SEARCH_TAG_URL",
						"http://reader.m.so.com/app/index.php?c=Search&a=tags&loginType=1&uid=%s&ver=213&src=napp_sz");

		// 请求pr广告
		urlTemplates
				.put("BOOK_PR_URL",
						"http://api.app.m.so.com/api/search/appNovelRecommand?bid=%s&max=%s&uid=%s&ver=213&src=napp_sz");

		// 排行榜信息（二级分类）
		urlTemplates
				.put("TOPLIST_CATEGORY_URL",
						"http://api.reader.m.so.com/app/index.php?m=Api&c=Top&a=category&type=%s&s=%d&n=%d&from=test&uid=%s&ver=213&src=napp_sz");

		// 请求作者的其他作品
		urlTemplates
				.put("AUTHOR_BOOKS_URL",
						"http://api.app.m.so.com/api/search/appNovelAuthorBooks?q=%s&from=detail&s=0&n=100&uid=%s&ver=213&src=napp_sz");

		// 统计上报
		urlTemplates
				.put("STATISTIC_REPORT_URL",
						"http://m.so.com/mhtml/msearch_novel_update.json?type=%s&channel=%s&version=%s&userid=%s&network=%s&mode=%s&uid=%s&ver=213&src=napp_sz");

		// 用户登录
		urlTemplates
				.put("LOGIN_URL",
						"http://reader.m.so.com/novel/member.php?op=login&id=%s&pwd=%s&uid=%s&ver=213&src=napp_sz");

		// 获取用户信息
		urlTemplates
				.put("USER_INFO_URL",
						"http://reader.m.so.com/app/index.php?m=Community&c=Member&a=appGetMemberInfo&q=%s&t=%s&exp=%d&sex=%d&modify_exp_time=%d&task_info=%s&uid=%s&ver=213&src=napp_sz");

		// 上传用户信息
		urlTemplates
				.put("UPLOAD_USER_URL",
						"http://reader.m.so.com/novel/member.php?op=register&%s&uid=%s&ver=213&src=napp_sz");

		// 上传用户头像
		urlTemplates
				.put("UPLOAD_HEAD_URL",
						"http://reader.m.so.com/novel/upload.php?type=head&filename=%s&uid=%s&ver=213&src=napp_sz");

		// 修改并同步可用经验
		urlTemplates
				.put("MODIFY_EXP_URL",
						"http://reader.m.so.com/app/index.php?m=Community&c=Member&a=appModifyExp&q=%s&t=%s&exp=%d&modify_exp_time=%d&uid=%s&ver=213&src=napp_sz");

		// 修改性别
		urlTemplates
				.put("MODIFY_SEX_URL",
						"http://reader.m.so.com/app/index.php?m=Community&c=Member&a=appModifySex&q=%s&t=%s&sex=%d&uid=%s&ver=213&src=napp_sz");

		/******************** SO 收藏相关 ******************************/
		// 同步收藏到SO
		urlTemplates
				.put("BOOKSHELF_URL_SO",
						"http://api.reader.m.so.com/app/index.php?m=Api&c=BookShelf&a=appNovelShelf&bid=%s&read_mode=-1&op=%s&area_id=0&area_name=&from=search_app&expand=true&cursor=0&loginType=1&did=%s&uid=%s&ver=213&src=napp_sz");
		/******************** SO 排行榜/分类相关 ******************************/
		/**
		 * 排行榜/分类后续分页加载
		 * 
		 */
		urlTemplates
				.put("CATEGORY_NOVEL_URL_SO",
						"http://api.reader.m.so.com/app/index.php?m=Api&c=Search&a=tags&q=%s&tags[]=%s&status=%s&sort=%s&s=%d&n=%d&from=test&loginType=1&uid=%s&ver=213&src=napp_sz");
		/******************** SO 搜索相关 ******************************/
		/**
		 * 搜索建议
		 * 
		 */
		urlTemplates
				.put("SEARCH_SUGGEST_URL_SO",
						"http://m.so.com/suggest/novel?kw=%s&category=&loginType=1&uid=%s&ver=213&src=napp_sz");
		/**
		 * 收索结果后续分页加载
		 * 
		 */
		urlTemplates
				.put("SEARCH_NOVEL_URL_SO",
						"http://api.reader.m.so.com/app/index.php?m=Api&c=Search&a=search&q=%s&s=%d&n=%d&from=search&loginType=1&uid=%s&ver=213&src=napp_sz");
		/******************** SO 书籍详情相关 ******************************/
		/**
		 * 请求书籍详情页
		 * 
		 */
		urlTemplates
				.put("BOOKINTRO_URL_SO",
						"http://reader.m.so.com/app/index.php?m=Api&support_read_mode=1&c=WapBookIntro&ebook=1&bid=%s&did=&mysite=&cfrom=search&loginType=1&uid=%s&ver=213&src=napp_sz");

		/**
		 * 请求相关推荐
		 * 
		 */
		urlTemplates
				.put("BOOKSUGGEST_URL_SO",
						"http://api.app.m.so.com/api/search/appNovelRecommand?bid=%s&max=8&loginType=1&uid=%s&ver=213&src=napp_sz");
		/**
		 * 目录
		 * 
		 */
		urlTemplates
				.put("CHAPTERLIST_URL_SO",
						"http://api.reader.m.so.com/app/index.php?m=Api&support_read_mode=1&c=WapChapterList&no_chaplist=%d&bid=%s&l=-1&s=0&fmt=2&mycidx=%s&mytitle=%s&mysite=%s&myurlid=%s&mylastcidx=%s&req_newest=1&type=5&site=%s&did=&read_mode=1&loginType=1&uid=%s&ver=213&src=napp_up");
		/**
		 * 换源
		 * 
		 */
		urlTemplates
				.put("CHANGE_SOURCE_URL_SO",
						"http://api.reader.m.so.com/app/index.php?m=Api&c=ChangeSource&support_read_mode=1&type=%d&bid=%s&mytitle=%s&mycidx=%s&mycid=&mydid=&read_mode=1&mysite=%s&isend=0&sort_type=0&loginType=1&uid=%s&ver=213&src=napp_sz");

		/******************** ME 收藏相关 ******************************/
		// 获取书架
		urlTemplates.put("BOOKSHELF_URL_ME", webBaseUrl + "/bookshelf?t=1");
		/******************** ME 排行榜/分类相关 ******************************/
		/**
		 * 书籍分类列表筛选排序
		 * 
		 */
		urlTemplates
				.put("CATEGORY_URL_ME",
						webBaseUrl
								+ "/tags?tag=%s&chnflag=%s&status=%s&sort=%s&start=%d&count=%d");
		/**
		 * 排行榜/分类后续分页加载
		 * 
		 */
		urlTemplates
				.put("CATEGORY_NOVEL_URL_ME",
						webBaseUrl
								+ "/tags?tag=%s&status=%s&sort=%s&start=%d&count=%d");
		/******************** ME 搜索相关 ******************************/

		/**
		 * 收索结果后续分页加载
		 * 
		 */
		urlTemplates.put("SEARCH_NOVEL_URL_ME", webBaseUrl
				+ "/search?a=%s&kw=%s&start=%d&count=%d");

		/******************** ME 书籍详情相关 ******************************/

		/**
		 * 请求书籍详情页
		 * 
		 */
		urlTemplates.put("BOOKINTRO_URL_ME", webBaseUrl
				+ "/bookintro?bid=%s");
		
		/**
		 * 书籍收藏数请求
		 * 
		 */
		urlTemplates.put("BOOKCOLLECT_URL_ME", webBaseUrl
				+ "/bookcollect?bid=%s");

		/**
		 * 请求相关推荐
		 * 
		 */
		urlTemplates.put("BOOKSUGGEST_URL_ME", webBaseUrl
				+ "/suggest?bid=%s&max=8");

		/**
		 * 目录
		 * 
		 */
		urlTemplates
				.put("CHAPTERLIST_URL_ME",
						webBaseUrl
								+ "/chapters?bid=%s&sid=%s&mysid=%s&mycidx=%s&mytitle=%s&mylastcidx=%s");
		/**
		 * 换源
		 * 
		 */
		urlTemplates.put("CHANGE_SOURCE_URL_ME",
				webBaseUrl + "/changesource?bid=%s&type=%d&mycidx=%s&mytitle=%s");
		
		/**
		 * 请求更多章节
		 * 
		 */
		urlTemplates.put("MORE_CHAPTER_URL_ME",
				webBaseUrl + "/morechapter?bid=%s&shorttitle=%s");
	}

	private void loadOverrides() {
		try {
			// A null result means nothing is cached, so all defaults and version 5 stay in effect.
			byte[] cachedConfig = ConfigStorage.read("uc.config", "config");
			if (cachedConfig != null) {
				UrlUpdateConfig config = UrlUpdateConfig.parseFrom(cachedConfig);
				if (config != null) {
					configVersion = config.getConfigversion();

					for (UrlConfigItem item : config.getUrlconfigsList()) {
						String name = item.getName();
						String url = item.getUrl();
						// For example, an item whose name is not a template, or a known item with
						// an empty URL, is skipped and the built-in template stays active.
						if (urlTemplates.containsKey(name)
								&& !StringUtils.isEmpty(url))
							overrideUrls.put(name, url);
					}
				}
			}
		} catch (InvalidProtocolBufferException e) {
			// A corrupt cache is only logged; overrides read before the failure stay, and the rest
			// fall back to defaults.
			Logger.e(TAG, e.getMessage());
		}
	}

	public static void clearCache() {
		// The live instance keeps its current overrides; the deletion takes effect only when a new
		// instance loads.
		ConfigStorage.delete("uc.config", "config");
	}

	/**
	 * 获取随每个请求发送的通用参数
	 * @return
	 */
	public String getCommonParams() {
		// Values such as the user id are read only on this first call, so later changes are not
		// reflected in the cached suffix.
		if (StringUtils.isEmpty(commonParams)) {
			PackageInfo ui = ReaderApplication.getPackageInfo();
			int vc = ui.versionCode;
			String vn = ui.versionName;
			String pn = ReaderApplication.getInstance().getPackageName();
			String cn = ReaderApplication.getInstance().getString(R.string.channel_simple);
			long t = ReadSettings.getFirstRequestTime();
			String ud = UCManager.getUserId();
			String sn = ReadSettings.getSignedSignature(ReaderApplication.getInstance());
			// The suffix starts with "&", so it only fits a URL that already has a query string;
			// only the version name goes through StringUtils.encode, and the other values are
			// inserted as they are.
			commonParams = String.format(Locale.CHINA, "&vc=%d&vn=%s&pn=%s&cn=%s&t=%d&sn=%s&ud=%s", vc, StringUtils.encode(vn), pn, cn, t, sn, ud);
		}
		return commonParams;
	}

	public String getUrl(String name) {
		// An unknown name yields null, because neither map holds it.
		return overrideUrls.containsKey(name) ? overrideUrls.get(name)
				: urlTemplates.get(name);
	}

	public String getFormattedUrl(String name, Object... args) {
		String formattedUrl;
		try {
			formattedUrl = String.format(Locale.CHINA, getUrl(name), args);
		} catch (IllegalFormatException e) {
			// If an override's placeholders do not match the arguments, the built-in template is
			// formatted with the same arguments instead; an exception from this second format is
			// not caught and reaches the caller.
			formattedUrl = String.format(Locale.CHINA, urlTemplates.get(name), args);
			Logger.e(TAG, e.getMessage());
		}
		return formattedUrl;
	}

	public String getUrlWithParams(String name) {
		String url = getUrl(name);
		// The suffix is added only to a non-empty URL, so an unknown name returns null rather than
		// a bare parameter string.
		if (!StringUtils.isEmpty(url)) {
			url += getCommonParams();
		}
		return url;
	}

	public String getFormattedUrlWithParams(String name, Object... args) {
		String url = getFormattedUrl(name, args);
		// Same rule as getUrlWithParams, applied after formatting.
		if (!StringUtils.isEmpty(url)) {
			url += getCommonParams();
		}
		return url;
	}

	@Override
	public String getConfigName() {
		return "UrlConfig";
	}

	@Override
	public int getVersion() {
		return configVersion;
	}

	@Override
	public void updateFromAction(Action act) {
		try {
			// Accepts only actions with this exact name whose version is strictly greater than the
			// current one; equal versions are ignored.
			if ("UrlConfig".equals(act.getName())
					&& act.getVersion() > configVersion) {
				List<UrlConfigItem> itemList = new ArrayList<UrlConfigItem>();

				UrlUpdateConfig updatedConfig = UrlUpdateConfig
						.parseFrom(act.getData());
				List<UrlConfigItem> updatedItemList = updatedConfig
						.getUrlconfigsList();

				// Merge: for each built-in name, the first incoming item with that name supplies
				// the URL, and otherwise the built-in template is kept; incoming names that are
				// not templates are dropped. For example, an action carrying only CONFIG_URL
				// stores every template name, with just CONFIG_URL replaced.
				for (Map.Entry<String, String> entry : urlTemplates.entrySet()) {
					String key = entry.getKey();
					String value = entry.getValue();
					for (UrlConfigItem item : updatedItemList) {
						if (key.equals(item.getName())) {
							value = item.getUrl();
							break;
						}
					}
					itemList.add(UrlConfigItem.newBuilder().setName(key)
							.setUrl(value).build());
				}

				UrlUpdateConfig.Builder builder = UrlUpdateConfig.newBuilder();
				// The stored version comes from the payload, not from act.getVersion(), so
				// getVersion on the new instance reports the payload's number.
				builder.setConfigversion(updatedConfig.getConfigversion());
				builder.addAllUrlconfigs(itemList);

				ConfigStorage.write("uc.config", "config",
						builder.build().toByteArray());
				// The new instance re-reads the cache just written, which is how the merged
				// overrides become active; the write must come first.
				instance = new UrlConfig();
			}
		} catch (InvalidProtocolBufferException e) {
			Logger.e(TAG, e.getMessage());
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
