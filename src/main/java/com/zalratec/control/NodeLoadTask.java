/*
 * Background load of one cache entry for NodeCache.loadNode. A fresh cached node is handed to the
 * parser; otherwise the parser gets an empty one-slot array to fill, and a filled slot is stored
 * in the shared cache. A non-null result goes to onSuccess, and a null one goes to onError with an
 * int code.
 */
package com.zalratec.control;

import android.os.AsyncTask;

import com.zalratec.modal.CacheNode;
import com.utils.extract.AsyncCallback;
import com.utils.extract.task.NodeParser;

class NodeLoadTask extends AsyncTask {
	final NodeCache owner;
    private final String key;
    private final int maxAgeSeconds;
    private final NodeParser parser;
    private final AsyncCallback callback;

    /**
     * Set to 1 when the parser leaves the slot empty and to 2 on an exception. A null result in
     * any other case reports this initial 2.
     */
    private int errorCode = 2;

     NodeLoadTask(NodeCache owner, String key1, int maxAgeSeconds1, NodeParser parser, AsyncCallback callback) {
        super();
        this.owner = owner;
        key = key1;
        maxAgeSeconds = maxAgeSeconds1;
        this.parser = parser;
        this.callback = callback;
    }

    protected Object doInBackground(Object[] arg0) {
        Object result = null;

        try {
            CacheNode node = (CacheNode) this.owner.cache.get(key);

            if (node != null && !node.isExpired(maxAgeSeconds)) {
                result = parser.parse(new CacheNode[] {
                    node
                }, key);
            } else {
                CacheNode[] newNode = new CacheNode[1];
                result = parser.parse(newNode, key);

                if (newNode[0] == null) {
                    errorCode = 1;
                } else {
                    this.owner.cache.put(key, newNode[0]);
                }
            }
        } catch (Exception ex) {
            errorCode = 2;
            result = null;
        }

        return result;
    }

    protected void onPostExecute(Object result) {
        if (result == null) {
            callback.onError(errorCode);
        } else {
            callback.onSuccess(result);
        }
    }
}
