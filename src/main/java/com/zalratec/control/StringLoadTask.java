/*
 * Background text load for NodeCache.loadString. A cached node younger than maxAgeSeconds supplies
 * the text; otherwise the text is fetched with HttpUtils.getString and cached as a new CacheNode.
 * The text then goes through callback.parse on the background thread. onPostExecute passes a
 * non-null result to onSuccess, or errorMessage to onError.
 */
package com.zalratec.control;

import android.os.AsyncTask;

import com.zalratec.modal.CacheNode;
import com.utils.net.http.HttpUtils;

class StringLoadTask extends AsyncTask {
	final NodeCache owner;
    private final String key;
    private final int maxAgeSeconds;
    private final NodeCache.LoadCallback callback;

    private String errorMessage = "unkown";

     StringLoadTask(NodeCache owner, String key1, int maxAgeSeconds1, NodeCache.LoadCallback callback) {
        super();
        this.owner = owner;
         
        key = key1;
        maxAgeSeconds = maxAgeSeconds1;
        this.callback = callback;
    }

    protected Object doInBackground(Object[] arg0) {
        Object result = null;
        String rawData = null;

        try {
            CacheNode node = (CacheNode) this.owner.cache.get(key);

            if (node != null && !node.isExpired(maxAgeSeconds)) {
                rawData = node.data;
                result = rawData;
            } else {
                rawData = HttpUtils.getString(key);
                result = rawData;
                // A null download returns before parse and reports "neterr!". After an exception,
                // parse still runs on whatever text was read. A null from parse with no earlier
                // error reports the initial message.
                if (result == null) {
                    errorMessage = "neterr!";
                    return null;
                } else {
                    this.owner.cache.put(key, new CacheNode(rawData));
                }
            }
        } catch (Exception ex) {
            errorMessage = "servererr!";
        }

        result = callback.parse(rawData);
        return result;
    }

    protected void onPostExecute(Object result) {
        if (result == null) {
            callback.onError(errorMessage);
        } else {
            callback.onSuccess(result);
        }
    }
}
