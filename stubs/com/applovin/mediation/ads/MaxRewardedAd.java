// Stand-in for the AppLovin MAX SDK's MaxRewardedAd: a rewarded ad of one unit that loads, is
// ready, is watched to the end (reward of 1), clicked and closed; see AdUnit.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {
    private final AdUnit unit;
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId) {
        unit = new AdUnit(adUnitId, MaxAdFormat.REWARDED);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        unit.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        unit.revenueListener = listener;
    }

    public void loadAd() {
        unit.load(false);
    }

    public boolean isReady() {
        return unit.ready;
    }

    public void showAd() {
        showAd(null);
    }

    public void showAd(String placement) {
        unit.show(placement, ad -> {
            listener.onRewardedVideoStarted(ad);
            listener.onRewardedVideoCompleted(ad);
            listener.onUserRewarded(ad, new MaxReward(1));
        });
    }

    public void destroy() {
        unit.destroy();
    }
}
