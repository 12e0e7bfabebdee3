/*
 * Feeds a RecyclerView of sales products made of section rows and product rows, with each row's
 * type taken from its item's getType. initAdapter supplies the items and a mode: selecting a
 * ProdWSID, or selecting a concrete product. A tap on a type 1 row updates DPostManager's
 * selection and passes either the item's ProdWSID or its id to the click listener. In product
 * mode, the tapped row is remembered in the static selectedIndex and drawn highlighted.
 */
package com.daltemex.icon.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltemex.icon.DPost.DPostManager;
import com.daltemex.icon.DPost.DPostSalesProductItem;
import com.daltemex.icon.R;

import java.util.ArrayList;

public class AdtDPostProducts extends RecyclerView.Adapter<AdtDPostProducts.DPostProductViewHolder> {

    /**
     * Static, so the highlighted position is shared by every instance and survives replacing the
     * adapter; -1 means none.
     */
    public static int selectedIndex = -1;
    ArrayList<DPostSalesProductItem> items = new ArrayList<>();
    OnProductItemClick onProductItemClick;
    boolean isSelectingProdWSID = true;
    private Drawable backgroundDrawable;
    private int highlightColor;

    public AdtDPostProducts() {
    }

    public void setOnProductClick(OnProductItemClick onProductItemClick) {
        this.onProductItemClick = onProductItemClick;
    }

    public void initAdapter(ArrayList<DPostSalesProductItem> items, boolean isSelectingProdWSID) {
        this.isSelectingProdWSID = isSelectingProdWSID;
        this.items = items;
    }

    @Override
    public DPostProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row background and highlight colour are created once, on the first view holder, and
        // reused for every bind.
        if (backgroundDrawable == null) {
            backgroundDrawable = ContextCompat.getDrawable(parent.getContext(), R.drawable.dpost_login_background);

            try {
                highlightColor = Color.parseColor("#D9D9D9");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        View v = null;

        // View type 0 uses the section layout; every other type uses the product layout.
        if (viewType == 0)
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_dpost_sales_product_section_item, parent, false);
        else
            v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_dpost_sales_product_item, parent, false);


        final DPostProductViewHolder vh = new DPostProductViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(DPostProductViewHolder holder, final int position) {

        final DPostSalesProductItem spi = items.get(position);

        // Only type 1 rows get a click listener. In ProdWSID mode, a tap sets DPostManager's check
        // flag according to whether the id equals "122". In product mode, when that flag is on,
        // the item goes through updateSalesItemIfNeeded first. The whole list then redraws so the
        // highlight moves.
        if (spi.getType() == 1) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onProductItemClick != null) {
                        if (isSelectingProdWSID) {
                            DPostManager.getInstance().setShowMaximbriefCheck(spi.getProdWSID().equals("122"));
                        }
                        else if (DPostManager.getInstance().getShowMaximbriefCheck())
                            DPostManager.getInstance().updateSalesItemIfNeeded(spi);

                        DPostManager.getInstance().setSelectedSalesItem(spi);
                            if (!isSelectingProdWSID)
                                selectedIndex = position;
                            onProductItemClick.onClick(isSelectingProdWSID ? spi.getProdWSID() : spi.getId());
                            notifyDataSetChanged();
                    }
                }
            });
        }


        // In product mode, type 1 rows are painted highlighted or with the shared background on
        // every bind, so a recycled row never keeps a stale highlight.
        if (spi.getType() == 1 && !isSelectingProdWSID) {
            if (position == selectedIndex)
                holder.itemView.setBackgroundColor(highlightColor);
            else
                holder.itemView.setBackground(backgroundDrawable);
        }


        String title = spi.getName();
        // Hyphens become spaces, e.g. "A-B-C" shows as "A B C".
        if (title.contains("-"))
            title = title.replace("-", " ");

        holder.tvTitle.setText(title);
        // tvPrice is null when the inflated layout has no view with that id, so the price, with a
        // euro sign appended, is set only where the view exists.
        if(holder.tvPrice != null)
        holder.tvPrice.setText(spi.getFormatedPrice() + " €");

    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Returns the item's own type, which onCreateViewHolder uses to pick the layout.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnProductItemClick {
        void onClick(String item);
    }

    static class DPostProductViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle;
        TextView tvPrice;

        DPostProductViewHolder(View item) {
            super(item);
            tvPrice = item.findViewById(R.id.tvPrice);
            tvTitle = item.findViewById(R.id.txtListItemTitle);
        }
    }

}
