package com.facebook;

import java.util.Date;

/** Stand-in for the Facebook SDK's AccessToken: the signed-in user's token and when it expires. */
public class AccessToken {
    private static AccessToken currentAccessToken;
    private final Date expires;

    public AccessToken(Date expires) {
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
