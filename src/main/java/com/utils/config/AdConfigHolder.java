/*
 * Keeps the advertising configuration. On construction it reads the stored protobuf, records its
 * version, adjusts the two priority flags in Config and indexes each place's ad details by place
 * id. ConfigManager collects the singleton as a listener and sends getVersion with its request. It
 * passes a matching newer action to updateFromAction, which stores the bytes and replaces the
 * singleton with a freshly loaded one, so all state comes from storage rather than from the action
 * itself.
 */
package com.utils.config;

import android.util.SparseArray;

import com.google.protobuf.InvalidProtocolBufferException;
import com.utils.log.Logger;
import com.utils.storage.ConfigStorage;

import java.util.List;

import proto.Packet;
import proto.ReaderConfig;

public class AdConfigHolder implements ConfigManager.ConfigListener {
    private int configVersion = 0;
    /**
     * Maps place id to that place's ad details. Places with an empty detail list get no entry, so
     * get returns null for them, and a repeated place id keeps the later list.
     */
    private SparseArray<ReaderConfig.AdDetail[]> adDetails;
    private static AdConfigHolder instance;

    private AdConfigHolder() {
        adDetails = new SparseArray<>();
        try {
            // When nothing is stored, the map stays empty and the version stays 0, which is what
            // the next config request reports.
            if (ConfigStorage.exists(FILE_NAME, KEY_NAME)) {
                byte[] bytes = ConfigStorage.read(FILE_NAME, KEY_NAME);
                proto.ReaderConfig.AdConfig adConfig = proto.ReaderConfig.AdConfig.parseFrom(bytes);
                configVersion = adConfig.getConfigversion();

                // a forced config overrides the local priority flags, otherwise it only switches them on
                if (adConfig.getMepriorityforce()) {
                    Config.priorityTag = adConfig.getMeprioritytag();
                    Config.prioritySearch = adConfig.getMeprioritysearch();
                } else {
                    // The flags are static, so a flag once set true survives later reloads unless
                    // a forced config sets it back.
                    if (!Config.priorityTag) {
                        Config.priorityTag = adConfig.getMeprioritytag();
                    }

                    if (!Config.prioritySearch) {
                        Config.prioritySearch = adConfig.getMeprioritysearch();
                    }
                }

                adDetails.clear();
                for (proto.ReaderConfig.AdPlace place : adConfig.getAdplacesList()) {
                    List<proto.ReaderConfig.AdDetail> adDetailsList = place.getAddetailList();
                    if (adDetailsList.size() > 0) {
                        adDetails.put(place.getPlaceid(), adDetailsList.toArray(new proto.ReaderConfig.AdDetail[adDetailsList.size()]));
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // A read or parse failure is only logged, and fields set before it keep their values.
            Logger.error(AdConfigHolder.class.getName(), e.getMessage());
        } catch (Exception e) {
            Logger.error(AdConfigHolder.class.getName(), e.getMessage());
        }
    }


    /**
     * Lazily creates the singleton. updateFromAction replaces it, so a reference kept from before
     * an update still shows the old map.
     */
    public static AdConfigHolder getInstance() {
        if (instance == null) {
            instance = new AdConfigHolder();
        }
        return instance;
    }

    public static AdConfigHolder init() {
        return getInstance();
    }

    public SparseArray<proto.ReaderConfig.AdDetail[]> getAdDetails() {
        return adDetails;
    }

    /**
     * getDetails, getAdDetailList and getAds all return the same map as getAdDetails.
     */
    public SparseArray<proto.ReaderConfig.AdDetail[]> getDetails() {
        return getAdDetails();
    }

    public SparseArray<proto.ReaderConfig.AdDetail[]> getAdDetailList() {
        return getAdDetails();
    }

    public SparseArray<proto.ReaderConfig.AdDetail[]> getAds() {
        return getAdDetails();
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
            // Only an action with this config's name and a strictly higher version is applied. The
            // data is parsed before writing, so bytes that fail to decode are never stored, and
            // exceptions other than the parse error reach the caller.
            if (CONFIG_NAME.equals(action.getName()) && action.getVersion() > configVersion) {
                proto.ReaderConfig.AdConfig config = proto.ReaderConfig.AdConfig.parseFrom(action.getData());
                ConfigStorage.write(FILE_NAME, KEY_NAME, config.toByteArray());

                // The new instance rereads the bytes just written, rebuilding the map and
                // reapplying the priority flags.
                instance = new AdConfigHolder();
            }
        } catch (InvalidProtocolBufferException e) {
            Logger.error(AdConfigHolder.class.getName(), e.getMessage());
        }
    }


    private static final String CONFIG_NAME = "AdConfig";
    private static final String FILE_NAME = "ad.config";
    private static final String KEY_NAME = "config";
}
