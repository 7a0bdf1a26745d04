// Stand-in for the AppsFlyer ad revenue SDK's MediationNetwork: the mediation that served the ad.
package com.appsflyer.adrevenue.adnetworks.generic;

public enum MediationNetwork {
    applovinmax
}
