/*
 * Singleton in-memory cache of loaded content keyed by URL and weighed by NodeSizeCache2.
 * loadString and loadNode each start an AsyncTask through DensityUtils.executeTask. The task
 * serves a cached CacheNode while it is younger than maxAgeSeconds, otherwise loads the content
 * anew and stores it, and then reports to the callback.
 */
package com.zalratec.control;

import android.os.AsyncTask;

import com.zalratec.modal.CacheNode;
import com.utils.DensityUtils;

public class NodeCache {
	private static NodeCache instance;
	
	public static NodeCache getInstance() {
		if (instance == null) {
			instance = new NodeCache();
		}
		
		return instance;
	}
	
	
	com.utils.cache.MemoryCache<String, CacheNode> cache;
	
	public void remove(String key) {
		if (cache != null) {
			cache.remove(key);
		}
	}
	
	public NodeCache() {
		cache =new NodeSizeCache2(this, 20, 1);
	}
	
	/**
	 * Callback for plain text: parse passes the raw string through unchanged, so onSuccess
	 * receives exactly the loaded text.
	 */
	public static abstract class SimpleLoadCallback implements LoadCallback<String> {
        public final String parse(String result) {
            return result;
        }

        public abstract void onSuccess(String result);
    }
	
    public interface LoadCallback<E> {
        void onSuccess(E result);

        void onError(String errmsg);

        E parse(String rawData);
    }

    public <E> AsyncTask loadString(String url, LoadCallback<E> callback, int maxAgeSeconds) {
        LoadCallback<E> callbackx = callback;
        int maxAgeSecondsx = maxAgeSeconds;

        // Only 0 takes the default; any other value, negative included, is used as given.
        if (maxAgeSeconds == 0) {
            maxAgeSecondsx = 24 * 60 * 60; // one day by default;
        }

        AsyncTask task = new StringLoadTask(this, url, maxAgeSecondsx, callbackx);
        DensityUtils.executeTask(task);
        return task;
    }
    
   
    public <T> AsyncTask loadNode(String url, com.utils.extract.AsyncCallback<T> callback, com.utils.extract.task.NodeParser<CacheNode[], T> parser, int maxAgeSeconds) {

        int maxAgeSecondsx = maxAgeSeconds;

        if (maxAgeSeconds == 0) {
            maxAgeSecondsx = 24 * 60 * 60; // one day by default;
        }

        AsyncTask task = new NodeLoadTask(this, url, maxAgeSecondsx, parser, callback);
        DensityUtils.executeTask(task);
        return task;
    }
}
