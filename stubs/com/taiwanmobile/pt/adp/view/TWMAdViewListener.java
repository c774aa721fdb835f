// Stand-in for the TWM ad SDK (not served here): the listener a TWM ad reports to.
package com.taiwanmobile.pt.adp.view;

public interface TWMAdViewListener {
    void onReceiveAd(TWMAd ad);
    void onFailedToReceiveAd(TWMAd ad, TWMAdRequest.ErrorCode errorCode);
    void onPresentScreen(TWMAd ad);
    void onDismissScreen(TWMAd ad);
    void onLeaveApplication(TWMAd ad);
}
