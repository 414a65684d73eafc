/*
 * Fetches configuration updates from the server on a background task. It gathers each config
 * holder as a listener keyed by its name, posts one protobuf request listing every enabled
 * listener's name and version, and hands each returned action to the listener with the matching
 * name. Listeners decide for themselves whether an action is new enough and replace their own
 * singletons, so ConfigManager keeps no config state beyond the running task.
 */
package com.utils.config;

import android.os.AsyncTask;

import com.utils.DensityUtils;
import com.utils.log.Logger;
import com.utils.net.http.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import proto.Packet;

public class ConfigManager {
    private FetchConfigTask configTask;
    private static ConfigManager instance = null;

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void refresh() {
        // The task field is null before the first refresh; a new task starts only when
        // DensityUtils.isIdle accepts the current value.
        if (DensityUtils.isIdle(configTask)) {
            configTask = new FetchConfigTask();
            DensityUtils.execute(configTask);
        }
    }

    /**
     * Calling each getInstance here creates and loads any holder not built yet. A second listener
     * with the same name would replace the first in the map.
     */
    private HashMap<String, ConfigListener> collectListeners() {
        HashMap<String, ConfigListener> listeners = new HashMap<>();

        ConfigListener listener = UrlConfig.getInstance();
        if (listener != null) {
            listeners.put(listener.getConfigName(), listener);
        }

        listener = AppConfig.getInstance();
        if (listener != null) {
            listeners.put(listener.getConfigName(), listener);
        }

        listener = RuleConfig.getInstance();
        if (listener != null) {
            listeners.put(listener.getConfigName(), listener);
        }

        listener = ListRuleConfig.getInstance();
        if (listener != null) {
            listeners.put(listener.getConfigName(), listener);
        }

        listener = WapRuleConfig.getInstance();
        if (listener != null) {
            listeners.put(listener.getConfigName(), listener);
        }

        listener = WebConfig.getInstance();
        if (listener != null) {
            listeners.put(listener.getConfigName(), listener);
        }

        listener = AdConfigHolder.getInstance();
        if (listener != null) {
            listeners.put(listener.getConfigName(), listener);
        }

        return listeners;
    }

    private byte[] buildRequest(HashMap<String, ConfigListener> listeners) {
        Packet.ReqPacket.Builder builder = Packet.ReqPacket.newBuilder();

        // HashMap order, so the order of actions in the request is not fixed. Each action carries
        // the version the listener currently holds.
        for (Map.Entry<String, ConfigListener> item : listeners.entrySet()) {
            ConfigListener listener = item.getValue();
            if (listener != null && listener.isEnabled()) {
                Packet.Action.Builder actionBuilder = Packet.Action.newBuilder();
                actionBuilder.setName(listener.getConfigName());
                actionBuilder.setVersion(listener.getVersion());
                builder.addReqActions(actionBuilder.build());
            }
        }

        Packet.ReqPacket packet = builder.build();

        return packet.toByteArray();
    }

    private static final String TAG = ConfigManager.class.getName();

    private class FetchConfigTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean success = false;

            // The listener map is taken once before the request. Response actions therefore go to
            // the instances that existed then, even though each update swaps in a new singleton.
            HashMap<String, ConfigListener> listeners = collectListeners();
            try {
                String url = UrlConfig.getInstance().getUrlWithParams("CONFIG_URL");
                byte[] data = buildRequest(listeners);
                byte[] bytes = HttpUtils.post(url, data, 5000);

                Packet.ResPacket packet = Packet.ResPacket.parseFrom(bytes);
                // Only a result code of 0 counts as success. Actions whose name matches no
                // collected listener are skipped.
                if (packet.getRescode() == 0) {
                    success = true;

                    for (Packet.Action action : packet.getResActionsList()) {
                        ConfigListener listener = listeners.get(action.getName());
                        if (listener != null) {
                            Logger.debug(ConfigManager.TAG, "update:" + action.getName() + " to:" + action.getVersion());
                            listener.updateFromAction(action);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including one thrown by a listener's update, is logged here and
                // ends handling of the remaining actions.
                Logger.error(TAG, e.getMessage());
            }
            return success;
        }
    }

    /**
     * Contract for each config holder: the name routes response actions and the version is sent in
     * the request. updateFromAction runs on the task's background thread.
     */
    interface ConfigListener {
        boolean isEnabled();
        String getConfigName();
        int getVersion();
        void updateFromAction(Packet.Action action);
    }
}
