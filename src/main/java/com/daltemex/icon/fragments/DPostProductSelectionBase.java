/*
 * Base for the product selection steps: initControls must run on the inflated view before
 * setupWalletBalance, which shows the DPostManager balance and is skipped if the view was not
 * found.
 */
package com.daltemex.icon.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;

public class DPostProductSelectionBase extends Fragment {

    private TextView tvWalletBalance;

    protected void initControls(View view) {
        tvWalletBalance = view.findViewById(R.id.tvWalletBalance);
    }


    protected void setupWalletBalance() {
        if (tvWalletBalance != null)
            tvWalletBalance.setText(DPostManager.getInstance().getBalanceFormatted());
    }
}
