/*
 * Displays a chapter one page at a time and animates page turns between the current page and its
 * neighbours. It keeps the current chapter layout and page index, plus an optional pending chapter
 * handed in through setChapter. jumpToPage starts an AnimationProvider animation, and onDraw
 * advances it each frame. When the animation stops, finishAnimation commits the new index or
 * adopts the pending chapter, and drawCurrentPage paints the page and reports it. repaginate,
 * resizeView and onSizeChanged rescale the page index proportionally after a relayout. initView
 * registers a battery receiver that release must unregister.
 */
package com.zalratec.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.zalratec.activity.readview.BaseReadViewActivity;
import com.zalratec.animation.AnimationManager;
import com.zalratec.animation.AnimationProvider;
import com.zalratec.animation.CurlAnimationProvider;
import com.zalratec.animation.SlideAnimationProvider;
import com.zalratec.setting.ReadSetting;
import com.zalratec.utils.ChapterPageFactory;
import com.zalratec.utils.DimensionUtils;
import com.zalratec.utils.DrawHelper;
import com.utils.log.Logger;

public class HorizontalReaderView extends View implements ReaderView {
	private static final String LOG_TAG = HorizontalReaderView.class.getName();
	/**
	 * Created at field initialisation so it already exists when initView registers it; release
	 * unregisters the same instance.
	 */
	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
	protected ChapterPageFactory.ChapterLayout curChapter = null;
	protected int curPageIdx = 0;
	DrawHelper drawHelper = null;
	/**
	 * Set by setChapterEnd and cleared by setChapter. While set, nextPage on the last page returns
	 * true instead of false, so the caller treats the turn as pending rather than refused.
	 */
	private boolean waitingForChapterEnd = false;
	protected ChapterPageFactory.Page currentPage = null;
	private AnimationManager animationManager;
	private ChapterPageFactory chapterPageFactory;
	private AnimationProvider animationProvider;
	/**
	 * Holds the chapter passed to setChapter while one is already shown. renderPage uses its first
	 * page as "next" and its last page as "previous", and advanceChapter promotes it.
	 */
	protected ChapterPageFactory.ChapterLayout nextChapter = null;
	// 需要跳转时，记录一下外部传进来的page idx
	private int lastRequestedIdx = -1;
	protected int totalChapterNum = 0;
	private HorizontalTouchHandler touchHandler;
	protected BaseReadViewActivity.OnMenuRequestListener menuRequestListener;
	private BaseReadViewActivity.OnPageChangedListener onPageChangedListener;
	protected PageChangeListener pageController;

	public HorizontalReaderView(Context context) {
		super(context);
		initView();
	}

	/**
	 * Reads the chapter, total count and page index from pre before calling pre.release(). The
	 * pending chapter of pre is not carried over.
	 */
	public HorizontalReaderView(Context context, ReaderView pre) {
		super(context);
		initView();
		// 继承上个阅读器的数据。
		curChapter = pre.getCurChapter();
		totalChapterNum = pre.getTotalChapterNum();
		curPageIdx = pre.getCurPageIdx();
		pre.release();
	}

	/**
	 * 移交下一个章节，为了支持滑动时提前预览下个章节的内容。
	 */
	private void advanceChapter() {
		// 如果预加载有下一章，用新章节来显示。
		if (nextChapter != null) {
			// The page index is left untouched here; each caller sets curPageIdx for the adopted
			// chapter right after.
			curChapter = nextChapter;
			nextChapter = null;
		}
	}

	/**
	 * 在修改显示参数（尺寸，行距，字宽） 或者预加载的章节方式变化后，重新计算当前的页索引。
	 */
	private int scaleIndex(int idx, int oldTotal, int newTotal) {
		if (oldTotal != newTotal) {

			// Example: idx 7 with 20 pages growing to 30 gives 10.5, rounded up to 11. idx 7 with
			// 30 pages shrinking to 20 gives 4.67, truncated to 4. The result is not clamped.
			float calcIdx = (float) idx * newTotal / (float) oldTotal;

			if (oldTotal > newTotal) {
				idx = (int) (calcIdx);
			} else {
				idx = (int) Math.ceil(calcIdx);
			}

		}
		return idx;
	}

	private boolean isPageIndexValid(int posibleIdx) {
		// Requires curChapter to be non-null; prePage and nextPage check that before calling.
		return posibleIdx >= 0 && posibleIdx < curChapter.getPageCount();
	}

	private void drawPage(Bitmap b, ChapterPageFactory.Page page) {
		// A null bitmap is skipped silently, so nothing is drawn.
		if (b == null)
			return;
		Canvas c = new Canvas(b);
		drawHelper.drawPageContent(c, page);
	}

	private void initView() {
		setFocusableInTouchMode(true);
		setDrawingCacheEnabled(false);
		drawHelper = new DrawHelper(getContext());
		chapterPageFactory = ChapterPageFactory.getInstance();
		animationManager = new AnimationManager(this);
		touchHandler = new HorizontalTouchHandler(this);
		IntentFilter batteryFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the last broadcast and the
		// level is known before the first callback. The level is -1 if the extra is absent.
		Intent recv = this.getContext().registerReceiver(batteryReceiver,
				batteryFilter);
		if (recv != null) {
			int level = recv.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			drawHelper.setBatteryLevel(level);
		}
	}

	private void drawCurrentPage(Canvas canvas) {
		if (curChapter != null) {
			if(totalChapterNum==0)
			{
				drawHelper.setProgress(0f);
			}
			else
			{
			// The chapter index counts as completed chapters, plus the fraction of the current
			// chapter. Example: chapter 2 of 10, page index 3 of 5 gives 20 + 80/10 = 28 percent.
			drawHelper.setProgress(100f * curChapter.chapterIndex
					/ (float) totalChapterNum
					+ (100f * (curPageIdx + 1) / curChapter.getPageCount())
					/ ((float) totalChapterNum));
			}
			// The current page is rendered into the manager's bitmap first, then copied to the
			// canvas.
			Bitmap b = animationManager.getPageBitmap(PageIndex.current);
			renderPage(b, PageIndex.current);
			canvas.drawBitmap(b, 0, 0, chapterPageFactory.getPaint());
			Logger.debug(LOG_TAG, "PAGE CHANGE:" + curPageIdx + " c:"
					+ curChapter.chapterIndex);
			// Clearing the pending request once a page is shown lets prePage and nextPage ask for
			// the same index again. Until then, repeat requests for that index are ignored.
			lastRequestedIdx = -1;
			if (onPageChangedListener != null)
				onPageChangedListener.onPageChanged(curChapter.chapterIndex,
						curPageIdx);
		}
	}

	/**
	 * Example: 15 in a 10-page chapter becomes 9, and -3 becomes 0.
	 */
	private int clampPageIdx(int calcIdx) {
		if (calcIdx < 0)
			calcIdx = 0;
		else if (calcIdx >= curChapter.getPageCount())
			calcIdx = curChapter.getPageCount() - 1;
		return calcIdx;
	}

	@Override
	public void release() {
		animationManager.release();
		getContext().unregisterReceiver(batteryReceiver);
	}

	/**
	 * The pending chapter takes priority over in-chapter neighbours in both directions. If neither
	 * exists, the bitmap keeps its old content and only a debug line is logged.
	 */
	public void renderPage(Bitmap b, PageIndex index) {
		switch (index) {
		case previous:
			if (nextChapter != null) {
				drawPage(b, nextChapter.getPage(nextChapter.getPageCount() - 1));
			} else if (curPageIdx > 0) {
				drawPage(b, curChapter.getPage(curPageIdx - 1));
			} else {
				Logger.debug(LOG_TAG, "err!");
			}
			break;
		case next:
			if (nextChapter != null) {
				drawPage(b, nextChapter.getPage(0));
			} else if (curPageIdx + 1 < curChapter.getPageCount()) {
				drawPage(b, curChapter.getPage(curPageIdx + 1));
			} else {
				Logger.debug(LOG_TAG, "err!");
			}
			break;
		case current:
			drawPage(b, curChapter.getPage(curPageIdx));
			break;
		}
	}

	/**
	 * Stops any running animation, then commits the turn only for the two animated scrolling
	 * modes. At a chapter edge with no pending chapter, it returns before animateTurn and the
	 * index stays unchanged.
	 */
	protected void finishAnimation(AnimationProvider animationProvider, AnimationProvider.Mode mode) {

		if (animationProvider.isAnimating())
			animationProvider.abort();
		if (mode == AnimationProvider.Mode.AnimatedScrollingForward
				|| mode == AnimationProvider.Mode.AnimatedScrollingBackward) {
			PageIndex index = animationProvider.getIndex();

			if (index == PageIndex.next) {
				if (nextChapter != null) {
					advanceChapter();
					curPageIdx = 0;
				} else if (curPageIdx + 1 < curChapter.getPageCount()) {
					curPageIdx++;
				} else {
					return;
				}
				// Called only after curPageIdx or curChapter has moved. The flag gives the
				// direction of the turn.
				animationManager.animateTurn(true);
			} else if (index == PageIndex.previous) {
				if (nextChapter != null) {
					advanceChapter();
					// Turning back into the adopted chapter lands on its last page.
					curPageIdx = curChapter.getPageCount() - 1;
				} else if (curPageIdx - 1 >= 0) {
					curPageIdx--;
				} else {
					return;
				}
				animationManager.animateTurn(false);
			}
		}
	}

	/**
	 * The provider is cached and rebuilt only when the configured type no longer matches its
	 * class. Any other type keeps the existing provider, or falls back to a slide provider if none
	 * exists.
	 */
	protected AnimationProvider getAnimationProvider() {
		ReadSetting.AnimationType animationType = ReadSetting.getInstance()
				.getAnimationType();
		if (animationType == ReadSetting.AnimationType.Slide) {
			// 如果类型不对，需要重建Provider
			if ((animationProvider == null || !(animationProvider instanceof SlideAnimationProvider))) {
				animationProvider = new SlideAnimationProvider(animationManager);
			}

		} else if (animationType == ReadSetting.AnimationType.Fangzhen) {
			// 如果不是卷页的Provider，重建
			if (animationProvider == null
					|| !(animationProvider instanceof CurlAnimationProvider))
				animationProvider = new CurlAnimationProvider(animationManager);
		}
		//如果是空，使用默认的滑动Provider
		if (animationProvider == null) {
			animationProvider = new SlideAnimationProvider(animationManager);
		}
		return animationProvider;
	}

	public int getAnimationSpeed() {
		return 2;
	}

	@Override
	public ChapterPageFactory.ChapterLayout getCurChapter() {
		return curChapter;
	}

	@Override
	public int getCurPageIdx() {
		return curPageIdx;
	}

	@Override
	public int getTotalChapterNum() {
		return totalChapterNum;
	}

	@Override
	public int getTotalPageNum() {
		// Requires curChapter to be non-null.
		return curChapter.getPageCount();
	}

	@Override
	public DrawHelper getDrawHelper() {
		return drawHelper;
	}

	@Override
	public void setChapter(ChapterPageFactory.ChapterLayout chapter, int totalNum) {
		Logger.debug(LOG_TAG,
				"go new chapter:" + (chapter == null ? -1 : chapter.chapterIndex));
		// The first chapter becomes current at once. Later chapters wait as nextChapter until a
		// turn or a direct jump promotes them.
		if (curChapter == null)
			curChapter = chapter;
		else
			nextChapter = chapter;
		totalChapterNum = totalNum;
		waitingForChapterEnd = false;
	}

	@Override
	public void jumpToPage(int idx, EventType type) {
		if (curChapter != null) {
			// Recorded before the turn starts so that prePage and nextPage can drop duplicate
			// requests for the same target.
			lastRequestedIdx = idx;
			AnimationProvider p = getAnimationProvider();
			// Finishing an in-flight turn first commits it, so the new animation starts from the
			// settled page.
			if (p.isAnimating()) {
				finishAnimation(p, p.getMode());
			}
			MotionEvent pe = touchHandler.getMotionEvent();

			switch (type) {
			case NEXT_PAGE:
				// The turn starts from the last touch point when there is one, otherwise from
				// three quarters of the width and just below the vertical centre.
				p.setup(Direction.rightToLeft, getWidth(), getHeight());
				if (pe != null)
					p.startAnimation(PageIndex.next, (int) pe.getX(),
							(int) pe.getY(), 2);
				else
					p.startAnimation(PageIndex.next, getWidth() * 3 / 4,
							getHeight() / 2 + 10, 2);
				break;

			case PRE_PAGE:
				if (p instanceof CurlAnimationProvider)
				// 只有卷的才需要从左往右翻
				{
					p.setup(Direction.leftToRight, getWidth(), getHeight());
				} else
					p.setup(Direction.rightToLeft, getWidth(), getHeight());
				if (pe != null)
					p.startAnimation(PageIndex.previous, (int) pe.getX(),
							(int) pe.getY(), 2);

				else
					p.startAnimation(PageIndex.previous, getWidth() / 4,
							getHeight() / 2 - 10, 2);
				break;
			default:
				// Any other event jumps at once with no animation: it adopts the pending chapter,
				// then clamps idx to its page range.
				advanceChapter();
				curPageIdx = clampPageIdx(idx);
				animationManager.refresh();
				break;
			}


			// For NEXT_PAGE and PRE_PAGE, curPageIdx is still unchanged at this point. onDraw
			// commits it through finishAnimation when the animation ends.
			postInvalidate();
		}
	}

	@Override
	public boolean prePage() {
		if (curChapter != null) {
			// Returns false only when already on the first page; it never steps back across
			// chapters itself. It also returns true when curChapter is null or the target is
			// already pending.
			int newPageIdx = curPageIdx - 1;
			if (!isPageIndexValid(newPageIdx))
				return false;
			else if (newPageIdx != lastRequestedIdx)
				jumpToPage(newPageIdx, EventType.PRE_PAGE);
		}
		return true;
	}

	@Override
	public boolean nextPage() {
		if (curChapter != null) {
			int newPageIdx = curPageIdx + 1;
			if (!isPageIndexValid(newPageIdx)) {
				// On the last page with a pending chapter or an awaited chapter end, it returns
				// true without starting any animation.
				if ((nextChapter == null && !waitingForChapterEnd))
					return false;
			} else if (newPageIdx != lastRequestedIdx)
				jumpToPage(newPageIdx, EventType.NEXT_PAGE);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.curChapter == null) {
			drawHelper.drawLoading(canvas);
		} else {

			// Each frame advances the animation once. The mode is read before advance because
			// finishAnimation needs the mode that was running. Auto modes schedule the next frame
			// themselves.
			AnimationProvider p = getAnimationProvider();
			if (p != null)
				if (p.isAnimating()) {
					AnimationProvider.Mode pmode = p.getMode();
					p.advance();
					if (p.isAnimating()) {
						p.draw(canvas);
						if (p.getMode().Auto)
							postInvalidate();
					} else {
						finishAnimation(p, pmode);
						drawCurrentPage(canvas);
					}

				} else {
					drawCurrentPage(canvas);
				}
		}
	}

	@Override
	public void repaginate() {
		if (curChapter != null) {
			int oldTotal = curChapter.getPageCount();
			// The layout is rebuilt with the current settings, and the old page count scales the
			// index so the reader stays near the same text.
			curChapter = ChapterPageFactory.getInstance().relayout(curChapter);
			curPageIdx = scaleIndex(curPageIdx, oldTotal,
					curChapter.getPageCount());
			animationManager.refresh();
			this.postInvalidate();
		}
	}

	@Override
	public void resizeView() {
		// Uses the display metrics rather than the view's own size. Unlike repaginate, it does not
		// refresh the animation manager.
		DisplayMetrics metrics = DimensionUtils.getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		drawHelper.setScreenSize(width, height);
		animationManager.setScreenSize(width, height);
		if (curChapter != null) {
			int oldTotal = curChapter.getPageCount();
			curChapter = chapterPageFactory.relayoutForSize(curChapter, width,
					height);

			curPageIdx = scaleIndex(curPageIdx, oldTotal,
					curChapter.getPageCount());
			this.postInvalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Logger.debug(LOG_TAG, String.format("change size w:%d h:%d to oldw:%d oldh:%d", w,
				h, oldw, oldh));
		// Both width and height must change. A change in only one dimension skips the relayout
		// entirely.
		if (w != oldw && h != oldh) {
			drawHelper.setScreenSize(w, h);
			animationManager.setScreenSize(w, h);
			if (curChapter != null) {
				int oldTotal = curChapter.getPageCount();
				curChapter = chapterPageFactory.relayoutForSize(curChapter, w,
						h);

				curPageIdx = scaleIndex(curPageIdx, oldTotal,
						curChapter.getPageCount());
				this.postInvalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchHandler.onTouchEvent(event);
	}

	@Override
	public void setChapterEnd() {
		waitingForChapterEnd = true;
	}

	@Override
	public void refreshView() {

		if (curChapter != null) {
			animationManager.refresh();
			postInvalidate();
		}
	}

	@Override
	public void setMenuRequestListener(BaseReadViewActivity.OnMenuRequestListener menuRequestListener) {
		this.menuRequestListener = menuRequestListener;
	}

	@Override
	public void setOnPageChangedListener(
			BaseReadViewActivity.OnPageChangedListener onPageChangedListener) {
		this.onPageChangedListener = onPageChangedListener;
	}

	@Override
	public void setPageController(PageChangeListener controller) {
		pageController = controller;

	}

	@Override
	public void cancelPageTurn() {
		// For the animated scrolling modes, finishAnimation still commits the target page instead
		// of reverting it.
		AnimationProvider p = getAnimationProvider();
		if (p.isAnimating()) {
			finishAnimation(p, p.getMode());
			postInvalidate();
		}
	}

	@Override
	public boolean isPageTurning() {
		// Reads the field directly, so a query never creates a provider the way
		// getAnimationProvider would.
		return animationProvider != null && animationProvider.isAnimating();
	}

	@Override
	public boolean supportsPageAnimation() {
		return true;
	}

	@Override
	public void onReaderResume() {
	}

	@Override
	public void onReaderPause() {
		// Settles any turn that is in progress so the view is not left mid-animation while paused.
		cancelPageTurn();
	}

	@Override
	public void onReaderConfigChanged() {
	}

	public static enum PageIndex {
		previous, current, next;
		/**
		 * Returns null for next, and getPrevious returns null for previous.
		 */
		public PageIndex getNext() {
			PageIndex result = null;
			switch (this) {
			case previous:
				result = current;
				break;
			case current:
				result = next;
				break;
			}
			return result;
		}
		public PageIndex getPrevious() {
			PageIndex result = null;
			switch (this) {
			case current:
				result = previous;
				break;
			case next:
				result = current;
				break;
			}
			return result;
		}
	}

	public static enum Direction {
		leftToRight(true), rightToLeft(true), up(false), down(false);
		/**
		 * True for the two left/right directions and false for up and down.
		 */
		public boolean IsHorizontal;

		Direction(boolean isHorizontal) {
			this.IsHorizontal = isHorizontal;
		}
	}

}
