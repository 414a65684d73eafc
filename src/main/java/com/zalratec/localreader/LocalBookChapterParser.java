package com.zalratec.localreader;

import android.text.TextUtils;

import com.zalratec.ReaderApplication;
import com.zalratec.localreader.encoding.BufferedRandomAccessFile;
import com.zalratec.localreader.encoding.CharsetDetector;
import com.zalratec.localreader.modal.DBLocalBook;
import com.zalratec.localreader.modal.DBLocalBookChapter;
import com.shuqi.cont1.R;
import com.utils.LogUtils;
import com.utils.io.CloseUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class LocalBookChapterParser {

	public interface ParseListener {
		public void onStart();

		public void onPageReady();

		public void onFinish();

		public void onError(String message);
	}

	public interface ScanListener {
		public void onStart();

		public void onError(String message);
	}

	public interface FilesListener {
		public void onFilesLoaded(File[] files);
	}

	private static final String chapterPattern = ReaderApplication.getContext().getString(R.string.chapter_title_pattern);
	private static final String chapterPrefix = ReaderApplication.getContext().getString(R.string.chapter_title_prefix);
	private final int maxChunkSize = 20 * 1000;
	private final int minChapterGap = 3;
	private final int maxLinesPerChapter = 130;
	private volatile Boolean cancelled = false;
	private String charset = "UTF-8";

	/**
	 * Split the beginning of the file into chapters and write the index information to the database
	 */
	final boolean splitChapters(File originalFile, final LocalBookStore store, final DBLocalBook bean, final ParseListener listener) {
		try {
			ArrayList<DBLocalBookChapter> chapterList = new ArrayList<DBLocalBookChapter>();
			ArrayList<DBLocalBookChapter> chunkList = new ArrayList<DBLocalBookChapter>();
			BufferedRandomAccessFile bufferedFile = new BufferedRandomAccessFile(originalFile, "r");
			long initialPosition = bufferedFile.getFilePointer();
			charset = detectCharset(originalFile);
			bufferedFile.seek(0);
			boolean hasChapter = false;
			long totalLineCount = 0;
			long lastTitleLineNum = 0;
			long position = initialPosition;
			boolean reachedLimit = false;
			int chunkLineCount = 0;
			while (true) {
				String s = readLine(bufferedFile);

				if (s == null)
					break;
				if (cancelled) {
					listener.onError("");
					return false;
				}
				// The limit is checked before decoding, so the line that crossed the 200000-byte
				// mark is counted but the next one is never read.
				if (reachedLimit) {
					break;
				}
				// lines come in as raw bytes, decode them with the detected charset
				s = new String(s.getBytes("ISO-8859-1"), charset);
				totalLineCount++;
				chunkLineCount++;

				// the first non-empty line opens both the first real and the first auto chapter
				if ((initialPosition == position || !hasChapter) && !TextUtils.isEmpty(s.trim())) {
					new DBLocalBookChapter();
					// real chapter
					DBLocalBookChapter chapter1 = new DBLocalBookChapter();
					chapter1.setStartOffset(position);
					chapter1.setTitle(s.trim());
					chapter1.setCidx(chapterList.size());
					chapterList.add(chapter1);

					// auto chapter
					DBLocalBookChapter chapter2 = new DBLocalBookChapter();
					chapter2.setStartOffset(position);
					chapter2.setTitle(ReaderApplication.getContext().getString(R.string.bookmark_auto_title, chunkList.size() + 1));
					chapter2.setCidx(chunkList.size());
					chunkList.add(chapter2);
					hasChapter = true;
					// A first line that is no title (a book name, say) lets a title follow at once.
					lastTitleLineNum = isChapterTitle(s) ? totalLineCount : -minChapterGap;
				}

				// create a new chapter when line matches title pattern
				if (hasChapter && initialPosition != position && isChapterTitle(s) && ((totalLineCount - lastTitleLineNum) > minChapterGap)) {
					DBLocalBookChapter chapter1 = new DBLocalBookChapter();
					chapter1.setStartOffset(position);
					chapter1.setTitle(s.trim());
					chapter1.setCidx(chapterList.size());
					chapterList.add(chapter1);
					if (chapterList.size() > 1) {
						// Closing the previous chapter here gives it a length up to the new
						// title's start offset.
						chapterList.get(chapterList.size() - 2).setLength(position - chapterList.get(chapterList.size() - 2).getStartOffset());
					}
					lastTitleLineNum = totalLineCount;
				}

				// create a new auto chapter when line count reaches max threshold
				if (chunkLineCount >= maxLinesPerChapter) {
					DBLocalBookChapter chapter2 = new DBLocalBookChapter();
					chapter2.setStartOffset(position);
					chapter2.setTitle(ReaderApplication.getContext().getString(R.string.bookmark_auto_title, chunkList.size() + 1));
					chapter2.setCidx(chunkList.size());
					chunkList.add(chapter2);
					if (chunkList.size() > 1) {
						chunkList.get(chunkList.size() - 2).setLength(position - chunkList.get(chunkList.size() - 2).getStartOffset());
					}
					chunkLineCount = 0;
				}
				position = bufferedFile.getFilePointer();
				// only the beginning of the file is scanned here
				if (position >= 200000L) {
					reachedLimit = true;
				}
			}
			bufferedFile.close();
			if (reachedLimit) {
				// the last chapters may be cut off, drop them
				if (chapterList.size() > 0) {
					// After a cut-off scan the last chapter in each list has no length, so it is
					// dropped rather than saved open-ended.
					chapterList.remove(chapterList.size() - 1);
				}
				if (chunkList.size() > 0) {
					chunkList.remove(chunkList.size() - 1);
				}
			} else {
				if (chapterList.size() > 0) {
					chapterList.get(chapterList.size() - 1).setLength(originalFile.length() - chapterList.get(chapterList.size() - 1).getStartOffset());
				}
				if (chunkList.size() > 0) {
					chunkList.get(chunkList.size() - 1).setLength(originalFile.length() - chunkList.get(chunkList.size() - 1).getStartOffset());
				}
				position = originalFile.length();
			}
			// check if content should be split by fixed length chunks instead of
			// chapter title
			if (chapterList.size() > 0 && position / chapterList.size() < maxChunkSize) {
				bean.setChapterType(0);
			} else {
				bean.setChapterType(1);
				chapterList = chunkList;
			}
			// Import status 1 marks a book that still needs the rest of the file split; 0 marks a
			// complete split.
			bean.setImportStatus(reachedLimit ? 1 : 0);
			bean.setCharset(charset);
			store.addChapters(bean, chapterList);
		} catch (Exception e) {
			LogUtils.Logger.e(LocalBookChapterParser.class.getName(), e.getMessage());
		}
		return true;
	}

	/**
	 * Split the file into fixed size auto chapters starting from the given position, saving them in batches
	 */
	final boolean splitChaptersFrom(File originalFile, final LocalBookStore store, final DBLocalBook bean, final ParseListener listener, long fromUpperBound) {
		BufferedRandomAccessFile bufferedFile = null;
		try {
			ArrayList<DBLocalBookChapter> chapterList = new ArrayList<DBLocalBookChapter>();
			bufferedFile = new BufferedRandomAccessFile(originalFile, "r");
			bufferedFile.seek(fromUpperBound);
			long initialPosition = bufferedFile.getFilePointer();
			int chunkLineCount = 0;
			// Reuses the charset saved by the first pass instead of detecting it again.
			charset = bean.getCharset();
			int totalChapterCount = bean.getTotalChapter();
			long position = initialPosition;
			while (true) {
				String s = readLine(bufferedFile);
				if (s == null)
					break;
				if (cancelled) {
					return false;
				}
				chunkLineCount++;
				// The first line read opens a chapter even when blank, because the start position
				// is always a chapter boundary.
				if (initialPosition == position) {
					// auto chapter
					DBLocalBookChapter chapter2 = new DBLocalBookChapter();
					chapter2.setStartOffset(position);
					chapter2.setTitle(ReaderApplication.getContext().getString(R.string.bookmark_auto_title, totalChapterCount + 1));
					chapter2.setCidx(totalChapterCount);
					chapterList.add(chapter2);
					totalChapterCount++;
				}
				if (chunkLineCount >= maxLinesPerChapter) {
					DBLocalBookChapter chapter2 = new DBLocalBookChapter();
					chapter2.setStartOffset(position);
					chapter2.setTitle(ReaderApplication.getContext().getString(R.string.bookmark_auto_title, totalChapterCount + 1));
					chapter2.setCidx(totalChapterCount);
					chapterList.add(chapter2);
					if (chapterList.size() > 1) {
						chapterList.get(chapterList.size() - 2).setLength(position - chapterList.get(chapterList.size() - 2).getStartOffset());
					}
					chunkLineCount = 0;
					totalChapterCount++;
				}
				position = bufferedFile.getFilePointer();
				// save the finished chapters, keep the last one open
				if (chapterList.size() == 6) {
					store.addChapters(bean, chapterList.subList(0, 5));
					ArrayList<DBLocalBookChapter> temp = new ArrayList<DBLocalBookChapter>();
					temp.add(chapterList.get(5));
					listener.onPageReady();
					chapterList = temp;
				}
			}
			if (chapterList.size() > 0) {
				chapterList.get(chapterList.size() - 1).setLength(originalFile.length() - chapterList.get(chapterList.size() - 1).getStartOffset());
			}

			bean.setImportStatus(0);
			store.addChapters(bean, chapterList);
		} catch (Exception e) {
			LogUtils.Logger.e(LocalBookChapterParser.class.getName(), e.getMessage());
		} finally {
			CloseUtils.closeQuietly(bufferedFile);
		}
		return true;
	}

	/**
	 * Split chapters by title lines starting from the given position, saving them in batches
	 */
	final boolean splitChaptersStreaming(File originalFile, final LocalBookStore store, final DBLocalBook bean, final ParseListener listener, long fromUpperBound) {
		ArrayList<DBLocalBookChapter> chapterList = new ArrayList<DBLocalBookChapter>();
		BufferedRandomAccessFile bufferedFile = null;
		try {
			bufferedFile = new BufferedRandomAccessFile(originalFile, "r");
			bufferedFile.seek(fromUpperBound);
			long initialPosition = bufferedFile.getFilePointer();
			long lastTitleLineNum = 0;
			charset = bean.getCharset();
			int totalChapterCount = bean.getTotalChapter();
			boolean hasChapter = false;
			long totalLineCount = 0;
			long position = initialPosition;
			while (true) {
				String s = readLine(bufferedFile);
				if (s == null)
					break;
				if (cancelled) {
					return false;
				}
				// lines come in as raw bytes, decode them with the book's charset
				s = new String(s.getBytes("ISO-8859-1"), charset);
				totalLineCount++;
				// the first non-empty line opens the first chapter
				if ((initialPosition == position || !hasChapter) && !TextUtils.isEmpty(s.trim())) {
					// real chapter
					DBLocalBookChapter chapter1 = new DBLocalBookChapter();
					chapter1.setStartOffset(position);
					chapter1.setTitle(s.trim());
					chapter1.setCidx(totalChapterCount);
					chapterList.add(chapter1);
					totalChapterCount++;
					lastTitleLineNum = totalLineCount;
					hasChapter = true;
				}

				// create a new chapter when line matches title pattern
				if (hasChapter && initialPosition != position && isChapterTitle(s) && ((totalLineCount - lastTitleLineNum) > minChapterGap)) {
					DBLocalBookChapter chapter1 = new DBLocalBookChapter();
					chapter1.setStartOffset(position);
					chapter1.setTitle(s.trim());
					chapter1.setCidx(totalChapterCount);
					chapterList.add(chapter1);
					if (chapterList.size() > 1) {
						chapterList.get(chapterList.size() - 2).setLength(position - chapterList.get(chapterList.size() - 2).getStartOffset());
					}
					totalChapterCount++;
					lastTitleLineNum = totalLineCount;
				}
				position = bufferedFile.getFilePointer();
				// save the finished chapters, keep the last one open
				if (chapterList.size() == 6) {
					store.addChapters(bean, chapterList.subList(0, 5));
					ArrayList<DBLocalBookChapter> temp = new ArrayList<DBLocalBookChapter>();
					temp.add(chapterList.get(5));
					listener.onPageReady();
					chapterList = temp;
				}
			}
			// The last open chapter runs to the end of the file.
			if (chapterList.size() > 0) {
				chapterList.get(chapterList.size() - 1).setLength(originalFile.length() - chapterList.get(chapterList.size() - 1).getStartOffset());
			}

			bean.setImportStatus(0);
			store.addChapters(bean, chapterList);
		} catch (Exception e) {
			LogUtils.Logger.e(LocalBookChapterParser.class.getName(), e.getMessage());
		} finally {
			CloseUtils.closeQuietly(bufferedFile);
		}
		return true;
	}

	/**
	 * Reads one line as raw bytes, one char per byte. UTF-16 text ends its lines on the two-byte
	 * unit 0x000A, so its lines are read in whole units; other charsets end them on the byte.
	 */
	private String readLine(BufferedRandomAccessFile file) throws IOException {
		if (!charset.startsWith("UTF-16")) {
			return file.readLine();
		}
		boolean littleEndian = charset.equals("UTF-16LE");
		StringBuilder builder = new StringBuilder();
		int b1;
		while ((b1 = file.read()) != -1) {
			int b2 = file.read();
			if (b2 == -1) {
				builder.append((char) b1);
				break;
			}
			builder.append((char) b1).append((char) b2);
			if ((littleEndian ? b1 : b2) == '\n' && (littleEndian ? b2 : b1) == 0) {
				// the line break itself is not part of the line
				builder.setLength(builder.length() - 2);
				return builder.toString();
			}
		}
		return builder.length() == 0 ? null : builder.toString();
	}

	final String getBaseName(File originalFile) {
		int index = originalFile.getName().lastIndexOf(".");
		// An index of 0 means a leading dot, as in ".txt", so the whole name is kept.
		return index > 0 ? originalFile.getName().substring(0, index) : originalFile.getName();
	}

	private boolean isChapterTitle(String s) {
		// The pattern is compiled on every call and matches anywhere in the line.
		return !TextUtils.isEmpty(s) && Pattern.compile(chapterPattern).matcher(s).find();
	}

	/**
	 * Falls back to UTF-8 when the detector returns nothing or the file cannot be read.
	 */
	public String detectCharset(File file) {
		String charset = "UTF-8";
		try {
			BufferedInputStream bin = new BufferedInputStream(new FileInputStream(file));
			CharsetDetector detector = new CharsetDetector();
			String[] sArrays = detector.detect(bin);
			if (null != sArrays && sArrays.length > 0) {
				// Java's GB2312 decoder garbles the GBK characters such text often holds; GB18030
				// reads GB2312 bytes the same and covers those.
				charset = "GB2312".equals(sArrays[0]) ? "GB18030" : sArrays[0];
			} else {
				charset = "UTF-8";
			}
			bin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return charset;
	}

	/**
	 * Get file list asynchronously
	 */
	public void scanFileAsync(File parentFile, ScanListener scanListener, FilesListener filesListener) {
		new ScanFileTask(this, scanListener, parentFile, filesListener).execute(parentFile);
	}

	/**
	 * Load the given files asynchronously
	 */
	public void loadFileListAsync(List<File> list, ScanListener scanListener) {
		new LoadFileListTask(this, scanListener).execute(list);
	}

	/**
	 * Parse the given book asynchronously
	 */
	public void parseBookAsync(final DBLocalBook bean, final ParseListener listener) {
		if (bean != null) {
			new ParseBookTask(this, listener).execute(bean);
		}
	}

	public void cancel() {
		// Running parse loops check this flag once per line; it is never reset, so a cancelled
		// parser stays cancelled.
		cancelled = true;
	}

	public void addBooks(List<File> files, String group) {
		ArrayList<DBLocalBook> books = new ArrayList<DBLocalBook>();
		for (File file : files) {
			DBLocalBook bean = new DBLocalBook();
			bean.setBname(getBaseName(file));
			bean.setBookPath(file.getAbsolutePath());
			bean.setLastReadTime(new Date(System.currentTimeMillis()));
			bean.setChapterIndex(-1);
			// Import status 2 marks books added but not yet split into chapters.
			bean.setImportStatus(2);
			bean.setGroup(group);
			books.add(bean);
		}
		LocalBookStore.getInstance().addBooks(books);
	}

	/**
	 * Get or create database item for local file
	 */
	public DBLocalBook getOrCreateBook(File file) {
		final LocalBookStore store = LocalBookStore.getInstance();
		DBLocalBook bean = store.findBookByFile(file);
		if (bean == null) {
			bean = new DBLocalBook();
			bean.setBname(getBaseName(file));
			bean.setBookPath(file.getAbsolutePath());
			bean.setLastReadTime(new Date(System.currentTimeMillis()));
			bean.setChapterIndex(-1);
			// Keeps the instance returned by the store rather than the one built here.
			bean = store.addBook(bean);
		}
		return bean;
	}
}
