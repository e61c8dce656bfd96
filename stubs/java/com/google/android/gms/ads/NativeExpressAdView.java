// Stand-in for com.google.android.gms.ads.NativeExpressAdView (Google Mobile Ads),
// which needs Play services. Shows an empty ad slot: a light grey box at least 80dp high.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressAdView extends FrameLayout {

    public NativeExpressAdView(Context context) {
        super(context);
        setBackgroundColor(0xFFEEEEEE);
        setMinimumHeight((int) (80 * context.getResources().getDisplayMetrics().density + 0.5f));
    }
}
