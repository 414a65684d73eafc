/*
 * Search screen that keeps three fragments in one frame: outline (history and tags, index 0),
 * suggestions (1) and results (2). The show methods swap which fragment is visible and record its
 * index in fragmentIndex, which is saved with the instance state and used on restore and by back
 * handling. doSearch validates the input, then tells the result fragment which tab to use and what
 * to query. A search word passed in the Intent is run once, in onResume.
 */
package com.zalratec.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.utils.StatusBarUtils;
import com.zalratec.utils.StringUtils;
import com.zalratec.widget.FitSystemWindowsLinearLayout;
import com.shuqi.cont1.R;
import com.utils.DensityUtils;
import com.utils.config.Config;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, FitSystemWindowsLinearLayout.FitSystemWindowsListener {
	/**
	 * typeAll and typeBook swap between 0 and 1 with Config.bookSearchFirst, and the first two
	 * labels swap the same way. With bookSearchFirst true, typeBook is 0 and searchTypeLabels[0]
	 * is search_book.
	 */
	public static final int typeAll = Config.bookSearchFirst ? 1 : 0;
	public static final int typeBook = Config.bookSearchFirst ? 0 : 1;
	public static final int[] searchTypeLabels = new int[] {
		Config.bookSearchFirst ? R.string.search_book : R.string.search_all,
		!Config.bookSearchFirst ? R.string.search_book : R.string.search_all,
		R.string.search_author, R.string.search_tag};

	@AutoFind(id = R.id.searchView)
	private EditText searchInput;

	@AutoFind(id=R.id.button_submit)
	private TextView submitButton;
	@AutoFind(id=R.id.img_button_clear)
	View clearButton;
	@AutoFind(id=R.id.button_back)
	private ImageButton backButton;
	
	SearchResultFragment resultFragment;
	SearchSuggestFragment suggestFragment;
	private SearchOutlineFragment outlineFragment;
	// 用于恢复状态
	private int fragmentIndex = 0;
	// 用于从其它页面通过搜索进入此页
	private String searchWord;
	private int searchType;
	@AutoFind(id=R.id.view_status)
	private View statusView;
	
	private Config.FROM_ENUM from;
	
	/**
	 * Leaves the screen unless results are showing; in that case the input is cleared instead.
	 * When the screen was opened from the community, back always finishes.
	 */
	private void handleBack(){
		if(this.fragmentIndex != 2  || this.from == Config.FROM_ENUM.FROM_COMMUNITY){
			DensityUtils.finishActivity(this);
		}
		else{
			this.searchInput.setText("");
		}
	}

	public static void launch(Activity activity){
		DensityUtils.startActivity(activity, new Intent(activity, SearchActivity.class));
	}

	/**
	 * Any type not matched falls back to the book icon; 2 is author and 3 is tag.
	 */
	static public int getIconResource(int searchType){
		int res = R.drawable.ic_search_book;
		if(searchType == typeBook)
			res = R.drawable.ic_search_book;
		else if(searchType == typeAll)
			res = R.drawable.ic_search_book_all;
		else if(searchType == 2)
			res = R.drawable.ic_search_author;
		else if(searchType == 3)
			res = R.drawable.ic_search_tag;
		return res;
	}

	/**
	 * tab is a result tab index; a negative value keeps the tab the result fragment already has.
	 */
	private void doSearch(int tab){
		if(StringUtils.isEmpty(this.searchInput.getText()))
			Toast.makeText(this, R.string.search_err_empty, Toast.LENGTH_SHORT).show();
		else{
			String text = this.searchInput.getText().toString();
			// The normalized text is checked again, both for emptiness and for the 15-character
			// limit, e.g. a 16-character word is refused.
			text = StringUtils.normalize(text);
			if(StringUtils.isEmpty(text))
				Toast.makeText(this, getString(R.string.search_err_empty), Toast.LENGTH_SHORT).show();
			else if(text.length() > 15)
				Toast.makeText(this, getString(R.string.search_err_too_long), Toast.LENGTH_SHORT).show();
			else if("./switchdebug".equals(text)){
				// Toggles debug mode instead of searching; a toast appears only when it is
				// switched on.
				Config.debug = !Config.debug;
				if(Config.debug)
					Toast.makeText(this, "switched to debug", Toast.LENGTH_SHORT).show();
			}
			else{
				// The tab is set before queryTab so the query runs on the chosen tab.
				if(tab >= 0)
					this.resultFragment.setCurrentTab(tab);
				this.resultFragment.queryTab(text);
				this.showResult();
				this.hideKeyboard();
			}
		}

	}

	/**
	 * Gives its own empty-input message before doSearch, which repeats the check.
	 */
	void submitSearch(int tab){
		if(StringUtils.isEmpty(this.searchInput.getText()))
			Toast.makeText(this, getString(R.string.err_content_empty), Toast.LENGTH_SHORT).show();
		else
			this.doSearch(tab);
	}

	private void setupListeners(){
		this.searchInput.addTextChangedListener(new SearchTextWatcher(this));
		this.searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
		this.backButton.setOnClickListener(this);
		this.submitButton.setOnClickListener(this);
		this.clearButton.setOnClickListener(this);
	}

	final void showOutline(){
		// The `destroyed` field is not declared in this class and is read without assignment here.
		if(isFinishing() || destroyed)
			return;
		// The index is recorded before the visibility check, so it stays correct even when the
		// fragment is already visible.
		this.fragmentIndex = 0;
		if(this.outlineFragment.isVisible())
			return;

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(this.resultFragment);
		transaction.hide(this.suggestFragment);
		transaction.show(this.outlineFragment);
		// commitAllowingStateLoss lets this run after state has been saved, for example from
		// onRestoreInstanceState, without throwing.
		transaction.commitAllowingStateLoss();
	}

	final void showSuggest(){
		if(isFinishing() || destroyed)
			return;
		this.fragmentIndex = 1;
		if(this.suggestFragment.isVisible())
			return;

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(this.resultFragment);
		transaction.hide(this.outlineFragment);
		transaction.show(this.suggestFragment);
		transaction.commitAllowingStateLoss();
	}

	private void showResult(){
		if(isFinishing() || destroyed)
			return;
		this.fragmentIndex = 2;
		if(this.resultFragment.isVisible())
			return;

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.hide(this.suggestFragment);
		transaction.hide(this.outlineFragment);
		transaction.show(this.resultFragment);
		transaction.commitAllowingStateLoss();
	}

	public void hideKeyboard(){
		// softInputMode holds both the state and the adjust bits, so this equality holds only when
		// the whole field is unspecified (0).
		if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			if(getCurrentFocus() != null)
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.img_button_clear:
				this.searchInput.setText("");
				break;
			case R.id.button_submit:
				// -1 keeps the current result tab.
				this.submitSearch(-1);
				break;
			case R.id.button_back:
				this.handleBack();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 处理状态栏
		StatusBarUtils.setStatusBarColor(this, R.color.transparent);
		setContentLayout(R.layout.activity_search, false);
        FitSystemWindowsLinearLayout fitsLinearLayout = (FitSystemWindowsLinearLayout) findViewById(R.id.main_layout);
        fitsLinearLayout.setFitsListener(this);
        this.setupListeners();

        // Fragments are first looked up by tag, so after the activity is recreated the existing
        // instances are reused and only missing ones are added.
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		this.resultFragment = (SearchResultFragment)manager.findFragmentByTag("search");
		if(this.resultFragment == null){
			this.resultFragment = new SearchResultFragment();
			transaction.add(R.id.frame_layout, this.resultFragment, "search");
		}
		this.suggestFragment = (SearchSuggestFragment)manager.findFragmentByTag("suggest");
		if(this.suggestFragment == null){
			this.suggestFragment = new SearchSuggestFragment();
			transaction.add(R.id.frame_layout, this.suggestFragment, "suggest");
		}
		this.outlineFragment = (SearchOutlineFragment)manager.findFragmentByTag("outline");
		if(this.outlineFragment == null){
			this.outlineFragment = new SearchOutlineFragment();
			transaction.add(R.id.frame_layout, this.outlineFragment, "outline");
		}

		// On a fresh start the result and suggestion fragments are hidden, leaving the outline
		// visible.
		if(savedInstanceState == null){
			transaction.hide(this.resultFragment);
			transaction.hide(this.suggestFragment);
			transaction.commitAllowingStateLoss();
		}

		this.searchWord = this.getIntent().getStringExtra("search_word");
		this.searchType = this.getIntent().getIntExtra("search_type", 0);
		try{
			// search_from is a string extra holding an ordinal of FROM_ENUM, e.g. "1" gives
			// values()[1]. A missing extra, non-numeric text or an out-of-range ordinal throws and
			// falls back to FROM_OTHER.
			int from = Integer.parseInt(this.getIntent().getStringExtra("search_from"));
			this.from = Config.FROM_ENUM.values()[from];
		}catch(Exception ex){
			this.from = Config.FROM_ENUM.FROM_OTHER;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores which fragment is showing (0 outline, 1 suggest, 2 result) so
		// onRestoreInstanceState can show the same one again.
		outState.putInt("CurFragmentIndex", fragmentIndex);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		switch(savedInstanceState.getInt("CurFragmentIndex", 0)){
			case 0:
				this.showOutline();
				break;
			case 1:
				this.showSuggest();
				break;
			case 2:
				// The results are not shown directly; the search is run again from the text in the
				// input box, keeping the current tab.
				this.doSearch(-1);
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to handleBack, and since true is returned for every key, no key-down
		// event reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.handleBack();
		}
		return true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The passed-in word is searched once with the passed-in type as tab, then cleared so that
		// resuming later does not repeat it.
		if(!TextUtils.isEmpty(this.searchWord)){
			this.searchInput.setText(this.searchWord);
			this.doSearch(this.searchType);
			this.searchWord = "";
		}
        
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		this.hideKeyboard();
		// Returns false so the touched view still handles the event after the keyboard is hidden.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		this.hideKeyboard();
		return super.onTouchEvent(event);
	}
	
	@Override
    public boolean onFitSystemWindows(Rect insets) {
        if (statusView != null) {
            // 获取属性
            ViewGroup.LayoutParams lp = statusView.getLayoutParams();
            if (lp != null) {
                lp.height = insets.top;
                statusView.setLayoutParams(lp);
            }
        }
        return true;
    }

	public void startSearch(String word, int type){
		this.setSearchText(word);
		this.doSearch(type);
	}
	public void setSearchText(String word){
		this.searchInput.setText(word);
		// Puts the cursor at the end of the new text.
		this.searchInput.setSelection(this.searchInput.getText().length());
	}
}
