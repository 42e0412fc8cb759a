/*
 * Registers itself at construction for both the application's activity lifecycle callbacks and
 * process-wide lifecycle events. It keeps currentActivity pointing at the most recently started or
 * resumed activity, and only logs when the process starts.
 */
package com.sm.smfmaincode.monetisationframework.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.sm.smfmaincode.Utils;

/** Tracks the current activity and observes the process lifecycle. */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
  /**
   * Used as the Application here, since activity lifecycle callbacks are registered on it.
   */
  private final Utils application;
  /**
   * Cleared when any activity is destroyed, even one that is not current, so it can be null until
   * another activity starts or resumes.
   */
  private Activity currentActivity;

  private AppOpenAd appOpenAd = null;


  private boolean adShowing = false;

  public boolean isAdEnabled = false;

  public AppOpenManager(Utils application) {
    this.application = application;
    this.application.registerActivityLifecycleCallbacks(this);
    // ProcessLifecycleOwner reports the app as a whole, so onStart fires when the process comes to
    // the foreground, not once per activity.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    currentActivity = null;
  }

  @Override
  public void onActivityStopped(Activity activity) {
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
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }



  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onStart() {
    Log.e("TestNewAds123", "onStart");
  }


}
