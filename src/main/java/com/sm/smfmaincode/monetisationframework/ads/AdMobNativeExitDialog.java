/*
 * Shows an exit confirmation panel, embedded in the screen as a view, that carries an AdMob native
 * ad and has buttons to cancel, exit or open a store page. loadAd builds an AdLoader for the given
 * activity and unit id. When an ad arrives, NativeAdLoadedHandler destroys any earlier ad and
 * bindNativeAd fills the headline, body, call-to-action, icon and media views, sets adReady and
 * tells the listener. show and hide only switch the panel and the continue label on or off and
 * notify the listener. A delayed task on the shared Handler clears adReady timeoutMillis after
 * each bind.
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

public class AdMobNativeExitDialog extends RelativeLayout {
    /**
     * Set to true by bindNativeAd and cleared only by AutoHideRunnable; show, hide and loadAd
     * never change it.
     */
    boolean adReady = false;
    private View mainViewWrapper;
    private String adUnitId;
    /**
     * Stored by loadAd only when it is non-null; the exit and more buttons skip their activity
     * work while it is still null.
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
     * Called without a null check from bindNativeAd, show, hide and AdEventListener, so
     * setAdMobNativeFullScreenInterface has to run before any of them.
     */
    ExitDialogListener listener;
    /**
     * Tracks whether show or hide ran last.
     */
    boolean visible = false;
    /**
     * Created with the no-argument constructor, so delayed tasks run on the looper of the thread
     * that built this view.
     */
    Handler handler = new Handler();
    Runnable hideRunnable = new AutoHideRunnable();
    /**
     * 59 * 60 * 1000 = 3,540,000 ms, so an ad bound at time t counts as ready until about t + 59
     * minutes.
     */
    long timeoutMillis = 59 * 60 * 1000;
    Context context;

    /**
     * Called when the view is inflated from XML; initViews builds the panel content at once, so
     * the panel exists and is hidden before loadAd is ever called.
     */
    public AdMobNativeExitDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Runs after each bind; once timeoutMillis passes, AutoHideRunnable clears adReady so
     * isAdReady() reports false.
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
        // With this view passed as root, inflate attaches the layout and returns this same view,
        // so view.findViewById and the plain findViewById calls below search the same children.
        View view = View.inflate(context, R.layout.admob_native_exit_dialog, this);
        mainViewWrapper = view.findViewById(R.id.main_view_wrapper);
        // Child buttons still receive their own clicks first; the wrapper only gets touches that
        // no child consumed.
        mainViewWrapper.setOnTouchListener(new TouchConsumer());
        // The asset views found below are registered with this NativeAdView in bindNativeAd.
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
        tapToContinueLabel.setOnClickListener(new ContinueClickListener());
        // The panel starts hidden and becomes visible only through show.
        setVisibility(GONE);

        // Cancel and the close icon only hide the panel; the loaded ad and adReady are left as
        // they are.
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
                // Exit does nothing until loadAd has stored a non-null activity.
                if (activity != null) {
                    hide();
                    androidx.core.app.b_2.m(activity);
                    // hide runs before the activity call and the process exit, so the listener
                    // hears of the visibility change first.
                    System.exit(0);
                }
            }
        });

        Button moreBtn = findViewById(R.id.more_btn);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With no app to handle the store link the exception is ignored, and before loadAd
                // has stored an activity the link is skipped; the dialog still hides.
                if (activity != null) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                    } catch (ActivityNotFoundException anfe) {
                    }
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
     * Registers each asset view with the NativeAdView and fills in the text and icon. Only after
     * that does it attach the ad with setNativeAd, so the registered views are already in place
     * when the ad is bound.
     */
    private void bindNativeAd() {
        // Attaches VideoStateCallback to the ad's video controller; its only override defers to
        // the base class.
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
        // Ads without an icon hide the icon view, so an image from an earlier ad does not stay on
        // screen.
        if (icon != null) {
            iconView.setImageDrawable(icon.getDrawable());
            iconView.setVisibility(VISIBLE);
        } else {
            iconView.setVisibility(GONE);
        }
        nativeAdView.setNativeAd(nativeAd);
        // adReady, the listener call and the timer come last, so onAdReady fires only after the ad
        // has been attached to its view.
        adReady = true;
        listener.onAdReady();
        scheduleAutoHide();
    }

    /**
     * Notifies the listener between hiding the label and hiding the panel; the bound ad stays
     * attached, so show can run again without a new load.
     */
    public void hide() {
        cancelTimer();
        tapToContinueLabel.setVisibility(GONE);
        listener.onVisibilityChanged();
        setVisibility(View.GONE);
        visible = false;
    }

    /**
     * A null activity makes the call do nothing. Otherwise it stores the activity and unit id and
     * starts one asynchronous request, whose ad arrives in NativeAdLoadedHandler; each call builds
     * a new loader.
     */
    public void loadAd(Activity callingActivity, String adUnitId) {
        prepareAd();
        if (callingActivity != null) {
            this.activity = callingActivity;
            this.adUnitId = adUnitId;
            adLoaderBuilder = new AdLoader.Builder(callingActivity, adUnitId);
            adLoaderBuilder.forNativeAd(new NativeAdLoadedHandler());
            // Any video in the ad starts muted.
            adLoaderBuilder.withNativeAdOptions(new NativeAdOptions.Builder()
                    .setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build());
            adLoader = adLoaderBuilder.
                    withAdListener(new AdEventListener())
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
            cancelTimer();
        }
    }

    /**
     * Only changes visibility; it does not check isAdReady(), so callers decide whether an ad is
     * ready.
     */
    public void show() {
        cancelTimer();
        tapToContinueLabel.setVisibility(VISIBLE);
        listener.onVisibilityChanged();
        setVisibility(View.VISIBLE);
        visible = true;
    }

    /**
     * Reports only whether an ad was bound within the last timeoutMillis, not whether the panel is
     * currently showing.
     */
    public boolean isAdReady() {
        return adReady;
    }

    public void setAdMobNativeFullScreenInterface(ExitDialogListener listener) {
        this.listener = listener;
    }

    /**
     * onAdOpened comes from AdEventListener, onVisibilityChanged from both show and hide, and
     * onAdReady once for each bound ad.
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
     * The continue label is visible only after show, and tapping it hides the panel again.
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
            // Releases the previous ad before the field is overwritten and its reference is lost.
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
     * onAdClosed hides the panel and onAdOpened is passed on to the listener; onAdLoaded adds
     * nothing beyond the base class.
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
