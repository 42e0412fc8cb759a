/*
 * Shows a native ad from the Google Mobile Ads SDK as a full-screen overlay that this
 * RelativeLayout inflates into itself and keeps GONE until shown. loadAd builds an AdLoader; when
 * an ad arrives, NativeAdLoadedListener destroys any previous ad, populateAd binds the new one to
 * the asset views and sets adLoaded, and the callback gets onAdReady. show reveals the overlay
 * with its close button, and either the close button or the SDK's onAdClosed leads to hide. The
 * callback must be set through setAdMobNativeFullScreenInterface before loadAd, show or hide,
 * since each of these paths calls it directly.
 */
package com.sm.smfmaincode.monetisationframework.ads;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.sm.funnysounds.R;

public class AdMobNativeInterstitialRewarded3 extends RelativeLayout {

    private View mainViewWrapper;
    private NativeAdView nativeAdView;
    TextView headlineView;
    TextView bodyView;
    TextView ctaView;
    ImageView iconView;
    MediaView mediaView;
    View contentWrap;
    private RelativeLayout closeButton;
    NativeFullScreenCallback callback;
    /**
     * Set only by loadAd when its argument is non-null; populateAd and show post their visibility
     * changes through this activity's UI thread.
     */
    Activity activity;
    Context context;
    private NativeAd nativeAd;
    private String adUnitId;
    AdLoader adLoader;
    AdLoader.Builder adLoaderBuilder;
    /**
     * True from the end of populateAd until resetTask runs; show and hide leave it unchanged, so
     * an ad that has already been shown still reports as loaded.
     */
    boolean adLoaded = false;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds the
     * view, normally the main thread during layout inflation.
     */
    Handler handler = new Handler();
    Runnable resetTask = new ResetFlagTask();
    /**
     * 59 × 60 × 1000 = 3,540,000 ms, i.e. 59 minutes after populateAd before resetTask clears
     * adLoaded.
     */
    long timeoutMillis = 59 * 60 * 1000L;

    /**
     * The two-argument constructor is the one used when the view is declared in XML; the view
     * fields are looked up here, before any load or show.
     */
    public AdMobNativeInterstitialRewarded3(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    // Clears the loaded flag once the timeout has passed
    private void scheduleReset() {
        cancelReset();
        handler.postDelayed(resetTask, timeoutMillis);
    }

    private void cancelReset() {
    }

    private void onLoadStart(){
    }
    private void initViews() {

        View root;
        // Orientation is read once, at construction; both branches inflate the same layout, so the
        // branch only changes which line is logged.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation== Configuration.ORIENTATION_PORTRAIT){
            // Inflating with this as the root attaches the layout's children to this view and
            // returns this, so root.findViewById and the plain findViewById calls below search the
            // same tree.
            root = inflate(context, R.layout.native_fullscreen_interstitial, this);
            Log.e("OrientNative", "ORIENTATION_PORTRAIT");
        } else {
            root = inflate(context, R.layout.native_fullscreen_interstitial, this);
            Log.e("OrientNative", "ORIENTATION_LANDSCAPE");
        }
        mainViewWrapper = root.findViewById(R.id.main_view_wrapper);
        // Returning true consumes touches that reach the wrapper, so they do not fall through to
        // views beneath the overlay.
        mainViewWrapper.setOnTouchListener(new ConsumeTouchListener());
        nativeAdView = root.findViewById(R.id.native_unified_ad_wrap);
        headlineView = root.findViewById(R.id.ad_headline);
        headlineView.setSelected(true);
        bodyView = root.findViewById(R.id.ad_body);
        bodyView.setSelected(true);
        ctaView = root.findViewById(R.id.ad_call_to_action);
        ctaView.setSelected(true);
        iconView = root.findViewById(R.id.ad_icon);
        mediaView = root.findViewById(R.id.media_view);
        contentWrap = findViewById(R.id.ad_content_wrap);
        closeButton = findViewById(R.id.close_ad_button_x);
        closeButton.setOnClickListener(new CloseClickListener());
        setVisibility(GONE);
    }

    /**
     * Precondition: nativeAd and activity are both set. This holds when it is called from the load
     * listener after loadAd. The asset views are registered before setNativeAd so the SDK can
     * match clicks and impressions to them.
     */
    private void populateAd() {
        MediaContent mdia = nativeAd.getMediaContent();
        // The lifecycle callback set here only passes onVideoEnd on to its superclass.
        mdia.getVideoController().setVideoLifecycleCallbacks(new VideoEndCallback());
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setCallToActionView(ctaView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setMediaView(mediaView);
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        ctaView.setText(nativeAd.getCallToAction());
        // The icon asset may be null; then its view is set GONE on the calling thread, while the
        // visible case is posted to the UI thread.
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            iconView.setImageDrawable(icon.getDrawable());
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iconView.setVisibility(VISIBLE);
                }
            });

        } else {
            iconView.setVisibility(GONE);
        }
        nativeAdView.setNativeAd(nativeAd);
        adLoaded = true;
        scheduleReset();
    }

    /**
     * Runs on handler after timeoutMillis; it only clears the flag and does not destroy the held
     * NativeAd.
     */
    class ResetFlagTask implements Runnable {
        @Override
        public void run() {
            adLoaded = false;
        }
    }

    class ConsumeTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    class CloseClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            hide();
        }
    }

    /**
     * Order matters: onBeforeVisibilityChange fires while the overlay is still visible, and
     * onAdHidden fires after it is GONE. The callback must be set first.
     */
    public void hide() {
        cancelReset();
        // The close button is hidden here and made visible again by show, so each show starts with
        // it on screen.
        closeButton.setVisibility(GONE);
        callback.onBeforeVisibilityChange();
        setVisibility(GONE);
        callback.onAdHidden();
    }

    /**
     * With a null activity nothing is requested and no callback fires. Each non-null call builds a
     * new loader and request; the ad arrives later through NativeAdLoadedListener, and failures
     * arrive through onAdFailedToLoad.
     */
    public void loadAd(Activity activity, String adId) {
        onLoadStart();
        Log.e("interstitialTest123","567 ");
        if (activity != null) {
            this.activity = activity;
            adUnitId = adId;
            adLoaderBuilder = new AdLoader.Builder(activity, adId);

            adLoaderBuilder.forNativeAd(new NativeAdLoadedListener());
            adLoaderBuilder.withNativeAdOptions(new NativeAdOptions.Builder()
                    .setVideoOptions(new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build())
                    .build());
            Log.e("interstitialTest123","778 ");
            adLoader = adLoaderBuilder.withAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("interstitialTest123","onAdLoaded 777ff: "+"");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    // adLoaded is not touched on failure, so an ad loaded earlier still counts as
                    // loaded until its reset runs.
                    callback.onAdFailedToLoad();
                    Log.e("interstitialTest123","onAdFailedToLoad 135ff: "+adError);

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // A close reported by the SDK goes through the same hide as the close button,
                    // firing both visibility callbacks.
                    hide();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                    callback.onAdOpened();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }
            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());
            cancelReset();
        }
    }

    /**
     * Needs an earlier loadAd with a non-null activity. The visibility changes are posted to the
     * UI thread, while onBeforeVisibilityChange runs right away, before them.
     */
    public void show(){
        cancelReset();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(VISIBLE);
            }
        });
        callback.onBeforeVisibilityChange();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
            }
        });
    }

    /**
     * onAdReady follows populateAd, onBeforeVisibilityChange fires in both show and hide,
     * onAdHidden ends hide, and onAdFailedToLoad and onAdOpened relay the SDK's AdListener events.
     */
    public interface NativeFullScreenCallback {
        void onAdReady();
        void onAdFailedToLoad();
        void onBeforeVisibilityChange();
        void onAdHidden();
        void onAdOpened();
    }

    public boolean isAdLoaded(){
        return adLoaded;
    }


    class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {

        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
            Log.e("interstitialTest123","native ad loaded 135 fff: ");
            // The previous ad is destroyed before the new one replaces it, so at most one NativeAd
            // is held at a time.
            if (AdMobNativeInterstitialRewarded3.this.nativeAd != null) AdMobNativeInterstitialRewarded3.this.nativeAd.destroy();
            AdMobNativeInterstitialRewarded3.this.nativeAd  = nativeAd;
            populateAd();
            // onAdReady runs after populateAd, so by the time the callback runs the views are
            // filled and isAdLoaded returns true.
            callback.onAdReady();
        }

    }

    class VideoEndCallback extends VideoController.VideoLifecycleCallbacks {

        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }

    public void setAdMobNativeFullScreenInterface(NativeFullScreenCallback callback) {
        this.callback = callback;
    }
}
