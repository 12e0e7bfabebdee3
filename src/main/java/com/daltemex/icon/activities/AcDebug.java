/*
 * Shows the debug log that DebugManager has collected, taken once when the screen opens, with a
 * button that asks DebugManager to save the log to Downloads.
 */
package com.daltemex.icon.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daltemex.icon.R;
import com.daltemex.icon.util.DebugManager;

public class AcDebug extends Activity {
    TextView tvDebugLog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_debug_log_view);

        tvDebugLog = (TextView)findViewById(R.id.tvDebugLog);
        // This is a snapshot; lines logged after the screen opens appear only when it is opened
        // again.
        tvDebugLog.setText(DebugManager.getInstance().getDebugLog());

        Button btnSaveToFile = (Button)findViewById(R.id.btnSaveToFile);
        btnSaveToFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DebugManager.getInstance().saveToDownloads();
            }
        });
    }
}
