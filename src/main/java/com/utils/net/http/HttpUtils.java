package com.utils.net.http;

/**
 * Another name of {@link HttpHelper}.
 */
public class HttpUtils extends HttpHelper {
}
