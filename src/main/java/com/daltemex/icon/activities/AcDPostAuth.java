/*
 * Shows a sign-in screen for a postage account and switches it between a login form and a
 * linked-account view with wallet balance, using the shared DPostManager singleton for every
 * request and for the signed-in state. The button handler sets pre- and post-execute callbacks on
 * the manager and then starts login or unlogin. The post callback rebuilds the view from
 * getIsSignedIn. onPause clears both callbacks so the manager does not touch views while the
 * screen is paused, and onResume installs the post callback again. On phones the screen is held in
 * portrait while shown and released in onPause.
 */
package com.daltemex.icon.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;
import com.daltemex.icon.core.AppConfig;

@SuppressWarnings("deprecation")
public class AcDPostAuth extends AppCompatActivity {
    /**
     * Both fields feed the same per-field TextWatcher factory, so typing in either one hides the
     * last sign-in result.
     */
    EditText etDPostLogin, etDPostPassword;
    Button btnOk;
    ImageView imgPortokasse;
    TextView tvWalletBalance, tvSighInResult, tvDpostLoginMessage, tvDpostLoginName;
    LinearLayout walletControl, taTopText, taBottomText;
    TextInputLayout tilLogin, tilPassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is locked only on phones; onPause switches back to the full sensor so other
        // screens can rotate.
        if (!AppConfig.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        setContentView(R.layout.ac_dpost_auth);
        walletControl = (LinearLayout) findViewById(R.id.walletControl);
        walletControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPortokasseWebSite();
            }
        });
        tvWalletBalance = (TextView) findViewById(R.id.tvWalletBalance);
        tvSighInResult = (TextView) findViewById(R.id.tvSighInResult);
        tvDpostLoginMessage = (TextView) findViewById(R.id.tvDpostLoginMessage);
        tvDpostLoginName = (TextView) findViewById(R.id.tvDpostLoginName);
        taTopText = (LinearLayout) findViewById(R.id.taTopText);
        taBottomText = (LinearLayout) findViewById(R.id.taBottomText);

        etDPostLogin = (EditText) findViewById(R.id.etDPostLogin);
        etDPostLogin.addTextChangedListener(getTextWatcher());
        // Focus is enabled on the first touch, and returning false lets the EditText still handle
        // that same touch itself, for example to place the cursor.
        etDPostLogin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etDPostLogin.setFocusable(true);
                etDPostLogin.setFocusableInTouchMode(true);
                return false;
            }
        });
        etDPostPassword = (EditText) findViewById(R.id.etDPostPassword);
        etDPostPassword.addTextChangedListener(getTextWatcher());
        etDPostPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                etDPostPassword.setFocusable(true);
                etDPostPassword.setFocusableInTouchMode(true);
                return false;
            }
        });
        tilLogin = (TextInputLayout) findViewById(R.id.tilLogin);
        tilPassword = (TextInputLayout) findViewById(R.id.tilPassword);

        imgPortokasse = (ImageView) findViewById(R.id.imgPortokasse);
        imgPortokasse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPortokasseWebSite();
            }
        });

        btnOk = (Button) findViewById(R.id.btnOk);
        // Which action the button runs depends on the manager's state at click time: a signed-in
        // account is unlinked, otherwise the typed credentials are sent.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (DPostManager.getInstance().getIsSignedIn()) {
                    unlogin();
                } else {
                    login();
                }
            }
        });

        // The starting layout follows the state the manager already holds, so coming back to this
        // screen while signed in shows the linked view at once.
        if (DPostManager.getInstance().getIsSignedIn()) {
            setupLinkedView();
        } else {
            setupUnlinkedView();
        }
        changeLayoutIfNeeded();
        // This must run after the setup call, because both setup methods make the result line
        // visible; hiding it here keeps an old error or login text off a freshly opened screen.
        tvSighInResult.setVisibility(View.GONE);
    }

    /**
     * On phones, the spacer views space1 to space4 are hidden to save room. Each one is looked up
     * by resource name, and a name with no matching id yields null, which is skipped.
     */
    private void changeLayoutIfNeeded() {
        if (!AppConfig.isTablet) {
            for(int i = 1 ; i < 5 ; i++) {
                String spaceName = "space" + i;
                Space space = (Space)findViewById(this.getResources().getIdentifier(spaceName, "id", getPackageName()));
                if (space != null) {
                    space.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A new watcher is built for each field. All three callbacks only hide the result message, so
     * any edit clears a shown error.
     */
    private TextWatcher getTextWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                hideInfoMessage();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hideInfoMessage();
            }

            @Override
            public void afterTextChanged(Editable s) {
                hideInfoMessage();
            }
        };
    }

    /**
     * This only acts while the message is visible, so the several calls made for each keystroke
     * cost almost nothing once it is hidden.
     */
    private void hideInfoMessage() {
        if (tvSighInResult.getVisibility() == View.VISIBLE) {
            tvSighInResult.setText("");
            tvSighInResult.setVisibility(View.GONE);
        }

    }

    private void openPortokasseWebSite() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portokasse.deutschepost.de/portokasse/#/")));
    }

    /**
     * Removing the callbacks means a request that finishes while paused does not update this
     * screen; onResume catches that case by checking the button state.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!AppConfig.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }
        DPostManager.getInstance().setOnPostExecute(null);
        DPostManager.getInstance().setOnPreExecute(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the post-callback again so a request still running when this screen returns
        // rebuilds the view once it finishes; one that finished while paused rebuilds it now.
        DPostManager.onPostExecute onPostExecute = new DPostManager.onPostExecute() {
            @Override
            public void onEvent() {
                if (DPostManager.getInstance().getIsSignedIn()) {
                    setupLinkedView();
                } else {
                    setupUnlinkedView();
                }
            }
        };
        DPostManager.getInstance().setOnPostExecute(onPostExecute);
        // Only the login pre-callback disables btnOk. A disabled button together with a manager
        // that is no longer authenticating means a login finished while the screen was paused, so
        // the view is rebuilt here.
        if (!btnOk.isEnabled() && !DPostManager.getInstance().isAuthentificating()) {
            onPostExecute.onEvent();
        }
    }

    /**
     * Form state: the manager's error message is shown in red above the re-enabled login and
     * password inputs, and the wallet block is hidden.
     */
    private void setupUnlinkedView() {
        String selectedMessage;
        selectedMessage = DPostManager.getInstance().getErrorMessage();

        btnOk.setText(getResources().getString(R.string.pi_dpost_login_title));
        btnOk.setEnabled(true);
        tvWalletBalance.setText("");
        tvSighInResult.setTextColor(Color.RED);
        walletControl.setVisibility(View.GONE);
        tilPassword.setEnabled(true);
        tilPassword.setVisibility(View.VISIBLE);
        tilLogin.setEnabled(true);
        tilLogin.setVisibility(View.VISIBLE);
        tvSighInResult.setText(selectedMessage);

        tvSighInResult.setVisibility(View.VISIBLE);
        tvDpostLoginMessage.setVisibility(View.GONE);
        tvDpostLoginName.setVisibility(View.GONE);

        taTopText.setVisibility(View.VISIBLE);
        taBottomText.setVisibility(View.VISIBLE);
    }

    /**
     * Linked state: the login and password inputs are hidden, the wallet balance comes formatted
     * from the manager, and the login name fills both the name label and the result line, in
     * black.
     */
    private void setupLinkedView() {
        String selectedMessage;

        selectedMessage = DPostManager.getInstance().getLogin();

        btnOk.setText(getResources().getString(R.string.pi_unlink_to_dpost));
        btnOk.setEnabled(true);
        taTopText.setVisibility(View.GONE);
        taBottomText.setVisibility(View.GONE);
        tvSighInResult.setTextColor(Color.BLACK);
        walletControl.setVisibility(View.VISIBLE);
        tvWalletBalance.setText(DPostManager.getInstance().getBalanceFormatted());
        tilPassword.setVisibility(View.GONE);
        tilLogin.setVisibility(View.GONE);
        tvDpostLoginMessage.setVisibility(View.VISIBLE);
        tvDpostLoginName.setVisibility(View.VISIBLE);
        tvDpostLoginName.setText(DPostManager.getInstance().getLogin());

        tvSighInResult.setText(selectedMessage);
        tvSighInResult.setVisibility(View.VISIBLE);
    }

    private void unlogin() {
        // The pre-callback is empty, so unlike login, sign-out disables no inputs while it runs.
        DPostManager.getInstance().setOnPreExecute(new DPostManager.onPreExecute() {
            @Override
            public void onEvent() {
            }
        });

        DPostManager.getInstance().setOnPostExecute(new DPostManager.onPostExecute() {
            @Override
            public void onEvent() {
                if (DPostManager.getInstance().getIsSignedIn()) {
                    setupLinkedView();
                } else {
                    setupUnlinkedView();
                }
            }
        });

        DPostManager.getInstance().unlogin();
    }

    private void login() {
        // The credentials are read before the callbacks are set, so the values sent are the ones
        // on screen at the time of the click.
        String login = etDPostLogin.getText().toString();
        String password = etDPostPassword.getText().toString();

        // While the request runs, both fields and the button are disabled; either setup method
        // turns the button back on when the post callback fires.
        DPostManager.getInstance().setOnPreExecute(new DPostManager.onPreExecute() {
            @Override
            public void onEvent() {
                etDPostPassword.setEnabled(false);
                etDPostLogin.setEnabled(false);
                btnOk.setEnabled(false);
            }
        });

        DPostManager.getInstance().setOnPostExecute(new DPostManager.onPostExecute() {
            @Override
            public void onEvent() {
                if (DPostManager.getInstance().getIsSignedIn()) {
                    setupLinkedView();
                } else {
                    setupUnlinkedView();
                }
            }
        });

        // The request starts only after both callbacks are in place, so the pre and post events
        // reach this screen.
        DPostManager.getInstance().login(login, password);
    }
}
