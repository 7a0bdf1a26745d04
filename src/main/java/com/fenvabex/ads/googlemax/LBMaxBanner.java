/*
 * Wraps one AppLovin MAX banner view. The view is built only for a non-empty ad unit ID, added to
 * the activity's content view and starts loading at once. Showing and hiding only set the
 * placement and toggle visibility. A failed load goes through AbstractRetryableAd, whose delayed
 * task calls onExecute to load again, and a successful load cancels the retry and sets adLoaded.
 * With an invalid ID, adView stays null, so show, hide, remove and destroy do nothing and both
 * query methods return false, while getBannerSize still answers because it reads only the
 * activity. Paid revenue is passed to LBMaxUtil.firebaseLogEvent.
 */
package com.fenvabex.ads.googlemax;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.fenvabex.LBMaxUtil;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.LogUtils;

/**
 * The encapsulation class of the banner ad view: full width and 50 dp high at the bottom of the
 * screen, hidden until showBanner.
 */
public class LBMaxBanner extends AbstractRetryableAd implements MaxAdListener, MaxAdRevenueListener {
    private Activity mActivity;
    private MaxAdView adView;
    /**
     * Set to true by a successful load and never set back to false in this class.
     */
    private boolean adLoaded = false;

    public LBMaxBanner(Activity activity, String bannerID) {
        mActivity = activity;
        // A null or empty ID skips creating the view entirely.
        if (Validator.idIsValid(bannerID)) {
            LBMaxUtil.maxLogDebug("Start Caching Banner. Banner ID :" + bannerID);
            adView = new MaxAdView(bannerID, activity);
            adView.setListener(this);
            adView.setRevenueListener(this);
            adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ConvertUtils.dip2px(50.0f), Gravity.BOTTOM));
            adView.setVisibility(View.GONE);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(adView);
            adView.loadAd();
        } else {
            LBMaxUtil.maxLogDebug("Check Max_Banner ID");
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Any successful load, including a retried one, resets the retry count, so a later failure
        // gets three fresh retries.
        cancelRetry();
        adLoaded = true;
        LBMaxUtil.maxLogDebug("Banner Loaded.");
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        LBMaxUtil.maxLogDebug("Banner Displayed.");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        LBMaxUtil.maxLogDebug("Banner Hidden.");
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        LBMaxUtil.maxLogDebug("Banner Clicked.");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        LBMaxUtil.maxLogDebug("Banner Load Failed. Error Code - " + error.getCode() + ", Msg - " + error.getMessage());
        // Each failure schedules another load 10 s later; after three failures in a row with no
        // success, nothing more is scheduled.
        startRetry();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        LBMaxUtil.maxLogDebug("Banner Display Failed. Error Code - " + error.getCode());
    }

    /**
     * The key is the banner's placement.
     */
    public void showBanner(String key) {
        if (adView != null) {
            // The placement is set before the view becomes visible.
            adView.setPlacement(key);
            adView.setVisibility(View.VISIBLE);
        }
    }

    public void hideBanner() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Shown: the view is visible on screen, with or without an ad in it.
     */
    public boolean isBannerShown() {
        // isShown() is false when the view or any ancestor is not visible, or when the view is not
        // attached to a window.
        return adView != null && adView.isShown();
    }

    /**
     * Displayed: shown with a loaded ad in it.
     */
    public boolean isBannerDisPlayed() {
        return isBannerShown() && adLoaded;
    }

    public String getBannerSize() {
        // Gives the pixel width of the display and the pixel height of 50 dp as "{width,height}",
        // e.g. "{1080,H}" on a 1080 px wide screen, where H is dip2px(50).
        return "{" + mActivity.getResources().getDisplayMetrics().widthPixels + "," + ConvertUtils.dip2px(50.0f) + "}";
    }

    /**
     * Takes the view off the screen for good; a new banner needs message 7010.
     */
    public void removeBanner() {
        if (adView != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            // The view is taken off the content view first and then destroyed.
            destroyBanner();
        }
    }

    public void destroyBanner() {
        // Leaves the view attached and keeps adView set, so the null checks in the other methods
        // still pass after this.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onExecute() {
        LogUtils.D("banner reload..");
        // Runs on the main looper, through the retry handler in the base class.
        adView.loadAd();
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Each paid impression is logged with the application context, not the activity.
        LBMaxUtil.firebaseLogEvent(ad, mActivity.getApplicationContext());
    }
}
