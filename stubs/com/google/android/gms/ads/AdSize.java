// Stand-in for the Google Mobile Ads SDK (not served here): banner sizes.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Carries no dimensions, unlike the SDK's BANNER, which is 320 by 50.
     */
    public static final AdSize BANNER = new AdSize();
}
