// Stand-in for the Facebook SDK's AccessToken: the token of the signed-in session, one current
// token per application (none until a sign-in result supplies one).
package com.facebook;

import android.app.ActivityThread;
import android.app.Application;

import java.util.Map;
import java.util.WeakHashMap;

public class AccessToken {
    private static final Map<Application, AccessToken> CURRENT = new WeakHashMap<>();

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return CURRENT.get(ActivityThread.currentApplication());
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        CURRENT.put(ActivityThread.currentApplication(), accessToken);
    }
}
