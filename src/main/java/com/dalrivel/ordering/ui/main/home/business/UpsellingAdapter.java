/*
 * Shows upsell products. Each row has an Add button or a plus/minus counter, and which one appears
 * depends on the product's own productCount rather than the cart. Every button carries its row
 * position. onClick tells the buttons apart by view id and passes the position with an action code
 * to UpsellingItemClickListener. The adapter never changes counts itself, so after handling an
 * action the caller has to supply the new list through update before the row redraws.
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
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ClickImageButton;

import java.util.ArrayList;
import java.util.List;

public class UpsellingAdapter extends RecyclerView.Adapter<UpsellingAdapter.ItemView> implements View.OnClickListener
{

    /**
     * These codes are the action argument, so one callback can tell Add, plus and minus apart.
     */
    public static int ACTION_ADD    = 2001;
    public static int ACTION_PLUS   = 2002;
    public static int ACTION_MINUS   = 2003;

    private List<Product> m_itemList = new ArrayList<>();

    /**
     * May be null; onClick checks it before each call, so clicks are then ignored.
     */
    private UpsellingItemClickListener m_listener;

    public UpsellingAdapter(List<Product> itemList, UpsellingItemClickListener itemClickListener) {
        m_itemList.clear();
        m_itemList.addAll(itemList);
        m_listener = itemClickListener;
    }

    @Override
    public @NonNull
    ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_upselling, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemView holder, int position) {
        Product item = m_itemList.get(position);

        // The logo is handed to ImageLoader for every row with no empty check.
        ImageLoader.getInstance().displayImage(item.logo(), holder.imgProductLogo, ImageOption.option());
        holder.lblProductName.setText(item.getName());
        holder.lblProductPrice.setText(Utils.formatPrice(item.price()));
        // A count above 0 hides Add and shows the counter, so a count of 1 displays "1"; a count
        // of 0 or less shows Add and hides the counter.
        if(item.productCount() > 0) {
            holder.btnAdd.setVisibility(View.GONE);
            holder.containerCountBtn.setVisibility(View.VISIBLE);
            holder.lblCount.setText("" + item.productCount());
        }
        else {
            holder.btnAdd.setVisibility(View.VISIBLE);
            holder.containerCountBtn.setVisibility(View.GONE);
        }
        // All three buttons get the same position tag, and onClick uses the view id to tell them
        // apart.
        holder.btnAdd.setTag(position);
        holder.btnAdd.setOnClickListener(this);
        holder.btnPlus.setTag(position);
        holder.btnPlus.setOnClickListener(this);
        holder.btnMinus.setTag(position);
        holder.btnMinus.setOnClickListener(this);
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
        // A view whose id matches none of the three buttons produces no callback; the tag must be
        // the Integer set at bind time.
        int id = v.getId();
        int position = (Integer )v.getTag();

        if(id == R.id.btn_add) {
            if(m_listener != null)
                m_listener.onClickedItem(position, ACTION_ADD);
        }
        else if(id == R.id.btn_plus) {
            if(m_listener != null)
                m_listener.onClickedItem(position, ACTION_PLUS);
        }
        else if(id == R.id.btn_minus) {
            if(m_listener != null)
                m_listener.onClickedItem(position, ACTION_MINUS);
        }
    }

    public class ItemView extends RecyclerView.ViewHolder {

        ImageView imgProductLogo;
        TextView lblProductName;
        TextView lblProductPrice;
        ClickImageButton btnAdd;
        RelativeLayout containerCountBtn;
        ClickImageButton btnPlus;
        TextView lblCount;
        ClickImageButton btnMinus;


        /**
         * Finds each child view once per inflated row, and binding then reuses these references.
         */
        public ItemView(@NonNull View itemView) {
            super(itemView);

            imgProductLogo = itemView.findViewById(R.id.img_product_logo);
            lblProductName = itemView.findViewById(R.id.lbl_product_name);
            lblProductPrice = itemView.findViewById(R.id.lbl_product_price);
            btnAdd = itemView.findViewById(R.id.btn_add);
            containerCountBtn = itemView.findViewById(R.id.container_count_btn);
            btnPlus = itemView.findViewById(R.id.btn_plus);
            lblCount = itemView.findViewById(R.id.lbl_count);
            btnMinus = itemView.findViewById(R.id.btn_minus);
        }
    }

    /**
     * Receives the row's position in the adapter's list together with ACTION_ADD, ACTION_PLUS or
     * ACTION_MINUS.
     */
    public interface UpsellingItemClickListener {
        public void onClickedItem(int position, int action);
    }
}
