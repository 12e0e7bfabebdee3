/*
 * Shows the splash layout while application data loads on a worker thread, then opens AcMain and
 * closes itself. onCreate records in AppConfig that the splash ran, fixes the orientation and
 * starts the loader. The worker runs AppConfig.initApplicationData, waits one second, and then
 * hands the switch to the main activity back to the UI thread.
 */
package com.daltemex.icon.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import com.daltemex.icon.R;
import com.daltemex.icon.core.AppConfig;

@SuppressWarnings({"deprecation", "all"})
public class AcSplash extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Recorded in AppConfig so it is known that the splash was shown in this process.
        AppConfig.isSplashWasActive = true;

        //keep the current orientation (portrait or landscape) while the splash is shown
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        setContentView(R.layout.ac_splash);
        startLoader();
    }

    /**
     * Start the loader for the next activity.
     */
    private void startLoader()
    {
        initApplication();
    }

    /**
     * Initialize application data in a background thread, then start the main activity.
     */
    private void initApplication()
    {
        // The base context is captured here so the worker can pass it to initialization.
        final Context context = this.getBaseContext();
        final Thread appInit = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                //initialize application data
                AppConfig.initApplicationData(context);
                try
                {
                    // Keeps the splash visible for at least one second after loading finishes. An
                    // interrupt only cuts the wait short; the main activity still starts.
                    Thread.sleep(1000);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                // Starting the activity and finishing must happen on the UI thread. finish removes
                // the splash, so Back does not return to it.
                AcSplash.this.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        //start the main application activity
                        Intent intMain = new Intent(getApplicationContext(), AcMain.class);
                        startActivity(intMain);
                        finish();
                    }
                });
            }
        }, "App Init thread");
        appInit.start();
    }
}
