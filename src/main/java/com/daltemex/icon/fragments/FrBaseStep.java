package com.daltemex.icon.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the three merge steps. A step's onCreateView calls this one first, which keeps the
 * inflater, and then inflates its own layout into view.
 */
public class FrBaseStep extends Fragment {

    /**
     * The step's inflated layout.
     */
    protected View view;
    /**
     * The inflater of the last onCreateView, also used for the step's dialogs and rows.
     */
    protected LayoutInflater inflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return view;
    }
}
