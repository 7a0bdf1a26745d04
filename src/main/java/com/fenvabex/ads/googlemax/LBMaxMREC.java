/*
 * Wraps one MAX MREC view, following the same pattern as the banner. The view is built with the
 * MREC format only for a non-empty ad unit ID, added hidden to the activity's content view and
 * loaded at once. Showing and hiding only set the placement and toggle visibility. A failed load
 * is retried by the base class through onExecute, and a successful load cancels the retry. With an
 * invalid ID, adView stays null and every show, hide and destroy call does nothing.
 */
package com.fenvabex.ads.googlemax;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.fenvabex.LBMaxUtil;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.LogUtils;

/**
 * The encapsulation class of the MREC ad view shown in the game's feed list: 300 x 250 dp at the
 * bottom centre of the screen, hidden until showFeedListAd.
 */
public class LBMaxMREC extends AbstractRetryableAd implements MaxAdListener, MaxAdRevenueListener {
    private Activity mActivity;
    private MaxAdView adView;

    public LBMaxMREC(Activity activity, String mrecID) {
        mActivity = activity;
        // A null or empty ID leaves adView null.
        if (Validator.idIsValid(mrecID)) {
            LBMaxUtil.maxLogDebug("Start Caching MREC. MREC ID :" + mrecID);
            // The MREC format is passed explicitly, unlike the banner, which uses the format
            // MaxAdView picks by default.
            adView = new MaxAdView(mrecID, MaxAdFormat.MREC, activity);
            adView.setListener(this);
            adView.setRevenueListener(this);
            // Both sizes are converted from dp to pixels by ConvertUtils.dip2px before going into
            // the FrameLayout params.
            adView.setLayoutParams(new FrameLayout.LayoutParams(ConvertUtils.dip2px(300.0f), ConvertUtils.dip2px(250.0f), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
            adView.setVisibility(View.GONE);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(adView);
            // Loading starts while the view is still hidden, so an ad can be ready by the time
            // showFeedListAd makes it visible.
            adView.loadAd();
        } else {
            LBMaxUtil.maxLogDebug("Check Max_MREC ID");
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // A successful load resets the retry count for any later failure.
        cancelRetry();
        LBMaxUtil.maxLogDebug("MREC Loaded.");
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        LBMaxUtil.maxLogDebug("MREC Displayed.");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        LBMaxUtil.maxLogDebug("MREC Hidden.");
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        LBMaxUtil.maxLogDebug("MREC Clicked.");
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        LBMaxUtil.maxLogDebug("MREC Load Failed. Error Code - " + error.getCode() + ", Msg - " + error.getMessage());
        // Schedules a reload 10 s later, at most three times in a row until a load succeeds.
        startRetry();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        LBMaxUtil.maxLogDebug("MREC Display Failed. Error Code - " + error.getCode());
    }

    /**
     * The id is the MREC's placement.
     */
    public void showFeedListAd(String id) {
        if (adView != null) {
            // The placement is set before the view becomes visible.
            adView.setPlacement(id);
            adView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFeedListAd() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    public void destroyFeedListAd() {
        if (adView != null) {
            // The view stays in the content view; no method in this class removes it.
            adView.destroy();
        }
    }

    @Override
    protected void onExecute() {
        LogUtils.D("MREC reload..");
        // Called by the base class's retry task on the main looper.
        adView.loadAd();
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        // Each paid impression is logged with the application context.
        LBMaxUtil.firebaseLogEvent(ad, mActivity.getApplicationContext());
    }
}
