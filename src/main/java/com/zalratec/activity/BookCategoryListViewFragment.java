/*
 * Loads one store page into a shared row list and shows it through a BookListViewAdapter. Without
 * a query it runs a TopListTask once and turns each top list into a title view followed by its
 * books. With a query it asks BookListCache for the next page, and the results come back through
 * onBooksLoaded or onError. Only one request runs at a time, and it is cancelled when the view is
 * destroyed.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.config.UrlConfig;
import com.utils.extract.BookInfoFetcher;
import com.utils.net.http.HttpHelper;
import com.zalratec.control.BookListCache;
import com.zalratec.control.UCManager;
import com.zalratec.modal.Book;
import com.zalratec.view.BookListViewAdapter;
import com.zalratec.widget.AdSlot;
import com.zalratec.widget.UpdateListView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import proto.ReaderConfig;
import proto.TopListMessage;

/**
 * One page of the store tab. Without a category it shows the top lists (a title row, then the
 * list's books); with one it shows the category's books, 20 at a time, loading more at the end.
 * A row opens the book's intro page.
 */
public class BookCategoryListViewFragment extends Fragment implements UpdateListView.RefreshListener,
		AdapterView.OnItemClickListener, BookListCache.BookListListener {

	/**
	 * Used both as the size of the top-list request and as the step of the category offset.
	 */
	static final int PAGE_SIZE = 20;

	private Activity activity;
	private UpdateListView listView;
	private TextView emptyView;
	/**
	 * Holds title TextViews and Book.BookMeta objects together; the adapter reads this same list,
	 * so every change must be followed by notifyDataSetChanged.
	 */
	final List<Object> rows = new ArrayList<Object>();
	private BookListViewAdapter adapter;
	private final AdSlot adSlot = new AdSlot();
	private String name;
	private String query;
	/**
	 * Offset of the next category page; it grows by PAGE_SIZE for each loaded page, so after two
	 * pages it is 40.
	 */
	private int start = 0;
	/**
	 * Once set, load() only ends the refresh spinner.
	 */
	private boolean lastPage = false;
	private AsyncTask<?, ?, ?> task;

	static BookCategoryListViewFragment newInstance(ReaderConfig.BookCategory category) {
		BookCategoryListViewFragment fragment = new BookCategoryListViewFragment();
		Bundle args = new Bundle();
		if (category != null) {
			args.putString("name", category.getName());
			// A category without its own query searches by its name; a null category leaves no
			// arguments, so query stays null and the page shows top lists.
			args.putString("query", category.hasQuery() ? category.getQuery() : category.getName());
		}
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			name = args.getString("name");
			query = args.getString("query");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_book_category_listview, container, false);
		listView = (UpdateListView) view.findViewById(R.id.list_view);
		emptyView = (TextView) view.findViewById(R.id.text_view_empty);
		adapter = new BookListViewAdapter(activity, rows, adSlot);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Only category pages get the refresh and load-more listener; top lists load just once.
		if (query != null) {
			listView.setOnRefreshListener(this);
		}
		emptyView.setOnClickListener(new CategoryRetryClickListener(this));
		// The rows outlive a recreated view, so a fetch happens only when nothing has been loaded
		// yet.
		if (rows.isEmpty()) {
			load();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		DensityUtils.cancelTask(task);
		task = null;
		super.onDestroyView();
	}

	/** Loads the top lists, or the next page of the category. */
	final void load() {
		// A running request blocks a second one, so repeated taps or refreshes do not load the
		// same page twice.
		if (!DensityUtils.isTaskIdle(task)) {
			return;
		}
		emptyView.setVisibility(View.GONE);
		if (query == null) {
			String url = UrlConfig.getInstance().getFormattedUrl("TOPLIST_CATEGORY_URL", "0", 0, PAGE_SIZE,
					UCManager.getUid());
			task = new TopListTask(this);
			DensityUtils.executeTask((TopListTask) task, url);
		} else if (!lastPage) {
			String url = BookInfoFetcher.buildListUrl(query, "", "", "", start, PAGE_SIZE);
			task = BookListCache.getInstance().fetchBookList(url, this, BookInfoFetcher.getCacheKey(query), 0);
		} else {
			listView.onRefreshComplete();
		}
	}

	@Override
	public void onRefresh() {
		load();
	}

	@Override
	public void onBooksLoaded(List<Book.BookMeta> books, boolean isLastPage) {
		if (listView == null) {
			return;
		}
		lastPage = isLastPage;
		// The offset grows by a full page even when fewer books arrived.
		start += PAGE_SIZE;
		rows.addAll(books);
		adapter.notifyDataSetChanged();
		listView.onRefreshComplete();
		// The empty text shows only when the list is still empty after this page.
		showEmpty(R.string.empty_book_list);
	}

	@Override
	public void onError(int status) {
		if (listView == null) {
			return;
		}
		listView.onRefreshComplete();
		if (rows.isEmpty()) {
			// Status 1 shows the network-error text and any other status shows the server-error
			// text; onTopListsLoaded passes 1 for a failed request and 2 for a non-zero rescode.
			showEmpty(status == 1 ? R.string.err_net : R.string.server_error);
		} else {
			// Rows are already on screen, so the error is reported as a toast instead of replacing
			// the list.
			Toast.makeText(activity, status == 1 ? R.string.err_net : R.string.server_error, Toast.LENGTH_SHORT).show();
		}
	}

	final void onTopListsLoaded(TopListMessage.TopListCategory category) {
		if (listView == null) {
			return;
		}
		if (category == null) {
			onError(1);
			return;
		}
		if (category.getRescode() != 0) {
			onError(2);
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (TopListMessage.TopList list : category.getToplistsList()) {
			TextView title = (TextView) inflater.inflate(R.layout.listview_item_category_title, listView, false);
			title.setText(list.getListname());
			rows.add(title);
			for (TopListMessage.BookInfo info : list.getBooksList()) {
				Book.BookMeta meta = new Book.BookMeta();
				meta.setId(info.getId(), "SO");
				meta.name = info.getName();
				meta.author = info.getAuthor();
				meta.classify = info.getClassify();
				meta.description = info.getDesc();
				meta.cover = info.getCover();
				// A chapter count or status that is not a number becomes 0.
				meta.chn = parseInt(info.getNch());
				meta.status = parseInt(info.getStatus());
				rows.add(meta);
			}
		}
		adapter.notifyDataSetChanged();
		showEmpty(R.string.empty_book_list);
	}

	private void showEmpty(int text) {
		emptyView.setText(text);
		emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private static int parseInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		// Title rows are TextViews, so tapping them does nothing.
		if (obj instanceof Book.BookMeta) {
			Book.BookMeta meta = (Book.BookMeta) obj;
			BookIntroPage.openBookIntro(activity, meta.getId(), meta.getSrcInfo(), query);
		}
	}

	/** Fetches the TopListCategory message; null when the request fails or cannot be read. */
	static class TopListTask extends AsyncTask<String, Object, TopListMessage.TopListCategory> {
		final BookCategoryListViewFragment fragment;

		TopListTask(BookCategoryListViewFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected TopListMessage.TopListCategory doInBackground(String... urls) {
			Response response = HttpHelper.request(urls[0], 15000, false, null, null, null);
			// A missing response yields null, which onTopListsLoaded reports as a network error.
			if (response == null) {
				return null;
			}
			try {
				return TopListMessage.TopListCategory.parseFrom(response.body().bytes());
			} catch (Exception e) {
				// An unreadable body becomes rescode -1, which is then reported as a server error
				// rather than a network error.
				return TopListMessage.TopListCategory.newBuilder().setRescode(-1).build();
			} finally {
				response.close();
			}
		}

		@Override
		protected void onPostExecute(TopListMessage.TopListCategory result) {
			fragment.onTopListsLoaded(result);
		}
	}

	static class CategoryRetryClickListener implements View.OnClickListener {
		final BookCategoryListViewFragment fragment;

		CategoryRetryClickListener(BookCategoryListViewFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Tapping the empty text retries the same load as a refresh.
			fragment.load();
		}
	}
}
