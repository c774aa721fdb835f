// Stand-in for the TWM ad SDK (not served here): an ad request and the reasons a load fails.
package com.taiwanmobile.pt.adp.view;

public class TWMAdRequest {
    public enum ErrorCode { NO_FILL }
}
