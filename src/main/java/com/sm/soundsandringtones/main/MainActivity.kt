/*
 * Hosts the app's navigation graph and ties it to theme, system-bar styling, in-app updates,
 * review info, ads and sound unlocking. onCreate applies the saved night mode, builds the ad
 * objects inside AdViewModel and subscribes to ResultViewModel events. Those events and navigation
 * changes then drive banner visibility and interstitials. A sound picked in showUnlockPrompt is
 * stored in unlockViewModel, a rewarded ad is shown, and onRewardedAdClosed or onUnlockSuccess
 * unlocks that same sound and shows the result dialog. The lateinit views, adViewModel and
 * navController are set in onCreate and assumed by every later callback, including onDestroy.
 */
package com.sm.soundsandringtones.main

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowInsetsController
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment

import ads.AdEventListener
import ads.AdViewModel
import ads.AdsBottomSheet
import ads.InterstitialAdManager
import ads.IronSourceManager
import ads.RewardedAdManager

import com.google.android.material.button.MaterialButton
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.analytics.FirebaseAnalytics
import com.ironsource.mediationsdk.IronSource
import com.sm.funnysounds.R
import com.sm.soundsandringtones.helper.viewmodels.FavoritesViewModel

import dialogs.UnlockDialog

import helpers.AdHelper

import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

import logging.DebugLog

import model.SoundItem

import viewmodels.ResultViewModel

@Suppress("UNREACHABLE_CODE")
class MainActivity : AppCompatActivity(), AdEventListener {
    /**
     * Starts false and nothing in this class sets it true, so showBannerIfReady, showBannerAd and
     * the landscape check in onCreate stay inert until other code sets it.
     */
    var bannerAllowed = false
    var reviewManager: ReviewManager? = null
    var reviewInfo: ReviewInfo? = null
    lateinit var unlockViewModel: FavoritesViewModel
    var bottomSheet: AdsBottomSheet? = null
    var bannerWrapper: LinearLayout? = null
    var navController: NavController? = null

    /**
     * Epoch milliseconds of the last interstitial shown or of the last USER_BACK event. Starting
     * at 0 means the first forced check in maybeShowInterstitial always passes the 30 s gap.
     */
    var lastInterstitialTime = 0L
    lateinit var mainBannerContainer: FrameLayout
    lateinit var fullScreenAdContainer: FrameLayout


    var appUpdateManager: AppUpdateManager? = null
    var mainMenuFragment: FragmentMainMenu? = null
    var soundUnlockDialog: UnlockDialog? = null
    var unlockDialog: UnlockDialog? = null
    lateinit var analytics: FirebaseAnalytics
    /**
     * Read only in onResume; this class never sets it, so the pending-ad path there depends on
     * other code raising it.
     */
    val pendingResume = AtomicBoolean(false)


    var adViewModel: AdViewModel? = null

    /**
     * On the splash or main menu, back finishes this activity and those below it in the task;
     * elsewhere it navigates up. If no NavHostFragment is found, navController is null and back
     * does nothing.
     */
    val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment)?.navController
            val currentDestinationId = navController?.currentDestination?.id

            when (currentDestinationId) {
                R.id.fragmentSplash, R.id.fragmentMainMenu -> {
                    finishAffinity()
                }
                else -> {
                    navController?.navigateUp()
                }
            }
        }
    }



    /**
     * Alternates on each resume. onCreate sets it true, so the first onResume clears it and
     * returns early. The second onResume runs the pending-ad check and sets it true again, so the
     * third skips. The pending-ad logic therefore runs on every other resume.
     */
    var skipNextResume = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both the splash screen and the default night mode are set before super.onCreate, so the
        // first inflated theme already reflects them.
        installSplashScreen()

        val selectedTheme = getSharedPreferences("theme_prefs", MODE_PRIVATE)
            .getInt("selected_theme", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        AppCompatDelegate.setDefaultNightMode(selectedTheme)



        super.onCreate(savedInstanceState)

        enableEdgeToEdge()
        window.decorView.setSystemUiVisibility(0) // Limpia flags antiguos primero

        // Ajusta el color de los iconos del status bar según el tema
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val insetsController = window.insetsController
            if (insetsController != null) {
                val themePrefs = getSharedPreferences("theme_prefs", MODE_PRIVATE)
                val selectedTheme = themePrefs.getInt("selected_theme", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)

                // Example: the pref holds MODE_NIGHT_FOLLOW_SYSTEM and the device is in dark mode,
                // so the night bits of uiMode equal UI_MODE_NIGHT_YES. isDarkTheme is then true
                // and the status bar gets light icons.
                val isDarkTheme = when (selectedTheme) {
                    AppCompatDelegate.MODE_NIGHT_NO -> false
                    AppCompatDelegate.MODE_NIGHT_YES -> true
                    else -> {
                        // Si es MODE_NIGHT_FOLLOW_SYSTEM, chequea el sistema
                        (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                    }
                }

                // setSystemBarsAppearance(value, mask) changes only the bits in mask. A value of 0
                // clears APPEARANCE_LIGHT_STATUS_BARS (light icons); passing the flag sets it
                // (dark icons).
                if (isDarkTheme) {
                    // Fuente clara
                    insetsController.setSystemBarsAppearance(
                        0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    )
                } else {
                    // Fuente oscura
                    insetsController.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    )
                }
            }
        }

        // Color del status bar para versiones anteriores a Android 15
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // On Android 15 and later the window is always edge to edge and statusBarColor has no
            // effect, so it is only set below that level.
            @Suppress("DEPRECATION")
            window.statusBarColor = Utils.getThemeColor(this, R.attr.colorSurface)
        }

        setContentView(R.layout.activity_main)
        // Throws if activity_main lacks the nav host, so every later navController use can assume
        // a controller exists after this line.
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as? NavHostFragment
            ?: throw IllegalStateException("Activity $this does not have a NavHostFragment")
        navController = navHostFragment.navController
        // Because edge-to-edge lets content draw behind the system bars, the root layout is padded
        // by their insets. The insets are returned unconsumed so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main_activity_layout)) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        appUpdateManager = AppUpdateManagerFactory.create(this)

        // The returned launcher is not kept; the flexible update below reports back through
        // onActivityResult with request code 123.
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { }
        // Starts a flexible update only when one is available and flexible updates are allowed; a
        // failed info query is ignored. A finished download is installed in onResume.
        appUpdateManager!!.appUpdateInfo
            .addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                    info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                ) {
                    appUpdateManager!!.startUpdateFlowForResult(info, AppUpdateType.FLEXIBLE, this, 123)
                }
            }
            .addOnFailureListener { }

        mainBannerContainer = findViewById(R.id.main_banner_cointainer)
        fullScreenAdContainer = findViewById(R.id.full_screen_ad_container)

        // ViewModelProvider returns the same AdViewModel across recreation, so its fields are
        // rebound here to the new activity each time.
        val adViewModel = ViewModelProvider(this)[AdViewModel::class.java]
        this.adViewModel = adViewModel
        adViewModel.activityRef = WeakReference(this)
        adViewModel.mainActivity = this


        // adsInitialized lives in the ViewModel, which outlives rotation; onDestroy clears it, so
        // each activity builds ad managers that hold it and not a destroyed one.
        if (!adViewModel.adsInitialized && adViewModel.areAdsEnabled()) {
            adViewModel.adsInitialized = true
            DebugLog.log()

            // activityRef.get() is this activity at this point, so both managers hold it; the
            // onDestroy reset makes a recreated activity build new ones.
            adViewModel.interstitialManager = InterstitialAdManager(adViewModel.activityRef.get(), adViewModel.interstitialAdUnitId)
            adViewModel.rewardedManager = RewardedAdManager(adViewModel.activityRef.get(), adViewModel.rewardedAdUnitId)
        }

        // Built once per ViewModel while null; onDestroy nulls it, so each new activity instance
        // gets its own IronSourceManager.
        if (adViewModel.areAdsEnabled() && adViewModel.ironSourceManager == null) {
            adViewModel.ironSourceManager = IronSourceManager(adViewModel.activityRef.get(), adViewModel.mainActivity)
        }
        // Makes the first onResume after creation skip the pending-ad logic.
        skipNextResume = true

        // Observed with this activity as lifecycle owner, so the observer is removed on destroy.
        // Unknown strings are ignored. In ADD_READY and USER_BACK both branches call showBanner;
        // the condition only decides whether the wrapper is also made visible. USER_BACK stamps
        // lastInterstitialTime, so a forced interstitial then waits at least 30 s.
        ViewModelProvider(this)[ResultViewModel::class.java].resultResp.observe(this) { result ->
            when (result) {
                "ADD_READY" -> {
                    showBannerIfReady()
                    if (!adViewModel.isNativeAdLoaded() && bannerAllowed) {
                        findViewById<LinearLayout>(R.id.main_banner_wrapper).visibility = View.VISIBLE
                        adViewModel.showBanner(mainBannerContainer)
                    } else {
                        adViewModel.showBanner(mainBannerContainer)
                    }
                    adViewModel.loadInterstitial()
                    adViewModel.showAdIfAvailable()
                }
                "USER_BACK" -> {
                    showBannerIfReady()
                    if (!adViewModel.isNativeAdLoaded() && bannerAllowed) {
                        findViewById<LinearLayout>(R.id.main_banner_wrapper).visibility = View.VISIBLE
                        adViewModel.showBanner(mainBannerContainer)
                    } else {
                        adViewModel.showBanner(mainBannerContainer)
                    }
                    lastInterstitialTime = System.currentTimeMillis()
                }
                "USER_UNLOCK_COMPLETED" -> {
                    adViewModel.showBanner(mainBannerContainer)
                }
                "APP_SOUND_UNLOCKED" -> {
                    adViewModel.showBanner(mainBannerContainer)
                }
                "SECT_BACK" -> {
                    adViewModel.showBanner(mainBannerContainer)
                }
            }
        }


        // The wrapper starts GONE. Only the landscape check below, showBannerIfReady or
        // showBannerAd can make it visible.
        bannerWrapper = findViewById(R.id.main_banner_wrapper)
        bannerWrapper!!.setVisibility(View.GONE)


        if (bannerAllowed && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bannerWrapper!!.setVisibility(View.VISIBLE)
        }

        val reviewManager = ReviewManagerFactory.create(applicationContext)
        this.reviewManager = reviewManager

        // reviewInfo is filled asynchronously and stays null if the request fails, so readers must
        // handle null.
        reviewManager.requestReviewFlow().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                reviewInfo = task.result
            }
        }
        // Each destination change recomputes visibility through updateBannerVisibility.
        navController?.addOnDestinationChangedListener { _, _, _ -> updateBannerVisibility() }

        unlockViewModel = ViewModelProvider(this)[FavoritesViewModel::class.java]


        // Registered with this activity as owner, so the callback is dropped when the activity is
        // destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
        // The splash gathers consent and shows the app-open ad, then leaves for the main menu.
        if (savedInstanceState == null) AdHelper.controllerFor(this).gatherConsent()

        // Runs on every onCreate, including recreation after rotation, because it is not gated on
        // savedInstanceState. Example: the first launch reads 0 and stores 1. apply() writes
        // asynchronously.
        val prefs = getSharedPreferences("AppPrefs", MODE_PRIVATE)

        // Obtiene el contador actual (o 0 si es la primera vez)
        val launchCount = prefs.getInt("launch_count", 0)

        // Guarda el nuevo contador (contador actual + 1)
        prefs.edit().putInt("launch_count", launchCount + 1).apply()


        // Obtiene la instancia de analytics
        analytics = FirebaseAnalytics.getInstance(this)
    }

    /**
     * Open unlock dialogs are dismissed, not saved, so they do not reappear after recreation. The
     * chosen sound still lives in unlockViewModel.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (soundUnlockDialog?.isShowing == true) {
            soundUnlockDialog?.dismiss()
        }
        if (unlockDialog?.isShowing == true) {
            unlockDialog?.dismiss()
        }
    }


    override fun onResume() {
        super.onResume()     // ** una sola vez y al inicio **

        DebugLog.log()

        // On every resume, a flexible update that finished downloading is installed;
        // completeUpdate restarts the app.
        appUpdateManager!!.appUpdateInfo
            .addOnSuccessListener { info ->
                if (info.installStatus() == InstallStatus.DOWNLOADED) {
                    appUpdateManager!!.completeUpdate()
                }
            }

        // The IronSource lifecycle is forwarded with the activity the manager was built with; it
        // only runs when ads are enabled and the manager exists.
        if (adViewModel?.areAdsEnabled() == true && adViewModel!!.ironSourceManager != null) {
            IronSource.onResume(adViewModel!!.ironSourceManager!!.activity)
        }
        val now = System.currentTimeMillis()
        DebugLog.log()

        // Salta este onResume si está marcado
        if (skipNextResume) {
            skipNextResume = false
            return
        }

        // Muestra el anuncio pendiente
        if (pendingResume.get() &&
            adViewModel?.isAdAvailable() == true
        ) {
            if (adViewModel!!.isPaused) return
            lastInterstitialTime = now
            adViewModel!!.showAdIfAvailable()
        }


        // Re-arms the skip, so the next resume returns early.
        skipNextResume = true


    }

    override fun onPause() {
        super.onPause()
        adViewModel?.let { viewModel ->
            DebugLog.log()
            // Marks the pause in the shared view model before IronSource is told, so ad code can
            // see the activity has left the foreground.
            viewModel.isPaused = true
            if (viewModel.areAdsEnabled() && viewModel.ironSourceManager != null) {
                IronSource.onPause(viewModel.ironSourceManager!!.activity)
            }
        }

    }


    override fun onDestroy() {
        DebugLog.log()
        // Ad views are detached from the container before the activity goes away. Showing dialogs
        // are dismissed so their windows do not outlive the activity.
        mainBannerContainer.removeAllViews()
        soundUnlockDialog?.takeIf { it.isShowing }?.dismiss()
        unlockDialog?.takeIf { it.isShowing }?.dismiss()
        bottomSheet?.takeIf { it.isVisible }?.dismiss()

        // Clears the strong references before super.onDestroy; this needs adViewModel set in
        // onCreate, otherwise it throws here. The ad managers hold this activity too, so a
        // recreated activity builds its own.
        adViewModel!!.mainActivity = null
        adViewModel!!.adsInitialized = false
        adViewModel!!.ironSourceManager = null
        super.onDestroy()
    }



    /**
     * Two signals are used. The view model's rewardEarned flag, when set, is reset and a banner
     * refresh is posted to the main looper. The rewarded parameter alone decides whether the
     * selected sound is unlocked and the success dialog shown, and only while the activity is
     * alive. The delayed banner check is scheduled in every case.
     */
    fun onRewardedAdClosed(rewarded: Boolean) {
        DebugLog.log()
        if (adViewModel?.rewardEarned == true) {
            adViewModel!!.rewardEarned = false
            Handler(Looper.getMainLooper()).post { updateBannerVisibility() }
        }
        if (rewarded) {
            DebugLog.log()
            if (!isFinishing && !isDestroyed) {
                unlockViewModel.unlockSound(unlockViewModel.selectedSound)
                showUnlockResultDialog(true)
            }
        }
        scheduleAdCheck()
    }

    /**
     * Same unlock and dialog as a rewarded close, without checking any ad flags.
     */
    fun onUnlockSuccess() {
        DebugLog.log()
        if (!isFinishing && !isDestroyed) {
            unlockViewModel.unlockSound(unlockViewModel.selectedSound)
            showUnlockResultDialog(true)
        }
        scheduleAdCheck()
    }

    /**
     * The no-argument Handler binds to the calling thread's looper, so this must run on a thread
     * with one. After 5 s it retries showing the banner.
     */
    fun scheduleAdCheck() {
        Handler().postDelayed({
            showBannerIfReady()
        }, 5000)
    }





    /**
     * Needs bannerAllowed and the wrapper. A loaded banner is attached only when the container is
     * empty, so repeated calls do not stack views. Otherwise the wrapper is set GONE, which frees
     * its space; hideBannerWrapper uses INVISIBLE, which keeps it.
     */
    fun showBannerIfReady() {
        if (!bannerAllowed || bannerWrapper == null) return

        if (adViewModel?.isBannerLoaded() == true) {
            if (mainBannerContainer.childCount == 0) {
                adViewModel!!.showBanner(mainBannerContainer)
            }
            bannerWrapper!!.setVisibility(View.VISIBLE)
        } else {
            bannerWrapper!!.setVisibility(View.GONE)
        }
    }

    /**
     * Any earlier result dialog is closed first, so at most one is tracked in unlockDialog. It
     * reuses the prompt layout with the No button hidden. Showing it hides the banner and
     * dismissing it re-runs showBannerIfReady. With no selected sound, the message uses the
     * generic sound name.
     */
    fun showUnlockResultDialog(success: Boolean) {
        unlockDialog?.takeIf { it.isShowing }?.dismiss()
        if (isFinishing || isDestroyed) return

        val dialogView = LayoutInflater.from(this).inflate(R.layout.menu_unlock, null)
        val unlockDialog = UnlockDialog(this).apply {
            setContentView(dialogView)
            setOnDismissListener { showBannerIfReady() }
            setOnShowListener { hideBannerWrapper() }
        }
        this.unlockDialog = unlockDialog

        val title = dialogView.findViewById<TextView>(R.id.dialog_unlock_tittle)
        val closeButton = dialogView.findViewById<MaterialButton>(R.id.dialog_unlock_close_button)
        closeButton.setOnClickListener {
            unlockDialog.dismiss()
        }
        val icon = dialogView.findViewById<ImageView>(R.id.dialog_unlock_icon)
        val content = dialogView.findViewById<TextView>(R.id.dialog_unlock_text_content)

        if (success) {
            title.setText(R.string.dialog_tittle_success)
            content.text = getString(
                R.string.unlock_message_success,
                unlockViewModel.selectedSound?.name ?: getString(R.string.generic_sound_name)
            )
            icon.setImageResource(R.drawable.baseline_check_24)
        } else {
            title.setText(R.string.dialog_tittle_error)
            content.setText(R.string.unlock_message_failed)
            icon.setImageResource(R.drawable.baseline_close_24)
        }

        val okButton = dialogView.findViewById<MaterialButton>(R.id.dialog_unlock_ok_button)
        dialogView.findViewById<MaterialButton>(R.id.dialog_unlock_no_button).visibility = View.GONE

        okButton.setOnClickListener {
            unlockDialog.dismiss()
        }

        if (!isFinishing && !isDestroyed) {
            unlockDialog.show()
        }
    }


    /**
     * Returns early with no destination or on the splash. A NATIVE format on the main menu goes to
     * showBannerOnMenu; every other case goes to showBannerAd.
     */
    fun handleAdFormat(format: String) {
        val current = navController?.currentDestination ?: return
        if (current.id == R.id.fragmentSplash) return

        when {
            format == "NATIVE" && current.id == R.id.fragmentSplash -> {
                hideBannerWrapper()
            }

            format == "NATIVE" && current.id == R.id.fragmentMainMenu -> {
                showBannerOnMenu()
            }

            else -> {
                showBannerAd()
            }
        }
    }

    /**
     * INVISIBLE keeps the wrapper's layout space, so content does not shift when the banner
     * returns.
     */
    fun hideBannerWrapper() {
        bannerWrapper?.visibility = View.INVISIBLE
    }

    /**
     * The return inside let leaves the whole function, since let is inline. On the portrait main
     * menu with a native ad loaded, the fragment's ad is turned off and the banner wrapper is
     * hidden. In every other non-splash case it falls back to showBannerIfReady.
     */
    fun showBannerOnMenu() {
        navController?.let { ctrl ->
            val id = ctrl.currentDestination?.id
            if (id == R.id.fragmentSplash) return
            if (id == R.id.fragmentMainMenu && isPortrait()) {

                if (adViewModel?.isNativeAdLoaded() == true) {
                    mainMenuFragment?.setAdVisible(false)
                    hideBannerWrapper()
                } else {
                    showBannerIfReady()
                }
            } else {

                showBannerIfReady()
            }
        }
    }

    /**
     * A square or undefined orientation counts as not portrait.
     */
    fun isPortrait() =
        resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    /**
     * This method never shows the wrapper. On the portrait main menu with a fragment reference it
     * asks the fragment to show its ad; otherwise it only hides the banner wrapper.
     */
    fun updateBannerVisibility() {
        navController?.let { ctrl ->
            val atMenu = ctrl.currentDestination?.id == R.id.fragmentMainMenu
            if (atMenu && isPortrait() && mainMenuFragment != null) {
                mainMenuFragment?.setAdVisible(true)
            } else {
                hideBannerWrapper()
            }
        }

    }


    /**
     * The sound is stored before the liveness check, so the selection is kept even when no dialog
     * appears. OK dismisses the prompt and shows a rewarded ad in fullScreenAdContainer. Its
     * outcome reaches onRewardedAdClosed, which unlocks unlockViewModel.selectedSound, the sound
     * stored here.
     */
    fun showUnlockPrompt(sound: SoundItem) {
        unlockViewModel.selectedSound = sound
        soundUnlockDialog?.takeIf { it.isShowing }?.dismiss()
        if(isFinishing || isDestroyed) return

        val dialogView = LayoutInflater.from(this).inflate(R.layout.menu_unlock, null)
        soundUnlockDialog = UnlockDialog(this).apply {
            setContentView(dialogView)
            setOnShowListener { hideBannerWrapper() }
            setOnDismissListener { showBannerIfReady() }
        }

        val title = dialogView.findViewById<TextView>(R.id.dialog_unlock_tittle)
        val closeButton = dialogView.findViewById<MaterialButton>(R.id.dialog_unlock_close_button)
        val icon = dialogView.findViewById<ImageView>(R.id.dialog_unlock_icon).apply {
            setImageResource(R.drawable.baseline_lock_open_24)
        }
        val contentMessage = dialogView.findViewById<TextView>(R.id.dialog_unlock_text_content).apply {
            text = getString(R.string.unlock_sound_prompt, unlockViewModel.selectedSound!!.name)
        }
        val buttonNo = dialogView.findViewById<MaterialButton>(R.id.dialog_unlock_no_button)
        val buttonOk = dialogView.findViewById<MaterialButton>(R.id.dialog_unlock_ok_button)

        closeButton.setOnClickListener {
            soundUnlockDialog?.dismiss()
        }
        buttonNo.setOnClickListener {
            soundUnlockDialog?.dismiss()
        }
        buttonOk.setOnClickListener {
            soundUnlockDialog?.dismiss()
            adViewModel!!.showRewarded(fullScreenAdContainer)
        }

        if(!isFinishing && !isDestroyed){
            soundUnlockDialog?.show()
        }
    }

    /**
     * All four conditions must hold. Unlike showBannerIfReady, a failed check leaves the wrapper's
     * visibility unchanged.
     */
    fun showBannerAd() {
        if (adViewModel != null && bannerWrapper != null && adViewModel!!.isBannerLoaded()
            && bannerAllowed) {
            adViewModel!!.showBanner(mainBannerContainer)
            bannerWrapper!!.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Forced calls are throttled and unforced ones are not. Example: last shown at 100_000, a
     * forced call at 120_000 sees a 20_000 gap below 30_000 and does nothing, not even a load. At
     * 131_000 it shows a ready ad, or else starts a load if none is running. The time is stamped
     * only when an ad is shown.
     */
    fun maybeShowInterstitial(force: Boolean) {
        val now = System.currentTimeMillis()
        val interstitialDelayMillis = 30_000L

        if (force && now - lastInterstitialTime >= interstitialDelayMillis) {
            when {
                adViewModel?.isInterstitialReady() == true -> {
                    adViewModel!!.showInterstitial(fullScreenAdContainer)
                    lastInterstitialTime = now
                }

                adViewModel?.isInterstitialLoading() == false -> {
                    adViewModel!!.loadInterstitial()
                }
            }
        } else if (!force) {
            when {
                adViewModel?.isInterstitialReady() == true -> {
                    adViewModel!!.showInterstitial(fullScreenAdContainer)
                    lastInterstitialTime = now
                }

                adViewModel?.isInterstitialLoading() == false -> adViewModel!!.loadInterstitial()
            }
        }
    }




    /**
     * Called only for changes the manifest declares as handled; otherwise the activity is
     * recreated and onCreate runs instead.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adViewModel?.onOrientationChanged()
        showBannerOnMenu()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        // 123 matches the request code passed to startUpdateFlowForResult. A non-OK result shows a
        // toast; other codes only reach super.
        if (requestCode == 123) {
            if (resultCode != RESULT_OK) {
                DebugLog.log()
                Toast.makeText(this, "Update failed or was canceled", Toast.LENGTH_SHORT).show()
                return
            }
            DebugLog.log()
        }
    }

    companion object {
        @JvmField
        val DEFAULT_INDEX = 0
    }

}
