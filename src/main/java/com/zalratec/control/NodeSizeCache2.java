/*
 * Weighs cache entries for the memory cache: type 1 by its string's char count, type 2 by its byte
 * array length and any other type as 0.
 */
package com.zalratec.control;

import com.zalratec.modal.CacheNode;

 class NodeSizeCache2 extends com.utils.cache.MemoryCache<String, CacheNode> {
	final NodeCache owner;

     NodeSizeCache2(NodeCache nodecache, int i, int j) {
        super(i, j);
        owner = nodecache;
    }

    @Override
    protected int sizeOf(CacheNode entry) {
        if (entry.getCacheType() == 1)
            return entry.data.length();
        if (entry.getCacheType() == 2)
            return entry.byteData.length;
        else
            return 0;
    }
}
