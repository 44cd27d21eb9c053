// Stand-in for the Google Mobile Ads SDK, which no registry here serves: no ads, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner's place in a layout; it stays empty. */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows no ad and does nothing else. */
    public void loadAd(AdRequest request) {
    }
}
