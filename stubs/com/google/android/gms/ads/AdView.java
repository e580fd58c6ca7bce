/* Stand-in for Google Mobile Ads (not served on Maven Central): a banner, once loaded a plain bar. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(40, 160, 70));
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Decides synchronously from connectivity alone, unlike the real AdView, which fetches ads
     * asynchronously.
     */
    public void loadAd(AdRequest request) {
        loaded = AdRequest.canLoad(getContext());
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(loaded ? getResources().getDisplayMetrics().widthPixels : 0,
                loaded ? adSize.getHeightInPixels(getContext()) : 0);
    }
}
