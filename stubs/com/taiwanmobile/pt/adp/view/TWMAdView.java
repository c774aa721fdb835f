// Stand-in for the TWM ad SDK (not served here): a banner that never fills and shows nothing.
package com.taiwanmobile.pt.adp.view;

import android.app.Activity;
import android.view.View;

public class TWMAdView extends View implements TWMAd {
    private final TWMNoFill noFill = new TWMNoFill();

    public TWMAdView(Activity activity, TWMAdSize size, String key) {
        super(activity);
    }

    public void setAdListener(TWMAdViewListener listener) {
        noFill.setListener(listener);
    }

    public void loadAd(TWMAdRequest request) {
        noFill.load(this);
    }

    public void pause() {}

    public void resume() {}

    public void destroy() {
        noFill.cancel();
    }
}
