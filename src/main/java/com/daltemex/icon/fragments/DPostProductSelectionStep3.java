/*
 * Shows the last purchase step for a postage product: how many addresses are targeted, the total
 * price, the wallet login, legal text with tappable links and a buy button. onCreateView finds the
 * views and fills the basket figures through setupWohrenkorbView, which setMenuVisibility and
 * updateWohrenkorb call again so the page keeps current figures. The buy click registers pre- and
 * post-execute callbacks on the shared DPostManager singleton, locks the orientation and starts
 * the purchase. The pre-execute callback dims the button and the post-execute callback finishes
 * the activity. onPause clears those callbacks once a purchase has been started from here.
 */
package com.daltemex.icon.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.DPost.DPostSalesProductItem;
import com.daltemex.icon.R;
import com.daltemex.icon.activities.AcDPostProductSelection;
import com.daltemex.icon.data.addressbook.AddressBook;
import com.daltemex.icon.merge.MergeManager;

public class DPostProductSelectionStep3 extends DPostProductSelectionBase {
    private TextView
        tvAnzahlValue, /// (#):      вывод количества выбранных адресов
        tvSummeValue, /// (Summe):    вывод стоимости корзины
        tvSelectedAddressesCount; /// DPostMarketcombine: вывод количества выбранных адресов из адресной книги
    private FrameLayout flAddressesCount; /// DPostMarketcombine: элемент в правом верхнем углу кнопки выбора адреса

    private ImageView imgProductPreview;

    private Button
        btnBuy; /// (Kaufen):  кнопка покупки товара и переход к пунктк оплаты

    /**
     * Set when the buy button is pressed. onPause reads it, so the DPostManager callbacks are
     * cleared only after this fragment has installed them.
     */
    boolean isInBoughtProcess = false;


    RelativeLayout rlAddressButton;///DPostMarketcombine: кнопка перехода к выбору адреса

    /**
     * Static, so every instance shares it and it outlives recreation of the fragment.
     * setMenuVisibility only reads it and shows it in the preview when it is non-null.
     */
    static Bitmap selectedImage = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The view returned by the base call is discarded, and this fragment's own layout is used
        // instead.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fr_dpost_prod_selection_step3, container, false);
        initControls(view);

        tvAnzahlValue = (TextView) view.findViewById(R.id.tvAnzahlValue);
        tvSummeValue = (TextView) view.findViewById(R.id.tvSummeValue);

        ImageView imgAddressBook = (ImageView) view.findViewById(R.id.imgAddressBook);
        // In merge mode the basket counts merge data rows instead of address book entries, so the
        // address book entry point is hidden.
        if (DPostManager.getInstance().getIsMerge())
            imgAddressBook.setVisibility(View.GONE);

        imgAddressBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AcDPostProductSelection)getActivity()).showAddressBook();
            }
        });

        TextView tvPortokasseLogin = (TextView) view.findViewById(R.id.tvPortokasseLogin);
        // append keeps any label text the layout already holds and adds the login after it.
        tvPortokasseLogin.append(DPostManager.getInstance().getLogin());

        // Форматируем текст AGB
        TextView tvAGBLinks = (TextView) view.findViewById(R.id.tvAgbLinks);
        // Html.fromHtml turns the anchors into link spans. The movement method set next is what
        // makes those spans respond to taps.
        tvAGBLinks.setText(Html.fromHtml("●     Mit Anklicken des Kaufen-Buttons erkenne ich die <a href=\"http://docs.google.com/gview?embedded=true&url=https://www.deutschepost.de/content/dam/dpag/images/i_i/Internetmarke/AGB_INTERNETMARKE_PORTOKASSE_02.06.2014.pdf\">AGB</a> inkl. der <a href=\"https://www.deutschepost.de/de/d/dpmobil/faq-widerrufsbelehrung.html\">Widerrufsbelehrung</a> an"));
        tvAGBLinks.setMovementMethod(LinkMovementMethod.getInstance());

        // Форматируем текст "для дальнейшей информации"
        String textFAQ = "Weitere informationen sowie Antworten auf Fragen finden Sie im Internet in unseren <a href=\"https://www.deutschepost.de/de/i/internetmarke-porto-drucken/haeufige-fragen.html\">FAQ</a>";
        TextView tvTextWithFAQ = (TextView) view.findViewById(R.id.tvTextWithFAQ);
        tvTextWithFAQ.setText(Html.fromHtml(textFAQ));
        tvTextWithFAQ.setMovementMethod(LinkMovementMethod.getInstance());

        // DPostMarketcombine: элементы выбора адресов и просмотра выбранного адреса
        tvSelectedAddressesCount = (TextView) view.findViewById(R.id.tvSelectedAddressesCount);
        flAddressesCount = (FrameLayout) view.findViewById(R.id.flAddressesCount);
        rlAddressButton = (RelativeLayout) view.findViewById(R.id.rlAddressButton);

        imgProductPreview = (ImageView) view.findViewById(R.id.imgProductPreview);

        btnBuy = (Button) view.findViewById(R.id.btnBuyStamp);

        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Callbacks are installed before the purchase starts so the pre-execute event can
                // disable the button in time.
                setupDPostCallback(true);
                isInBoughtProcess = true;

                // Keeps the current orientation for the rest of the activity's life (the sensor
                // may still flip within it), so the screen cannot swap between portrait and
                // landscape while the request runs.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
                else
                {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }

                // A selected sales item is a precondition here. The amount passed is its unit
                // price from getFloatPrice.
                float amount = DPostManager.getInstance().getSelectedSalesItem().getFloatPrice();
                DPostManager.getInstance().buyInternetMarke(getContext(), amount);
            }
        });

        setupWalletBalance();
        setupWohrenkorbView();
        return view;
    }

    public void showAddressCount() /// DPostMarketcombine
    {
        int addressesCount = AddressBook.getCheckedAddressesCount();

        // In merge mode the whole address button is hidden and the badge is left alone. Otherwise
        // the badge appears only for a positive count: 3 checked addresses show "3", and 0 hides
        // the frame.
        if (DPostManager.getInstance().getIsMerge()){
            if (rlAddressButton != null)
                rlAddressButton.setVisibility(View.GONE);

            return;
        }

        if (addressesCount > 0){
            tvSelectedAddressesCount.setText("" + addressesCount);
            flAddressesCount.setVisibility(View.VISIBLE);
        } else {
            flAddressesCount.setVisibility(View.GONE);
        }
    }
    

    public void updateWohrenkorb()///DPostMarketcombine
    {
        // Public wrapper, so code outside the fragment can refresh the basket figures and the
        // badge.
        setupWohrenkorbView();
    }

    //обновление счетчика и стоимости корзины покупок
    private void setupWohrenkorbView(){
        int addressesCount;

        // setMenuVisibility can run before onCreateView has found these views, so nothing happens
        // until both are set.
        if (tvSummeValue == null || tvAnzahlValue == null)
            return;

        if (DPostManager.getInstance().getIsMerge())
            addressesCount = MergeManager.getInstance().getCheckedDataRowsCount();
        else
            addressesCount = AddressBook.getCheckedAddressesCount();

        // An empty selection still counts as one item, so the total is not zero while a product is
        // chosen. With a price of 1.45, 0 addresses give "1", and 3 addresses give "3" and a sum
        // of 4.35.
        addressesCount = (addressesCount == 0) ? 1 : addressesCount;

        //вывод количества выбранных в корзину адресов
        tvAnzahlValue.setText(String.valueOf(addressesCount));

        DPostSalesProductItem salesItem = DPostManager.getInstance().getSelectedSalesItem();

        if (salesItem == null) {
            tvSummeValue.setText("");
        }
        else {
            // String.format uses the device's default locale, so the decimal separator follows it;
            // 4.35 becomes "4,35 €" under a German locale.
            String strSum = String.format("%.2f €", salesItem.getFloatPrice() * addressesCount);
            tvSummeValue.setText(strSum);
        }

        // Refreshes the address badge too, so each basket update keeps it in step.
        showAddressCount();

    }

    /**
     * true installs both purchase callbacks on the shared manager. false removes both by setting
     * them to null.
     */
    private void setupDPostCallback(boolean mode){
        if(mode){
            //событие до выполнения запроса на покупку стикеров
            DPostManager.getInstance().setOnPreExecute(new DPostManager.onPreExecute() {
                @Override
                public void onEvent() {
                    setupBuyButtonEnabled(false);
                }
            });

            //после выполнения запроса на покупку стиеров
            DPostManager.getInstance().setOnPostExecute(new DPostManager.onPostExecute() {
                @Override
                public void onEvent() {

                    // Closes the whole selection activity once the purchase request has finished.
                    getActivity().finish();

                }
            });
        } else{
            //сброс обработчиков запроса на покупку стикеров
            DPostManager.getInstance().setOnPostExecute(null);
            DPostManager.getInstance().setOnPreExecute(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing is skipped when no purchase was started, because these callbacks were never set
        // from here in that case.
        if (isInBoughtProcess)
            setupDPostCallback(false);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Когда фрагмент активен
     * @param isVisibleToUser отрисован или нет
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);

        // Runs on every visibility change, including hiding. The null check inside makes it a
        // no-op before the views exist.
        setupWohrenkorbView();

        if (isVisibleToUser) {
            AcDPostProductSelection activity = (AcDPostProductSelection) getActivity();
            if (activity != null) {
                // Drawer swipe is turned off in merge mode and on otherwise.
                if (DPostManager.getInstance().getIsMerge())
                    activity.enableDrawerSwipe(false);
                else
                    activity.enableDrawerSwipe(true);
            }

            if (selectedImage != null && imgProductPreview != null)
                imgProductPreview.setImageBitmap(selectedImage);

        }

    }

    /**
     * Функция вкл/выкл кнопки покупки
     * @param isEnabled вкл/выкл
     */
    private void setupBuyButtonEnabled(boolean isEnabled) {
        // The disabled state is shown at half opacity, and clickable is toggled together with
        // enabled.
        btnBuy.setEnabled(isEnabled);
        if (isEnabled) {
            btnBuy.setAlpha(1f);
            btnBuy.setClickable(true);
        } else {
            btnBuy.setAlpha(0.5f);
            btnBuy.setClickable(false);
        }
    }

    /**
     * Back navigation from this step is always allowed.
     */
    public boolean canGoBack() {
        return true;
    }
};
