/*
 * Holds an AdMob native ad in a hidden full-screen overlay that the host reveals on demand. loadAd
 * keeps the calling activity and sends a request. When the SDK delivers an ad,
 * NativeAdLoadedListener releases any earlier one and binds the new one through populateAd, which
 * sets adReady and schedules a later reset, and only then reports onAdReady. showAd makes the
 * close button and overlay visible. hideAd, reached from the close button or the SDK's closed
 * event, hides them and notifies the listener before and after.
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
 * Same overlay as the full-screen variant, but reports onAdReady from the load listener, straight
 * after an ad is bound. The listener must be set before loading, since callbacks dereference it
 * without a check.
 */
@SuppressWarnings("deprecation")
public class AdMobNativeInterstitialRewarded extends RelativeLayout {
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
     * Becomes true when populateAd attaches an ad and false only when resetTask runs; neither
     * hideAd nor a failed load changes it.
     */
    boolean adReady = false;
    Handler handler = new Handler();
    Runnable resetTask = new ShowCooldownReset();
    // 59 minutes
    long cooldownMillis = 3540000L;

    public AdMobNativeInterstitialRewarded(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.context = ctx;
        initViews();
    }

    /**
     * Posts resetTask cooldownMillis later, so an ad bound at time T has its reset run at T +
     * 3,540,000 ms (59 × 60 × 1000). The Handler was created with no Looper argument, so the task
     * runs on the thread that constructed this view.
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
     * Clears adReady only; it does not hide the overlay or destroy the held ad.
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
            // On the first load the field is null and nothing is destroyed. On later loads the
            // previous ad is released before the new one takes its place.
            if (nativeAd != null) nativeAd.destroy();
            nativeAd = loadedAd;
            populateAd();
            // onAdReady fires after populateAd has set adReady, but the view itself is still GONE
            // until showAd is called.
            listener.onAdReady();
        }
    }

    /**
     * inflate with this as the root adds the layout as children and returns this, so lookups
     * through view and through this reach the same views. The two orientation branches inflate the
     * same layout and only log differently.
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
        // Returning true consumes touches that land on the wrapper, so the screen behind the
        // overlay gets none of them.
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

        // The overlay stays out of layout until showAd runs.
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
     * The asset views are registered with the NativeAdView first and setNativeAd comes last, after
     * the text and icon are filled in. Only then is adReady set and the reset scheduled.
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
        // When getIcon returns null, the icon view is set GONE so no blank space remains.
        // Otherwise the drawable is set here and the VISIBLE change is posted through activity.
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
     * The close button and the SDK's onAdClosed both end here. The listener hears
     * onBeforeVisibilityChange while the overlay is still shown and onAdHidden once it is GONE.
     * The ad stays bound and adReady keeps its value.
     */
    public void hideAd() {
        clearPending();
        closeButton.setVisibility(GONE);
        listener.onBeforeVisibilityChange();
        setVisibility(GONE);
        listener.onAdHidden();
    }

/**
 * Does nothing, and reports nothing, when callingActivity is null. Otherwise it stores the
 * activity for the UI-thread posts that populateAd and showAd make, builds a loader for the unit
 * id with muted-start video, and sends one request.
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
                // An SDK close event hides the overlay exactly as the close button does.
                hideAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // Failure is reported to the listener, and any ad bound earlier stays in place.
                listener.onAdLoadFailed();
                Log.e("interstitialTest123", "onAdFailedToLoad 135ff: "+adError);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
            @Override
            public void onAdLoaded() {
                // Only logs; the loaded ad is handled in NativeAdLoadedListener.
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
     * Requires loadAd to have set activity. There is no adReady check and no fade animation,
     * unlike the full-screen variant.
     */
    public void showAd(){
        clearPending();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
            }
        });

        // When called on the UI thread, both runOnUiThread blocks run inline, so the close button
        // is visible before this callback and the overlay becomes visible after it. When called
        // off the UI thread, the callback can run before either block.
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
     * Must be called before loadAd and showAd.
     */
    public void setAdMobNativeFullScreenInterface(AdStateListener listener) {
        this.listener = listener;
    }
    /**
     * onAdReady comes from the load listener, onAdOpened and onAdLoadFailed from the loader's
     * AdListener, and onBeforeVisibilityChange from both showAd and hideAd.
     */
    public interface AdStateListener {
        void onAdReady();
        void onBeforeVisibilityChange();
        void onAdHidden();
        void onAdLoadFailed();
        void onAdOpened();
    }
}
