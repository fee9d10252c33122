/*
 * Shows one image per promotion product and reports taps by adapter position. The adapter keeps
 * its own list, filled by the constructor and replaced by update, which also rebinds everything.
 * Each bound image is tagged with its position so the single onClick handler can pass that
 * position to the ItemOnClickListener.
 */
package com.dalrivel.ordering.ui.main.promotions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class PromotionItemAdapter extends RecyclerView.Adapter<PromotionItemAdapter.ItemView> implements View.OnClickListener {

    /**
     * addAll copies the element references into this list, so later changes to the caller's list
     * are not seen until update is called.
     */
    private List<Product> m_itemList = new ArrayList<>();
    private ItemOnClickListener m_listener;

    public PromotionItemAdapter(List<Product> itemList, ItemOnClickListener listener) {
        m_itemList.clear();
        m_itemList.addAll(itemList);
        m_listener = listener;
    }

    @Override
    public ItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotion, parent, false);
        return new ItemView(v);
    }

    @Override
    public void onBindViewHolder(ItemView viewHolder, int pos) {

        // The bounds check only guards loading the image; the tag and click listener are set for
        // every bound position.
        if (pos < m_itemList.size()) {
            Product item = m_itemList.get(pos);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(item.logo(), viewHolder.itemPromotion, ImageOption.option());
        }

        // The tag is rewritten on each bind because holders are recycled across positions, and
        // onClick reads it as the item index.
        viewHolder.itemPromotion.setTag(pos);
        viewHolder.itemPromotion.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return m_itemList.size();
    }

    public class ItemView extends RecyclerView.ViewHolder {
        RoundedImageView itemPromotion;

        public ItemView(View v) {
            super(v);
            itemPromotion = v.findViewById(R.id.item_promotion);
        }
    }

    public void update(List<Product> itemList) {
        m_itemList.clear();
        m_itemList.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // m_listener is called without a null check, so the adapter needs a non-null listener from
        // its constructor.
        int position = (int)view.getTag();
        m_listener.onClickItem(view, position);
    }
}
