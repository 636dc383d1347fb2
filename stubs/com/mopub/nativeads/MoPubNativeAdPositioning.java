// Stand-in for the MoPub SDK's native ad positioning.
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {
    /** Ad positions that the ad server would give. */
    public static class MoPubServerPositioning {
    }
}
