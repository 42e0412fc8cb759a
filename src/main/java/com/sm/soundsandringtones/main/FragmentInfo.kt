package com.sm.soundsandringtones.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import b4.AdController
import androidx.activity.OnBackPressedCallback
import com.google.android.ump.ConsentForm
import com.google.android.material.button.MaterialButton
import com.sm.funnysounds.R
import t8.SnackbarHelper
import helpers.AdHelper
import zb.BackPressedHandler
import zb.InfoClickListener
import zb.ThemeChangeListener

/**
 * InfoFragment displays information about the app and allows users to change settings, view info, and rate the app.
 */
class FragmentInfo : Fragment() {


    var consentInfoButton: MaterialButton? = null
    var consentForm: ConsentForm? = null
    var consentLoadingLayout:ConstraintLayout?=null
    var themeRadioGroup: RadioGroup? = null
    var lightThemeRadio: RadioButton? = null
    var darkThemeRadio: RadioButton? = null
    var systemThemeRadio: RadioButton? = null

    var consentManager: AdController? = null
    /**
     * Created with mode 0 so it can be registered in onViewCreated; onResume replaces it with a
     * mode 1 handler.
     */
    var backPressedCallback: OnBackPressedCallback? = BackPressedHandler(this, 0)


    companion object {

        /**
         * Shows a snackbar with the given message.
         * @param containerLayout The layout to show the snackbar on.
         * @param message The message to display.
         */
        @JvmStatic
        fun showSnackbar(containerLayout: View, message: String?) {
            val snack = SnackbarHelper.make(containerLayout, message)
            val view = snack.snackbarView
            // Bottom padding of 20 pixels lifts the snackbar text off the bottom edge of its
            // container.
            view.setPadding(0, 0, 0, 20)
            snack.show()
        }
    }

    /**
     * Refreshes the consent info if not loading.
     */
    fun refreshConsentInfo() {
        // While the loading layout is visible a consent request is already in progress, so a
        // second update is skipped. Throws if called after onDestroyView, because the layout
        // reference is cleared there.
        if (consentLoadingLayout!!.visibility != View.VISIBLE)
            consentManager?.requestConsentUpdate()
    }




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // View references are dropped so the destroyed view hierarchy is not held by the fragment,
        // which can outlive its view.
        consentInfoButton = null
        themeRadioGroup = null
        lightThemeRadio = null
        darkThemeRadio = null
        systemThemeRadio = null
        consentLoadingLayout=null
        // The controller is looked up again in onViewCreated, so clearing it here loses nothing
        // when the view is recreated.
        consentManager = null
    }
    override fun onResume() {
        super.onResume()
        // Cancel the registrations of the previous callback before adding a new one
        backPressedCallback?.let { callback ->
            // Every registration of the old callback is cancelled, so after repeated resumes
            // only one handler stays attached to the dispatcher.
            callback.remove()
        }
        backPressedCallback = BackPressedHandler(this@FragmentInfo, 1)
        // Registered against the fragment rather than viewLifecycleOwner, so it follows the
        // fragment lifecycle and is only removed by the remove() above.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback!!)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize consent manager
        consentManager = AdHelper.controllerFor(requireActivity())
        // Must run after backPressedCallback is set, since the non-null assertion throws if it has
        // been cleared.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressedCallback!!)
        // Back button click listener
        view.findViewById<MaterialButton>(R.id.fragment_info_back_button).setOnClickListener(InfoClickListener(this, 0))

        // Consent info button and loading layout
        consentInfoButton = view.findViewById(R.id.info_consent_info_button)
        // The button stays in the layout but is hidden whenever consent info should not be
        // offered.
        if (!Utils.showConsentInfo) consentInfoButton!!.visibility = View.GONE
        consentLoadingLayout = view.findViewById(R.id.info_consent_loading_layout)
        // Starts hidden so refreshConsentInfo may request an update until loading begins.
        consentLoadingLayout!!.visibility = View.GONE
        consentInfoButton!!.setOnClickListener(InfoClickListener(this, 1))
        // privacy policy listener
        view.findViewById<MaterialButton>(R.id.info_privacy_policy_button).setOnClickListener(InfoClickListener(this, 2))
        // Rate app listener
        view.findViewById<MaterialButton>(R.id.info_rate_app_button).setOnClickListener(InfoClickListener(this, 3))
        // other apps listener
        view.findViewById<MaterialButton>(R.id.info_more_apps_button).setOnClickListener(InfoClickListener(this, 4))
        // used libraries listener
        view.findViewById<MaterialButton>(R.id.info_third_party_libs_button_button).setOnClickListener(InfoClickListener(this, 5))

        // Theme selection
        themeRadioGroup = view.findViewById(R.id.radioGroupTheme)
        lightThemeRadio = view.findViewById(R.id.radioLight)
        darkThemeRadio = view.findViewById(R.id.radioDark)
        systemThemeRadio = view.findViewById(R.id.radioSystem)

        val sharedPreferences = requireActivity().getSharedPreferences("theme_prefs",  Context.MODE_PRIVATE)
        // -1 means no theme has been stored yet; any value other than the two night modes,
        // including -1, selects the system option.
        val selectedTheme = sharedPreferences.getInt("selected_theme", -1)
        if (selectedTheme == AppCompatDelegate.MODE_NIGHT_NO) {
            lightThemeRadio?.isChecked = true
        } else if (selectedTheme == AppCompatDelegate.MODE_NIGHT_YES) {
            darkThemeRadio?.isChecked = true
        } else {
            // default selection
            systemThemeRadio!!.isChecked = true
        }


        // The listener is set after the initial check, so restoring the saved choice does not fire
        // it and write the preference again.
        themeRadioGroup!!.setOnCheckedChangeListener(ThemeChangeListener(sharedPreferences))
    }

}
