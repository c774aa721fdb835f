// Stand-in for the TWM ad SDK (not served here): an interstitial that never loads.
package com.taiwanmobile.pt.adp.view;

import android.app.Activity;

public class TWMInterstitialAd implements TWMAd {
    private final TWMNoFill noFill = new TWMNoFill();

    public TWMInterstitialAd(Activity activity, String key) {}

    public void setAdListener(TWMAdViewListener listener) {
        noFill.setListener(listener);
    }

    public void loadAd(TWMAdRequest request) {
        noFill.load(this);
    }

    public void show() {}
}
