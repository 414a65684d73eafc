/*
 * Turns pages of web novel sites into chapter text, chapter lists and book metadata. Chapter text
 * comes from fetchChapterText. It picks a per-host content rule, directly or through a mobile-site
 * rewrite, or falls back to generic extraction, then uses the PageUrlBuilder from buildNextPageUrl
 * to follow numbered sub-pages and append up to six more pages. trimClearAd later learns text
 * repeated at the head and tail of a book's chapters and cuts it. updateBookFromUrl reads a
 * catalogue page into a ChapterListParser, resolving links with resolveUrl, and calls
 * parseBookMeta for name, author and cover when no valid metadata exists; bookIdHash keys the
 * result. The static rule maps are loaded from the config singletons when the class is
 * initialised, and parseLock guards only the ad-learning step.
 */
package com.utils.extract;

import com.zalratec.control.BookCacheManager;
import com.zalratec.modal.Book;
import com.zalratec.modal.CacheNodeHTML;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.utils.ChapterListParser;
import com.zalratec.utils.StringUtils;
import com.zalratec.utils.TextNormalizer;
import com.utils.DensityUtils;
import com.utils.config.ListRuleConfig;
import com.utils.config.RuleConfig;
import com.utils.config.WapRuleConfig;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import proto.ReaderConfig;

public final class PageParser {

	/**
	 * Content rules keyed by host name; fetchChapterText looks a page's host up here first and,
	 * when found, extracts with ContentExtractor.extractByRule before trying generic extraction.
	 */
	public static HashMap<String, ReaderConfig.Rule> contentRules = RuleConfig
			.getInstance().getHostRules();
	/**
	 * Mobile-site rules keyed by host: each pairs a regex over the URL path with a destination
	 * that begins with the host of a content rule, so a host without its own rule can be rewritten
	 * onto one that has a rule.
	 */
	public static HashMap<String, ReaderConfig.WapRule> wapRules = WapRuleConfig
			.getInstance().getHostRules();
	/**
	 * Catalogue rules keyed by host, used by updateBookFromUrl to parse chapter lists and by
	 * matchChapterTarget to turn a URL into a chapter target.
	 */
	public static HashMap<String, ReaderConfig.ListRule> listRules = ListRuleConfig
			.getInstance().getHostRules();
	/**
	 * Second set of catalogue rules, consulted by matchChapterTarget only when listRules has no
	 * entry for the host.
	 */
	public static HashMap<String, ReaderConfig.ListRule> listRulesAlt = ListRuleConfig
			.getInstance().getFallbackRules();

	/**
	 * Serialises the learning step of trimClearAd across all threads and all books, so the
	 * isClearAdInit check and the sample writes after it happen as one step.
	 */
	private static final ReentrantLock parseLock = new ReentrantLock();

	/**
	 * Matches one anchor: group 1 is a quoted href, group 2 an unquoted one ending at whitespace
	 * or the tag end, group 3 the link's inner HTML. updateBookFromUrl relies on this three-group
	 * layout.
	 */
	public static final Pattern linkPattern = Pattern
			.compile(
					"<a[^>]+?href\\s*+=\\s*+(?:[\"\']([^>]+?)[\"\']|([^\"\']+?)(?=[\\s>]))[^>]*?>([\\s\\S]+?)</\\s*a>",
					Pattern.CASE_INSENSITIVE);
	/**
	 * Matches an anchor whose plain text, with no nested tags, marks a first or second chapter,
	 * such as 第一章, 分节阅读1, chapter 1, 1、 or 001 followed by a CJK character. The href groups are
	 * laid out as in linkPattern, and the lookarounds keep longer numbers from matching as 1.
	 */
	public static final Pattern chapterLinkPattern = Pattern
			.compile(
					"<a[^>]+?href\\s*+=\\s*+(?:[\"\']([^>]+?)[\"\']|([^\"\']+?)(?=[\\s>]))[^>]*?>[^<]*?("
							+ "第[0\\s]*[一二1-2]\\s*[章节回]|"
							+ "分[节段]阅读[0\\s]*[一1](?![0-9十百])|"
							+ "chapter[0\\s]*1(?!\\d)|"
							+ "(?<![0-9十])[0\\s]*[一1]、|"
							+ "(?<!\\d)001\\s*[一-龥])[^<]*?</\\s*a>",
					Pattern.CASE_INSENSITIVE);
	/**
	 * Matches an anchor whose text contains a read-now or contents phrase such as 目录 or 全部章节;
	 * group 1 is the href, quoted or not. Unlike the two patterns above, it is case-sensitive.
	 */
	public static final Pattern catalogLinkPattern = Pattern
			.compile("<a[^>]+?href\\s*+=\\s*+[\"\']?([^\"\']+?)[\"\'\\s][^>]*?>((?!a>).)*?(点击阅读|目录|全部章节|在线阅读|立即阅读).*?</\\s*a>");

	/**
	 * Everything except ASCII letters, digits and CJK unified ideographs; removing these gives the
	 * normalised form that bookIdHash and normalizeKey compare.
	 */
	private static final Pattern nonWordPattern = Pattern
			.compile("[^0-9a-zA-Z一-龥]");
	/**
	 * Strips tags built only from the listed characters; a tag holding any other character, such
	 * as a CJK attribute value, is left in place.
	 */
	private static final Pattern tagPattern = Pattern
			.compile("<[a-zA-Z/!\\s\t0-9=\"\\-:()&?_;.#%]*?>");
	/**
	 * First run of title-like text: letters, CJK, common punctuation, or a number followed by a
	 * counting unit such as 年 or 岁. A bare number without a unit ends the run, so
	 * stripTrailingSiteName treats it as the start of the remainder.
	 */
	private static final Pattern titleTextPattern = Pattern
			.compile("(([a-zA-Z一-龥,，\\!！\\.。\\?？\\:：“”‘’\"\'《》、…]|[0-9]+[年月天日时分秒个包袋只条间团本面桶张块双次名线重成步位行层方枚根台把桌门扇颗粒生世人代份种岁号])+)");
	/**
	 * Finds the word between a separator character and a listing suffix such as 最新章节, 无弹窗, txt下载
	 * or a closing 》; group 1 is that word. extractTitleCandidate prefixes a space so a title at
	 * the very start still has a separator.
	 */
	private static final Pattern titleSuffixPattern = Pattern
			.compile("[\\s-_,《]([^\\s-_,《]+?)[\\s-]*(最新章节|全文阅读|全文免费|全本阅读|无弹窗|txt下载|TXT下载|在线阅读|章节列表|》)");
	/**
	 * Same idea for raw HTML. The separators also include ';', a double quote and '>', so a title
	 * right after a tag or an attribute quote is caught; extractCatalogTitle uses it as the last
	 * name fallback.
	 */
	private static final Pattern titleSuffixPattern2 = Pattern
			.compile("[\\s-_,;\">]([^\\s-_,;\">]+?)(最新章节|全文阅读|全本阅读|无弹窗|小说在线|txt下载|TXT下载|在线阅读|章节列表)");
	/**
	 * Any complete tag; extractAuthor replaces these with spaces so the words on either side stay
	 * apart.
	 */
	private static final Pattern anyTagPattern = Pattern.compile("<[^<>]+>");
	/**
	 * A tag opened at the end of the text but cut off before its '>', as left when extractAuthor's
	 * 120-character capture ends mid-tag.
	 */
	private static final Pattern unclosedTagPattern = Pattern
			.compile("<[^<>]+$");
	/**
	 * Site and listing words; an author read from the author meta tag is dropped when it contains
	 * any of them.
	 */
	private static final Pattern noisePattern = Pattern
			.compile("小说|看书|中文|文学|读书|章节|下载|弹窗|弹框|列表|删节|详情|简介|首发|授权|转载|www\\.|[网读阁著]");
	/**
	 * Matches 作…者 with up to 30 non-CJK characters between (markup or spaces), but not when it is
	 * followed by phrases such as 个人 or 所有 that mark prose rather than a byline. Group 1 is the
	 * next 1 to 120 characters, tags included.
	 */
	private static final Pattern authorPattern = Pattern
			.compile("作[^一-龥]{0,30}?者(?!个人|所有|所写|创作|所著|所创|本人|您的|中心|进行|新书|的)[:：]?([\\s\\S]{1,120})");
	/**
	 * First word of up to 16 ASCII letters, digits or CJK characters.
	 */
	private static final Pattern wordPattern = Pattern
			.compile("([0-9a-zA-Z一-龥]{1,16})");
	/**
	 * Keeps the shortest leading part that contains a CJK character. It ends before a comma, a
	 * full stop or a phrase such as 所写 or 原创, or at the end of the text.
	 */
	private static final Pattern authorTailPattern = Pattern
			.compile("(.*?[一-龥].*?)(?:，|,|。|所有|所写|创作|所著|所创|原创|写的|的个|个人|能够|的观|的作|的小|$)");
	/**
	 * Named HTML entities such as &nbsp;; numeric entities are not matched.
	 */
	private static final Pattern entityPattern = Pattern.compile("&[a-zA-Z]*?;");

	/**
	 * Finds the longest run of characters shared by a and b with a one-row dynamic programme: c[j]
	 * is the length of the common run ending at a[j] and the current b[i]. j runs downward so c[j
	 * - 1] still holds the previous row's value when c[j] is computed. The result is the
	 * first-found longest run if its length is 11 to 79, and otherwise null; a 12-character shared
	 * line is returned, while a 10-character one gives null.
	 */
	private static String longestCommonSubstring(char[] a, char[] b) {
		int aLen = a.length;
		int bLen = b.length;
		int maxLen = aLen > bLen ? aLen : bLen;
		int[] max = new int[maxLen];
		int[] maxIndex = new int[maxLen];
		int[] c = new int[maxLen];
		int i, j;
		for (i = 0; i < bLen; i++) {
			for (j = aLen - 1; j >= 0; j--) {
				if (b[i] == a[j]) {
					// At the first row or column there is no diagonal predecessor, so a match
					// starts a run of length 1.
					if ((i == 0) || (j == 0))
						c[j] = 1;
					else
						c[j] = c[j - 1] + 1;
				} else {
					c[j] = 0;
				}
				// A longer run replaces the record and resets every tie slot, so slots beyond 0
				// only ever hold runs as long as max[0].
				if (c[j] > max[0]) {
					max[0] = c[j];
					maxIndex[0] = j;
					for (int k = 1; k < maxLen; k++) {
						max[k] = 0;
						maxIndex[k] = 0;
					}
				} else if (c[j] == max[0]) {
					// A tie with the current best goes into the first empty slot; once every slot
					// is used, further ties are dropped.
					for (int k = 1; k < maxLen; k++) {
						if (max[k] == 0) {
							max[k] = c[j];
							maxIndex[k] = j;
							break;
						}
					}
				}
			}
		}
		// Every non-zero slot equals max[0], so in effect this returns the run recorded in slot 0
		// when its length lies strictly between 10 and 80.
		for (i = 0; i < maxLen; i++) {
			if (max[i] > 10 && max[i] < 80) {
				StringBuffer ts = new StringBuffer();
				// maxIndex marks the last character of the run in a, so the run starts length - 1
				// positions earlier; an end of 20 with length 12 copies a[9..20].
				for (j = maxIndex[i] - max[i] + 1; j <= maxIndex[i]; j++) {
					ts.append(a[j]);
				}
				return ts.toString();
			}
		}
		return null;
	}

	/**
	 * Learns, then removes, text that a site repeats at the start and end of a book's chapters.
	 * Learning uses three qualifying chapters (cidx not "0", over 600 characters). The first two
	 * each store their first and last 300 characters as a sample, and the third compares the two
	 * samples head-to-head and tail-to-tail with longestCommonSubstring. A shared run becomes a
	 * marker only if it also lies in the third chapter's head or tail. After that, each call cuts
	 * one occurrence of each marker from the chapter.
	 */
	public static final void trimClearAd(DBBookMeta bookMeta,
			Book.ChapterMeta chapterMeta, Book.ChapterContent chapterContent) {
		if (!bookMeta.isClearAdInit()) {
			// Requiring over 600 characters keeps the 300-character head and tail samples from
			// overlapping.
			if (!"0".equals(chapterMeta.cidx) && chapterContent.mContent.length() > 600) {
				parseLock.lock();
				try {
					// Checked again under the lock so two threads that passed the first check do
					// not both store a sample or both compute the markers.
					if (!bookMeta.isClearAdInit()) {
						if (StringUtils.isEmpty(bookMeta.getClearAdBegin())) {
							// First sample: head plus tail, 600 characters in all. The code below
							// splits each sample back at 300 and relies on this length.
							bookMeta.setClearAdBegin(chapterContent.mContent
									.substring(0, 300)
									+  chapterContent.mContent
											.substring(
													chapterContent.mContent
															.length() - 300,
													chapterContent.mContent
															.length()));
						} else if (StringUtils.isEmpty(bookMeta.getClearAdEnd())) {
							// Second sample, taken from a later qualifying chapter in the same
							// 600-character layout.
							bookMeta.setClearAdEnd(chapterContent.mContent
									.substring(0, 300)
									+  chapterContent.mContent
											.substring(
													chapterContent.mContent
															.length() - 300,
													chapterContent.mContent
															.length()));
						} else {
							String adBegin = bookMeta.getClearAdBegin();
							String adEnd = bookMeta.getClearAdEnd();
							String part1 = adBegin.substring(0, 300);
							String part2 = adEnd.substring(0, 300);
							String sub1 = longestCommonSubstring(
									part1.toCharArray(), part2.toCharArray());
							part1 = adBegin.substring(
									adBegin.length() - 300, adBegin.length());
							part2 = adEnd.substring(adEnd.length() - 300,
									adEnd.length());
							String sub2 = longestCommonSubstring(
									part1.toCharArray(), part2.toCharArray());

							// Learning is finished from here whatever is found. Flags and samples
							// are reset before any marker is stored, so a book with no shared text
							// ends with clearAdNeed false and is not sampled again until
							// resetClearAdState.
							bookMeta.setClearAdInit(true);
							bookMeta.setClearAdNeed(false);
							bookMeta.setClearAdBegin("");
							bookMeta.setClearAdEnd("");
							if (!StringUtils.isEmpty(sub1)) {
								// A newline in the first three characters of the run is cut off
								// with everything before it, so the marker starts at a line;
								// "\r\nABC" becomes "ABC".
								int index = sub1.lastIndexOf('\n', 2);
								if (index != -1) {
									sub1 = sub1.substring(index+1,
											sub1.length());
								}
								// lastIndexOf with 300 as its start finds an occurrence beginning
								// within the first 301 characters of the third chapter.
								index = chapterContent.mContent.lastIndexOf(
										sub1, 300);
								if (index != -1) {
									bookMeta.setClearAdNeed(true);
									bookMeta.setClearAdBegin(sub1);
								}
							}
							if (!StringUtils.isEmpty(sub2)) {
								int index = sub2.lastIndexOf('\n', 2);
								if (index != -1) {
									sub2 = sub2.substring(index+1,
											sub2.length());
								}
								// indexOf from length - 300 finds an occurrence that begins in the
								// chapter's last 300 characters.
								index = chapterContent.mContent.indexOf(sub2,
										chapterContent.mContent.length() - 300);
								if (index != -1) {
									bookMeta.setClearAdNeed(true);
									bookMeta.setClearAdEnd(sub2);
								}
							}
							// Saving persists the learned markers, or the finding that none are
							// needed, for later chapters.
							BookCacheManager.getInstance().saveBookMeta(
									bookMeta.getId(), bookMeta);
						}
					}
				} catch (Exception e) {
				} finally {
					// Any exception during learning is swallowed, and the unlock in finally runs
					// either way.
					parseLock.unlock();
				}
			}
		} else if (bookMeta.isClearAdNeed()) {
			// Applied state: the same head and tail windows used while learning bound where a
			// marker may be cut.
			if (!StringUtils.isEmpty(bookMeta.getClearAdBegin())) {
				int index = chapterContent.mContent.lastIndexOf(
						bookMeta.getClearAdBegin(), 300);
				if (index != -1) {
					// Only the occurrence found is removed; a second copy in the same window
					// stays.
					chapterContent.mContent = chapterContent.mContent.substring(
							0, index)
							+ chapterContent.mContent.substring(index
									+ bookMeta.getClearAdBegin().length(),
									chapterContent.mContent.length());

				}
			}
			if (!StringUtils.isEmpty(bookMeta.getClearAdEnd())) {
				// The length is taken after any head cut, so the tail window is measured on the
				// shortened text.
				int length = chapterContent.mContent.length();
				int index = chapterContent.mContent.indexOf(
						bookMeta.getClearAdEnd(), length - 300);
				if (index != -1) {
					chapterContent.mContent = chapterContent.mContent.substring(
							0, index)
							+ chapterContent.mContent.substring(index
									+ bookMeta.getClearAdEnd().length(), length);

				}
			}
		}
	}

  /**
   * Returns the metadata to the unlearned state so trimClearAd starts sampling again. This method
   * does not save the metadata.
   */
  public static final void resetClearAdState(DBBookMeta bookMeta) {
    bookMeta.setClearAdInit(false);
    bookMeta.setClearAdNeed(false);
    bookMeta.setClearAdBegin("");
    bookMeta.setClearAdEnd("");
  }

	/**
	 * Fetches a chapter's text and stores it, with the chapter id, in content. Returns -3 and
	 * leaves content untouched when cMeta is null or no text could be fetched; otherwise returns
	 * the validity code content.getContentValid gives for the new text.
	 */
	public static int loadChapterContent(DBBookMeta meta,
			Book.ChapterMeta cMeta, Book.ChapterContent content) {
		int ret = -3;
		if (cMeta != null) {
			String text = fetchChapterText(cMeta.url, cMeta.title);
			if (text != null) {
				content.mCid = cMeta.id;
				content.mContent = text;
				ret = content.getContentValid();
			}
		}
		return ret;
	}

	/**
	 * Fetches one chapter's text and follows numbered sub-pages. The URL's host selects a content
	 * rule, directly or through a mobile rewrite. The first page is extracted by rule or
	 * generically, and buildNextPageUrl decides whether the chapter is split. Pages 2 to 7 are
	 * then chained, each URL found in the previous page's HTML, and their text is appended in
	 * order. A failed fetch of pages 2 to 6 makes the whole result null, while a page whose
	 * extraction yields null stops the chain with the text gathered so far.
	 */
	public static String fetchChapterText(String url, String pageTitle) {
		String nContent = null;
		URL urlObj;
		try {
			urlObj = new URL(url);
		} catch (Exception e) {
			return nContent;
		}

		ReaderConfig.Rule rule = contentRules.get(urlObj.getHost());
		if (rule == null) {
			ReaderConfig.WapRule wapRule = wapRules.get(urlObj.getHost());
			// The mobile host has no rule of its own; its destination template starts with a host
			// that may have one.
			if (wapRule != null) {
				String nUrl = wapRule.getDestPattern();
				// index > 0 requires a host before the first '/', so a destination starting with
				// '/' is ignored.
				int index = nUrl.indexOf('/');
				if (index > 0) {
					rule = contentRules.get(nUrl.substring(0, index));
					if (rule != null) {
						try {
							// replaceFirst runs the rule's pattern over the path and query, and
							// the destination may use group references. Path /12/345.html, pattern
							// ^/(\d+)/(\d+)\.html and destination h/book/$1/$2.html give
							// h/book/12/345.html, which is then prefixed with the original
							// protocol.
							nUrl = urlObj.getFile().replaceFirst(
									wapRule.getPattern(), nUrl);
							// If the pattern did not match, the path comes back unchanged and
							// still starts with '/'. The rewrite is then abandoned and the
							// original URL is fetched without a rule.
							if (nUrl.length() != 0 && nUrl.charAt(0) != '/') {
								url = urlObj.getProtocol() + "://" + nUrl;
							} else {
								rule = null;
							}
						} catch (Exception e) {
							rule = null;
						}
					}
				}
			}
		}

		// The possibly rewritten URL is fetched, and it is also the base for finding sub-pages.
		String content = PageFetcher.fetch(url);
		if (content != null) {
			if (rule == null) {
				// Without a rule, generic text under 380 characters counts as a failure.
				nContent = ContentExtractor.extractContent(content, pageTitle, url);
				if (nContent == null || nContent.length() < 380)
					return null;
			} else {
				nContent  = ContentExtractor.extractByRule(rule, content,
						pageTitle);
				// A rule result under 30 characters counts as a miss and falls back to generic
				// extraction with the stricter 380 limit.
				if (nContent == null || nContent .length() < 30) {
					nContent  = ContentExtractor.extractContent(content, pageTitle, url);
					if (nContent == null || nContent.length() < 380)
						return null;
					// Clearing the rule makes every later page use generic extraction as well, the
					// same way the first page succeeded.
					rule = null;
				}
			}
			String mUrl = url;
			// Sub-pages are looked up from the first page's HTML; null means the chapter is a
			// single page.
			PageUrlBuilder pageUrlBuilder = buildNextPageUrl(mUrl, content);
			if (pageUrlBuilder != null) {
				String nextPageContent = PageFetcher.fetch(pageUrlBuilder.nextUrl);
				if (nextPageContent == null) {
					// A sub-page that cannot be fetched discards all text, not just that page.
					nContent = null;
				} else {
					String page2Text = extractWithRule(nextPageContent, rule,
							pageTitle, pageUrlBuilder.nextUrl);
					// An extraction failure on a sub-page ends the chain but keeps the text so
					// far.
					if (page2Text == null) {
					} else {
						nContent = nContent + page2Text;
						// Page 3 is sought in page 2's HTML, and each later step likewise reads
						// the page just fetched.
						String page3Url = pageUrlBuilder.findNextPage(mUrl,
								nextPageContent);
						if (page3Url != null) {
							String page3Content = PageFetcher.fetch(page3Url);
							if (page3Content == null) {
								nContent = null;
							} else {
								String page3Text = extractWithRule(page3Content, rule,
										pageTitle, page3Url);
								if (page3Text == null) {
								} else {
									nContent = nContent + page3Text;
									String page4Url = pageUrlBuilder
											.findNextPageAlt(mUrl, page3Content);
									if (page4Url != null) {
										String page4Content = PageFetcher.fetch(page4Url);
										if (page4Content == null) {
											nContent = null;
										} else {
											String page4Text = extractWithRule(
													page4Content, rule, pageTitle, page4Url);
											if (page4Text == null) {
											} else {
												nContent = nContent + page4Text;
												String page5Url = pageUrlBuilder
														.findNextPageAlt2(mUrl,
																page4Content);
												if (page5Url != null) {
													String page5Content = PageFetcher
															.fetch(page5Url);
													if (page5Content == null) {
														nContent = null;
													} else {
														String page5Text = extractWithRule(
																page5Content, rule,
																pageTitle, page5Url);
														if (page5Text == null) {
														} else {
															nContent = nContent
																	+ page5Text;
															String page6Url = pageUrlBuilder
																	.findNextPageAlt3(
																			mUrl,
																			page5Content);
															if (page6Url != null) {
																String page6Content = PageFetcher
																		.fetch(page6Url);
																if (page6Content == null) {
																	nContent = null;
																} else {
																	String page6Text = extractWithRule(
																			page6Content,
																			rule,
																			pageTitle,
																			page6Url);
																	if (page6Text == null) {
																	} else {
																		nContent = nContent
																				+ page6Text;
																		String page7Url = pageUrlBuilder
																				.findNextPageAlt4(
																						mUrl,
																						page6Content);
																		if (page7Url != null) {
																			// The seventh page is the last one followed; a
																			// failed fetch or empty extraction here leaves the
																			// text of six pages.
																			String page7Text = extractFromPage(
																					rule,
																					pageTitle,
																					page7Url);
																			if (page7Text != null) {
																				nContent = nContent
																						+ page7Text;
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return nContent;
	}

  /**
   * Fetches chapter text, stopping as soon as {@code state.cancelled} is set.
   */
  public static String fetchChapterTextFiltered(ChapterLoader.Task state, String url, String pageTitle) {
    // Follows the same steps as fetchChapterText, checking state.cancelled between steps, so a
    // fetch already under way runs to completion. Failed sub-page fetches and cancellations return
    // null. A cancellation seen right after a sub-page's extraction, however, returns the text
    // gathered before that page.
    String nContent = null;
    URL urlObj;
    try {
      urlObj = new URL(url);
    } catch (Exception e) {
      return null;
    }

    ReaderConfig.Rule rule = contentRules.get(urlObj.getHost());
    if (rule == null) {
      ReaderConfig.WapRule wapRule = wapRules.get(urlObj.getHost());
      if (wapRule != null) {
        String nUrl = wapRule.getDestPattern();
        int index = nUrl.indexOf('/');
        if (index > 0) {
          rule = contentRules.get(nUrl.substring(0, index));
          if (rule != null) {
            try {
              nUrl = urlObj.getFile().replaceFirst(wapRule.getPattern(), nUrl);
              if (nUrl.length() != 0 && nUrl.charAt(0) != '/') {
                url = urlObj.getProtocol() + "://" + nUrl;
              } else {
                rule = null;
              }
            } catch (Exception e) {
              rule = null;
            }
          }
        }
      }
    }
    if (state.cancelled) return null;

    String content = PageFetcher.fetch(url);
    if (content == null || state.cancelled) return null;
    if (rule == null) {
      nContent = ContentExtractor.extractContent(content, pageTitle, url);
      if (nContent == null || nContent.length() < 380)
        return null;
    } else {
      nContent = ContentExtractor.extractByRule(rule, content, pageTitle);
      // When cancelled, the generic fallback is skipped, and the next check then returns null.
      if ((nContent == null || nContent.length() < 30) && !state.cancelled) {
        nContent = ContentExtractor.extractContent(content, pageTitle, url);
        if (nContent == null || nContent.length() < 380)
          return null;
        rule = null;
      }
    }
    if (state.cancelled) return null;

    // Same page chaining as fetchChapterText, written as early returns instead of nesting.
    PageUrlBuilder pageUrlBuilder = buildNextPageUrl(url, content);
    if (pageUrlBuilder != null) {
      String nextPageContent = PageFetcher.fetch(pageUrlBuilder.nextUrl);
      if (nextPageContent == null || state.cancelled) return null;
      String page2Text = extractWithRule(nextPageContent, rule, pageTitle, pageUrlBuilder.nextUrl);
      if (page2Text == null || state.cancelled) return nContent;
      nContent = nContent + page2Text;
      String page3Url = pageUrlBuilder.findNextPage(url, nextPageContent);
      if (page3Url != null) {
        String page3Content = PageFetcher.fetch(page3Url);
        if (page3Content == null || state.cancelled) return null;
        String page3Text = extractWithRule(page3Content, rule, pageTitle, page3Url);
        if (page3Text == null || state.cancelled) return nContent;
        nContent = nContent + page3Text;
        String page4Url = pageUrlBuilder.findNextPageAlt(url, page3Content);
        if (page4Url != null) {
          String page4Content = PageFetcher.fetch(page4Url);
          if (page4Content == null || state.cancelled) return null;
          String page4Text = extractWithRule(page4Content, rule, pageTitle, page4Url);
          if (page4Text == null || state.cancelled) return nContent;
          nContent = nContent + page4Text;
          String page5Url = pageUrlBuilder.findNextPageAlt2(url, page4Content);
          if (page5Url != null) {
            String page5Content = PageFetcher.fetch(page5Url);
            if (page5Content == null || state.cancelled) return null;
            String page5Text = extractWithRule(page5Content, rule, pageTitle, page5Url);
            if (page5Text == null || state.cancelled) return nContent;
            nContent = nContent + page5Text;
            String page6Url = pageUrlBuilder.findNextPageAlt3(url, page5Content);
            if (page6Url != null) {
              String page6Content = PageFetcher.fetch(page6Url);
              if (page6Content == null || state.cancelled) return null;
              String page6Text = extractWithRule(page6Content, rule, pageTitle, page6Url);
              if (page6Text == null || state.cancelled) return nContent;
              nContent = nContent + page6Text;
              String page7Url = pageUrlBuilder.findNextPageAlt4(url, page6Content);
              if (page7Url != null) {
                String page7Text = extractFromPage(rule, pageTitle, page7Url);
                if (page7Text != null) {
                  nContent = nContent + page7Text;
                }
              }
            }
          }
        }
      }
    }
  	return nContent;
  }

	/**
	 * Extracts a sub-page's text with the rule or generically. Unlike the first page, no length
	 * threshold applies, and a rule falls back to generic extraction only on null, so a short rule
	 * result is accepted.
	 */
	private static String extractWithRule(String content,
			ReaderConfig.Rule rule, String pageTitle, String url) {
		String chapterContent;
		if (rule == null)
			chapterContent = ContentExtractor.extractContent(content, pageTitle,
					url);
		else {
			chapterContent = ContentExtractor.extractByRule(rule, content, pageTitle);
			if (chapterContent == null)
				chapterContent = ContentExtractor.extractContent(content, pageTitle,
						url);
		}
		return chapterContent;
	}

	/**
	 * Fetches and extracts in one step for the last page of the chain; null when the fetch fails
	 * or extraction yields nothing.
	 */
	private static String extractFromPage(ReaderConfig.Rule rule,
			String pageTitle, String url) {
		String content = PageFetcher.fetch(url);
		if (content == null) {
			return null;
		}
		return extractWithRule(content, rule, pageTitle, url);
	}

	/**
	 * Reads the chapter list at url and merges it into updateInfo. It returns 0 when chapters were
	 * merged, or when the page was cut after the last known chapter and nothing further was found.
	 * It returns 1 when the page could not be fetched but a catalogue rule exists, 2 for a URL
	 * without a host, and 8 for every other failure, exceptions included. The catalogue rule comes
	 * from listRules or is inferred by buildListRule from a chapter URL. Links go into a
	 * ChapterListParser, whose result is merged with existing or page-parsed metadata.
	 */
	public static int updateBookFromUrl(Book.BookInfo updateInfo, String url,
			String name, int type, String siteName, String key) {
		String host = DensityUtils.getHost(url);
		// invalid url
		if (host == null) {
			return 2;
		}
		boolean removeHead = false;
		boolean merged = false;
		String baseUrl = url;
		try {
			Book.ChapterMeta chapterMeta = updateInfo.mChapterList.lastChapter();
			ReaderConfig.ListRule listRule = listRules.get(host);
			// Without a configured rule, a last chapter on the same host supplies a URL shape from
			// which one is inferred.
			if (listRule == null && chapterMeta != null && host.equals(chapterMeta.getHost())) {
				listRule = buildListRule(host, chapterMeta.url);
			}
			// fetch url content
			CacheNodeHTML nodeHTML = WebTranscoder.getInstance().getPage(url);
			if (nodeHTML == null) {
				// A failed fetch gives 1 only when a rule exists; without one it is 8.
				return listRule == null ? 8 : 1;
			}
			if (listRule == null) {
				// A chapterurl carried by the cached node gives a chapter URL to infer the rule
				// from.
				if (nodeHTML.chapterurl != null) {
					listRule = buildListRule(host, nodeHTML.chapterurl);
				} else {
					// origin url could be a chapter page, follow its first chapter link
					ChapterLink chapterLink = findChapterLink(nodeHTML.data, url);
					if (chapterLink == null) {
						return 8;
					}
					// ChapterLink is built with the chapter URL in url, the page URL in title and
					// the page HTML in baseUrl. That is why title becomes the base URL and baseUrl
					// becomes the HTML here; a followed catalogue page gets its own node, so the
					// cached page of url keeps its own HTML.
					listRule = buildListRule(host, chapterLink.url);
					baseUrl = chapterLink.title;
					CacheNodeHTML catalogNode = new CacheNodeHTML(chapterLink.baseUrl);
					catalogNode.fromcurl = nodeHTML.fromcurl;
					nodeHTML = catalogNode;
				}
				// buildListRule returns null for a chapter path without digits, which ends here
				// with 8.
				if (listRule == null) {
					return 8;
				}
			}
			// get title->(cid/chapterurl) mapping
			boolean keyIsLastChapter = false;
			String html = nodeHTML.data;
			String fromUrl = null;
			// Without a key, a negative type passes the node's fromcurl to the parser.
			if (StringUtils.isEmpty(key)) {
				if (type < 0) {
					fromUrl = nodeHTML.fromcurl;
				}
			} else if (chapterMeta != null && !StringUtils.isEmpty(chapterMeta.cidx)
					&& chapterMeta.cidx.equals(key)) {
				// A key equal to the last chapter's cidx sets keyIsLastChapter for the parser and,
				// on a list that needs no sorting, allows cutting the page below.
				keyIsLastChapter = true;
				if (!updateInfo.mChapterList.isNeedSort()) {
					// cut the page right after the link of the last known chapter
					String lastKey = lastPathSegment(chapterMeta.url);
					if (!StringUtils.isEmpty(lastKey)) {
						int index = html.length();
						// Up to six occurrences are tried, from the end of the page backwards. One
						// counts only when bounded like an attribute value: preceded by '/', a
						// quote, '=' or whitespace and followed by a quote or whitespace. This
						// keeps 1456.html from matching 456.html.
						for (int i = 0; i < 6; i++) {
							// Decrementing before each search moves past the occurrence just
							// rejected.
							index--;
							index = html.lastIndexOf(lastKey, index);
							if (index == -1) {
								break;
							}
							char ch1 = html.charAt(index - 1);
							char ch2 = html.charAt(lastKey.length() + index);
							if ((ch1 == '/' || ch1 == '\"' || ch1 == '\'' || ch1 == '\n' || ch1 == ' '
									|| ch1 == '　' || ch1 == '=')
									&& (ch2 == '\"' || ch2 == '\'' || ch2 == '\n' || ch2 == ' '
									|| ch2 == '　')) {
								removeHead = true;
								// The page is cut after the closing delimiter, so only links after
								// the last known chapter remain. removeHead then changes how
								// excluded nodes, empty results and the cached page are handled.
								html = html.substring(lastKey.length() + index + 1, html.length());
								break;
							}
						}
					}
				}
			}
			// An uncut page is limited to its body. index + 5 skips "<body" and leaves the rest of
			// that tag, and a missing </body> keeps everything after it.
			if (!removeHead) {
				int index = html.indexOf("<body");
				if (index >= 0) {
					html = html.substring(index + 5, html.length());
					index = html.indexOf("</body>");
					if (index >= 0) {
						html = html.substring(0, index);
					}
				}
			}
			// remove excluded nodes from html
			for (ReaderConfig.ListMatchParam node : listRule.getExList()) {
				if (removeHead && !node.getIsexall()) {
					continue;
				}
				ReaderConfig.MatchParam param = node.getEx();
				// Each exclusion is applied as a regex or as plain text according to isreg.
				if (param.getIsreg()) {
					html = ContentExtractor.removeRegexMatches(html, param.getMatch(), param.getCount());
				} else {
					html = ContentExtractor.removeFirstOccurrences(html, param.getMatch(), param.getCount());
				}
			}
			// HTML comments are removed so links inside them are not read as chapters.
			html = ContentExtractor.removeDelimited(html, "<!--", "-->", 3200);
			Matcher acMatcher = null;
			// The rule's own chapter regex is used only if it matches at least once in this page;
			// otherwise the generic linkPattern is tried.
			if (!StringUtils.isEmpty(listRule.getChapter())) {
				acMatcher = Pattern.compile(listRule.getChapter()).matcher(html);
				if (!acMatcher.find()) {
					acMatcher = null;
				}
			}
			if (acMatcher == null) {
				acMatcher = linkPattern.matcher(html);
				if (!acMatcher.find()) {
					// With no links at all, a cut page reports 0 and an uncut page 8.
					return removeHead ? 0 : 8;
				}
			}
			ChapterListParser chapterParser = new ChapterListParser(type, siteName, fromUrl, removeHead,
					chapterMeta, listRule.getDestChapter(), keyIsLastChapter,
					updateInfo.mChapterList.isNeedSort());
			// When hasCustomPattern is false, the method ends with 8 before any link is read.
			if (!chapterParser.hasCustomPattern()) {
				return 8;
			}
			int count = 0;
			String href = null;
			String title = null;
			do {
				// Three group layouts are accepted: linkPattern's (quoted or unquoted href, then
				// text), a rule regex with href and text, and a rule regex with two alternative
				// href/text pairs.
				if (acMatcher.groupCount() == 3) {
					href = acMatcher.group(1);
					title = acMatcher.group(3);
					if (href == null) {
						href = acMatcher.group(2);
					} else if (href.indexOf('\r') != -1 || href.indexOf('\n') != -1
							|| href.indexOf('\t') != -1) {
						// Line breaks and tabs inside a quoted href are dropped before resolving.
						href = href.replace("\r", "").replace("\n", "").replace("\t", "");
					}
				} else if (acMatcher.groupCount() == 2) {
					href = acMatcher.group(1);
					title = acMatcher.group(2);
				} else if (acMatcher.groupCount() == 4) {
					href = acMatcher.group(1);
					title = acMatcher.group(2);
					if (href == null || title == null) {
						href = acMatcher.group(3);
						title = acMatcher.group(4);
					}
				}
				if (!StringUtils.isEmpty(href) && !StringUtils.isEmpty(title)) {
					// Relative links resolve against baseUrl, which is the catalogue page URL when
					// one was followed.
					href = resolveUrl(baseUrl, href.trim());
					// Only links matching the parser's chapter pattern are added.
					if (href != null && chapterParser.matchesCustomPattern(href)) {
						chapterParser.addChapter(href, title);
					}
				}
				count++;
			} while (acMatcher.find()
					&& count < chapterParser.addedCount + chapterParser.addedCount / 10 + 100);
			// Pending chapters are merged; a failed merge is reported like an empty page.
			if (!chapterParser.mergePendingChapters()) {
				return removeHead ? 0 : 8;
			}
			Book.BookInfo newBookInfo = new Book.BookInfo();
			newBookInfo.mBookMeta = updateInfo.mBookMeta;
			// Valid existing metadata is reused, so the page is not parsed for name, author or
			// cover.
			if (newBookInfo.mBookMeta != null && newBookInfo.mBookMeta.isValid()) {
				chapterParser.fillChapterList(newBookInfo.mChapterList, baseUrl, name);
				chapterParser.updateBookMeta(newBookInfo.mBookMeta, newBookInfo.mChapterList, baseUrl, name,
						keyIsLastChapter);
				updateInfo.mergeFromNewest(newBookInfo);
				merged = true;
				return 0;
			}
			// parse book info from the chapter list page
			newBookInfo.mBookMeta = parseBookMeta(listRule, baseUrl, nodeHTML.data, null);
			if (newBookInfo.mBookMeta != null) {
				chapterParser.fillChapterList(newBookInfo.mChapterList, baseUrl, name);
				chapterParser.updateBookMeta(newBookInfo.mBookMeta, newBookInfo.mChapterList, baseUrl, name,
						keyIsLastChapter);
				updateInfo.mergeFromNewest(newBookInfo);
				merged = true;
				return 0;
			}
			return 8;
		} catch (Exception e) {
			return 8;
		} finally {
			// the cached page is kept after a merge or when it was cut at the last chapter
			if (!removeHead && !merged) {
				// The cached page is evicted unless it was merged or cut at the last chapter.
				WebTranscoder.getInstance().remove(url);
			}
		}
	}

	/**
	 * Infers a catalogue rule whose chapter pattern is the URL path with every digit run replaced
	 * by \d+. The '/' search starts at index 10 to skip the scheme's slashes, so a path
	 * /12/345.html yields the pattern /\d+/\d+.html. Returns null when there is no path or the
	 * path has no digits.
	 */
	private static ReaderConfig.ListRule buildListRule(String host, String url) {
		ReaderConfig.ListRule listRule = null;
		int index = url.indexOf('/', 10);
		if (index != -1) {
			String pStr = url.substring(index, url.length());
			pStr = pStr.replaceAll("\\d+", "\\\\d+");
			if (pStr.indexOf("d+") != -1) {
				listRule = ReaderConfig.ListRule.newBuilder().setHost(host)
						.setDestChapter(pStr).build();
			}
		}
		return listRule;
	}

	/**
	 * Finds the first link to a first or second chapter in content. If there is none, a catalogue
	 * link is followed once, provided it resolves to a different URL, and the catalogue page is
	 * searched instead. That page then becomes the page URL and HTML returned. The result holds
	 * the resolved chapter URL, the page URL and the page HTML, in that constructor order; it is
	 * null when nothing is found or the link does not resolve.
	 */
	public static ChapterLink findChapterLink(String content, String url) {
		ChapterLink ret = null;
		Matcher acMatcher = chapterLinkPattern.matcher(content);
		if (!acMatcher.find()) {
			acMatcher = catalogLinkPattern.matcher(content);
			if (!acMatcher.find()) {
				return ret;
			}
			String catalogUrl = resolveUrl(url, acMatcher.group(1));
			if (catalogUrl == null || catalogUrl.equals(url)) {
				return ret;
			}
			content = PageFetcher.fetch(catalogUrl);
			if (StringUtils.isEmpty(content)) {
				return ret;
			}
			acMatcher = chapterLinkPattern.matcher(content);
			if (!acMatcher.find()) {
				return ret;
			}
			url = catalogUrl;
		}
		ChapterLink result;
		String tmpStr = acMatcher.group(1);
		if (tmpStr == null) {
			tmpStr = acMatcher.group(2);
		} else if (tmpStr.indexOf('\r') != -1 || tmpStr.indexOf('\n') != -1
				|| tmpStr.indexOf('\t') != -1) {
			tmpStr = tmpStr.replace("\r", "");
			tmpStr = tmpStr.replace("\n", "");
			tmpStr = tmpStr.replace("\t", "");
		}
		tmpStr = resolveUrl(url, tmpStr);
		if (tmpStr == null) {
			result = null;
		} else {
			result = new ChapterLink(tmpStr, url, content);
		}
		return result;
	}

  /**
   * Maps a URL or text str on host to a ChapterTarget through the host's catalogue rule. The
   * rule's patterns are tried in order, and the first whose idreg finds a match supplies the id
   * (group 1) and whether it is a chapter pattern. The rule's dest template is then filled with
   * the id and made absolute. Returns null for a null host, no rule, no id, an empty or unresolved
   * template, or a relative template not starting with '/'.
   */
  public static ChapterTarget matchChapterTarget(String host, String str, boolean matchedText) {
    ChapterTarget result;
    if (host == null) {
      result = null;
    } else {
      ReaderConfig.ListRule listRule = listRules.get(host);
      if (listRule == null) {
        listRule = listRulesAlt.get(host);
        if (listRule == null) {
          return null;
        }
      }
      str = str.trim();
      int divChapter = 0;
      String id = null;
      try {
        Iterator<ReaderConfig.Pattern> iterator = listRule.getPatternsList().iterator();
        // A str ending in a digit can still match a pattern that expects a trailing '/': idreg
        // /book/(\d+)/ fails on .../book/42 but matches .../book/42/ with id 42. An empty str
        // makes charAt throw, and the catch turns that into a null result.
        boolean lastIsNum = Character.isDigit(str.charAt(str.length() - 1));
        while (true) {
          if (!iterator.hasNext()) {
            break;
          }
          ReaderConfig.Pattern pattern = iterator.next();
          String idReg = pattern.getIdreg();
          Pattern tmpPattern = Pattern.compile(idReg);
          Matcher tmpMatcher = tmpPattern.matcher(str);
          if (tmpMatcher.find()) {
            divChapter = pattern.getIschapter() ? 1 : 0;
            id = tmpMatcher.group(1);
            break;
          } else if (lastIsNum && (idReg.charAt(idReg.length() - 2) == '/' || idReg.charAt(idReg.length() - 1) == '/')) {
            tmpMatcher = tmpPattern.matcher(str + "/");
            if (tmpMatcher.find()) {
              divChapter = pattern.getIschapter() ? 1 : 0;
              id = tmpMatcher.group(1);
              break;
            }
          }
        }
      } catch (Exception e) {
        // An invalid idreg, or one without a group, ends with no id and a null result.
        id = null;
      }
      if (StringUtils.isEmpty(id)) {
        result = null;
      } else {
        String dest = listRule.getDest();
        if (StringUtils.isEmpty(dest)) {
          return null;
        }
        // {id} is replaced first. Any other {expression} has each "id" replaced by the id and is
        // evaluated by DensityUtils.evalExpression, whose Integer result replaces the braces. The
        // loop uses the first '{' and the first '}', so a '}' before '{' or a failed evaluation
        // gives null.
        dest = dest.replace("{id}", id);
        int index;
        int endi;
        Integer id2;
        while (true) {
          index = dest.indexOf('{');
          if (index == -1) {
            break;
          }
          endi = dest.indexOf('}');
          if (endi < index) {
            dest = null;
            break;
          }
          String expr = dest.substring(index + 1, endi);
          expr = expr.replace("id", id);
          id2 = DensityUtils.evalExpression(expr);
          if (id2 == null) {
            dest = null;
            break;
          }
          dest = dest.substring(0, index) + id2 + dest.substring(endi + 1, dest.length());
        }
        if (dest == null) {
          result = null;
        } else if (dest.indexOf('}') != -1) {
          result = null;
        } else if (dest.startsWith("http")) {
          // matchedText is kept only for chapter patterns and only when the caller asks for it.
          result = new ChapterTarget(listRule, dest, divChapter != 0 && matchedText ? str : null, id);
        } else if (!dest.startsWith("/")) {
          result = null;
        } else {
          // A path template is made absolute with the rule's host, using forced http, or the
          // scheme of str when ':' sits at index 4 or 5 as in http: or https:, or otherwise http.
          if (listRule.getForceHttp()) {
            // handle force http
            dest = "http://" + listRule.getHost() + dest;
          } else {
            index = str.indexOf(':');
            if (index == 4 || index == 5) {
              dest = str.substring(0, ++index) + "//" + listRule.getHost() + dest;
            } else {
              dest = "http://" + listRule.getHost() + dest;
            }
          }
          result = new ChapterTarget(listRule, dest, divChapter != 0 && matchedText ? str : null, id);
        }
      }
    }
    return result;
  }

	/**
	 * Finds the chapter whose title matches cid by searching around begin. When
	 * TextNormalizer.normalize gives a non-null form, titles are normalised the same way before
	 * comparing; otherwise cid is compared raw. Returns the matching chapter's cidx as an int, or
	 * -1.
	 */
	public static int findChapterIndexByKey(ArrayList<Book.ChapterMeta> chapters,
			int begin, String cid) {
		int result;
		if (StringUtils.isEmpty(cid)) {
			result = -1;
		} else {
			String matchedCid = TextNormalizer.normalize(cid);
			boolean isTitle = matchedCid != null;
			if (!isTitle) {
				matchedCid = cid;
			}
			result = findChapterIndexByTitle(chapters, begin, matchedCid, isTitle);
		}
		return result;
	}

	/**
	 * Searches outward from begin in rounds: up to five titles backwards from begin, then up to
	 * five forwards from begin + 1. Rounds repeat until both ends are passed or the budget of
	 * min(size / 2 + 100, 2100) comparisons runs out; the budget is checked between rounds, so
	 * 1000 chapters allow about 600 comparisons. flag selects normalised comparison. Returns the
	 * first match's cidx parsed as an int, or -1 for an empty cidx, no match or empty input. A
	 * non-numeric cidx makes Integer.valueOf throw NumberFormatException.
	 */
	public static int findChapterIndexByTitle(ArrayList<Book.ChapterMeta> chapters,
			int begin, String title, boolean flag) {
		int result;
		if (StringUtils.isEmpty(title)) {
			result = -1;
		} else {
			int chapterNum = chapters.size();
			if (chapterNum == 0) {
				result = -1;
			} else {
				// An out-of-range begin is clamped to the list, so the search starts on a real
				// chapter.
				if (begin < 0) {
					begin = 0;
				} else if (begin >= chapterNum) {
					begin = chapterNum - 1;
				}
				int end = begin + 1;
				int maxTry = Math.min(chapterNum / 2 + 100, 2100);
				while ((begin >= 0 || end < chapterNum) && maxTry >= 0) {
					int step = 0;
					while (begin >= 0 && step < 5) {
						maxTry--;
						String tStr = flag ? TextNormalizer.normalize(chapters.get(begin).title)
								: chapters.get(begin).title;
						if (title.equals(tStr)) {
							String cid = chapters.get(begin).cidx;
							if (cid == null || cid.length() == 0) {
								result = -1;
							} else {
								result = Integer.valueOf(cid).intValue();
							}
							return result;
						}
						begin--;
						step++;
					}
					step = 0;
					while (end < chapterNum && step < 5) {
						maxTry--;
						String chapterTitle = flag ? TextNormalizer.normalize(chapters.get(end).title)
								: chapters.get(end).title;
						if (title.equals(chapterTitle)) {
							String cid = chapters.get(end).cidx;
							if (cid == null || cid.length() == 0) {
								result = -1;
							} else {
								result = Integer.valueOf(cid).intValue();
							}
							return result;
						}
						end++;
						step++;
					}
				}
				result = -1;
			}
		}
		return result;
	}

	/**
	 * Makes str absolute against the page url. Returns null for an empty str, a '#' anchor, a
	 * string starting with "java", a bare "/", a relative str with no base, and any result not
	 * starting with "http". A str already starting with "http" is returned unchanged.
	 */
	public static String resolveUrl(String url, String str) {
		String result;
		if (!StringUtils.isEmpty(str) && str.charAt(0) != '#'
				&& !str.startsWith("java")) {
			if (str.startsWith("http")) {
				result = str;
			} else if (StringUtils.isEmpty(url)) {
				result = null;
			} else {
				if (str.charAt(0) == '/') {
					if (str.length() == 1) {
						result = null;
						return result;
					} else if (str.charAt(1) != '/') {
						// A root-relative path is joined to the origin: url up to the first '/' at
						// or after index 10, past the scheme slashes.
						int index = url.indexOf('/', 10);
						if (index != -1) {
							str = url.substring(0, index) + str;
						}
					} else {
						// A scheme-relative //host/path takes url's scheme when ':' is at index 4
						// or 5, as in http: or https:.
						int index = url.indexOf(':');
						if (index == 4 || index == 5) {
							str = url.substring(0, ++index) + str;
						}
					}
				} else if (str.charAt(0) == '.' && str.length() >= 3) {
					// For ../ the url is cut after its second-last '/', so a base path /b/c/d.html
					// with ../e.html gives /b/e.html.
					if (str.charAt(1) == '.' && str.charAt(2) == '/') {
						boolean skipped = false;
						int index;
						for (index = url.length() - 1; index >= 0; index--) {
							if (url.charAt(index) == '/') {
								if (skipped) {
									break;
								}
								skipped = true;
							}
						}
						str = url.substring(0, index + 1) + str.substring(3, str.length());
					} else if (str.charAt(1) == '/') {
						str = url.substring(0, url.lastIndexOf('/') + 1)
								+ str.substring(2, str.length());
					} else {
						str = url.substring(0, url.lastIndexOf('/') + 1) + str;
					}
				} else {
					str = url.substring(0, url.lastIndexOf('/') + 1) + str;
				}
				// A join that did not produce an http URL, for example from a base without a path,
				// is rejected.
				if (str.startsWith("http")) {
					result = str;
				} else {
					result = null;
				}
			}
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Returns the text after the last '/' that is not the final character, so a trailing slash
	 * stays: /b/123.html gives 123.html and /b/c/ gives c/. A null or slash-free url is returned
	 * as is.
	 */
	public static String lastPathSegment(String url) {
		if (url != null) {
			int index = url.lastIndexOf('/', url.length() - 2);
			if (index!=-1) {
				url = url.substring(index+1, url.length());
			}
		}
		return url;
	}

	/**
	 * Tells whether marker, such as 1/2, occurs in html framed as a page count. It must be
	 * preceded by 第, an opening bracket or a space and followed by 页, 章, a closing bracket or a
	 * space, as in (1/2) or 第1/2页. The search starts at index 1 so a preceding character exists.
	 */
	private static boolean hasChapterMarker(String html, String marker) {
		boolean result = true;
		int index = html.indexOf(marker, 1);
		while (true) {
			if (index == -1) {
				result = false;
				break;
			} else {
				char ch1 = html.charAt(index - 1);
				char ch2 = html.charAt(marker.length() + index);
				if ((ch1 == '第' || ch1 == '(' || ch1 == '（' || ch1 == '[' || ch1 == '【' || ch1 == ' ' || ch1 == '　')
						&& (ch2 == '页' || ch2 == ')' || ch2 == '）' || ch2 == ']' || ch2 == '】' || ch2 == '章' || ch2 == ' ' || ch2 == '　')) {
					break;
				} else {
					index = html.indexOf(marker, index + marker.length());
				}
			}
		}
		return result;
	}

	/**
	 * Decides from the first page's HTML whether the chapter continues on numbered sub-pages, and
	 * returns a PageUrlBuilder for them or null. The last path segment is split after its last
	 * digit, so 123.html becomes 123 and .html. The page is then searched for a link to
	 * 123_2.html, then 123-2.html, then 123_1.html for numbering that starts at _1. The link must
	 * be bounded like an attribute value and confirmed by what follows it or by a page-count
	 * marker.
	 */
	public static PageUrlBuilder buildNextPageUrl(String url, String content) {
		PageUrlBuilder pageUrlBuilder = null;
		int index = url.lastIndexOf('/', url.length() - 2);
		if (index != -1) {
			String pageStr = url.substring(index + 1, url.length());
			// Only the last digit in the segment is tried, because the body below ends with break
			// or return on the first digit found.
			for (int i = pageStr.length() - 1; i >= 0; i--) {
				char ch0 = pageStr.charAt(i);
				if (Character.isDigit(ch0)) {
					String postStr;
					if (i == pageStr.length() - 1) {
						postStr = "";
					} else {
						postStr = pageStr.substring(i + 1, pageStr.length());
					}
					String prevStr = pageStr.substring(0, i + 1);
					boolean flag = false;
					char ch = '_';
					String tmpStr = prevStr + ch + '2' + postStr;
					int index2 = content.lastIndexOf(tmpStr);
					if (index2 == -1) {
						ch = '-';
						tmpStr = prevStr + ch + '2' + postStr;
						index2 = content.lastIndexOf(tmpStr);
						if (index2 == -1) {
							ch = '_';
							tmpStr = prevStr + ch + '1' + postStr;
							index2 = content.lastIndexOf(tmpStr);
							if (index2 != -1) {// page pattern is xxx/index_1.html
								flag = true;
							} else {
								return null;
							}
						}
					}
					// The delimiter test used for the last-chapter cut in updateBookFromUrl keeps
					// 1123_2.html from matching 123_2.html.
					char ch1 = content.charAt(index2 - 1);
					int tmp13 = index2 + tmpStr.length();
					char ch2 = content.charAt(tmp13);
					if ((ch1 == '/' || ch1 == '\"' || ch1 == '\'' || ch1 == '\n' || ch1 == ' ' || ch1 == '　' || ch1 == '=')
							&& (ch2 == '\"' || ch2 == '\'' || ch2 == '\n' || ch2 == ' ' || ch2 == '　')) {
						// xxx/index_2.html match
						index2 = Math.min(tmp13 + 90, content.length());
						// Within the 90 characters after the link, 下一, a literal >2< or a script
						// variable confirms pagination. The builder then gets the file-name prefix
						// and suffix so pages 3 and later can be searched by number.
						String tmpStr3 = content.substring(tmp13, index2);
						if (tmpStr3.indexOf("下一") != -1 || tmpStr3.indexOf(">2<") !=-1 || tmpStr3.indexOf("var ") != -1) {
							String s2 = url.substring(0, index + 1) + tmpStr;
							pageUrlBuilder = new PageUrlBuilder(s2, null,
									prevStr + ch, postStr, index, flag);
							break;
						} else if (hasChapterMarker(content, "1/2") || hasChapterMarker(content, "1 / 2")) {
							String s02 = url.substring(0, index + 1) + tmpStr;
							pageUrlBuilder = new PageUrlBuilder(s02, null,
									null, null, -1, flag);
							break;
						} else if (hasChapterMarker(content, "1/3") || hasChapterMarker(content, "1 / 3")) {
							String tStr = url.substring(0, index + 1);
							String s02 = tStr + tmpStr;
							String s03 = tStr + prevStr + ch + '3' + postStr;
							pageUrlBuilder = new PageUrlBuilder(s02,
									s03, null, null, -1, flag);
							break;
						}
					}
					// A link that is found but not confirmed, or not bounded properly, also gives
					// null.
					return null;
				}
			}
		}
		return pageUrlBuilder;
	}

	/**
	 * Builds a numeric book id from name and author. The name loses every non-word character, and
	 * both are lowercased. The digits are a sign code 1 to 4 for the two String hashCodes, then
	 * the sum of their absolute values, both lengths and the absolute difference of their
	 * character sums, cut to 18 digits so the value fits a long. For name Ab and no author,
	 * "ab".hashCode() is 3105 and "" gives 0, so 4, 3105, 2, 0 and 195 give 4310520195. Returns 0
	 * for a null name or one with no word characters.
	 */
	public static long bookIdHash(String name, String author) {
		long id;
		if (name == null) {
			id = 0;
		} else {
			String nBook = nonWordPattern.matcher(name).replaceAll("");
			if (nBook.length() == 0) {
				id = 0;
			} else {
				// Only the name is stripped; the author keeps its punctuation and spaces, so they
				// change the id.
				if (author == null) {
					author = "";
				}
				nBook = nBook.toLowerCase(Locale.CHINA);
				String nAuthor = author.toLowerCase(Locale.CHINA);
				int bInt = 0;
				for (int i = 0; i < nBook.length(); i++) {
					bInt += nBook.charAt(i);
				}
				int aInt = 0;
				for (int i = 0; i < nAuthor.length(); i++) {
					aInt += nAuthor.charAt(i);
				}
				StringBuilder stringBuilder = new StringBuilder();
				long h1 = nBook.hashCode();
				long h2 = nAuthor.hashCode();
				// Negating in long avoids overflow for Integer.MIN_VALUE, and the sign code keeps
				// the sign information that the absolute values lose.
				if (h1 < 0) {
					h1 = -h1;
					if (h2 < 0) {
						h2 = -h2;
						stringBuilder.append("1");
					} else {
						stringBuilder.append("2");
					}
				} else {
					if (h2 < 0) {
						h2 = -h2;
						stringBuilder.append("3");
					} else {
						stringBuilder.append("4");
					}
				}
				stringBuilder.append(h2 + h1);
				stringBuilder.append(nBook.length());
				stringBuilder.append(nAuthor.length());
				stringBuilder.append(Math.abs(bInt - aInt));
				if (stringBuilder.length() > 18) {
					id = Long.valueOf(stringBuilder.substring(0, 18)).longValue();
				} else {
					id = Long.valueOf(stringBuilder.toString()).longValue();
				}
			}
		}
		return id;
	}

	/**
	 * Cleans a title candidate. 《, 》, _ and - become spaces, so cleanText, which cuts text over 16
	 * characters at the first space, can drop a trailing site part. Promotional phrases such as
	 * 最新章节 or 无弹窗 are then removed. Null stays null.
	 */
	private static String cleanTitle(String str) {
		if (str != null) {
			str = str.replace("《", " ");
			str = str.replace("》", " ");
			str = str.replace("_", " ");
			str = str.replace("-", " ");
			str = cleanText(str);
			str = str.replaceAll(
					"最新章节(下载|阅读|列表|目录|免费阅读)?|全文免费阅读|全文阅读|无弹窗广告|无弹窗|无弹框|无广告|独家首发|txt下载|TXT下载|txt全集|作品相关", "");
		}
		return str;
	}

	private static String cleanText(String content) {
		if (content != null) {
			content = content.replace("&nbsp;", " ");
			content = content.replace("&lt;", "<");
			content = content.replace("&gt;", ">");
			content = content.replace("&amp;", "&");
			content = tagPattern.matcher(content).replaceAll("").trim();
			if (content.length() == 0) {
				return content;
			}
			char ch = content.charAt(0);
			if (ch == ':' || ch == '：') {
				content = content.substring(1, content.length());
			} else {
				if (ch == '测' && content.length() > 1 && content.charAt(1) == '试') {
					return "";
				}
				if (ch == '正' && content.length() > 1 && content.charAt(1) == '文') {
					return "";
				}
				if (ch == 'w' && content.length() > 3 && content.charAt(1) == 'w'
						&& content.charAt(2) == 'w' && content.charAt(3) == '.') {
					return "";
				}
			}
			int index = content.indexOf('\"');
			if (index != -1) {
				if (index + 1 == content.length()) {
					content = content.substring(0, content.length() - 1);
				} else {
					ch = content.charAt(index + 1);
					if (ch == ' ' || ch == '/' || ch == '>') {
						content = content.substring(0, index);
					}
				}
			}
			content = stripTrailingSiteName(content);
			content = content.trim();
			if (content.length() > 16) {
				index = content.indexOf('，');
				if (index != -1) {
					content = content.substring(0, index);
				}
				index = content.indexOf('。');
				if (index != -1) {
					content = content.substring(0, index);
				}
				index = content.indexOf(' ');
				if (index != -1) {
					content = content.substring(0, index);
				}
				if (content.length() > 30)
					content = "";
			}
		}
		return content;
	}

	/**
	 * Keeps the first run of title-like text and cleans what follows it. A lone non-digit
	 * character is dropped. Otherwise, trailing site names ending in words such as 小说, 网 or 阁
	 * after a non-CJK separator are removed repeatedly until none is left, so 书名_某某阁 keeps 书名 and
	 * drops _某某阁. Text before the first run is dropped, and text with no run is returned
	 * unchanged.
	 */
	private static String stripTrailingSiteName(String text) {
		Matcher matcher = titleTextPattern.matcher(text);
		if (matcher.find()) {
			String head = matcher.group(1);
			String rest = "";
			if (matcher.end() != text.length()) {
				rest = text.substring(matcher.end());
				if (rest.length() == 1 && !Character.isDigit(rest.charAt(0))) {
					rest = "";
				} else {
					int lastIndex;
					do {
						lastIndex = rest.length();
						rest = rest.replaceFirst(
								"[^一-龥][0-9一-龥]*(小说|看书|中文|文学|读书|书屋|章节|下载|弹窗|弹框|列表|删节|详情|简介|首发|授权|转载|完结版|[网读阁著])[)）】\\]]?$",
								"");
					} while (lastIndex != rest.length());
				}
			}

			if (head.length() > 0 || rest.length() > 0) {
				text = head + rest;
			}
		}
		return text;
	}

	/**
	 * Guesses the book name inside a page title that repeats it, as in 书名最新章节_书名全文阅读. For each
	 * character it looks for the same character at least three positions later. Three matching
	 * characters return the longest repeated run, and a pair that appears a third time returns the
	 * pair. Otherwise the first pair seen is kept with the two characters after each copy: in the
	 * example 书名 is followed by 最新 and 全文, both listing words, so 书名 is returned. Failing that,
	 * titleSuffixPattern is used; null for text of 6 characters or fewer.
	 */
	private static String extractTitleCandidate(String text) {
		String candidate;
		String subtype = null;
		if (text != null && text.length() > 6) {
			String candidateStr = null;
			String stripName = null;
			int lastI = text.length() - 2;
			for (int i = 0; i < text.length() - 5; i++) {
				char ch0 = text.charAt(i);
				if (Character.isWhitespace(ch0) || ch0 == '.') {
					continue;
				}
				int indexOf0 = text.indexOf(ch0, i + 3);
				// Stopping before lastI keeps indexOf0 + 2 inside the text.
				while (indexOf0 != -1 && indexOf0 < lastI) {
					if (text.charAt(i + 1) == text.charAt(indexOf0 + 1)) {
						if (text.charAt(i + 2) == text.charAt(indexOf0 + 2)) {
							int j = 3;
							while (indexOf0 + j < text.length()) {
								char ch1 = text.charAt(i + j);
								if (ch1 != text.charAt(indexOf0 + j)) {
									break;
								}
								j++;
							}
							return text.substring(i, i + j);// aaaa..a
						}
						// t...t
						candidate = text.substring(i, i + 2);
						if (text.indexOf(candidate, indexOf0 + 2) != -1) {
							return candidate;// t...t...
						}
						// Only the first pair found is remembered; later pairs can still return
						// early through the two cases above.
						if (candidateStr == null) {
							subtype = text.substring(i + 2, i + 4);
							if (indexOf0 + 4 <= text.length()) {
								stripName = text.substring(indexOf0 + 2,
										indexOf0 + 4);
								candidateStr = candidate;
								break;
							}
							candidateStr = candidate;
						}
						break;
					}
					indexOf0 = text.indexOf(ch0, indexOf0 + 1);
				}
			}
			if (candidateStr != null) {
				if (subtype != null
						&& (subtype.equals("最新") || subtype.equals("小说")
								|| subtype.equals("无弹") || subtype.equals("全文")
								|| subtype.equals("tx") || subtype.equals("TX")
								|| subtype.equals("在线") || subtype.equals("章节"))) {
					// 小说 and 最新 are listing words themselves, so a repeat of them is not taken as
					// a name.
					if (!candidateStr.equals("小说") && !candidateStr.equals("最新")) {
						return candidateStr;
					}
				} else if (stripName != null
						&& (stripName.equals("最新") || stripName.equals("小说")
								|| stripName.equals("无弹")
								|| stripName.equals("全文")
								|| stripName.equals("tx")
								|| stripName.equals("TX")
								|| stripName.equals("在线") || stripName
									.equals("章节"))
						&& !candidateStr.equals("小说") && !candidateStr.equals("最新")) {
					return candidateStr;
				}
			}
			Matcher matcher = titleSuffixPattern.matcher(" " + text);
			if (matcher.find()) {
				subtype = matcher.group(1);
			} else {
				subtype = null;
			}
		} else {
			subtype = null;
		}
		return subtype;
	}

	/**
	 * Applies the same normalisation bookIdHash applies to names, so keys and cleaned titles
	 * compare alike.
	 */
	public static String normalizeKey(String str) {
		return nonWordPattern.matcher(str).replaceAll("").toLowerCase(Locale.CHINA);
	}

	/**
	 * Tells whether matchStr names the book whose normalised name is nKey and whose plain title is
	 * nTitle0. An exact match is true. Otherwise the name guessed by extractTitleCandidate and
	 * cleaned by cleanTitle must normalise to nKey, or start with nTitle0 followed by an opening
	 * bracket or '<', as in 书名（精校版）.
	 */
	public static boolean titleMatches(String nKey, String nTitle0,
			String matchStr) {
		boolean ret = true;
		if (matchStr.length() != nTitle0.length()
				|| !matchStr.equals(nTitle0)) {
			String str = cleanTitle(extractTitleCandidate(matchStr));
			if (str == null) {
				ret = false;
			} else {
				if (!nKey.equals(normalizeKey(str))) {
					if (str.startsWith(nTitle0)) {
						char ch = str.charAt(nTitle0.length());
						if (ch == '（' || ch == '(' || ch == '【' || ch == '<'
								|| ch == '[') {
							return ret;
						}
					}
					ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * Reads a quoted attribute value from the tag that contains name, such as a meta tag with
	 * property og:novel:author. The tag must close within maxLength characters of where name
	 * starts. The text from the first '=' after name is passed to
	 * ContentExtractor.substringBetween with double quotes as both delimiters. Returns null when
	 * name or the closing '>' is missing.
	 */
	private static String extractAttribute(String text, String name, int maxLength) {
		String result = null;
		int index0 = text.indexOf(name);
		if (index0 != -1) {
			int index1 = text.indexOf('>', name.length() + index0);
			if (index1 != -1 && index1 - index0 < maxLength) {
				String attr = text.substring(index0 + name.length(), index1);
				index0 = attr.indexOf('=');
				if (index0 != -1) {
					result = ContentExtractor.substringBetween(
							attr.substring(index0, attr.length()), "\"", "\"");
				}
			}
		}
		return result;
	}

	/**
	 * Returns the inner HTML of the first <name…>…</name> pair, nested tags included, for
	 * cleanTitle to strip. The fixed offset of 3 skips the three characters of <h1, <h2 or <h3,
	 * the names passed here, and the content starts after the first '>' that follows.
	 */
	private static String extractTagText(String text, String name) {
		String nName = null;

		int lastIndex = text.indexOf("<"+name);
		if(lastIndex != -1) {
			int endIndex = text.indexOf("</"+name+">", lastIndex + 3);
			if (endIndex != -1) {
				String tStr = text.substring(lastIndex + 3, endIndex);
				int index1 = tStr.indexOf('>');
				if (index1 != -1 && index1 < tStr.length()) {
					nName = tStr.substring(index1 + 1, tStr.length());
				}
			}
		}
		return nName;
	}

	/**
	 * Last name fallback: the word before the first listing suffix anywhere in the raw HTML.
	 */
	private static String extractCatalogTitle(String content) {
	    String title = null;
	    Matcher matcher = titleSuffixPattern2.matcher(content);
	    if (matcher.find()) {
	      title = matcher.group(1);
	    }
	    return title;
	}

	/**
	 * Finds the author in page HTML. Up to two 作者-style labels are examined, and a label that
	 * reads like a search prompt is skipped in favour of the next match. If the capture contains a
	 * tag, the text before it is trimmed by authorTailPattern and by byline suffixes. Otherwise
	 * the first word left after tags and entities are removed is used. The author meta tag is the
	 * last resort. Returns null when nothing qualifies.
	 */
	private static String extractAuthor(String text) {
		String result;
		// Forms are removed first so search boxes labelled with 作者 are not read as a byline.
		String content = ContentExtractor.removeDelimited(text, "<form", "/form>", 3);
		Matcher matcher = authorPattern.matcher(content);
		for (int index = 0; matcher.find() && index <= 1; index++) {
			int pos = matcher.start();
			String first = matcher.group(1);
			if (!StringUtils.isEmpty(first)) {
				char ch = content.charAt(pos - 1);
				String candidate;
				// Prompt text such as 书名或作者 or 请输入作者 puts 或 or 入 before the label. Up to two such
				// matches are skipped, and the first capture is the fallback when no later one
				// exists.
				if (ch == '和' || ch == '或' || ch == '与' || ch == '搜' || ch == '索'
						|| ch == '入' || ch == '者' || ch == '请' || ch == '门') {
					index++;
					if (matcher.find()) {
						pos = matcher.start();
						ch = content.charAt(pos - 1);
						if (ch == '和' || ch == '或' || ch == '与' || ch == '搜'
								|| ch == '索' || ch == '入' || ch == '者'
								|| ch == '请' || ch == '门') {
							index++;
							if (matcher.find()) {
								pos = matcher.start();
								candidate = matcher.group(1);
								if (candidate == null) {
									candidate = first;
								}
							} else {
								candidate = first;
							}
						} else {
							candidate = matcher.group(1);
							if (candidate == null) {
								candidate = first;
							}
						}
					} else {
						candidate = first;
					}
				} else {
					candidate = first;
				}
				int tagIndex = candidate.indexOf('<');
				if (tagIndex != -1) {
					// 作者：某某<br> captures 某某<br>…, and the text before the tag gives 某某.
					Matcher tailMatcher = authorTailPattern.matcher(candidate.substring(0, tagIndex));
					if (tailMatcher.find()) {
						String tail = tailMatcher.group(1);
						// A leading 是, as in 作者是某某, is dropped.
						if (tail.charAt(0) == '是') {
							tail = tail.substring(1, tail.length());
						}
						result = tail.replace("&nbsp;", " ").trim();
						// When the second character is not a space, only the first
						// whitespace-separated word is kept; a space in second place keeps the
						// whole string.
						if (result.length() > 2 && result.charAt(1) != ' '
								&& result.charAt(1) != '　' && result.charAt(1) != '\u00A0') {
							result = result.split("[\\s　\u00A0]+")[0];
						}
						if (result.length() == 0) {
							return null;
						}
						ch = result.charAt(result.length() - 1);
						// A trailing 著 or 作品集 is a byline suffix and is removed.
						if (ch == '著') {
							return result.substring(0, result.length() - 1);
						}
						if (ch == '集' && result.length() > 2
								&& result.charAt(result.length() - 2) == '品'
								&& result.charAt(result.length() - 3) == '作') {
							result = result.substring(0, result.length() - 3);
						}
						return result;
					}
				}
				// Without a usable tag split, the opening <a href …> tag is removed so a linked
				// author name joins the text.
				int linkIndex = candidate.indexOf("<a href");
				if (linkIndex != -1) {
					int index1 = candidate.indexOf('>', linkIndex + 7);
					if (index1 != -1) {
						candidate = candidate.substring(0, linkIndex)
								+ candidate.substring(index1 + 1, candidate.length());
					}
				}
				candidate = unclosedTagPattern.matcher(candidate).replaceFirst("");
				candidate = anyTagPattern.matcher(candidate).replaceAll(" ");
				candidate = entityPattern.matcher(candidate).replaceAll(" ");
				Matcher wordMatcher = wordPattern.matcher(candidate);
				if (wordMatcher.find()) {
					String word = wordMatcher.group(1);
					if (word.indexOf("所写") != -1) {
						word = word.substring(0, word.indexOf("所写"));
					} else if (word.indexOf("写的") != -1) {
						word = word.substring(0, word.indexOf("写的"));
					}

					// preceded by "版权": only the part before "所有" is kept
					if (pos > 12 && content
											.substring(pos - 12, pos)
											.indexOf("版权") != -1) {
						if (word.indexOf("所有") == -1) {
							word = "";
						} else {
							word = word.substring(0, word.indexOf("所有"));
						}
					}
					result = word.trim();
					if (result.length() > 0) {
						ch = result.charAt(result.length() - 1);
						if (ch == '著') {
							if (result.length() > 1) {
								// A lone 著 or 作品集 gives nothing here, and the loop moves on to the
								// next label.
								return result.substring(0, result.length() - 1);
							}
						} else if (ch != '集' || result.length() <= 2
								|| result.charAt(result.length() - 2) != '品'
								|| result.charAt(result.length() - 3) != '作') {
							return result;
						} else if (result.length() > 3) {
							return result.substring(0, result.length() - 3);
						}
					}
				}
			}
		}
		// lastIndexOf from 1560 finds an author meta tag only if it starts within the first 1561
		// characters.
		int index2 = content.lastIndexOf("meta name=\"author", 1560);
		if (index2 != -1) {
			int index1 = content.indexOf('>', index2
					+ "meta name=\"author".length());
			if (index1 != -1 && index1 - index2 < 80) {
				String nStr = content.substring(index2
						+ "meta name=\"author".length(), index1);
				int index = nStr.indexOf('=');
				if (index != -1) {
					result = ContentExtractor.substringBetween(
							nStr.substring(index, nStr.length()), "\"", "\"");
					if (!StringUtils.isEmpty(result)
							&& !noisePattern.matcher(result).find()) {
						return result;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Applies a rule's cover setting. A value starting with '/' or http is a URL template filled
	 * from key as in matchChapterTarget and resolved against url; it needs a key. Any other value
	 * is a regex whose group 1 is the image address. An address naming a placeholder such as
	 * nocover, nopic, default or error gives an empty string, meaning no cover, while null means
	 * not found and lets parseBookMeta try og:image. A bad regex leaves null.
	 */
	private static String extractCover(String url, String cover, String key, String text) {
		String result;
		int index;
		if (cover.charAt(0) == '/'
				|| cover.charAt(0) == 'h' && cover.charAt(1) == 't'
				&& cover.charAt(2) == 't' && cover.charAt(3) == 'p') {
			if (StringUtils.isEmpty(key)) {
				result = null;
			} else {
				cover = cover.replace("{id}", key);
				while (true) {
					index = cover.indexOf('{');
					if (index == -1) {
						break;
					}
					int endi = cover.indexOf('}');
					if (endi < index) {
						cover = null;
						break;
					}
					String expr = cover.substring(index + 1, endi);
					expr = expr.replace("id", key);
					Integer id2 = DensityUtils.evalExpression(expr);
					if (id2 == null) {
						cover = null;
						break;
					}
					cover = cover.substring(0, index) + id2
							+ cover.substring(endi + 1,
									cover.length());
				}
				if (cover == null) {
					result = null;
				} else if (cover.indexOf('}') != -1) {
					result = null;
				} else {
					result = resolveUrl(url, cover);
				}
			}
		} else {
			result = null;
			try {
				Matcher matcher = Pattern.compile(cover).matcher(text);
				if (matcher.find()) {
					result = matcher.group(1);
					if (result.length() == 0) {
						result = null;
					} else if (result.indexOf("nocover") != -1
							|| result.indexOf("nopic") != -1
							|| result.indexOf("noimg") != -1
							|| result.indexOf("notcover") != -1
							|| result.indexOf("notpic") != -1
							|| result.indexOf("notimg") != -1
							|| result.indexOf("error") != -1
							|| result.indexOf("default") != -1) {
						result = "";
					} else {
						result = resolveUrl(url, result);
					}
				}
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Builds a DBBookMeta for a book page from its HTML, trying each source in turn. The name
	 * comes from the rule's name regex, og:novel:book_name, the title tag through
	 * extractTitleCandidate, the first h1, h2 or h3, the first 《…》 pair, or extractCatalogTitle;
	 * with none of these, null is returned. Author and cover follow similar chains, and the author
	 * is removed from a name that carries it. bookIdHash gives the id, and an id of 0 returns
	 * null. sid and siteName are both set to url.
	 */
	public static DBBookMeta parseBookMeta(ReaderConfig.ListRule listRule, String url,
			String content, String key) {
		DBBookMeta bookMeta = null;
		String str2 = null;
		String name = null;
		String author = null;
		String cover = null;
		if (content != null) {
			if (listRule != null
					&& !StringUtils.isEmpty(listRule.getName())) {
				try {
					Matcher matcher = Pattern.compile(listRule.getName())
							.matcher(content);
					if (matcher.find()) {
						str2 = matcher.group(1);
						name = cleanTitle(str2);
						if (StringUtils.isEmpty(name))
							name = null;
					}
				} catch (Exception e) {
				}
			}
			if (name == null) {
				str2 = extractAttribute(content, "og:novel:book_name", 80);
				name = cleanTitle(str2);
				if (StringUtils.isEmpty(name)) {
					// Three spellings of the title tag are tried. The loose <title … title> form
					// keeps the tag's own characters, so angle brackets and slashes are removed
					// from it.
					str2 = ContentExtractor.substringBetween(content, "<title>", "</title>");
					if (str2 == null) {
						str2 = ContentExtractor.substringBetween(content, "<title", "title>");
						if (str2 == null) {
							str2 = ContentExtractor.substringBetween(content, "<TITLE>", "</TITLE>");
						} else {
							str2 = str2.replace(">", "");
							str2 = str2.replace("<", "");
							str2 = str2.replace("/", "");
						}
					}
					str2 = extractTitleCandidate(str2);
					name = cleanTitle(str2);
					if (StringUtils.isEmpty(name)) {
						str2 = extractTagText(content, "h1");
						name = cleanTitle(str2);
						if(StringUtils.isEmpty(name)) {
							str2 = extractTagText(content, "h2");
							name = cleanTitle(str2);
							if(StringUtils.isEmpty(name)) {
								str2 = extractTagText(content, "h3");
								name = cleanTitle(str2);
								if(StringUtils.isEmpty(name)) {
									str2 = ContentExtractor.substringBetween(content, "《", "》");
									name = cleanTitle(str2);
									if (StringUtils.isEmpty(name)) {
										str2 = extractCatalogTitle(content);
										name = cleanTitle(str2);
										if (StringUtils.isEmpty(name)) {
											return bookMeta;
										}
									}
								}
							}
						}
					}
				}
			}
			if (listRule != null
					&& !StringUtils.isEmpty(listRule.getAuthor())) {
				try {
					Matcher matcher = Pattern.compile(listRule.getAuthor())
							.matcher(content);
					if (matcher.find()) {
						str2 = matcher.group(1);
						author = cleanText(str2);
						if (StringUtils.isEmpty(author))
							author = null;
					}
				} catch (Exception e) {
				}
			}
			if (author == null) {
				str2 = extractAttribute(content, "og:novel:author", 80);
				author = cleanText(str2);
				if (StringUtils.isEmpty(author)) {
					author =  extractAuthor(content);
					author = cleanText(author);
					if(StringUtils.isEmpty(author)) {
						author = null;
						int index = content.indexOf("著");
						// Last author fallback: the last CJK run in the 12 characters before the
						// first 著, so 某某 著 gives 某某.
						if (index != -1 && index > 12) {
							Matcher matcher = Pattern.compile("([一-龥]+)[^一-龥]*$").matcher(content.substring(index - 12, index));
							if (matcher.find()) {
								author = matcher.group(1);
							}
						}
					}
				}
			}
			if (listRule != null
					&& !StringUtils.isEmpty(listRule.getCover())) {
				cover = extractCover(url, listRule.getCover(), key, content);
			}
			if (cover == null) {
				str2 = extractAttribute(content, "og:image", 120);
				cover = resolveUrl(url, str2);
				if (cover == null) {
					// With a key of two or more characters, the first img src containing it, with
					// up to 120 characters on either side, is taken. A two-character key must
					// follow a non-alphanumeric character, so 12 does not match inside 312.
					if (key != null && key.length() > 1) {
						if (key.length() == 2) {
							key = "[^a-zA-Z0-9]" + key;
						}
						try {
							Matcher matcher = Pattern.compile("<img[^<>]+?src=\"([^\"]{0,120}?"+key+"[^\"]{0,120}?)\"").matcher(content);
							if (matcher.find()) {
								cover = resolveUrl(url, matcher.group(1));
							}
						} catch (Exception e) {}
					}
				} else {
					// Placeholder image names mean the page has no cover; as in extractCover, the
					// empty string marks that.
					if (cover.indexOf("nocover") != -1 || cover.indexOf("nopic") != -1
							|| cover.indexOf("noimg") != -1 || cover.indexOf("notcover") != -1
							|| cover.indexOf("notpic") != -1 || cover.indexOf("notimg") != -1
							|| cover.indexOf("error") != -1 || cover.indexOf("default") != -1) {
						cover = "";
					}
				}
			}
			if (author == null) {
				author = "";
			} else if (author.length() > 0 && name.indexOf(author) != -1
					&& name.length() != author.length()
					&& !Pattern.compile("(^|[一-龥])" + Pattern.quote(author) + "($|[一-龥])").matcher(name).find()) {
				// A name that contains the author, where no occurrence is bordered on both sides
				// by a CJK character or an end of the name, has the author removed along with
				// leftovers such as (完), 作者, '/' and a final 著. With author 某某, 书名/某某著 becomes 书名.
				name = name.replace(author, "").replaceAll("\\(\\s*完?\\)|（\\s*完?）|\\[\\s*完?\\]|【\\s*完?】|作者|/|著$", "");
			}
			if (cover == null) {
				cover = "";
			}
			long id = bookIdHash(name, author);
			if (id != 0) {
				bookMeta = new DBBookMeta();
				bookMeta.setId(String.valueOf(id), "ME");
				bookMeta.setSid(url);
				bookMeta.setName(name);
				bookMeta.setAuthor(author);
				bookMeta.setCover(cover);
				bookMeta.setSiteName(url);
				bookMeta.setFromWeb(true);
			}
		}
		return bookMeta;
	}

	/**
	 * Holder returned by findChapterLink; its constructor takes the chapter URL, the page URL and
	 * the page HTML, in that order.
	 */
	public static final class ChapterLink {
		public String title;
		public String url;
		public String baseUrl;

		public ChapterLink(String u, String t, String b) {
			url = u;
			title = t;
			baseUrl = b;
		}
	}

	/**
	 * Result of matchChapterTarget: the rule that matched, the absolute URL built from its dest,
	 * the original input when it matched as a chapter and was requested (else null), and the
	 * captured id.
	 */
	public static final class ChapterTarget {
		public ReaderConfig.ListRule rule;
		public String url;
		public String matchedText;
		public String chapterId;

		public ChapterTarget(ReaderConfig.ListRule r, String u, String m, String c) {
			rule = r;
			url = u;
			matchedText = m;
			chapterId = c;
		}
	}

	/**
	 * Remembers how a chapter's sub-pages are named so later page URLs can be built. nextUrl is
	 * page 2, and fixedUrl is a known page-3 URL from a 1/3 count. markerPrefix and markerSuffix
	 * surround the page number in the file name, such as 123_ and .html. markerEnd is the index of
	 * the last '/' in the first page URL, so the URL through it is the directory. useAltPattern
	 * marks numbering from _1, which shifts every later page number down by one.
	 */
	static class PageUrlBuilder {
		private int markerEnd;
		private String markerPrefix;
		private String markerSuffix;
		private String fixedUrl;
		private boolean useAltPattern;

		public String nextUrl;

		public PageUrlBuilder(String url1, String url2, String prefix,
				String suffix, int endIndex, boolean alt) {
			nextUrl = url1;
			fixedUrl = url2;
			markerPrefix = prefix;
			markerSuffix = suffix;
			markerEnd = endIndex;
			useAltPattern = alt;
		}

		/**
		 * Page 3: the fixed URL when one is known, null when only page 2 exists (no prefix), and
		 * otherwise a search for number 3, or 2 under alternate numbering, in page 2's HTML.
		 */
		public String findNextPage(String url, String content) {
			String nextPageUrl;
			if (fixedUrl != null) {
				nextPageUrl = fixedUrl;
			} else if (markerPrefix == null) {
				nextPageUrl = null;
			} else {
				char c = useAltPattern ? '2' : '3';
				nextPageUrl = findPageByMarker(url, content, c);
			}
			return nextPageUrl;
		}

		/**
		 * Builds the file name for page c and accepts it only if the previous page's HTML links to
		 * it with attribute-style delimiters. The URL returned is the first page's directory plus
		 * that name, and c is a single digit character.
		 */
		public String findPageByMarker(String url, String content, char c) {
			String marker = markerPrefix + c + markerSuffix;
			int index = content.lastIndexOf(marker);
			if (index == -1) {
				return null;
			} else {
				char ch1 = content.charAt(index - 1);
				char ch2 = content.charAt(marker.length() + index);
				if ((ch1 == '/' || ch1 == '\"' || ch1 == '\'' || ch1 == '\n'
						|| ch1 == ' ' || ch1 == '　' || ch1 == '=')
						&& (ch2 == '\"' || ch2 == '\'' || ch2 == '\n'
								|| ch2 == ' ' || ch2 == '　')) {
					return url.substring(0, markerEnd + 1) + markerPrefix + c
							+ markerSuffix;
				}
				return null;
			}
		}

		/**
		 * Pages 4 to 7 each use the next digit, one lower under alternate numbering, and each call
		 * reads the page fetched just before.
		 */
		public String findNextPageAlt(String url, String content) {
			return findPageByMarker(url, content, useAltPattern ? '3' : '4');
		}

		public String findNextPageAlt2(String url, String content) {
			return findPageByMarker(url, content, useAltPattern ? '4' : '5');
		}

		public String findNextPageAlt3(String url, String content) {
			return findPageByMarker(url, content, useAltPattern ? '5' : '6');
		}

		public String findNextPageAlt4(String url, String content) {
			return findPageByMarker(url, content, useAltPattern ? '6' : '7');
		}
	}
}
