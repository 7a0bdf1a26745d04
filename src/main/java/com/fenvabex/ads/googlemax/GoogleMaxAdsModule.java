/*
 * Bridges the game's native layer to AppLovin MAX. The host calls the IModule lifecycle hooks, and
 * numeric codes arriving through onReceiveCppMessage and onReceiveCppMessageAndReturn show, hide
 * or query ads, set GDPR consent, set the MAX user ID and log Firebase events. onActivityCreate
 * must run first, because it captures the activity that every ad object and SDK call uses. SDK
 * initialization then starts AppsFlyer once and creates the interstitial and rewarded ads, while
 * the banner and MREC are created only on their own messages.
 */
package com.fenvabex.ads.googlemax;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinCmpError;
import com.applovin.sdk.AppLovinCmpService;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.fenvabex.LBMaxUtil;
import com.fenvabex.modules.IModule;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.rate.AppRate;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import wj.utils.WJUtils;

public class GoogleMaxAdsModule implements IModule {
    /**
     * Codes the native side sends as the type argument: void codes go to onReceiveCppMessage and
     * RETSTR codes to onReceiveCppMessageAndReturn, while 131 is sent back to native through
     * WJUtils.sendMessageToCpp.
     */
    private static final int _ACTION_FIREBASE_ANALYTIC = 7110;
    public static final int _ACTION_RETSTR_GDPR_CONSENT = 138;
    public static final int _ACTION_RETSTR_MAX_SDK_INITED = 7050;
    public static final int _ACTION_VOID_CALLBACK_AD_REVENUE = 188;
    public static final int _ACTION_VOID_CALLBACK_SHOW_GDPR_DIALOG = 131;
    public static final int _ACTION_VOID_SET_GDPR_CONSENT = 132;
    public static final int _ACTION_VOID_SET_MAX_USERID = 7031;
    public static final int _ACTION_VOID_START_BANNER = 7010;
    public static final int _ACTION_VOID_START_FEEDLIST = 7004;
    public static final int _ACTION_VOID_UI_IMPACT_FEEDBACK = 133;
    public static final int _ACTION_VOID__SHOW_GDPR_DIALOG = 1310;
    private LBMaxBanner lbMaxBanner;
    private LBMaxInterstitial lbMaxInterstitial;
    private LBMaxMREC lbMaxMREC;
    /**
     * Read when the module is constructed, so ModuleProvider must already hold the application by
     * then.
     */
    private Application application = ModuleProvider.get().getApplication();
    private Activity mActivity = null;
    /**
     * Time of the last rate dialog opened by code 124, used for the two-second throttle.
     */
    private long rateExceptionActionTime = 0;
    private boolean adsStarted = false;
    /**
     * Set by the SDK callback. It is reported by code 7050 and stops AppsFlyer from being
     * initialized twice.
     */
    private boolean maxSdkInitialized = false;
    private LBMaxRewardedVideo lbMaxRewardedVideo = null;

    @Override // com.fenvabex.modules.IModule
    public void onActivityCreate() {
        this.mActivity = ModuleProvider.get().getActivity();
        // Debuggable builds open the mediation debugger five seconds after create. new Handler()
        // binds to the calling thread's looper, so this must run on a thread that has one.
        if (LBMaxUtil.isApkInDebug(this.application.getApplicationContext())) {
            new Handler().postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    AppLovinSdk.getInstance(GoogleMaxAdsModule.this.mActivity).showMediationDebugger();
                }
            }, 5000L);
        }
        AppRate.start(this.mActivity);
        initGoogleMaxSdk();
    }

    private void initFlyerLib() {
        // Starts AppsFlyer tracking, then ad revenue reporting bound to the application. This is
        // called only on the first run of the SDK callback.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this.mActivity);
        AppsFlyerLib.getInstance().start(this.mActivity);
        AppsFlyerAdRevenue.initialize(new AppsFlyerAdRevenue.Builder(this.mActivity.getApplication()).build());
    }

    @Override // com.fenvabex.modules.IModule
    public void onActivityPause() {
    }

    @Override // com.fenvabex.modules.IModule
    public void onActivityResume() {
    }

    @Override // com.fenvabex.modules.IModule
    public void onActivityDestroy() {
        // adsStarted is cleared so a later create on this instance rebuilds interstitial and
        // rewarded ads for the new activity.
        if (this.lbMaxBanner != null) {
            this.lbMaxBanner.destroyBanner();
        }
        if (this.lbMaxMREC != null) {
            this.lbMaxMREC.destroyFeedListAd();
        }
        if (this.lbMaxRewardedVideo != null) {
            this.lbMaxRewardedVideo.destroyRewardedAd();
        }
        if (this.lbMaxInterstitial != null) {
            this.lbMaxInterstitial.destroyInterstitial();
        }
        this.adsStarted = false;
    }

    @Override // com.fenvabex.modules.IModule
    public void onApplicationCreate() {
    }

    @Override // com.fenvabex.modules.IModule
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override // com.fenvabex.modules.IModule
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.D("onActivityResult(" + requestCode + "," + resultCode + "," + data);
    }

    protected boolean isInterstitialReady() {
        if (this.lbMaxInterstitial != null) {
            return this.lbMaxInterstitial.isInterstitialReady();
        }
        return false;
    }

    protected void showMonetizeInterstitial(int place) {
        if (this.lbMaxInterstitial != null) {
            this.lbMaxInterstitial.showInterstitial();
        }
    }

    protected boolean isRewardedAdReady() {
        if (this.lbMaxRewardedVideo != null) {
            return this.lbMaxRewardedVideo.isRewardedAdReady();
        }
        return false;
    }

    protected void showRewardedAd(String key) {
        if (this.lbMaxRewardedVideo != null) {
            // The key is set as the placement on the same object before the show call.
            this.lbMaxRewardedVideo.setPlacementId(key);
            this.lbMaxRewardedVideo.showRewardedAd();
        }
    }

    protected void showFeedListAd(String id) {
        if (this.lbMaxMREC != null) {
            this.lbMaxMREC.showFeedListAd(id);
        }
    }

    protected void hideFeedListAd() {
        if (this.lbMaxMREC != null) {
            this.lbMaxMREC.hideFeedListAd();
        }
    }

    protected void showBanner(String key) {
        if (this.lbMaxBanner != null) {
            this.lbMaxBanner.showBanner(key);
        }
    }

    protected void hideBanner() {
        if (this.lbMaxBanner != null) {
            this.lbMaxBanner.hideBanner();
        }
    }

    protected boolean bannerIsShown() {
        if (this.lbMaxBanner != null) {
            return this.lbMaxBanner.isBannerShown();
        }
        return false;
    }

    private boolean isBannerDisPlayed() {
        if (this.lbMaxBanner != null) {
            return this.lbMaxBanner.isBannerDisPlayed();
        }
        return false;
    }

    protected String getBannerSize() {
        if (this.lbMaxBanner != null) {
            return this.lbMaxBanner.getBannerSize();
        }
        // Without a banner object, the reply keeps the "{width,height}" form, with a width of 100
        // and a height from ConvertUtils.dip2px(50).
        return "{100," + ConvertUtils.dip2px(50.0f) + "}";
    }

    private void initGoogleMaxSdk() {
        LBMaxUtil.maxLogDebug("AppLovin Max Utils Start.");
        AppLovinSdkSettings settings = new AppLovinSdkSettings(this.mActivity);
        // All settings must be in place before getInstance(settings, ...). Terms and privacy flow
        // is enabled with the policy URI from LBMaxAdsId.
        settings.setExtraParameter("enable_black_screen_fixes", "true");
        settings.getTermsAndPrivacyPolicyFlowSettings().setEnabled(true);
        settings.getTermsAndPrivacyPolicyFlowSettings().setPrivacyPolicyUri(Uri.parse(LBMaxAdsId.MAX_PRIVACY_POLICY));
        AppLovinSdk sdk = AppLovinSdk.getInstance(settings, this.mActivity);
        sdk.setMediationProvider("max");
        // Each SDK start writes 0 to rmtcfg_inited in the player prefs.
        setRemoteConfigInt(RemoteConfigInitKey, 0);
        AppLovinSdk.initializeSdk(this.mActivity, new AppLovinSdk.SdkInitializationListener() {
            @Override // com.applovin.sdk.AppLovinSdk.SdkInitializationListener
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                // AppsFlyer starts only the first time this callback runs on this instance, but
                // the flag is set on every run.
                if (!GoogleMaxAdsModule.this.maxSdkInitialized) {
                    GoogleMaxAdsModule.this.initFlyerLib();
                }
                GoogleMaxAdsModule.this.maxSdkInitialized = true;
                // Ads are cached in both branches. For GDPR geography, the native side is also
                // asked to show its consent dialog ten seconds later and the status becomes "10";
                // otherwise it becomes "11".
                if (configuration.getConsentFlowUserGeography() == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR) {
                    LogUtils.D("GDPR - Waiting for User Consent from EU User.");
                    new Handler().postDelayed(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            WJUtils.sendMessageToCpp(_ACTION_VOID_CALLBACK_SHOW_GDPR_DIALOG, 0, "");
                        }
                    }, 10000L);
                    GoogleMaxAdsModule.GDPRConsentStatus = "10";
                    GoogleMaxAdsModule.this.startCachingAds();
                    return;
                }
                LogUtils.D("GDPR - Non-EU User or Consent Already Set by EU User. Cache Ads On App Start.");
                GoogleMaxAdsModule.this.startCachingAds();
                GoogleMaxAdsModule.GDPRConsentStatus = "11";
            }
        });
    }

    private void startMaxBanner() {
        this.lbMaxBanner = new LBMaxBanner(this.mActivity, LBMaxAdsId.MAX_BANNER_ID);
    }

    private void startMaxMREC() {
        this.lbMaxMREC = new LBMaxMREC(this.mActivity, LBMaxAdsId.MAX_MREC_ID);
    }

    /**
     * Reads "00" until the SDK callback runs, then "10" or "11". It is static, so every instance
     * shares it.
     */
    private static String GDPRConsentStatus = "00";
    private static final String RemoteConfigInitKey = "rmtcfg_inited";

    /**
     * Only interstitial and rewarded ads are created here, and only once per activity. The banner
     * and MREC exist only after native messages 7010 and 7004.
     */
    private void startCachingAds() {
        if (this.adsStarted) {
            return;
        }
        this.adsStarted = true;
        this.lbMaxInterstitial = new LBMaxInterstitial(this.mActivity, LBMaxAdsId.MAX_INTERSTITIAL_ID);
        this.lbMaxRewardedVideo = new LBMaxRewardedVideo(this.mActivity, LBMaxAdsId.MAX_VIDEO_ID);
    }

    private void setRemoteConfigInt(String key, int value) {
        // commit() writes synchronously and blocks the caller until the file is saved.
        SharedPreferences p = this.mActivity.getSharedPreferences(this.mActivity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = p.edit();
        edit.putInt(key, value);
        edit.commit();
    }

    private void setRemoteConfig(String key, String value) {
        SharedPreferences p = this.mActivity.getSharedPreferences(this.mActivity.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = p.edit();
        edit.putString(key, value);
        edit.commit();
    }

    @Override // com.fenvabex.modules.IModule
    public void onReceiveCppMessage(int type, String message) {
        // The nested checks act as a switch: 12 shows the banner, 13 hides it, 31 shows an
        // interstitial, 35 removes the banner, 51 shows a rewarded ad, 124 opens the rate dialog,
        // 132 sets consent, 1310 shows the CMP, 7004 creates the MREC, 7010 creates the banner,
        // 7031 sets the user ID, 7110 logs analytics, and 139 and 140 show and hide the MREC. Any
        // other code is ignored.
        if (type != 12) {
            if (type != 13) {
                if (type != 31) {
                    if (type != 35) {
                        if (type != 51) {
                            if (type != 124) {
                                if (type != _ACTION_VOID_SET_GDPR_CONSENT) {
                                    if (type != _ACTION_VOID__SHOW_GDPR_DIALOG) {
                                        if (type != _ACTION_VOID_START_FEEDLIST) {
                                            if (type != _ACTION_VOID_START_BANNER) {
                                                if (type != _ACTION_VOID_SET_MAX_USERID) {
                                                    if (type == _ACTION_FIREBASE_ANALYTIC) {
                                                        LogUtils.D("analytic action params is ：" + message);
                                                        sendAnalyticAction(message);
                                                    } else {
                                                        switch (type) {
                                                            case 139:
                                                                showFeedListAd(message);
                                                                break;
                                                            case 140:
                                                                hideFeedListAd();
                                                                break;
                                                        }
                                                    }
                                                } else {
                                                    setMaxUserID(message);
                                                }
                                            } else {
                                                startMaxBanner();
                                            }
                                        } else {
                                            startMaxMREC();
                                        }
                                    } else {
                                        showGDPRDialog();
                                    }
                                } else {
                                    // Only the exact string "1" grants consent, and any other
                                    // value, including an empty one, denies it. A null message
                                    // throws.
                                    if (message.equals("1")) {
                                        LogUtils.D("GDPR - User Grant Ads Consent : YES.");
                                        AppLovinPrivacySettings.setHasUserConsent(true, this.mActivity);
                                    } else {
                                        LogUtils.D("GDPR - User Grant Ads Consent : NO.");
                                        AppLovinPrivacySettings.setHasUserConsent(false, this.mActivity);
                                    }
                                    // startCachingAds returns at once if adsStarted is already
                                    // set, so this call adds ads only when the SDK callback has
                                    // not created them yet.
                                    if (this.lbMaxBanner == null || this.lbMaxInterstitial == null) {
                                        LogUtils.D("GDPR - Start Caching Ads After User Consent Setting.");
                                        startCachingAds();
                                    }
                                }
                            } else if (System.currentTimeMillis() - this.rateExceptionActionTime > 2000) {
                                this.rateExceptionActionTime = System.currentTimeMillis();
                                AppRate.showRateDialogImmediately(this.mActivity);
                            }
                        } else {
                            showRewardedAd(message);
                        }
                    } else {
                        if (this.lbMaxBanner != null) {
                            this.lbMaxBanner.removeBanner();
                        }
                    }
                } else {
                    // Code 31 first maps its message to a trigger number with
                    // getTriggerCompatible.
                    int trigger = getTriggerCompatible(message);
                    showMonetizeInterstitial(trigger);
                }
            } else {
                hideBanner();
            }
        } else {
            showBanner(message);
        }
    }

    @Override // com.fenvabex.modules.IModule
    public String onReceiveCppMessageAndReturn(int type, String message) {
        switch (type) {
            case 36:
                // Replies use "Y"/"N" for banner state and "0"/"1" for readiness and SDK state.
                // Code 79 always replies "0", and unknown codes return null.
                return !bannerIsShown() ? "N" : "Y";
            case 52:
                return !isRewardedAdReady() ? "0" : "1";
            case 57:
                return !isBannerDisPlayed() ? "N" : "Y";
            case 79:
                return "0";
            case 102:
                return getBannerSize();
            case 118:
                return !isInterstitialReady() ? "0" : "1";
            case _ACTION_RETSTR_GDPR_CONSENT:
                return GDPRConsentStatus;
            case _ACTION_RETSTR_MAX_SDK_INITED:
                return !this.maxSdkInitialized ? "0" : "1";
            default:
                return null;
        }
    }

    private void showGDPRDialog() {
        // Shows AppLovin's consent screen again for a user who has already been through it. The
        // outcome is only logged.
        AppLovinSdk.getInstance(this.mActivity).getCmpService().showCmpForExistingUser(this.mActivity, new AppLovinCmpService.OnCompletedListener() {
            @Override // com.applovin.sdk.AppLovinCmpService.OnCompletedListener
            public void onCompleted(AppLovinCmpError error) {
                if (error == null) {
                    LogUtils.D("show Cmp for existing user successfully..");
                } else {
                    LogUtils.E("show Cmp for existing user error; code:" + error.getCode() + ";message:" + error.getMessage());
                }
            }
        });
    }

    public void setMaxUserID(String id) {
        // A null or empty ID is ignored, so any earlier identifier stays set.
        if (id != null && !id.isEmpty()) {
            AppLovinSdk.getInstance(this.mActivity).setUserIdentifier(id);
        }
    }

    /**
     * The message is a JSON object: "event" names the event, every other entry is a parameter.
     */
    private void sendAnalyticAction(String params) {
        try {
            JSONObject action = new JSONObject(params);
            // A missing "event" key or malformed JSON throws JSONException, which is caught below,
            // so nothing is logged.
            String event = action.getString("event");
            // The event name is removed so that it is not also sent as a parameter.
            action.remove("event");
            Bundle bundle = new Bundle();
            for (Iterator<String> keys = action.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // getString turns numbers and booleans into text. For example,
                // {"event":"lvl","n":3} logs event lvl with n="3".
                bundle.putString(key, action.getString(key));
            }
            FirebaseAnalytics.getInstance(this.mActivity).logEvent(event, bundle);
        } catch (JSONException e) {
            LogUtils.E("analytic action not sent: " + e.getMessage());
        }
    }

    /**
     * Maps "1" to 0, "2" to 2 and "3" to 5. Empty, null or any other text gives -1.
     */
    private int getTriggerCompatible(String trigger) {
        if (TextUtils.isEmpty(trigger)) {
            return -1;
        }
        switch (trigger) {
            case "1":
                return 0;
            case "2":
                return 2;
            case "3":
                return 5;
            default:
                return -1;
        }
    }
}
