/* Stand-in for Google Mobile Ads (not served on Maven Central): the smart banner's size. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    /** 32 dp on a screen at most 400 dp high, 50 dp up to 720 dp, 90 dp above that. */
    public int getHeightInPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float screenDp = dm.heightPixels / dm.density;
        int dp = screenDp <= 400 ? 32 : screenDp <= 720 ? 50 : 90;
        return Math.round(dp * dm.density);
    }
}
