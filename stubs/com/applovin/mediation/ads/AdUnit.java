// Stand-in for what the AppLovin MAX SDK's ad objects share: an ad unit whose load is answered on
// the main looper with an ad from the network "AppLovin" paying 0.0025 USD an impression, or with
// no fill (code 204) while AppLovinSdk.noFill is set; a destroyed unit answers nothing. What it
// receives is written to the log (tag "AppLovinSdk").
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.function.Consumer;

class AdUnit {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private final MaxAdFormat format;
    MaxAdListener listener;
    MaxAdRevenueListener revenueListener;
    String placement;
    boolean ready;
    private boolean destroyed;

    AdUnit(String adUnitId, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.format = format;
    }

    /** Banners and MRECs are on screen once loaded, so their impression is paid on load. */
    void load(boolean paidOnLoad) {
        Log.i("AppLovinSdk", "loadAd " + adUnitId);
        post(() -> {
            if (AppLovinSdk.noFill) {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No fill"));
                return;
            }
            ready = true;
            MaxAd ad = ad();
            listener.onAdLoaded(ad);
            if (paidOnLoad) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    /** The viewer watches the full-screen ad (watch adds what a format reports), clicks it and closes it. */
    void show(String placement, Consumer<MaxAd> watch) {
        Log.i("AppLovinSdk", "showAd " + adUnitId + " " + placement);
        this.placement = placement;
        ready = false;
        MaxAd ad = ad();
        post(() -> {
            listener.onAdDisplayed(ad);
            revenueListener.onAdRevenuePaid(ad);
            watch.accept(ad);
            listener.onAdClicked(ad);
            listener.onAdHidden(ad);
        });
    }

    void destroy() {
        Log.i("AppLovinSdk", "destroy " + adUnitId);
        destroyed = true;
        ready = false;
    }

    private MaxAd ad() {
        return new MaxAd(adUnitId, format, "AppLovin", 0.0025, placement);
    }

    private void post(Runnable task) {
        main.post(() -> {
            if (!destroyed) {
                task.run();
            }
        });
    }
}
