/*
 * Groups the book models, all extending ModelBase. BookInfo pairs metadata with a ChapterList of
 * ChapterMeta entries, and ChapterContent holds one chapter's text with a heuristic validity
 * check. ChapterList resets its reading state through readObject when deserialized.
 * BookInfo.mergeFromNewest folds another BookInfo into this one, either by appending an onlyNewest
 * slice of chapters or by replacing the whole list.
 */
package com.zalratec.modal;

import com.zalratec.ReaderApplication;
import com.zalratec.utils.StringUtils;
import com.shuqi.cont1.R;
import com.utils.log.Logger;

import java.io.IOException;
import java.io.NotActiveException;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class Book {
	public static class BookInfo extends ModelBase {
		private static final long serialVersionUID = 8625209880731585221L;
		public DBBookMeta mBookMeta = null;
		public Book.ChapterList mChapterList = new ChapterList();

        /**
         * 确定目录列表是否为空:<br>
         * 该目录为空的定义：目录列表为空、目录长度为0
         */
        public boolean isChapterListEmpty() {
            return mChapterList == null || mChapterList.size() == 0;
        }

        /**
         * A null or empty chapter list counts as expired, whatever the base class decides.
         */
        @Override
        public boolean isExpired(int validityPeriodInDaies) {
            return super.isExpired(validityPeriodInDaies) || isChapterListEmpty();
        }
        
        /**
         * Takes the other's metadata, then clears this list's onlyNewest flag and reading chapter.
         * If the other list is empty, nothing else changes. A list flagged onlyNewest is appended
         * when its last chapter index is non-empty and differs from ours: if ours ends at "120"
         * and theirs at "125", the entries are appended and the flag, index and URL id are copied.
         * Otherwise the other list object itself replaces ours, so both BookInfo instances then
         * share it. bookInfo must not be null.
         */
        public void mergeFromNewest(BookInfo bookInfo)
        {
        	this.mBookMeta = bookInfo.mBookMeta;
        	mChapterList.setOnlyNewest(false);
        	mChapterList.setReadingChn(-1);
        	
        	//find the new chapterlist
        	if (!bookInfo.isChapterListEmpty())
        	{
        		if (bookInfo.mChapterList.isOnlyNewest()) {
            		if (!StringUtils.isEmpty(bookInfo.mChapterList.getLastChapterIndex())
            				&& !bookInfo.mChapterList.getLastChapterIndex().equals(mChapterList.getLastChapterIndex())) {
     					mChapterList.mChapters.addAll(bookInfo.mChapterList.mChapters);
     					mChapterList.setOnlyNewest(true);
     					mChapterList.setLastChapterIndex(bookInfo.mChapterList.getLastChapterIndex());
     					mChapterList.setLastChapterURLId(bookInfo.mChapterList.getLastChapterURLId());
         			}
     			} else {
     				mChapterList = bookInfo.mChapterList;
     			}
        	}
        }
		
	}

	public static class BookMeta extends ModelBase {
		private static final long serialVersionUID = 8625209880731585221L;
		private String mId = "";
		private String mSrcInfo = "";
		public String name = "";
		public String author = "";
		public String classify = "";
		public String cover = "";
		public String description = "";
		public int status = 0;
		public int scount = 0;
		public int chn = 0;
		public String lastChapter = "";
		/**
		 * The id and the source info are only ever set together.
		 */
		public void setId(String id, String srcInfo)
		{
			this.mId = id;
			this.mSrcInfo = srcInfo;
		}
		public String getId()
		{
			return this.mId;
		}
		public String getSrcInfo()
		{
			return this.mSrcInfo;
		}
		
	}

	public static class ChapterContent extends ModelBase {
		public static final int CONTENT_FAIL = -1;
        public static final int CONTENT_ERR = -2;
        public static final int CONTENT_ERR_EMY = -3;
        public static final int CONTENT_INVALID = 0;
        public static final int CONTENT_OK = 1;

		private static final long serialVersionUID = 1748169913149860165L;
		public static final Pattern P1 = Pattern
				.compile("防盗|转码|刷新|官方|版权|下线|无效|非法|删除|错误|失败|不存在|没有找到|正在手打|打击盗版|支持正版");
		public static final Pattern P2 = Pattern.compile(
				"[一-龥]{3}", 0);
			
		public String mCid = "";
		public String mTitle = "";
		public String mContent = "";

		/**
		 * Counts the characters of the three strings, and reports 0 if any of them is null.
		 */
		public int getChapterContentMemSize() {
			return (mCid == null || mContent == null || mTitle == null) ? 0
					: mCid.length() + mContent.length() + mTitle.length();
		}

		/**
		 * Falls back to the err_chapter_no_data string resource when the content is empty.
		 * Otherwise it returns the content with surrounding whitespace trimmed.
		 */
		public String getContent() {
			return StringUtils.isEmpty(mContent) ? ReaderApplication.getInstance().getString(R.string.err_chapter_no_data) : mContent.trim();
		}
		
        public boolean isContentValid() {
        	return getContentValid() == CONTENT_OK;
        }
        
		/**
		 * The checks run in order and the first match wins. Null or under 15 characters gives
		 * CONTENT_FAIL. A "防盗" starting at index 1 to 400, with "订阅" and "正版" after index 0, gives
		 * CONTENT_INVALID. Over 300 characters gives CONTENT_OK. A P1 keyword gives 0, which
		 * equals CONTENT_INVALID. Otherwise three consecutive characters in U+4E00–U+9FA5 give
		 * CONTENT_OK, else CONTENT_ERR. For example, 200 characters with no P1 keyword but three
		 * such characters in a row is OK, and 301 characters pass whatever P1 finds.
		 */
		public int getContentValid() {
	        if (mContent == null || mContent.length() < 15) {
	            return CONTENT_FAIL;
	        } else if (mContent.lastIndexOf("防盗", 400) > 0 && mContent.indexOf("订阅") > 0 && mContent.indexOf("正版") > 0) {
	            return CONTENT_INVALID;
	        } else if (mContent.length() > 300) {
	            return CONTENT_OK;
	        } else if (ChapterContent.P1.matcher(mContent).find()) {
	            return 0;
	        } else {
	            return ChapterContent.P2.matcher(mContent).find() ? CONTENT_OK : CONTENT_ERR;
	        }
	    }		
	}

	public static class ChapterList extends ModelBase {
		private static final long serialVersionUID = -667053835978241465L;
		public ArrayList<ChapterMeta> mChapters = new ArrayList<ChapterMeta>();
		
		private String mLastChapterIndex = "";
		private String mLastChapterURLId = "";
		private int mObjectSize = 16;
		private boolean mOnlyNewest = false;
		private boolean mIsNeedSort = false;
		private int mReadingChapterNo = -1;

		/**
		 * Restores the fields, then forces mReadingChapterNo to -1 and mOnlyNewest to false, so a
		 * deserialized list never carries them over. Read failures are printed, not rethrown, and
		 * the two resets still run.
		 */
		private void readObject(ObjectInputStream aInputStream) {
			try {
				aInputStream.defaultReadObject();
			} catch (NotActiveException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			this.mReadingChapterNo = -1;
			this.mOnlyNewest = false;
		}

		/**
		 * Adds the character counts of the chapter's four strings to a running total that starts
		 * at 16. Each of those strings must be non-null.
		 */
		public void chapterListMemSizePlus(Book.ChapterMeta chapter) {
			this.mObjectSize += chapter.cidx.length()
					+ chapter.id.length()
					+ chapter.title.length()
					+ chapter.url.length();
		}

		public int size() {
			return this.mChapters == null ? 0 : this.mChapters.size();
		}
		
		/**
		 * Returns null when chapterNo is at or past the end, which includes a null list. chapterNo
		 * must not be negative.
		 */
		public Book.ChapterMeta getChapter(int chapterNo)
		{
			return (chapterNo >= this.size()) ? null : this.mChapters.get(chapterNo);
		}

		public int getChapterListMemSize() {
			return this.mObjectSize;
		}

		public String getLastChapterIndex() {
			return this.mLastChapterIndex;
		}

		public String getLastChapterURLId() {
			return this.mLastChapterURLId;
		}

		public int getReadingChn() {
			return this.mReadingChapterNo;
		}

		public boolean isOnlyNewest() {
			return this.mOnlyNewest;
		}
		
		public boolean isNeedSort() {
			return mIsNeedSort;
		}

		public void setNeedSort(boolean isNeedSort) {
			mIsNeedSort = isNeedSort;
		}		
		
		public String lastChapterTitle()
		{
			if (mChapters == null || mChapters.size() == 0)
				return null;
			
			return mChapters.get(mChapters.size() - 1).title;
			
		}
		
		public String lastChapterCidx()
		{
			if (mChapters == null || mChapters.size() == 0)
				return null;
			
			return mChapters.get(mChapters.size() - 1).cidx;
			
		}

		public ChapterMeta lastChapter() {
			if (mChapters == null || mChapters.size() == 0)
				return null;
			
			return mChapters.get(mChapters.size() - 1);
		}
		
		public void setReadingChn(int chn) {
			mReadingChapterNo = chn;
		}

		public void setOnlyNewest(boolean isNew) {
			mOnlyNewest = isNew;
		}

		public void setLastChapterURLId(String lastChapterURLId) {
			mLastChapterURLId = lastChapterURLId;
		}

		public void setLastChapterIndex(String lastChapterIndex) {
			mLastChapterIndex = lastChapterIndex;
		}
		
	}

	public static class ChapterMeta extends ModelBase {
		private static final long serialVersionUID = 9153190385184160479L;
		public String id = "";
		public String cidx = "";
		public String title = "";
		public String url = "";

		/**
		 * Returns "" for an empty url or one that java.net.URL rejects. The exception is logged,
		 * not thrown.
		 */
		public String getHost() {
			try {
				if (!StringUtils.isEmpty(this.url)) {
					return new URL(this.url).getHost();
				}
			} catch (Exception e) {
				Logger.e(ChapterMeta.class.getName(), e.getMessage());
			}
			return "";
		}
	}

}
