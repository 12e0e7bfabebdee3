/*
 * Lets the user pick label files and send them to the print service as a test job. The browse
 * button opens AcFileChooser for a result. When it returns, onActivityResult copies the chooser's
 * static selection into filePathes, and the test-print button then starts SrvPrint with those
 * paths. Test printing does nothing until a selection has come back.
 */
package com.daltemex.icon.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.daltemex.icon.R;
import com.daltemex.icon.services.SrvPrint;

import java.util.ArrayList;

@SuppressWarnings({"deprecation", "all"})
public class AcPrintTestTool extends AppCompatActivity
{
    // Paths of the label files to print. The whole list is replaced each time the chooser returns.
    ArrayList<String> filePathes = new ArrayList<>();

    @Override
    @SuppressLint("InflateParams")
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_print_test_tool);
        Button btnBrowse = (Button) findViewById (R.id.btnBrowse);
        btnBrowse.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                browseFiles();
            }
        });
        Button btnTestPrint = (Button) findViewById (R.id.btnTestPrint);
        btnTestPrint.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                testPrint ();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
           // Matches the request code passed in browseFiles. The list is taken from
           // AcFileChooser.selectedFiles, not from the returned Intent, whatever the result code
           // is.
           case 1889:
                filePathes = AcFileChooser.selectedFiles;
                break;
        }
    }

    /**
     * Setup extensions and it`s view properties for file manager view.
     * */
    private void browseFiles()
    {
        // Only files with these two extensions are offered, and several may be chosen at once. The
        // request code ties the answer to onActivityResult.
        Intent s = new Intent(this, AcFileChooser.class);
        ArrayList<String> extensionList = new ArrayList<String>();
        extensionList.add(".leitzlbl");
        extensionList.add(".DaltemexLbl");
        s.putStringArrayListExtra("EXTENSIONS", extensionList);
        s.putExtra("MULTI_CHOISE", true);
        startActivityForResult(s, 1889);
    }

    /**
     * Send print request to <b>SrvPrint</b> service for test printing.
     * */
    public void testPrint()
    {
        // A null or empty selection means nothing was chosen, so no service is started.
        if (filePathes == null || filePathes.size() == 0) return;

        //do test printing
        Intent intPrint = new Intent(this, SrvPrint.class);
        // The service receives a test flag, the selected paths and a fixed printer address.
        intPrint.putExtra("TEST_PRINTING", true);
        intPrint.putExtra("FILE_PATHES", filePathes);
        intPrint.putExtra("PRINTER_IP_ADDRESS", "192.168.1.1");
        startService(intPrint);
    }
}
