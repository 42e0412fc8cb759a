/*
 * Shows a native AdMob ad as a full-screen overlay with a close control. loadAd builds an AdLoader
 * whose anonymous AdListener passes opens and load failures to the FullScreenListener and hides
 * the overlay on close. NativeAdLoadedHandler stores each arriving ad, and bindNativeAd fills the
 * asset views, sets adReady and tells the listener. show posts its view changes through the stored
 * activity's runOnUiThread and can fade the overlay in, while hide reports onHideComplete once the
 * overlay is gone. AutoHideRunnable clears adReady timeoutMillis after each bind.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.sm.funnysounds.R;
import com.sm.smfmaincode.Utils;

public class AdMobNativeFullScreenInterstitial extends RelativeLayout {
    /**
     * Set by bindNativeAd and cleared only by AutoHideRunnable; a failed load leaves it unchanged.
     */
    boolean adReady = false;
    private View mainViewWrapper;
    private String adUnitId;
    /**
     * Stored by loadAd; bindNativeAd and show call runOnUiThread on it, so both need an earlier
     * loadAd with a non-null activity.
     */
    private Activity activity;
    AdLoader.Builder adLoaderBuilder;
    AdLoader adLoader;
    private NativeAd nativeAd;
    private NativeAdView nativeAdView = null;
    /**
     * A layout used as the close control; show makes it visible and hide hides it.
     */
    private RelativeLayout closeButton;
    TextView headlineView, bodyView, ctaView;
    ImageView iconView;
    MediaView mediaView;
    View adContentWrap;
    /**
     * Called unguarded from bindNativeAd, show, hide and the load listener, so it must be set
     * before loadAd.
     */
    FullScreenListener listener;
    Handler handler = new Handler();
    Runnable autoHideRunnable = new AutoHideRunnable();
    /**
     * 59 * 60 * 1000 = 3,540,000 ms, so an ad bound at time t is reported ready until about t + 59
     * minutes.
     */
    long timeoutMillis = 59 * 60 * 1000;
    Context context;

    /**
     * initViews runs during inflation, so the overlay exists and starts hidden before loadAd.
     */
    public AdMobNativeFullScreenInterstitial(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * After timeoutMillis, AutoHideRunnable clears adReady so isAdReady() stops reporting the ad
     * as ready.
     */
    private void scheduleAutoHide() {
        cancelTimer();
        handler.postDelayed(autoHideRunnable, timeoutMillis);
    }

    private void cancelTimer() {
    }

    private void prepareAd() {

    }

    private void initViews() {
        View view;

        // Both branches inflate native_fullscreen_interstitial; the orientation changes only the
        // logged message.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = View.inflate(context, R.layout.native_fullscreen_interstitial, this);
            Log.e("OrientNative", "ORIENTATION_PORTRAIT");
        } else {
            view = View.inflate(context, R.layout.native_fullscreen_interstitial, this);
            Log.e("OrientNative", "ORIENTATION_LANDSCAPE");
        }

        mainViewWrapper = view.findViewById(R.id.main_view_wrapper);
        // Only touches that no child consumes reach the wrapper's listener.
        mainViewWrapper.setOnTouchListener(new TouchConsumer());
        nativeAdView = view.findViewById(R.id.native_unified_ad_wrap);
        headlineView = view.findViewById(R.id.ad_headline);
        headlineView.setSelected(true);
        bodyView = view.findViewById(R.id.ad_body);
        bodyView.setSelected(true);
        ctaView = view.findViewById(R.id.ad_call_to_action);
        ctaView.setSelected(true);
        iconView = view.findViewById(R.id.ad_icon);
        mediaView = view.findViewById(R.id.media_view);
        adContentWrap = findViewById(R.id.ad_content_wrap);
        // Tapping the close control hides the overlay through CloseClickListener.
        closeButton = findViewById(R.id.close_ad_button_x);
        closeButton.setOnClickListener(new CloseClickListener());
        // The overlay stays hidden until show is called.
        setVisibility(GONE);
    }

    /**
     * Registers the asset views, fills the text and icon, and then attaches the ad; adReady and
     * onAdReady follow only after setNativeAd.
     */
    private void bindNativeAd() {
        nativeAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(new VideoStateCallback());
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setCallToActionView(ctaView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setMediaView(mediaView);
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        ctaView.setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        if (icon != null) {
            iconView.setImageDrawable(icon.getDrawable());
            // The icon is made visible by a task on the activity's UI thread, whereas the no-icon
            // branch hides it directly on the calling thread.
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
        adReady = true;
        listener.onAdReady();
        scheduleAutoHide();
    }

    /**
     * Calls onVisibilityChanged before the overlay is set to GONE and onHideComplete after it;
     * adReady and the bound ad are kept.
     */
    public void hide() {
        cancelTimer();
        closeButton.setVisibility(GONE);
        listener.onVisibilityChanged();
        setVisibility(View.GONE);
        listener.onHideComplete();
    }

    /**
     * Does nothing for a null activity. Otherwise it starts one asynchronous request whose ad
     * reaches NativeAdLoadedHandler and whose events reach the anonymous AdListener below.
     */
    public void loadAd(Activity callingActivity, String adUnitId) {
        prepareAd();
        Log.e("interstitialTest123", "567 ");
        if (callingActivity != null) {
            this.activity = callingActivity;
            this.adUnitId = adUnitId;
            adLoaderBuilder = new AdLoader.Builder(callingActivity, adUnitId);
            adLoaderBuilder.forNativeAd(new NativeAdLoadedHandler());
            // Any video in the ad starts muted.
            adLoaderBuilder.withNativeAdOptions(new NativeAdOptions.Builder()
                    .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build());
            Log.e("interstitialTest123", "778 ");
            adLoader = adLoaderBuilder.
                    withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            hide();
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            super.onAdFailedToLoad(adError);
                            listener.onAdFailedToLoad();
                            Log.e("interstitialTest123", "onAdFailedToLoad 135ff: " + adError);
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.e("interstitialTest123", "onAdLoaded 777ff: ");
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            listener.onAdOpened();
                        }
                    })
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
            cancelTimer();
        }
    }

    /**
     * Requires a prior loadAd with a non-null activity; UI changes are posted through
     * activity.runOnUiThread.
     */
    public void show() {
        cancelTimer();

        // runOnUiThread runs the task at once on the UI thread and posts it otherwise, so on
        // another thread onVisibilityChanged can fire before the close control and overlay appear.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(VISIBLE);
            }
        });
        listener.onVisibilityChanged();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When fading is on, the fade_in animation is attached to this view before it
                // becomes visible.
                if (Utils.fadeAnimationEnabled) {

                    Animation fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                    setAnimation(fadeInAnim);
                    setVisibility(View.VISIBLE);
                } else {
                    setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reports only whether an ad was bound within the last timeoutMillis, not whether the overlay
     * is showing.
     */
    public boolean isAdReady() {
        return adReady;
    }

    public void setAdMobNativeFullScreenInterface(FullScreenListener listener) {
        this.listener = listener;
    }

    /**
     * onAdFailedToLoad comes from the load listener, and onHideComplete follows every hide,
     * whether it came from the close control or the SDK's close event.
     */
    public interface FullScreenListener {
        public void onAdOpened();

        void onVisibilityChanged();

        void onAdReady();

        void onAdFailedToLoad();

        void onHideComplete();
    }

    class TouchConsumer implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Consume the touch so it does not reach the views underneath.
            return true;
        }
    }

    // Marks the loaded ad as no longer fresh once the timeout has passed.
    class AutoHideRunnable implements Runnable {
        @Override
        public void run() {
            adReady = false;
        }
    }

    /**
     * Closing the overlay goes through hide, which also notifies the listener twice.
     */
    class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hide();
        }
    }

    class NativeAdLoadedHandler implements NativeAd.OnNativeAdLoadedListener {
        @Override
        public void onNativeAdLoaded(NativeAd loadedAd) {
            Log.e("interstitialTest123", "native ad loaded 135 fff: ");
            nativeAd = loadedAd;
            bindNativeAd();
        }
    }

    class VideoStateCallback extends VideoController.VideoLifecycleCallbacks {
        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }
}
