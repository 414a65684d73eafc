/*
 * Reads the stored web config protobuf, restoring the bundled default when none exists, and
 * exposes its filter and replace rules per host, its black, white and search lists, and its tags
 * grouped into display rows. loadConfig does all parsing once per instance, and the getters return
 * the loaded values, with empty lists in place of lists that never loaded. A newer "WebConfig"
 * action is parsed, stored and followed by a fresh singleton that re-reads storage.
 */
package com.utils.config;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zalratec.activity.BookWebFragment.RowItem;
import com.utils.log.Logger;
import com.utils.storage.ConfigStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import proto.Packet.Action;
import proto.ReaderConfig.BookWebConfig;
import proto.ReaderConfig.FilterBlackList;
import proto.ReaderConfig.FilterHost;
import proto.ReaderConfig.FilterParam;
import proto.ReaderConfig.ReplaceHost;
import proto.ReaderConfig.ReplaceRule;
import proto.ReaderConfig.SearchParam;
import proto.ReaderConfig.WebTag;
import proto.ReaderConfig.WebTagItem;

public class WebConfig implements ConfigManager.ConfigListener {
	private static WebConfig instance;

	private int configVersion = 0;
	private HashMap<String, FilterParam> filterRules = new HashMap<String, FilterParam>();
	private HashMap<String, ReplaceRule> replaceRules = new HashMap<String, ReplaceRule>();
	private List<FilterBlackList> blackList;
	private List<String> whiteSiteList;
	/**
	 * Mixed list of RowItem objects: one header per tag, followed by rows of items.
	 */
	private List<Object> tagList;

	private List<SearchParam> searchParams;
	/**
	 * 静态方法来获取WebConfig实体
	 * 
	 * @return 返回一个WebConfig实体
	 */
	public static WebConfig getInstance() {
		if (instance == null) {
			instance = new WebConfig();
		}

		return instance;
	}

	private WebConfig() {
		loadConfig();
	}

	private void loadConfig() {
		try {			
			// The default is restored first so that the read below always finds a file.
			if(!ConfigStorage.exists("web.config", "config")){
				clearCache();
			}
			BookWebConfig webConfig = BookWebConfig
					.parseFrom(ConfigStorage.read("web.config", "config"));

			//配置版本号
			configVersion = webConfig.getConfigversion();

			//加载网页过滤规则
			filterRules.clear();
			for (FilterHost filterHost : webConfig.getFilterconfigsList()) {
				// A duplicate host keeps the later entry; the same holds for the replace rules
				// below.
				filterRules.put(filterHost.getHost(), filterHost.getFilter());
			}

			//替换规则
			replaceRules.clear();
			for (ReplaceHost replaceHost : webConfig.getReplaceconfigsList()) {
				replaceRules.put(replaceHost.getHost(), replaceHost.getRule());
			}
			
			//站点过滤黑名单
			this.blackList = webConfig.getFilterblacklistList();

			//站点白名单
			this.whiteSiteList = webConfig.getFilterwhitesitelistList();

			//搜索配置
			this.searchParams = webConfig.getSearchurlList();

			//分类标签，每行三或四项
			List<Object> tagList = new ArrayList<>();
			// These slots are shared across tags but reset after every emitted row, so no item
			// leaks into the next tag.
			WebTagItem item1 = null, item2 = null, item3 = null;
			// Each tag emits a header, then groups its items into rows of three, or four when
			// iscolumn4 is set, padding the last row with nulls. For example, seven items without
			// iscolumn4 give [1,2,3], [4,5,6], [7,null,null]; with iscolumn4 they give [1,2,3,4],
			// [5,6,7,null].
			for(WebTag tag : webConfig.getTagconfigsList()){
				tagList.add(new RowItem(true, tag.getIscolumn4(), tag.getName(), tag.getFlagcolor(), null, null, null, null));
				int a = 0;
				for(WebTagItem item : tag.getItemsList()){
					if(a == 0){
						item1 = item;
						a++;
						continue;
					}
					if(a == 1){
						item2 = item;
						a++;
						continue;
					}
					if(a == 2){
						item3 = item;
						if(tag.getIscolumn4()){
							a++;
							continue;
						}else{
							tagList.add(new RowItem(false, tag.getIscolumn4(), null, null, item1, item2, item3, null));
							item1 = null;
							item2 = null;
							item3 = null;
							a = 0;
							continue;
						}
					}
					// Reached only for the fourth item of a four-column tag.
					tagList.add(new RowItem(false, tag.getIscolumn4(), null, null, item1, item2, item3, item));
					item1 = null;
					item2 = null;
					item3 = null;
					a = 0;
				}
				// A non-zero count means a partly filled row is still pending.
				if(a != 0){
					tagList.add(new RowItem(false, tag.getIscolumn4(), null, null, item1, item2, item3, null));
					item1 = null;
					item2 = null;
					item3 = null;
				}
			}
			// The field is set only after every tag is grouped, so a failure midway leaves it null
			// and getTagList returns an empty list.
			this.tagList = tagList;
		} catch (InvalidProtocolBufferException e) {
			Logger.e(WebConfig.class.getName(), e.getMessage());
		}catch(Exception e){
			Logger.e(WebConfig.class.getName(), e.getMessage());
		}
	}

	public List<Object> getTagList() {
		// The null checks in this and the next three getters cover a load that failed before these
		// fields were set.
		return tagList == null ? Collections.<Object>emptyList() : tagList;
	}

	public List<FilterBlackList> getBlackList() {
		return blackList == null ? Collections.<FilterBlackList>emptyList() : blackList;
	}

	public List<String> getWhiteSiteList() {
		return whiteSiteList == null ? Collections.<String>emptyList() : whiteSiteList;
	}

	public List<SearchParam> getSearchParams() {
		return searchParams == null ? Collections.<SearchParam>emptyList() : searchParams;
	}

	/**
	 * Returns the live map, so changes made by callers affect this instance.
	 */
	public HashMap<String, FilterParam> getFilterRules() {
		return filterRules;
	}

	public HashMap<String, FilterParam> getRules() {
		return getFilterRules();
	}
	
	public HashMap<String, ReplaceRule> getReplaceRules() {
		return replaceRules;
	}
	
	public static void clearCache(){
		ConfigStorage.restoreDefault("web.config", "config");
	}
	
	@Override
	public String getConfigName() {
		return "WebConfig";
	}

	@Override
	public int getVersion() {
		return configVersion;
	}

	@Override
	public void updateFromAction(Action act) {
		try {
			if ("WebConfig".equals(act.getName()) && act.getVersion() > configVersion) {
				// The payload is parsed before it is written, so bytes that fail to parse never
				// replace the stored file; the new instance then reloads from storage.
				ConfigStorage.write("web.config", "config", BookWebConfig.parseFrom(
						act.getData()).toByteArray());
				instance = new WebConfig();
			}
		} catch (InvalidProtocolBufferException e) {
			Logger.e(WebConfig.class.getName(), e.getMessage());
		}
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
