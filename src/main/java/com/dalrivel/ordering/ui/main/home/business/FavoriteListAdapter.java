/*
 * Shows products as RecyclerView rows built from the favorite layout, each with its name,
 * formatted price, logo or placeholder, and a cart-count badge. The adapter keeps its own copy of
 * the list, and update replaces it and redraws. A flag fixed at construction decides which product
 * identifier is used to look up the count in the session cart. A tap on a row passes its tagged
 * position to the listener.
 */
package com.dalrivel.ordering.ui.main.home.business;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.models.Cart;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private List<Product> m_itemList = new ArrayList<>();

    private ItemOnClickListener m_listener;

    /**
     * When true, the cart count is looked up by productId() instead of getId().
     */
    private boolean m_isFavorite = false;

    public FavoriteListAdapter(List<Product> itemList, ItemOnClickListener listener, boolean isFavorite) {
        m_itemList.clear();
        m_itemList.addAll(itemList);

        m_listener = listener;
        m_isFavorite = isFavorite;
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so the cast to ItemView in onBindViewHolder always holds.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Product product = m_itemList.get(position);

        ItemView itemView = (ItemView) holder;

        itemView.lblName.setText(product.getName());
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

        // Counts by getId first. In favorite mode that result is dropped and replaced by a lookup
        // on productId.
        Cart cart = Session.getInstance().cart();
                int counts = cart.productCountById(product.getId());
        if (m_isFavorite){
            counts = cart.productCountById(product.productId());
        }

        // A count of 0 hides the badge and a count of 2 shows "2"; the badge is set either way
        // because recycled rows keep their last state.
        if (counts == 0)
            itemView.lblPCount.setVisibility(View.GONE);
        else {
            itemView.lblPCount.setVisibility(View.VISIBLE);
            itemView.lblPCount.setText("" + counts);
        }

        // The row stores its position so that onClick can report which product was tapped.
        itemView.itemProduct.setTag(position);
        itemView.itemProduct.setOnClickListener(this);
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
        // Unboxes the position tag set in onBindViewHolder; the listener is called without a null
        // check.
        int position = (Integer) v.getTag();
        m_listener.onClickItem(v, position);
    }

    /**
     * Item Viewholder Class
     */
    public class ItemView extends RecyclerView.ViewHolder {

        LinearLayout itemProduct;
        ImageView imgLogo;
        TextView lblPCount;
        TextView lblName;
        TextView lblPrice;


        /**
         * Child views are found once per inflated row and reused on each bind.
         */
        public ItemView(@NonNull View itemView) {
            super(itemView);

            itemProduct = itemView.findViewById(R.id.item_product);
            imgLogo = itemView.findViewById(R.id.img_logo);
            lblPCount = itemView.findViewById(R.id.lbl_p_count);
            lblName = itemView.findViewById(R.id.lbl_name);
            lblPrice = itemView.findViewById(R.id.lbl_price);
        }
    }
}
