/*
 * Runs one HTTP call off the main thread and reports back on it. onPreExecute may open a loading
 * dialog. doInBackground picks an HttpUtil call from the first execute argument and from whether a
 * parameter map was stored. onPostExecute closes the dialog, shows a connection toast when there
 * is no result, and passes the response to the listener. The constructors differ only in the body
 * form, a JSON string or a map, and in whether headers are kept, so exactly one body field is set.
 */
package com.vallaria.support.utils.http;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.vallaria.support.dialog.LoadingDialog;
import com.vallaria.support.listener.HttpRequestListener;
import com.vallaria.support.utils.ToastUtils;

import java.util.Map;

/**
 * http请求后台请求
 */
class HttpRequestAsyncTask extends AsyncTask<String, Integer, HttpResponse> {

    protected static final String REQUEST_POST = "POST";
    protected static final String REQUEST_PUT = "PUT";
    protected static final String REQUEST_GET = "GET";
    /**
     * Set only when a dialog was actually shown; onPostExecute dismisses it when it is non-null.
     */
    private LoadingDialog mLoadingDialog;

    private Map<String, String> mHeaderDatas;
    private Map<String, Object> mParamMap;
    private HttpRequestListener mRequestListener;
    private String mJsonParam;
    private String mRequestUrl;
    private Context mContext;
    /**
     * Read once in onPreExecute, so it must be set before the task is executed.
     */
    private boolean mShowLoading = true;

    protected HttpRequestAsyncTask(Context cxt, String requestUrl, String jsonParam,
                                   HttpRequestListener requestListener) {
        this.mRequestUrl = requestUrl;
        this.mJsonParam = jsonParam;
        this.mRequestListener = requestListener;
        this.mContext = cxt;
    }

    protected HttpRequestAsyncTask(Context cxt, String requestUrl, String jsonParam,
                                   Map<String, String> headerDatas, HttpRequestListener requestListener) {
        this.mRequestUrl = requestUrl;
        this.mJsonParam = jsonParam;
        this.mHeaderDatas = headerDatas;
        this.mRequestListener = requestListener;
        this.mContext = cxt;
    }

    protected HttpRequestAsyncTask(Context cxt, String requestUrl, Map<String, Object> paramMap,
                                   HttpRequestListener requestListener) {
        this.mRequestUrl = requestUrl;
        this.mParamMap = paramMap;
        this.mRequestListener = requestListener;
        this.mContext = cxt;
    }

    protected HttpRequestAsyncTask(Context cxt, String requestUrl, Map<String, Object> paramMap,
                                   Map<String, String> headerDatas, HttpRequestListener requestListener) {
        this.mRequestUrl = requestUrl;
        this.mParamMap = paramMap;
        this.mHeaderDatas = headerDatas;
        this.mRequestListener = requestListener;
        this.mContext = cxt;
    }

    protected boolean isShowLoading() {
        return mShowLoading;
    }

    protected void setShowLoading(boolean showLoading) {
        this.mShowLoading = showLoading;
    }

    @Override
    protected void onPreExecute() {
        // A dialog needs an Activity window, so with an application or service context the request
        // runs without one.
        if (mShowLoading && mContext != null && mContext instanceof Activity) {
            LoadingDialog.Builder builder = new LoadingDialog.Builder(mContext);
            mLoadingDialog = builder.create();
            mLoadingDialog.show();
        }
    }

    @Override
    protected HttpResponse doInBackground(String... params) {

        HttpResponse response;
        // A null argument array falls back to POST, using whichever body form was given.
        if (params != null) {
            // Only the first argument is read, and it names the HTTP method.
            String requestMethod = params[0];

            // A null or empty method name means POST.
            if (TextUtils.isEmpty(requestMethod)) {
                if (mParamMap != null) {
                    response = HttpUtil.doPost(mRequestUrl, mParamMap, mHeaderDatas);
                } else {
                    response = HttpUtil.doPost(mRequestUrl, mJsonParam, mHeaderDatas);
                }
            } else if (mParamMap != null) {
                if (REQUEST_GET.equalsIgnoreCase(requestMethod)) {
                    response = HttpUtil.doGet(mRequestUrl, mParamMap, mHeaderDatas);
                } else if (REQUEST_PUT.equalsIgnoreCase(requestMethod)) {
                    response = HttpUtil.doPut(mRequestUrl, mParamMap, mHeaderDatas);
                } else {
                    response = HttpUtil.doPost(mRequestUrl, mParamMap, mHeaderDatas);
                }
            } else {
                // The JSON branch uses the same mapping: GET, PUT, or POST for everything else.
                if (REQUEST_GET.equalsIgnoreCase(requestMethod)) {
                    response = HttpUtil.doGet(mRequestUrl, mJsonParam, mHeaderDatas);
                } else if (REQUEST_PUT.equalsIgnoreCase(requestMethod)) {
                    response = HttpUtil.doPut(mRequestUrl, mJsonParam, mHeaderDatas);
                } else {
                    response = HttpUtil.doPost(mRequestUrl, mJsonParam, mHeaderDatas);
                }
            }
        } else {
            if (mParamMap != null) {
                response = HttpUtil.doPost(mRequestUrl, mParamMap, mHeaderDatas);
            } else {
                response = HttpUtil.doPost(mRequestUrl, mJsonParam, mHeaderDatas);
            }
        }

        return response;
    }

    @Override
    protected void onPostExecute(HttpResponse response) {
        // The dialog is closed first, so it is gone before the toast and the listener run.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }

        // A null response and a response with an empty result get the same toast.
        if (response == null) {
            Log.e("yoyo", "response == null");
            ToastUtils.show(mContext,
                    "Connection failed,please check your network settings");
        } else if (TextUtils.isEmpty(response.getResult())) {
            ToastUtils.show(mContext,
                    "Connection failed,please check your network settings");
        }
        // The listener is called in every case, including a null response, so it must cope with
        // null; it also must not be null itself.
        mRequestListener.onResponse(response);
    }
}
