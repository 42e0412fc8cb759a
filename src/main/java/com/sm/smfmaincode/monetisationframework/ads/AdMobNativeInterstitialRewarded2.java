/*
 * Keeps an AdMob native ad in a full-screen overlay that stays hidden until showAd. loadAd stores
 * the calling activity and starts one request. The SDK hands each loaded ad to
 * NativeAdLoadedListener, which destroys the ad held before, binds the new one with populateAd and
 * then calls onAdReady. populateAd also sets adReady and schedules a task that clears it after a
 * fixed delay. hideAd, run from the close button or the SDK's closed event, hides the overlay and
 * notifies the listener around the change.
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
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.sm.funnysounds.R;

/**
 * Same overlay as AdMobNativeInterstitialRewarded. The listener must be set before loading, since
 * callbacks dereference it without a check.
 */
@SuppressWarnings("deprecation")
public class AdMobNativeInterstitialRewarded2 extends RelativeLayout {
    private Activity activity;
    Context context;
    private RelativeLayout closeButton;
    private String adUnitId;
    private NativeAd nativeAd;
    private View mainViewWrapper;
    private NativeAdView nativeAdView;
    AdStateListener listener;
    TextView headlineView;
    TextView bodyView;
    TextView ctaView;
    ImageView iconView;
    MediaView mediaView;
    View contentWrap;
    AdLoader adLoader;
    AdLoader.Builder adLoaderBuilder;
    /**
     * Set by populateAd and cleared only by resetTask, so it can stay true after the ad is hidden.
     */
    boolean adReady = false;
    Handler handler = new Handler();
    Runnable resetTask = new ShowCooldownReset();
    // 59 minutes
    long cooldownMillis = 3540000L;

    public AdMobNativeInterstitialRewarded2(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.context = ctx;
        initViews();
    }

    /**
     * The reset posted for an ad bound at time T runs at T + 3,540,000 ms (59 × 60 × 1000). The
     * Handler was built without a Looper, so it runs on the thread that created the view.
     */
    private void scheduleReset() {
        clearPending();
        handler.postDelayed(resetTask, cooldownMillis);
    }

    private void clearPending() {
    }
    private void prepare() {
    }

    /**
     * Clears the ready flag only; visibility and the held ad are not touched.
     */
    class ShowCooldownReset implements Runnable {
        @Override
        public void run() {
            adReady = false;
        }
    }

    class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
        @Override
        public void onNativeAdLoaded(NativeAd loadedAd) {
            Log.e("interstitialTest123", "native ad loaded 135 fff: ");
            // The first load finds nativeAd null and skips destroy. A later load releases the
            // older ad before overwriting the field.
            if (nativeAd != null) nativeAd.destroy();
            nativeAd = loadedAd;
            populateAd();
            // Called after populateAd returns, so isAdReady already reports true inside this
            // callback, though the overlay is still GONE.
            listener.onAdReady();
        }
    }

    /**
     * With this as the inflate root, the returned view is this, so view.findViewById and
     * findViewById search one tree. Either orientation inflates the same layout; only the log tag
     * text differs.
     */
    private void initViews() {
        View view;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            view = inflate(context, R.layout.native_fullscreen_interstitial, this);


            Log.e("OrientNative", "ORIENTATION_PORTRAIT");
        } else {
            view = inflate(context, R.layout.native_fullscreen_interstitial, this);

            Log.e("OrientNative", "ORIENTATION_LANDSCAPE");
        }

        mainViewWrapper = view.findViewById(R.id.main_view_wrapper);
        // Consumes touches on the wrapper so taps do not pass through to views behind the overlay.
        mainViewWrapper.setOnTouchListener(new TouchConsumer());

        nativeAdView = view.findViewById(R.id.native_unified_ad_wrap);

        headlineView = view.findViewById(R.id.ad_headline);
        headlineView.setSelected(true);
        bodyView = view.findViewById(R.id.ad_body);
        bodyView.setSelected(true);
        ctaView = view.findViewById(R.id.ad_call_to_action);
        ctaView.setSelected(true);
        iconView = view.findViewById(R.id.ad_icon);
        mediaView=view.findViewById(R.id.media_view);
        contentWrap=findViewById(R.id.ad_content_wrap);

        closeButton = findViewById(R.id.close_ad_button_x);

        closeButton.setOnClickListener(new CloseClickListener());

        // Hidden from the start; showAd is what reveals it.
        setVisibility(GONE);
    }

    class TouchConsumer implements OnTouchListener {
        @Override
        public boolean onTouch(View arg0, MotionEvent arg1) {
            return true;
        }
    }

    class CloseClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            hideAd();
        }
    }
    class VideoLifecycleListener extends VideoController.VideoLifecycleCallbacks{
        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }

    /**
     * Each asset view is registered before setNativeAd so the SDK can map assets to views. adReady
     * turns true only after the ad is attached.
     */
    private void populateAd() {
        nativeAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(new VideoLifecycleListener());
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setCallToActionView(ctaView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setMediaView(mediaView);

        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        ctaView.setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        // If the ad has no icon, the icon view is set GONE. If it has one, the drawable is set
        // directly and VISIBLE is posted through activity.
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
        adReady = true;
        scheduleReset();
    }

    /**
     * Shared by the close button and the SDK's onAdClosed. onBeforeVisibilityChange sees the
     * overlay still visible, and onAdHidden sees it GONE. adReady is left as it was.
     */
    public void hideAd() {
        clearPending();
        closeButton.setVisibility(GONE);
        listener.onBeforeVisibilityChange();
        setVisibility(GONE);
        listener.onAdHidden();
    }

/**
 * A null callingActivity returns without storing anything or calling the listener. Otherwise it
 * keeps the activity for later UI-thread posts and sends one request through a loader whose videos
 * start muted.
 */
public void loadAd(Activity callingActivity, String adUnitId){
    prepare();
    Log.e("interstitialTest123", "567 ");

    if (callingActivity != null){
        this.activity = callingActivity;
        this.adUnitId = adUnitId;

        adLoaderBuilder = new AdLoader.Builder(callingActivity, adUnitId);
        adLoaderBuilder.forNativeAd(new NativeAdLoadedListener());

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build();
        adLoaderBuilder.withNativeAdOptions(adOptions);
        Log.e("interstitialTest123", "778 ");
        adLoader=adLoaderBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // The SDK's close event takes the same hiding path as the close button.
                hideAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // The listener is told of the failure, and the ad held from any earlier load is
                // left bound.
                listener.onAdLoadFailed();
                Log.e("interstitialTest123", "onAdFailedToLoad 135ff: "+adError);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
            @Override
            public void onAdLoaded() {
                // Logs only; the ad itself reaches this view through NativeAdLoadedListener.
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
        clearPending();
    }
    }
    /**
     * Needs activity from loadAd or it throws. It shows the view even if no ad was loaded.
     */
    public void showAd(){
        clearPending();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
            }
        });

        // On the UI thread, runOnUiThread runs inline, so the close button shows before this call
        // and the overlay after it. From any other thread, this call can come first.
        listener.onBeforeVisibilityChange();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
            }
        });
    }
    public boolean isAdReady() {
        return adReady;
    }
    /**
     * The listener set here must exist before any load or show.
     */
    public void setAdMobNativeFullScreenInterface(AdStateListener listener) {
        this.listener = listener;
    }
    public interface AdStateListener {
        void onAdReady();
        void onBeforeVisibilityChange();
        void onAdHidden();
        void onAdLoadFailed();
        void onAdOpened();
    }
}
