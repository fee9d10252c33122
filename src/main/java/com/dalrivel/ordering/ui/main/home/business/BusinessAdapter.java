/*
 * Shows a list of products as RecyclerView rows that all use one layout. The adapter keeps its own
 * copy of the product list, and update replaces that copy and redraws every row. Each bound row
 * shows the name, the description, the formatted price, a logo loaded through ImageLoader or a
 * placeholder, and a badge with the number of that product in the session cart. A tap on a row
 * reaches the adapter's onClick, which reads the row's position from the view tag and hands it to
 * the listener given at construction.
 */
package com.dalrivel.ordering.ui.main.home.business;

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
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BusinessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Filled by copying the caller's elements, so later changes to the caller's list show only
     * after update is called.
     */
    private List<Product> m_itemList = new ArrayList<>();

    private ItemOnClickListener m_listener;


    public BusinessAdapter(List<Product> itemList, ItemOnClickListener listener) {
        m_itemList.clear();
        m_itemList.addAll(itemList);

        m_listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports type 0, so onCreateViewHolder ignores viewType and the cast to
        // ItemView in onBindViewHolder always holds.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Product product = m_itemList.get(position);
        ItemView itemView = (ItemView) holder;

        itemView.lblName.setText(product.getName());
        itemView.lblDescription.setText(product.description());
        itemView.lblPrice.setText(Utils.formatPrice(product.price()));

        // A logo is used only when it is non-null and non-empty.
        if (product.logo() != null && !product.logo().equals("")) {
            ImageLoader.getInstance().displayImage(product.logo(), itemView.imgLogo, ImageOption.option());
        }
        else {
            // A recycled row drops the previous product's picture and any load still on its way.
            ImageLoader.getInstance().cancelDisplayTask(itemView.imgLogo);
            itemView.imgLogo.setImageDrawable(null);
            itemView.imgLogo.setBackgroundResource(R.drawable.img_empty);
        }

        // The position is kept as a tag on the row at bind time, and onClick reads it back; each
        // notifyDataSetChanged rebinds the rows, which refreshes these tags.
        itemView.itemProduct.setTag(position);
        itemView.itemProduct.setOnClickListener(this);

        // Looks the product up in the session cart by getId; a count of 0 hides the badge, and a
        // count of 3 shows "3". The badge is set in both cases because a recycled row may still
        // show the last product's count.
        int counts = Session.getInstance().cart().productCountById(product.getId());
        if (counts == 0)
            itemView.lblPCount.setVisibility(View.GONE);
        else {
            itemView.lblPCount.setVisibility(View.VISIBLE);
            itemView.lblPCount.setText("" + counts);
        }

    }

    @Override
    public int getItemCount() {
        return m_itemList.size();
    }

    public void update(List<Product> itemList) {
        m_itemList.clear();
        m_itemList.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer tag stored at bind time; the listener is called without a null
        // check, so a listener must be supplied.
        int position = (Integer) v.getTag();
        m_listener.onClickItem(v, position);
    }

    /**
     * Item Viewholder Class
     */
    public class ItemView extends RecyclerView.ViewHolder {

        RelativeLayout itemProduct;
        TextView lblName;
        TextView lblDescription;
        TextView lblPrice;
        ImageView imgLogo;
        TextView lblPCount;


        /**
         * Each child view is looked up once per inflated row, so binding does not search the view
         * tree again.
         */
        public ItemView(@NonNull View itemView) {
            super(itemView);

            itemProduct = itemView.findViewById(R.id.item_product);
            lblName = itemView.findViewById(R.id.lbl_name);
            lblDescription = itemView.findViewById(R.id.lbl_description);
            lblPrice = itemView.findViewById(R.id.lbl_price);
            imgLogo = itemView.findViewById(R.id.img_logo);
            lblPCount = itemView.findViewById(R.id.lbl_p_count);
        }
    }
}
