/*
 * Runs a three-page merge flow in a ViewPager, with the layout chosen in onCreate by whether the
 * device is a tablet. Subclasses install the pager adapter and override the canProcessBack and
 * afterFileSelected hooks. Step fragments are reached through the adapter's instantiateItem for
 * the current page, and each cast assumes the matching step is on screen. onResume and onPause
 * switch the soft-input mode and register or unregister a local receiver that finishes the
 * activity when printing ends. Activity results either refresh step three after stamp-product
 * selection or pass a chosen file path from AppConfig to MergeManager.
 */
package com.daltemex.icon.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;
import com.daltemex.icon.constants.AppConstant;
import com.daltemex.icon.core.AppConfig;
import com.daltemex.icon.fragments.FrBaseStep1;
import com.daltemex.icon.fragments.FrBaseStep3;
import com.daltemex.icon.merge.MergeManager;
import com.daltemex.icon.util.DropboxManager;
import com.daltemex.icon.views.DaltemexViewPager;

public class AcMergeBase extends AppCompatActivity {

    /**
     * Page count used by both subclasses' adapters; pages are indexed 0 to 2, and index 2 is the
     * last step checked in onResume and canProcessBack.
     */
    protected static final int number_of_pages = 3;
    private IntentFilter filterPrintingFinished;
    private RcvPrintingFinished receiverPrintingFinished;

    protected DaltemexViewPager mPager;
    /**
     * Request code sent by requestExternalPermission and matched in onRequestPermissionsResult.
     */
    private final int PERMISSION_READ_EXTERNAL_RESULT = 106;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must hold a view with id pager that is a DaltemexViewPager, because the
        // next line casts it.
        setContentView(AppConfig.isTablet? R.layout.ac_merge_tablet : R.layout.ac_merge_phone);

        // Instantiate the ViewPager.
        mPager = (DaltemexViewPager) findViewById(R.id.pager);

        // The filter and receiver are built once and reused on every onResume registration.
        filterPrintingFinished = new IntentFilter("com.daltemex.icon.ACTION_PRINTING_FINISHED");
        receiverPrintingFinished = new RcvPrintingFinished();

        // Clears the stamp-bought flag each time the activity is created, so a new merge starts
        // without a stamp.
        DPostManager.getInstance().setIsStampWasBought(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The keyboard is hidden when a touch lands outside a focused EditText, or on any touch
        // while another view has focus; the event is always passed to super afterwards, so it
        // still reaches its target.
        View v = getCurrentFocus();

        if (v != null && v instanceof EditText) {
            if (!isTouchInsideView(event, v)) {
                InputMethodManager imm = (InputMethodManager)getApplicationContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        if (v != null && !(v instanceof EditText)){
            InputMethodManager imm = (InputMethodManager)getApplicationContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Uses strict comparisons, so a touch exactly on an edge counts as outside: for a view at
     * screen (100, 200) sized 50x40, a touch at (120, 220) is inside but one at (100, 220) is not.
     */
    private boolean isTouchInsideView(final MotionEvent ev, final View currentFocus) {
        final int[] loc = new int[2];
        currentFocus.getLocationOnScreen(loc);
        return ((ev.getRawX() > loc[0] &&
                ev.getRawY() > loc[1] &&
                ev.getRawX() < (loc[0] + currentFocus.getWidth())) &&
                (ev.getRawY() < (loc[1] + currentFocus.getHeight())));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_READ_EXTERNAL_RESULT:
                // Only the first result is read because exactly one permission is requested; an
                // empty array counts as not granted.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // instantiateItem returns the fragment already held for the current position,
                    // so the live step-one fragment is notified.
                    FrBaseStep1 fr = (FrBaseStep1) mPager.getAdapter().instantiateItem(mPager,
                            mPager.getCurrentItem());
                    fr.onPermissionGranted();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pan mode while the activity is visible; onPause restores resize mode.
        switchKeyboardModeToPan();

        if (!DropboxManager.getInstance().getIsLinked()) {
            // Lets the Dropbox manager finish a pending link when returning to the activity, then
            // reloads step one if a reload was requested.
            DropboxManager.getInstance().processDropboxOnResume(getBaseContext());
            processDropboxLinked();
        }

        if (MergeManager.getInstance().getIsLoaded()) {
            // The flag is cleared before jumping to page 2, so a later resume does not jump again.
            MergeManager.getInstance().setIsLoaded(false);
            mPager.setCurrentItem(2);
        }
        // Registered here and unregistered in onPause, so the receiver only acts while the
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverPrintingFinished, filterPrintingFinished);
    }

    @Override
    public void onPause() {
        super.onPause();

        switchKeyboardModeToResize();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverPrintingFinished);
    }

    public void runDPostProductSelection() {
        // The flags are set before launching so the product screen runs in merge mode; its result
        // comes back through onActivityResult with REQUEST_ADD_INTERNETMARKE.
        DPostManager.getInstance().isAddingObject = false;
        DPostManager.getInstance().setIsMerge(true);
        Intent intentDPostProductSelection = new Intent(this, AcDPostProductSelection.class);
        startActivityForResult(intentDPostProductSelection, AppConstant.REQUEST_ADD_INTERNETMARKE);
    }
    /**
     * true moves one page forward, false one back; ViewPager clamps the index into the range 0 to
     * 2.
     */
    public void onNavigationClick(boolean leftRight) {
        if (leftRight) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    public void processDropboxLinked() {
        if (DropboxManager.getInstance().getNeedReloadDropbox()) {
            // The flag is cleared before the reload so each request reloads only once.
            DropboxManager.getInstance().setNeedReloadDropbox(false);
            FrBaseStep1 fr = (FrBaseStep1) mPager.getAdapter().instantiateItem(mPager,
                    mPager.getCurrentItem());
            fr.processDropbox();
        }
    }

    @Override
    public void onBackPressed() {
        // Subclasses can consume the back press, for example to close a drawer or let step three
        // refuse.
        if (!canProcessBack())
            return;

        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            finish();
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    /**
     * Default allows every back press; subclasses override.
     */
    public boolean canProcessBack() {
        return true;
    }

    public void switchKeyboardModeToResize() {
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void switchKeyboardModeToPan() {
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_merge, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returns true without consulting super, so the merge menu is always shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The close item ends the whole flow from any step.
            case R.id.action_close:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code is handled as a return from file selection, whatever the result
        // code: the FILE_SELECTED path goes to MergeManager, then the key is cleared and saved so
        // the same path is not read again, and afterFileSelected runs.
        if (requestCode == AppConstant.REQUEST_ADD_INTERNETMARKE) {
            // The cast assumes step three is on screen when product selection returns.
            FrBaseStep3 fr = (FrBaseStep3) mPager.getAdapter().instantiateItem(mPager,
                    mPager.getCurrentItem());
            fr.updateAdapterForDPost();
        } else {
            String pathToDatafile = AppConfig.getString("FILE_SELECTED");
            MergeManager.getInstance().setPathToDataFile(pathToDatafile);
            AppConfig.putString("FILE_SELECTED", "");
            AppConfig.save();

            afterFileSelected();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void requestExternalPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                PERMISSION_READ_EXTERNAL_RESULT);
    }

    /**
     * Empty hook; each subclass tells its step-one fragment to read the new path.
     */
    protected void afterFileSelected() {

    }

    /**
     * Posts finish to the main looper so the activity is closed on the UI thread.
     */
    private class RcvPrintingFinished extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
