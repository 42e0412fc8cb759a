/*
 * Callback contract of two void methods; the first takes a millisecond delay.
 */
package com.sm.smfmaincode.interfaces;

public interface CloseLoadingScreenAndLoadMainActivity {
    void ProceedWithSplash(int delayMillis);
    void hideLoadingScreenAppOpenAd();
}
