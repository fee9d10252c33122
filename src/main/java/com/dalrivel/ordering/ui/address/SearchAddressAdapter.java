/*
 * Shows address search results in a RecyclerView and reports which row was tapped. Each row
 * inflates item_place, shows the address and sub-address text, and stores its position as the row
 * view's tag. The adapter is itself the click listener and passes that position to the
 * ItemOnClickListener given at construction. update replaces the list contents and redraws every
 * row.
 */
package com.dalrivel.ordering.ui.address;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.models.AddressInfo;

import java.util.List;

public class SearchAddressAdapter extends RecyclerView.Adapter<SearchAddressAdapter.ItemView> implements View.OnClickListener {

    private ItemOnClickListener m_listener;
    private List<AddressInfo> m_itemList;

    /**
     * The list is kept by reference, not copied; update later clears and refills this same list
     * object.
     */
    public SearchAddressAdapter(List<AddressInfo> itemList, ItemOnClickListener listener){
        m_itemList = itemList;
        m_listener = listener;
    }

    @NonNull
    @Override
    public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemView holder, int position) {
        AddressInfo place = m_itemList.get(position);
        // The tag is rewritten on every bind because recycled holders move between positions;
        // onClick reads it back as the row index.
        holder.itemAddress.setTag(position);
        holder.itemAddress.setOnClickListener(this);

        holder.lblAddress.setText(place.address());
        holder.lblSubAddress.setText(place.subAddress());
    }

    @Override
    public int getItemCount() {
        return m_itemList.size();
    }

    public void update(List<AddressInfo> itemList) {
        // The clear is skipped when the same list is passed in, because clearing it would also
        // empty the source before addAll and leave zero rows.
        if (m_itemList != itemList) {
            m_itemList.clear();
            m_itemList.addAll(itemList);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int pos = (int)view.getTag();
        m_listener.onClickItem(view, pos);
    }

    public class ItemView extends RecyclerView.ViewHolder{

        RelativeLayout itemAddress;
        TextView lblAddress;
        TextView lblSubAddress;

        public ItemView(@NonNull View itemView) {
            super(itemView);
            itemAddress = itemView.findViewById(R.id.item_address);
            lblAddress = itemView.findViewById(R.id.lbl_address);
            lblSubAddress = itemView.findViewById(R.id.lbl_sub_address);
        }
    }
}
