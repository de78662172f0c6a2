/*
 * Builds Retrofit proxies of RetrofitAPI and OkHttp clients that add fixed headers to every
 * request. The getApi variants differ only in the client they use. One client is derived from
 * OkHttpUtils.getInstance() and adds a token header; the other is a fresh client that sends the
 * token as Authorization and Cookie headers. getGoogleApi uses the same setup against the Maps
 * host, while createResponseService wraps a progress-reporting client and delivers callbacks on
 * one shared background thread. Each call builds a new Retrofit instance, so callers that keep the
 * returned service avoid repeating that setup.
 */
package com.melrevik.dailymenu.api;

import android.content.Context;

import com.google.gson.Gson;
import com.melrevik.dailymenu.download.ProgressListener;
import com.melrevik.dailymenu.downloadnew.HttpClientHelper;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * API封装
 */
public class APIUtil {
    public static final String TAG = "hyh_Apiutil";

    /**
     * The server's base URL: the system property "dailymenu.server" when it is set (runs and tests
     * point it at the replacement server on this machine), else the app's own server.
     */
    public static String baseUrl() {
        // Retrofit rejects a base URL whose path does not end in "/", so a value set in the
        // property needs the trailing slash too; the relative paths in RetrofitAPI resolve under
        // it.
        return System.getProperty("dailymenu.server", "https://api.menuapp.example/");
    }


    public static RetrofitAPI getApi() {
        // Retrofit asks converter factories in the order they were added, so String and int
        // arguments, such as multipart text parts, are written as plain text by the scalars
        // converter before Gson could serialize them as JSON strings.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(getClient(null))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(new FileRequestBodyConverterFactory())
                .build();
        return retrofit.create(RetrofitAPI.class);
    }

    /**
     * Same as getApi() except that every request also carries a "token" header when token is
     * non-null and non-empty.
     */
    public static RetrofitAPI getApi(String token) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(getClient(token))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(new FileRequestBodyConverterFactory())
                .build();
        return retrofit.create(RetrofitAPI.class);
    }

    /**
     * Uses getClient(Context, String), which builds a client from scratch rather than from the
     * OkHttpUtils client, so none of that client's settings apply here.
     */
    public static RetrofitAPI getApi(Context context, String token) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(getClient(context, token))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(new FileRequestBodyConverterFactory())
                .build();
        return retrofit.create(RetrofitAPI.class);
    }

    /**
     * Reuses RetrofitAPI only for its converters and client; any of its paths called through this
     * proxy resolve against the Maps host instead of the app server.
     */
    public static RetrofitAPI getGoogleApi() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://maps.googleapis.com/")
                .client(getClient(null))
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(new FileRequestBodyConverterFactory())
                .build();
        return retrofit.create(RetrofitAPI.class);
    }

    /**
     * The one background thread that the services of createResponseService call back on.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(1);

    /**
     * 为特殊接口监听进度
     */
    public static <T> T createResponseService(Class<T> responseClass, ProgressListener listener){
        // Callbacks run on this single background thread, not the Android main thread, so UI work
        // in them must be posted back. Every call shares the same pool.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(HttpClientHelper.addProgressResponseListener(listener))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(executorService)
                .build();
        // No scalars converter is registered here, so the service's arguments and results must be
        // RequestBody, ResponseBody or types Gson can map.
        return retrofit.create(responseClass);
    }

    /**
     * newBuilder keeps the base client's connection pool and settings and appends this interceptor
     * after the base client's own interceptors. The base client itself is left unchanged.
     */
    public static OkHttpClient getClient(final String token) {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        return client.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("Content-Type", "application/json; charset=UTF-8");
                if (token != null && !"".equals(token)) {
                    requestBuilder.addHeader("token", token);
                }
                // Accept-Language is added whether or not a token was given.
                requestBuilder.addHeader("Accept-Language", "en");
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        }).build();
    }

    public static RequestBody getCustomRequestBody(Object obj) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(obj));
    }

    public static OkHttpClient getClient(final Context context, final String token) {
        return new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request original = chain.request();
                        Request.Builder requestBuilder = original.newBuilder()
                                .addHeader("Content-Type", "application/json; charset=UTF-8");
                        Request request;
                        // With no token only Content-Type is added, so unlike getClient(String)
                        // this client then omits Accept-Language as well.
                        if (token != null && !"".equals(token)) {
                            request = requestBuilder
                                    .addHeader("Authorization", "Token "+token)
                                    .addHeader("Accept-Language", "en")
                                    .addHeader("Cookie","csrftoken "+token)
                                    .build();
                        } else {
                            request = requestBuilder.build();
                        }
                        return chain.proceed(request);
                    }
                }).build();
    }

    /**
     * Streams the whole file as the request body.
     */
    static class FileRequestBodyConverter implements Converter<File, RequestBody> {
        @Override
        public RequestBody convert(File file) throws IOException {
            return RequestBody.create(MediaType.parse("application/otcet-stream"), file);
        }
    }

    /**
     * Returns the file converter whatever type is asked for, so it has to stay after the scalars
     * and Gson factories, which Retrofit consults first.
     */
    static class FileRequestBodyConverterFactory extends Converter.Factory {
        @Override
        public Converter<File, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
            return new FileRequestBodyConverter();
        }
    }
}
