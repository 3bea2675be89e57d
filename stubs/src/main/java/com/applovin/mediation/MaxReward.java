// Stand-in for the AppLovin MAX SDK's MaxReward, the reward handed to onUserRewarded (the code
// reads none of its members).
package com.applovin.mediation;

public interface MaxReward {
}
