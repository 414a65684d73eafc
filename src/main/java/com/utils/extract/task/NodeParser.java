package com.utils.extract.task;

/**
 * Fetches and parses one cached node. nodes[0] holds the cached node when it is still fresh;
 * otherwise it is null and the parser fetches url and puts the new node into nodes[0].
 */
public interface NodeParser<P, T> {
	/**
	 * The new node left in nodes[0] is how the caller gets the fetched page.
	 */
	T parse(P nodes, String url) throws Exception;
}
