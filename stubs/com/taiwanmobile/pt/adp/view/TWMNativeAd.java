// Stand-in for the TWM ad SDK (not served here): a native ad that never loads, so it has no
// content.
package com.taiwanmobile.pt.adp.view;

import android.app.Activity;

import org.json.JSONObject;

public class TWMNativeAd implements TWMAd {
    private final TWMNoFill noFill = new TWMNoFill();

    public TWMNativeAd(Activity activity, String key) {}

    public void setAdListener(TWMAdViewListener listener) {
        noFill.setListener(listener);
    }

    public void loadAd(TWMAdRequest request) {
        noFill.load(this);
    }

    public JSONObject getNativeAdContent() {
        return null;
    }

    public void destroy() {
        noFill.cancel();
    }
}
