// Stand-in for the AppLovin MAX SDK's MaxAdView: the view of a banner or MREC unit, whose ad is
// on screen (and paid) once loaded; see AdUnit.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxAdView extends FrameLayout {
    private final AdUnit unit;

    public MaxAdView(String adUnitId, Activity activity) {
        this(adUnitId, MaxAdFormat.BANNER, activity);
    }

    public MaxAdView(String adUnitId, MaxAdFormat format, Activity activity) {
        super(activity);
        unit = new AdUnit(adUnitId, format);
    }

    public void setListener(MaxAdListener listener) {
        unit.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        unit.revenueListener = listener;
    }

    public void setPlacement(String placement) {
        Log.i("AppLovinSdk", "setPlacement " + placement);
        unit.placement = placement;
    }

    public void loadAd() {
        unit.load(true);
    }

    public void destroy() {
        unit.destroy();
    }
}
