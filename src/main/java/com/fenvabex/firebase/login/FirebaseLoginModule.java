/*
 * Plugs Firebase login into the module system: it reacts to activity lifecycle calls and to
 * numeric messages from native code. On activity creation it stores the activity and initializes
 * the Facebook SDK. Google and Facebook login messages create their helper once and then reuse it
 * to start a login, and the sign-out message signs out of Firebase Auth. Activity results are
 * forwarded to the Facebook callback, and the One Tap request code is routed to the Google helper.
 */
package com.fenvabex.firebase.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.google.firebase.auth.FirebaseAuth;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.LogUtils;

public class FirebaseLoginModule implements IModule {

    private static final int _ACTION_VOID_GOOGLE_LOGIN = 7550;
    private static final int _ACTION_VOID_FACEBOOK_LOGIN = 7551;
    private static final int _ACTION_VOID_FIREBASE_LOGIN_OUT = 7552;

    /**
     * Must match FBGoogleLogin.REQ_ONE_TAP so One Tap results are recognized.
     */
    private static final int REQ_ONE_TAP = 2;

    private Activity mActivity;
    private FBGoogleLogin fbGoogleLogin;
    private FBFaceBookLogin fbFaceBookLogin;

    @Override
    public void onApplicationCreate() {
    }

    @Override
    public void onActivityCreate() {
        // The activity is set here, so login messages must arrive after onActivityCreate.
        mActivity = ModuleProvider.get().getActivity();
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onReceiveCppMessage(int messageType, String payload) {
        switch (messageType) {
            case _ACTION_VOID_GOOGLE_LOGIN:
                LogUtils.D("Google Login start.................");
                // Created lazily and reused, so a second login uses the same helper and replaces
                // its client and request.
                if (fbGoogleLogin == null) {
                    fbGoogleLogin = new FBGoogleLogin(mActivity);
                }
                fbGoogleLogin.startLogin();
                break;
            case _ACTION_VOID_FACEBOOK_LOGIN:
                LogUtils.D("FaceBook Login start.................");
                if (fbFaceBookLogin == null) {
                    fbFaceBookLogin = new FBFaceBookLogin(mActivity);
                }
                fbFaceBookLogin.startLogin();
                break;
            case _ACTION_VOID_FIREBASE_LOGIN_OUT:
                LogUtils.D("Firebase Login out.");
                // Signs out of Firebase Auth only; the Google and Facebook helpers are left as
                // they are.
                FirebaseAuth.getInstance().signOut();
                break;
        }
    }

    @Override
    public String onReceiveCppMessageAndReturn(int messageType, String payload) {
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the Facebook callback manager once that helper exists,
        // whatever the request code.
        if (fbFaceBookLogin != null) {
            fbFaceBookLogin.facebookLoginResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case REQ_ONE_TAP:
                if (fbGoogleLogin != null) {
                    fbGoogleLogin.googleResultToken(data);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
