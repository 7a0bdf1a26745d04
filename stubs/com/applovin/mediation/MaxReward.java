// Stand-in for the AppLovin MAX SDK's MaxReward: what a watched rewarded ad earns.
package com.applovin.mediation;

public class MaxReward {
    private final int amount;

    public MaxReward(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }
}
