/*
 * Small stand-in for the okhttputils library (com.zhy.http.okhttp), written for this project.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.GetRequest;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    protected Map<String, String> params = new LinkedHashMap<String, String>();

    /**
     * Copies the map; okhttputils keeps the caller's map itself.
     */
    public GetBuilder params(Map<String, String> params) {
        this.params = new LinkedHashMap<String, String>(params);
        return this;
    }

    public GetBuilder addParams(String key, String val) {
        params.put(key, val);
        return this;
    }

    @Override
    public RequestCall build() {
        return new GetRequest(url, tag, params, headers, id).build();
    }
}
