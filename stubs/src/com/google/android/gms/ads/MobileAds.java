/*
 * Stand-in for Google Mobile Ads, which Maven Central does not serve: the members that the app
 * calls. No ad network is reached and no ad is ever loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationCode) {
    }
}
