/*
 * Sends asynchronous form posts and multipart uploads over one shared OkHttp client. Callers get
 * the singleton from getInstance and call postForm or uploadFile; both fetch the lazily built
 * client, build a request and enqueue it, so the Callback runs later on an OkHttp worker thread
 * rather than on the caller's thread.
 */
package com.norvavik.recognitioncrops.util;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpClientManager {

    private static HttpClientManager instance = null;
    private static OkHttpClient client = null;

    private HttpClientManager() {

    }

    public static HttpClientManager getInstance() {
        // Double-checked: the lock is taken only while no instance exists yet.
        if (instance == null) {
            synchronized (HttpClientManager.class) {
                if (instance == null) {
                    instance = new HttpClientManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so concurrent first calls build a single client; all requests share its
     * connection pool and its 30-second connect, write and read timeouts.
     */
    public synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    public void postForm(String url, Map<String,String> map, Callback callback) {
        OkHttpClient client = getClient();

        FormBody.Builder builder = new FormBody.Builder();
        // Each map entry becomes one URL-encoded form field.
        for (String key : map.keySet()) {
            builder.add(key, map.get(key));
        }
        RequestBody body = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(callback);
    }

    public void uploadFile(String url, File file, Map<String,String> map, Callback callback) {
        OkHttpClient client = getClient();

        MediaType mediaType = MediaType.parse("application/octet-stream");
        RequestBody fileBody = RequestBody.create(mediaType, file);
        // The file goes in a part named imageFile under its own file name; the map's entries
        // follow as plain text fields of the same multipart form.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("imageFile", file.getName(), fileBody);

        for (String key : map.keySet()) {
            builder.addFormDataPart(key, map.get(key));
        }
        MultipartBody requestBody = builder.build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(callback);
    }
}
