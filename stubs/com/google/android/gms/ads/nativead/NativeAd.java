// Stand-in for Google Mobile Ads (not served by any registry here): the test native ad, with
// fixed text, no icon, store or rating, and media content without video.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.StandInAds;

public class NativeAd {
    private final MediaContent mediaContent = new MediaContent();

    public String getHeadline() {
        return StandInAds.HEADLINE;
    }

    public String getBody() {
        return StandInAds.BODY;
    }

    public String getCallToAction() {
        return StandInAds.CALL_TO_ACTION;
    }

    /**
     * Always null here; a real native ad may carry one.
     */
    public Image getIcon() {
        return null;
    }

    public String getStore() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public void destroy() {
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
