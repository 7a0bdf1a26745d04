/*
 * Helpers for AppLovin MAX ad events. They log debug messages only in debuggable builds, forward
 * paid impressions to AppsFlyer ad revenue and Firebase Analytics, and format revenue as plain
 * decimal strings. Between calls, firebaseLogEvent keeps a running revenue total in SPUtils under
 * TaichiTroasCache and reports it once it reaches one cent.
 */
package com.fenvabex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.appsflyer.adrevenue.AppsFlyerAdRevenue;
import com.appsflyer.adrevenue.adnetworks.AppsFlyerAdNetworkEventType;
import com.appsflyer.adrevenue.adnetworks.generic.MediationNetwork;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvabex.modules.ModuleProvider;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.SPUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

public class LBMaxUtil {
    /**
     * Looks up the application through ModuleProvider on every call, and logs only when that build
     * has FLAG_DEBUGGABLE set.
     */
    public static void maxLogDebug(String logDebugInfo) {
        if (isApkInDebug(ModuleProvider.get().getApplication())) {
            LogUtils.D("AppLovin Max Mediation - " + logDebugInfo);
        }
    }

    public static boolean isApkInDebug(Context context) {
        try {
            // Any exception, such as one from a null context, counts as not debuggable.
            if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    public static void afLogAdRevenue(MaxAd ad) {
        // Zero or negative revenue is dropped before anything reaches AppsFlyer.
        if (ad.getRevenue() <= 0.0d) {
            LogUtils.D("MaxAd getRevenue <= 0..");
            return;
        }
        HashMap<String, String> adRevenueParams = new HashMap<>();
        adRevenueParams.put("ad_unit", ad.getAdUnitId());
        // The ad type sent is the fixed REWARDED value for every ad passed in.
        adRevenueParams.put("ad_type", AppsFlyerAdNetworkEventType.REWARDED.toString());
        adRevenueParams.put("placement", ad.getPlacement());
        adRevenueParams.put("ecpm_payload", "encrypt");
        // The currency comes from Locale.US, so revenue is reported as USD.
        AppsFlyerAdRevenue.logAdRevenue(ad.getNetworkName(), MediationNetwork.applovinmax, Currency.getInstance(Locale.US), ad.getRevenue(), adRevenueParams);
        LogUtils.D("MaxAd Ad Revenue Send AF..");
    }

    public static void firebaseLogEvent(MaxAd ad, Context ctx) {
        double revenue = ad.getRevenue();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        Bundle params = new Bundle();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", ad.getNetworkName());
        params.putString("ad_format", ad.getFormat().getDisplayName());
        params.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, ad.getAdUnitId());
        params.putDouble("value", revenue);
        params.putString("currency", "USD");
        mFirebaseAnalytics.logEvent("ad_impression", params);
        mFirebaseAnalytics.logEvent("Ad_Impression_Revenue", params);
        // The running total is stored as a float. Example: a cache of 0.004 plus revenue of 0.003
        // gives 0.007, which is below 0.01, so 0.007 is saved. A next revenue of 0.005 makes
        // 0.012, which logs Total_Ads_Revenue_001 with that value and resets the cache to 0.
        double taichiTroas = SPUtils.getInstance().getFloat("TaichiTroasCache", 0.0f);
        float currentTroas = (float) (taichiTroas + revenue);
        LogUtils.D("currentTaichiTroasCache:" + currentTroas);
        if (currentTroas >= 0.01d) {
            Bundle troasParams = new Bundle();
            troasParams.putDouble("value", currentTroas);
            troasParams.putString("currency", "USD");
            mFirebaseAnalytics.logEvent("Total_Ads_Revenue_001", troasParams);
            SPUtils.getInstance().put("TaichiTroasCache", 0.0f);
            return;
        }
        SPUtils.getInstance().put("TaichiTroasCache", currentTroas);
    }

    public static String getRevenueString(double revenue) {
        // Forces '.' as the separator whatever the locale, rounds to six decimals, then strips
        // trailing zeros. For example, 0.00123456 gives "0.001235", 2.5 gives "2.5", and 100 gives
        // "100" rather than "1E+2", thanks to toPlainString.
        DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
        decimalFormatSymbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("0.000000");
        df.setDecimalFormatSymbols(decimalFormatSymbols);
        return new BigDecimal(df.format(revenue)).stripTrailingZeros().toPlainString();
    }
}
