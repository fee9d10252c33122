/*
 * Lists orders as rows showing a business image, business name, order number and delivery date,
 * followed by one trailing "see more" button row. Both the row type and the binding branch come
 * from comparing the position with the list size. Each button stores its position as a tag, and
 * the single onClick maps the pressed view's id to an OrderInfoType before calling
 * PreorderOnClickListener. The order list is a private copy replaced only by update, which redraws
 * every row.
 */
package com.dalrivel.ordering.ui.main.home;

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
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.listener.PreorderOnClickListener;
import com.dalrivel.ordering.manager.BusinessManager;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Order;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.widget.ClickButton;

import java.util.ArrayList;
import java.util.List;

public class PreorderAdapter extends RecyclerView.Adapter<PreorderAdapter.ItemView> implements View.OnClickListener {
    private static int ORDER = 1;
    private static int BUTTON = 2;

    private List<Order> m_itemList = new ArrayList<>();

    private PreorderOnClickListener m_listener;

    public PreorderAdapter(List<Order> itemList, PreorderOnClickListener listener) {
        m_itemList.clear();
        m_itemList.addAll(itemList);

        m_listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The button sits just past the last order: with two orders, positions 0 and 1 are orders
        // and position 2 is the button; an empty list shows only the button.
        if(position == m_itemList.size()) return BUTTON;
        else return ORDER;
    }

    @NonNull
    @Override
    public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if(viewType == BUTTON)
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_button_see_more, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preorder, parent, false);

        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PreorderAdapter.ItemView holder, int position) {
        if(position < m_itemList.size()) {
            Order order = m_itemList.get(position);

            // The image comes from the business cached in BusinessManager. When that lookup
            // returns null, the row shows no image.
            Business business = BusinessManager.getInstance().businessById(order.businessId());
            if(business != null) {
                // The logo is preferred; when it is empty the image from hearder() is shown
                // instead.
                if (!business.logo().equals(""))
                    ImageLoader.getInstance().displayImage(business.logo(), holder.imgHeader, ImageOption.option());
                else
                    ImageLoader.getInstance().displayImage(business.hearder(), holder.imgHeader, ImageOption.option());
            } else {
                // Cancelling any pending load and clearing the drawable keeps a recycled holder
                // from showing, or later receiving, the image of the order it showed before.
                ImageLoader.getInstance().cancelDisplayTask(holder.imgHeader);
                holder.imgHeader.setImageDrawable(null);
            }

            // The name is read from order.business(), apart from the BusinessManager lookup that
            // decides the image.
            String businessName = order.business().getName();
            holder.lblBusinessName.setText(businessName);

            // The localized lbl_order text plus " #" and the id, so order id 42 reads as that
            // label followed by " #42".
            String orderNo = LangUtils.getInstance().getString(R.string.lbl_order) + " #" + order.getId();
            holder.lblOrderNo.setText(orderNo);

            String date = order.deliveryDate();
            holder.lblDate.setText(date);

            // Both buttons carry the list index, which equals the adapter position because order
            // rows start at position 0.
            holder.btnViewOrder.setTag(position);
            holder.btnReOrder.setTag(position);

            holder.btnViewOrder.setOnClickListener(this);
            holder.btnReOrder.setOnClickListener(this);
        } else {
            // The see-more tag is the list size, e.g. 3 with three orders, so it never matches an
            // order index.
            holder.btnSeeMore.setTag(position);
            holder.btnSeeMore.setOnClickListener(this);
        }
    }

    @Override
    public int getItemCount() {
        return m_itemList.size() + 1;
    }

    public void update(List<Order> itemList) {
        m_itemList.clear();
        m_itemList.addAll(itemList);

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int pos = (int)v.getTag();

        // Maps the pressed view's id: view order gives TICKET, reorder gives REORDER, see more
        // gives NONE; any other id triggers no callback.
        if(v.getId() == R.id.btn_view_order)
            m_listener.onClickItem(v, pos, Consts.OrderInfoType.TICKET);
        else if(v.getId() == R.id.btn_reorder)
            m_listener.onClickItem(v, pos, Consts.OrderInfoType.REORDER);
        else if(v.getId() == R.id.btn_see_more)
            m_listener.onClickItem(v, pos, Consts.OrderInfoType.NONE);
    }

    /**
     * One holder class serves both layouts; findViewById leaves null the fields whose ids the
     * inflated layout lacks, and binding touches only the fields of its own row type.
     */
    public class ItemView extends RecyclerView.ViewHolder {
        // Preorder
        LinearLayout itemPreorder;
        ImageView imgHeader;
        TextView lblBusinessName;
        TextView lblOrderNo;
        TextView lblDate;
        ClickButton btnViewOrder;
        ClickButton btnReOrder;

        // See More
        ClickButton btnSeeMore;

        public ItemView(@NonNull View itemView) {
            super(itemView);

            itemPreorder = itemView.findViewById(R.id.item_preorder);
            imgHeader = itemView.findViewById(R.id.img_header);
            lblBusinessName = itemView.findViewById(R.id.lbl_business_name);
            lblOrderNo = itemView.findViewById(R.id.lbl_order_no);
            lblDate = itemView.findViewById(R.id.lbl_date);
            btnViewOrder = itemView.findViewById(R.id.btn_view_order);
            btnReOrder = itemView.findViewById(R.id.btn_reorder);
            btnSeeMore = itemView.findViewById(R.id.btn_see_more);
        }
    }
}
