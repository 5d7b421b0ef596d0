/*
 * Small stand-in for the okhttputils library (com.zhy.http.okhttp), written for this project.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {

    protected String url;
    protected Object tag;
    /**
     * Nothing here fills headers or sets id, unlike the library's headers, addHeader and id
     * methods.
     */
    protected Map<String, String> headers = new LinkedHashMap<String, String>();
    protected int id;

    @SuppressWarnings("unchecked")
    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public abstract RequestCall build();
}
