// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no ad is ever served.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when an ad has loaded; the stand-in never loads one. */
    public void onAdLoaded() {
    }
}
