/*
 * Holds the reader's display and reading preferences in a lazily created singleton, loaded once
 * from the private "read_setting" preferences when the instance is built. Each setter updates its
 * field and puts the same key on one shared editor, committing at once, so getters never touch
 * storage. Enumerations are saved by ordinal. A few numbers are clamped only when read, not when
 * stored. Font size and spacing are kept as levels that getters turn into pixel sizes and
 * multipliers.
 */
package com.zalratec.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.zalratec.ReaderApplication;
import com.zalratec.utils.DimensionUtils;
import com.zalratec.utils.PrefUtils;
import com.shuqi.cont1.R;

import java.util.LinkedHashSet;
import java.util.Set;

public class ReadSetting {

    /**
     * Saved by ordinal under key_animation_type, so constant order is part of the stored format;
     * 0, the load default, is Slide.
     */
    public enum AnimationType {
        Slide, Fangzhen, Shangxia, None
    }

    /**
     * Each mode carries a text color, a background color, a third color (HAndfColor) and a view
     * id. The mode is saved by ordinal, so adding constants anywhere but the end changes what
     * stored values mean. NIGHT holds -1 instead of a view id.
     */
    public enum ColorMode {
        CLASSIC(Color.parseColor("#222222"), Color.parseColor("#f6ece8"), Color.parseColor("#6f564c"),
                R.id.read_mode_classic), SAFE_EYE(Color.parseColor("#354c36"), Color.parseColor("#d4efd0"),
                        Color.parseColor("#89a085"), R.id.read_mode_safe_eye), LIGHT(Color.parseColor("#222222"),
                                Color.parseColor("#f7f7ef"), Color.parseColor("#979797"),
                                R.id.read_mode_light), CLEAN(Color.parseColor("#222222"), Color.parseColor("#cbddf2"),
                                        Color.parseColor("#979797"), R.id.read_mode_clean), SOFT(
                                                Color.parseColor("#222222"), Color.parseColor("#f5f5f5"),
                                                Color.parseColor("#979797"), R.id.read_mode_soft), INK(
                                                        Color.parseColor("#5a5c4e"), Color.parseColor("#dfdfd3"),
                                                        Color.parseColor("#6c6f61"), R.id.read_mode_ink), SHEEPSKIN(
                                                                Color.parseColor("#5c5c51"), Color.parseColor("#ddcb9d"),
                                                                Color.parseColor("#626256"),
                                                                R.id.read_mode_sheepskin), BROWN(Color.parseColor("#222222"),
                                                                        Color.parseColor("#faf3e0"),
                                                                        Color.parseColor("#7b5f55"),
                                                                        R.id.read_mode_brown), YELLOW(
                                                                                Color.parseColor("#322008"), Color.parseColor("#f7ebd1"),
                                                                                Color.parseColor("#887967"),
                                                                                R.id.read_mode_yellow), PINK(
                                                                                        Color.parseColor("#906074"), Color.parseColor("#fee2f1"),
                                                                                        Color.parseColor("#9c6f82"),
                                                                                        R.id.read_mode_pink), HOTPINK(
                                                                                                Color.parseColor("#935972"),
                                                                                                Color.parseColor("#efc7d2"),
                                                                                                Color.parseColor("#9c6f82"),
                                                                                                R.id.read_mode_hotpink), MOONLIGHT(
                                                                                                        Color.parseColor("#7c8098"),
                                                                                                        Color.parseColor("#373e6a"),
                                                                                                        Color.parseColor("#6c7087"),
                                                                                                        R.id.read_mode_moonlight), LATTICE(
                                                                                                                Color.parseColor("#222222"),
                                                                                                                Color.parseColor("#e2e6ef"),
                                                                                                                Color.parseColor("#979797"),
                                                                                                                R.id.read_mode_lattice), GRASSGREEN(
                                                                                                                        Color.parseColor("#222222"),
                                                                                                                        Color.parseColor("#d1e0cd"),
                                                                                                                        Color.parseColor("#979797"),
                                                                                                                        R.id.read_mode_grassgreen), PALE(
                                                                                                                                Color.parseColor("#222222"),
                                                                                                                                Color.parseColor("#ededed"),
                                                                                                                                Color.parseColor("#979797"),
                                                                                                                                R.id.read_mode_pale), NIGHT(
                                                                                                                                        Color.parseColor("#4C4C4C"),
                                                                                                                                        Color.parseColor("#0d0d0d"),
                                                                                                                                        Color.parseColor("#4C4C4C"),
                                                                                                                                        -1);

        public final int TextColor;
        public final int BgColor;
        public final int HAndfColor;
        public final int id;

        ColorMode(int textColor, int bgColor, int handColor, int id) {
            TextColor = textColor;
            BgColor = bgColor;
            HAndfColor = handColor;
            this.id = id;
        }
    }

    private static ReadSetting instance = null;

    /**
     * Synchronized so concurrent first calls still build only one instance; construction loads
     * every preference, so the first caller pays that cost.
     */
    public static synchronized ReadSetting getInstance() {
        if (instance == null) {
            instance = new ReadSetting();
        }
        return instance;
    }

    private int textColor;
    private int backgroundColor;
    private ColorMode colorMode;

    /**
     * nightTheme is stored apart from colorMode: choosing ColorMode.NIGHT does not set it, and
     * setting it does not change colorMode.
     */
    private boolean nightTheme;
    private int fontSizeLevel;
    private int fontSpacingLevel;
    private String fontTypeface;
    private float lineSpacing = 0, paddingX = 0, paddingY = 0;
    private int brightness;
    private boolean systemBrightness = true;
    private int screenOffMinutes = 0;
    private boolean showReadGuide = true;
    private boolean showCacheGuide = true;
    private boolean useVolumeKey = true;

    /**
     * One editor shared by every setter. Anything put on it without a commit, as the constructor
     * does, is written by the next setter's commit.
     */
    private SharedPreferences.Editor prefsEditor;

    private ReadSetting() {
        // These assignments must come first, because the reads of portrait, refreshSpeed,
        // speakSpeed and speakRole below use the current field as their fallback; with nothing
        // stored, refreshSpeed stays 7.
        nightTheme = false;
        systemBrightness = true;
        showReadGuide = true;
        showCacheGuide = true;
        useVolumeKey = true;
        autoCacheInWifi = true;
        refreshSpeed = 7;
        speakRole = 0;
        speakSpeed = 50;
        portrait = true;
        final Context context = ReaderApplication.getContext();
        SharedPreferences prefs = context.getSharedPreferences("read_setting", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        textColor = prefs.getInt("text_color", Color.rgb(0x33, 0x33, 0x33));
        backgroundColor = prefs.getInt("background_color", Color.rgb(0xd9, 0xc8, 0xab));
        // Only the ordinal is stored. A stored value outside the enum's range makes values()[...]
        // throw ArrayIndexOutOfBoundsException, and construction fails.
        int colorModeOrdinal = prefs.getInt("read_mode", ColorMode.CLASSIC.ordinal());
        colorMode = ColorMode.values()[colorModeOrdinal];
        nightTheme = prefs.getBoolean("night_theme", false);
        systemBrightness = prefs.getBoolean("system_brightness", true);
        // Default level 7 gives 21 dp text, and default spacing level 2 gives a 1.4 multiplier.
        fontSizeLevel = prefs.getInt("font_size_level", 7);
        fontSpacingLevel = prefs.getInt("font_spacing_multi_level", 2);
        fontTypeface = prefs.getString("font_typeface_filename", "default");
        lineSpacing = prefs.getFloat("spacing_add", 5f);
        paddingX = prefs.getFloat("padding_x", 20);
        paddingY = prefs.getFloat("padding_y", 40);
        brightness = prefs.getInt("brightness", -1);
        // -1 marks a brightness that was never stored. It becomes 90 and is put on the editor, but
        // stays unsaved until a setter commits.
        if (brightness == -1) {
            brightness = 90;
            prefsEditor.putInt("brightness", brightness);
        }
        showReadGuide = prefs.getBoolean("show_read_guide_view", true);
        showCacheGuide = prefs.getBoolean("show_cache_guide_view", true);
        useVolumeKey = prefs.getBoolean("use_volume_key", true);
        autoCacheInWifi = prefs.getBoolean("auto_cache_in_wifi", true);
        screenOffMinutes = prefs.getInt("screen_offtime_in_minute", 1);

        lastReadBookIds = PrefUtils.getStringSet(prefs, key_last_read_book_id_set, new LinkedHashSet<String>());
        // With no stored set, three fixed ids seed it, uncommitted like brightness. The seeding
        // also keeps the set non-empty, which addLastReadBook relies on.
        if (lastReadBookIds.isEmpty()) {
            lastReadBookIds.add("11068063382886067460");
            lastReadBookIds.add("13332463024155080533");
            lastReadBookIds.add("11358786239094349744");
        }
        // Default ordinal 0 is Slide; as with read_mode, an out-of-range stored ordinal throws.
        animationType = AnimationType.values()[prefs.getInt(key_animation_type, 0)];
        portrait = prefs.getBoolean(key_is_portrait, portrait);
        refreshSpeed = prefs.getInt(key_refresh_speed, refreshSpeed);
        speakSpeed = prefs.getInt(key_speak_speed, speakSpeed);
        speakRole = prefs.getInt(key_speak_role, speakRole);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setFontSizeLevel(int level) {
        // Levels outside 0..20 are dropped without notice and the old level stays.
        if (level > 20 || level < 0) {
            return;
        }
        this.fontSizeLevel = level;
        prefsEditor.putInt("font_size_level", fontSizeLevel);
        // commit() writes synchronously on the calling thread, and its success result is ignored,
        // as in every setter here.
        prefsEditor.commit();
    }

    public int getFontSizeLevel() {
        return fontSizeLevel;
    }

    /**
     * Maps the level to dp and converts to pixels on each call. Levels 0 to 8 step by 1 dp from 14
     * to 22, and levels 9 to 20 step by 2 dp from 24 to 46. Level 7 gives 21 dp. The 20 dp
     * fallback only applies to a level outside 0..20, which the setter refuses but storage could
     * hold.
     */
    public int getFontSizePx() {
        int textSize = 0;
        switch (getFontSizeLevel()) {
        case 0:
            textSize = DimensionUtils.dpToPx(14f);
            break;
        case 1:
            textSize = DimensionUtils.dpToPx(15f);
            break;
        case 2:
            textSize = DimensionUtils.dpToPx(16f);
            break;
        case 3:
            textSize = DimensionUtils.dpToPx(17f);
            break;
        case 4:
            textSize = DimensionUtils.dpToPx(18f);
            break;
        case 5:
            textSize = DimensionUtils.dpToPx(19f);
            break;
        case 6:
            textSize = DimensionUtils.dpToPx(20f);
            break;
        case 7:
            textSize = DimensionUtils.dpToPx(21f);
            break;
        case 8:
            textSize = DimensionUtils.dpToPx(22f);
            break;
        case 9:
            textSize = DimensionUtils.dpToPx(24f);
            break;
        case 10:
            textSize = DimensionUtils.dpToPx(26f);
            break;
        case 11:
            textSize = DimensionUtils.dpToPx(28f);
            break;
        case 12:
            textSize = DimensionUtils.dpToPx(30f);
            break;
        case 13:
            textSize = DimensionUtils.dpToPx(32f);
            break;
        case 14:
            textSize = DimensionUtils.dpToPx(34f);
            break;
        case 15:
            textSize = DimensionUtils.dpToPx(36f);
            break;
        case 16:
            textSize = DimensionUtils.dpToPx(38f);
            break;
        case 17:
            textSize = DimensionUtils.dpToPx(40f);
            break;
        case 18:
            textSize = DimensionUtils.dpToPx(42f);
            break;
        case 19:
            textSize = DimensionUtils.dpToPx(44f);
            break;
        case 20:
            textSize = DimensionUtils.dpToPx(46f);
            break;
        default:
            textSize = DimensionUtils.dpToPx(20f);
            break;
        }
        return textSize;
    }

    public ColorMode getColorMode() {
        return colorMode;
    }

    public void setColorMode(ColorMode colorMode) {
        this.colorMode = colorMode;
        prefsEditor.putInt("read_mode", this.colorMode.ordinal());
        prefsEditor.commit();
    }

    public boolean isNightTheme() {
        return nightTheme;
    }

    public void setNightTheme(boolean bool) {
        nightTheme = bool;
        prefsEditor.putBoolean("night_theme", nightTheme);
        prefsEditor.commit();
    }

    public boolean isSystemBrightness() {
        return systemBrightness;
    }

    /**
     * Only the flag changes; the stored brightness value is kept apart and survives switching back
     * and forth.
     */
    public void setSystemBrightness(boolean bool) {
        systemBrightness = bool;
        prefsEditor.putBoolean("system_brightness", systemBrightness);
        prefsEditor.commit();
    }

    public float getLineSpacingMultiplier() {
        // Levels 0..5 give 1.0 to 2.0 in steps of 0.2; the default level 2 gives 1.4.
        return 1.0f + 0.2f * fontSpacingLevel;
    }

    public void setFontSpacingLevel(int fontSpacingLevel) {
        // Refusing levels above 5 or below 0 keeps the multiplier within 1.0..2.0.
        if (fontSpacingLevel > 5 || fontSpacingLevel < 0) {
            return;
        }
        this.fontSpacingLevel = fontSpacingLevel;
        prefsEditor.putInt("font_spacing_multi_level", fontSpacingLevel);
        prefsEditor.commit();
    }

    public int getFontSpacingLevel() {
        return fontSpacingLevel;
    }

    public String getFontTypeface() {
        return fontTypeface;
    }

    /**
     * Stored under font_typeface_filename; the load default is the string "default", not null.
     */
    public void setFontTypeface(String typeface) {
        fontTypeface = typeface;
        prefsEditor.putString("font_typeface_filename", fontTypeface);
        prefsEditor.commit();
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    /**
     * paddingX and paddingY are held in dp (defaults 20 and 40) and converted on every call rather
     * than cached.
     */
    public int getPaddingXPx() {
        return DimensionUtils.dpToPx(paddingX);
    }

    public int getPaddingYPx() {
        return DimensionUtils.dpToPx(paddingY);
    }

    /**
     * There is no range check: any value is stored as given, and a stored -1 turns back into 90 at
     * the next load.
     */
    public void setBrightness(int brightness) {
        this.brightness = brightness;
        prefsEditor.putInt("brightness", this.brightness);
        prefsEditor.commit();
    }

    public int getBrightness() {
        return brightness;
    }

    /**
     * The load default is 1 minute.
     */
    public void setScreenOffMinutes(int screenOffMinutes) {
        this.screenOffMinutes = screenOffMinutes;
        prefsEditor.putInt("screen_offtime_in_minute", this.screenOffMinutes);
        prefsEditor.commit();
    }

    public int getScreenOffMinutes() {
        return screenOffMinutes;
    }

    public boolean isShowReadGuide() {
        return showReadGuide;
    }

    public void setShowReadGuide(boolean showReadGuide) {
        this.showReadGuide = showReadGuide;
        prefsEditor.putBoolean("show_read_guide_view", this.showReadGuide);
        prefsEditor.commit();
    }

    public boolean isShowCacheGuide() {
        return showCacheGuide;
    }

    public void setShowCacheGuide(boolean showCacheGuide) {
        this.showCacheGuide = showCacheGuide;
        prefsEditor.putBoolean("show_cache_guide_view", this.showCacheGuide);
        prefsEditor.commit();
    }

    public boolean isUseVolumeKey() {
        return useVolumeKey;
    }

    public void setUseVolumeKey(boolean useVolumeKey) {
        this.useVolumeKey = useVolumeKey;
        prefsEditor.putBoolean("use_volume_key", this.useVolumeKey);
        prefsEditor.commit();
    }

    private static final String key_last_read_book_id_set = "key_last_read_book_id_set";
    private Set<String> lastReadBookIds;
    private AnimationType animationType;

    /**
     * The set's size stays fixed, since each new id evicts one. A null id or an id already present
     * is ignored and leaves the order unchanged. The iterator's next() would throw on an empty
     * set, which the constructor's seeding prevents.
     */
    public void addLastReadBook(String bookId) {
        if (bookId != null && !lastReadBookIds.contains(bookId)) {
            // replace the first stored id with the new one
            String earliestBookId = lastReadBookIds.iterator().next();
            lastReadBookIds.remove(earliestBookId);
            lastReadBookIds.add(bookId);
            PrefUtils.putStringSet(prefsEditor, key_last_read_book_id_set, lastReadBookIds);
            prefsEditor.commit();
        }
    }

    public static final String key_animation_type = "key_animation_type";
    public static final String key_refresh_speed = "key_refresh_speed";
    public static final String key_speak_speed = "key_speak_speed";
    public static final String key_speak_role = "key_speak_role";
    public static final String key_is_portrait = "key_is_portrait";

    public void setAnimationType(AnimationType animationType) {

        // Enum constants are singletons, so != is an identity check; setting the current type
        // commits nothing.
        if (animationType != this.animationType) {
            prefsEditor.putInt(key_animation_type, animationType.ordinal());
            this.animationType = animationType;
            prefsEditor.commit();
        }
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    private int refreshSpeed;

    public int getRefreshSpeed() {
        // Clamps to 1..20 on read, while the setter stores any value: 25 reads as 20, 0 or -3 as
        // 1, and the default 7 as 7.
        return refreshSpeed >= 1 ? (refreshSpeed > 20 ? 20 : refreshSpeed) : 1;
    }

    private int speakRole;
    private int speakSpeed;

    public int getSpeakRole() {
        // Clamps to 0 or 1; a stored 5 reads as 1.
        return speakRole < 0 ? 0 : (speakRole > 1 ? 1 : speakRole);
    }

    public int getSpeakSpeed() {
        // Clamps to 0..100, with default 50; a stored 150 reads as 100.
        return speakSpeed < 0 ? 0 : (speakSpeed > 100 ? 100 : speakSpeed);
    }

    private boolean portrait;
    private boolean autoCacheInWifi;

    public boolean isPortrait() {
        return portrait;
    }

    public void setRefreshSpeed(int speed) {
        // The raw value is committed before the field changes; out-of-range speeds are saved as
        // given and only limited by getRefreshSpeed.
        prefsEditor.putInt(key_refresh_speed, speed);
        prefsEditor.commit();
        refreshSpeed = speed;
    }

    public void setSpeakRole(int role) {
        // Any role is stored as given; getSpeakRole folds it into 0..1.
        prefsEditor.putInt(key_speak_role, role);
        prefsEditor.commit();
        speakRole = role;
    }

    public void setSpeakSpeed(int speed) {
        // Any speed is stored as given; getSpeakSpeed folds it into 0..100.
        prefsEditor.putInt(key_speak_speed, speed);
        prefsEditor.commit();
        speakSpeed = speed;
    }

    public void setPortrait(boolean portrait) {
        // The load default is true (portrait).
        prefsEditor.putBoolean(key_is_portrait, portrait);
        prefsEditor.commit();
        this.portrait = portrait;
    }
}
