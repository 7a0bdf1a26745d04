/*
 * Wraps one MAX interstitial and keeps an ad loaded for it. The ad is built and loaded only for a
 * non-empty ad unit ID. After an ad is hidden or fails to display, the next one is loaded straight
 * away. A failed load goes through the base class retry, which calls onExecute. showInterstitial
 * only shows when isInterstitialReady is true. destroyInterstitial cancels any pending retry
 * before destroying the ad.
 */
package com.fenvabex.ads.googlemax;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.fenvabex.LBMaxUtil;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.utils.LogUtils;

/**
 * The encapsulation class of the interstitial ad object.
 */
public class LBMaxInterstitial extends AbstractRetryableAd implements MaxAdListener, MaxAdRevenueListener {
    private Activity mActivity;
    private MaxInterstitialAd interstitialAd;

    public LBMaxInterstitial(Activity activity, String interstitialID) {
        mActivity = activity;
        // As for the rewarded video, an invalid ID leaves interstitialAd null.
        if (Validator.idIsValid(interstitialID)) {
            LBMaxUtil.maxLogDebug("Start Caching Interstitial. Interstitial ID :" + interstitialID);
            interstitialAd = new MaxInterstitialAd(interstitialID, activity);
            interstitialAd.setListener(this);
            interstitialAd.setRevenueListener(this);
            interstitialAd.loadAd();
        } else {
            LBMaxUtil.maxLogDebug("Check Max_Interstitial ID");
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Resets the retry count, so the next failure starts again with three retries.
        cancelRetry();
        LBMaxUtil.maxLogDebug("Interstitial Loaded.");
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        LBMaxUtil.maxLogDebug("Interstitial Displayed. AdNetwork:" + ad.getNetworkName());
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        LBMaxUtil.maxLogDebug("Interstitial Hidden");
        // Loading again right after the ad closes means the next show can find an ad ready; this
        // path does not touch the retry count.
        interstitialAd.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        LBMaxUtil.maxLogDebug("Interstitial Clicked.");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        LBMaxUtil.maxLogDebug("Interstitial Load Failed. Error Code - " + error.getCode() + ", Msg - " + error.getMessage());
        // Schedules a reload 10 s later, at most three times in a row until a load succeeds.
        startRetry();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        LBMaxUtil.maxLogDebug("Interstitial Display Failed. Error Code - " + error.getCode());
        // A display failure loads a new ad directly rather than through the delayed retry.
        interstitialAd.loadAd();
    }

    public boolean isInterstitialReady() {
        // False when no ad object was built, so callers can ask even with an invalid ID.
        return interstitialAd != null && interstitialAd.isReady();
    }

    public void showInterstitial() {
        if (isInterstitialReady()) {
            LBMaxUtil.maxLogDebug("Show Interstitial.");
            interstitialAd.showAd();
        } else {
            LBMaxUtil.maxLogDebug("Interstitial Not Ready.");
        }
    }

    public void destroyInterstitial() {
        // Cancelling first drops a pending retry that would otherwise call loadAd on the destroyed
        // ad.
        cancelRetry();
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }

    @Override
    protected void onExecute() {
        LogUtils.D("interstitial reload..");
        // Called by the base class's delayed retry task on the main looper.
        interstitialAd.loadAd();
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Each paid impression is logged with the application context.
        LBMaxUtil.firebaseLogEvent(ad, mActivity.getApplicationContext());
    }
}
