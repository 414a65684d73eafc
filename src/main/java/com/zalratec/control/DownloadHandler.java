/*
 * Runs the download callbacks on the handler's thread. Each message carries a MessagePayload whose
 * owner thread receives the call matching msg.what, with arguments read by position.
 */
package com.zalratec.control;

import android.os.Handler;
import android.os.Message;

class DownloadHandler extends Handler {
  @Override
  public void handleMessage(Message msg) {
    DownloadController.MessagePayload payload = (DownloadController.MessagePayload) msg.obj;

    switch (msg.what)
    {
      case 0:  // Progress format: process(int)
        payload.getOwner().dispatchProgress((int)payload.getArg(0));
        break;

      case 1:  // Item status Format: index(int) result(int)
        payload.getOwner().dispatchItemStatus((int)payload.getArg(0), (int)payload.getArg(1));
        break;

      case 2:  // Item done format: index(int) path(string)
        payload.getOwner().dispatchItemDone((int)payload.getArg(0), (String)payload.getArg(1));
        break;

      case 3:  // Finished format: key(string) succ(boolean)
        payload.getOwner().dispatchFinished((Boolean) payload.getArg(1));

        // After the listener is told, the task id is removed so startDownload accepts that id
        // again.
        DownloadController.getInstance().removeTask((String)payload.getArg(0));
        break;
    }

  }
}
