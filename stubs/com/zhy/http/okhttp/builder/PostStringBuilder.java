/*
 * Small stand-in for the okhttputils library (com.zhy.http.okhttp), written for this project.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.PostStringRequest;
import com.zhy.http.okhttp.request.RequestCall;

public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {

    private String content;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        // Passes a null media type, so text/plain with utf-8 always applies; the library's builder
        // has a mediaType setter.
        return new PostStringRequest(url, tag, null, headers, content, null, id).build();
    }
}
