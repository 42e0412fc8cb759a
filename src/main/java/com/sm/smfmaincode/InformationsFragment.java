/*
 * Shows the information screen: a credits text with clickable links, a privacy policy button that
 * opens Utils.privacyPolicyUrl in another app, and a consent button backed by the User Messaging
 * Platform. A back listener on the activity's shared toolbar returns to the menu fragment when
 * Utils.isToInformationsFromMenu is set and to the main fragment otherwise. The flag is cleared
 * after navigating and when the fragment is destroyed. The hosting activity must be MainActivity,
 * since onCreateView and onViewCreated cast to it.
 */
package com.sm.smfmaincode;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

public class InformationsFragment extends Fragment {

    String[] publisherIds = {"YOUR_PUBLISHER_ID"};
    URL privacyUrl = null;
    private ConsentInformation consentInformation;
    Button updateGDPRStatus;
    private ConsentForm consentForm;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_informations, container, false);

        ((MainActivity) requireActivity()).toolbar.setNavigationOnClickListener(view1 -> {
            // The toolbar belongs to the activity, so the listener acts only while this fragment
            // is visible.
            if(isVisible()) {
                if(!Utils.isToInformationsFromMenu) NavHostFragment.findNavController(this).navigate(R.id.action_informationsFragment_to_mainFragment);
                else NavHostFragment.findNavController(this).navigate(R.id.action_informationsFragment_to_menuFragment);
                // Reset so that a later arrival without the flag set goes back to the main
                // fragment by default.
                Utils.isToInformationsFromMenu = false;
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also cleared here, so a flag left over from leaving some other way does not redirect a
        // later visit.
        Utils.isToInformationsFromMenu = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) requireActivity()).hidePlayerHolder();
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setTitle("Information's");
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(((MainActivity) requireActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);

        TextView tv = requireActivity().findViewById(R.id.Credits);
        // Needed for links inside the credits text to respond to taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        Button pP = requireActivity().findViewById(R.id.privacyPolicy);
        pP.setText("Privacy Policy");
        pP.setOnClickListener(view1 -> {
            try {
                Uri webpage = Uri.parse(Utils.privacyPolicyUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), "No application found to handle this request. Please install a web browser.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            } catch (SecurityException e) {
                Toast.makeText(getActivity(), "Security exception, unable to open the URL.", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        });

        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(requireActivity());
        // The update result arrives through these listeners, both of which are empty, so nothing
        // here waits for it.
        consentInformation.requestConsentInfoUpdate(requireActivity(), params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                    }
                });

        updateGDPRStatus = requireActivity().findViewById(R.id.changeGDPRSTatusButton);
        // The button is shown for OBTAINED or REQUIRED and hidden for any other status, as read at
        // this moment rather than after the update above finishes.
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
            updateGDPRStatus.setVisibility(View.VISIBLE);
        } else if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
            updateGDPRStatus.setVisibility(View.VISIBLE);
        } else {
            updateGDPRStatus.setVisibility(View.GONE);
        }

        try {
            privacyUrl = new URL(Utils.privacyPolicyUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        updateGDPRStatus.setOnClickListener(view1 -> {
            // When no form is available the tap does nothing.
            if (consentInformation.isConsentFormAvailable()) {
                loadForm();
            }
        });
    }

    /**
     * Loads the consent form and shows it as soon as it loads; dismissal is ignored, and a load
     * failure shows the error's string form in a short toast.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                requireActivity(),
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        consentForm.show(requireActivity(), new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {

                            }
                        });
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Toast.makeText(requireActivity(), "" + formError, Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
