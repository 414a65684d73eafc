/*
 * Loads the stored list-page rules and indexes them by host, with secondary and redirect hosts
 * indexed in a separate map. While loading, it also puts the main host's content rule from
 * RuleConfig under each redirect host that has none, so building this singleton also builds
 * RuleConfig. updateFromAction stores a newer config, rebuilds the singleton and points
 * PageParser's static rule maps at the new maps, since PageParser otherwise keeps the old ones.
 */
package com.utils.config;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zalratec.utils.StringUtils;
import com.utils.log.Logger;
import com.utils.extract.PageParser;
import com.utils.storage.ConfigStorage;

import java.util.HashMap;
import java.util.Iterator;

import proto.Packet;
import proto.ReaderConfig;

public class ListRuleConfig implements ConfigManager.ConfigListener {
    private static ListRuleConfig instance;
    private int configVersion = 0;
    /**
     * Maps each main host to its rule; a later rule with the same host replaces an earlier one.
     */
    private HashMap<String, proto.ReaderConfig.ListRule> listRules = new HashMap<>();
    /**
     * The secondary host and the redirect host both map to the same rule as the main host.
     */
    private HashMap<String, proto.ReaderConfig.ListRule> secondaryRules = new HashMap<>();

    private ListRuleConfig() {
        loadConfig();
    }

    public static ListRuleConfig getInstance() {
        if (instance == null) {
            instance = new ListRuleConfig();
        }
        return instance;
    }

    public static ListRuleConfig init() {
        return getInstance();
    }

    private void loadConfig() {
        try {
            // When nothing is stored, restoreDefault is called for the same file and key before
            // the read.
            if (!ConfigStorage.exists(FILE_NAME, KEY_NAME)) {
                clearCache();
            }
            byte[] bytes = ConfigStorage.read(FILE_NAME, KEY_NAME);

            proto.ReaderConfig.ListRuleTranConfig config = proto.ReaderConfig.ListRuleTranConfig.parseFrom(bytes);
            configVersion = config.getConfigversion();

            listRules.clear();
            ReaderConfig.ListRule listRule;
            Iterator<proto.ReaderConfig.ListRule> iterator = config.getRulesList().iterator();

            // getRules returns RuleConfig's own map, so the puts below change its rules in place
            // rather than a copy.
            HashMap<String, proto.ReaderConfig.Rule> rules = RuleConfig.getInstance().getRules();
            while (iterator.hasNext()) {
                listRule = iterator.next();
                listRules.put(listRule.getHost(), listRule);

                if (!StringUtils.isEmpty(listRule.getSecondaryhost())) {
                    secondaryRules.put(listRule.getSecondaryhost(), listRule);
                }

                if (!StringUtils.isEmpty(listRule.getSecondary301Host())) {
                    String secondary301Host = listRule.getSecondary301Host();
                    secondaryRules.put(secondary301Host, listRule);

                    // the redirected host borrows the content rule of the main host
                    if (rules.get(secondary301Host) == null) {
                        proto.ReaderConfig.Rule contentRule = rules.get(listRule.getHost());
                        if (contentRule != null) {
                            rules.put(secondary301Host, contentRule);
                        }
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // A failure is logged and keeps whatever rules were added before it.
            Logger.error(ListRuleConfig.class.getName(), e.getMessage());
        } catch (Exception e) {
            Logger.error(ListRuleConfig.class.getName(), e.getMessage());
        }
    }


    public HashMap<String, proto.ReaderConfig.ListRule> getListRules() {
        return listRules;
    }

    public HashMap<String, proto.ReaderConfig.ListRule> getSecondaryRules() {
        return secondaryRules;
    }

    /**
     * getHostRules and getRules return the same map as getListRules, and getFallbackRules returns
     * the same map as getSecondaryRules.
     */
    public HashMap<String, proto.ReaderConfig.ListRule> getHostRules() {
        return getListRules();
    }

    public HashMap<String, proto.ReaderConfig.ListRule> getRules() {
        return getListRules();
    }

    public HashMap<String, proto.ReaderConfig.ListRule> getFallbackRules() {
        return getSecondaryRules();
    }

    public static void clearCache() {
        ConfigStorage.restoreDefault(FILE_NAME, KEY_NAME);
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getConfigName() {
        return CONFIG_NAME;
    }

    @Override
    public int getVersion() {
        return configVersion;
    }

    @Override
    public void updateFromAction(Packet.Action action) {
        try {
            // Applied only for this config's name and a strictly higher version. The data is
            // parsed before writing, so undecodable bytes are never stored.
            if (CONFIG_NAME.equals(action.getName()) && action.getVersion() > configVersion) {
                proto.ReaderConfig.ListRuleTranConfig config = proto.ReaderConfig.ListRuleTranConfig.parseFrom(action.getData());
                ConfigStorage.write(FILE_NAME, KEY_NAME, config.toByteArray());


                // The new instance rereads the bytes just written and reapplies the redirect-host
                // rules to the current RuleConfig. PageParser is then given the new maps, since
                // otherwise it keeps using the old instance's.
                instance = new ListRuleConfig();
                PageParser.listRules = instance.getListRules();
                PageParser.listRulesAlt = instance.getSecondaryRules();

            }
        } catch (InvalidProtocolBufferException e) {
            Logger.error(ListRuleConfig.class.getName(), e.getMessage());
        }
    }


    private static final String CONFIG_NAME = "ListRuleConfig";
    private static final String FILE_NAME = "listrule.config";
    private static final String KEY_NAME = "config";
}
