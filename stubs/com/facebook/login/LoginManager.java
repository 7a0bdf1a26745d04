// Stand-in for the Facebook SDK's LoginManager: logging in starts a sign-in screen for a result
// (no Facebook app or site here); that result decides: a token is a success and becomes current,
// an error is an error, a cancel is a cancel. Calls are written to the log (tag "Facebook").
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 0xFB1;
    public static final String ACTION_SIGN_IN = "com.facebook.login.SIGN_IN";
    public static final String EXTRA_PERMISSIONS = "permissions";
    /** What the sign-in screen puts in its result. */
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_ERROR = "error";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            if (token != null) {
                AccessToken accessToken = new AccessToken(token);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            } else if (error == null && resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException(error == null ? "no access token" : error));
            }
        });
    }

    public void logIn(Activity activity, Collection<String> permissions) {
        Log.i("Facebook", "logIn " + permissions);
        activity.startActivityForResult(new Intent(ACTION_SIGN_IN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void logOut() {
        Log.i("Facebook", "logOut");
        AccessToken.setCurrentAccessToken(null);
    }
}
