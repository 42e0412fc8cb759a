/*
 * Inflates the fragment_empty layout as a plain view and, once that view exists, records
 * "EmptyFragment" in the shared Utils.currentFragmentName field.
 */
package com.sm.smfmaincode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.BaseFragment;

public class EmptyFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.sm.funnysounds.R.layout.fragment_empty, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated, so the shared name changes only once this
        // fragment's view has actually been created.
        Utils.currentFragmentName = "EmptyFragment";
    }
}
