/*
 * Lists books for a tag item passed in the intent, narrowed by sub-tag, chapter count, update
 * status and sort order. onCreate reads the item, derives query and tags, and then initViews
 * builds the filter rows as a list header and starts loadBooks. loadBooks builds a list URL from
 * the current values and fetches it through BookListCache, with a BookTagsListCallback receiving
 * the result. A second set of the same filters sits in a floating layout inflated from a ViewStub
 * when first needed; syncExpandedFilters copies the header's choices onto it. The listener objects
 * each receive this activity and work on its package-visible state, such as page, resetPage and
 * the filter values.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalratec.control.BookListCache;
import com.zalratec.modal.Book;
import com.zalratec.utils.StatusBarUtils;
import com.zalratec.utils.StringUtils;
import com.zalratec.view.BookListViewAdapter;
import com.zalratec.widget.AdSlot;
import com.zalratec.widget.ErrorView;
import com.zalratec.widget.FitSystemWindowsLinearLayout;
import com.zalratec.widget.SimpleActionBar;
import com.zalratec.widget.UpdateListView;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.extract.BookInfoFetcher;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import proto.ReaderConfig;

public class BookTagsListActivity extends BaseActivity implements FitSystemWindowsLinearLayout.FitSystemWindowsListener, 
						UpdateListView.RefreshListener, AdapterView.OnItemClickListener {

	/**
	 * Labels and values are parallel by index, and a filter button's tag is its index into both;
	 * index 0 is the button checked at start.
	 */
	private static final String[] chapterLabels = { "全部", "100章↓", "300章↕", "500章↑"};
	static final String[] chapterValues = { "", "1", "2", "3", };
	
	private static final String[] statusLabels = { "全部", "连载", "完结"};
	static final String[] statusValues = { "", "0", "1" };
	
	private static final String[]  orderLabels = { "按人气", "按上升", "按收藏", "按最新"};	
	static final String[] orderValues = { "", "potential", "collection", "time"};

	@AutoFind(id = R.id.stub_float_layout)
	private ViewStub floatStub;	
	@AutoFind(id  = R.id.book_list_list_view)
	UpdateListView bookListView;
	
	@AutoFind(id = R.id.tags_review_layout)
	View reviewLayout;
	@AutoFind(id = R.id.tags_review)
	TextView reviewText;
	
	@AutoFind(id = R.id.view_status)
	private View statusView;
	
	/**
	 * Set from the "item" intent extra in onCreate; it is null if the extra was missing.
	 */
	ReaderConfig.Item item;
	List<ReaderConfig.Tag> tags;
	/**
	 * Backing list handed to bookDataAdapter; rows read from it are expected to be Book.BookMeta
	 * objects for onItemClick to act on them.
	 */
	List<Object> bookData;	
	BookListViewAdapter bookDataAdapter;
	
	/**
	 * The fetch in flight; loadBooks replaces it on a filter reset, and onDestroy cancels it.
	 */
	private AsyncTask task;
	
	ErrorView errorLoadingView;
	
	/*
	 * filter radio groups of the list header or of the floating layout
	 */
	class FilterViews {
		
		/**
		 * Each of the four xDefault fields starts as the index-0 button. syncExpandedFilters and
		 * describeFilters read its tag as the currently chosen index.
		 */
		protected RadioButton tagDefault;
		protected ArrayList<RadioButton> tagButtons;
		protected RadioButton chapterDefault;
		protected ArrayList<RadioButton> chapterButtons;
		protected RadioButton statusDefault;
		protected ArrayList<RadioButton> statusButtons;
		protected RadioButton orderDefault;
		protected ArrayList<RadioButton> orderButtons;
		protected ImageView expandArrow;
		
		LinearLayout expandRow;
		private LinearLayout allTagRow;
		private LinearLayout tagRowFirst;
		
		private LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		/**
		 * Reads the outer tags list, so tags must be set first. With no tags, the tag group is
		 * skipped and tagButtons, tagDefault and expandArrow stay null, which the null checks in
		 * syncExpandedFilters allow for.
		 */
		public FilterViews(BookTagsListActivity activity, View rootView) {
		
			rowParams.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.tag_line_margin);
			allTagRow = (LinearLayout) rootView.findViewById(R.id.book_list_all_tag);
			if (!tags.isEmpty()) {
				
				//tag列表分组
				this.buildTagGroup(rootView);
			}
			//章节数分组
			this.buildChapterGroup(allTagRow);
			//更新状态分组
			this.buildStatusGroup(allTagRow);
			//排序方式
			this.buildOrderGroup(allTagRow);
		}
		
		/**
		 * Puts an "all" tag that carries the item's own query in front of the tags. Index 0
		 * therefore means no sub-tag, and index i > 0 maps to tags.get(i - 1).
		 */
		private void buildTagGroup(View rootV) {
			
			tagButtons = new ArrayList<RadioButton>();
			
			tagRowFirst = (LinearLayout) rootV.findViewById(R.id.book_list_tag_radio_group);
			expandRow = (LinearLayout) rootV.findViewById(R.id.book_list_tag_radio_group_expand);			
			
			//加入全部
			final String all = getResources().getString(R.string.book_list_status_all);
			
			ReaderConfig.Tag.Builder tb = ReaderConfig.Tag.newBuilder();
			tb.setName(all);
			tb.setQuery(item.getQuery());
			ArrayList<ReaderConfig.Tag> prepared = new ArrayList<ReaderConfig.Tag>();
			prepared.add(tb.build());
			prepared.addAll(tags);
			
			//分组--每个按钮区分索引：0，1，2，3,分组： 4个为组
			RadioButton button = null;
			LinearLayout layout = null;
			int count = 0, groups = 0;
			
			// Buttons fill rows of four: the first row goes to the top of tagRowFirst and every
			// later row to expandRow. For example, 6 tags give 7 entries, which makes rows of 4
			// and 3, so groups is 2.
			for (int i = 0; i < prepared.size(); ++i) {
				if (layout == null) {
					layout = (LinearLayout) LayoutInflater.from(BookTagsListActivity.this)
							.inflate(R.layout.radio_group_line, null);
					if (groups == 0) {
						tagRowFirst.addView(layout, 0, rowParams);
					} else {
						expandRow.addView(layout, rowParams);						
					}
					++groups;
				}
				
				// i % 4 picks the slot within the current row; the last row may fill only part of
				// its slots.
				switch (i %  4) {
				case 0:
					button = (RadioButton) layout.findViewById(R.id.radio_button_1);
					break;
				case 1:
					button = (RadioButton) layout.findViewById(R.id.radio_button_2);
					break;
				case 2:
					button = (RadioButton) layout.findViewById(R.id.radio_button_3);
					break;
				case 3:
					button = (RadioButton) layout.findViewById(R.id.radio_button_4);
					break;
				default:
					button = null;
					break;
				}
			
				if (button != null) {
					ReaderConfig.Tag tag = prepared.get(i);
					button.setText(StringUtils.isEmpty(tag.getName()) ? tag.getQuery() : tag.getName());
					button.setChecked(i == 0);
					if (i == 0) {
						tagDefault = button;
					}
					
					button.setOnCheckedChangeListener(tagCheckListener);
					button.setVisibility(View.VISIBLE);
					// The tag holds the button's index in prepared, which is the index the other
					// methods read back.
					button.setTag(Integer.valueOf(i));
					
					tagButtons.add(button);
				}
				
				// After the fourth button, the next entry starts a new row layout.
				if (++count == 4) {
					count = 0;
					layout = null;
				}
			}
			
			expandArrow = (ImageView) rootV.findViewById(R.id.arrow_expand);
			// A false tag marks the extra rows as collapsed; syncExpandedFilters reads this flag.
			expandArrow.setTag(Boolean.valueOf(false));
			expandArrow.setOnClickListener(expandClickListener);
			
			// The arrow and its caption are shown only when there is a row beyond the first.
			if (groups > 1) {
				expandArrow.setVisibility(View.VISIBLE);
				rootV.findViewById(R.id.arrow_expand_word).setVisibility(View.VISIBLE);
			}
		}
		
		private void buildChapterGroup(LinearLayout container) {
			
			chapterButtons = new ArrayList<RadioButton>();
						
			//分组--每个按钮区分索引：0，1，2，3,分组： 4个为组
			RadioButton button = null;
			// Every label of this group fits in one row of four slots, so a single layout is
			// inflated and added at the end.
			LinearLayout layout = (LinearLayout) LayoutInflater.from(BookTagsListActivity.this)
										.inflate(R.layout.radio_group_line, null);
			
			for (int i = 0; i < chapterLabels.length; ++i) {
				switch (i %  4) {
				case 0:
					button = (RadioButton) layout.findViewById(R.id.radio_button_1);
					break;
				case 1:
					button = (RadioButton) layout.findViewById(R.id.radio_button_2);
					break;
				case 2:
					button = (RadioButton) layout.findViewById(R.id.radio_button_3);
					break;
				case 3:
					button = (RadioButton) layout.findViewById(R.id.radio_button_4);
					break;
				default:
					button = null;
					break;
				}
			
				if (button != null) {
					button.setText(chapterLabels[i]);
					button.setChecked(i == 0);
					if (i == 0) {
						chapterDefault = button;
					}
					
					button.setOnCheckedChangeListener(chapterCheckListener);
					button.setVisibility(View.VISIBLE);
					button.setTag(Integer.valueOf(i));
					
					chapterButtons.add(button);	
				}
			}
			
			// The constructor's call order puts the chapter row, then the status row, then the
			// order row into allTagRow.
			container.addView(layout, rowParams);
		}
		
		private void buildOrderGroup(LinearLayout container) {
			
			orderButtons = new ArrayList<RadioButton>();
			
			//分组--每个按钮区分索引：0，1，2，3,分组： 4个为组
			RadioButton button = null;
			LinearLayout layout = (LinearLayout) LayoutInflater.from(BookTagsListActivity.this)
										.inflate(R.layout.radio_group_line, null);
			
			for (int i = 0; i < orderLabels.length; ++i) {
				switch (i % 4) {
				case 0:
					button = (RadioButton) layout.findViewById(R.id.radio_button_1);
					break;
				case 1:
					button = (RadioButton) layout.findViewById(R.id.radio_button_2);
					break;
				case 2:
					button = (RadioButton) layout.findViewById(R.id.radio_button_3);
					break;
				case 3:
					button = (RadioButton) layout.findViewById(R.id.radio_button_4);
					break;
				default:
					button = null;
					break;
				}
			
				if (button != null) {
					button.setText(orderLabels[i]);
					button.setChecked(i == 0);
					if (i == 0) {
						orderDefault = button;
					}
					
					button.setOnCheckedChangeListener(orderCheckListener);
					button.setVisibility(View.VISIBLE);
					button.setTag(Integer.valueOf(i));
					
					orderButtons.add(button);
				}
			}
			
			container.addView(layout, rowParams);
		}
		
		private void buildStatusGroup(LinearLayout container) {
			
			statusButtons = new ArrayList<RadioButton>();
			
			//分组--每个按钮区分索引：0，1，2，3,分组： 4个为组
			RadioButton button = null;
			LinearLayout layout = (LinearLayout) LayoutInflater.from(BookTagsListActivity.this)
										.inflate(R.layout.radio_group_line, null);
			
			for (int i = 0; i < statusLabels.length; ++i) {
				switch (i %  4) {
				case 0:
					button = (RadioButton) layout.findViewById(R.id.radio_button_1);
					break;
				case 1:
					button = (RadioButton) layout.findViewById(R.id.radio_button_2);
					break;
				case 2:
					button = (RadioButton) layout.findViewById(R.id.radio_button_3);
					break;
				case 3:
					button = (RadioButton) layout.findViewById(R.id.radio_button_4);
					break;
				default:
					button = null;
					break;
				}
			
				if (button != null) {
					button.setText(statusLabels[i]);
					button.setChecked(i == 0);
					if (i == 0) {
						statusDefault = button;
					}
					
					button.setOnCheckedChangeListener(statusCheckListener);
					button.setVisibility(View.VISIBLE);
					button.setTag(Integer.valueOf(i));
					
					statusButtons.add(button);
				}
			}
			
			container.addView(layout, rowParams);
		}
	};
	FilterViews headerFilters;
	
	/*
	 * expanded float layout
	 */
	private View expandView;
	FilterViews expandedFilters;
	
	private final int pageSize = 4;
	int page;	
	String query;
	String chapterValue;
	/** The summary of the chosen filters that the summary bar shows. */
	String pendingQuery;
	
	boolean inflating = false;
	boolean refreshing;
	boolean hasMore = false;
	boolean resetPage;
	
	int filterIndex;
	String tagValue = "";
	String orderValue = "";
	String statusValue = "";
	
	private View.OnClickListener expandClickListener = new TagExpandClickListener(this);	
	private AbsListView.OnScrollListener scrollListener = new TagsScrollListener(this);
	private CompoundButton.OnCheckedChangeListener tagCheckListener = new TagGroupCheckListener(this);
	private CompoundButton.OnCheckedChangeListener chapterCheckListener = new TagsSortCheckListener(this);
	private CompoundButton.OnCheckedChangeListener orderCheckListener = new TagsFilterCheckListener(this);
	private CompoundButton.OnCheckedChangeListener statusCheckListener = new TagsStatusCheckListener(this);
	private View.OnClickListener reviewClickListener = new TagsListHideClickListener(this);

	/*
	 * ad callback
	 */
	AdSlot adManager = new AdSlot();

	/*
	 * fixed layout
	 */
	final View syncExpandedFilters() {
		
		// Stays true only while the floating filters are being set to match the header's choices.
		inflating = true;
		// Inflated and built on first use only; the ViewStub is replaced by its layout after
		// inflation.
		if (expandView == null) {
			
			expandView = this.floatStub.inflate();
			expandedFilters = new FilterViews(this, this.expandView);
		}
	
		//tag
		if (headerFilters.tagDefault != null) {
			// Both sets are built from the same tags and labels, so the header's chosen index
			// selects the matching floating button. The floating default is unchecked before that
			// button is checked.
			int index = (Integer) headerFilters.tagDefault.getTag();
			
			if (expandedFilters.tagDefault != null) {
				expandedFilters.tagDefault.setChecked(false);
			}
			
			if (expandedFilters.tagButtons != null) {		
				RadioButton button = expandedFilters.tagButtons.get(index);
				button.setChecked(true);				
			}
		}		
		
		//chapters
		if (headerFilters.chapterDefault != null) {
			int index = (Integer) headerFilters.chapterDefault.getTag();
			
			if (expandedFilters.chapterDefault != null) {
				expandedFilters.chapterDefault.setChecked(false);
			}
			
			if (expandedFilters.chapterButtons != null) {
				RadioButton button = expandedFilters.chapterButtons.get(index);
				button.setChecked(true);				
			}
		}

		//status
		if (headerFilters.statusDefault != null) {
			int index = (Integer) headerFilters.statusDefault.getTag();
			
			if (expandedFilters.statusDefault != null) {
				expandedFilters.statusDefault.setChecked(false);
			}
			
			if (expandedFilters.statusButtons != null) {				
				RadioButton button = expandedFilters.statusButtons.get(index);
				button.setChecked(true);				
			}
		}
		
		//order	
		if (headerFilters.orderDefault != null) {			
			int index = (Integer) headerFilters.orderDefault.getTag();
			
			if (expandedFilters.orderDefault != null) {
				expandedFilters.orderDefault.setChecked(false);
			}
			
			if (expandedFilters.orderButtons != null) {				
				RadioButton button = expandedFilters.orderButtons.get(index);
				button.setChecked(true);				
			}
		}
		
		//arrow
		if (headerFilters.expandArrow != null) {
			// Only an expanded header state is copied; when the header is collapsed the floating
			// rows are left as they are.
			boolean isExpanding =(Boolean) headerFilters.expandArrow.getTag();
			if (isExpanding && expandedFilters.expandArrow != null) {
				
				expandedFilters.expandArrow.setTag(Boolean.valueOf(isExpanding));
				expandedFilters.expandArrow.setImageResource(isExpanding ? R.drawable.expand_off : R.drawable.expand_on);
				expandedFilters.expandRow.setVisibility(isExpanding ?  View.VISIBLE : View.GONE);
			}		
		}
		
		inflating = false;
		return expandView;
	}
	
	/**
	 * Builds "tag - chapter - status - order", leaving out the tag, chapter and status parts at
	 * index 0, while the order label is always added. For example, tag 2, chapter 0, status 2 and
	 * order 1 give "name of tags.get(1) - statusLabels[2] - orderLabels[1]".
	 */
	final String describeFilters() {
		
		StringBuilder sb = new StringBuilder();
		
		if (headerFilters.tagDefault != null) {
			int index = (Integer) headerFilters.tagDefault.getTag();
		
			if (index > 0) {
				
				// index - 1 accounts for the "all" entry placed in front of tags by buildTagGroup.
				ReaderConfig.Tag tag = tags.get(index-1);
				sb.append(StringUtils.isEmpty(tag.getName()) ? 
						tag.getQuery() : tag.getName()).append(" - ");
			}
		}
		
		if (headerFilters.chapterDefault != null) {
			int index = (Integer) headerFilters.chapterDefault.getTag();
		
			if (index > 0) {
				
				sb.append(chapterLabels[index]).append(" - ");
			}
		}		
		
		if (headerFilters.statusDefault != null) {
			int index = (Integer) headerFilters.statusDefault.getTag();
		
			if (index > 0) {
				
				sb.append(statusLabels[index]).append(" - ");
			}
		}
		
		if (headerFilters.orderDefault != null) {
			
			int index = (Integer) headerFilters.orderDefault.getTag();
			sb.append(orderLabels[index]);
		}
		
		return sb.toString();
	}
		
	/**
	 * The item travels as the "item" extra that onCreate reads. An Activity context starts through
	 * DensityUtils; any other context calls startActivity directly.
	 */
	public static void start(Context context, Serializable item) {
		
		Intent intent = new Intent(context, BookTagsListActivity.class);
        intent.putExtra("item", item);
		if (context instanceof Activity) {
			DensityUtils.startActivity((Activity) context, intent);
		}
		else {
			context.startActivity(intent);
		}
		
	}
	
	/*
	 * load books list
	 */
	final void loadBooks() {
		
		// A filter change replaces a load still running for the old filters; otherwise only one
		// load runs at a time, and nothing loads without a query, for example when onCreate got
		// no item.
		if (resetPage) {
			DensityUtils.cancelTask(this.task);
			this.task = null;
		}
		if (!DensityUtils.isTaskIdle(this.task) || this.query == null) {
			return;
		}
		
		if (resetPage) {
			this.page = 0;
		}
		
		// page is read here as the start offset of the request, with a fixed count of 20; it is
		// not advanced here.
		final int start = page;
		
		String url = BookInfoFetcher.buildListUrl(query, tagValue, orderValue, statusValue, start, 20);		
		if(StringUtils.isEmpty(url)){
			return;
		}
		
		this.showLoading();
		
		// The URL carries the filters, while the cache key is built from query alone.
		BookListCache  cache= BookListCache.getInstance();	
		BookTagsListCallback callback  =new BookTagsListCallback(this);
		this.task = cache.fetchBookList(url, callback,	BookInfoFetcher.getCacheKey(query),0);
	}

	/*
	 * initialize views
	 */
	private void initViews() {
	
		SimpleActionBar bar = (SimpleActionBar) findViewById(R.id.actionbar_head);
		bar.setText(StringUtils.isEmpty(item.getName()) ? item.getQuery() : item.getName());
		bar.setActionButton(R.drawable.ic_search_selector, R.string.discover_search, new SearchClickListener2(this));

		// The list is passed as the inflation parent so the header gets list layout params without
		// being attached. It is added as a header before setAdapter, an order older ListView
		// versions require.
		View headerView = LayoutInflater.from(this).inflate(R.layout.layout_header_tags, bookListView, false);
		headerFilters = new FilterViews(this, headerView);
		this.bookListView.addHeaderView(headerView);
		
		this.bookListView.setOnRefreshListener(this);
		this.bookListView.setOnItemClickListener(this);
		this.bookListView.setOnScrollListener(scrollListener);
		
		this.bookData = new ArrayList<Object>();
		this.bookDataAdapter = new BookListViewAdapter(this, bookData, adManager);
		this.bookListView.setAdapter(this.bookDataAdapter);
		
		this.errorLoadingView = new ErrorView(this);
		this.errorLoadingView.setRefreshButtonListener(new TagsReloadClickListener(this));
		reviewLayout.setOnClickListener(reviewClickListener);
		// Called last, once the adapter and error view exist.
		this.loadBooks();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        StatusBarUtils.setStatusBarColor(this, R.color.transparent);
        
		this.setContentLayout(R.layout.activity_book_tags_list, false);
		((FitSystemWindowsLinearLayout)findViewById(R.id.main_layout)).setFitsListener(this);		
		
		Intent intent = this.getIntent();
		Serializable data = intent.getSerializableExtra("item");
		// Without an item, initViews is never run and query stays null, so the screen is left
		// without filters or data.
		if (data == null) {
			return;
		}
		
		item = (ReaderConfig.Item) data;
		// An item made from a tag name alone (a book's tag chip) lists by its name.
		query = StringUtils.isEmpty(item.getQuery()) ? item.getName() : item.getQuery();		
		tags = item.getTagsList();		
		initViews();
	}

	@Override
	public void onDestroy() {		
		super.onDestroy();
		DensityUtils.cancelTask(this.task);
		adManager.onDestroy();
	}

	/*
	 * open book intro view
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The list reports id -1 for header rows, such as the filter header, so those clicks are
		// ignored.
		if (id < 0) {
			return;
		}
		
		Object obj = parent.getItemAtPosition(position);
		if (obj == null || !(obj instanceof Book.BookMeta)) {
			return;
		}
		
		Book.BookMeta meta = (Book.BookMeta) obj;
		// The list query is passed on along with the book's id and source info.
		BookIntroPage.openBookIntro(this, meta.getId(), meta.getSrcInfo(),query);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {		
		// A pull while a refresh is already running only closes the indicator.
		if (!refreshing) {
			this.loadBooks();
		} else {
			bookListView.onRefreshComplete();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onFitSystemWindows(Rect insets) {
		
        if (statusView != null) {
        	ViewGroup.LayoutParams lp = statusView.getLayoutParams();
        	if (lp != null) {
        		// The status bar spacer takes the top inset height; returning true tells the
        		// layout the insets were handled.
        		lp.height = insets.top;
        		statusView.setLayoutParams(lp);
        	}
        }
        return true;
	}
}
