// Stand-in for Google Mobile Ads (an ad service, not rebuilt here): the banner is a plain strip
// that its layout colours, and no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This does nothing in this stub, unlike the real loadAd, which requests an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
