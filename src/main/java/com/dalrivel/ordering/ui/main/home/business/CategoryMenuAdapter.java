/*
 * Shows category names as a menu in which one entry is highlighted. m_selectedItem holds the
 * highlighted index. Binding that row gives it the primary color, bold text and a visible
 * underline, and stores its item view in m_selectedView. A tap on a title sets the selection,
 * tells the listener and then rebinds every row. selectItem moves the highlight from outside
 * without calling the listener.
 */
package com.dalrivel.ordering.ui.main.home.business;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.models.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryMenuAdapter extends RecyclerView.Adapter<CategoryMenuAdapter.ItemView> implements View.OnClickListener {

    /**
     * Item List that includes the members of the menu
     */
    private List<Category> m_itemList = new ArrayList<>();

    /**
     * Starts at 0, so the first category is highlighted before any tap. The value is not
     * range-checked, and an index past the list highlights nothing.
     */
    private int m_selectedItem = 0;

    private ItemOnClickListener m_listener;

    /**
     * Set only while the selected row is being bound, so it stays null until that row has been
     * bound once.
     */
    private View m_selectedView = null;

    public CategoryMenuAdapter(List<Category> itemList, ItemOnClickListener listener) {
        m_itemList.clear();
        m_itemList.addAll(itemList);

        m_listener = listener;
    }

    @Override
    public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_menu, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemView holder, int position) {
        Category category = m_itemList.get(position);
        holder.lblTitle.setText(category.getName());

        // Both branches set the color, typeface and underline, because a recycled holder keeps
        // whatever its last position gave it.
        if(position == m_selectedItem)
        {
            holder.lblTitle.setTextColor(ContextCompat.getColor(App.context(), R.color.colorPrimary));
            holder.lblTitle.setTypeface(null, Typeface.BOLD);

            holder.underLine.setVisibility(View.VISIBLE);

            m_selectedView = holder.itemView;
        }
        else
        {
            holder.lblTitle.setTextColor(ContextCompat.getColor(App.context(), R.color.text));
            holder.lblTitle.setTypeface(null, Typeface.NORMAL);

            holder.underLine.setVisibility(View.GONE);
        }

        // The tag and the listener sit on the title text rather than the whole row, so only a tap
        // on the label selects the category.
        holder.lblTitle.setTag(position);
        holder.lblTitle.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return m_itemList.size();
    }

    public void update(List<Category> itemList) {
        m_itemList.clear();
        m_itemList.addAll(itemList);
        notifyDataSetChanged();
    }

    public View selectedView() {
        return m_selectedView;
    }

    /**
     * Changes the highlight without calling the listener, then rebinds all rows so the old and new
     * entries restyle.
     */
    public void selectItem(int position) {
        m_selectedItem = position;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // The index is stored before the listener runs, but the rebind comes after it, so during
        // the callback selectedView still returns the previously highlighted row's view.
        int position = (Integer )v.getTag();
        m_selectedItem = position;
        m_listener.onClickItem(v, position);
        notifyDataSetChanged();
    }

    public class ItemView extends RecyclerView.ViewHolder {

        TextView lblTitle;
        View underLine;

        public ItemView(@NonNull View itemView) {
            super(itemView);

            lblTitle = itemView.findViewById(R.id.lbl_title);
            underLine = itemView.findViewById(R.id.under_line);
        }
    }
}
