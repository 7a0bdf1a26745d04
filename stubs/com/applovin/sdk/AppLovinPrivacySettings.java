// Stand-in for the AppLovin MAX SDK's AppLovinPrivacySettings: the consent given is written to
// the log (tag "AppLovinSdk").
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        Log.i("AppLovinSdk", "setHasUserConsent " + hasUserConsent);
    }
}
