/*
 * Loads and shows one app open ad at a time and tells a loading screen when the ad appears and
 * when it is dismissed. The constructor registers this instance for activity lifecycle callbacks,
 * which keep currentActivity pointing at the latest started or resumed activity so
 * showAdIfAvailable has a host. fetchAd stores a loaded ad in appOpenAd and showAdIfAvailable
 * consumes it. Dismissal clears it so the next fetchAd loads a fresh one. isShowingAd is static,
 * so the guard against a second show applies across instances.
 */
package com.sm.smfmaincode;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.sm.smfmaincode.interfaces.CloseLoadingScreenAndLoadMainActivity;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "AppOpenManager";
    /**
     * Non-null means an ad is loaded and not yet dismissed; isAdAvailable and fetchAd depend on
     * this.
     */
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final Utils utils;
    private Activity currentActivity;
    public static boolean isShowingAd = false;
    private final AdRequest.Builder appOpenAdRequestBuilder;
    /**
     * Null until a caller sets it; showAdIfAvailable's callbacks need it to be set first.
     */
    CloseLoadingScreenAndLoadMainActivity closeLoadingScreenAndLoadMainActivity;

    public AppOpenManager(Utils utils) {
        this.utils = utils;
        utils.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // One builder is kept and built anew for each load request.
        appOpenAdRequestBuilder = new AdRequest.Builder();
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void fetchAd(String adUnitId) {
        // Skips loading while an ad is held, so repeated calls never replace an unshown ad.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }
                    // On failure appOpenAd stays null, so a later fetchAd call tries again.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) { }
                };
        // No request is made when Utils.isUserFromProblematicCountry is set, which leaves no ad to
        // show.
        if(!Utils.isUserFromProblematicCountry) {
            AppOpenAd.load(
                    utils,
                    adUnitId,
                    appOpenAdRequestBuilder.build(),
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                    loadCallback);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }
    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }
    @Override
    public void onActivityPaused(Activity activity) {
    }
    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }
    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d(LOG_TAG, "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the ad and the flag makes isAdAvailable false, which lets
                            // the next fetch and show go ahead.
                            appOpenAd = null;
                            isShowingAd = false;
                            closeLoadingScreenAndLoadMainActivity.ProceedWithSplash(300);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                        }
                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Set only once the ad is on screen; a failure to show leaves both
                            // appOpenAd and isShowingAd unchanged.
                            isShowingAd = true;
                            closeLoadingScreenAndLoadMainActivity.hideLoadingScreenAppOpenAd();
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(currentActivity);
        } else {
            Log.d(LOG_TAG, "Can not show ad.");
        }
    }

    public void setCloseLoadingScreenAndLoadMainActivity (CloseLoadingScreenAndLoadMainActivity closeLoadingScreenAndLoadMainActivity) {
        this.closeLoadingScreenAndLoadMainActivity = closeLoadingScreenAndLoadMainActivity;
    }
}
