/*
 * Shows businesses as a list of square cells, each with a header image loaded through the
 * Universal Image Loader and the business name. The adapter keeps its own copy of the list given
 * to the constructor or to update. Changes to the caller's list therefore show only after update,
 * which then rebinds every row. A tap on a cell reads the position stored in the cell's tag during
 * binding and passes the view and that position to the listener given at construction.
 */
package com.dalrivel.ordering.ui.main.search.option_a;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TopBusinessListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Own copy of the rows, filled by addAll; the caller's list object itself is never stored.
     */
    private List<Business> m_businessList = new ArrayList<>();
    private ItemOnClickListener m_listener;

    public TopBusinessListAdapter(List<Business> businessList, ItemOnClickListener listener) {
        m_businessList.clear();
        m_businessList.addAll(businessList);
        m_listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_top_business, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemView itemView = (ItemView)holder;

        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Each cell is made square at half the screen width less 20, so a screen width of 1080
        // gives 520 by 520; requestLayout makes the new size apply to a recycled view.
        lp.width = Utils.getScreenWidth() / 2 - 20;
        lp.height = Utils.getScreenWidth() / 2 - 20;
        holder.itemView.requestLayout();

        Business item = m_businessList.get(position);
        ImageLoader.getInstance().displayImage(item.hearder(), itemView.imgHeader, ImageOption.option());
        itemView.lblBusinessName.setText(item.getName());

        // The position is stored as a boxed Integer tag so the single shared onClick handler can
        // tell which row was tapped.
        itemView.itemBusiness.setTag(position);
        itemView.itemBusiness.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return m_businessList.size();
    }

    public void update(List<Business> businessList) {
        m_businessList.clear();
        m_businessList.addAll(businessList);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int position = (int)view.getTag();
        m_listener.onClickItem(view, position);
    }

    public class ItemView extends RecyclerView.ViewHolder {
        RelativeLayout itemBusiness;
        ImageView imgHeader;
        TextView lblBusinessName;

        public ItemView(@NonNull View itemView) {
            super(itemView);
            itemBusiness = itemView.findViewById(R.id.item_business);
            imgHeader = itemView.findViewById(R.id.img_logo);
            lblBusinessName = itemView.findViewById(R.id.lbl_business_name);
        }
    }
}
