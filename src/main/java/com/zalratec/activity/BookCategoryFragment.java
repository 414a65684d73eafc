package com.zalratec.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.shuqi.cont1.R;
import com.utils.config.AppConfig;
import com.zalratec.widget.TabIndicator;

import java.util.ArrayList;
import java.util.List;

import proto.ReaderConfig;

/**
 * The store tab: a first page of top lists, then one page of books per category of the category
 * config. The pages are rebuilt when a newer category config has arrived.
 */
public class BookCategoryFragment extends Fragment {

	ViewPager.OnPageChangeListener pageListener;
	private TabIndicator tabIndicator;
	private ViewPager viewPager;
	private CategoryPagerAdapter pagerAdapter;
	private final List<ReaderConfig.BookCategory> categories = new ArrayList<ReaderConfig.BookCategory>();
	/**
	 * Version of the category config the pages were built from; onResume rebuilds them only when
	 * the config reports another version.
	 */
	private int configVersion = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_book_category, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		tabIndicator = (TabIndicator) view.findViewById(R.id.tabindicator);
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		// The indicator takes the pager for its tab taps; its page events come through
		// CategoryPageChangeListener only.
		tabIndicator.setViewPager(viewPager);
		viewPager.removeOnPageChangeListener(tabIndicator);
		// The indicator is kept here because it no longer receives page events from the pager
		// directly.
		pageListener = tabIndicator;
		viewPager.addOnPageChangeListener(new CategoryPageChangeListener(this));
		pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// The fragment can outlive its view, so the version is reset to make the new pager always
		// build its pages.
		configVersion = -1;
		loadCategories();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadCategories();
	}

	private void loadCategories() {
		// viewPager is null until a view exists; with an unchanged config version the pages are
		// left as they are.
		if (viewPager == null || AppConfig.getInstance().getVersion() == configVersion) {
			return;
		}
		configVersion = AppConfig.getInstance().getVersion();
		// The categories are copied, so a later config change reaches the pages only through the
		// next rebuild.
		categories.clear();
		categories.addAll(AppConfig.getInstance().getCategories());
		ArrayList<TabIndicator.TabItem> titles = new ArrayList<TabIndicator.TabItem>();
		// Title order must match the adapter: tab 0 is the top lists, tab i + 1 is categories[i].
		titles.add(new TabIndicator.TabItem(R.string.category_top_list));
		for (ReaderConfig.BookCategory category : categories) {
			titles.add(new TabIndicator.TabItem(category.getName()));
		}
		// With POSITION_NONE every page is recreated, not only those whose category changed.
		pagerAdapter.notifyDataSetChanged();
		tabIndicator.setTitle(titles);
	}

	class CategoryPagerAdapter extends FragmentStatePagerAdapter {

		CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				// A null category makes the page show the top lists.
				return BookCategoryListViewFragment.newInstance(null);
			}
			return BookCategoryListViewFragment.newInstance(categories.get(position - 1));
		}

		@Override
		public int getCount() {
			return categories.size() + 1;
		}

		@Override
		public int getItemPosition(Object object) {
			// Pages are rebuilt after the categories changed.
			return PagerAdapter.POSITION_NONE;
		}
	}
}
