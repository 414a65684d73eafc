/*
 * Builds request URLs from named UrlConfig templates and turns the JSON answers into the app's
 * book models. Most areas pair a URL builder with a NodeParser factory. The parser's parse(nodes,
 * url) reuses nodes[0] when the caller supplies a cached node; otherwise it downloads the URL, and
 * it stores the body in nodes[0] only when the body parsed to a non-null result. searchBooks and
 * fetchBookInfo send their requests directly and answer with int codes. Books whose srcInfo is
 * "ME" take the site-page path through PageParser instead of the API. Every SO template gets the
 * encoded user parameter from uid() as its last argument.
 */
package com.utils.extract;

import com.zalratec.control.BookCacheManager;
import com.zalratec.control.BookListCache.BookListResult;
import com.zalratec.control.BookshelfManager;
import com.zalratec.control.SearchController;
import com.zalratec.control.UCManager;
import com.zalratec.modal.Book;
import com.zalratec.modal.CacheNode;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.modal.DBReadRecord;
import com.zalratec.modal.SuggestBooks;
import com.zalratec.utils.StringUtils;
import com.zalratec.view.SourceListDialog;
import com.utils.TimeUtils;
import com.utils.config.Config;
import com.utils.config.UrlConfig;
import com.utils.extract.task.NodeParser;
import com.utils.log.Logger;
import com.utils.net.http.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Client of the novel API (search, intro, suggestions, chapter lists, change source, tag lists)
 * and fetcher of chapter text from the book sites. Books with srcInfo "ME" were made from web
 * pages: their chapter lists come from the site page at their sid. Formats: stubs/api-novel.md.
 * Codes: 0 ok, 1 network, 2 server, 8 empty.
 */
public class BookInfoFetcher {
	private static final String TAG = BookInfoFetcher.class.getName();

	/**
	 * A null srcInfo counts as an API book, because the literal is the receiver of equals.
	 */
	private static boolean isWebBook(String srcInfo) {
		return "ME".equals(srcInfo);
	}

	/**
	 * The user parameter is URL-encoded here, so each SO template gets it ready to splice in.
	 */
	private static String uid() {
		return StringUtils.encode(UCManager.getUrlParam());
	}

	/**
	 * The args fill the named template in order, so each caller must pass them in the order that
	 * template expects; the ME and SO variants of one request take different orders.
	 */
	private static String url(String name, Object... args) {
		return UrlConfig.getInstance().getFormattedUrl(name, args);
	}

	/**
	 * Reads a JSON answer; null when the request failed. A code other than 0 throws.
	 */
	static JSONObject parseResponse(String data) throws JSONException {
		JSONObject json = new JSONObject(data);
		// A missing code field counts as 0. Any other value, e.g. {"code":3}, becomes a
		// JSONException, which the direct callers turn into code 2; text that is not JSON throws
		// from the constructor the same way.
		if (json.optInt("code", 0) != 0) {
			throw new JSONException("server code " + json.optInt("code"));
		}
		return json;
	}

	/**
	 * Parser of one JSON node: the cached node when still fresh, else a new request whose body
	 * becomes the node.
	 */
	abstract static class JsonParser<T> implements NodeParser<CacheNode[], T> {
		@Override
		public T parse(CacheNode[] nodes, String url) throws Exception {
			// Only index 0 of nodes is read or written; the caller's array is how a freshly
			// downloaded body gets back out to be cached.
			String data;
			if (nodes[0] != null) {
				data = nodes[0].data;
			} else {
				data = HttpUtils.getString(url);
				// An empty or failed download gives a null result rather than an exception.
				if (StringUtils.isEmpty(data)) {
					return null;
				}
			}
			T result = parse(parseResponse(data));
			// A reused node is not wrapped again, and a body that parsed to null, such as an
			// invalid book, is never stored.
			if (nodes[0] == null && result != null) {
				nodes[0] = new CacheNode(data);
			}
			return result;
		}

		abstract T parse(JSONObject json) throws JSONException;
	}

	/**
	 * Missing fields become "" or 0 through the opt getters, and a missing src defaults to SO.
	 */
	static Book.BookMeta toBookMeta(JSONObject o) {
		Book.BookMeta meta = new Book.BookMeta();
		meta.setId(o.optString("id"), o.optString("src", "SO"));
		meta.name = o.optString("name");
		meta.author = o.optString("author");
		meta.classify = o.optString("classify");
		meta.cover = o.optString("cover");
		meta.description = o.optString("desc");
		meta.status = o.optInt("status");
		meta.scount = o.optInt("scount");
		meta.chn = o.optInt("chn");
		meta.lastChapter = o.optString("last");
		return meta;
	}

	/**
	 * Each field falls back to the value already in meta, so a partial answer changes only the
	 * fields it carries; tags are set whenever the key is present, even when it is empty.
	 */
	static void fillBookMeta(DBBookMeta meta, JSONObject o) {
		meta.setId(o.optString("id", meta.getId()), o.optString("src", "SO"));
		meta.setName(o.optString("name", meta.getName()));
		meta.setAuthor(o.optString("author", meta.getAuthor()));
		meta.setClassify(o.optString("classify", meta.getClassify()));
		meta.setDesc(o.optString("desc", meta.getDesc()));
		meta.setStatus(o.optInt("status", meta.getStatus()));
		meta.setCover(o.optString("cover", meta.getCover()));
		meta.setSiteName(o.optString("site", meta.getSiteName()));
		meta.setSiteChn(o.optInt("chn", meta.getSiteChn()));
		meta.setSiteLastChapter(o.optString("last", meta.getSiteLastChapter()));
		meta.setSiteUpdatetime(o.optInt("updatetime", meta.getSiteUpdatetime()));
		if (o.has("tags")) {
			meta.setTags(o.optString("tags"));
		}
		// A non-empty sid becomes the current site and is also added to the meta's sources.
		if (!StringUtils.isEmpty(o.optString("sid"))) {
			meta.setSid(o.optString("sid"));
			meta.addSource(o.optString("sid"));
		}
	}

	/******************** 搜索 ******************************/

	/**
	 * Types 2 (authors) and 3 (tags) and, when ME is preferred, book names go to the ME search,
	 * which takes the type; other book name searches go to the SO search.
	 */
	public static int searchBooks(int type, String keyword, int offset, int limit,
			SearchController.SearchResult result) {
		String url;
		if (type != 2 && type != 3 && !Config.prioritySearch) {
			url = url("SEARCH_NOVEL_URL_SO", StringUtils.encode(keyword), offset, limit, uid());
		} else {
			url = url("SEARCH_NOVEL_URL_ME", type, StringUtils.encode(keyword), offset, limit);
		}
		String data = HttpUtils.getString(url);
		if (StringUtils.isEmpty(data)) {
			return 1;
		}
		try {
			JSONObject json = parseResponse(data);
			JSONArray books = json.optJSONArray("books");
			// The null check in the loop condition turns a missing books array into an empty but
			// successful page.
			for (int i = 0; books != null && i < books.length(); i++) {
				result.books.add(toBookMeta(books.getJSONObject(i)));
			}
			// the result tabs read this flag as "the server has more pages"
			result.fromCache = offset + result.books.size() < json.optInt("total");
			return 0;
		} catch (JSONException e) {
			Logger.e(TAG, e.getMessage());
			return 2;
		}
	}

	/******************** 书籍详情 ******************************/

	public static String getCatalogUrl(String bookId, String srcInfo) {
		return isWebBook(srcInfo) ? url("BOOKINTRO_URL_ME", StringUtils.encode(bookId))
				: url("BOOKINTRO_URL_SO", StringUtils.encode(bookId), uid());
	}

	public static NodeParser<CacheNode[], Book.BookInfo> getCatalogKey(String bookId, String srcInfo) {
		return new JsonParser<Book.BookInfo>() {
			@Override
			Book.BookInfo parse(JSONObject json) throws JSONException {
				Book.BookInfo info = new Book.BookInfo();
				info.mBookMeta = new DBBookMeta();
				// getJSONObject throws when "book" is missing. An invalid meta yields null, so
				// that answer is not cached.
				fillBookMeta(info.mBookMeta, json.getJSONObject("book"));
				return info.mBookMeta.isValid() ? info : null;
			}
		};
	}

	/******************** 相关推荐 ******************************/

	public static String getDetailUrl(String bookId, String srcInfo) {
		return isWebBook(srcInfo) ? url("BOOKSUGGEST_URL_ME", StringUtils.encode(bookId))
				: url("BOOKSUGGEST_URL_SO", StringUtils.encode(bookId), uid());
	}

	public static NodeParser<CacheNode[], ArrayList<SuggestBooks.SuggestBook>> getDetailKey(String srcInfo) {
		return new JsonParser<ArrayList<SuggestBooks.SuggestBook>>() {
			@Override
			ArrayList<SuggestBooks.SuggestBook> parse(JSONObject json) throws JSONException {
				ArrayList<SuggestBooks.SuggestBook> list = new ArrayList<SuggestBooks.SuggestBook>();
				JSONArray books = json.optJSONArray("books");
				for (int i = 0; books != null && i < books.length(); i++) {
					JSONObject o = books.getJSONObject(i);
					// As in toBookMeta, src defaults to SO.
					list.add(new SuggestBooks.SuggestBook(o.optString("id"), o.optString("src", "SO"),
							o.optString("name"), o.optString("cover")));
				}
				return list;
			}
		};
	}

	/******************** 换源 ******************************/

	/**
	 * type: 7 chapter sources, 8 other sites, 9 both.
	 */
	public static String buildSourceUrl(String bookId, String srcInfo, int type, String chapterIndex,
			String chapterTitle, String host) {
		// Without a book id no URL is built and null is returned.
		if (StringUtils.isEmpty(bookId)) {
			return null;
		}
		// The ME template takes id, type, index and title; the SO template takes type first, then
		// id and title before index, plus host and user.
		return isWebBook(srcInfo)
				? url("CHANGE_SOURCE_URL_ME", StringUtils.encode(bookId), type, StringUtils.encode(chapterIndex), StringUtils.encode(chapterTitle))
				: url("CHANGE_SOURCE_URL_SO", type, StringUtils.encode(bookId), StringUtils.encode(chapterTitle), StringUtils.encode(chapterIndex),
						StringUtils.encode(host), uid());
	}

	public static NodeParser<CacheNode[], SourceListDialog.SourceFilter> buildSourceKey(String srcInfo, int type) {
		return new JsonParser<SourceListDialog.SourceFilter>() {
			@Override
			SourceListDialog.SourceFilter parse(JSONObject json) throws JSONException {
				SourceListDialog.SourceFilter filter = new SourceListDialog.SourceFilter();
				JSONArray sites = json.optJSONArray("sites");
				// No list is created for a missing sites or chapters array.
				if (sites != null) {
					filter.sites = new ArrayList<SourceListDialog.SourceSite>();
					for (int i = 0; i < sites.length(); i++) {
						JSONObject o = sites.getJSONObject(i);
						filter.sites.add(new SourceListDialog.SourceSite(o.optString("sid"), o.optString("site"),
								o.optString("last"), o.optInt("chn"), o.optInt("updatetime")));
					}
				}
				JSONArray chapters = json.optJSONArray("chapters");
				if (chapters != null) {
					filter.chapterSources = new ArrayList<SourceListDialog.ChapterSource>();
					for (int i = 0; i < chapters.length(); i++) {
						JSONObject o = chapters.getJSONObject(i);
						SourceListDialog.ChapterSource source = new SourceListDialog.ChapterSource(o.optString("cid"),
								o.optString("cidx"), o.optString("site"), o.optString("title"), o.optString("url"));
						// Chapter sources that fail isValid are dropped, while sites are kept as
						// they come.
						if (source.isValid()) {
							filter.chapterSources.add(source);
						}
					}
				}
				return filter;
			}
		};
	}

	/******************** 分类列表 ******************************/

	/**
	 * The tag list page of query; chnflag ("", 1, 2, 3) filters by chapter count, which only the
	 * ME list (CATEGORY_URL_ME) takes, so a chapter filter always goes there.
	 */
	public static String buildListUrl(String query, String chnflag, String sort, String status, int start, int count) {
		if (StringUtils.isEmpty(query)) {
			return null;
		}
		// For example, chnflag "2" goes to ME even when priorityTag is off; the SO template gets
		// an empty string in the chnflag place.
		if (Config.priorityTag || !StringUtils.isEmpty(chnflag)) {
			return url("CATEGORY_URL_ME", StringUtils.encode(query), StringUtils.encode(chnflag), StringUtils.encode(status), StringUtils.encode(sort), start, count);
		}
		return url("CATEGORY_NOVEL_URL_SO", StringUtils.encode(query), "", StringUtils.encode(status), StringUtils.encode(sort), start, count,
				uid());
	}

	public static NodeParser<CacheNode[], BookListResult> getCacheKey(String query) {
		return new JsonParser<BookListResult>() {
			@Override
			BookListResult parse(JSONObject json) throws JSONException {
				BookListResult result = new BookListResult();
				JSONArray books = json.optJSONArray("books");
				for (int i = 0; books != null && i < books.length(); i++) {
					result.books.add(toBookMeta(books.getJSONObject(i)));
				}
				// The flag is true when the answer lacks it.
				result.isLastPage = json.optBoolean("last", true);
				return result;
			}
		};
	}

	/******************** 目录 ******************************/

	/**
	 * Fills bookInfo with the newest meta and chapter list of the book at the site sid; cidx and
	 * chapterTitle are the reading chapter, lastCidx/lastUrlId the last chapter already known.
	 */
	public static int fetchBookInfo(String bookId, String srcInfo, String sid, int cidx, String chapterTitle,
			String lastCidx, String lastUrlId, String siteName, Book.BookInfo bookInfo) {
		// An empty sid falls back to the site already held in bookInfo's meta.
		if (StringUtils.isEmpty(sid) && bookInfo.mBookMeta != null) {
			sid = bookInfo.mBookMeta.getSid();
		}
		// a source picked from the change-source list arrives as srcInfo: that site's catalogue
		if (srcInfo != null && srcInfo.startsWith("http")) {
			sid = srcInfo;
			// with no earlier info, the book's saved meta tells a site-page book ("ME") from an API one
			DBBookMeta meta = bookInfo.mBookMeta != null ? bookInfo.mBookMeta : BookCacheManager.getInstance().getBookMeta(bookId);
			// When there is no saved meta either, srcInfo becomes null and the API path below is
			// taken.
			srcInfo = meta != null ? meta.getSrcInfo() : null;
		}
		if (isWebBook(srcInfo)) {
			// A site-page book cannot be fetched without a site URL, so this reports 2. Otherwise
			// PageParser gets sid as both URLs, and its code is returned as it is.
			if (StringUtils.isEmpty(sid)) {
				return 2;
			}
			return PageParser.updateBookFromUrl(bookInfo, sid, sid, cidx, chapterTitle, lastCidx);
		}
		// The ME chapter list sends sid twice. The SO list starts with a literal 0 and also sends
		// the site name and the last known URL id.
		String url = Config.prioritySearch
				? url("CHAPTERLIST_URL_ME", StringUtils.encode(bookId), StringUtils.encode(sid), StringUtils.encode(sid), StringUtils.encode(String.valueOf(cidx)),
						StringUtils.encode(chapterTitle), StringUtils.encode(lastCidx))
				: url("CHAPTERLIST_URL_SO", 0, StringUtils.encode(bookId), StringUtils.encode(String.valueOf(cidx)), StringUtils.encode(chapterTitle),
						StringUtils.encode(siteName), StringUtils.encode(lastUrlId), StringUtils.encode(lastCidx), StringUtils.encode(sid), uid());
		String data = HttpUtils.getString(url);
		if (StringUtils.isEmpty(data)) {
			return 1;
		}
		try {
			JSONObject json = parseResponse(data);
			Book.BookInfo newInfo = new Book.BookInfo();
			// The existing meta object is reused and filled in place, so its fields change even
			// when the method then returns 8; the chapter list is always new.
			newInfo.mBookMeta = bookInfo.mBookMeta == null ? new DBBookMeta() : bookInfo.mBookMeta;
			fillBookMeta(newInfo.mBookMeta, json.getJSONObject("book"));
			JSONArray chapters = json.optJSONArray("chapters");
			for (int i = 0; chapters != null && i < chapters.length(); i++) {
				JSONObject o = chapters.getJSONObject(i);
				Book.ChapterMeta chapter = new Book.ChapterMeta();
				chapter.id = o.optString("id");
				chapter.cidx = o.optString("cidx");
				chapter.title = o.optString("title");
				chapter.url = o.optString("url");
				newInfo.mChapterList.mChapters.add(chapter);
				// Each chapter is added to the list's memory size as it is appended.
				newInfo.mChapterList.chapterListMemSizePlus(chapter);
			}
			newInfo.mChapterList.setOnlyNewest(json.optBoolean("onlynewest"));
			newInfo.mChapterList.setLastChapterIndex(json.optString("lastcidx"));
			newInfo.mChapterList.setLastChapterURLId(json.optString("lasturlid"));
			// An empty list returns 8 unless the server marked the answer onlynewest; in that case
			// the empty list still merges.
			if (newInfo.isChapterListEmpty() && !newInfo.mChapterList.isOnlyNewest()) {
				return 8;
			}
			// bookInfo receives the new chapters only here, after every check has passed.
			bookInfo.mergeFromNewest(newInfo);
			return 0;
		} catch (JSONException e) {
			Logger.e(TAG, e.getMessage());
			return 2;
		}
	}

	/**
	 * Refreshes the meta and chapter list of every online book on the shelf.
	 */
	public static void fetchBookInfos() {
		List<DBReadRecord> records = BookshelfManager.getInstance().getAllRecords();
		if (records == null) {
			return;
		}
		for (DBReadRecord record : records) {
			// Only records that are on the shelf, not in local mode and carry a srcInfo are
			// refreshed; a failure in one book is logged and the loop goes on.
			if (record.isOnBookshelf() && !record.isLocalMode() && !StringUtils.isEmpty(record.getSrcInfo())) {
				try {
					if (BookCacheManager.getInstance().restoreBookInfo(record.getId(), record.getSrcInfo()) != null) {
						// The update timestamp moves only when restoreBookInfo returned something.
						record.updateUpdateTimestamp(TimeUtils.getTimeSeconds());
					}
				} catch (Exception e) {
					Logger.e(TAG, e.getMessage());
				}
			}
		}
	}

	/**
	 * Keeps the shelf record's srcInfo in step with the saved meta.
	 */
	public static void updateSrcInfo(String bookId, String srcInfo) {
		DBReadRecord record = BookshelfManager.getInstance().findRecordById(bookId);
		// The record is written and saved only on a real change, so an empty or equal srcInfo
		// causes no save.
		if (record != null && !StringUtils.isEmpty(srcInfo) && !srcInfo.equals(record.getSrcInfo())) {
			record.setSrcInfo(srcInfo);
			record.save();
		}
	}

	/******************** 章节内容 ******************************/

	/**
	 * Loads one chapter's text from its site page: 0 ok, 1 no page, 8 invalid text.
	 */
	public static int fetchChapterContent(DBBookMeta bookMeta, String bookId, Book.ChapterMeta chapterMeta,
			Book.ChapterContent content) {
		int ret = PageParser.loadChapterContent(bookMeta, chapterMeta, content);
		// CONTENT_OK maps to 0, -3 maps to 1 and any other code maps to 8.
		if (ret == Book.ChapterContent.CONTENT_OK) {
			// The id and title come from the chapter meta, not from the loaded page.
			content.mCid = chapterMeta.id;
			content.mTitle = chapterMeta.title;
			// Ad trimming needs the book meta, so without one the text is kept as loaded.
			if (bookMeta != null) {
				PageParser.trimClearAd(bookMeta, chapterMeta, content);
			}
			return 0;
		}
		return ret == -3 ? 1 : 8;
	}

	/**
	 * Downloads a batch; chapters that fail go to retry. True when all came.
	 */
	public static boolean downloadChapters(DBBookMeta bookMeta, String srcInfo, Book.ChapterMeta[] chapters,
			ArrayList<Book.ChapterContent> contents, ArrayList<Book.ChapterMeta> retry) {
		// Chapters run in the array's order on the calling thread. contents receives only the
		// successes, in that order, and each failure lands in retry, whether it came as a code or
		// an exception.
		for (Book.ChapterMeta chapter : chapters) {
			try {
				Book.ChapterContent content = new Book.ChapterContent();
				if (fetchChapterContent(bookMeta, bookMeta == null ? null : bookMeta.getId(), chapter, content) == 0) {
					contents.add(content);
				} else {
					retry.add(chapter);
				}
			} catch (Exception e) {
				retry.add(chapter);
			}
		}
		// retry is the caller's list, so chapters already in it before the call also make this
		// false.
		return retry.isEmpty();
	}
}
