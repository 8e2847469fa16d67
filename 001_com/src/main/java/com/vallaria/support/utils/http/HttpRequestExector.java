/*
 * Collects one HTTP request (a URL, a JSON string or parameter map, optional headers and a
 * listener) and hands it to HttpRequestAsyncTask. setRequestMethod and showLoading return the
 * instance for chaining and must be called before execute. execute may first rewrite the URL's
 * scheme and host to a base_url read from resources or manifest metadata, which is cached in a
 * static field for all instances. It then runs the task on a newly built thread pool. The context
 * is held weakly, so it may be null by the time execute passes it on.
 */
package com.vallaria.support.utils.http;

import android.content.Context;
import android.text.TextUtils;

import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.utils.MetadataUtil;
import com.vallaria.support.utils.ResourceUtil;
import com.vallaria.support.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

/**
 * Http请求执行器
 */
public class HttpRequestExector {

    public static final String REQUEST_POST = "POST";
    public static final String REQUEST_GET = "GET";
    public static final String REQUEST_PUT = "PUT";

    private HttpRequestListener mRequestListener;
    private Map<String, Object> mParamMap;
    private Map<String, String> mHeaderDatas;
    private String mRequestUrl;
    private WeakReference<Context> mContext;// 用于绑定请求当前的Activity
    private String mJsonParam;
    /**
     * Defaults to true and is passed to the task in execute.
     */
    private boolean mLoading = true;
    /**
     * Null unless setRequestMethod is called; the task then receives a single null argument and
     * treats it as POST.
     */
    private String mRequestMethod;

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * For example, 8 processors give min(7, 4) = 4 core threads, while 2 processors give min(1, 4)
     * = 1, which is raised to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    /**
     * For example, 8 processors allow 17 threads.
     */
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final int KEEP_ALIVE_SECONDS = 30;

    /**
     * Holds at most 128 waiting tasks.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(
            128);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are named "HttpRequestAsyncTask #1", "#2" and so on; the counter is static,
            // so it never resets between requests.
            return new Thread(r, "HttpRequestAsyncTask #" + mCount.getAndIncrement());
        }
    };

    public HttpRequestExector(Context cxt, String requestUrl,
            HttpRequestListener requestListener) {
        this.mContext = new WeakReference<Context>(cxt);
        this.mRequestUrl = requestUrl;
        this.mRequestListener = requestListener;
    }

    public HttpRequestExector(Context cxt, String requestUrl,
            String paramJson,
            HttpRequestListener requestListener) {
        this.mContext = new WeakReference<Context>(cxt);
        this.mRequestUrl = requestUrl;
        this.mJsonParam = paramJson;
        this.mRequestListener = requestListener;
    }

    public HttpRequestExector(Context cxt, String requestUrl,
            String paramJson, Map<String, String> headerDatas,
            HttpRequestListener requestListener) {
        this.mContext = new WeakReference<Context>(cxt);
        this.mHeaderDatas = headerDatas;
        this.mRequestUrl = requestUrl;
        this.mJsonParam = paramJson;
        this.mRequestListener = requestListener;
    }

    public HttpRequestExector(Context cxt, String requestUrl,
            Map<String, Object> paramMap,
            HttpRequestListener requestListener) {
        this.mContext = new WeakReference<Context>(cxt);
        this.mRequestUrl = requestUrl;
        this.mParamMap = paramMap;
        this.mRequestListener = requestListener;
    }

    public HttpRequestExector(Context cxt, String requestUrl,
            Map<String, Object> paramMap,
            Map<String, String> headerDatas,
            HttpRequestListener requestListener) {
        this.mContext = new WeakReference<Context>(cxt);
        this.mRequestUrl = requestUrl;
        this.mHeaderDatas = headerDatas;
        this.mParamMap = paramMap;
        this.mRequestListener = requestListener;
    }

    /**
     * The lookup repeats on later calls only while the result is still null. Once any value is
     * found, it is kept for the life of the process.
     */
    private static String hackUrl = null; // 自定义的接口地址

    public void execute() {
        try {
            if (hackUrl == null) {
                // The resource string named base_url wins, and manifest metadata of the same name
                // is the fallback.
                hackUrl = ResourceUtil.findStringByName(mContext.get(), "base_url");
                hackUrl = !TextUtils.isEmpty(hackUrl) ? hackUrl
                        : MetadataUtil.getStringMeta(mContext.get(), "base_url");
            }
            if (!StringUtil.isEmpty(hackUrl)) {
                // The scheme and host of every request give way to the override, which must end
                // with a slash to keep paths joined correctly.
                mRequestUrl = mRequestUrl
                        .replaceFirst("^[a-z]+://[^/]+/", Matcher.quoteReplacement(hackUrl));
            }
        } catch (Throwable e) {
            // A failure in the lookup or the rewrite is only printed, and the request still goes
            // out with the URL as it stood.
            e.printStackTrace();
        }

        HttpRequestAsyncTask httpRequestAsyncTask;
        // The map form is used whenever a map was given; otherwise the JSON string is sent, and it
        // stays null with the first constructor.
        if (mParamMap != null) {
            httpRequestAsyncTask = new HttpRequestAsyncTask(mContext.get(), mRequestUrl,
                    mParamMap,
                    mHeaderDatas,
                    mRequestListener);
        } else {
            httpRequestAsyncTask = new HttpRequestAsyncTask(mContext.get(), mRequestUrl,
                    mJsonParam,
                    mHeaderDatas,
                    mRequestListener);
        }

        httpRequestAsyncTask.setShowLoading(mLoading);
        // A new executor is built for every call, but all of them share the static queue and
        // thread factory, so thread names keep counting up across requests. It is shut down once
        // the request is handed over, so its threads end when the work is done.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                sPoolWorkQueue, sThreadFactory);
        // The method name becomes the task's only argument.
        httpRequestAsyncTask.executeOnExecutor(threadPoolExecutor, mRequestMethod);
        threadPoolExecutor.shutdown();
    }

    /**
     * "GET" or "PUT", in any case, selects that method; any other value, or never calling this,
     * means POST.
     */
    public HttpRequestExector setRequestMethod(String method) {
        this.mRequestMethod = method;
        return this;
    }

    /** 是否显示请求加载效果 */
    public HttpRequestExector showLoading(boolean loading) {
        // Even when this is true, the task only shows the dialog if its context is an Activity.
        this.mLoading = loading;
        return this;
    }
}
