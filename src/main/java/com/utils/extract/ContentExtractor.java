/*
 * Pulls a chapter's body text out of an HTML page in two ways. extractByRule cuts between
 * configured markers and deletes configured pieces using the string helpers at the end of the
 * class. extractContent instead narrows the page step by step: body only, no scripts or styles,
 * pruned divs and list or link items, tags turned into line breaks, then trimNovelAds, and finally
 * a trim of keyword-laden head and tail windows. The only shared state is the set of static
 * compiled patterns, and the two entry points log any exception and return null.
 */
package com.utils.extract;

import android.text.Html;

import com.zalratec.utils.StringUtils;
import com.utils.log.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import proto.ReaderConfig;

/**
 * 正文提取工具类<br/>
 */
public final class ContentExtractor {
    private static final String TAG = ContentExtractor.class.getName();

    /** 空格模式 */
    public static final Pattern SPACES_PATTERN = Pattern.compile("[ \u3000\u00a0]{2,}"); // 2,表示限制2及以上个

    /** 章节页面特征 */
    public static final Pattern CHAPTER_NAV_PATTERN = Pattern
            .compile("上一章|下一章|上一页|下一页|<title>.*?第[0-9一二三四五六七八九十\\s]+?[章节回集].*?</title>",
                    Pattern.CASE_INSENSITIVE);

    /** 跳过关键词之前的正则表达式 */
    public static final Pattern SKIP_PREFIX_PATTERN = Pattern
            .compile("[\\s\\S]*(一章|一页|章节|目录|书签|书架|字体|字号|护眼|关灯|域名"
                    + "|反馈|加载|转载|转发|官方|作者|首页|翻页|页面|书页|更新|弹窗|版权|本章|小说"
                    + "|上页|下页|滚屏|电脑版|全文阅读|Copyright)");

    /** 过滤文本描述词 */
    public static final Pattern NOISE_KEYWORDS_PATTERN = Pattern
            .compile("一章|一页|章节|目录|书签|书架|字体|字号|护眼|关灯|域名|反馈|加载|转载|转发"
                    + "|官方|作者|首页|翻页|页面|书页|更新|弹窗|版权|本章|小说|上页|下页|滚屏|电脑版|全文阅读|Copyright");

    /**
     * Used by extractContent to find the first character outside the basic CJK ideograph range 一
     * to 龥.
     */
    public static final Pattern NON_CHINESE_PATTERN = Pattern.compile("[^一-龥]"); // 非中文

    public static final Pattern CHINESE_CHAR_PATTERN = Pattern.compile("[一-龥]");

    /**
     * Ten ideographs in a row mark a div segment as prose worth keeping.
     */
    public static final Pattern CHINESE_RUN_10_PATTERN = Pattern.compile("[一-龥]{10}");

    /**
     * Matches one li element whose body holds no nested "<li" and none of the listed words. "."
     * excludes line breaks, which extractContent has already removed, and every match is deleted
     * there.
     */
    public static final Pattern LI_NOISE_PATTERN = Pattern
            .compile(
                    "<li((?!<li|一章|一页|目录|书签|书架|字体|字号|护眼|关灯|域名|反馈|加载|转载|转发"
                            + "|官方|作者|首页|翻页|页面|书页|更新|本章|上页|下页|电脑版|Copyright).)*?</li>",
                    Pattern.CASE_INSENSITIVE);

    public static final Pattern A_NOISE_PATTERN = Pattern
            .compile(
                    "<a((?!<a|一章|一页|目录|书签|书架|字体|字号|护眼|关灯|域名|反馈|加载|转载|转发"
                            + "|官方|作者|首页|翻页|页面|书页|更新|本章|上页|下页|电脑版|Copyright).)*?</a>",
                    Pattern.CASE_INSENSITIVE);

    /**
     * The closing part accepts up to three spaces or slashes after "<", so both "</script>" and "<
     * / script>" end the match.
     */
    public static final Pattern SCRIPT_PATTERN = Pattern.compile("<script[^>]*?>[\\s\\S]*?<[\\s/]{0,3}script>",
            Pattern.CASE_INSENSITIVE);

    /**
     * The closing part has no "<"; the lazy body absorbs it, so "</style>" still ends the match.
     */
    public static final Pattern STYLE_PATTERN = Pattern.compile("<style[^>]*?>[\\s\\S]*?[\\s/]{0,3}style>",
            Pattern.CASE_INSENSITIVE);

    /**
     * Replaced by a newline, so block layout survives as line breaks before TAG_PATTERN strips the
     * remaining tags.
     */
    public static final Pattern BLOCK_TAG_PATTERN = Pattern
            .compile("<[\\s/]{0,3}(br|div|p|h[1-6]|hr|ul|ol|li|table|menu|form)[^<]*?>",
                    Pattern.CASE_INSENSITIVE);

    public static final Pattern TAG_PATTERN = Pattern.compile("<[^<>]+>");

    /**
     * Collapses any run of two or more CR or LF characters into one "\n".
     */
    public static final Pattern NEWLINES_PATTERN = Pattern.compile("[\n\r]{2,}"); // 匹配连续的多个换行符

    /** 检测开头 - 小说广告 */
    public static final Pattern NOVEL_PREFIX_JUNK_PATTERN = Pattern
            .compile("[一-龥【（]*小说.{0,11}?[a-zA-Z0-9.\\\\/|?=)】）\\]\uff0e\uff23\uff2f\uff2d&#:]{5,26}");

    /** 检测结尾 - 小说广告 */
    public static final Pattern NOVEL_SUFFIX_JUNK_PATTERN = Pattern
            .compile("[a-zA-Z0-9.\\\\/|?=)】）\\]\uff0e\uff23\uff2f\uff2d&#:]{5,26}.{0,11}?小说[一-龥】）]*");

    /** 检测点号 - 小说广告 */
    public static final Pattern DOT_PATTERN = Pattern.compile("[.．:]");

    /**
     * 通过规则提取正文
     */
    public static final String extractByRule(ReaderConfig.Rule rule, String content, String title) {
        try {
            if (rule == null)
                return null;
            // The start marker is a regex when isreg is set; the end marker is always plain text
            // searched after the start.
            ReaderConfig.IncludeParam p = rule.getIncludebetween();
            String ret = p.getIsreg() ? substringByRegex(content, p.getStart(), p.getEnd()) : substringBetween(content, p.getStart(), p.getEnd());
            if (ret != null) {
                for (ReaderConfig.ExcludeParam p2 : rule.getExcludebetweensList()) {
                    ret = removeDelimited(ret, p2.getStart(), p2.getEnd(), p2.getCount());
                }
                // Script blocks are removed, up to 50 of them, whether or not the rule lists them.
                ret = removeDelimited(ret, "<script", "/script>", 50);
                for (ReaderConfig.MatchParam p2 : rule.getExcludematchsList()) {
                    ret = p2.getIsreg() ? removeRegexMatches(ret, p2.getMatch(), p2.getCount()) : removeFirstOccurrences(ret, p2.getMatch(), p2.getCount());
                }
                // Raw newlines and tabs are dropped before Html.fromHtml, so line breaks in the
                // result come only from markup.
                ret = ret.replace("\n", "").replace("\t", "").replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">");
                ret = StringUtils.trim(Html.fromHtml(SPACES_PATTERN.matcher(ret).replaceAll(""))).toString();
                // 标题出现在开头附近时，从标题之后开始截取
                if (title != null && title.length() > 3) {
                    // lastIndexOf with 32 finds the last occurrence starting at or before index
                    // 32. For example, a 6-character title found at 10 makes the result start at
                    // 16.
                    int idx = ret.lastIndexOf(title, 32);
                    if (idx != -1) {
                        return ret.substring(idx + title.length());
                    }
                }
                return ret;
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * 提取正文内容<br/>
     */
    public static final String extractContent(String pageContent, String title, final String url) {
        try {
            // Pages under 1100 characters are rejected outright.
            if (pageContent == null || pageContent.length() < 1100) {
                return null;
            }

            // && binds tighter than ||, so a page counts as a chapter if it contains the title or
            // matches the chapter navigation or title pattern.
            boolean isHit = (!StringUtils.isEmpty(title)) && (pageContent.indexOf(title) != -1)
                    || CHAPTER_NAV_PATTERN.matcher(pageContent).find();

            if (!isHit) {
                return null;
            }

            int i = pageContent.indexOf("<body");

            if (i >= 0) { // 跳过<body>前的内容
                // Skips the five characters of "<body" and keeps everything up to the first
                // "</body>", if present.
                pageContent = pageContent.substring(5 + i, pageContent.length());
                i = pageContent.indexOf("</body>");

                if (i >= 0) {
                    pageContent = pageContent.substring(0, i);
                }
            }

            String sb = removeDelimited(pageContent, "<script", "</script>", 50);
            sb = removeDelimited(sb, "<style", "</style>", 50);
            // SPACES_PATTERN deletes runs of two or more spaces entirely rather than shrinking
            // them, while single spaces stay.
            sb = SPACES_PATTERN.matcher(sb.replace("\n", "").replace("\t", "")).replaceAll("");

            // url must be non-null. Div pruning and li or a removal happen only for hosts not
            // starting with "m." or "wap.".
            if (url.indexOf("://m.") == -1 && url.indexOf("://wap.") == -1) { // 只有在非手机版时才处理

                int index = 0;
                int index2 = 0;

                // index is the start of the current segment and index2 the next "</div>". Each
                // pass either keeps the segment and moves index forward, or cuts it and shortens
                // the string, so the loop ends when no "</div>" remains.
                while (true) {
                    index2 = sb.indexOf("</div>", index);

                    if (index2 == -1) {
                        break;
                    }

                    // 判断该 div 段是否保留：过长的段，或含连续中文、关键词的段保留，其余删除
                    boolean keep = false;
                    int len = index2 - index;

                    // Segments over 2100 characters are kept unchecked. Segments shorter than 2
                    // characters fall through with keep false and are deleted.
                    if (len > 2100) {
                        keep = true;
                    } else if (len >= 2) {
                        // A kept segment needs at least one ideograph plus either a ten-ideograph
                        // run or a noise keyword.
                        keep = CHINESE_CHAR_PATTERN.matcher(sb).region(index, index2).find();

                        if (keep) {
                            keep = CHINESE_RUN_10_PATTERN.matcher(sb).region(index, index2).find()
                                    || NOISE_KEYWORDS_PATTERN.matcher(sb).region(index, index2).find();
                        }
                    }

                    if (keep) {
                        // Advances past the segment and its 6-character "</div>". For example,
                        // index 0 with index2 3000 gives index 3006.
                        index += len + 6;
                        continue;
                    }

                    // The segment and its "</div>" are cut while index stays put, so the next
                    // search resumes at the same offset in the shorter string.
                    if (index > 0) {
                        sb = sb.substring(0, index) + sb.substring(6 + index2);
                    } else {
                        sb = sb.substring(6 + index2);
                    }
                }

                sb = LI_NOISE_PATTERN.matcher(sb).replaceAll(""); // 去除零碎的li、a
                sb = A_NOISE_PATTERN.matcher(sb).replaceAll("");
            }

            // Entities are decoded only after div pruning, so escaped text such as "&lt;div&gt;"
            // cannot be mistaken for tags during pruning.
            String content = sb.replace("&amp;", "&").replace("&lt;", "<").replace("&gt;", ">");
            content = SCRIPT_PATTERN.matcher(content).replaceAll("");
            content = STYLE_PATTERN.matcher(content).replaceAll("");
            content = BLOCK_TAG_PATTERN.matcher(content).replaceAll("\n");
            content = TAG_PATTERN.matcher(content).replaceAll("");
            content = content.replace("&nbsp;", " ");
            content = NEWLINES_PATTERN.matcher(content).replaceAll("\n");
            sb = StringUtils.trim(content).toString();

            // Width of the head and tail windows. A 900-character text gives 450 and a
            // 2000-character text gives 580.
            int offsetLimit = Math.min(580, (sb.length() / 2));

            sb = trimNovelAds(sb, offsetLimit);

            if (sb.length() < 180) {
                return null;
            }

            int startIdx = 0;
            int endIdx = sb.length();

            // The greedy [\s\S]* makes the match end after the last keyword inside the head
            // window, so the text starts just past it.
            Matcher m = SKIP_PREFIX_PATTERN.matcher(sb).region(0, offsetLimit);

            if (m.find()) {
                startIdx = m.end();
            }

            // The tail window is cut at the first keyword it contains.
            m = NOISE_KEYWORDS_PATTERN.matcher(sb).region(sb.length() - offsetLimit, sb.length());

            if (m.find()) {
                endIdx = m.start();
            }

            // 剩余正文过短则放弃
            if ((endIdx - startIdx) < (offsetLimit * 2 / 3)) {
                return null;
            }

            // After this cut, positions are relative to the narrowed text.
            sb = sb.substring(startIdx, endIdx);
            startIdx = 0;

            int titleIdx = -1;
            if (title != null && title.length() > 3) {
                titleIdx = sb.indexOf(title);
            }

            // A title within the first fifth moves the start past it. Otherwise a first line
            // shorter than 21 characters is dropped, or, failing that, text up to the first
            // non-ideograph is dropped if it lies before index 20.
            if (titleIdx != -1 && titleIdx < sb.length() / 5) {
                startIdx = titleIdx + title.length();
            } else {
                int idx = sb.indexOf('\n');
                if ((idx != -1) && idx < 21) {
                    startIdx = idx + 1;
                } else {
                    m = NON_CHINESE_PATTERN.matcher(sb);
                    if (m.find() && ((idx = m.start() + 1) < 21)) {
                        startIdx = idx;
                    }
                }
            }

            // The end is the last newline when it lies within the last 21 characters. Otherwise it
            // is just after the last "。" in that zone, or else the full length. For example, with
            // length 500, a newline at 300 and "。" at 495, the end is 496.
            endIdx = sb.lastIndexOf('\n');

            if (endIdx == -1 || endIdx < (sb.length() - 21)) {
                endIdx = sb.lastIndexOf('。');
                if ((endIdx != -1) && endIdx >= (sb.length() - 21)) {
                    endIdx += 1;
                } else {
                    endIdx = sb.length();
                }
            }

            return sb.substring(startIdx, endIdx);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return null;
    }

    /**
     * 去除正文中的小说网站广告
     * @param okayIndexBelow 从该位置之前向前查找“小说”
     */
    public static final String trimNovelAds(String sb, int okayIndexBelow) {
        // Checks at most five "小说" occurrences, moving backwards from before okayIndexBelow. It
        // stops at the first one with a dot, full-width dot or colon within 45 characters on
        // either side.
        int maxFoundCount = 5;
        int foundCount = 0;

        while (foundCount++ < maxFoundCount
                && (okayIndexBelow = sb.lastIndexOf("小说", okayIndexBelow - 1)) != -1) {

            int start = Math.max(0, okayIndexBelow - 45);
            // The region end is capped at length minus one, so the last character is never inside
            // the window.
            int end = Math.min(sb.length() - 1, okayIndexBelow + 45);
            Matcher dotGrowMatcher = DOT_PATTERN.matcher(sb).region(start, end);

            if (dotGrowMatcher.find()) { // find first dot position

                // A dot after the keyword suggests a site name followed by an address, so the
                // prefix pattern is used; otherwise the suffix pattern is used. Only the first
                // match in the window is cut, and the loop ends either way.
                if (okayIndexBelow < dotGrowMatcher.start()) { // dot is after the keyword
                    Matcher beforeMatcher = NOVEL_PREFIX_JUNK_PATTERN.matcher(sb).region(start, end);
                    if (beforeMatcher.find()) {
                        sb = sb.substring(0, beforeMatcher.start()) + sb.substring(beforeMatcher.end(), sb.length());
                    }
                } else {
                    Matcher afterMatcher = NOVEL_SUFFIX_JUNK_PATTERN.matcher(sb).region(start, end);
                    if (afterMatcher.find()) {
                        sb = sb.substring(0, afterMatcher.start()) + sb.substring(afterMatcher.end(), sb.length());
                    }
                }
                break;
            }
        }

        return sb;
    }

    /**
     * Returns the input string with tags, spaces, newlines and tabs removed.
     */
    public static final String stripMarkup(String markup) {
        // remove markup
        Matcher tagMatcher = TAG_PATTERN.matcher(markup);
        // Spaces are removed before "&nbsp;" is decoded, so entity spaces survive inside the text
        // and trim removes only those at the ends.
        markup = tagMatcher.replaceAll("");

        // remove whitespace and newlines
        markup = markup.replace(" ", "").replace("\n", "").replace("\t", "");

        // replace non-breaking space entities
        markup = markup.replace("&nbsp;", " ");

        // remove leading and trailing whitespace
        markup = markup.trim();

        return markup;
    }

    /**
     * Uses the first start and the first end after it, and returns null if either is absent. For
     * example, "a[b]c" with "[" and "]" gives "b".
     */
    public static final String substringBetween(String text, String start, String end) {
        if (text == null)
            return null;
        int i = text.indexOf(start);
        if (i < 0)
            return null;
        int j = text.indexOf(end, i + start.length());
        if (j < 0)
            return null;
        return text.substring(i + start.length(), j);
    }

    /**
     * Returns null when the regex is invalid, fails to match, or matches only up to position 0, or
     * when end does not follow the match.
     */
    private static final String substringByRegex(String text, String regx, String end) {
        if (text == null)
            return null;
        try {
            Pattern p = Pattern.compile(regx);
            Matcher m = p.matcher(text);
            if (m.find() && m.end() != 0) {
                int j = text.indexOf(end, m.end());
                if (j < 0)
                    return null;
                return text.substring(m.end(), j);
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * 从文本中移除最多 maxCount 处以 s 开始、以 e 结束的内容
     */
    public static final String removeDelimited(String content, String s, String e, int maxCount) {
        // Each cut joins the text and the next search starts at the cut point. For example,
        // "x<s>a</s>y" with "<s" and "</s>" gives "xy". It stops early when either marker is
        // missing.
        if (content == null)
            return null;
        int i = 0;
        for (int count = 0; count < maxCount; ++count) {
            i = content.indexOf(s, i);
            if (i < 0)
                return content;
            int j = content.indexOf(e, i + s.length());
            if (j < 0)
                return content;
            content = content.substring(0, i) + content.substring(j + e.length(), content.length());
        }
        return content;
    }

    /**
     * 从文本中移除最多 maxCount 处指定字符串
     */
    public static final String removeFirstOccurrences(String content, String m, int maxCount) {
        // The search resumes at the cut point, so earlier text is not rescanned. An empty m
        // matches at i each time and removes nothing.
        if (content == null)
            return null;
        int i = 0;
        for (int count = 0; count < maxCount; ++count) {
            i = content.indexOf(m, i);
            if (i < 0)
                return content;
            content = content.substring(0, i) + content.substring(i + m.length(), content.length());
        }
        return content;
    }

    /**
     * 从文本中移除最多 maxCount 处正则匹配
     */
    public static final String removeRegexMatches(String content, String regx, int maxCount) {
        // The matcher is rebuilt on each pass and scans from the beginning. A match ending at
        // position 0 stops removal, and an invalid regex makes the method return null rather than
        // the input.
        if (content == null)
            return null;
        try {
            Pattern p = Pattern.compile(regx);
            Matcher m;
            for (int count = 0; count < maxCount; ++count) {
                m = p.matcher(content);
                if (m.find() && m.end() != 0) {
                    content = content.substring(0, m.start()) + content.substring(m.end(), content.length());
                } else {
                    return content;
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            return null;
        }
        return content;
    }
}
