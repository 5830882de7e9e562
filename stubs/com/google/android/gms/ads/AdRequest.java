// Stand-in for the rewarded-ad SDK's AdRequest (the SDK is not served here): a request that
// carries nothing, since there is no ad server.
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {

    private AdRequest() {
    }

    /** No device is a test device without an ad server. */
    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
