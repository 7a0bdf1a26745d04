// Stand-in for Google Identity Services' SignInClient (One Tap): beginSignIn hands back the
// pending intent of a sign-in screen (no Play services here), and the screen's result holds the
// credential the user picked. Calls are written to the log (tag "GoogleIdentity").
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class SignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.identity.SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    /** What the sign-in screen puts in its result: the account picked, and its ID token if one was issued. */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_GOOGLE_ID_TOKEN = "googleIdToken";

    private final Activity activity;

    SignInClient(Activity activity) {
        this.activity = activity;
    }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        Log.i("GoogleIdentity", "beginSignIn " + request);
        BeginSignInRequest.GoogleIdTokenRequestOptions options = request.getGoogleIdTokenRequestOptions();
        String serverClientId = options == null ? null : options.getServerClientId();
        if (options != null && options.isSupported() && TextUtils.isEmpty(serverClientId)) {
            return new Task<>(null, new ApiException("no server client id"));
        }
        Intent intent = new Intent(ACTION_SIGN_IN).putExtra(EXTRA_SERVER_CLIENT_ID, serverClientId);
        return new Task<>(new BeginSignInResult(PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE)), null);
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        Log.i("GoogleIdentity", "getSignInCredentialFromIntent " + id);
        if (id == null) {
            throw new ApiException("no credential in the result");
        }
        return new SignInCredential(data.getStringExtra(EXTRA_GOOGLE_ID_TOKEN));
    }
}
