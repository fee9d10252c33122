/*
 * Feeds a RecyclerView with one title row followed by one logo row per Business, so adapter
 * positions run one ahead of list indexes. The row type comes from the position alone,
 * onBindViewHolder loads each logo through the shared ImageLoader, and every row reports its raw
 * adapter position to the ItemOnClickListener. The list is a private copy that changes only
 * through update, which redraws all rows.
 */
package com.dalrivel.ordering.ui.main.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.helper.ImageOption;

import java.util.ArrayList;
import java.util.List;

public class LogoAdapter extends RecyclerView.Adapter<LogoAdapter.ItemView> implements View.OnClickListener {
    /**
     * Type of position 0, the title row; VIEW_IMAGE covers every later position.
     */
    private static int VIEW_TEXT = 1;
    private static int VIEW_IMAGE = 2;

    private List<Business> m_itemList = new ArrayList<>();
    private ItemOnClickListener m_listener;

    public LogoAdapter(List<Business> itemList, ItemOnClickListener listener) {
        m_itemList.clear();
        // Copying the elements means later changes to the caller's list show up only after update
        // is called with it.
        m_itemList.addAll(itemList);

        m_listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) return VIEW_TEXT;
        return VIEW_IMAGE;
    }

    @NonNull
    @Override
    public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if(viewType == VIEW_TEXT)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logo_title, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logo, parent, false);

        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemView holder, int position) {
        // Position 0 is the title and has no business, so position p shows item p - 1: with three
        // businesses, position 3 shows the third logo.
        if(position > 0) {
            Business business = m_itemList.get(position - 1);
            ImageLoader.getInstance().displayImage(business.logo(), holder.imgLogo, ImageOption.option());
        }

        // The tag is the adapter position, not the list index, so the listener gets 0 for the
        // title row and p for business p - 1.
        holder.itemLogo.setTag(position);
        holder.itemLogo.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // One extra row for the title: three businesses give four rows, and an empty list still
        // shows the title.
        return m_itemList.size() + 1;
    }

    public void update(List<Business> itemlist) {
        m_itemList.clear();
        m_itemList.addAll(itemlist);

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int pos = (int)v.getTag();
        m_listener.onClickItem(v, pos);
    }

    public class ItemView extends RecyclerView.ViewHolder {
        RelativeLayout itemLogo;
        ImageView imgLogo;

        public ItemView(@NonNull View itemView) {
            super(itemView);

            itemLogo = itemView.findViewById(R.id.item_logo);
            imgLogo = itemView.findViewById(R.id.img_logo);
        }
    }
}
