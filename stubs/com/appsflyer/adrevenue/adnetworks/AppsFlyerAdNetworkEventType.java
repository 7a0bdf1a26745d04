// Stand-in for the AppsFlyer ad revenue SDK's AppsFlyerAdNetworkEventType: the ad type of a
// revenue event.
package com.appsflyer.adrevenue.adnetworks;

public enum AppsFlyerAdNetworkEventType {
    REWARDED
}
