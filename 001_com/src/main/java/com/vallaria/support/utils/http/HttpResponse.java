/*
 * Mutable holder filled through setters: the body as text, its raw bytes, the status code, a
 * server time string, and the headers keyed by name with every value of each header.
 */
package com.vallaria.support.utils.http;

import java.util.List;
import java.util.Map;

/**
 * One HTTP answer as HttpUtil read it.
 */
public class HttpResponse {

    private String result;
    private byte[] rawData;
    private int httpResponseCode;
    private String serverTime;
    private Map<String, List<String>> heads;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    public void setHttpResponseCode(int httpResponseCode) {
        this.httpResponseCode = httpResponseCode;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public void setHeads(Map<String, List<String>> heads) {
        this.heads = heads;
    }
}
