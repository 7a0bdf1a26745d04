/*
 * Checks Google and Facebook sign-in and Firebase sign-out as started by native messages 7550,
 * 7551 and 7552, reading the tokens that reach Unity from the log. Google results are fed back
 * through onActivityResult with request code 2. Facebook results are fed back through the
 * started-for-result intent the shadow activity recorded. Once a login has begun, each failure
 * still sends the callback with an empty token.
 */
package com.fenvabex.firebase.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fenvabex.HostLog;
import com.fenvabex.modules.LauncherActivity;
import com.fenvabex.modules.ModuleProvider;
import com.google.android.gms.auth.api.identity.SignInClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Unity messages are "gameObject.method(message)", so a token follows these prefixes and a
     * closing parenthesis ends it; an empty token leaves just ")".
     */
    private static final String GOOGLE = "__LOGIN_MANAGER__.SignInWithGoogleNativeCallback(";
    private static final String FACEBOOK = "__LOGIN_MANAGER__.SignInWithFacebookNativeCallback(";

    private ShadowActivity activity;

    @Before
    public void start() {
        // A fresh, fully set-up launcher activity for each test, held as its shadow to read
        // started activities and intent-sender requests.
        activity = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get());
    }

    /** What the One Tap screen hands back: the account picked, with an ID token or none. */
    private static Intent credential(String idToken) {
        return new Intent().putExtra(SignInClient.EXTRA_ID, "player@example.com")
                .putExtra(SignInClient.EXTRA_GOOGLE_ID_TOKEN, idToken);
    }

    /** The user finishes the Facebook sign-in screen the last 7551 started. */
    private void facebookResult(int resultCode, Intent data) {
        // Takes the started-for-result intent off the queue, so each call consumes one login
        // screen.
        ShadowActivity.IntentForResult login = activity.getNextStartedActivityForResult();
        activity.receiveResult(login.intent, resultCode, data);
    }

    @Test
    public void googleLoginSendsIdTokenToUnity() {
        ModuleProvider.get().onReceiveCppMessage(7550, "");
        // One Tap starts through an intent sender with request code 2, the code the results below
        // use.
        assertEquals(2, activity.getLastIntentSenderRequest().requestCode);

        ModuleProvider.get().onActivityResult(2, Activity.RESULT_OK, credential("google-id-token"));
        assertEquals(List.of(GOOGLE + "google-id-token)"), HostLog.unity());
    }

    @Test
    public void googleFailuresSendEmptyToken() {
        // Before any Google login a One Tap result is dropped.
        ModuleProvider.get().onActivityResult(2, Activity.RESULT_OK, credential("early"));
        assertEquals(List.of(), HostLog.unity());

        // Without a server client id One Tap fails and no sign-in screen starts.
        Application app = RuntimeEnvironment.getApplication();
        // Removing the client id meta-data makes the next 7550 fail before any screen; that
        // failure itself sends one empty token.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("googleLoginClientId");
        ModuleProvider.get().onReceiveCppMessage(7550, "");
        assertNull(activity.getLastIntentSenderRequest());

        // No credential in the result (ApiException), then a password credential without an ID token.
        ModuleProvider.get().onActivityResult(2, Activity.RESULT_CANCELED, null);
        ModuleProvider.get().onActivityResult(2, Activity.RESULT_OK, credential(null));
        // Three empty tokens: the failed One Tap, the cancelled result with no data, and the
        // credential without an ID token.
        assertEquals(List.of(GOOGLE + ")", GOOGLE + ")", GOOGLE + ")"), HostLog.unity());
    }

    @Test
    public void facebookLoginSendsTokenToUnity() {
        ModuleProvider.get().onReceiveCppMessage(7551, "");
        // Asks for exactly email and public_profile, in that order.
        assertEquals(List.of("email", "public_profile"), activity.peekNextStartedActivityForResult()
                .intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        facebookResult(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token"));
        assertEquals(List.of(FACEBOOK + "fb-token)"), HostLog.unity());
        // The token is also kept as the current Facebook access token.
        assertEquals("fb-token", AccessToken.getCurrentAccessToken().getToken());

        // A second login logs the first session out; the user cancels it.
        ModuleProvider.get().onReceiveCppMessage(7551, "");
        assertNull(AccessToken.getCurrentAccessToken());
        facebookResult(Activity.RESULT_CANCELED, null);
        assertEquals(List.of(FACEBOOK + "fb-token)", FACEBOOK + ")"), HostLog.unity());
    }

    @Test
    public void facebookErrorSendsEmptyToken() {
        ModuleProvider.get().onReceiveCppMessage(7551, "");
        // An error extra on an OK result still counts as failure and sends an empty token.
        facebookResult(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ERROR, "network"));
        assertEquals(List.of(FACEBOOK + ")"), HostLog.unity());
    }

    @Test
    public void firebaseLogoutSignsOut() {
        ModuleProvider.get().onReceiveCppMessage(7552, "");
        // Sign-out must be the first entry FirebaseAuth logs in this test.
        assertEquals("signOut", ShadowLog.getLogsForTag("FirebaseAuth").get(0).msg);
    }
}
