/*
 * Shows an exit panel, embedded in the screen as a view, with an AdMob native ad and buttons to
 * cancel, exit or open a store page. loadAd starts a request for the given activity and unit id.
 * NativeAdLoadedHandler destroys any earlier ad, and bindNativeAd fills the asset views, sets
 * adReady, notifies the listener and schedules AutoHideRunnable to clear adReady after
 * timeoutMillis. show and hide switch the panel and continue label on or off and call the
 * listener, which must be set first. The exit button works through the view's own context, while
 * the store button uses the activity stored by loadAd.
 */
package com.sm.smfmaincode.monetisationframework.ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.sm.funnysounds.R;

/**
 * Same exit dialog as AdMobNativeExitDialog, with finishAffinity on exit.
 */
public class AdMobNativeExitDialog2 extends RelativeLayout {
    /**
     * Becomes true in bindNativeAd and goes back to false only in AutoHideRunnable.
     */
    boolean adReady = false;
    private View mainViewWrapper;
    private String adUnitId;
    /**
     * Set by loadAd when it is non-null; the exit button checks it, and the store button uses it
     * directly.
     */
    private Activity activity;
    AdLoader.Builder adLoaderBuilder;
    AdLoader adLoader;
    private NativeAd nativeAd;
    private NativeAdView nativeAdView;
    TextView headlineView, bodyView, ctaView;
    ImageView iconView;
    MediaView mediaView;
    View adContentWrap, tapToContinueLabel;
    /**
     * Invoked without null checks from bindNativeAd, show, hide and AdEventListener.
     */
    ExitDialogListener listener;
    /**
     * Records whether show or hide was the last to run.
     */
    boolean visible = false;
    /**
     * With no looper argument, this Handler posts to the thread that constructed the view.
     */
    Handler handler = new Handler();
    Runnable hideRunnable = new AutoHideRunnable();
    /**
     * 59 * 60 * 1000 = 3,540,000 ms, which is 59 minutes from a bind until adReady is cleared.
     */
    long timeoutMillis = 59 * 60 * 1000;
    Context context;

    /**
     * initViews runs during inflation, so the panel is built and hidden before any ad is
     * requested.
     */
    public AdMobNativeExitDialog2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * After timeoutMillis, AutoHideRunnable clears adReady so a stale ad is no longer reported as
     * ready.
     */
    private void scheduleAutoHide() {
        cancelTimer();
        handler.postDelayed(hideRunnable, timeoutMillis);
    }

    private void cancelTimer() {
    }

    private void prepareAd() {
    }

    private void initViews() {
        // Because this view is passed as root, the returned view is this layout itself and every
        // lookup below searches the same tree.
        View view = View.inflate(context, R.layout.admob_native_exit_dialog, this);
        mainViewWrapper = view.findViewById(R.id.main_view_wrapper);
        // Only touches that no child button consumes reach the wrapper's listener.
        mainViewWrapper.setOnTouchListener(new AdMobNativeExitDialog2.TouchConsumer());
        // bindNativeAd later registers the asset views with this NativeAdView.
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
        tapToContinueLabel = findViewById(R.id.tap_to_continue_label);
        tapToContinueLabel.setOnClickListener(new AdMobNativeExitDialog2.ContinueClickListener());
        // The panel stays hidden until show is called.
        setVisibility(GONE);

        // Cancel and the close icon both just hide the panel, leaving the ad and adReady
        // unchanged.
        Button cancelTv = findViewById(R.id.cancel_btn);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        ImageView closeButton = findViewById(R.id.exit_dialog_close_btn_native);
        closeButton.setOnClickListener(view1 -> onCloseClicked(view1));

        Button exitBtn = findViewById(R.id.exit_btn);
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exit is inert until loadAd has stored a non-null activity.
                if (activity != null) {
                    // Hides the panel, then finishes every activity in the task through the view's
                    // own context, which must be an Activity for the cast to succeed, and finally
                    // ends the process.
                    hide();
                    ((Activity) context).finishAffinity();
                    System.exit(0);
                }
            }
        });

        Button moreBtn = findViewById(R.id.more_btn);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Uses the activity stored by loadAd rather than the view's context; if no app can
                // handle the link, the exception is ignored and the panel hides either way.
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                } catch (ActivityNotFoundException anfe) {
                }
                hide();
            }
        });

        ConstraintLayout mListQuitBackgroundImage = findViewById(R.id.native_exit_background);
        CardView cardView = findViewById(R.id.native_exit_card_background);
        TextView exitText = findViewById(R.id.exit_title);
    }

    private void onCloseClicked(View arg0) {
        hide();
    }

    /**
     * Registers the asset views and fills the text and icon, then attaches the ad with
     * setNativeAd, so the views are wired before the ad is bound.
     */
    private void bindNativeAd() {
        // The lifecycle callback only overrides onVideoEnd, and that override defers to the base
        // class.
        nativeAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(new AdMobNativeExitDialog2.VideoStateCallback());
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setCallToActionView(ctaView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setMediaView(mediaView);
        headlineView.setText(nativeAd.getHeadline());
        bodyView.setText(nativeAd.getBody());
        ctaView.setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        // With no icon the view is hidden, so an icon left from an earlier ad cannot show next to
        // the new ad.
        if (icon != null) {
            iconView.setImageDrawable(icon.getDrawable());
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
        nativeAdView.setNativeAd(nativeAd);
        // adReady, onAdReady and the timer follow setNativeAd, so listeners learn of the ad only
        // once it is attached.
        adReady = true;
        listener.onAdReady();
        scheduleAutoHide();
    }

    /**
     * Calls the listener after hiding the label and before hiding the panel; the ad remains bound
     * for a later show.
     */
    public void hide() {
        cancelTimer();
        tapToContinueLabel.setVisibility(GONE);
        listener.onVisibilityChanged();
        setVisibility(View.GONE);
        visible = false;
    }

    /**
     * Does nothing for a null activity. Otherwise it keeps the activity and unit id and sends one
     * asynchronous request, whose result reaches NativeAdLoadedHandler.
     */
    public void loadAd(Activity callingActivity, String adUnitId) {
        prepareAd();
        if (callingActivity != null) {
            this.activity = callingActivity;
            this.adUnitId = adUnitId;
            adLoaderBuilder = new AdLoader.Builder(callingActivity, adUnitId);
            adLoaderBuilder.forNativeAd(new AdMobNativeExitDialog2.NativeAdLoadedHandler());
            // Video assets in the ad start muted.
            adLoaderBuilder.withNativeAdOptions(new NativeAdOptions.Builder()
                    .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build());
            adLoader = adLoaderBuilder.
                    withAdListener(new AdMobNativeExitDialog2.AdEventListener())
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
            cancelTimer();
        }
    }

    /**
     * Does not check isAdReady(); callers must confirm an ad is ready.
     */
    public void show() {
        cancelTimer();
        tapToContinueLabel.setVisibility(VISIBLE);
        listener.onVisibilityChanged();
        setVisibility(View.VISIBLE);
        visible = true;
    }

    /**
     * True only while an ad has been bound within timeoutMillis; it is independent of whether the
     * panel is visible.
     */
    public boolean isAdReady() {
        return adReady;
    }

    /**
     * This must be called before loadAd, show or hide, because those paths call the listener
     * unguarded.
     */
    public void setAdMobNativeFullScreenInterface(AdMobNativeExitDialog2.ExitDialogListener listener) {
        this.listener = listener;
    }

    /**
     * onAdOpened comes from AdEventListener, onVisibilityChanged from show and hide, and onAdReady
     * from each bind.
     */
    public interface ExitDialogListener {
        public void onAdOpened();
        void onVisibilityChanged();
        void onAdReady();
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
     * The continue label is shown by show and hidden again through this listener.
     */
    class ContinueClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            hide();
        }
    }

    class NativeAdLoadedHandler implements NativeAd.OnNativeAdLoadedListener {
        @Override
        public void onNativeAdLoaded(NativeAd loadedAd) {
            // Destroys the earlier ad before its only reference is replaced.
            if (nativeAd != null) nativeAd.destroy();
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

    /**
     * Only onAdClosed, which hides the panel, and onAdOpened, which notifies the listener, do
     * anything beyond the base class.
     */
    class AdEventListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            hide();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            listener.onAdOpened();
        }
    }
}
