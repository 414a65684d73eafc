/*
 * Shows the reader's overlay controls as a full-screen, transparent dialog over ContentActivity.
 * The overlay has a top action bar, a bottom action bar, and three panels (settings toolbar,
 * download progress, download choices) of which only one is visible at a time. show() opens the
 * window with the top bar hidden, and a runnable posted 150 ms later slides both bars in. hide()
 * fades the visible parts, and the top bar's hide animation ends in dismiss(), which waits 100 ms
 * more before closing. Most buttons forward clicks straight to the activity, while the inner top
 * bar holder handles its own buttons, the local/update mode switch and the overflow menu.
 */
package com.zalratec.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalratec.activity.ContentActivity;
import com.zalratec.activity.DiscoverWebViewActivity;
import com.zalratec.activity.readview.AutoSpeakHelper;
import com.zalratec.activity.readview.ReloadBinder;
import com.zalratec.activity.readview.RotationHelper;
import com.zalratec.dialog.MessageDialog;
import com.zalratec.modal.Book;
import com.zalratec.modal.CacheJob;
import com.zalratec.modal.DBReadRecord;
import com.zalratec.session.ReaderSession;
import com.zalratec.setting.ReadSetting;
import com.zalratec.control.BookCacheManager;
import com.zalratec.utils.DimensionUtils;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.utils.StringUtils;
import com.zalratec.widget.FitSystemWindowsLayout;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.config.AdConfigHolder;

import proto.ReaderConfig;

public class ReaderBarDialog extends Dialog implements FitSystemWindowsLayout.FitSystemWindowsListener {
    /**
     * Owning reader screen. It receives most click, seek-bar and checked-change events wired here,
     * and the package's listener classes reach it through this field.
     */
    ContentActivity activity;
    View mainLayout;

    /**
     * Spacer whose height fitSystemWindows sets to the top inset.
     */
    View statusView;

    private Animation topShowAnimation;
    private Animation topHideAnimation;
    /**
     * Slides a view up from one own-height below its place. The bottom bar and every panel share
     * it, and it is package-visible so ShowDelayRunnable can use it.
     */
    Animation panelShowAnimation;
    private Animation fadeOutAnimation;

    /**
     * These stay null until onCreate finds them. downloadingView stays null until the downloading
     * panel is first shown, because it comes from a ViewStub.
     */
    View bottomActionBar = null;
    View toolbarContent = null;
    View downloadingView = null;

    SeekBar chapterSeekBar;

    private View pointIndicator;
    /**
     * Stored by setPointIndicatorVisible and applied only the next time the top bar is shown.
     */
    private boolean pointIndicatorVisible = false;

    /**
     * Inflated from its ViewStub on the first showPrepareDownloadingPanel call; null before that.
     */
    View prepareView = null;
    private AutoSpeakHelper autoSpeakHelper;
    private RotationHelper rotationHelper;
    private TextView systemBrightnessButton = null;

    /**
     * Bound to the auto-refresh button in TopActionBarHolder. It is released in
     * dismissAndReleaseHelpers, together with autoSpeakHelper.
     */
    private ReloadBinder autoRefreshHelper;

    public ReaderBarDialog(ContentActivity context) {
        super(context, R.style.CustomDialog);
        this.activity = context;
    }

    /**
     * Closes the window at once, bypassing the delayed dismiss below; DismissDelayRunnable calls
     * it.
     */
    final void dismissNow() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Every dismiss closes the window 100 ms later rather than immediately, including the one
        // at the end of the top bar's hide animation. A Handler created without arguments binds to
        // the calling thread's looper, so this must run on a thread that has one, such as the UI
        // thread.
        new Handler().postDelayed(new DismissDelayRunnable(this), 100L);
    }

    /**
     * Closes immediately and unbinds the refresh and speak helpers. A helper that was never bound,
     * because onCreate has not run, is skipped.
     */
    public void dismissAndReleaseHelpers() {
        super.dismiss();
        if (autoRefreshHelper != null) {
            autoRefreshHelper.unbind();
        }
        if (autoSpeakHelper != null) {
            autoSpeakHelper.unbind();
        }
    }

    /**
     * Hides every panel and the bottom bar without animation. Callers use it before showing a
     * panel so that only one is visible at a time.
     */
    private void hideSubViews() {
        if (prepareView != null) {
            prepareView.setVisibility(View.GONE);
        }

        if (downloadingView != null) {
            downloadingView.setVisibility(View.GONE);
        }

        if (bottomActionBar != null) {
            bottomActionBar.setVisibility(View.GONE);
        }

        if (toolbarContent != null) {
            toolbarContent.setVisibility(View.GONE);
        }
    }

    /**
     * Animated hide: each of the four views that is not already gone is set gone and given the
     * fade-out. The window itself is closed only through the top bar: hideTopBar starts
     * topHideAnimation, whose listener calls dismiss. Before onCreate has built the holder,
     * nothing is dismissed.
     */
    @Override
    public void hide() {
        if (bottomActionBar != null && bottomActionBar.getVisibility() != View.GONE) {
            bottomActionBar.setVisibility(View.GONE);
            bottomActionBar.startAnimation(fadeOutAnimation);
        }

        if (toolbarContent != null && toolbarContent.getVisibility() != View.GONE) {
            toolbarContent.setVisibility(View.GONE);
            toolbarContent.startAnimation(fadeOutAnimation);
        }

        if (downloadingView != null && downloadingView.getVisibility() != View.GONE) {
            downloadingView.setVisibility(View.GONE);
            downloadingView.startAnimation(fadeOutAnimation);
        }

        if (prepareView != null && prepareView.getVisibility() != View.GONE) {
            prepareView.setVisibility(View.GONE);
            prepareView.startAnimation(fadeOutAnimation);
        }

        if (topActionBarHolder != null) {
            topActionBarHolder.hideTopBar();
        }
    }

    /**
     * Hides the whole overlay, but only while the download progress panel is visible; otherwise it
     * does nothing.
     */
    public void hideIfDownloadingShown() {
        if (downloadingView != null && downloadingView.getVisibility() != View.GONE) {
            hide();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Makes the status bar transparent and applies notch handling to this dialog's window.
        StatusBarUtils.setDialogStatusBarColor(ReaderBarDialog.this, R.color.transparent, true);
        StatusBarUtils.applyNotchCompatToWindow(getWindow());

        setContentView(R.layout.dialog_content_bar);

        statusView = findViewById(R.id.view_status);
        // The layout reports window insets back through fitSystemWindows.
        mainLayout = findViewById(R.id.main_layout);
        ((FitSystemWindowsLayout)mainLayout).setFitsListener(this);

        initAnimations();
        // initBottomBar also builds the top bar holder and the toolbar. After this call every view
        // reference is set except the two ViewStub panels.
        initBottomBar();
        Window wind = getWindow();
        // Makes the window full-screen with no dim and a transparent background, so the page
        // behind the bars stays visible.
        WindowManager.LayoutParams attr = wind.getAttributes();
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.height = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.dimAmount = 0;
        onWindowAttributesChanged(attr);
        wind.setBackgroundDrawableResource(R.color.transparent);

        ReaderConfig.AdDetail[] details = (ReaderConfig.AdDetail[]) AdConfigHolder.getInstance().getAdDetailList().get(3);
    }

    @Override
    public boolean fitSystemWindows(Rect firstInsetRect) {
        if (statusView != null) {
            ViewGroup.LayoutParams params = statusView.getLayoutParams();
            if (params != null) {
                params.height = firstInsetRect.top;
                statusView.setLayoutParams(params);
            }
        }
        if (mainLayout != null) {
            mainLayout.setPadding(0, 0, firstInsetRect.right, firstInsetRect.bottom);
        }
        return true;
    }

    private void initAnimations() {
        // Starts 1.1 times its own height above its final place, so the bar begins fully out of
        // view, then slides down over 150 ms.
        topShowAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.1f, Animation.RELATIVE_TO_SELF, 0.0f);
        topShowAnimation.setDuration(150);

        // Slides the top bar up by its full height. Its end triggers the delayed dismiss, so this
        // animation is what closes the dialog after hide.
        topHideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
        topHideAnimation.setDuration(150);
        topHideAnimation.setAnimationListener(new DismissAnimationListener(this));

        // Slides up from one own-height below its final place.
        panelShowAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        panelShowAnimation.setDuration(150);

        fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Back closes an open overlay at once, skipping the delay; otherwise it is passed on to
        // the activity.
        if ((activity != null) && keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
                ReaderBarDialog.super.dismiss();
                return true;
            }
            return activity.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows progress as a bar and a percent label; for example, 45 gives "45%". The status picks
     * the waiting, paused or downloading text, and any status other than WAITING and PAUSE shows
     * as downloading. Nothing happens until the downloading panel has been inflated.
     */
    public void updateDownloadProgress(int progress, CacheJob.Status status) {
        if (downloadingView != null) {
            ProgressBar bar = (ProgressBar) downloadingView
                    .findViewById(R.id.progress_bar_book_downloading);
            bar.setProgress(progress);
            TextView textView = (TextView) downloadingView
                    .findViewById(R.id.text_view_downloading_percent);
            textView.setText(new StringBuilder().append(progress).append("%")
                    .toString());
            String str;
            switch (status) {
            case WAITING:
                str = getContext().getString(R.string.book_waiting);
                break;
            case PAUSE:
                str = getContext().getString(R.string.book_paused);
                break;
            default:
                str = getContext().getString(R.string.book_downloading);
                break;
            }
            textView = (TextView) downloadingView
                    .findViewById(R.id.text_view_book_downloading);
            textView.setText(str);
        }
    }

    /**
     * Wires the settings toolbar. The font, spacing, settings, brightness and colour-mode controls
     * all report to the activity, while rotation goes through its own helper.
     */
    private void initToolbar() {
        toolbarContent = findViewById(R.id.toolbar_content);
        // The toolbar panel consumes every touch on its own area instead of passing it up to
        // parent views.
        toolbarContent.setOnTouchListener(new ToolbarTouchListener(this));

        // 初始化工具栏 ImageView Button
        findViewById(R.id.button_inc_font).setOnClickListener(activity);
        findViewById(R.id.button_dec_font).setOnClickListener(activity);
        findViewById(R.id.button_inc_spacing_multi).setOnClickListener(
                activity);
        findViewById(R.id.button_dec_spacing_multi).setOnClickListener(
                activity);
        findViewById(R.id.button_font_setting).setOnClickListener(activity);
        findViewById(R.id.button_read_setting).setOnClickListener(activity);
        rotationHelper = new RotationHelper();
        rotationHelper.bind(findViewById(R.id.button_rotaion), activity); // 旋转按钮
        SeekBar seekBarBrightness = (SeekBar) findViewById(R.id.seek_bar_brightness);
        seekBarBrightness.setOnSeekBarChangeListener(activity);
        // The brightness range is 0 to 242. A negative stored value leaves the seek bar at its
        // initial position.
        seekBarBrightness.setMax(242);
        int brightness = ReadSetting.getInstance().getBrightness();
        if (brightness >= 0) {
            seekBarBrightness.setProgress(brightness);
        }

        systemBrightnessButton = (TextView) findViewById(R.id.button_system_brightness);
        systemBrightnessButton.setOnClickListener(activity);
        systemBrightnessButton.setSelected(ReadSetting.getInstance()
                                                .isSystemBrightness());

        IRadioGroup group =
            (IRadioGroup) findViewById(R.id.read_mode_radio_group);
        // The saved colour mode is preselected before the activity is registered as the group's
        // listener.
        group.setCheckedId(ReadSetting.getInstance().getColorMode().id);
        group.setOnCheckedChangeListener(activity);
        group.setSameCheckedEnable(true);
    }

    /**
     * Updates the button and the stored setting only when the value changes. Before the toolbar
     * exists, the call is ignored.
     */
    public void setSystemBrightnessSelected(boolean val) {
        if (systemBrightnessButton != null) {
            if (val != systemBrightnessButton.isSelected()) {
                systemBrightnessButton.setSelected(val);
                ReadSetting.getInstance().setSystemBrightness(val);
            }
        }
    }

    /**
     * Wires the bottom bar's buttons and chapter seek bar to the activity, then builds the top bar
     * holder and the toolbar. mainLayout must already be found, because it gets the tap-to-hide
     * listener here.
     */
    private void initBottomBar() {

        bottomActionBar = findViewById(R.id.layout_bottom_actionbar);

        bottomActionBar.findViewById(R.id.button_pre_chapter).setOnClickListener(activity);
        bottomActionBar.findViewById(R.id.button_next_chapter).setOnClickListener(activity);
        bottomActionBar.findViewById(R.id.button_chapter_list).setOnClickListener(activity);
        bottomActionBar.findViewById(R.id.button_change_source).setOnClickListener(activity);
        bottomActionBar.findViewById(R.id.button_setting).setOnClickListener(activity);
        bottomActionBar.findViewById(R.id.btn_download).setOnClickListener(activity);

        // Its range and position are set later by updateChapterSeekBar.
        chapterSeekBar = (SeekBar) bottomActionBar.findViewById(R.id.button_chapter_seekbar);
        chapterSeekBar.setOnSeekBarChangeListener(activity);
        pointIndicator = bottomActionBar.findViewById(R.id.point_indicator);

        TextView button = (TextView) bottomActionBar.findViewById(R.id.button_mode);
        button.setOnClickListener(activity);
        // The button offers the theme that is not current: in night theme it shows the day icon
        // and label, and the reverse in day theme.
        button.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getContext(), ReadSetting.getInstance().isNightTheme() ? R.drawable.content_mode_icon_day :
                                                R.drawable.content_mode_icon_night), null, null);
        button.setText(ReadSetting.getInstance().isNightTheme() ? R.string.tab_btn_day_mode
                                                : R.string.tab_btn_night_mode);

        // The bottom bar's inner area consumes every touch on itself instead of passing it up to
        // parent views.
        bottomActionBar.findViewById(R.id.layout_bottom_actionbar_real).setOnTouchListener(
                new BottomBarTouchListener(this));
        View actionBar = findViewById(R.id.layout_top_actionbar);
        topActionBarHolder = new TopActionBarHolder(actionBar);
        // The top bar consumes touches on its own area in the same way.
        actionBar.setOnTouchListener(new TopBarTouchListener(this));
        // Tapping the main layout starts the animated hide.
        mainLayout.setOnClickListener(new HideOnClickListener(this));

        initToolbar();
    }

    /**
     * Built in initBottomBar during onCreate and null before then; hide checks for null.
     */
    TopActionBarHolder topActionBarHolder;

    /**
     * Sets the seek bar's range to the chapter indices and its position to the current chapter;
     * for example, 120 chapters give a range of 0 to 119. With no chapter list, both range and
     * position reset to 0.
     */
    public void updateChapterSeekBar() {
        if (chapterSeekBar != null) {
            Book.ChapterList chapterList = ReaderSession.getChapterList();
            if (chapterList == null) {
                chapterSeekBar.setMax(0);
                chapterSeekBar.setProgress(0);
            } else {
                chapterSeekBar.setMax(chapterList.size() - 1);
                chapterSeekBar.setProgress(activity.getContentManager().getChapterIndex());
            }
        }
    }

    /**
     * Opens the window with the top bar hidden and every panel and the bottom bar gone. It then
     * posts ShowDelayRunnable 150 ms later to slide the bars in; like dismiss, it needs a thread
     * with a looper.
     */
    @Override
    public void show() {
        super.show();
        topActionBarHolder.actionBarView.setVisibility(View.GONE); // at first,
                                                                   // hide title
                                                                   // bar, show
                                                                   // it before
                                                                   // show
                                                                   // animation.
        hideSubViews();
        new Handler().postDelayed(new ShowDelayRunnable(this), 150L);
    }

    /**
     * Holds the top action bar's views and handles its clicks and the local/update mode switch. It
     * also binds the auto-refresh and auto-speak helpers, which the outer dialog unbinds later.
     */
    class TopActionBarHolder implements View.OnClickListener, IRadioGroup.ColorModeListener {
        /**
         * Exposes the outer dialog to the package's listener classes, which reach the activity
         * through it.
         */
        final ReaderBarDialog readerBarDialog = ReaderBarDialog.this;
        /**
         * Overflow menu labels. Their order sets the positions ActionMenuCallback switches on, and
         * item 0 is relabelled each time the menu is shown.
         */
        private int[] menuItems = {
                R.string.message_bookmark_add, R.string.intro_page_name,
                R.string.source };
        private View actionBarView;
        private TextView titleView;
        private IRadioGroup localModeGroup;
        private SelectContentDialog popupMenu;
        private View sourceUrlWrapper;
        private TextView sourceUrlView;
        public TopActionBarHolder(View actionBar) {
            actionBarView = actionBar;
            titleView = (TextView) actionBar.findViewById(R.id.text_title_on_actionbar);

            localModeGroup = (IRadioGroup) actionBar.findViewById(R.id.local_mode_radio_group);
            localModeGroup.setOnCheckedChangeListener(this);

            sourceUrlWrapper = actionBar.findViewById(R.id.source_url_wrapper);
            sourceUrlWrapper.setOnClickListener(this);
            sourceUrlView = (TextView) actionBar.findViewById(R.id.source_url);

            actionBar.findViewById(R.id.btn_back_actionbar).setOnClickListener(this);
            actionBar.findViewById(R.id.btn_menu_actionbar).setOnClickListener(this);

            actionBar.findViewById(R.id.btn_clean_cached_data).setOnClickListener(this);
            actionBar.findViewById(R.id.btn_recache_book).setOnClickListener(this);

            autoRefreshHelper = new ReloadBinder();
            autoRefreshHelper.bind(actionBar.findViewById(R.id.btn_auto_refresh),
                                   activity);
            autoSpeakHelper = new AutoSpeakHelper();
            autoSpeakHelper.bind(actionBar.findViewById(R.id.btn_auto_speak),
                                activity);

            popupMenu = null;
        }

        /**
         * Asks for confirmation. Only the confirm button acts, through CleanCacheClickListener;
         * cancel has no listener.
         */
        private void showCleanCacheDialog() {
            MessageDialog messageDialog = new MessageDialog(activity);
            messageDialog.setTitle(activity.getString(R.string.alert_title));
            messageDialog.setMessage(
                    activity.getString(R.string.clean_cache_check_message));
            messageDialog.setRechargeFinishButton(
                    activity.getString(R.string.confirm),
                    new CleanCacheClickListener(this));
            messageDialog.setSecondButton(activity.getString(R.string.cancel),
                    null);
            messageDialog.show();
        }

        /**
         * Shows a loading indicator and asynchronously re-fetches book info for the current
         * source, read record and book. RecacheCallback clears the indicator and reports the
         * outcome.
         */
        private void recacheBook() {
            activity.showLoading();
            RecacheCallback callback = new RecacheCallback(this);
            BookCacheManager.getInstance().asyncGetBookInfoForRecord(
                    ReaderSession.mCurSrcInfo,
                    ReaderSession.getReadRecord(),
                    ReaderSession.getBookInfo(), callback);
        }

        /**
         * Flips the mode radio group between shown and gone. The title arrow points up while the
         * group is shown and down while it is gone, with 5 dp between text and arrow.
         */
        final void toggleTopMenu() {
            if (localModeGroup.getVisibility() == View.GONE) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null,
                        null,
                        ContextCompat.getDrawable(activity,R.drawable.actionbar_up),
                        null);
                titleView.setCompoundDrawablePadding(DimensionUtils.dpToPx(5.0F));
                localModeGroup.setVisibility(View.VISIBLE);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(null,
                        null,
                        ContextCompat.getDrawable(activity, R.drawable.actionbar_down),
                        null);
                titleView.setCompoundDrawablePadding(DimensionUtils.dpToPx(5.0F));
                localModeGroup.setVisibility(View.GONE);
            }
        }

        /**
         * Creates the popup once and reuses it. It is 130 dp wide and pinned to the top end. It
         * sits at the action bar height minus 2 dp, so it starts just below the bar, and dimming
         * behind it is cleared.
         */
        private void showPopupMenu() {
            if (popupMenu == null) {
                popupMenu = new SelectContentDialog(activity, menuItems);
                Window window = popupMenu.getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = DensityUtils.dpToPx(130.0F);
                params.height = LayoutParams.WRAP_CONTENT;
                params.gravity = Gravity.TOP | Gravity.END;
                params.x = DensityUtils.dpToPx(0.0F);
                params.y = activity.getResources().getDimensionPixelSize(
                                    R.dimen.actionbar_height)
                                - DensityUtils.dpToPx(2.0F);
                params.flags &= ~LayoutParams.FLAG_DIM_BEHIND;

                popupMenu.setItemSelectListener(new ActionMenuCallback(this));
            }
            // Item 0 reads as delete when the current page already has a bookmark, and as add
            // otherwise.
            popupMenu.setItemText(0,
                    activity.findBookmarkInPage() == null
                            ? menuItems[0]
                            : R.string.message_bookmark_delete);
            popupMenu.show();
        }

        /**
         * Starts the hide animation whose end dismisses the dialog. It also collapses an open mode
         * group, so the bar reopens collapsed.
         */
        public void hideTopBar() {
            actionBarView.setVisibility(View.GONE);
            actionBarView.startAnimation(topHideAnimation);
            if (localModeGroup.getVisibility() == View.VISIBLE) {
                toggleTopMenu();
            }
        }

        /**
         * Local mode is entered only if the book is cached; otherwise the overlay hides and a
         * download starts with a prompt. Choosing the mode already in use does nothing. Each real
         * switch updates the read record, shows a toast and re-initialises the reader.
         */
        @Override
        public void onModeChecked(IRadioGroup group, int modeId) {
            switch (modeId) {
            case R.id.rb_local_mode:
                if (!ReaderSession.getReadRecord().isLocalMode()) {
                    if (BookCacheManager.getInstance().isBookCached(
                            ReaderSession.mCurBookId)) {
                        ReaderSession.getReadRecord()
                                .updateLocalMode(true);
                        activity.showToast(activity
                                .getString(R.string.in_local_mode));
                        activity.reinitReader();
                        hide();
                    } else {
                        hide();
                        activity.downloadChapters(activity
                                .getString(R.string.download_before_go_to_local_mode));
                    }
                }
                break;
            case R.id.rb_update_mode:
                if (ReaderSession.getReadRecord().isLocalMode()) {
                    ReaderSession.getReadRecord()
                            .updateLocalMode(false);
                    activity.showToast(activity
                            .getString(R.string.in_update_mode));
                    activity.reinitReader();
                    hide();
                }
                break;
            }
        }

        /**
         * A title click toggles the mode group, and a source URL opens only when it is non-empty.
         * Ids not listed are ignored.
         */
        @Override
        public void onClick(View v) {
            if (v == actionBarView) {
                toggleTopMenu();
            } else {
                switch (v.getId()) {
                case R.id.btn_back_actionbar:
                    activity.exitReader();
                    break;

                case R.id.btn_menu_actionbar:
                    showPopupMenu();
                    break;

                case R.id.text_title_on_actionbar:
                    toggleTopMenu();
                    break;

                case R.id.source_url_wrapper:
                    String url = sourceUrlView.getText().toString();
                    if (!StringUtils.isEmpty(url)) {
                        DiscoverWebViewActivity.openUrl(activity, url);
                    }
                    break;

                case R.id.btn_clean_cached_data:
                    showCleanCacheDialog();
                    break;

                case R.id.btn_recache_book:
                    recacheBook();
                    break;

                default:
                    break;
                }
            }
        }

        /**
         * Checks the radio button for the requested mode: true selects local, false selects
         * update.
         */
        public void setModeChecked(boolean local) {
            RadioButton button = (RadioButton) localModeGroup
                    .findViewById(
                            local ? R.id.rb_local_mode : R.id.rb_update_mode);
            button.setChecked(true);
        }

        public void setTitle(CharSequence title) {
            titleView.setText(title);
        }

        /**
         * Lays a full-screen translucent guide image over the dialog. It then clears the setting
         * so the guide appears only once.
         */
        private void showCacheGuide() {
            ImageView guide = new ImageView(getContext());
            guide.setImageResource(R.drawable.novel_cache_guide);
            guide.setBackgroundResource(R.color.translucent);
            guide.setScaleType(ScaleType.FIT_XY);
            guide.setOnClickListener(new CacheGuideClickListener(this, guide));
            addContentView(guide, new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            ReadSetting.getInstance().setShowCacheGuide(false);
        }

        /**
         * Syncs the mode selector with the read record and slides the bar in. For a cached book
         * the title becomes a drop-down for the mode group and the source link is hidden. The
         * one-time cache guide is shown in portrait only.
         */
        public void showTopBar() {
            DBReadRecord record = ReaderSession.getReadRecord();
            // Without a read record the selector keeps its current check, and the book is treated
            // as not cached below.
            if (record != null) {
                setModeChecked(record.isLocalMode());
            }
            actionBarView.startAnimation(topShowAnimation);
            if (record != null && BookCacheManager.getInstance().isBookCached(ReaderSession.mCurBookId)) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(
                        null, null,
                        ContextCompat.getDrawable(activity, R.drawable.actionbar_down), null);
                titleView.setCompoundDrawablePadding(DimensionUtils.dpToPx(5.0F));
                titleView.setOnClickListener(this);
                actionBarView.findViewById(R.id.title_mode_word).setVisibility(View.VISIBLE);
                if (ReadSetting.getInstance().isShowCacheGuide()
                        && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    showCacheGuide();
                }
                sourceUrlWrapper.setVisibility(View.GONE);
            } else {
                // When the book is not cached, the title is plain and not clickable.
                titleView.setCompoundDrawables(null, null, null, null);
                titleView.setOnClickListener(null);
                actionBarView.findViewById(R.id.title_mode_word).setVisibility(View.GONE);
                Book.ChapterMeta info = activity.getContentManager().getCurChapterMeta();
                // With no chapter metadata, the source link keeps its previous text and
                // visibility.
                if (info != null) {
                    sourceUrlView.setText(info.url);
                    sourceUrlWrapper.setVisibility(View.VISIBLE);
                }
            }
            // The bottom bar's point indicator follows the flag set by setPointIndicatorVisible.
            if (pointIndicatorVisible) {
                pointIndicator.setVisibility(View.VISIBLE);
            } else {
                pointIndicator.setVisibility(View.GONE);
            }
            // The bar becomes visible only after its content is set, since show hid it.
            actionBarView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes effect the next time the top bar is shown.
     */
    public void setPointIndicatorVisible(boolean visible) {
        pointIndicatorVisible = visible;
    }

    /**
     * Works only while the dialog is showing. It hides the other panels first and inflates the
     * stub on first use, since a ViewStub can be inflated only once.
     */
    public void showDownloadingPanel() {
        if (isShowing()) {
            // hide all
            hideSubViews();

            if (downloadingView == null) {
                downloadingView = ((ViewStub) findViewById(R.id.stub_downloading))
                        .inflate();
            } else if (downloadingView.getVisibility() == View.GONE) {
                downloadingView.setVisibility(View.VISIBLE);
            }
            downloadingView.setAnimation(panelShowAnimation);
        }
    }

    /**
     * Follows the same rules as showDownloadingPanel. Both download buttons report to the
     * activity, and a null tip hides the tip line.
     */
    public void showPrepareDownloadingPanel(String tip) {
        if (isShowing()) {
            hideSubViews();
            if (prepareView == null) {
                prepareView = ((ViewStub) findViewById(R.id.stub_prepare_downloading))
                        .inflate();
            } else if (prepareView.getVisibility() == View.GONE) {
                prepareView.setVisibility(View.VISIBLE);
            }
            prepareView.startAnimation(panelShowAnimation);

            TextView button = (TextView) prepareView.findViewById(R.id.button_download_all);
            button.setOnClickListener(activity);
            button.setText(activity.getString(R.string.download_all_book));
            button = (TextView) prepareView.findViewById(R.id.button_download_after);
            button.setText(activity
                    .getString(R.string.download_book_from_this_chapter));
            button.setOnClickListener(activity);
            TextView view = (TextView) prepareView.findViewById(R.id.text_view_tip);
            if (tip != null) {
                view.setText(tip);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs onCreate to have run, since toolbarContent is set only there. Does nothing while the
     * dialog is hidden.
     */
    public void showToolbar() {
        if (isShowing()) {
            hideSubViews();
            toolbarContent.setVisibility(View.VISIBLE);
            toolbarContent.startAnimation(panelShowAnimation);
        }
    }

    /**
     * Puts the dim back on the window when message 50 arrives.
     */
    @SuppressLint("HandlerLeak")
    private class DimRestoreHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 50) {
                LayoutParams windowLayoutParams = getWindow().getAttributes();
                windowLayoutParams.flags |= LayoutParams.FLAG_DIM_BEHIND;
                onWindowAttributesChanged(windowLayoutParams);
            }
        }
    }

    /**
     * Created on first use by suppressDimTemporarily.
     */
    DimRestoreHandler dimRestoreHandler = null;

    // Clears the dim flag now and restores it after a short delay.
    public void suppressDimTemporarily() {
        Window window = getWindow();
        LayoutParams windowLayoutParams = window.getAttributes();
        windowLayoutParams.flags &= ~LayoutParams.FLAG_DIM_BEHIND;
        onWindowAttributesChanged(windowLayoutParams);
        if (dimRestoreHandler == null) {
            dimRestoreHandler = new DimRestoreHandler();
        }
        // Removing any pending restore first means the dim returns 800 ms after the latest call.
        // For example, calls at 0 ms and 500 ms restore it at 1300 ms.
        dimRestoreHandler.removeMessages(50);
        dimRestoreHandler.sendEmptyMessageDelayed(50, 800);
    }
}
