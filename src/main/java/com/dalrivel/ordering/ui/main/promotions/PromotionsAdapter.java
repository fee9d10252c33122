/*
 * Lists businesses, and each row shows the business name above a nested PromotionItemAdapter with
 * that business's promotion products. Each ItemPromotion holder records the business position it
 * was last bound to. A tap inside the nested list therefore reaches the PromotionClickListener as
 * a pair of business position and product position. update replaces the adapter's copy of the
 * businesses and redraws every row.
 */
package com.dalrivel.ordering.ui.main.promotions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.listener.PromotionClickListener;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Product;

import java.util.ArrayList;
import java.util.List;

public class PromotionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Business> m_businessList = new ArrayList<>();

    private PromotionClickListener m_listener;
    public PromotionsAdapter(List<Business> businessList, PromotionClickListener listener) {
        m_businessList.clear();
        m_businessList.addAll(businessList);
        m_listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotions, parent,false);
        return new ItemPromotion(v, m_listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        Business business = m_businessList.get(pos);
        ItemPromotion itemPromotion = (ItemPromotion) viewHolder;

        itemPromotion.lblBusinessName.setText(business.getName());
        itemPromotion.updatePromotions(business);
        // The business position is stored on every bind because holders are reused for different
        // businesses; a stale value would make nested taps report the wrong business.
        itemPromotion.businessPos = pos;
    }

    @Override
    public int getItemCount() { return m_businessList.size();}


    public class ItemPromotion extends RecyclerView.ViewHolder implements ItemOnClickListener {

        TextView lblBusinessName;
        RecyclerView promotionListView;
        /**
         * Starts empty, so the nested adapter is created with no items. It is replaced with the
         * business's promotion list on each bind.
         */
        private List<Product> m_promotionList = new ArrayList<>();
        PromotionItemAdapter m_adapter;

        PromotionClickListener m_listener;
        int businessPos;

        public ItemPromotion(View v, PromotionClickListener listener) {
            super(v);

            m_listener = listener;

            lblBusinessName = v.findViewById(R.id.lbl_business_name);
            promotionListView = v.findViewById(R.id.promotion_list_view);

            // Each holder creates one nested adapter and acts as its click listener, turning a
            // product position into a business and product pair.
            m_adapter = new PromotionItemAdapter(m_promotionList, this);
            promotionListView.setAdapter(m_adapter);
        }

        @Override
        public void onClickItem(View view, int position) {
            // Taps are dropped when no PromotionClickListener was supplied.
            if (m_listener != null)
                m_listener.onClickedItem(businessPos, position);
        }

        public void updatePromotions(Business business) {
            // The nested adapter copies the list into its own storage, so this field only keeps a
            // reference to the business's list.
            m_promotionList = business.promotionList();
            m_adapter.update(m_promotionList);
        }
    }

    public void update(List<Business> businessList) {
        m_businessList.clear();
        m_businessList.addAll(businessList);
        notifyDataSetChanged();
    }

}
