// Stand-in for the rewarded-ad SDK's RewardedVideoAd (the SDK is not served here). There is no ad
// server: loadAd loads nothing and isLoaded() stays false. Only a test's own call to setLoaded
// marks an ad loaded; the test then plays the ad's part through getRewardedVideoAdListener().
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public RewardedVideoAdListener getRewardedVideoAdListener() {
        return listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** For tests only. */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /** A shown ad is used up. */
    public void show() {
        loaded = false;
    }

    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
    }
}
