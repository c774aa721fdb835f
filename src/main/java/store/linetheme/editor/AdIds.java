/*
 * Holds ad network keys as static strings; the splash fragment reads the TWM banner key first and
 * the AdMob banner unit only when that banner fails.
 */
package store.linetheme.editor;

public class AdIds {
    public static String admobBannerUnitId = "YOUR_ADMOB_BANNER_UNIT_ID";
    public static String admobInterstitialUnitId = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
    public static String admobAppId = "YOUR_ADMOB_APP_ID";
    public static String twmAdKey = "YOUR_TWM_AD_KEY";
    public static String twmSecondaryKey = "YOUR_TWM_SECONDARY_KEY";
    public static String twmTertiaryKey = "YOUR_TWM_TERTIARY_KEY";
}
