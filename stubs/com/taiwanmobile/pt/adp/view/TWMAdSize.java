// Stand-in for the TWM ad SDK (not served here): banner sizes.
package com.taiwanmobile.pt.adp.view;

public class TWMAdSize {
    public static final TWMAdSize BANNER = new TWMAdSize();
}
