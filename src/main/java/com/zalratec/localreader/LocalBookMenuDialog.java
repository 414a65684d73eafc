/*
 * Shows the reading menu over LocalBookReaderActivity: a top bar, a bottom bar and a settings
 * panel (toolbarContent). Nearly every button, seek bar and radio group reports straight to the
 * activity. show() opens the window with every bar hidden, and 200 ms later ShowBarsRunnable
 * slides the top and bottom bars in. hide() fades the bottom bar and panel out and slides the top
 * bar up. The end of that slide calls dismiss(), which closes the window 100 ms later through
 * DismissRunnable. Views are looked up in onCreate, which Dialog runs on the first show, so
 * methods that use views need the dialog shown at least once.
 */
package com.zalratec.localreader;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalratec.activity.readview.AutoSpeakHelper;
import com.zalratec.activity.readview.ReloadBinder;
import com.zalratec.activity.readview.RotationHelper;
import com.zalratec.localreader.modal.DBLocalBookChapter;
import com.zalratec.setting.ReadSetting;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.view.IRadioGroup;
import com.zalratec.widget.FitSystemWindowsLayout;
import com.shuqi.cont1.R;
import com.utils.config.AdConfigHolder;

import java.util.List;

import proto.ReaderConfig;

/**
 * Implements FitsListener so the main layout can pass window insets to onFitSystemWindows.
 */
public class LocalBookMenuDialog extends Dialog implements FitSystemWindowsLayout.FitsListener {
    /**
     * Package-private, like the other non-private view fields, so ShowBarsRunnable can read it.
     */
    LocalBookReaderActivity activity;
    ImageView bookmarkButton;
    View bottomBar;
    /**
     * Slides a view up from one of its own heights below its place. It is shared by the bottom bar
     * and the settings panel.
     */
    Animation bottomEnterAnimation;
    SeekBar chapterSeekBar;
    View mainLayout;
    View statusView;
    /**
     * Shared by the bottom bar and the settings panel in hide().
     */
    private Animation fadeOutAnimation;
    private ReloadBinder autoRefreshHelper;
    private RotationHelper rotationHelper;
    private AutoSpeakHelper autoSpeakHelper;
    private TextView systemBrightnessButton = null;
    /**
     * Settings panel with the font, spacing, rotation, brightness and colour-mode controls.
     */
    View toolbarContent;
    Animation topBarEnterAnimation;
    private Animation topBarExitAnimation;
    View topBar;

    public LocalBookMenuDialog(LocalBookReaderActivity activity) {
        super(activity, R.style.CustomDialog);
        this.activity = activity;
    }

    /**
     * Hides the bottom bar and settings panel at once, with no animation, and leaves the top bar
     * as it is.
     */
    private void hideToolbars() {
        this.bottomBar.setVisibility(View.GONE);
        this.toolbarContent.setVisibility(View.GONE);
    }

    /**
     * The type value 1 is Animation.RELATIVE_TO_SELF, so every value is a fraction of the view's
     * own size. For example, -1.1 on a 100 px top bar starts it 110 px above its place.
     */
    private void initAnimations() {
        // the top bar starts a little more than its own height above its place
        this.topBarEnterAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, -1.1F, 1, 0.0f);
        this.topBarEnterAnimation.setDuration(300L);

        // Slides the top bar up by exactly its height. Its listener calls dismiss(), so playing
        // this animation closes the window.
        this.topBarExitAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 0.0f, 1, -1.0f);
        this.topBarExitAnimation.setDuration(300L);
        this.topBarExitAnimation.setAnimationListener(new DismissAnimationListener(this));

        // Starts one full height below the view's place, e.g. 200 px for a 200 px bottom bar.
        this.bottomEnterAnimation = new TranslateAnimation(1, 0.0f, 1, 0.0f, 1, 1.0f, 1, 0.0f);
        this.bottomEnterAnimation.setDuration(300L);

        this.fadeOutAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.fade_out);
    }

    /**
     * Wires the settings panel. It runs as the last step of initBottomBars.
     */
    private void initContentViews() {
        // toolbar
        toolbarContent = findViewById(R.id.toolbar_content);
        // The listener consumes every touch on the panel, so a touch there produces no other touch
        // handling.
        toolbarContent.setOnTouchListener(new ToolbarTouchListener(this));

        // font
        findViewById(R.id.button_inc_font).setOnClickListener(activity);
        findViewById(R.id.button_dec_font).setOnClickListener(activity);

        // spacing-multiple
        findViewById(R.id.button_inc_spacing_multi).setOnClickListener(activity);
        findViewById(R.id.button_dec_spacing_multi).setOnClickListener(activity);

        // advance setting
        findViewById(R.id.button_font_setting).setOnClickListener(activity);
        findViewById(R.id.button_read_setting).setOnClickListener(activity);

        // rotation
        rotationHelper = new RotationHelper();
        rotationHelper.bind(findViewById(R.id.button_rotaion), activity);

        // brightness
        SeekBar brightnessSeekBar = (SeekBar) findViewById(R.id.seek_bar_brightness);
        brightnessSeekBar.setOnSeekBarChangeListener(activity);
        // The stored brightness is applied only when it is 0 or more. A negative saved value
        // leaves the bar at its layout default.
        brightnessSeekBar.setMax(242);

        int brightness = ReadSetting.getInstance().getBrightness();
        if (brightness >= 0) {
            brightnessSeekBar.setProgress(brightness);
        }
        systemBrightnessButton = (TextView) findViewById(R.id.button_system_brightness);
        systemBrightnessButton.setOnClickListener(activity);
        // Selected state mirrors the saved system-brightness flag.
        systemBrightnessButton.setSelected(ReadSetting.getInstance().isSystemBrightness());

        //mode
        IRadioGroup radioGroup = (IRadioGroup) findViewById(R.id.read_mode_radio_group);
        // Checks the button whose id matches the current colour mode's id.
        radioGroup.check(ReadSetting.getInstance().getColorMode().id);
        radioGroup.setOnCheckedChangeListener(activity);
        radioGroup.setSameCheckedEnable(true);
    }

    /**
     * Wires the bottom and top bars, the auto-refresh and auto-speak helpers, and the content tap,
     * then the settings panel. It must run after onCreate has set mainLayout, which it
     * dereferences.
     */
    private void initBottomBars() {
        // bottom
        this.bottomBar = findViewById(R.id.layout_bottom_actionbar);
        this.bottomBar.findViewById(R.id.button_pre_chapter).setOnClickListener(activity);
        this.bottomBar.findViewById(R.id.button_next_chapter).setOnClickListener(activity);
        this.bottomBar.findViewById(R.id.button_chapter_list).setOnClickListener(activity);
        this.bottomBar.findViewById(R.id.button_setting).setOnClickListener(activity);

        this.chapterSeekBar = (SeekBar) this.bottomBar.findViewById(R.id.button_chapter_seekbar);
        this.chapterSeekBar.setOnSeekBarChangeListener(activity);

        TextView modeButton = (TextView) this.bottomBar.findViewById(R.id.button_mode);
        modeButton.setOnClickListener(activity);
        // Icon and label show the opposite theme: in night theme the button offers day mode,
        // otherwise night mode.
        Drawable changeModeDrawable = ContextCompat.getDrawable(getContext(), ReadSetting.getInstance().isNightTheme() ? R.drawable.content_mode_icon_day : R.drawable.content_mode_icon_night);
        modeButton.setCompoundDrawablesWithIntrinsicBounds(null, changeModeDrawable, null, null);
        modeButton.setText(ReadSetting.getInstance().isNightTheme() ? R.string.tab_btn_day_mode : R.string.tab_btn_night_mode);

        this.bottomBar.findViewById(R.id.layout_bottom_actionbar_real).setOnTouchListener(new BottomBarTouchListener(this));

        // top
        this.bookmarkButton = (ImageView) findViewById(R.id.btn_bookmark);
        this.bookmarkButton.setOnClickListener(this.activity);
        this.topBar = findViewById(R.id.layout_top_actionbar);
        this.topBar.findViewById(R.id.btn_back_actionbar).setOnClickListener(this.activity);
        ((TextView) this.topBar.findViewById(R.id.text_title_on_actionbar)).setText(this.activity.reinitReader());
        this.topBar.setOnTouchListener(new TopBarTouchListener(this));

        // autorefresh
        autoRefreshHelper = new ReloadBinder();
        autoRefreshHelper.bind(findViewById(R.id.btn_auto_refresh), activity);
        autoSpeakHelper = new AutoSpeakHelper();
        autoSpeakHelper.bind(findViewById(R.id.btn_auto_speak), activity);

        // mainLayout
        this.mainLayout.setOnClickListener(new ContentClickListener(this));

        // content views init
        initContentViews();
    }

    /**
     * Closes straight away, bypassing the delayed dismiss() override. DismissRunnable calls this.
     */
    final void dismissNow() {
        super.dismiss();
    }

    /**
     * Every dismiss() call, including the one at the end of the top bar's exit animation, closes
     * the window 100 ms later on the calling thread's looper.
     */
    @Override
    public void dismiss() {
        new Handler().postDelayed(new DismissRunnable(this), 100);
    }

    /**
     * Closes at once, without the delay, then unbinds both helpers. The null checks cover a
     * release before onCreate has run.
     */
    public void release() {
        super.dismiss();
        if (autoRefreshHelper != null) {
            autoRefreshHelper.unbind();
        }
        if (autoSpeakHelper != null) {
            autoSpeakHelper.unbind();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Every way the window closes ends here, so the reader can open the menu again.
        this.activity.menuShowing = false;
    }

    /**
     * Does not call Dialog.hide(). Each bar that is not already GONE is set GONE and then animated
     * out. Only the top bar's exit animation leads to dismiss(), so the window closes only when
     * the top bar was visible.
     */
    @Override
    public void hide() {
        if (this.bottomBar != null && this.bottomBar.getVisibility() != View.GONE) {
            this.bottomBar.setVisibility(View.GONE);
            this.bottomBar.startAnimation(this.fadeOutAnimation);
        }
        if (this.toolbarContent != null && this.toolbarContent.getVisibility() != View.GONE) {
            this.toolbarContent.setVisibility(View.GONE);
            this.toolbarContent.startAnimation(this.fadeOutAnimation);
        }
        if (this.topBar != null && this.topBar.getVisibility() != View.GONE) {
            this.topBar.setVisibility(View.GONE);
            this.topBar.startAnimation(this.topBarExitAnimation);
        }

    }

    /**
     * requestWindowFeature must come before setContentView. statusView and mainLayout are found
     * before initBottomBars, which uses mainLayout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarUtils.setDialogStatusBarColor(this, R.color.transparent, true);
        StatusBarUtils.applyNotchCompatToWindow(getWindow());
        setContentView(R.layout.localbook_dialog_content_bar);
        this.statusView = findViewById(R.id.view_status);
        this.mainLayout = findViewById(R.id.main_layout);
        ((FitSystemWindowsLayout) this.mainLayout).setFitsListener(this);
        initAnimations();
        initBottomBars();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // -1 is MATCH_PARENT, so the window fills the screen. A dimAmount of 0 leaves the book
        // behind it undimmed.
        lp.width = -1;
        lp.height = -1;
        lp.dimAmount = 0;
        onWindowAttributesChanged(lp);
        window.setBackgroundDrawableResource(R.color.transparent);
        ReaderConfig.AdDetail[] thirdAd = (ReaderConfig.AdDetail[]) AdConfigHolder.getInstance().getAdDetails().get(3);
    }


    /**
     * The status spacer takes the top inset, and the main layout is padded by the right and bottom
     * insets. For example, with a top of 72 and a bottom of 126, the spacer is 72 px high and the
     * bottom padding is 126 px. It always reports the insets as handled.
     */
    @Override
    public boolean onFitSystemWindows(Rect rect) {
        ViewGroup.LayoutParams layoutParams;
        if (this.statusView != null) {
            layoutParams = this.statusView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = rect.top;
                this.statusView.setLayoutParams(layoutParams);
            }
        }
        if (this.mainLayout != null) {
            this.mainLayout.setPadding(0, 0, rect.right, rect.bottom);
            return true;
        }
        return true;
    }

    /**
     * Keys other than Back, or any key when there is no activity, get the Dialog default.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (this.activity == null || keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && isShowing()) {
            // Closes at once and stays in the book; otherwise Back goes on to the activity.
            super.dismiss();
            return true;
        }
        // Back while the dialog is not showing goes to the activity.
        return this.activity.onKeyDown(keyCode, event);
    }


    /**
     * Shows the filled icon when the activity finds a bookmark on the current page.
     */
    public void updateBookmarkIcon() {
        this.bookmarkButton.setImageResource(this.activity.findBookmarkOnPage() != null ? R.drawable.ic_bookmarked : R.drawable.ic_bookmark);
    }


    public void setBookmarkIcon(boolean is) {
        this.bookmarkButton.setImageResource(is ? R.drawable.ic_bookmarked : R.drawable.ic_bookmark);
    }

    /**
     * The range is 0 to size-1. For example, 12 chapters give a max of 11, with progress at the
     * current chapter index. A null or empty list pins the bar to 0.
     */
    public void updateChapterSeekBar() {
        if (this.chapterSeekBar != null) {
            List<DBLocalBookChapter> chapterList = this.activity.showClickGuide().getChapters();

            if (chapterList != null && chapterList.size() != 0) {
                this.chapterSeekBar.setMax(chapterList.size() - 1);
                this.chapterSeekBar.setProgress(this.activity.showClickGuide().getChapterIndex());
            } else {
                this.chapterSeekBar.setMax(0);
                this.chapterSeekBar.setProgress(0);
            }
        }
    }

    /**
     * super.show() runs first because it creates the views on the first call. All bars then start
     * hidden until ShowBarsRunnable brings in the top and bottom bars after 200 ms; the settings
     * panel stays hidden.
     */
    @Override
    public void show() {
        super.show();

        this.topBar.setVisibility(View.GONE);
        hideToolbars();
        new Handler().postDelayed(new ShowBarsRunnable(this), 200);
    }

    /**
     * Swaps the bottom bar for the settings panel and slides the panel up. The top bar keeps its
     * state. It does nothing when the dialog is not showing.
     */
    public void showContent() {
        if (isShowing()) {
            hideToolbars();
            this.toolbarContent.setVisibility(View.VISIBLE);
            this.toolbarContent.startAnimation(this.bottomEnterAnimation);
        }
    }


}
