// Stand-in for Google Mobile Ads (not served by any registry here): a banner that shows the test
// ad's fixed text once loaded, or reports the failure when StandInAds.failLoads is set.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * This stub ignores the request and the ad size and shows a single text label, whereas the
     * real banner loads and renders a network ad.
     */
    public void loadAd(AdRequest request) {
        StandInAds.post(() -> {
            if (StandInAds.failLoads) {
                if (adListener != null) adListener.onAdFailedToLoad(StandInAds.noFill());
                return;
            }
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText(StandInAds.HEADLINE);
            text.setGravity(Gravity.CENTER);
            addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
