// Stand-in for the TWM ad SDK (not served here): what every TWM ad is to its listener.
package com.taiwanmobile.pt.adp.view;

public interface TWMAd {
}
