// Stand-in for the AppLovin MAX SDK's AppLovinSdkSettings: each setting is written to the log
// (tag "AppLovinSdk").
package com.applovin.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

/**
 * Settings are only logged here and not kept, unlike the AppLovin SDK, where they take effect.
 */
public class AppLovinSdkSettings {
    private final TermsAndPrivacyPolicyFlowSettings termsAndPrivacyPolicyFlowSettings = new TermsAndPrivacyPolicyFlowSettings();

    public AppLovinSdkSettings(Context context) {
    }

    public void setExtraParameter(String key, String value) {
        Log.i("AppLovinSdk", "setExtraParameter " + key + "=" + value);
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsAndPrivacyPolicyFlowSettings;
    }

    public static class TermsAndPrivacyPolicyFlowSettings {
        public void setEnabled(boolean enabled) {
            Log.i("AppLovinSdk", "termsAndPrivacyPolicyFlow enabled " + enabled);
        }

        public void setPrivacyPolicyUri(Uri uri) {
            Log.i("AppLovinSdk", "privacyPolicyUri " + uri);
        }
    }
}
