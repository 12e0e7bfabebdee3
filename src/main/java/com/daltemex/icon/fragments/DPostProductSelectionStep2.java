/*
 * Second step of product selection: lists sub-products, downloads a preview image for the chosen
 * one and passes the cropped result to step 3 through its static selectedImage field. Clicking a
 * sub-product or toggling the Maxibrief check calls DPostManager.getProductPreview. The manager
 * then fires the onPostExecute callback, which reads pathToImage and starts AsyncGetPreviewImage.
 * That task decodes, crops and sizes the bitmap for the selected item, and enables the buy button
 * only if the stamp fits the current label. Showing the page again resets it to the zero-state
 * image with buy disabled.
 */
package com.daltemex.icon.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.DPost.DPostSalesProductItem;
import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcDPostProductSelection;
import com.daltemex.icon.adapters.AdtDPostProducts;
import com.daltemex.icon.gdata.GBaseManager;
import com.daltemex.icon.util.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DPostProductSelectionStep2 extends DPostProductSelectionBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fr_dpost_prod_selection_step2, container, false);

        initControls(view);

        tvWarning = view.findViewById(R.id.tvWarning);

        chkMaxibrief = view.findViewById(R.id.chkMaxibrief);

        rvDPostSubproducts = view.findViewById(R.id.rvDPostSubproducts);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvDPostSubproducts.setLayoutManager(mLayoutManager);

        imgProductPreview = view.findViewById(R.id.imgProductPreview);

        btnGoToBuy = view.findViewById(R.id.btnGotoBuyScreen);
        btnGoToBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AcDPostProductSelection) getActivity()).showNext();
            }
        });
        // Buy starts disabled and is enabled only by a successful preview that fits the label.
        setupNextButtonEnabled(false);
        setupWalletBalance();
        setupMaxibriefCheckVisibility();
        return view;
    }

    private void setupMaxibriefCheckVisibility() {
        if (chkMaxibrief != null) {
            // The check shows only when DPostManager asks for it, and its state is stored in the
            // manager.
            chkMaxibrief.setVisibility(DPostManager.getInstance().getShowMaximbriefCheck() ? View.VISIBLE : View.GONE);
            chkMaxibrief.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    DPostManager.getInstance().setUseMaximbrief(isChecked);
                    // The preview is fetched again only when a sub-product is selected: the sales
                    // item is updated first when the check applies, then its preview is requested
                    // anew.
                    if (AdtDPostProducts.selectedIndex > -1) {

                        if (DPostManager.getInstance().getShowMaximbriefCheck()) {
                            DPostSalesProductItem item = DPostManager.getInstance().getSelectedSalesItem();
                            DPostManager.getInstance().updateSalesItemIfNeeded(item);
                        }

                        String selectedProdId = DPostManager.getInstance().getSelectedSalesItem().getId();
                        DPostManager.getInstance().getProductPreview(selectedProdId);
                    }
                }
            });
        }
    }

    private void setupNextButtonEnabled(boolean enabled) {

        // Disabling also turns off clicks and dims the button to half opacity.
        btnGoToBuy.setEnabled(enabled);
        if (enabled) {
            btnGoToBuy.setAlpha(1.0f);
            btnGoToBuy.setClickable(true);
        } else {
            btnGoToBuy.setAlpha(0.5f);
            btnGoToBuy.setClickable(false);
        }
    }

    private ImageView imgProductPreview;
    RecyclerView rvDPostSubproducts;
    TextView tvWarning;
    CheckBox chkMaxibrief;
    Button btnGoToBuy;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            setupWalletBalance();
            AcDPostProductSelection activity = (AcDPostProductSelection) getActivity();
            if (activity != null)
                activity.enableDrawerSwipe(false);


            // Clears the image passed to step 3 so it never receives a stamp from an earlier
            // visit; the preview and the button go back to the zero state.
            DPostProductSelectionStep3.selectedImage = null;
            imgProductPreview.setImageResource(R.drawable.dpost_zero_state);
            setupNextButtonEnabled(false);
            setupDPostCallbacks();

            // A new adapter is built on every show from the manager's current sub-products, and a
            // click only requests that item's preview.
            AdtDPostProducts adapter = new AdtDPostProducts();
            adapter.setOnProductClick(new AdtDPostProducts.OnProductItemClick() {
                @Override
                public void onClick(String wsId) {
                    DPostManager.getInstance().getProductPreview(wsId);
                }
            });
            adapter.initAdapter(DPostManager.getInstance().getSubProductItems(), false);
            rvDPostSubproducts.setAdapter(adapter);


            setupMaxibriefCheckVisibility();

        } else {
            // Hiding the page hides the fit warning and detaches both manager callbacks, so loads
            // started elsewhere do not update this page.
            if (tvWarning != null)
                tvWarning.setVisibility(View.INVISIBLE);
            DPostManager.getInstance().setOnPostExecute(null);
            DPostManager.getInstance().setOnPreExecute(null);
        }
    }

    private void setupDPostCallbacks() {
        // An empty pre-execute listener replaces whatever another page had set.
        DPostManager.getInstance().setOnPreExecute(new DPostManager.onPreExecute() {
            @Override
            public void onEvent() {
            }
        });
        DPostManager.getInstance().setOnPostExecute(new DPostManager.onPostExecute() {
            @Override
            public void onEvent() {
                try {

                    // A null path leaves everything as it is; an empty path resets to the zero
                    // state with buy disabled and no image for step 3.
                    if (DPostManager.getInstance().pathToImage != null) {

                        if (DPostManager.getInstance().pathToImage.isEmpty()) {
                            setupNextButtonEnabled(false);
                            imgProductPreview.setImageResource(R.drawable.dpost_zero_state);
                            DPostProductSelectionStep3.selectedImage = null;
                            return;
                        }
                        // A malformed path throws MalformedURLException, an IOException, which the
                        // catch below prints, leaving the page unchanged.
                        newurl = new URL(DPostManager.getInstance().pathToImage);
                    } else return;
                    new AsyncGetPreviewImage().execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * URL of the latest preview result, set on the UI thread before the task starts and read by
     * its background thread.
     */
    URL newurl;

    private class AsyncGetPreviewImage extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared first, so a failed download leaves null and onPostExecute falls back to the
            // zero state with no stamp for step 3 and buy disabled.
            stampBitmap = null;
        }


        protected Void doInBackground(Void... params) {
            try {
                // Runs off the UI thread; any failure leaves stampBitmap null, which onPostExecute
                // handles.
                InputStream in = newurl.openConnection().getInputStream();
                try {
                    stampBitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (stampBitmap == null) {
                setupNextButtonEnabled(false);
                imgProductPreview.setImageResource(R.drawable.dpost_zero_state);
                DPostProductSelectionStep3.selectedImage = null;
                return;
            }

            // Cropping and the result size both use the ID of the selected sales item at the
            // moment the download finishes.
            Bitmap croped = Utility.getCropedImage(stampBitmap, getContext(), DPostManager.getInstance().getSelectedSalesItem().getId());


            Point size = Utility.getResultImageSize(DPostManager.getInstance().getSelectedSalesItem().getId());

            // The cropped preview is always shown, but only a stamp that fits the label goes to
            // step 3 and enables buy; otherwise the warning appears.
            if (isStampFitLabel(size)) {
                setupNextButtonEnabled(true);
                DPostProductSelectionStep3.selectedImage = croped;
                tvWarning.setVisibility(View.INVISIBLE);
            } else {
                setupNextButtonEnabled(false);
                DPostProductSelectionStep3.selectedImage = null;
                tvWarning.setVisibility(View.VISIBLE);
            }

            imgProductPreview.setImageBitmap(croped);

        }


    }


    Bitmap stampBitmap;

    private boolean isStampFitLabel(Point size) {

        // Delegates the fit check to the current GBaseManager, passing null as the second
        // argument.
        return GBaseManager.currentManager.isInternetarkeFitOnLabel(size, null);
    }
}
