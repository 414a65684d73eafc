/*
 * Loads per-host WapRule entries from a stored protobuf config into a map keyed by host, restoring
 * the bundled default file first when none exists. When a newer "WapRuleConfig" action arrives,
 * its payload is stored, the singleton is rebuilt from storage, and the new map is handed to
 * PageParser.wapRules so parsing uses the fresh rules.
 */
package com.utils.config;

import com.google.protobuf.InvalidProtocolBufferException;
import com.utils.extract.PageParser;
import com.utils.log.Logger;
import com.utils.storage.ConfigStorage;

import java.util.HashMap;

import proto.Packet.Action;
import proto.ReaderConfig.WapHost;
import proto.ReaderConfig.WapRule;
import proto.ReaderConfig.WapRuleTranConfig;

public class WapRuleConfig implements ConfigManager.ConfigListener {
	private static WapRuleConfig instance;

	/**
	 * Stays 0 if parsing fails, so any incoming action with a positive version is accepted.
	 */
	private int configVersion = 0;
	private HashMap<String, WapRule> hostRules = new HashMap<String, WapRule>();

	/**
	 * 静态方法来获取WapRuleConfig实体
	 * 
	 * @return 返回一个WapRuleConfig实体
	 */
	public static WapRuleConfig getInstance() {
		if (instance == null) {
			instance = new WapRuleConfig();
		}

		return instance;
	}

	private WapRuleConfig() {
		initRules();
	}

	private void initRules() {
		try {
			// The default is restored before the read so that the read always has a file to parse.
			if(!ConfigStorage.exists("waprule.config", "config")){
				//本地配置不可用时先恢复默认配置
				clearCache();
			}
			WapRuleTranConfig wapRuleTranConfig = WapRuleTranConfig
					.parseFrom(ConfigStorage.read("waprule.config", "config"));

			configVersion = wapRuleTranConfig.getConfigversion();

			hostRules.clear();
			for (WapHost wapHost : wapRuleTranConfig.getHostsList()) {
				// If a host appears twice, the later rule wins; any failure is only logged, and
				// the map may be left partly filled.
				hostRules.put(wapHost.getHost(), wapHost.getRule());
			}			
		} catch (InvalidProtocolBufferException e) {
			Logger.e(WapRuleConfig.class.getName(), e.getMessage());
		}catch(Exception e){
			Logger.e(WapRuleConfig.class.getName(), e.getMessage());
		}
	}

	public HashMap<String, WapRule> getHostRules() {
		return hostRules;
	}

	public HashMap<String, WapRule> getRules() {
		return getHostRules();
	}
	
	public static void clearCache(){
		ConfigStorage.restoreDefault("waprule.config", "config");
	}
	
	@Override
	public String getConfigName() {
		return "WapRuleConfig";
	}

	@Override
	public int getVersion() {
		return configVersion;
	}

	@Override
	public void updateFromAction(Action act) {
		try {
			if ("WapRuleConfig".equals(act.getName()) && act.getVersion() > configVersion) {
				// The payload is parsed before it is written, so bytes that fail to parse are
				// never stored.
				ConfigStorage.write("waprule.config", "config", WapRuleTranConfig.parseFrom(
						act.getData()).toByteArray());
				instance = new WapRuleConfig();
				// PageParser keeps its own reference to the map, so it must be reassigned here or
				// it would keep using the old instance's rules.
				PageParser.wapRules = instance.getHostRules();
			}
		} catch (InvalidProtocolBufferException e) {
			Logger.e(WapRuleConfig.class.getName(), e.getMessage());
		}		
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
