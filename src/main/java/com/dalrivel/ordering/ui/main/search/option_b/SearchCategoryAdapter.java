/*
 * Shows categories as cells with a logo and a name, each covered by a mask view that takes the
 * tap. The adapter holds its own copy of the list given at construction or in update. On a tap it
 * passes the mask view and the position stored in its tag to the listener, which looks that
 * position up in its own category list.
 */
package com.dalrivel.ordering.ui.main.search.option_b;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.models.Category;
import com.dalrivel.ordering.helper.ImageOption;

import java.util.ArrayList;
import java.util.List;

public class SearchCategoryAdapter extends RecyclerView.Adapter<SearchCategoryAdapter.ItemView> implements View.OnClickListener {

    private ItemOnClickListener m_listener;
    private List<Category> m_itemList = new ArrayList<>();

    public SearchCategoryAdapter(List<Category> itemList, ItemOnClickListener listener) {
        m_itemList.clear();
        m_itemList.addAll(itemList);
        m_listener = listener;
    }

    @NonNull
    @Override
    public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_category_b, parent, false);
        return new ItemView(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemView holder, int position) {
        Category item = m_itemList.get(position);

        holder.title.setText(item.getName());
        ImageLoader.getInstance().displayImage(item.logo(), holder.logo, ImageOption.option());

        // The click is bound to the mask rather than the whole item view, so the listener receives
        // the mask view; the tag keeps this row's position for the shared onClick.
        holder.btnMask.setTag(position);
        holder.btnMask.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return m_itemList.size();
    }

    /**
     * Because update clears and refills the copy, a listener that indexes a different list must
     * keep that list in the same order for positions to match.
     */
    public void update(List<Category> itemList) {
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

        ImageView logo;
        TextView title;
        View btnMask;

        public ItemView(@NonNull View itemView) {
            super(itemView);

            logo = itemView.findViewById(R.id.logo);
            title = itemView.findViewById(R.id.title);
            btnMask = itemView.findViewById(R.id.btn_mask);
        }
    }
}
