// Stand-in for the AppsFlyer ad revenue SDK's AppsFlyerAdRevenue: what it receives is written to
// the log (tag "AppsFlyer").
package com.appsflyer.adrevenue;

import android.app.Application;
import android.util.Log;

import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;

import java.util.Currency;
import java.util.Map;

/**
 * Ad revenue is only logged here and never sent, unlike the AppsFlyer ad revenue SDK, which
 * reports it.
 */
public class AppsFlyerAdRevenue {
    public static void initialize(AppsFlyerAdRevenue adRevenue) {
        Log.i("AppsFlyer", "AdRevenue initialize");
    }

    public static void logAdRevenue(String monetizationNetwork, MediationNetwork mediationNetwork, Currency currency,
                                    double revenue, Map<String, String> nonMandatory) {
        Log.i("AppsFlyer", "logAdRevenue " + monetizationNetwork + " " + mediationNetwork + " " + revenue + " "
                + currency.getCurrencyCode() + " " + nonMandatory);
    }

    public static class Builder {
        public Builder(Application application) {
        }

        public AppsFlyerAdRevenue build() {
            return new AppsFlyerAdRevenue();
        }
    }
}
