/*
 * Small stand-in for the Huawei Mobile Services SDK (com.huawei.hms), written for this project:
 * the push token HMS issued to this app.
 */
package com.huawei.hms.support.api.entity.push;

public class TokenResp {

    private final String token;

    public TokenResp(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
