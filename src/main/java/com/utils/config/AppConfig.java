/*
 * Loads the stored book category configuration and turns its tag lists into display rows for
 * BookTagFragment: a header row for each named tag, followed by rows of up to four items. The
 * object is a lazily created singleton registered with ConfigManager. updateFromAction writes a
 * newer action's data to storage and then reloads it through a fresh instance. The getters return
 * empty lists instead of null when loading failed.
 */
package com.utils.config;

import com.google.protobuf.InvalidProtocolBufferException;
import com.zalratec.activity.BookTagFragment;
import com.zalratec.utils.StringUtils;
import com.utils.log.Logger;
import com.utils.storage.ConfigStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import proto.Packet;

public class AppConfig implements ConfigManager.ConfigListener {
    private int configVersion = 0;
    private List<proto.ReaderConfig.BookCategory> categoryConfigs;
    /**
     * Mixed list of BookTagItem header rows (first argument true, with a title) and item rows
     * (first argument false, with up to four items).
     */
    private List<Object> tagItems;
    private static AppConfig instance;

    private AppConfig() {
        loadConfig();
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public static AppConfig init() {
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
            proto.ReaderConfig.BookCategoryConfig bookCategoryConfig = proto.ReaderConfig.BookCategoryConfig.parseFrom(bytes);
            configVersion = bookCategoryConfig.getConfigversion();

            categoryConfigs = bookCategoryConfig.getCategoryconfigsList();

            // Built in a local list and assigned only after every tag is processed. A failure
            // partway leaves the field null for this instance, while categories may already be
            // set.
            List<Object> tagItems = new ArrayList<>();
            for (proto.ReaderConfig.BookTag tag : bookCategoryConfig.getTagconfigsList()) {
                String title = tag.getName();
                if (!StringUtils.isEmpty(title)) {
                    // A tag with an empty name gets no header, but its items are still added as
                    // rows.
                    tagItems.add(new BookTagFragment.BookTagItem(true, title, null, null, null, null));
                }

                // items are grouped into rows of four
                int index = 0;
                proto.ReaderConfig.Item item1 = null, item2 = null, item3 = null;
                // Example: six items give one full row of items one to four, then items five and
                // six wait in item1 and item2 with index at 2. Exactly four items leave index at 0
                // and add no extra row, and zero items add no row at all.
                for (proto.ReaderConfig.Item item : tag.getItemsList()) {
                    if (index == 0) {
                        item1 = item;
                        index++;
                    } else if (index == 1) {
                        item2 = item;
                        index++;
                    } else if (index == 2) {
                        item3 = item;
                        index++;
                    } else {
                        tagItems.add(new BookTagFragment.BookTagItem(false, null, item1, item2, item3, item));
                        item1 = null;
                        item2 = null;
                        item3 = null;
                        index = 0;
                    }
                }

                // Flushes a partial last row, with null in the missing slots; six items end with a
                // row of items five, six, null, null.
                if (index != 0) {
                    tagItems.add(new BookTagFragment.BookTagItem(false, null, item1, item2, item3, null));
                }
            }
            this.tagItems = tagItems;
        } catch (InvalidProtocolBufferException e) {
            Logger.error(AppConfig.class.getName(), e.getMessage());
        } catch (Exception e) {
            Logger.error(AppConfig.class.getName(), e.getMessage());
        }
    }

    public List<proto.ReaderConfig.BookCategory> getCategories() {
        return categoryConfigs == null ? Collections.<proto.ReaderConfig.BookCategory>emptyList() : categoryConfigs;
    }

    public List<Object> getTagItems() {
        return tagItems == null ? Collections.<Object>emptyList() : tagItems;
    }

    /**
     * Static, so it can run before any instance exists. It only touches storage and does not
     * change lists already loaded.
     */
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
            // parsed first, so bytes that fail to decode are never written.
            if (CONFIG_NAME.equals(action.getName()) && action.getVersion() > configVersion) {
                proto.ReaderConfig.BookCategoryConfig config = proto.ReaderConfig.BookCategoryConfig.parseFrom(action.getData());
                ConfigStorage.write(FILE_NAME, KEY_NAME, config.toByteArray());
                // The fresh instance rebuilds both lists from the bytes just written, and callers
                // of getInstance get it from now on.
                instance = new AppConfig();
            }
        } catch (InvalidProtocolBufferException e) {
            Logger.error(AppConfig.class.getName(), e.getMessage());
        }
    }

    private static final String CONFIG_NAME = "CategoryConfig";
    private static final String FILE_NAME = "bc.config";
    private static final String KEY_NAME = "config";
}
