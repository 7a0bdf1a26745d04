/*
 * Wraps one rewarded video ad unit: the constructor creates and starts loading the ad, and this
 * object is both its event listener and its revenue listener. Each ad event is logged and
 * forwarded to native code through WJUtils.sendMessageToCpp with a numeric code. Display and click
 * events are also reported to AppsFlyer, and paid revenue is reported to AppsFlyer, native code
 * and Firebase. A failed load starts the inherited retry, and a successful load cancels it. After
 * the ad closes or fails to display, a new ad is loaded so one is usually cached for the next
 * showRewardedAd call.
 */
package com.fenvabex.ads.googlemax;

import android.app.Activity;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.appsflyer.AppsFlyerLib;
import com.fenvabex.LBMaxUtil;
import com.fenvabex.ads.AbstractRetryableAd;
import com.fenvabex.ads.IGameRewardedAd;
import com.fenvabex.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

/**
 * The encapsulation class rewardedVideoAd object.
 */
public class LBMaxRewardedVideo extends AbstractRetryableAd implements MaxRewardedAdListener, IGameRewardedAd, MaxAdRevenueListener {
    /**
     * Kept for the application context used in analytics calls.
     */
    private Activity mActivity;
    /**
     * Stays null when the constructor rejects the ID, so the public methods check it before use.
     */
    private MaxRewardedAd rewardedVideo;
    /**
     * Optional placement passed to showAd and attached to analytics events; set only through
     * setPlacementId.
     */
    private String placementId;

    public LBMaxRewardedVideo(Activity activity, String videoID) {
        mActivity = activity;
        // Only a valid ID creates the ad and starts the first load; otherwise this object holds no
        // ad and every ready check returns false.
        if (Validator.idIsValid(videoID)) {
            LBMaxUtil.maxLogDebug("Start Caching Video. Video ID :" + videoID);
            rewardedVideo = MaxRewardedAd.getInstance(videoID, activity);
            // Listeners are registered before loadAd so the first load result is not missed.
            rewardedVideo.setListener(this);
            rewardedVideo.setRevenueListener(this);
            rewardedVideo.loadAd();
        } else {
            LBMaxUtil.maxLogDebug("Check Max_Video ID");
        }
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        LBMaxUtil.maxLogDebug("Rewarded Video Started.");
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        LBMaxUtil.maxLogDebug("Rewarded Video Completed.");
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        LBMaxUtil.maxLogDebug("Rewarded Video Reward User : " + reward.getAmount());
        // Fires once the user earns the reward, independent of completion or close events.
        WJUtils.sendMessageToCpp(53, 1, ad.getNetworkName());
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // A successful load ends any pending retry started by an earlier failure.
        cancelRetry();
        WJUtils.sendMessageToCpp(184, 0, ad.getNetworkName());
        LBMaxUtil.maxLogDebug("Rewarded Video Loaded.");
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        LBMaxUtil.maxLogDebug("Rewarded Video Displayed");
        LBMaxUtil.maxLogDebug("RewardedShow---AdNetwork:" + ad.getNetworkName());
        // Revenue per impression times 1000 gives eCPM, as text; for example 0.5 becomes "500.0".
        String ecpm = String.valueOf(ad.getRevenue() * 1000);
        LBMaxUtil.maxLogDebug("RewardedShow---RevenuePrecision:" + ad.getRevenuePrecision() + "-----Ecpm:" + ecpm);
        WJUtils.sendMessageToCpp(54, 0, ad.getNetworkName());
        Map<String, Object> videoShow = new HashMap<>();
        videoShow.put("Placement", placementId);
        videoShow.put("AdNetwork", ad.getNetworkName());
        videoShow.put("Ecpm", ecpm);
        AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(), "RewardedShow", videoShow);
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        LBMaxUtil.maxLogDebug("Rewarded Video Hidden");
        WJUtils.sendMessageToCpp(55, 0, ad.getNetworkName());
        // Loads the next ad as soon as the current one closes.
        rewardedVideo.loadAd();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        LBMaxUtil.maxLogDebug("Rewarded Video Clicked.");
        LBMaxUtil.maxLogDebug("RewardedClick---AdNetwork:" + ad.getNetworkName());
        String ecpm = String.valueOf(ad.getRevenue() * 1000);
        LBMaxUtil.maxLogDebug("RewardedClick---RevenuePrecision:" + ad.getRevenuePrecision() + "-----Ecpm:" + ecpm);
        // The payload is "3|" followed by the network name, for example "3|X"; 3 is the same
        // number used as adFormat in onAdRevenuePaid.
        WJUtils.sendMessageToCpp(122, 0, 3 + "" + "|" + ad.getNetworkName());
        Map<String, Object> videoClick = new HashMap<>();
        videoClick.put("Placement", placementId);
        videoClick.put("AdNetwork", ad.getNetworkName());
        videoClick.put("Ecpm", ecpm);
        AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(), "RewardedClick", videoClick);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        LBMaxUtil.maxLogDebug("Rewarded Video Load Failed. Error Code - " + error.getCode() + ", Msg - " + error.getMessage());
        WJUtils.sendMessageToCpp(185, 0, String.valueOf(error.getCode()));
        // Each load failure asks the base class to retry; onAdLoaded cancels it.
        startRetry();
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        LBMaxUtil.maxLogDebug("Rewarded Video Display Failed. Error Code - " + error.getCode());
        // A display failure sends the same code as onAdHidden, so native code sees it like a
        // close, and a fresh load follows.
        WJUtils.sendMessageToCpp(55, 0, ad.getNetworkName());
        rewardedVideo.loadAd();
    }

    @Override
    public void doCacheCheck() {
        // While a retry is pending and the retry limit is not reached, the retry is left to run; a
        // manual load starts only once retries are idle or used up.
        if (isRetryTaskRunning() && !isReachMaxRetryTime())
            return;

        // Nothing is done if the ad is already ready or was never created.
        if (this.rewardedVideo != null && !this.rewardedVideo.isReady()) {
            cancelRetry();
            this.rewardedVideo.loadAd();
        }
    }

    @Override
    public void showRewardedAd() {
        if (rewardedVideo != null && rewardedVideo.isReady()) {
            LBMaxUtil.maxLogDebug("Show Rewarded Video.");
            // A null or empty placement shows the ad with no placement.
            if (TextUtils.isEmpty(placementId)) {
                rewardedVideo.showAd();
            } else {
                LBMaxUtil.maxLogDebug("placement id is :" + placementId);
                rewardedVideo.showAd(placementId);
            }
        } else {
            LBMaxUtil.maxLogDebug("Rewarded Video Not Ready.");
        }
    }

    @Override
    public boolean isRewardedAdReady() {
        return this.rewardedVideo != null && this.rewardedVideo.isReady();
    }

    @Override
    public void destroyRewardedAd() {
        cancelRetry();
        if (this.rewardedVideo != null) {
            // Retries are cancelled first so no reload runs against the destroyed ad.
            this.rewardedVideo.destroy();
        }
    }

    @Override
    protected void onExecute() {
        LogUtils.D("video reload..");
        // Uses rewardedVideo without a null check, so it relies on the constructor having created
        // the ad.
        rewardedVideo.loadAd();
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        LBMaxUtil.afLogAdRevenue(ad);
        JSONObject obj = new JSONObject();
        LogUtils.D("adRevenue is: " + ad.getRevenue());
        try {
            obj.put("adFormat", 3);
            // Revenue is formatted by LBMaxUtil.getRevenueString and labelled as USD.
            obj.put("adRevenue", LBMaxUtil.getRevenueString(ad.getRevenue()));
            obj.put("adCurrency", "USD");
            obj.put("adNetwork", ad.getNetworkName());
            LBMaxUtil.maxLogDebug("Rewarded Revenue:" + obj);
            WJUtils.sendMessageToCpp(GoogleMaxAdsModule._ACTION_VOID_CALLBACK_AD_REVENUE, 0, obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Firebase logging runs after the try block, so it still happens if building the JSON
        // fails.
        LBMaxUtil.firebaseLogEvent(ad, mActivity.getApplicationContext());
    }
}
