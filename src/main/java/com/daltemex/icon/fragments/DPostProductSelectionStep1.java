/*
 * First step of product selection: lists national and international products in two RecyclerViews
 * inside a ViewSwitcher, toggled by a segment control. onResume asks DPostManager for the product
 * list. While the page is visible, an onPostExecute callback fills both adapters once loading has
 * ended. Picking a product stores its ID in DPostManager and moves the host activity to the next
 * page. setMenuVisibility installs the callback when the page is shown and clears the manager's
 * callbacks when it is hidden.
 */
package com.daltemex.icon.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ViewSwitcher;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcDPostProductSelection;
import com.daltemex.icon.adapters.AdtDPostProducts;
import com.daltemex.icon.uicontrollers.SegmentControlDPost;

public class DPostProductSelectionStep1 extends DPostProductSelectionBase {

    ViewSwitcher vsMain;
    RecyclerView rvNationalProducts;
    RecyclerView rvInternationalProducts;
    ProgressBar pbLoadSalesProducts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fr_dpost_prod_selection_step1, container, false);

        initControls(view);

        vsMain = view.findViewById(R.id.vsMain);
        pbLoadSalesProducts = view.findViewById(R.id.pbLoadSalesProducts);
        // The spinner stays visible until fillAdapters has built both lists.
        pbLoadSalesProducts.setVisibility(View.VISIBLE);

        setupWalletBalance();


        SegmentControlDPost segmentControl = view.findViewById(R.id.rgSelection);
        segmentControl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A ViewSwitcher holds two children, so showPrevious and showNext each flip to the
                // other child.
                switch (checkedId) {
                    case R.id.btnNational:
                        vsMain.showPrevious();
                        break;
                    case R.id.btnInternational:
                        vsMain.showNext();
                        break;
                }
            }
        });

        rvNationalProducts = view.findViewById(R.id.rvNationalProducts);
        rvNationalProducts.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvNationalProducts.setLayoutManager(mLayoutManager);

        rvInternationalProducts = view.findViewById(R.id.rvInternationalProducts);
        rvInternationalProducts.setHasFixedSize(true);
        LinearLayoutManager intLayoutManager = new LinearLayoutManager(getActivity());
        rvInternationalProducts.setLayoutManager(intLayoutManager);

        AcDPostProductSelection activity = (AcDPostProductSelection) getActivity();
        if (activity != null)
            activity.enableDrawerSwipe(false);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading starts on every resume, but results reach fillAdapters only through the callback
        // set in setupDPostCallbacks.
        DPostManager.getInstance().getProductList();
    }

    private void setupDPostCallbacks() {
        // Replaces the manager's onPostExecute listener with one that fills this page's lists.
        DPostManager.getInstance().setOnPostExecute(new DPostManager.onPostExecute() {
            @Override
            public void onEvent() {
                fillAdapters();
            }
        });
    }

    private void fillAdapters() {

        // Runs both from the load callback and when the page is shown; while a load is in progress
        // it returns early, leaving the spinner up until the next onPostExecute call.
        if (DPostManager.getInstance().getIsLoadingProductList())
            return;

        AdtDPostProducts adapterNational = new AdtDPostProducts();
        adapterNational.setOnProductClick(new AdtDPostProducts.OnProductItemClick() {
            @Override
            public void onClick(String wsId) {
                // Both adapters store the clicked ID in DPostManager before asking the activity
                // for the next page.
                DPostManager.getInstance().setSelectedProdWSID(wsId);
                ((AcDPostProductSelection) getActivity()).showNext();


            }
        });
        adapterNational.initAdapter(DPostManager.getInstance().getNationalProductItems(), true);

        AdtDPostProducts adapterInternational = new AdtDPostProducts();
        adapterInternational.setOnProductClick(new AdtDPostProducts.OnProductItemClick() {
            @Override
            public void onClick(String wsId) {
                DPostManager.getInstance().setSelectedProdWSID(wsId);
                ((AcDPostProductSelection) getActivity()).showNext();

            }
        });
        adapterInternational.initAdapter(DPostManager.getInstance().getInternationalProductItems(), true);
        rvNationalProducts.setAdapter(adapterNational);
        rvInternationalProducts.setAdapter(adapterInternational);

        pbLoadSalesProducts.setVisibility(View.GONE);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            AcDPostProductSelection activity = (AcDPostProductSelection) getActivity();
            if (activity != null)
                activity.enableDrawerSwipe(false);


            // Resets the static selection index that all AdtDPostProducts instances share; step 2
            // treats values above -1 as a chosen sub-product, so returning here drops that choice.
            AdtDPostProducts.selectedIndex = -1;
            setupWalletBalance();
            // The lists are built only once, and only if the views exist, since this can be called
            // before onCreateView.
            if (rvInternationalProducts != null &&
                    rvInternationalProducts.getAdapter() == null)
                fillAdapters();

            setupDPostCallbacks();
        } else {
            // Clearing both callbacks when hidden keeps this page from reacting to loads the
            // manager runs for other pages.
            DPostManager.getInstance().setOnPostExecute(null);
            DPostManager.getInstance().setOnPreExecute(null);
        }
    }

}
