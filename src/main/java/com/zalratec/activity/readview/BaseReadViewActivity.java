/*
 * Base activity for the reading screen. It builds the page-turning reader view that matches the
 * configured animation type and places it in the reader container. It can also swap that view for
 * an auto-refresh or auto-speak view and back again. onCreate, onNewIntent and applyTheme all go
 * through reinitReader, which hides the system bars, lets the subclass build its views and then
 * attaches the reader view. Lifecycle and key callbacks keep the screen-off timer, the auto modes,
 * the font, the orientation and volume-key paging in step with ReadSetting. Subclasses supply the
 * layout, page-position reporting and redraws.
 */
package com.zalratec.activity.readview;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.AppGlobals;
import com.zalratec.activity.BaseActivity;
import com.zalratec.control.ThemeManager;
import com.zalratec.setting.ReadSetting;
import com.zalratec.utils.ChapterPageFactory;
import com.zalratec.control.FontManager;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.view.AutoRefreshDialog;
import com.zalratec.view.AutoRefreshReaderView;
import com.zalratec.view.AutoSpeakDialog;
import com.zalratec.view.AutoSpeakReaderView;
import com.zalratec.view.HorizontalReaderView;
import com.zalratec.view.NoneReaderView;
import com.zalratec.view.ReaderView;
import com.zalratec.view.VerticalReaderView;
import com.zalratec.view.callback.ReaderCallback;
import com.zalratec.widget.AdController;
import com.zalratec.widget.BannerFrameLayout;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.ScreenTimer;
import com.utils.log.Logger;

import java.util.HashMap;

/**
 * The activity passes itself as page controller to every reader view and as listener to both auto
 * dialogs, so those objects call back into the methods below.
 */
public abstract class BaseReadViewActivity extends BaseActivity implements ReaderView.PageController,
        AutoRefreshDialog.AutoRefreshListener, ReaderCallback,
        AutoSpeakDialog.AutoSpeakListener {

    protected static final String TAG = BaseReadViewActivity.class.getName();

    /**
     * This is the single reader view in use. It is replaced by a new object whenever the animation
     * type or the auto mode changes, so code must read this field each time instead of keeping a
     * reference.
     */
    protected ReaderView readerView;
    protected FrameLayout readerContainer;
    public DrawerLayout drawerLayout;
    protected BannerFrameLayout bannerLayout;
    protected ViewGroup readerContainerParent;
    /**
     * MenuRequestHandler asks this listener first and uses its own dialogs only when the listener
     * is null or returns false.
     */
    OnMenuRequestListener menuRequestListener;
    /**
     * On volume-down, a true result from canShowAd uses up the key press without turning the page.
     */
    protected AdController volumeKeyHandler;

    /**
     * Both dialogs are created on demand by MenuRequestHandler. reinitReader and applyTheme set
     * them back to null, so the next dialog is built for the current layout and theme.
     */
    AutoRefreshDialog autoRefreshDialog = null;
    AutoSpeakDialog autoSpeakDialog = null;
    /**
     * Non-null only while the guide overlay is on screen; the back key and GuideDismissListener
     * remove the overlay and clear this field.
     */
    ImageView guideView = null;

    private ScreenTimer autoTimer;

    protected ChapterPageFactory chapterPageFactory;
    protected ChangePageEvent changePageEvent;

    /**
     * initViews must run before attachReaderView, because attaching uses readerContainer and
     * showClickGuide uses readerContainerParent. The dialogs are dropped last, so none survive
     * from the previous layout.
     */
    private void reinitReader() {
        hideSystemUi();
        initViews();
        attachReaderView(true);
        if (ReadSetting.getInstance().isSystemBrightness()) {
            DensityUtils.useSystemBrightness(this);
        } else {
            DensityUtils.setBrightness(this, ReadSetting.getInstance().getBrightness());
        }

        showClickGuide();
        autoRefreshDialog = null;
        autoSpeakDialog = null;
    }

    /**
     * The guide appears at most once, because the setting is switched off as soon as the overlay
     * is added. It never appears in landscape, where the setting stays on for a later portrait
     * start. The sizes -1, -1 mean MATCH_PARENT in both directions.
     */
    private void showClickGuide() {
        // 增加阅读内引导页
        if (ReadSetting.getInstance().isShowReadGuide()
                && getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            guideView = new ImageView(this);
            guideView.setImageResource(R.drawable.novel_click_guide);
            guideView.setBackgroundResource(R.color.translucent);
            guideView.setScaleType(ImageView.ScaleType.FIT_XY);
            guideView.setOnClickListener(new GuideDismissListener(this));
            readerContainerParent.addView(guideView, new WindowManager.LayoutParams(-1, -1));
            ReadSetting.getInstance().setShowReadGuide(false);
        }
    }

    /*
     * 按翻页动画类型创建或替换阅读View，并加入阅读容器
     */
    private void attachReaderView(boolean flush) {
        // With no view yet, one is created for the animation type: Shangxia gives the vertical
        // view, None gives the none view and any other type the horizontal view. An existing view
        // is replaced only when flush is true or no auto mode is active, and only if it is not
        // already an instance of the wanted class; the replacement is given the old view. So
        // onResume, which passes false, leaves an auto view in place.
        ReadSetting.AnimationType type = ReadSetting.getInstance().getAnimationType();
        if (readerView == null) {
            switch (type) {
                case Shangxia:
                    readerView = new VerticalReaderView(this);
                    break;
                case None:
                    readerView = new NoneReaderView(this);
                    break;
                default:
                    readerView = new HorizontalReaderView(this);
                    break;
            }
        } else if (flush || !isAutoReading()) {
            switch (type) {
                case Shangxia:
                    if (!(readerView instanceof VerticalReaderView))
                        readerView = new VerticalReaderView(this, readerView);
                    break;
                case None:
                    if (!(readerView instanceof NoneReaderView))
                        readerView = new NoneReaderView(this, readerView);
                    break;
                default:
                    if (!(readerView instanceof HorizontalReaderView))
                        readerView = new HorizontalReaderView(this, readerView);
                    break;
            }
        }

        // Listeners and the page controller are set on every call because the view may be a new
        // object.
        readerView.setMenuRequestListener(new MenuRequestHandler(this));
        readerView.setOnPageChangedListener(new PageChangeListener(this));
        readerView.setPageController(this);
        // A view that still has a parent cannot be added to another one. Here all children of that
        // old parent are removed, not only the reader view.
        if (((View) readerView).getParent() != null) {
            ((ViewGroup) ((View) readerView).getParent()).removeAllViews();
        }
        // Clearing the container first leaves exactly one reader view in it.
        readerContainer.removeAllViews();
        readerContainer.addView((View) readerView);
        readerView.onReaderResume();
    }

    /**
     * Called from onConfigurationChanged after the page factory has recomputed its size.
     */
    protected abstract void onReaderConfigChanged(Configuration newConfig);

    /**
     * Receives page positions through PageChangeListener after the screen-off timer has been
     * reset.
     */
    protected abstract void onPagePositionChanged(int currentPage, int totalPage);

    /**
     * ReloadClickListener calls this right after starting auto refresh.
     */
    public abstract void refreshReaderView();

    /**
     * Called by reinitReader before the reader view is attached, so it has to set readerContainer
     * and readerContainerParent.
     */
    protected abstract void initViews();

    public enum ChangePageEvent {
        GO_TO_CHAPTER_LIST, // 前往目录页
        GO_TO_ANOTHER_SOURCE, // 换源之后跳过去
        FIRST_LOAD, // 打开本书第一次加载
        GO_TO_LAST_CHAPTER, // 上一章
        GO_TO_NEXT_CHAPTER, // 下一章
        GO_TO_LAST_PAGE, // 前一页
        GO_TO_NEXT_PAGE, // 后一页
        GO_TO_BOOKMARK  // 从书签翻页过来
    }

    /**
     * Font size levels run from 0 to 20, and a step past either end returns without saving or
     * repaginating. For example, level 20 with inc true stays at 20, while level 7 becomes 8 and
     * the pages are laid out again.
     */
    protected void changeFontSize(boolean inc) {
        int currentLevel = ReadSetting.getInstance().getFontSizeLevel();
        if (inc && currentLevel == 20 || !inc && currentLevel == 0) {
            return;
        }

        ReadSetting.getInstance().setFontSizeLevel(inc ? currentLevel + 1 : currentLevel - 1);
        readerView.repaginate();
    }

    /**
     * Line spacing follows the same scheme with levels 0 to 5; for example, level 5 with inc true
     * is left unchanged.
     */
    protected void changeLineSpacing(boolean inc) {
        int currentLevel = ReadSetting.getInstance().getFontSpacingLevel();
        if (inc && currentLevel == 5 || !inc && currentLevel == 0) {
            return;
        }

        ReadSetting.getInstance().setFontSpacingLevel(inc ? currentLevel + 1 : currentLevel - 1);
        readerView.repaginate();
    }

    /**
     * A positive setting is converted to milliseconds, so 5 minutes gives 300000. Zero or a
     * negative value starts the timer with no timeout. Key releases, page changes and onResume all
     * call this, so each of them restarts the countdown.
     */
    protected void resetAutoTimer() {
        int minutes = ReadSetting.getInstance().getScreenOffMinutes();
        if (minutes > 0)
            autoTimer.start(60000L * minutes);
        else
            autoTimer.startWithoutTimeout();
    }

    /**
     * 自动刷屏
     */
    public void startAutoRefresh() {
        // The guard stops an auto-refresh view from being wrapped inside another. The new view
        // wraps the current one. attachReaderView(false) then sees auto mode and skips its type
        // switch, so it only wires the listeners and places the view.
        if (readerView != null
                && !(readerView instanceof AutoRefreshReaderView)) {
            recordEvent("yuedu015");

            readerView = new AutoRefreshReaderView(this, readerView);
            attachReaderView(false);

            showToast(R.string.enter_auto_refresh);
        }
    }

    /**
     * 自动朗读
     */
    public void startAutoSpeak() {
        // Works the same way as startAutoRefresh, but for auto speak.
        if (readerView != null
                && !(readerView instanceof AutoSpeakReaderView)) {
            recordEvent("yuedu020");

            readerView = new AutoSpeakReaderView(this, readerView);
            attachReaderView(false);

            showToast(R.string.enter_auto_speek);
        }
    }

    /**
     * 退出自动刷屏
     */
    @Override
    public void onSpeedChanged() {
        // Acts only in auto-refresh mode. attachReaderView(true) skips the auto-mode check and
        // builds a view for the animation setting whenever the current view is not of that class.
        // The dialog is closed so it does not stay open after the mode ends.
        if (readerView != null && readerView instanceof AutoRefreshReaderView) {
            recordEvent("yuedu018");

            // 恢复readerView
            attachReaderView(true);

            if (autoRefreshDialog != null && autoRefreshDialog.isShowing())
                autoRefreshDialog.dismiss();

            showToast(R.string.exit_auto_refresh);
        }
    }

    /**
     * 退出朗读
     */
    @Override
    public void onExit() {
        // Auto-speak counterpart of onSpeedChanged, with the same flush and dialog steps.
        if (readerView != null && readerView instanceof AutoSpeakReaderView) {
            recordEvent("yuedu024");

            // 恢复readerView
            attachReaderView(true);

            if (autoSpeakDialog != null && autoSpeakDialog.isShowing())
                autoSpeakDialog.dismiss();

            showToast(R.string.exit_auto_speek);
        }
    }

    /**
     * 是否正在自动阅读
     * 
     * @return 自动朗读或刷屏
     */
    public boolean isAutoReading() {
        return readerView != null
                && (readerView instanceof AutoRefreshReaderView ||
                readerView instanceof AutoSpeakReaderView);
    }

    @Override
    public boolean onThemeChange(ThemeManager.Theme theme) {
        // Always reports the theme change as handled without doing anything else.
        return true;
    }

    /*
     * 音量键是否能翻页
     */
    protected boolean canTurnPageByVolume() {
        // During auto reading this is false, so volume keys fall through to the superclass and
        // change the volume as usual. Otherwise the user's volume-key setting decides.
        return readerView == null || !isAutoReading()
                ? ReadSetting.getInstance().isUseVolumeKey() : false;
    }

    /**
     * Leaves whichever auto mode is active through its own exit path and does nothing during
     * normal reading.
     */
    protected void exitAutoMode() {
        if (readerView != null) {
            if (readerView instanceof AutoRefreshReaderView) {
                onSpeedChanged();
            } else if (readerView instanceof AutoSpeakReaderView) {
                onExit();
            }
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        Logger.debug(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        // The page factory remeasures before the subclass hook runs, so the hook sees the new
        // size. A rotation ends either auto mode.
        chapterPageFactory.refreshSize();
        onReaderConfigChanged(newConfig);
        if (readerView instanceof VerticalReaderView) {
            // 竖版阅读模式更换横竖屏后页面需要刷新
            readerView.resizeView();
        } else if (readerView instanceof AutoRefreshReaderView) {
            // 自动刷屏退出
            onSpeedChanged();
        } else if (readerView instanceof AutoSpeakReaderView) {
            // 自动朗读退出
            onExit();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The window flags are set here, once the window is attached.
        setupWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests the saved reading orientation before any views are built.
        setupOrientation(false);

        StatusBarUtils.applyNotchCompat(this);
        // The timer has to exist before onResume calls resetAutoTimer.
        autoTimer = new ScreenTimer(getApplicationContext(), getClass().getName());
        volumeKeyHandler = new AdController();

        reinitReader();
    }

    @Override
    protected void onDestroy() {
        // Releases the reader view and the banner, and dismisses any auto dialog so none stays
        // attached to the finished activity.
        super.onDestroy();
        if (readerView != null) {
            readerView.release();
        }
        if (bannerLayout != null) {
            bannerLayout.destroy();
        }
        if (autoRefreshDialog != null) {
            autoRefreshDialog.dismiss();
        }
        if (autoSpeakDialog != null) {
            autoSpeakDialog.dismiss();
        }
        if (volumeKeyHandler != null) {
            volumeKeyHandler.preload();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        boolean result;
        Logger.debug(TAG, "onKeyDown");
        // Back is always consumed and undoes one thing per press, in this order: the guide
        // overlay, then an auto mode, and only after that the reader is closed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (guideView != null) {
                readerContainerParent.removeView(guideView);
                guideView = null;
            } else if (isAutoReading()) {
                if (readerView instanceof AutoRefreshReaderView) {
                    onSpeedChanged();
                } else if (readerView instanceof AutoSpeakReaderView) {
                    onExit();
                }
            } else {
                exitReader();
            }
            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && canTurnPageByVolume()) {
            // With no handler, or when canShowAd returns false, the page turns. A true result uses
            // up the press without turning.
            if (volumeKeyHandler == null || !volumeKeyHandler.canShowAd(this)) {
                turnPageNext();
            }
            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && canTurnPageByVolume()) {
            turnPagePrevious();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        // Every key release restarts the screen-off countdown.
        resetAutoTimer();
        boolean result;
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        case KeyEvent.KEYCODE_VOLUME_UP:
            // When volume paging is off, this case has no break and falls into default, so the
            // superclass handles the key and the volume changes.
            if (canTurnPageByVolume()) {
                result = true;
                break;
            }
        default:
            result = super.onKeyUp(keyCode, event);
            break;
        }
        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent for the running activity rebuilds the whole reader, as onCreate does.
        reinitReader();
    }

    protected void exitReader() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown and pauses auto refresh through onShow, the same path used when its
        // dialog opens.
        autoTimer.stop();
        if (readerView != null && readerView instanceof AutoRefreshReaderView)
            onShow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetAutoTimer();
        // Puts the reader view back in the container; passing false keeps an auto view rather than
        // replacing it.
        attachReaderView(false);
        applyOrientation();

        // Auto refresh resumes only if its dialog is not open. While the dialog is open, its
        // dismiss callback restarts the refresh.
        if (readerView != null && readerView instanceof AutoRefreshReaderView) {
            if (autoRefreshDialog == null || !autoRefreshDialog.isShowing())
                onDismiss();
        }

        // Typefaces are compared by reference. A font chosen elsewhere since the last resume is
        // copied to both the layout paint and the drawing paint.
        if (chapterPageFactory.getPaint().getTypeface() != FontManager.getInstance().getTypeface()) {
            // 字体有变化时同步到排版和绘制的画笔
            chapterPageFactory.getPaint().setTypeface(FontManager.getInstance().getTypeface());
            readerView.getDrawHelper().getPaint().setTypeface(FontManager.getInstance().getTypeface());
        }
        readerView.refreshView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // While the activity is visible, the auto-speak foreground notification is removed; onStop
        // starts it again when the activity leaves the screen.
        if (readerView instanceof AutoSpeakReaderView)
            ((AutoSpeakReaderView) readerView).stopForegroundNotification();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (readerView != null && readerView instanceof AutoSpeakReaderView)
            ((AutoSpeakReaderView) readerView).startForegroundNotification();
    }

    @TargetApi(21)
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus hides the bars again. Losing focus on API 21 and later removes the
        // system-bar background flag that setupWindow adds.
        if (hasFocus) {
            hideSystemUi();
        } else {
            final Window window = getWindow();
            if (window == null) return;
            if (AppGlobals.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
                if ((window.getAttributes().flags
                        & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                }
            }
        }
    }

    @Override
    public void onShow() {
        // Pauses auto refresh while its dialog is shown; onDismiss restarts it.
        if (readerView != null && readerView instanceof AutoRefreshReaderView)
            ((AutoRefreshReaderView) readerView).pauseRefresh();
    }

    @Override
    public void onDialogShown() {
        // Pauses speech while the auto-speak dialog is shown; onDialogStopped then applies the
        // changed speech settings.
        if (readerView != null && readerView instanceof AutoSpeakReaderView)
            ((AutoSpeakReaderView) readerView).pauseService();
    }

    public void applyOrientation() {
        // Only two fixed orientations are used, so the sensor is never followed here.
        if (ReadSetting.getInstance().isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public void setMenuRequestListener(OnMenuRequestListener menuRequestListener) {
        this.menuRequestListener = menuRequestListener;
    }

    public void onPageLoadStarted() {
    }

    public void onPageLoadFinished() {
    }

    @Override
    public void showToast(int did) {
        // Toasts are cached by resource id and made with the application context, so a repeated
        // message reuses the same Toast object.
        Toast toast = toastCache.get(did);
        if (toast == null) {
            toast = Toast.makeText(this.getApplicationContext(),
                    did, Toast.LENGTH_SHORT);
            toastCache.put(did, toast);
        }
        toast.show();
    }

    @Override
    public void showToast(String str) {
        // Text messages share the same map, keyed by the string itself. An Integer id and a String
        // never compare equal, so the two overloads cannot overwrite each other's entries.
        Toast toast = toastCache.get(str);
        if (toast == null) {
            toast = Toast.makeText(this.getApplicationContext(),
                    str, Toast.LENGTH_SHORT);
            toastCache.put(str, toast);
        }
        toast.show();
    }

    @Override
    public void onDismiss() {
        if (readerView != null && readerView instanceof AutoRefreshReaderView)
            ((AutoRefreshReaderView) readerView).startRefresh();
    }

    @Override
    public void onDialogStopped() {
        if (readerView != null && readerView instanceof AutoSpeakReaderView)
            ((AutoSpeakReaderView) readerView).applySpeakSettings();
    }

    public boolean applyTheme(final ThemeManager.Theme theme) {
        // The new style is set before reinitReader, so views inflated by initViews pick it up. The
        // auto dialogs are cleared so the next one opened uses the new theme.
        setTheme(theme.styleId);
        reinitReader();
        autoRefreshDialog = null;
        autoSpeakDialog = null;
        return true;
    }

    /**
     * 每个文字或资源id各缓存一个Toast，重复提示时复用
     */
    protected final HashMap<Object, Toast> toastCache = new HashMap<Object, Toast>();

    /**
     * 阅读界面的短提示，复用同一个Toast
     */
    protected class ReaderToast {
        /**
         * Holds one Toast; later messages replace its text instead of creating another Toast.
         */
        private Toast lastToast;

        public ReaderToast() {
        }

        public void show(String message) {
            if (lastToast == null) {
                lastToast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
            } else {
                lastToast.setText(message);
            }
            lastToast.show();
        }
    }

    protected ReaderToast toast = new ReaderToast();

    /**
     * 来源提示条已经显示过
     */
    protected boolean sourceNoticeShown = false;
    private TextView noticeView;

    /**
     * Shows a tappable notice over the top of the page; a tap runs the listener and closes it.
     */
    public void showNotice(String message, final View.OnClickListener listener) {
        // Any earlier notice is removed first, so at most one notice is attached at a time. The
        // colours are ARGB values (light grey text on a mostly opaque dark background), and the
        // 10dp padding is converted to pixels.
        sourceNoticeShown = true;
        if (noticeView != null && noticeView.getParent() != null) {
            ((ViewGroup) noticeView.getParent()).removeView(noticeView);
        }
        noticeView = new TextView(this);
        noticeView.setText(message);
        noticeView.setTextColor(0xffeeeeee);
        noticeView.setBackgroundColor(0xee222222);
        int padding = DensityUtils.dpToPx(10);
        noticeView.setPadding(padding, padding, padding, padding);
        noticeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notice removes itself before calling the listener. A null listener just
                // closes it.
                readerContainerParent.removeView(v);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        readerContainerParent.addView(noticeView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Full screen while reading: status and navigation bars hidden until swiped in.
     */
    @TargetApi(19)
    protected void hideSystemUi() {
        Window window = getWindow();
        if (window == null) return;
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The immersive flags exist only from API 19, so earlier versions get only
        // FLAG_FULLSCREEN.
        if (AppGlobals.getSdkInt() >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * The window draws behind the system bars (API 21+), which the reader keeps transparent.
     */
    @TargetApi(21)
    protected void setupWindow() {
        Window window = getWindow();
        if (window == null) return;
        if (AppGlobals.getSdkInt() >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Colour 0 makes both bars fully transparent.
            window.setStatusBarColor(0);
            window.setNavigationBarColor(0);
        }
    }

    /**
     * @param free true lets the screen follow the sensor; false keeps the reading orientation
     */
    protected void setupOrientation(boolean free) {
        if (free) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            applyOrientation();
        }
    }

    /**
     * Implemented by PageChangeListener, which attachReaderView sets on each reader view.
     */
    public interface OnPageChangedListener {
        void onPageChanged(int currentPage, int totalPage);
    }

    public interface OnMenuRequestListener {
        enum MenuPannelType {
            Menu,
            AUTO_REFRESH,
            AUTO_SPEEK,
            EXIT_AUTO_SPEEK,
            CHANGE_SOURCE
        }

        /**
         * A true result tells MenuRequestHandler the request was dealt with, so it skips its own
         * auto dialogs.
         */
        boolean onMenuPanelSelected(MenuPannelType type);

        boolean isMenuHandled();
    }
}
