package com.zhy.http.okhttp;

import okhttp3.OkHttpClient;

/** Stand-in for okhttputils (not served): holds the app's OkHttpClient. */
public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient client;

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    public static void initClient(OkHttpClient client) {
        instance = new OkHttpUtils(client);
    }

    /**
     * Null here until initClient runs; okhttputils instead builds one with a default OkHttpClient.
     */
    public static OkHttpUtils getInstance() {
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }
}
