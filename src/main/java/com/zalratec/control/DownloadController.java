/*
 * Downloads a list of URLs one after another on a background thread, either into files or into
 * memory, and relays progress and results to a listener. startDownload registers a task under its
 * id in a shared map and starts a DownloadThread. The thread never calls the listener itself; it
 * posts numbered messages carrying a MessagePayload to the static handler, and the handler's
 * thread then calls the dispatch methods. The finished message (code 3) also removes the id from
 * the map, which is what lets the same id be started again.
 */
package com.zalratec.control;

import android.os.Handler;
import android.os.Message;

import com.utils.log.Logger;
import com.utils.net.http.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class DownloadController {
  private static final String TAG = DownloadController.class.getName();
  private static DownloadController instance = null;
  private HashMap<String, TaskHandle> tasks = new HashMap<String, TaskHandle>();

  /**
   * All download threads share this handler. Message codes are 0 progress, 1 item status, 2 item
   * done and 3 finished, matched in DownloadHandler.
   */
  static Handler handler = new DownloadHandler();

  public static DownloadController getInstance() {
    if (instance == null) {
      instance = new DownloadController();
    }
    return instance;
  }

  public static class DownloadItem {
    private String url = null;
    private String path = null;

    public DownloadItem(String url, String path) {
      this.url = url;
      this.path = path;
    }
  }

  /**
   * Walks the items in order from index 0. Progress is a whole percentage over all items, and
   * errorCount counts the items that ended with a status instead of done.
   */
  class DownloadThread extends Thread {
    private int progress = 0;
    private int index = 0;

    private String key = null;
    private int errorCount = 0;

    private List<DownloadItem> items = null;
    private DownloadController.DownloadListener listener = null;
    private boolean paused = false;
    private boolean cancelled = false;

    public DownloadThread(String key, List<DownloadItem> items, DownloadController.DownloadListener listener) {
      this.key = key;
      this.items = items;
      this.listener = listener;
    }

    private int lastReported = 0;
    /**
     * Sends progress only when it has risen by more than one point since the last send, e.g. with
     * 37 sent, 38 is dropped and 39 goes out; this thins out messages from the 512-byte read loop.
     */
    private void reportProgress() {
      if ((listener != null) && (progress - lastReported > 1)) {
        Message msg = DownloadController.handler.obtainMessage(0, new MessagePayload(this, progress));
        DownloadController.handler.sendMessage(msg);
        lastReported = progress;
      }
    }

    /**
     * Result 1 means cancelled and 2 means failed. Either way errorCount grows, so a cancelled
     * item also makes the final result false.
     */
    private void postItemStatus(int index, int result) {
      if (listener != null) {
        Message msg = DownloadController.handler.obtainMessage(1, new MessagePayload(this, index, result));
        DownloadController.handler.sendMessage(msg);
      }
      ++errorCount;
    }

    private void postItemDone(int index, String path) {
      if (listener != null) {
        Message msg = DownloadController.handler.obtainMessage(2, new MessagePayload(this, index, path));
        DownloadController.handler.sendMessage(msg);
      }
    }

    private void postFinished(boolean succ) {
      if (listener != null) {
        Message msg = DownloadController.handler.obtainMessage(3, new MessagePayload(this, key, succ));
        DownloadController.handler.sendMessage(msg);
      }
    }

    /**
     * The dispatch methods run on the handler's thread, one per message code.
     */
    protected void dispatchItemStatus(int index, int result) {
      if (listener != null) {
        listener.onItemStatus(index, result);
      }
    }

    protected void dispatchFinished(boolean succ) {
      if (listener != null) {
        listener.onFinished(succ);
      }
    }

    protected void dispatchProgress(int progress) {
      if (listener != null) {
        listener.onProgress(progress);
      }
    }

    protected void dispatchItemDone(int index, String path) {
      if (listener != null) {
        listener.onItemDone(index, path);
      }
    }

    @Override
    public void run() {
      int count = this.items.size();

      while ((index < count) && !cancelled && !paused) {
        // Share of the items already handled, e.g. index 2 of 5 gives 40.
        progress = (int) (100 * ((float) index / count));
        reportProgress();

        DownloadItem item = items.get(index);
        // An item with no URL gets no callback at all but still advances the index.
        if (item.url != null && item.url.length() > 0) {
          if (item.path != null) {
            // Download to destination
            InputStream is = null;
            try {
              Response response = HttpHelper.request(item.url, 20000, false, null, null, null);
              if (response == null) {
                throw new Exception();
              } else {
                long contentLength = response.body().contentLength();

                is = response.body().byteStream();
                try {
                  // Bytes go to a sibling file with a _temp suffix, and only a complete body is
                  // renamed to the target path, so a partial file never sits at item.path.
                  File f = new File(item.path + "_temp");
                  if (f.exists()) {
                    f.delete();
                  }

                  FileOutputStream fos = new FileOutputStream(f);
                  int count2 = 0;
                  byte[] buf = new byte[512];
                  int n = 0;
                  while ((n = is.read(buf)) > 0) {
                    count2 += n;
                    // Overall progress is the finished items' share plus this item's share, e.g.
                    // item 1 of 4 half read gives 25 + 12 = 37. An unknown length reports none.
                    if (contentLength > 0) {
                      progress = (int) ((float) index / count * 100) + (int) ((float) count2 / contentLength / count * 100);
                      reportProgress();
                    }

                    fos.write(buf, 0, n);

                    // Cancel is checked after each chunk is written; the partial _temp file is
                    // then reported with status 1 unless the body was already complete.
                    if (cancelled) {
                      break;
                    }
                  }

                  fos.close();
                  // A length of -1 (chunked response) is unknown; then the whole body counts.
                  if (count2 == contentLength || (contentLength < 0 && !cancelled)) {
                    f.renameTo(new File(item.path));
                    progress = 100;
                    reportProgress();
                    postItemDone(index, item.path);
                  } else {
                    Logger.warn(TAG, "read fail:" + String.valueOf(count2) + " vs " + contentLength);
                    postItemStatus(index, cancelled ? 1 : 2);
                  }
                } catch (Exception e) {
                  postItemStatus(index, 2);
                  Logger.error(TAG, e.getMessage());
                }
              }
            } catch (Exception e) {
              postItemStatus(index, 2);
              Logger.error(TAG, e.getMessage());
            } finally {
              // Closes the response stream on every path, including when the request or the write
              // throws.
              HttpHelper.closeQuietly(is);
            }
          } else {
            // Download and read to memory
            try {
              // Without a path the body is read as a string and handed to onItemDone in the path
              // argument.
              String json = HttpHelper.getString(item.url);
              postItemDone(index, json);
            } catch (Exception e) {
              postItemStatus(index, 2);
              Logger.error(TAG, e.getMessage());
            }
          }
        }

        ++index;
      }

      // Completion is posted only after the last item or on cancel. succ is true only when no item
      // posted a status.
      if (cancelled || index == count) {
        postFinished(errorCount == 0);
      }
    }

    @Override
    public void start() {
      // With no items the thread is not started, so the listener gets no callbacks.
      if (items == null || items.size() ==0) {
        return;
      }
      super.start();
    }
  }

  /**
   * Args are positional per message code: progress; index and result; index and path or body; key
   * and succ.
   */
  class MessagePayload {
    DownloadThread owner;
    Object[] args;

    public MessagePayload(DownloadThread owner, Object ... args) {
      this.owner = owner;
      this.args = args;
    }

    public Object getArg(int index) {
      return args[index];
    }

    public DownloadThread getOwner() {
      return owner;
    }
  }

  public void removeTask(String taskName) {
    tasks.remove(taskName);
  }

  public static class TaskHandle {
    private DownloadThread task = null;
    TaskHandle(DownloadThread task)
    {
      this.task = task;
    }
  }

  /**
   * Wraps one item in a one-element list and follows the same id rule.
   */
  public TaskHandle startDownload(String id, DownloadItem item, DownloadListener listener) {
    List<DownloadItem> items = new ArrayList<DownloadItem>(1);
    items.add(item);

    return startDownload(id, items, listener);
  }

  public TaskHandle startDownload(String id, List<DownloadItem> items, DownloadListener listener) {
    // Make sure that no duplicated tasks are started at the same time.
    if (tasks.get(id) != null) {
      // Returns null while a task with this id is still registered, that is until its finished
      // message has been handled.
      return null;
    }

    DownloadThread task = new DownloadThread(id, items, listener);
    TaskHandle handle = new TaskHandle(task);
    // The id is registered before the thread starts, so the thread's finished message can always
    // find it to remove.
    tasks.put(id, handle);
    task.start();

    return handle;
  }

  public static interface DownloadListener {
    public void onProgress(int progress);
    public void onItemDone(int index, String path);
    public void onFinished(boolean succ);
    public void onItemStatus(int index, int result);
  }
}
