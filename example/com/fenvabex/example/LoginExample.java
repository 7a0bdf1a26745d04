/*
 * Plays the host's login flows. Each flow sends a numbered message through ModuleProvider and then
 * hands back what the sign-in screen would return, and the test prints the newest message HostLog
 * recorded for Unity. The Google answers are passed straight to ModuleProvider.onActivityResult
 * with request code 2. The Facebook answers go back through the shadow activity as the result of
 * the activity the login started, so they pass through LauncherActivity.onActivityResult before
 * reaching the modules. Each result must follow its own message, and the second Facebook flow
 * needs the activity that the second message started.
 */
package com.fenvabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.fenvabex.HostLog;
import com.fenvabex.modules.LauncherActivity;
import com.fenvabex.modules.ModuleProvider;
import com.google.android.gms.auth.api.identity.SignInClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The host's part: Google and Facebook login, the user's answers on the sign-in screens, and sign-out. */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {
    @Test
    public void login() {
        ShadowLog.stream = System.out;
        System.out.println("== start: launcher activity");
        // Keeping the ShadowActivity lets the test see activities started for a result and deliver
        // their results back.
        ShadowActivity activity = shadowOf(Robolectric.buildActivity(LauncherActivity.class).setup().get());

        System.out.println("== 7550: Google One Tap; the user picks an account with an ID token");
        ModuleProvider.get().onReceiveCppMessage(7550, "");
        // The result goes straight to every module, carrying an account ID and a Google ID token
        // as SignInClient extras.
        ModuleProvider.get().onActivityResult(2, Activity.RESULT_OK, new Intent()
                .putExtra(SignInClient.EXTRA_ID, "player@example.com")
                .putExtra(SignInClient.EXTRA_GOOGLE_ID_TOKEN, "google-id-token"));
        System.out.println("Unity received: " + lastUnityMessage());

        System.out.println("== 7550: the user picks a saved password (no ID token)");
        ModuleProvider.get().onReceiveCppMessage(7550, "");
        // Same request code, but only the ID extra is set, so the token extra is absent.
        ModuleProvider.get().onActivityResult(2, Activity.RESULT_OK, new Intent()
                .putExtra(SignInClient.EXTRA_ID, "player@example.com"));
        System.out.println("Unity received: " + lastUnityMessage());

        System.out.println("== 7551: Facebook login; the user signs in");
        ModuleProvider.get().onReceiveCppMessage(7551, "");
        // The intent recorded when the login started an activity for a result is handed back with
        // RESULT_OK and a Facebook token extra, as if that activity had returned.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "facebook-token"));
        System.out.println("Unity received: " + lastUnityMessage());

        System.out.println("== 7551 again: the old session is logged out; the user cancels");
        ModuleProvider.get().onReceiveCppMessage(7551, "");
        // A cancel comes back with no data intent at all.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        System.out.println("Unity received: " + lastUnityMessage());

        System.out.println("== 7552: Firebase sign-out");
        ModuleProvider.get().onReceiveCppMessage(7552, "");
    }

    /**
     * Returns the newest entry of HostLog.unity(). With an empty list, get(-1) would throw
     * IndexOutOfBoundsException, so each call expects the preceding flow to have logged a message.
     */
    private static String lastUnityMessage() {
        List<String> messages = HostLog.unity();
        return messages.get(messages.size() - 1);
    }
}
