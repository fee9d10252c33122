/*
 * Lists mixed search results as rows with a logo, a name and an optional section title above the
 * row. Each Item's type decides the title: CATEGORY shows the categories label, BUSINESS shows the
 * businesses label, and any other type hides it, so only rows that start a section carry one.
 * Closed items use the hint colour instead of the text colour. The adapter copies the given list,
 * and taps go through onClick to the listener with the row position kept in the row's tag.
 */
package com.dalrivel.ordering.ui.main.search.option_b;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.App;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.models.Item;
import com.dalrivel.ordering.helper.ImageOption;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ItemView> implements View.OnClickListener {

    private ItemOnClickListener m_listener;
    private List<Item> m_itemList = new ArrayList<>();

    public SearchAdapter(List<Item> itemList, ItemOnClickListener listener) {
        m_itemList.clear();
        m_itemList.addAll(itemList);
        m_listener = listener;
    }

    @NonNull
    @Override
    public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_row, parent, false);
        return new ItemView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemView holder, int position) {
        Item item = m_itemList.get(position);

        holder.lblName.setText(item.getName());
        ImageLoader.getInstance().displayImage(item.logo(), holder.imgLogo, ImageOption.option());

        // Rows are recycled, so both branches set a colour; otherwise a reused row would keep the
        // colour of the item it last showed.
        if (item.isOpen()) {
            holder.lblName.setTextColor(ContextCompat.getColor(App.context(), R.color.text));
        } else {
            holder.lblName.setTextColor(ContextCompat.getColor(App.context(), R.color.hint));
        }

        // Every branch sets the title visibility for the same recycling reason; without the else,
        // a section title from an earlier row could reappear on an ordinary row.
        if (item.type() == Item.CATEGORY) {
            holder.lblTitle.setVisibility(View.VISIBLE);
            holder.lblTitle.setText(R.string.lbl_categories);
        } else if (item.type() == Item.BUSINESS) {
            holder.lblTitle.setVisibility(View.VISIBLE);
            holder.lblTitle.setText(R.string.lbl_businesses);
        } else {
            holder.lblTitle.setVisibility(View.GONE);
        }

        holder.itemRow.setTag(position);
        holder.itemRow.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return m_itemList.size();
    }

    /**
     * Replaces the copy with the new contents and redraws every row, which also refreshes the
     * position tags that onClick reads.
     */
    public void update(List<Item> itemList) {
        m_itemList.clear();
        m_itemList.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int position = (int)v.getTag();
        m_listener.onClickItem(v, position);
    }

    public class ItemView extends RecyclerView.ViewHolder {

        RelativeLayout itemRow;
        TextView lblTitle;
        ImageView imgLogo;
        TextView lblName;

        public ItemView(@NonNull View itemView) {
            super(itemView);

            itemRow = itemView.findViewById(R.id.item_row);
            lblTitle = itemView.findViewById(R.id.lbl_title);
            imgLogo = itemView.findViewById(R.id.img_logo);
            lblName = itemView.findViewById(R.id.lbl_name);
        }
    }
}
