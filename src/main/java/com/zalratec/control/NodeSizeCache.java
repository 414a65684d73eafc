/*
 * Weighs cache nodes for MemoryCache, so the book-list cache is bounded by content size rather
 * than entry count.
 */
package com.zalratec.control;

import com.zalratec.modal.CacheNode;
import com.utils.cache.MemoryCache;

class NodeSizeCache extends MemoryCache<String, CacheNode> {
	final BookListCache owner;

	NodeSizeCache(final BookListCache owner, int maxCount, int unit) {
		super(maxCount, unit);
		this.owner = owner;
	}

	@Override
	protected int sizeOf(CacheNode node) {
		int size = 0;
		// Type 1 counts the characters of data, and type 2 counts the bytes of byteData. Any other
		// type weighs 0.
		if (node.getCacheType() == 1) {
			size = node.data.length();
		} else if (node.getCacheType() == 2) {
			size = node.byteData.length;
		}
		
		return size;
	}
}
