package com.sm.smfmaincode;

import android.app.Application;

/**
 * The application: it owns the app-open ad manager and holds the flags the ad classes read.
 */
public class Utils extends Application {
    /** No ads are requested for users flagged here. */
    public static boolean isUserFromProblematicCountry = false;
    /** Full-screen native ads fade in when shown. */
    public static boolean fadeAnimationEnabled = true;
    public static String currentFragmentName = "";
    public static AppOpenManager appOpenManager;

    @Override
    public void onCreate() {
        super.onCreate();
        appOpenManager = new AppOpenManager(this);
    }
}
