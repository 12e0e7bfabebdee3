package com.daltemex.icon.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.daltemex.icon.fragments.FrPreferences;

/**
 * Hosts the settings (FrPreferences) on tablets, where the manifest shows it as a dialog over the
 * label screen. AcMain starts it for a result and reloads what the settings changed.
 */
public class AcAppPreferences extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new FrPreferences())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
