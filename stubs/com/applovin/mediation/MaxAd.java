// Stand-in for the AppLovin MAX SDK's MaxAd: an ad that was served, with its unit, format,
// network, revenue (USD per impression) and placement.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final MaxAdFormat format;
    private final String networkName;
    private final double revenue;
    private final String placement;

    public MaxAd(String adUnitId, MaxAdFormat format, String networkName, double revenue, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.networkName = networkName;
        this.revenue = revenue;
        this.placement = placement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        return "exact";
    }

    public String getPlacement() {
        return placement;
    }
}
