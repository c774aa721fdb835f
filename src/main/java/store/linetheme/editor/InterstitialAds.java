/*
 * Static helpers that load an interstitial ad and show it as soon as it arrives, moving to the
 * other ad network when loading fails. Each call creates its own ad object, so calls share no
 * state. showTwmInterstitial falls back to showGoogleInterstitial, and
 * showGoogleInterstitialWithFallback falls back to showTwmInterstitialOnly; neither fallback
 * target falls back again, so a failure chain ends after two attempts.
 */
package store.linetheme.editor;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.taiwanmobile.pt.adp.view.TWMAd;
import com.taiwanmobile.pt.adp.view.TWMAdRequest;
import com.taiwanmobile.pt.adp.view.TWMAdViewListener;
import com.taiwanmobile.pt.adp.view.TWMInterstitialAd;

public class InterstitialAds {

	/**
	 * AdMob only: a load failure ends quietly with nothing shown.
	 */
	public static void showGoogleInterstitial(final Activity activity) {
		
		final InterstitialAd interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(AdIds.admobInterstitialUnitId);
		AdRequest request = new AdRequest.Builder().build();
		interstitialAd.loadAd(request);
		
		interstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				super.onAdClosed();
			}
			public void onAdFailedToLoad(int arg) {
				super.onAdFailedToLoad(arg);
			}
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}
			public void onAdLoaded() {
				super.onAdLoaded();
				// Shows only when the ad reports it is loaded, so show is not called on an
				// unloaded ad.
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
			public void onAdOpened() {
				super.onAdOpened();
			}
		});
	}
	
	public static void showGoogleInterstitialWithFallback(final Activity activity) {
		
		final InterstitialAd interstitialAd = new InterstitialAd(activity);
		interstitialAd.setAdUnitId(AdIds.admobInterstitialUnitId);
		AdRequest request = new AdRequest.Builder().build();
		interstitialAd.loadAd(request);
		
		interstitialAd.setAdListener(new AdListener() {
			public void onAdClosed() {
				super.onAdClosed();
			}
			public void onAdFailedToLoad(int arg) {
				// Hands a failed AdMob load to the TWM-only variant, which does not call back
				// here.
				showTwmInterstitialOnly(activity);
				super.onAdFailedToLoad(arg);
			}
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}
			public void onAdLoaded() {
				super.onAdLoaded();
				if (interstitialAd.isLoaded()) {
					interstitialAd.show();
				}
			}
			public void onAdOpened() {
				super.onAdOpened();
			}
		});
	}
	
	/**
	 * TWM first, with AdMob as the single fallback.
	 */
	public static void showTwmInterstitial(final Activity activity) {
		
		final TWMInterstitialAd twmInterstitialAd = new TWMInterstitialAd(activity, AdIds.twmSecondaryKey);
		twmInterstitialAd.setAdListener(new TWMAdViewListener() {
			
			public void onDismissScreen(TWMAd arg0) {
			}
			public void onLeaveApplication(TWMAd arg0) {
			}
			public void onPresentScreen(TWMAd arg0) {
			}
			public void onReceiveAd(TWMAd arg0) {
				// Shows only this call's own ad object, not one passed in from another request.
				if (arg0 == twmInterstitialAd) {
					twmInterstitialAd.show();
				}
			}

			public void onFailedToReceiveAd(TWMAd arg0, TWMAdRequest.ErrorCode arg1) {
				// The fallback is the AdMob variant without its own fallback, so the chain ends
				// there.
				showGoogleInterstitial(activity);
			}
		});
		twmInterstitialAd.loadAd(new TWMAdRequest());
	}
	
	public static void showTwmInterstitialOnly(final Activity activity) {
		final TWMInterstitialAd twmInterstitialAd = new TWMInterstitialAd(activity, AdIds.twmSecondaryKey);
		twmInterstitialAd.setAdListener(new TWMAdViewListener() {
			public void onDismissScreen(TWMAd arg0) {
			}
			public void onLeaveApplication(TWMAd arg0) {
			}
			public void onPresentScreen(TWMAd arg0) {
			}
			public void onReceiveAd(TWMAd arg0) {
				if (arg0 == twmInterstitialAd) {
					twmInterstitialAd.show();
				}
			}
			// Failure is the end of this chain: nothing is shown.
			public void onFailedToReceiveAd(TWMAd arg0, TWMAdRequest.ErrorCode arg1) {	
			}
		});
		twmInterstitialAd.loadAd(new TWMAdRequest());
	}
}
