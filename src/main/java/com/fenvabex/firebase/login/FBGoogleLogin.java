/*
 * Runs Google One Tap sign-in and passes the resulting Google ID token to Unity. startLogin builds
 * a request that accepts saved passwords and Google ID tokens for the server client ID read from
 * app metadata, then launches the One Tap UI with request code REQ_ONE_TAP. The hosting activity
 * must route that result to googleResultToken, which reads the credential with the client that
 * startLogin created. Any failure along the way sends the fixed token field to the same Unity
 * callback.
 */
package com.fenvabex.firebase.login;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.unity3d.player.UnityPlayer;

public class FBGoogleLogin {

    private Activity mActivity;

    private SignInClient oneTapClient;
    private BeginSignInRequest signInRequest;

    /**
     * Must equal the request code the hosting module checks in onActivityResult, or the result
     * never reaches googleResultToken.
     */
    private static final int REQ_ONE_TAP = 2;
    private String token = "";

    public FBGoogleLogin(Activity activity) {
        this.mActivity = activity;
    }

    public void startLogin() {
        // The server client ID comes from the metadata key googleLoginClientId.
        String googleLoginClientId = MetaDataUtils.getValueCaseToString("googleLoginClientId");
        LogUtils.D("googleLoginClientId=" + googleLoginClientId);

        oneTapClient = Identity.getSignInClient(mActivity);
        signInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                        .setSupported(true)
                        .setServerClientId(googleLoginClientId)
                        .setFilterByAuthorizedAccounts(false)
                        .build())
                .setAutoSelectEnabled(true)
                .build();
        oneTapClient.beginSignIn(signInRequest)
                .addOnSuccessListener(mActivity, result -> {
                    try {
                        // Starts the One Tap UI for a result; the activity receives it with
                        // request code 2.
                        mActivity.startIntentSenderForResult(result.getPendingIntent().getIntentSender(), REQ_ONE_TAP,
                                null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        LogUtils.D("Couldn't start One Tap UI: " + e.getLocalizedMessage());
                        sendUnityMessage(token);
                    }
                })
                .addOnFailureListener(mActivity, e -> {
                    LogUtils.D("OnFailure" + e.getLocalizedMessage());
                    sendUnityMessage(token);
                });
    }

    /**
     * Needs oneTapClient from an earlier startLogin call.
     */
    public void googleResultToken(Intent data) {
        SignInCredential credential = null;
        try {
            credential = oneTapClient.getSignInCredentialFromIntent(data);
            String idToken = credential.getGoogleIdToken();
            // A saved password credential has no Google ID token, so that case sends the fixed
            // token field.
            if (idToken != null) {
                LogUtils.D("send idToken");
                sendUnityMessage(idToken);
            } else {
                sendUnityMessage(token);
            }
        } catch (ApiException e) {
            // A result the client cannot read as a credential, such as a dismissed dialog, also
            // sends the fixed token field.
            sendUnityMessage(token);
        }
    }

    private void sendUnityMessage(String token) {
        UnityPlayer.UnitySendMessage("__LOGIN_MANAGER__", "SignInWithGoogleNativeCallback", token);
    }
}
