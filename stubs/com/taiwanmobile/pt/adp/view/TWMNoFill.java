// Stand-in for the TWM ad SDK (not served here): there is no ad server, so every load is
// answered "no fill" on the main thread, unless the ad was destroyed first.
package com.taiwanmobile.pt.adp.view;

import android.os.Handler;
import android.os.Looper;

class TWMNoFill {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TWMAdViewListener listener;

    void setListener(TWMAdViewListener listener) {
        this.listener = listener;
    }

    void load(final TWMAd ad) {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(ad, TWMAdRequest.ErrorCode.NO_FILL);
                }
            }
        });
    }

    void cancel() {
        handler.removeCallbacksAndMessages(null);
    }
}
