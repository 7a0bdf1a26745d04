/*
 * Runs a Facebook login and passes the resulting access token to Unity through UnitySendMessage.
 * startLogin creates a new callback manager, logs out any current Facebook session, registers the
 * result callback and starts the login with the email and public_profile permissions. The hosting
 * activity must then pass its result to facebookLoginResult so the callback fires. Cancel and
 * error send the fixed token field instead of an access token.
 */
package com.fenvabex.firebase.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenvabex.utils.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class FBFaceBookLogin {

    private final Activity mActivity;

    private final String token = "";
    /**
     * Created on every startLogin call; facebookLoginResult needs startLogin to have run first.
     */
    private CallbackManager mCallbackManager;

    public FBFaceBookLogin(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void startLogin() {
        mCallbackManager = CallbackManager.Factory.create();

        // Callback registration
        LoginManager fbLoginManager = LoginManager.getInstance();
        // Logging out first makes each call a new login instead of reusing the cached session.
        if (AccessToken.getCurrentAccessToken() != null) {
            LogUtils.D("Facebook:Log out of the previous account before logging in.");
            LoginManager.getInstance().logOut();
        }

        fbLoginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                LogUtils.D("facebook:FacebookCallback:onSuccess:" + loginResult);
                String idToken = loginResult.getAccessToken().getToken();
                sendUnityMessage(idToken);
            }

            @Override
            public void onCancel() {
                LogUtils.D("facebook:onCancel");
                // Cancel and error both send the fixed token field, so Unity gets one callback for
                // every outcome.
                sendUnityMessage(token);
            }

            @Override
            public void onError(FacebookException error) {
                LogUtils.D("facebook:onError" + error);
                sendUnityMessage(token);
            }
        });
        fbLoginManager.logIn(mActivity, Arrays.asList("email", "public_profile"));
    }

    public void facebookLoginResult(int requestCode, int resultCode, Intent data) {
        // Delivers the activity result to the callback registered in startLogin.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void sendUnityMessage(String token) {
        UnityPlayer.UnitySendMessage("__LOGIN_MANAGER__", "SignInWithFacebookNativeCallback", token);
    }

}
