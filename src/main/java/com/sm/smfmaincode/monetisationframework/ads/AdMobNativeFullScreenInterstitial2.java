/*
 * Shows an AdMob native ad as a full-screen overlay laid over the app's views, hidden until the
 * host asks for it. loadAd keeps the calling activity and sends a request. When the SDK delivers
 * an ad, NativeAdLoadedListener stores it, and populateAd binds its assets, sets adReady, reports
 * onAdReady and schedules a reset that later clears adReady. showAd reveals the overlay and its
 * close button; hideAd, reached from that button or from the SDK's closed event, hides it again.
 * The AdStateListener must be set before loading or showing, because every callback path calls it
 * without a null check.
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

@SuppressWarnings("deprecation")
public class AdMobNativeFullScreenInterstitial2 extends RelativeLayout {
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
     * True from the end of populateAd until resetTask runs; hideAd leaves it set, so an ad that
     * has been closed still reports ready.
     */
    boolean adReady = false;
    Handler handler = new Handler();
    Runnable resetTask = new ShowCooldownReset();
    // 59 minutes
    long cooldownMillis = 3540000L;

    public AdMobNativeFullScreenInterstitial2(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.context = ctx;
        initViews();
    }

    /**
     * Posts resetTask cooldownMillis ahead, so the reset for an ad bound at time T runs at T +
     * 3,540,000 ms (59 × 60 × 1000), on the Looper of the thread that built this view.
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
     * Only clears adReady; the overlay's visibility and the bound ad stay as they are.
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
            // Runs once per successful native load; populateAd reads activity, so loadAd must
            // have stored it first.
            Log.e("interstitialTest123", "native ad loaded 135 fff: ");
            nativeAd = loadedAd;
            populateAd();
        }
    }

    /**
     * Inflating with this as the root attaches the layout and returns this, so view.findViewById
     * and plain findViewById search the same tree. Both orientation branches inflate the same
     * layout and differ only in what they log.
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
        // Swallows touches that reach the wrapper, so they do not fall through to the app's views
        // behind the overlay.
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

        // Starts hidden; only showAd makes the overlay visible.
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
     * Registers every asset view with the NativeAdView before setNativeAd, so the SDK knows where
     * each asset is shown. adReady is set only once the ad is attached.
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
        // An ad with no icon hides the icon slot, so no empty image is left. With an icon, the
        // drawable is set directly and only the visibility change is sent through the UI thread.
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
        // Set before onAdReady, so a listener that calls isAdReady from inside the callback sees
        // true.
        adReady = true;
        listener.onAdReady();
        scheduleReset();
    }

    /**
     * Reached from the close button and from the SDK's onAdClosed. onBeforeVisibilityChange runs
     * while the overlay is still visible, and onAdHidden runs after it is GONE. adReady and the
     * bound ad are kept.
     */
    public void hideAd() {
        clearPending();
        closeButton.setVisibility(GONE);
        listener.onBeforeVisibilityChange();
        setVisibility(GONE);
        listener.onAdHidden();
    }

/**
 * A null activity makes this a no-op, with no callback at all. Otherwise the activity is kept for
 * later UI-thread posts, and a loader for the unit id, with video starting muted, sends one
 * request. Success arrives through NativeAdLoadedListener and failure through onAdFailedToLoad.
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
                hideAd();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // A failed load leaves adReady and any ad bound earlier untouched.
                listener.onAdLoadFailed();
                Log.e("interstitialTest123", "onAdFailedToLoad 135ff: "+adError);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
            @Override
            public void onAdLoaded() {
                // Only logs; binding and onAdReady happen in NativeAdLoadedListener.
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
     * activity must already be set by loadAd, or this throws. It does not check adReady, so an
     * unloaded, empty layout can be shown.
     */
    public void showAd(){
        clearPending();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeButton.setVisibility(View.VISIBLE);
            }
        });

        // runOnUiThread runs at once when already on the UI thread, so a call from there gives the
        // order close button, onBeforeVisibilityChange, overlay visible. From another thread, this
        // listener call can run before either posted change.
        listener.onBeforeVisibilityChange();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With fading on, the animation is attached before the view turns visible, so it
                // starts on the first frame drawn after that.
                if (Utils.fadeAnimationEnabled){
                    Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                    setAnimation(animation);
                    setVisibility(View.VISIBLE);
                }else {
                    setVisibility(View.VISIBLE);
                }
            }
        });


    }
    public boolean isAdReady() {
        return adReady;
    }
    public void setAdMobNativeFullScreenInterface(AdStateListener listener) {
        this.listener = listener;
    }
    /**
     * Here onAdReady comes from populateAd, and onAdOpened and onAdLoadFailed come from the
     * loader's AdListener. showAd and hideAd raise onBeforeVisibilityChange, and only hideAd
     * raises onAdHidden.
     */
    public interface AdStateListener {
        void onBeforeVisibilityChange();
        void onAdReady();
        void onAdHidden();
        void onAdLoadFailed();
        void onAdOpened();
    }
}
