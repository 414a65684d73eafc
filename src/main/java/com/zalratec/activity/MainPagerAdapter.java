/*
 * Supplies the main ViewPager's fragments, choosing each by the string id at that position in
 * MainActivity.tabTitleIds, so the order of that array sets the tab order.
 */
package com.zalratec.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.shuqi.cont1.R;

class MainPagerAdapter extends FragmentPagerAdapter {
    final MainActivity activity;

    MainPagerAdapter(MainActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // An id matching no case yields null; position must be a valid index into tabTitleIds.
        switch (MainActivity.tabTitleIds[position]) {
            case R.string.main_tab_bookshelf_name:
                // FragmentPagerAdapter calls getItem only when no fragment exists yet for a
                // position; each such call for the shelf tab replaces the activity's
                // bookShelfFragment reference.
                this.activity.bookShelfFragment = new BookShelfFragment();
                this.activity.bookShelfFragment.setContainers(this.activity.editPanel, this.activity.dirPanel, this.activity.editHead);
                return this.activity.bookShelfFragment;
            case R.string.main_tab_bookstore:
                return new BookCategoryFragment();
            case R.string.main_tab_tags:
                return new BookTagFragment();
            case R.string.main_tab_web:
                return new BookWebFragment();
            case R.string.main_tab_personal:
                return new PersonalFragment();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return MainActivity.tabTitleIds.length;
    }
}
