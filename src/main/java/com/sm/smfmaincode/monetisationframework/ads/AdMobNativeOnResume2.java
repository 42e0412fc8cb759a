/*
 * Shows a native ad from the Google Mobile Ads SDK as a full-screen overlay with a tap-to-continue
 * control, inflated into this RelativeLayout and kept GONE until shown. loadAd builds an AdLoader;
 * OnResume2AdLoadedListener destroys any earlier ad, populateAd binds the new one and sets
 * adLoaded, and the callback receives onAdReady. show reveals the overlay and keeps the continue
 * view inert for 3000 ms while a progress indicator runs. Tapping the label at any time, tapping
 * the continue view after the lockout, or the SDK's onAdClosed all lead to hide.
 * setAdMobNativeFullScreenInterface must supply the callback before any load, show or hide.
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

public class AdMobNativeOnResume2 extends RelativeLayout {

    private View mainViewWrapper;
    private NativeAdView nativeAdView;
    TextView headlineView;
    TextView bodyView;
    TextView ctaView;
    ImageView iconView;
    MediaView mediaView;
    View contentWrap;
    /**
     * Wired to hide in initViews, so it closes the overlay even while continueView is still
     * locked.
     */
    View tapToContinueLabel;
    /**
     * show replaces its click listener twice: first with a no-op, then after 3000 ms with
     * OnResume2ContinueClickListener.
     */
    View continueView;
    View onResumeProgress;
    View nextIcon;
    OnResume2Callback callback;
    /**
     * Set only by loadAd when its argument is non-null; populateAd and show post their view
     * changes through this activity's UI thread.
     */
    Activity activity;
    Context context;
    private NativeAd nativeAd;
    private String adUnitId;
    AdLoader adLoader;
    AdLoader.Builder adLoaderBuilder;
    /**
     * True from the end of populateAd until resetTask runs; showing or hiding the overlay does not
     * change it.
     */
    boolean adLoaded = false;

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds the
     * view, normally the main thread during inflation.
     */
    Handler handler = new Handler();
    Runnable resetTask = new OnResume2ResetTask();
    /**
     * 59 × 60 × 1000 = 3,540,000 ms, i.e. 59 minutes after populateAd before the flag is cleared.
     */
    long timeoutMillis = 59 * 60 * 1000L;

    public AdMobNativeOnResume2(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public interface OnResume2Callback {
        void onAdReady();
        void onAdFailedToLoad();
        void onBeforeVisibilityChange();
        void onAdHidden();
        void onAdOpened();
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
        int orientation = getResources().getConfiguration().orientation;
        // Orientation is read once, at construction; both branches inflate the same layout, so the
        // branch only changes which line is logged.
        if (orientation==Configuration.ORIENTATION_PORTRAIT){
            // With this as the root, the layout's children are attached to this view and this is
            // returned, so root.findViewById and the plain findViewById calls below search one
            // tree.
            root = inflate(context, R.layout.native_on_resume, this);
            Log.e("OrientNative", "ORIENTATION_PORTRAIT");
        } else {
            root = inflate(context, R.layout.native_on_resume, this);
            Log.e("OrientNative", "ORIENTATION_LANDSCAPE");
        }
        mainViewWrapper = root.findViewById(R.id.main_view_wrapper);
        // Returning true consumes touches that reach the wrapper, so they do not pass to views
        // beneath the overlay.
        mainViewWrapper.setOnTouchListener(new OnResume2TouchListener());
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
        tapToContinueLabel = findViewById(R.id.tap_to_continue_label);
        continueView = findViewById(R.id.continue_view);
        // Only the label gets a click listener here; continueView has none until show sets one.
        tapToContinueLabel.setOnClickListener(new OnResume2ContinueClickListener());
        onResumeProgress = findViewById(R.id.on_resume_progress);
        nextIcon = findViewById(R.id.next_icon);
        setVisibility(GONE);
    }

    /**
     * Needs nativeAd and activity to be set, as they are after loadAd delivers an ad. Asset
     * views are registered before setNativeAd so the SDK tracks them.
     */
    private void populateAd() {
        MediaContent mdia = nativeAd.getMediaContent();
        mdia.getVideoController().setVideoLifecycleCallbacks(new OnResume2VideoCallback());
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
     * Runs on handler after timeoutMillis; it only clears the flag and leaves the held NativeAd
     * alive.
     */
    class OnResume2ResetTask implements Runnable {
        @Override
        public void run() {
            adLoaded = false;
        }
    }

    class OnResume2TouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    class OnResume2ContinueClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            hide();
        }
    }

    /**
     * onBeforeVisibilityChange fires while the overlay is still visible, and onAdHidden fires once
     * it is GONE. The callback must already be set.
     */
    public void hide() {
        cancelReset();
        // The label hidden here is made visible again by show; the progress indicator and next
        // icon are left as they are, because show sets both again.
        tapToContinueLabel.setVisibility(GONE);
        callback.onBeforeVisibilityChange();
        setVisibility(GONE);
        callback.onAdHidden();
    }


    /**
     * With a null activity nothing is requested and no callback fires. Each non-null call builds a
     * new loader and request; the ad arrives later through OnResume2AdLoadedListener, and failures
     * arrive through onAdFailedToLoad.
     */
    public void loadAd(Activity activity, String adId) {
        onLoadStart();
        Log.e("interstitialTest123","567 ");
        if (activity != null) {
            this.activity = activity;
            adUnitId = adId;
            adLoaderBuilder = new AdLoader.Builder(activity, adId);

            adLoaderBuilder.forNativeAd(new OnResume2AdLoadedListener());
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
                    // A close reported by the SDK takes the same hide path as the continue
                    // controls, so both visibility callbacks fire.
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
     * Requires an earlier loadAd with a non-null activity. onBeforeVisibilityChange runs
     * synchronously, ahead of the posted visibility changes.
     */
    public void show(){
        cancelReset();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tapToContinueLabel.setVisibility(VISIBLE);
            }
        });
        callback.onBeforeVisibilityChange();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
            }
        });

        // Show progress and ignore taps on the continue view until the delay passes
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onResumeProgress.setVisibility(VISIBLE);
                nextIcon.setVisibility(INVISIBLE);
                // An empty listener still makes the view clickable, so taps are swallowed instead
                // of reaching anything else until the delayed task installs the real listener.
                continueView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        });
        // This Handler binds to the calling thread's Looper, so show must run on a thread that has
        // one. Trace: at t = 0 the progress indicator appears and the next icon hides; at t = 3000
        // ms the indicator goes GONE, the icon returns and continueView taps call hide. The task
        // runs even if hide happened earlier.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onResumeProgress.setVisibility(GONE);
                                nextIcon.setVisibility(VISIBLE);
                                continueView.setOnClickListener(new OnResume2ContinueClickListener());
                            }
                        });

                    }
                },
                3000);
    }

    public boolean isAdLoaded(){
        return adLoaded;
    }


    class OnResume2AdLoadedListener implements NativeAd.OnNativeAdLoadedListener {

        @Override
        public void onNativeAdLoaded(NativeAd nativeAd) {
            Log.e("interstitialTest123","native ad loaded 135 fff: ");
            // The previous ad is destroyed before the new one replaces it, so only one NativeAd is
            // held at a time.
            if (AdMobNativeOnResume2.this.nativeAd != null) AdMobNativeOnResume2.this.nativeAd.destroy();
            AdMobNativeOnResume2.this.nativeAd  = nativeAd;
            populateAd();
            // onAdReady runs after populateAd, so by the time the callback runs the views are
            // filled and isAdLoaded returns true.
            callback.onAdReady();
        }

    }

    class OnResume2VideoCallback extends VideoController.VideoLifecycleCallbacks {

        @Override
        public void onVideoEnd() {
            super.onVideoEnd();
        }
    }

    public void setAdMobNativeFullScreenInterface(OnResume2Callback callback) {
        this.callback = callback;
    }
}
