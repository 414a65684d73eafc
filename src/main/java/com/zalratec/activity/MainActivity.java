/*
 * Hosts the app's main screen: a pager of tab fragments with a tab indicator, search and more-menu
 * buttons, the hidden-shelf lock and the update dialog. Other screens reach it through launchTab
 * and launchBook. These act on the running instance directly, or start it with CLEAR_TOP and
 * extras that onNewIntent hands to openBookInShelf. The bookshelf fragment is looked up from the
 * fragment manager in onResume, and it then receives refreshes, its edit containers and pending
 * search words. MoreMenuManager callbacks are registered in onResume and removed in onPause, and
 * the ad and service objects created with the instance are released in onDestroy.
 */
package com.zalratec.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalratec.control.MoreMenuManager;
import com.zalratec.control.ReadSettings;
import com.zalratec.control.WorkPool;
import com.zalratec.dialog.MessageDialog;
import com.zalratec.service.MainService;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.view.SelectContentDialog;
import com.zalratec.widget.AdLoader;
import com.zalratec.widget.AdSlot;
import com.zalratec.widget.ControlledViewPager;
import com.zalratec.widget.FitSystemWindowsLayout;
import com.zalratec.widget.PasswordDialog;
import com.zalratec.widget.TabIndicator;
import com.shuqi.cont1.R;
import com.umeng.commonsdk.UMConfigure;
import com.utils.DensityUtils;
import com.utils.NetworkUtils;
import com.utils.config.AdConfigHolder;
import com.utils.config.Config;

import java.util.ArrayList;
import java.util.List;

import proto.ReaderConfig;

public class MainActivity extends BaseActivity implements FitSystemWindowsLayout.FitsListener {
    @AutoFind(id = R.id.view_status)
    private View statusView;
    @AutoFind(id = R.id.moremenu_indicator)
    private View moreMenuIndicator;
    @AutoFind(id = R.id.viewPager)
    private ControlledViewPager viewPager;
    @AutoFind(id = R.id.tabindicator)
    TabIndicator tabIndicator;
    @AutoFind(id = R.id.edit_pannnel)
    ViewGroup editPanel;
    @AutoFind(id = R.id.dir_pannel)
    ViewGroup dirPanel;
    @AutoFind(id = R.id.edit_head)
    ViewGroup editHead;

    /**
     * With storeFirst set the pager holds one tab, otherwise two; tabTitleIds still lists five
     * titles (the personal centre last) and tab order depends on the same flag.
     */
    public static final int tabCount = Config.storeFirst ? 1 : 2;
    static final int[] tabTitleIds = new int[]{
            R.string.main_tab_bookshelf_name,
            Config.storeFirst ? R.string.main_tab_bookstore : R.string.main_tab_web,
            Config.storeFirst ? R.string.main_tab_tags : R.string.main_tab_bookstore,
            Config.storeFirst ? R.string.main_tab_web : R.string.main_tab_tags,
            R.string.main_tab_personal,
    };
    private FragmentPagerAdapter pagerAdapter;
    BookShelfFragment bookShelfFragment;
    /**
     * Time of the last back press that showed the quit hint; a second press within 2000 ms of it
     * finishes the activity.
     */
    private long lastBackPressTime;

    /**
     * More-menu labels by position. Index 0 is rewritten by setViewModeLabel, index 4 flips
     * between lock and unlock in refreshLockMenuItem, and item 5 gets its check mark from
     * MoreMenuManager in showMoreMenu.
     */
    int[] moreMenuItems = new int[]{R.string.menu_viewmode_grid, R.string.menu_cache_manage, R.string.menu_readrecord, R.string.menu_import_local, R.string.menu_lock_hideen, R.string.menu_more_setting};
    SelectContentDialog moreMenuDialog;
    private PasswordDialog lockVerifier;

    private MainService mainService = new MainService();
    /**
     * Built from the network state when the activity instance is created. The two slots below are
     * declared after it because they read its enabled flag.
     */
    private AdLoader adLoader = new AdLoader(NetworkUtils.isNetworkConnected());
    private AdSlot leftSlidePanel = new AdSlot(adLoader.getEnabled());
    private AdSlot rightSlidePanel = new AdSlot(adLoader.getEnabled());

    public AdLoader getStatePanel() {
        return adLoader;
    }

    public AdSlot getLeftSlidePanel() {
        return leftSlidePanel;
    }

    public AdSlot getRightSlidePanel() {
        return rightSlidePanel;
    }

    /**
     * Inside MainActivity the tab switches at once. From elsewhere, CLEAR_TOP removes activities
     * above an existing MainActivity in the task, and the tab index travels as the tabindex extra.
     */
    public static void launchTab(Context context, int idx) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).selectTab(idx);
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("tabindex", idx);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    private void selectTab(int idx) {
        if (viewPager.getCurrentItem() != idx) {
            viewPager.setCurrentItem(idx);
        }
    }

    /**
     * Always targets tab 0. The id goes to the shelf directly when called from MainActivity, or
     * travels as the bookid extra otherwise.
     */
    public static void launchBook(Context context, String id) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).openBookInShelf(0, id);
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("tabindex", 0);
            intent.putExtra("bookid", id);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Switches tabs without animation, and a null or empty id only changes the tab. Otherwise the
     * first BookShelfFragment found among the attached fragments gets the id as its pending search
     * word, and the loop stops there.
     */
    private void openBookInShelf(int index, String bookId) {
        viewPager.setCurrentItem(index, false);
        if (!TextUtils.isEmpty(bookId)) {
            List<Fragment> fragList = getSupportFragmentManager().getFragments();
            if (fragList != null) {
                for (int i = 0; i < fragList.size(); i++) {
                    if (fragList.get(i) instanceof BookShelfFragment) {
                        ((BookShelfFragment) fragList.get(i)).setPendingSearchWord(bookId);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Forwards MoreMenuManager callbacks to this screen. Menu availability toggles the indicator
     * view, and an update message opens the dialog unless one has already been shown.
     */
    private class UpdateCheckListener extends com.zalratec.activity.UpdateCheckListener {
        UpdateCheckListener() {
            super(MainActivity.this);
        }

        @Override
        public void onEnableMoreMenu(final boolean enable) {
            if (moreMenuIndicator != null) {
                moreMenuIndicator.setVisibility(enable ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onUpdateDialogShow(final String msg, boolean cancelable) {
            if (!updateDialogShown) {
                showUpdateDialog(msg, cancelable);
            }
        }
    }

    private boolean updateDialogShown = false;
    private MoreMenuManager.MoreMenuListener moreMenuListener = new UpdateCheckListener();

    /**
     * Shows the update dialog at most once per activity instance. A cancelable update gets a
     * cancel button and closes on outside touch. Otherwise there is no cancel button, and
     * MainDismissListener runs on dismiss. The flag is also passed to MoreMenuManager.addListener
     * in onResume.
     */
    void showUpdateDialog(final String msg, boolean cancelable) {
        if (updateDialogShown)
            return;
        final MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle(R.string.update_dialog_title);
        dialog.setMessage(msg);
        dialog.setRechargeFinishButton(R.string.system_ok, new VersionUpdateClickListener(this, cancelable));
        dialog.setCanceledOnTouchOutside(cancelable == true);

        if (cancelable) {
            dialog.setSecondButton(R.string.system_cancel, null);
        } else {
            dialog.setOnDismissListener(new MainDismissListener(this));
        }
        dialog.show();
        updateDialogShown = true;
    }

    private void initPagerAdapter() {
        pagerAdapter = new MainPagerAdapter(this, getSupportFragmentManager());
    }

    /**
     * Makes one item per entry of tabTitleIds, so the indicator gets five titles whatever tabCount
     * is.
     */
    private ArrayList<TabIndicator.TabItem> buildTabItems() {
        ArrayList<TabIndicator.TabItem> result = new ArrayList<TabIndicator.TabItem>();
        for (int i = 0; i < tabTitleIds.length; ++i) {
            result.add(new TabIndicator.TabItem(tabTitleIds[i]));
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setSwipeBackEnabled(false);
        StatusBarUtils.setStatusBarColor(this, R.color.transparent);
        setContentLayout(R.layout.activity_main, false);
        FitSystemWindowsLayout layout = (FitSystemWindowsLayout) findViewById(R.id.main_layout);
        layout.setFitsListener(this);
        // The adapter must exist before viewPager.setAdapter below.
        initPagerAdapter();
        findViewById(R.id.actionbar_imagebutton_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.launch(MainActivity.this);
            }
        });
        findViewById(R.id.actionbar_imagebutton_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
        lockVerifier = new BookshelfPasswordDialog(this, this);
        lockVerifier.setListener(new BookshelfPasswordLoginListener(this));
        // Runs before the menu dialog exists so that its later construction picks up the right
        // lock label from moreMenuItems.
        refreshLockMenuItem();
        tabIndicator.setLineRateInWidth(0.8f);
        tabIndicator.setOneStrRateInWeight(0.3f);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setTitle(buildTabItems());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        // Paired with stopListening in onDestroy.
        mainService.startListening(this);
        // Initialises Umeng analytics with the app key and channel from string resources; logging
        // is turned on only in debug builds.
        UMConfigure.init(this, getString(R.string.umeng_appkey), getString(R.string.channel_simple), UMConfigure.DEVICE_TYPE_PHONE, null);
        if (Config.debug) {
            UMConfigure.setLogEnabled(true);
        }

        ReaderConfig.AdDetail[] details = (ReaderConfig.AdDetail[]) AdConfigHolder.getInstance().getDetails().get(2);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Missing extras give tab 0 and a null book id, which only selects the shelf tab.
        int index = intent.getIntExtra("tabindex", 0);
        String bookId = intent.getStringExtra("bookid");
        openBookInShelf(index, bookId);
    }

    @Override
    public void onBackPressed() {
        if (viewPager != null) {
            // On the shelf tab the fragment gets the back press first, and the press stops here
            // when handleBackPress returns true.
            if (viewPager.getCurrentItem() == 0 && bookShelfFragment != null) {
                if (bookShelfFragment.handleBackPress()) {
                    return;
                }
            }
        }
        long t = System.currentTimeMillis();
        // Two-press exit: a press at 10000 ms shows the hint and stores the time. Another press at
        // 11500 ms (1500 ms later) finishes, while one at 12500 ms shows the hint again.
        if (t - lastBackPressTime > 2000) {
            Toast.makeText(this, R.string.system_quit_hint, Toast.LENGTH_SHORT).show();
            lastBackPressTime = t;
        } else {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on every start, not only the first.
        mainService.startManagingDisk();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops update and menu callbacks while the screen is in the background; onResume adds the
        // listener again.
        MoreMenuManager.getInstance(this).removeListener(moreMenuListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings may have reset the hidden-shelf PIN, which shows the secret books again.
        refreshLockMenuItem();
        // The shelf fragment is found lazily from the fragment manager, so it is known only once
        // the pager has attached it. Until then, the refresh calls below and in the helper methods
        // do nothing.
        if (bookShelfFragment == null) {
            List<Fragment> fragList = getSupportFragmentManager().getFragments();
            if (fragList != null) {
                for (int i = 0; i < fragList.size(); i++) {
                    if (fragList.get(i) instanceof BookShelfFragment) {
                        bookShelfFragment = (BookShelfFragment) fragList.get(i);
                        break;
                    }
                }
            }
        }
        if (bookShelfFragment != null) {
            bookShelfFragment.requestRefresh();
            bookShelfFragment.setContainers(editPanel, dirPanel, editHead);
        }
        MoreMenuManager.getInstance(this).addListener(true, moreMenuListener, updateDialogShown);
        // The indicator is resynced here because changes made while paused didn't reach the
        // removed listener.
        if (moreMenuIndicator != null) {
            moreMenuIndicator.setVisibility(MoreMenuManager.getInstance(this).isMoreMenuEnabled() ? View.VISIBLE : View.GONE);
        }
        WorkPool.getInstance().sendMessage(WorkPool.WorkPoolMsg.CHECK_PERSONAL_INFO, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad loader and both slots created with the instance, and stops the service
        // listening started in onCreate.
        adLoader.release();
        leftSlidePanel.onDestroy();
        rightSlidePanel.onDestroy();
        mainService.stopListening(this);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Returning to the shelf page asks the fragment to refresh.
            if (position == 0) {
                if (bookShelfFragment != null) {
                    bookShelfFragment.requestRefresh();
                }
            }
            ReaderConfig.AdDetail[] details = (ReaderConfig.AdDetail[]) AdConfigHolder.getInstance().getDetails().get(2);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * The dialog is built once and reused. Its window is 150 dp wide, anchored top-end, and placed
     * 4 dp above the action bar's bottom edge so it overlaps the bar slightly. The screen behind
     * it isn't dimmed. The check on item 5 is refreshed on every show.
     */
    final void showMoreMenu() {
        if (moreMenuDialog == null) {
            moreMenuDialog = new SelectContentDialog(this, moreMenuItems);
            WindowManager.LayoutParams lp = moreMenuDialog.getWindow().getAttributes();
            lp.width = DensityUtils.dpToPx(150);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.TOP | Gravity.END;
            lp.x = DensityUtils.dpToPx(0);
            lp.y = getResources().getDimensionPixelSize(R.dimen.actionbar_height) - DensityUtils.dpToPx(4);
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            moreMenuDialog.setItemSelectListener(new MainMenuItemListener(this));
        }
        moreMenuDialog.setItemChecked(5, MoreMenuManager.getInstance(this).isMoreMenuEnabled());
        moreMenuDialog.show();
    }

    /**
     * Unhiding needs the password dialog. Hiding needs none and takes effect at once, refreshing
     * the shelf and the menu label.
     */
    final void toggleLock() {
        if (ReadSettings.isSecretHidden()) {
            lockVerifier.show3();
        } else {
            ReadSettings.setSecretHidden(true);
            refreshShelfList();
            refreshLockMenuItem();
        }
    }

    /**
     * Index 4 shows unlock while secret books are hidden and lock otherwise; an already built
     * dialog has its item text updated in place.
     */
    final void refreshLockMenuItem() {
        moreMenuItems[4] = ReadSettings.isSecretHidden() ? R.string.menu_unlock_show : R.string.menu_lock_hideen;
        if (moreMenuDialog != null) {
            moreMenuDialog.setItemText(4, moreMenuItems[4]);
        }
    }

    /**
     * Changes only the array entry; unlike refreshLockMenuItem, it does not update an already
     * built dialog.
     */
    public void setViewModeLabel(int id) {
        moreMenuItems[0] = id;
    }

    /**
     * Both refresh helpers do nothing until onResume has found the shelf fragment. This one calls
     * refresh, and reloadShelfList calls refreshList.
     */
    final void refreshShelfList() {
        if (bookShelfFragment != null) {
            bookShelfFragment.refresh();
        }
    }

    final void reloadShelfList() {
        if (bookShelfFragment != null) {
            bookShelfFragment.refreshList();
        }
    }

    /**
     * Turns swiping between pages on or off through ControlledViewPager.
     */
    public void setViewPagerScrollable(boolean scrollable) {
        if (viewPager != null) {
            viewPager.setScrollble(scrollable);
        }
    }

    /**
     * Sizes the status bar placeholder to the top inset.
     */
    @Override
    public boolean adjustStatusHeight(Rect insets) {
        if (statusView != null) {
            ViewGroup.LayoutParams lp = statusView.getLayoutParams();
            if (lp != null) {
                lp.height = insets.top;
                statusView.setLayoutParams(lp);
            }
        }
        return true;
    }
}
