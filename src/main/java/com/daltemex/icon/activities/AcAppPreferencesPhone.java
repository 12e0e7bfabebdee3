package com.daltemex.icon.activities;

import android.os.Bundle;

/**
 * Hosts the settings on phones, full screen, with the action bar's up arrow to go back.
 */
public class AcAppPreferencesPhone extends AcAppPreferences {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
