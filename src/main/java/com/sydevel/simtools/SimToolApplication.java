/*
 * Sets up the app process before any screen opens: it builds one OkHttp client with request
 * logging, 15-second connect and read timeouts, and an interceptor that adds a device-based
 * User-Agent to every request. It hands that client to OkHttpUtils and then initializes Prefs and
 * Bugly. Other code that reads Prefs or sends requests through OkHttpUtils relies on this setup
 * having run first.
 */
package com.sydevel.simtools;

import android.app.Application;
import android.util.Log;

import com.sydevel.simtools.utils.DeviceInfo;
import com.sydevel.simtools.utils.Prefs;
import com.sydevel.simtools.utils.SystemInfo;
import com.tencent.bugly.Bugly;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.log.LoggerInterceptor;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SimToolApplication extends Application {
    private OkHttpClient httpClient;
    @Override
    public void onCreate() {
        super.onCreate();
        httpClient = new OkHttpClient.Builder()
                //okhttp请求日志拦截
                .addInterceptor(new LoggerInterceptor("TAG"))
                .connectTimeout(15000L, TimeUnit.MILLISECONDS)
                .readTimeout(15000L, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        // The User-Agent is rebuilt for every request rather than cached, so
                        // buildUserAgent and its debug log run once per call. addHeader appends
                        // this value rather than replacing any User-Agent the request already
                        // carries.
                        Request newRequest = originalRequest.newBuilder()
                                .addHeader("User-Agent", buildUserAgent())
                                .build();
                        return chain.proceed(newRequest);
                    }
                })
                .build();

        OkHttpUtils.initClient(httpClient);
        Prefs.init(this);
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    /**
     * Joins the device model, Android version and manufacturer with "/" and ends with the system
     * name plus ";", giving a string shaped like "model/version/maker/system;".
     */
    private String buildUserAgent() {
        StringBuilder sb = new StringBuilder();
        sb.append(DeviceInfo.getModel(this)+"/");
        sb.append(DeviceInfo.getAndroidVersion(this)+"/");
        sb.append(DeviceInfo.getManufacturer(this)+"/");
        sb.append(SystemInfo.getSystemName(this)+";");
        Log.d("","Head信息= "+sb.toString());
        return sb.toString();
    }
}
