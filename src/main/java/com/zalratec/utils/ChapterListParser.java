/*
 * Collects chapter links scraped from a table-of-contents page, puts them in reading order and
 * writes them into a Book.ChapterList as numbered ChapterMeta entries. The constructor decides how
 * the reading position will be found later, or, when onlyNewest is set, which cidx numbering
 * starts from. Links pass through addChapter into pendingChapters or chapters.
 * mergePendingChapters folds the buffer into chapters, which fillChapterList reads.
 * fillChapterList detects reversed order, trims trailing duplicates, builds the metadata and
 * locates the reading chapter by matchMode. updateBookMeta then copies the list's last chapter
 * into the stored book metadata.
 */
package com.zalratec.utils;

import com.zalratec.control.BookshelfManager;
import com.zalratec.modal.Book;
import com.zalratec.modal.DBBookMeta;
import com.zalratec.modal.DBReadRecord;
import com.utils.extract.PageParser;

import java.util.ArrayList;
import java.util.Collections;

public  class ChapterListParser {

    /**
     * One scraped link. sortKey stays 0 unless fillChapterList decides the list is reversed; it
     * then sets sortKey to the URL's trailing number, and compareTo orders entries ascending by
     * it.
     */
    class ChapterEntry implements Comparable {
        public String title;
        public String url;
        public long   sortKey;

        @Override
        public int compareTo(Object o) {
            ChapterEntry e = (ChapterEntry) o;
            return compareKey(e);
        }

        public ChapterEntry(String theUrl, String theTitle) {
            url = theUrl;
            title = theTitle;
        }
        /**
         * Compares the long keys directly and returns -1, 0 or 1, so large keys cannot overflow
         * the way a subtraction cast to int could.
         */
        public int compareKey(ChapterEntry e) {
            return sortKey > e.sortKey ? 1 : (
                    sortKey == e.sortKey ? 0 : -1);
        }
    }

    /**
     * Digit token taken from a sample chapter URL. When suffixMode is true the token ends the URL
     * path and is matched with endsWith; otherwise it may appear anywhere as a whole digit run.
     */
    class UrlPattern {
        public String token;
        public boolean  suffixMode;

        public UrlPattern(String theToken, boolean suffix) {
            token = theToken;
            suffixMode = suffix;
        }
    }

    /**
     * Captures the last digit run and allows non-digits after it, e.g. "/book/12/345.html"
     * captures "345". PATH_NUMBER_PATTERN is the same expression and is used by extractUrlNumber.
     */
    public static final java.util.regex.Pattern TRAILING_NUMBER_PATTERN
            = java.util.regex.Pattern.compile("(\\d+)[^\\d]*$");
    public static final java.util.regex.Pattern NUMBER_PATTERN
            = java.util.regex.Pattern.compile("(\\d+)");
    /**
     * Three alternatives that mark a first chapter. The first is 第, then 一 or 1 with optional
     * zeros or spaces, then 章, 节 or 回. The second is a title starting with an optionally
     * zero-padded 1 followed by a non-digit. The third is 阅读 followed by 1 at the end.
     */
    public static final java.util.regex.Pattern CHAPTER_TITLE_PATTERN
            = java.util.regex.Pattern.compile("第[0\\s]*[一1]\\s*[章节回]|^[0\\s]*1[^\\d]|阅读[0\\s]*1$");
    public static final java.util.regex.Pattern PATH_NUMBER_PATTERN
            = java.util.regex.Pattern.compile("(\\d+)[^\\d]*$");

    /**
     * When true, no pending buffer is kept, matchMode stays 0 and entries are numbered from
     * startIndex, which is the stored chapter's cidx plus one.
     */
    boolean onlyNewest = false;
    boolean descending = false;
    boolean useCidx = false;

    /**
     * 1 means URL pattern, 2 means index and title key, 3 means first-chapter title, and 4 means
     * cidx and title match. 0 is used in onlyNewest mode, where fillChapterList leaves the reading
     * index at -1.
     */
    int matchMode = 0;

    int anchorIndex = -1;
    String anchorTitle = null;
    UrlPattern urlPattern = null;
    int startIndex = 0;
    java.util.regex.Pattern customPattern = null;

    /**
     * Buffer for the first links, keyed by URL in insertion order. It is null in onlyNewest mode
     * and after mergePendingChapters.
     */
    java.util.LinkedHashMap<String , ChapterEntry> pendingChapters = null;
    ArrayList<ChapterEntry> chapters = null;
    /**
     * Counts every accepted link, including one that replaced a pending duplicate, so it can
     * exceed the final list size.
     */
    public int addedCount = 0;

    public boolean hasCustomPattern() {
        return customPattern != null;
    }
    /**
     * Only valid when hasCustomPattern() is true, because customPattern is otherwise null.
     */
    public boolean matchesCustomPattern(String url) {
        return customPattern.matcher(url).find();
    }

    /**
     * Tags are replaced by spaces and the result is trimmed, e.g. "<b>Ch 1</b>" becomes "Ch 1".
     * Empty names and names over 45 characters are dropped and not counted.
     */
    public void addChapter(String url, String chapterName) {
        if (chapterName.indexOf("<") != -1) {
            chapterName = chapterName.replaceAll("<[\\s\\S]*?>", " ");
        }
        chapterName = chapterName.trim();
        if (chapterName.length() == 0 || chapterName.length() > 45) {
            return;
        }

        // The size is checked before inserting, so the buffer holds at most 25 URLs. A repeated
        // URL is removed and re-put so that it moves to the end of the insertion order rather than
        // staying in its first position.
        if (pendingChapters != null && pendingChapters.size() < 25) {
            if (pendingChapters.containsKey(url)) {
                pendingChapters.remove(url);
            }
            pendingChapters.put(url, new ChapterEntry(url, chapterName));
        } else {
            chapters.add(new ChapterEntry(url, chapterName));
        }
        ++addedCount;
    }

    /**
     * Walks back over at most the last 25 entries of chapters and drops from the buffer every URL
     * also found there. It stops after the fifth URL that is not in the buffer. Whatever remains
     * in the buffer is prepended in insertion order. For example, with 100 chapters it scans
     * indices 99 down to 75 at most.
     */
    public boolean mergePendingChapters() {
        boolean hasChapters = false;
        if (pendingChapters != null) {
            if (chapters.size() > 0) {
                int missCount = 0;
                int minLastIndex = Math.max(0, chapters.size() - 25);
                int idx = chapters.size() - 1;
                while (idx >= minLastIndex) {
                    ChapterEntry chapter = chapters.get(idx);
                    if (pendingChapters.containsKey(chapter.url)) {
                        pendingChapters.remove(chapter.url);
                    } else {
                        missCount++;
                        if (missCount > 4) {
                            break;
                        }
                    }
                    idx--;
                }
            }

            chapters.addAll(0, pendingChapters.values());
            pendingChapters = null;
        }
        // hasChapters is never set, so this returns false only when chapters is empty.
        return chapters.size() == 0 ? hasChapters : true;
    }

    /**
     * Works only on the path after the host, so host digits are ignored. For "/read/8842" the
     * result is ("8842", true). For "/book/123/4567.html" the result is ("4567", false). Returns
     * null when there is no scheme separator, no path slash or no digits.
     */
    public UrlPattern parseUrlPattern(String sampleUrl) {
        String suffixStr = null;
        UrlPattern result = null;

        int idx = sampleUrl.indexOf("://");
        if (idx == -1) {
            return result;
        }
        idx = sampleUrl.indexOf("/", idx + 3);
        if (idx == -1) {
            return result;
        }

        String urlpath = sampleUrl.substring(idx, sampleUrl.length());
        java.util.regex.Matcher matcher = TRAILING_NUMBER_PATTERN.matcher(urlpath);
        if (matcher.find()) {
            String lastNumber = matcher.group(1);
            if (StringUtils.isEmpty(lastNumber)) {
                return result;
            }
            result = new UrlPattern(lastNumber, matcher.end(1) == urlpath.length());
            if (lastNumber.length() == 1) {
                // a single digit is weak, look further left for a longer number
                int loopcounter = 0;
                // At most 10 single-digit runs are skipped leftwards before giving up.
                while (loopcounter < 10) {
                    String head = urlpath.substring(0, matcher.start(1));
                    matcher = TRAILING_NUMBER_PATTERN.matcher(head);
                    if (!matcher.find()) {
                        matcher = null;
                        break;
                    }
                    String number = matcher.group(1);
                    if (number != null && number.length() > 1) {
                        suffixStr = number;
                        break;
                    }
                    loopcounter++;
                }
                // Picks the token from the longer number found to the left. For "/b/9/12/3.html",
                // "12" is found and "9" lies further left, so the token is "12". For
                // "/book/5678/1_2.html", "5678" is found after skipping "1" and nothing lies to
                // its left, so the next number after "5678" is used, which is "1". For
                // "/book/5678/3.html" no digit was skipped, so the token stays "3".
                if (matcher != null && suffixStr != null) {
                    String head = urlpath.substring(0, matcher.start(1));
                    if (TRAILING_NUMBER_PATTERN.matcher(head).find()) {
                        result = new UrlPattern(suffixStr, false);
                    } else if (loopcounter >= 1) {
                        int idx1 = matcher.end(1);
                        matcher = NUMBER_PATTERN.matcher(urlpath).region(idx1, urlpath.length());
                        if (matcher.find()) {
                            String nextNumber = matcher.group(1);
                            if (!StringUtils.isEmpty(nextNumber)) {
                                result = new UrlPattern(nextNumber, false);
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the index of the first chapter whose URL carries the token, or -1 if none does or no
     * pattern was parsed.
     */
    public int findPatternChapterIndex(ArrayList<Book.ChapterMeta> chList) {
        int idx = -1;
        if (urlPattern != null && urlPattern.token != null) {
            if (!urlPattern.suffixMode) {
                for (int i = 0; i < chList.size(); i++) {
                    String url = chList.get(i).url;
                    if (url == null) continue;
                    int pos = url.indexOf(urlPattern.token);
                    if (pos == -1) continue;
                    // The token must match a whole digit run, so digits around it reject the
                    // match. For example "12" must not match inside "3124". A match at position 0
                    // would index out of range.
                    if (Character.isDigit(url.charAt(pos - 1))) continue;
                    // The token is accepted when it ends the URL or when a non-digit follows it.
                    if (pos + urlPattern.token.length() == url.length()
                            || !Character.isDigit(url.charAt(pos + urlPattern.token.length()))) {
                        idx = i;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < chList.size(); i++) {
                    String url = chList.get(i).url;
                    if (url == null || !url.endsWith(urlPattern.token)) {
                        continue;
                    }
                    // In suffix mode the character just before the token must be a non-digit, e.g.
                    // token "45" matches "/x/45" but not "/x/345".
                    if (!Character.isDigit(url.charAt(url.length() - urlPattern.token.length() - 1))) {
                        idx = i;
                        break;
                    }
                }
            }
        }
        return idx;
    }

    /**
     * Only the first stopIdx titles are checked. A match at index 0 is reported as -1, the same as
     * no match, so a list that already starts at chapter one yields no reading index.
     */
    public int findChapterStartIndex(ArrayList<Book.ChapterMeta> chList, int stopIdx) {
        int idx = -1;
        for (int i = 0; i < chList.size(); i++) {
            if (i >= stopIdx) {
                break;
            }

            Book.ChapterMeta chapter = chList.get(i);
            if (!CHAPTER_TITLE_PATTERN.matcher(chapter.title).find()) {
                continue;
            }

            if (i == 0) {
                i = -1;
            }
            idx = i;
            break;
        }
        return idx;
    }

    private int pathHash(String url) {
        int idx = url.indexOf('/', 10);
        if (idx == -1) {
            return url.hashCode();
        } else {
            return url.substring(idx, url.length()).hashCode();
        }
    }

    /**
     * Returns the last digit run of the path as a long, or -1 when there is no path slash or no
     * digits. Runs longer than 18 digits also give -1, because every 18-digit number fits in a
     * long.
     */
    private static long extractUrlNumber(String url) {
        int idx = url.indexOf('/', 10);
        if (idx != -1) {
            java.util.regex.Matcher matcher
                    = PATH_NUMBER_PATTERN.matcher(url.substring(idx, url.length()));
            if (matcher.find()) {
                String s = matcher.group(1);
                if (s != null && s.length() <= 18) {
                    return Long.valueOf(s);
                }
            }
        }
        return -1L;
    }

    /**
     * The mode is chosen in this priority: matchTitle, then sampleUrl, then a missing anchor, then
     * the anchor pair. The anchorIndex and anchorTitle parameters are used only in mode 2; mode 4
     * takes its anchor from chapter. chapter must be non-null with a numeric cidx when onlyNewest
     * or matchTitle is true, because Integer.valueOf parses it. fixedUrl is compiled as a regex in
     * every mode.
     */
    public ChapterListParser(int anchorIndex, String anchorTitle, String sampleUrl,
                             boolean onlyNewest, Book.ChapterMeta chapter, String fixedUrl, boolean matchTitle,
                             boolean descending) {
        this.onlyNewest = onlyNewest;
        this.descending = descending;
        this.useCidx = matchTitle;
        if (onlyNewest) {
            startIndex = Integer.valueOf(chapter.cidx).intValue() + 1;
        } else {
            if (useCidx) {
                this.anchorIndex = Integer.valueOf(chapter.cidx);
                this.anchorTitle = chapter.title;
                matchMode = 4;
            } else if (!StringUtils.isEmpty(sampleUrl)) {
                urlPattern = parseUrlPattern(sampleUrl);
                matchMode = 1;
            } else if (anchorIndex <= 0 || anchorTitle == null) {
                matchMode = 3;
            } else {
                this.anchorIndex = anchorIndex;
                this.anchorTitle = anchorTitle;
                matchMode = 2;
            }
            pendingChapters = new java.util.LinkedHashMap<String, ChapterEntry>();
        }

        if (!StringUtils.isEmpty(fixedUrl)) {
            customPattern = java.util.regex.Pattern.compile(fixedUrl);
        }
        chapters = new ArrayList<ChapterEntry>();
    }

    /**
     * Order detection is skipped in onlyNewest mode and for fewer than 10 chapters, and the
     * useCidx path trusts the descending flag. Otherwise URL numbers are sampled near the top of
     * the list. With limit = min(35, size), the pairs from (limit-5, limit-4) to (limit-2,
     * limit-1) are compared. For example, with 100 chapters the pairs run from (30,31) to (33,34).
     */
    public void fillChapterList(Book.ChapterList detail, String targetChIdx, String targetURLId) {
        boolean descOrder = false;
        if (onlyNewest || chapters.size() < 10) {
            // keep the order as parsed
        } else if (useCidx) {
            if (descending) {
                descOrder = true;
            }
        } else {
            int limit = 35;
            int totalChapters = chapters.size();
            if (limit > totalChapters) {
                limit = totalChapters;
            }
            int startPos = limit - 5;
            int endPos = limit - 2;
            long prevVal = extractUrlNumber(chapters.get(startPos).url);
            if (prevVal != -1) {
                int pos = startPos;

                while (pos <= endPos) {
                    long currVal = extractUrlNumber(chapters.get(pos + 1).url);
                    if (currVal == -1) {
                        break;
                    }

                    // Equal numbers, or a URL without a number, end the check with the list
                    // treated as ascending.
                    if (prevVal == currVal) {
                        descOrder = false;
                        break;
                    }

                    // On the first drop in URL numbers, the titles are checked from startPos. If
                    // the title numbers rise strictly through every pair up to endPos+1, startPos
                    // ends at endPos+1 and the ascending order is kept.
                    if (prevVal > currVal) {
                        descOrder = true;
                        // numbers in the titles still rising means the list is not reversed
                        int prevTitleNum = ChapterNumberUtils.parseChapterNumber(chapters.get(startPos).title);
                        if (prevTitleNum != -1) {
                            while (startPos <= endPos) {
                                int currTitleNum = ChapterNumberUtils.parseChapterNumber(chapters.get(startPos + 1).title);
                                if (currTitleNum == -1) {
                                    break;
                                }
                                if (prevTitleNum == currTitleNum) {
                                    break;
                                }
                                if (prevTitleNum > currTitleNum) {
                                    break;
                                }
                                startPos++;
                                prevTitleNum = currTitleNum;
                            }
                        }
                        if (startPos == endPos + 1) {
                            descOrder = false;
                        }
                        break;
                    }
                    prevVal = currVal;
                    pos++;
                }
            }
        }
        // Sorting ascending by URL number restores reading order. Collections.sort is stable, so
        // equal keys keep their scraped order, and entries without a number (-1) move to the
        // front. Repeats of the last URL among the final 40 entries are then removed, stepping
        // back two positions after each removal.
        if (descOrder) {
            for (int i = 0; i < chapters.size(); i++) {
                ChapterEntry chapter = chapters.get(i);
                chapter.sortKey = extractUrlNumber(chapter.url);
            }
            Collections.sort(chapters);
            int idx = chapters.size() - 1;
            int minLastIndex = Math.max(0, chapters.size() - 40);
            while (idx > minLastIndex) {
                ChapterEntry chapter = chapters.get(idx);
                if (chapter.url.equals(chapters.get(idx - 1).url)) {
                    chapters.remove(idx);
                    idx -= 2;
                } else {
                    break;
                }
            }
        }
        // In the unsorted case, consecutive repeats of the last URL are removed only among the
        // final 4 positions.
        if (!descOrder) {
            int idx = chapters.size() - 1;
            int minLastIndex = Math.max(0, chapters.size() - 4);
            while (idx > minLastIndex) {
                ChapterEntry ch = chapters.get(idx);
                if (ch.url.equals(chapters.get(idx - 1).url)) {
                    chapters.remove(idx);
                    idx -= 1;
                } else {
                    break;
                }
            }
        }

        // Each chapter id is its path hash plus the hash of targetChIdx, so ids depend on the book
        // key and the URL path but not on the host. cidx counts from 0, or from startIndex in
        // onlyNewest mode.
        long bookidPlus = targetChIdx.hashCode();
        detail.mChapters.clear();
        for (int i = 0; i < chapters.size(); i++) {
            ChapterEntry chDesc = chapters.get(i);
            Book.ChapterMeta meta = new Book.ChapterMeta();
            meta.cidx = String.valueOf(startIndex + i);
            meta.title = chDesc.title;
            meta.url = chDesc.url;
            meta.id = String.valueOf(pathHash(meta.url) + bookidPlus);
            detail.mChapters.add(meta);
            detail.chapterListMemSizePlus(meta);
        }

        int readChn = -1;

        // In mode 4 with a targetURLId and a found chapter, the list is cut to the chapters after
        // it and renumbered from anchorIndex+1. For example, with readChn 7, anchorIndex 120 and
        // 10 chapters, indices 8 and 9 become cidx 121 and 122. readChn still refers to the uncut
        // list.
        if (matchMode == 1) {
            readChn = findPatternChapterIndex(detail.mChapters);
        } else if (matchMode == 2) {
            readChn = PageParser.findChapterIndexByKey(detail.mChapters, anchorIndex, anchorTitle);
        } else if (matchMode == 3) {
            readChn = findChapterStartIndex(detail.mChapters, 25);
        } else if (matchMode == 4) {
            readChn = PageParser.findChapterIndexByTitle(detail.mChapters, anchorIndex, anchorTitle, false);
            if (!StringUtils.isEmpty(targetURLId) && readChn != -1) {
                onlyNewest = true;
                ArrayList<Book.ChapterMeta> oldChapters = detail.mChapters;
                detail.mChapters = new ArrayList<>();
                int cidxBase = anchorIndex + 1;
                for (int j = readChn + 1, i = 0; j < oldChapters.size(); j++, i++) {
                    Book.ChapterMeta meta = oldChapters.get(j);
                    meta.cidx = String.valueOf(cidxBase + i);
                    detail.mChapters.add(meta);
                }
            }
        }
        detail.setReadingChn(readChn);
        detail.setOnlyNewest(onlyNewest);
        detail.setNeedSort(descOrder);
        detail.setLastChapterIndex(detail.lastChapterCidx());
        detail.setLastChapterURLId("");
    }

    /**
     * Does nothing when the list has no last chapter. Otherwise it stores the current Unix time in
     * seconds, siteChn as the last cidx plus one, and the last title. sid becomes mainSrc, or
     * fallbackSrc when mainSrc is empty; in that case fallbackSrc is also added as a source unless
     * parseFirst is set. The matching read record, if one exists, gets the same timestamp.
     */
    public void updateBookMeta(DBBookMeta bookMeta, Book.ChapterList chList,
                               String fallbackSrc, String mainSrc, boolean parseFirst) {
        Book.ChapterMeta chapter = chList.lastChapter();
        if (chapter != null) {
            int now = (int) (System.currentTimeMillis() / 1000L);
            bookMeta.setSiteUpdatetime(now);

            int cidx = Integer.valueOf(chapter.cidx).intValue();
            bookMeta.setSiteChn(cidx + 1);
            bookMeta.setSiteLastChapter(chapter.title);

            if (StringUtils.isEmpty(mainSrc)) {
                bookMeta.setSid(fallbackSrc);
                if (!parseFirst) {
                    bookMeta.addSource(fallbackSrc);
                }
            } else {
                bookMeta.setSid(mainSrc);
            }

            DBReadRecord readRec = BookshelfManager.getInstance().findRecord(bookMeta.getId(),
                    bookMeta.getSrcInfo());
            if (readRec != null) {
                readRec.updateUpdateTimestamp(now);
            }
        }
    }
}
