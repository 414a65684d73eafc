package com.utils.net.http;

import com.zalratec.modal.Statistic;
import com.utils.io.CloseUtils;
import com.utils.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client (one OkHttp client for the whole app). Every request is noted in
 * Statistic with its HTTP code (0 when no answer came). HttpUtils is another name of this class.
 */
public class HttpHelper {

    private static final String TAG = HttpHelper.class.getName();
    private static final int DEFAULT_TIMEOUT = 15000;
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Built once on first use; clients with other timeouts are derived from it.
     */
    private static OkHttpClient client;

    protected HttpHelper() {
    }

    private static synchronized OkHttpClient client(int timeoutMs) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                    .build();
        }
        // Zero or negative means the default of 15 s.
        if (timeoutMs <= 0 || timeoutMs == DEFAULT_TIMEOUT) {
            return client;
        }
        // newBuilder shares the connection pool and dispatcher of the shared client. Only these
        // derived clients get a write timeout.
        return client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * Sends a GET, or a POST of body (of contentType, octet-stream by default) when post is set.
     * Returns the open response of a 2xx answer, whose body the caller must close; null when the
     * request fails or the server answers otherwise.
     */
    public static Response request(String url, int timeoutMs, boolean post, Map<String, String> headers,
                                   byte[] body, String contentType) {
        try {
            Response response = execute(url, timeoutMs, post, headers, body, contentType);
            // A non-2xx response is closed here, so callers only ever get successful ones to
            // close.
            if (response.isSuccessful()) {
                return response;
            }
            Logger.warn(TAG, "http " + response.code() + " " + url);
            response.close();
        } catch (IOException | IllegalArgumentException e) {
            Logger.error(TAG, url + ": " + e.getMessage());
        }
        return null;
    }

    private static Response execute(String url, int timeoutMs, boolean post, Map<String, String> headers,
                                    byte[] body, String contentType) throws IOException {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        if (post) {
            MediaType type = contentType == null ? OCTET_STREAM : MediaType.parse(contentType);
            // A POST without a body sends zero bytes, since OkHttp requires a body for POST.
            builder.post(RequestBody.create(type, body == null ? new byte[0] : body));
        }
        try {
            Response response = client(timeoutMs).newCall(builder.build()).execute();
            // Every answer is counted, 2xx or not; 0 marks a request that got no answer.
            Statistic.getInstance().add(url, response.code());
            return response;
        } catch (IOException e) {
            Statistic.getInstance().add(url, 0);
            throw e;
        }
    }

    /** The body of a GET as text (in the charset the server names, else UTF-8); null on failure. */
    public static String getString(String url) {
        Response response = request(url, DEFAULT_TIMEOUT, false, null, null, null);
        if (response == null) {
            return null;
        }
        try {
            return response.body().string();
        } catch (IOException e) {
            Logger.error(TAG, url + ": " + e.getMessage());
            return null;
        } finally {
            response.close();
        }
    }

    /** POSTs the bytes and returns the answer's bytes; a failed request or a non-2xx answer throws. */
    public static byte[] post(String url, byte[] data, int timeoutMs) throws IOException {
        // Unlike request, a failed request or a non-2xx answer is thrown to the caller rather than
        // logged.
        Response response = execute(url, timeoutMs, true, null, data, null);
        try {
            if (!response.isSuccessful()) {
                throw new IOException("http " + response.code() + " " + url);
            }
            return response.body().bytes();
        } finally {
            response.close();
        }
    }

    public static void closeQuietly(InputStream in) {
        CloseUtils.closeQuietly(in);
    }
}
