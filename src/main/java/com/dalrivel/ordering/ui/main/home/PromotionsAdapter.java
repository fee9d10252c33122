/*
 * Shows promotion images for a list of products and, only while the session page is HOME, adds a
 * trailing "see more" button row. getItemCount and getItemViewType both read the session page, so
 * the extra row and its type are decided by the same check. Taps on an image or the button pass
 * the position to ItemOnClickListener. The product list is a private copy replaced only by update.
 */
package com.dalrivel.ordering.ui.main.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.widget.ClickButton;
import com.dalrivel.ordering.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class PromotionsAdapter extends RecyclerView.Adapter<PromotionsAdapter.ItemView> implements View.OnClickListener {
    private static int PRODUCT = 1;
    private static int BUTTON = 2;

    private List<Product> m_itemList = new ArrayList<>();
    private ItemOnClickListener m_listener;

    public PromotionsAdapter(List<Product> itemList, ItemOnClickListener listener) {
        m_itemList.clear();
        m_itemList.addAll(itemList);

        m_listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // On HOME the row at index equal to the list size is the button; on any other page every
        // position is a product.
        if(Session.getInstance().page() == Consts.Page.HOME) {
            if (position == m_itemList.size()) return BUTTON;
        }
        return PRODUCT;
    }

    @NonNull
    @Override
    public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if(viewType == BUTTON)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_button_see_more, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotion, parent, false);

        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PromotionsAdapter.ItemView holder, int position) {
        if(position < m_itemList.size()) {
            Product product = m_itemList.get(position);
            // With an empty logo no load is started, so the view keeps whatever image it held
            // before.
            if(!product.logo().equals(""))
                ImageLoader.getInstance().displayImage(product.logo(), holder.itemPromotion, ImageOption.option());

            // The tag is the list index, which matches the adapter position since products start
            // at position 0.
            holder.itemPromotion.setTag(position);
            holder.itemPromotion.setOnClickListener(this);
        } else {
            // The button's tag equals the list size, e.g. 5 with five products, so it is told
            // apart from any product index.
            holder.btnSeeMore.setTag(position);
            holder.btnSeeMore.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        // Three products give four rows on HOME and three on any other page.
        if(Session.getInstance().page() == Consts.Page.HOME)
            return m_itemList.size() + 1;
        else
            return m_itemList.size();
    }

    public void update(List<Product> itemList) {
        m_itemList.clear();
        m_itemList.addAll(itemList);

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int pos = (int)v.getTag();
        m_listener.onClickItem(v, pos);
    }

    class ItemView extends RecyclerView.ViewHolder {
        // Promotion
        RoundedImageView itemPromotion;

        // See More
        ClickButton btnSeeMore;

        ItemView(@NonNull View itemView) {
            super(itemView);

            itemPromotion = itemView.findViewById(R.id.item_promotion);
            btnSeeMore = itemView.findViewById(R.id.btn_see_more);
        }
    }
}
