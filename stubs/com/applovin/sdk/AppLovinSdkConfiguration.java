// Stand-in for the AppLovin MAX SDK's AppLovinSdkConfiguration: what initialisation learned,
// here the user's consent geography.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
    public enum ConsentFlowUserGeography {
        GDPR, OTHER
    }

    private final ConsentFlowUserGeography consentFlowUserGeography;

    AppLovinSdkConfiguration(ConsentFlowUserGeography consentFlowUserGeography) {
        this.consentFlowUserGeography = consentFlowUserGeography;
    }

    public ConsentFlowUserGeography getConsentFlowUserGeography() {
        return consentFlowUserGeography;
    }
}
