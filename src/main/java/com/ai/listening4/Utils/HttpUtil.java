/*
 * Each call builds a fresh OkHttpClient, so requests share no connection pool or settings, and
 * callers must move any UI work to the main thread themselves.
 */
package com.ai.listening4.Utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {

    //异步GET请求，结果在OkHttp的线程上交给callback
    public static void sendRequestWithOkhttp(String address, okhttp3.Callback callback) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(address).build();
        client.newCall(request).enqueue(callback);
    }
}
