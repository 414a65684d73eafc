/*
 * Loads the stored content rules as a map from host to rule and records which hosts came from the
 * config itself. ListRuleConfig adds further hosts into the same map. When a newer config replaces
 * the singleton, updateFromAction uses the recorded set to tell those additions apart, then points
 * PageParser.contentRules at the new map.
 */
package com.utils.config;

import com.google.protobuf.InvalidProtocolBufferException;
import com.utils.log.Logger;
import com.utils.extract.PageParser;
import com.utils.storage.ConfigStorage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import proto.Packet;

public class RuleConfig implements ConfigManager.ConfigListener {
    private int configVersion = 0;
    private HashMap<String, proto.ReaderConfig.Rule> ruleMap;
    /**
     * Hosts listed by the loaded config, as opposed to entries ListRuleConfig puts into ruleMap
     * afterwards.
     */
    private HashSet<String> configHosts = new HashSet<>();
    private static RuleConfig instance;

    private RuleConfig() {
        ruleMap = new HashMap<>();
        loadConfig();
    }

    public static RuleConfig getInstance() {
        if (instance == null) {
            instance = new RuleConfig();
        }
        return instance;
    }

    public static RuleConfig init() {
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
            proto.ReaderConfig.RuleTranConfig config = proto.ReaderConfig.RuleTranConfig.parseFrom(bytes);
            configVersion = config.getConfigversion();

            ruleMap.clear();
            configHosts.clear();
            // A repeated host keeps the later rule.
            for (proto.ReaderConfig.Host host : config.getHostsList()) {
                ruleMap.put(host.getHost(), host.getRule());
                configHosts.add(host.getHost());
            }
        } catch (InvalidProtocolBufferException e) {
            // A failure is logged, and ruleMap may then hold only the hosts read before it.
            Logger.error(RuleConfig.class.getName(), e.getMessage());
        } catch (Exception e) {
            Logger.error(RuleConfig.class.getName(), e.getMessage());
        }
    }

    /**
     * Returns the live map, which ListRuleConfig changes in place; getHostRules returns the same
     * map.
     */
    public HashMap<String, proto.ReaderConfig.Rule> getRules() {
        return ruleMap;
    }

    public HashMap<String, proto.ReaderConfig.Rule> getHostRules() {
        return getRules();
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
            // Applied only for this config's name and a strictly higher version, and the data is
            // parsed before it is written.
            if (CONFIG_NAME.equals(action.getName()) && action.getVersion() > configVersion) {
                proto.ReaderConfig.RuleTranConfig config = proto.ReaderConfig.RuleTranConfig.parseFrom(action.getData());
                ConfigStorage.write(FILE_NAME, KEY_NAME, config.toByteArray());

                // Redirect hosts that ListRuleConfig added to the old map are carried over
                // unless the new config lists them itself.
                RuleConfig previous = instance;
                instance = new RuleConfig();
                if (previous != null) {
                    for (Map.Entry<String, proto.ReaderConfig.Rule> entry : previous.ruleMap.entrySet()) {
                        // Example: old config hosts {a} plus an added redirect host b give an old
                        // map {a, b}, and a new config listing {a, c} yields {a, c} with b copied
                        // over. A host the old config listed but the new one drops is not copied.
                        // Because ListRuleConfig adds redirects to whichever map is current,
                        // either order of the two updates in one response ends with them present.
                        if (!previous.configHosts.contains(entry.getKey())
                                && !instance.ruleMap.containsKey(entry.getKey())) {
                            instance.ruleMap.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                // PageParser keeps its own reference, so it is reassigned here to see the new map.
                PageParser.contentRules = instance.getRules();
            }
        } catch (InvalidProtocolBufferException e) {
            Logger.error(RuleConfig.class.getName(), e.getMessage());
        }
    }


    private static final String CONFIG_NAME = "RuleConfig";
    private static final String FILE_NAME = "rule.config";
    private static final String KEY_NAME = "config";
}
