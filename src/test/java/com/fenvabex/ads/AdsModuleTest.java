/*
 * Drives the ad module through host messages on a Robolectric launcher activity and checks what
 * the SDK classes, the native side and the Unity side write to the log. ask reads an answer
 * synchronously, send delivers a message and then runs due main-looper work, and idle advances the
 * looper clock to fire delayed retries and prompts. Two tests use create() alone to see state
 * before the main looper first runs.
 */
package com.fenvabex.ads;

import static com.fenvabex.HostLog.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration.ConsentFlowUserGeography;
import com.fenvabex.HostLog;
import com.fenvabex.LBMaxUtil;
import com.fenvabex.ads.googlemax.GoogleMaxAdsModule;
import com.fenvabex.ads.googlemax.LBMaxRewardedVideo;
import com.fenvabex.modules.LauncherActivity;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.ConvertUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsModuleTest {
    private ActivityController<LauncherActivity> controller;

    /**
     * These static switches outlive a single test, so after every test they return to no-fill off
     * and the non-GDPR geography.
     */
    @After
    public void resetSwitches() {
        AppLovinSdk.noFill = false;
        AppLovinSdk.geography = ConsentFlowUserGeography.OTHER;
    }

    private LauncherActivity start() {
        controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        idle(0);
        return controller.get();
    }

    /**
     * idleFor moves the main looper's clock forward by millis and runs every task that falls due;
     * 0 runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String ask(int type) {
        return ModuleProvider.get().onReceiveCppMessageAndReturn(type, "");
    }

    /**
     * Runs the looper after the message so work the module posts to the main thread has finished
     * before the test checks.
     */
    private static void send(int type, String message) {
        ModuleProvider.get().onReceiveCppMessage(type, message);
        idle(0);
    }

    private static int count(List<String> lines, String prefix) {
        int n = 0;
        for (String line : lines) {
            n += line.startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    /**
     * A rewarded ad on the video unit, from network AppLovin, with the given revenue.
     */
    private static MaxAd ad(double revenue) {
        return new MaxAd("video0a1b2c3d4e5", MaxAdFormat.REWARDED, "AppLovin", revenue, null);
    }

    @Test
    public void startInitialisesSdkThenStartsAppsFlyerAndCachesAds() {
        // create() without setup or a looper run: 7050 still answers "0" and rmtcfg_inited is 0
        // until idle lets 7050 become "1".
        controller = Robolectric.buildActivity(LauncherActivity.class).create();
        LauncherActivity a = controller.get();
        assertEquals("0", ask(7050));
        assertTrue(log("AppLovinSdk").contains("privacyPolicyUri https://www.example.com/privacy"));
        assertEquals(0, a.getSharedPreferences(a.getPackageName() + ".v2.playerprefs", 0).getInt("rmtcfg_inited", -1));
        idle(0);
        assertEquals("1", ask(7050));
        assertEquals("11", ask(138));
        assertEquals(1, count(log("AppsFlyer"), "start"));
        assertTrue(log("AppLovinSdk").containsAll(List.of("loadAd inter0a1b2c3d4e5", "loadAd video0a1b2c3d4e5")));
    }

    @Test
    public void bannerIsCreatedShownHiddenAndRemoved() {
        LauncherActivity a = start();
        // Query 102 answers "{width,height}". The height is 50 dp in pixels; the width is 100
        // until the banner is shown, then the screen width.
        String height = ConvertUtils.dip2px(50.0f) + "}";
        assertEquals("{100," + height, ask(102));
        send(7010, "");
        assertEquals("N", ask(36));
        send(12, "main");
        assertEquals("Y", ask(36));
        assertEquals("Y", ask(57));
        assertTrue(log("AppLovinSdk").contains("setPlacement main"));
        assertEquals("{" + a.getResources().getDisplayMetrics().widthPixels + "," + height, ask(102));
        send(13, "");
        assertEquals("N", ask(36));
        assertEquals("N", ask(57));
        send(12, "main");
        send(35, "");
        assertEquals("N", ask(36));
    }

    @Test
    public void interstitialShowsWhenReadyAndTriggersMap() throws Exception {
        start();
        assertEquals("1", ask(118));
        send(31, "1");
        assertTrue(log("AppLovinSdk").contains("showAd inter0a1b2c3d4e5 null"));
        assertEquals(1, count(log("FirebaseAnalytics"), "ad_impression {ad_format=INTER"));
        // Two loads in all: one from the start, and one more after the interstitial is shown.
        assertEquals(2, count(log("AppLovinSdk"), "loadAd inter"));

        // setAccessible lets the test call the method whatever its visibility, here on a module
        // that was never started.
        Method trigger = GoogleMaxAdsModule.class.getDeclaredMethod("getTriggerCompatible", String.class);
        trigger.setAccessible(true);
        GoogleMaxAdsModule module = new GoogleMaxAdsModule();
        // Expected mapping: "1" to 0, "2" to 2, "3" to 5, and anything else, including empty and
        // null, to -1.
        String[] in = {"1", "2", "3", "4", "", null};
        int[] out = {0, 2, 5, -1, -1, -1};
        for (int i = 0; i < in.length; i++) {
            assertEquals(out[i], trigger.invoke(module, in[i]));
        }
    }

    @Test
    public void rewardedVideoShowsRewardsAndReports() {
        start();
        assertEquals("1", ask(52));
        send(51, "daily_bonus");
        assertTrue(log("AppLovinSdk").contains("showAd video0a1b2c3d4e5 daily_bonus"));
        // The exact order of native messages for one show. The 188 JSON carries adFormat 3 and
        // revenue 0.0025 USD. The list begins and ends with the same 184 message, and 52 answers
        // "1" again afterwards.
        assertEquals(List.of("184,0,AppLovin", "54,0,AppLovin",
                "188,0,{\"adFormat\":3,\"adRevenue\":\"0.0025\",\"adCurrency\":\"USD\",\"adNetwork\":\"AppLovin\"}",
                "53,1,AppLovin", "122,0,3|AppLovin", "55,0,AppLovin", "184,0,AppLovin"), HostLog.cpp());
        String af = String.join("\n", log("AppsFlyer"));
        assertTrue(af.contains("logEvent RewardedShow") && af.contains("Placement=daily_bonus"));
        assertTrue(af.contains("logEvent RewardedClick"));
        assertEquals("1", ask(52));
    }

    @Test
    public void failedLoadRetriesUpToItsBound() {
        AppLovinSdk.noFill = true;
        start();
        assertEquals("0", ask(52));
        // Two minutes of looper time with every load failing give exactly four 185 failures, so
        // retries stop after a fixed count.
        idle(120000);
        assertEquals(4, count(HostLog.cpp(), "185,0,204"));
    }

    @Test
    public void doCacheCheckLeavesLoadingToARunningRetry() {
        AppLovinSdk.noFill = true;
        LBMaxRewardedVideo video = new LBMaxRewardedVideo(start(), "unit2");
        idle(0);
        // A retry is already scheduled after the first failure, so this check starts no load of
        // its own and the count stays 1.
        video.doCacheCheck();
        assertEquals(1, count(log("AppLovinSdk"), "loadAd unit2"));
        idle(30000);
        assertEquals(4, count(log("AppLovinSdk"), "loadAd unit2"));
        // After 30 s the retries are spent at four loads, so a check now starts a fifth.
        video.doCacheCheck();
        assertEquals(5, count(log("AppLovinSdk"), "loadAd unit2"));
    }

    @Test
    public void revenueRules() {
        LauncherActivity a = start();
        // Zero revenue is not sent to AppsFlyer; 0.004 is logged with network AppLovin,
        // applovinmax and USD.
        LBMaxUtil.afLogAdRevenue(ad(0));
        assertEquals(0, count(log("AppsFlyer"), "logAdRevenue"));
        LBMaxUtil.afLogAdRevenue(ad(0.004));
        assertEquals(1, count(log("AppsFlyer"), "logAdRevenue AppLovin applovinmax 0.004 USD"));

        LBMaxUtil.firebaseLogEvent(ad(0.004), a);
        LBMaxUtil.firebaseLogEvent(ad(0.005), a);
        // Each impression logs its own revenue event, while the total event waits. The sum 0.004 +
        // 0.005 = 0.009 gives none; adding 0.002 makes 0.011 and gives one; a further 0.003 adds
        // no second one.
        assertEquals(2, count(log("FirebaseAnalytics"), "Ad_Impression_Revenue {ad_format=REWARDED"));
        assertEquals(0, count(log("FirebaseAnalytics"), "Total_Ads_Revenue_001"));
        LBMaxUtil.firebaseLogEvent(ad(0.002), a);
        assertEquals(1, count(log("FirebaseAnalytics"), "Total_Ads_Revenue_001 {currency=USD, value=0.011"));
        LBMaxUtil.firebaseLogEvent(ad(0.003), a);
        assertEquals(1, count(log("FirebaseAnalytics"), "Total_Ads_Revenue_001"));

        assertEquals("1.5", LBMaxUtil.getRevenueString(1.5));
        assertEquals("0", LBMaxUtil.getRevenueString(0.0000004));
    }

    @Test
    public void mrecFeedListIsShownAndHidden() {
        LauncherActivity a = start();
        send(7004, "");
        // 7004 adds the MREC as the first child of the content view, not shown; 139 shows it with
        // a placement and 140 hides it.
        View mrec = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertFalse(mrec.isShown());
        send(139, "feed");
        assertTrue(mrec.isShown());
        assertTrue(log("AppLovinSdk").contains("setPlacement feed"));
        send(140, "");
        assertFalse(mrec.isShown());
    }

    @Test
    public void consentOneGrantsOtherDeniesAndCachesAdsBeforeSdkStart() {
        controller = Robolectric.buildActivity(LauncherActivity.class).create();
        // Sent before the looper runs: consent is set and the rewarded video loads even though
        // 7050 still answers "0"; withdrawing consent later loads nothing more.
        ModuleProvider.get().onReceiveCppMessage(132, "1");
        assertEquals("0", ask(7050));
        assertTrue(log("AppLovinSdk").containsAll(List.of("setHasUserConsent true", "loadAd video0a1b2c3d4e5")));
        send(132, "0");
        assertTrue(log("AppLovinSdk").contains("setHasUserConsent false"));
        assertEquals(1, count(log("AppLovinSdk"), "loadAd video"));
        send(1310, "");
        assertTrue(log("AppLovinSdk").contains("showCmpForExistingUser"));
        assertTrue(log("Fenvabex").contains("show Cmp for existing user successfully.."));
    }

    @Test
    public void gdprGeographyReports10AndAsksForConsent10sLater() {
        AppLovinSdk.geography = ConsentFlowUserGeography.GDPR;
        start();
        assertEquals("10", ask(138));
        assertEquals("1", ask(52));
        // GDPR geography makes 138 answer "10" rather than "11", and native message 131 comes 10 s
        // after start: absent at 9.9 s, present by 10.1 s.
        idle(9900);
        assertFalse(HostLog.cpp().contains("131,0,"));
        idle(200);
        assertTrue(HostLog.cpp().contains("131,0,"));
    }

    @Test
    public void userIdRateDialogAnalyticsAndOtherQueries() throws Exception {
        LauncherActivity a = start();
        send(7031, "player-1");
        // An empty identifier is ignored, so only player-1 reaches the SDK.
        send(7031, "");
        assertEquals(1, count(log("AppLovinSdk"), "setUserIdentifier"));
        assertTrue(log("AppLovinSdk").contains("setUserIdentifier player-1"));
        send(124, "");
        // A real-time sleep separates the first two requests; the third comes at once and is
        // dropped, leaving two dialogs.
        Thread.sleep(2001);
        send(124, "");
        send(124, "");
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        // The positive button started a view intent for this package's store page.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + a.getPackageName(), store.getDataString());

        send(7110, "{\"event\":\"level_up\",\"level\":3}");
        assertTrue(log("FirebaseAnalytics").contains("level_up {level=3}"));
        assertEquals("0", ask(79));
        assertNull(ask(4242));
    }

    @Test
    public void destroyDestroysEveryAdAndTheNextCreateRebuildsThem() {
        start();
        send(7010, "");
        send(7004, "");
        // Tearing the activity down destroys all four ad units, including the banner from 7010 and
        // the MREC from 7004.
        controller.pause().stop().destroy();
        assertTrue(log("AppLovinSdk").containsAll(List.of("destroy banner0a1b2c3d4e5", "destroy mrec0a1b2c3d4e5f",
                "destroy video0a1b2c3d4e5", "destroy inter0a1b2c3d4e5")));

        // A module driven directly through create, destroy and create again rebuilds its
        // interstitial and rewarded video, which both answer ready.
        GoogleMaxAdsModule module = new GoogleMaxAdsModule();
        module.onActivityCreate();
        idle(0);
        module.onActivityDestroy();
        module.onActivityCreate();
        idle(0);
        assertEquals("1", module.onReceiveCppMessageAndReturn(118, ""));
        assertEquals("1", module.onReceiveCppMessageAndReturn(52, ""));
    }
}
