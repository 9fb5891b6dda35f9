/* Stand-in for Google Mobile Ads (not served): see MobileAds. */
package com.google.android.gms.ads;

public class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
