/*
 * Drives the home screen's single vertical list. Positions 0 to 3 are fixed header rows: a logo
 * strip, a previous-orders strip, a promotions strip and a title row. Every later position shows
 * one business from m_businessList at position minus 4. The adapter keeps its own copies of the
 * four lists passed in and keeps the header holders it creates, so update() can refill the copies,
 * push them into the nested strip adapters and then redraw everything. Clicks from business rows
 * and from the three strips all reach one OnClickItemListener, tagged with the row's view-type
 * constant.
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

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.listener.OnClickItemListener;
import com.dalrivel.ordering.listener.PreorderOnClickListener;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Order;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BusinessListAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Row type ids returned by getItemViewType. They are also passed to the listener so it can
     * tell which part of the screen was clicked.
     */
    public static int VIEW_LOGO = 0x01;
    public static int VIEW_PREORDER = 0x02;
    public static int VIEW_PROMOTION = 0x03;
    public static int VIEW_BUSINESS_TITLE = 0x04;
    public static int VIEW_BUSINESS = 0x05;

    /**
     * These lists are owned by the adapter and are only ever cleared and refilled, never replaced.
     * The nested strip adapters are built from these same list objects.
     */
    private List<Business> m_businessList = new ArrayList<>();
    private List<Business> m_filterList = new ArrayList<>();
    private List<Order> m_preOrderList = new ArrayList<>();
    private List<Product> m_promotionList = new ArrayList<>();

    private OnClickItemListener m_listener;

    /**
     * These hold the last holder created for each header row, so update() can reach the nested
     * adapters directly. They stay null until the RecyclerView has created that row.
     */
    private LogoView m_logoView;
    private PreOrderView m_preOrderView;
    private PromotionView m_promotionView;

    /**
     * The input lists are copied into the adapter's own lists with addAll, so later changes to the
     * caller's lists do not reach the adapter until update() is called.
     */
    public BusinessListAdapter(List<Business> filterList, List<Business> businessList, List<Order> preOrderList, List<Product> promotionList, OnClickItemListener listener) {
        m_filterList.clear();
        m_businessList.clear();
        m_preOrderList.clear();
        m_promotionList.clear();
        m_filterList.addAll(filterList);
        m_businessList.addAll(businessList);
        m_preOrderList.addAll(preOrderList);
        m_promotionList.addAll(promotionList);

        m_listener = listener;
    }

    /**
     * The type depends only on the position, so positions 0 to 3 are always headers, whatever data
     * is present. For example, position 6 is VIEW_BUSINESS and shows m_businessList.get(2).
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return  VIEW_LOGO;
        } else if (position == 1) {
            return VIEW_PREORDER;
        } else if (position == 2) {
            return VIEW_PROMOTION;
        } else if (position == 3) {
            return VIEW_BUSINESS_TITLE;
        }

        return VIEW_BUSINESS;
    }

    /**
     * Each header holder is stored in its field as soon as it is created. The nested adapters
     * built in those constructors read the adapter's lists, so the lists must already be filled by
     * the constructor.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == VIEW_LOGO) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_logo_view, parent, false);
            m_logoView = new LogoView(itemView);
            return m_logoView;
        } else if (viewType == VIEW_PREORDER) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preorder_view, parent, false);
            m_preOrderView = new PreOrderView(itemView);
            return m_preOrderView;
        } else if (viewType == VIEW_PROMOTION) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotion_view, parent, false);
            m_promotionView = new PromotionView(itemView);
            return m_promotionView;
        } else if (viewType == VIEW_BUSINESS_TITLE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business_title, parent, false);
            return new BusinessTitle(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_business, parent, false);
            return new BusinessView(itemView);
        }
    }

    /**
     * The view type is worked out again from the position with the same mapping as
     * getItemViewType, instead of being read from the holder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = VIEW_BUSINESS;
        if (position == 0) {
            viewType = VIEW_LOGO;
        } else if (position == 1) {
            viewType = VIEW_PREORDER;
        } else if (position == 2) {
            viewType = VIEW_PROMOTION;
        } else if (position == 3) {
            viewType = VIEW_BUSINESS_TITLE;
        }

        // The logo row uses the stored m_logoView, not the holder argument. Config.IS_LOGO_FILTER
        // alone decides whether the logo strip shows.
        if (viewType == VIEW_LOGO) {
            if (Config.IS_LOGO_FILTER) {
                m_logoView.m_logoListView.setVisibility(View.VISIBLE);
            } else {
                m_logoView.m_logoListView.setVisibility(View.GONE);
            }
        } else if (viewType == VIEW_PROMOTION) {
            // The row is collapsed to zero height instead of being removed. This keeps positions 0
            // to 3 fixed, so the position minus 4 mapping for business rows still holds.
            if (m_promotionList.size() > 0 && Config.IS_PROMOTION_OPTION) {
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.itemView.requestLayout();
            } else {
                holder.itemView.getLayoutParams().height = 0;
                holder.itemView.requestLayout();
            }
        } else if (viewType == VIEW_PREORDER) {
            // Same collapse rule as the promotions row: there must be at least one previous order
            // and Config.IS_PREVIOUS_ORDERS must be on.
            if (m_preOrderList.size() > 0 && Config.IS_PREVIOUS_ORDERS) {
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.itemView.requestLayout();
            } else {
                holder.itemView.getLayoutParams().height = 0;
                holder.itemView.requestLayout();
            }
        } else if (viewType == VIEW_BUSINESS) {
            BusinessView view = (BusinessView)holder;
            // This turns the list position into a business index. Position 4 gives index 0.
            int index = position - 4;
            Business business = m_businessList.get(index);

            ImageLoader.getInstance().displayImage(business.hearder(), view.imgHeader, ImageOption.option());
            view.lblBusinessName.setText(business.getName());
            view.lblCategories.setText(business.categoryNames());
            view.deliveryFee.setText(Utils.formatPrice(business.deliveryPrice()));
            if (business.isOpen()) {
                view.time.setText(business.openTime());
            } else {
                view.time.setText(R.string.lbl_closed);
            }

            float score = (float)business.score();
            view.ratingBar.setRating(score);
            // The business index is stored on the row view. onClick reads it back, so the index
            // reported is the one bound most recently, even after the view is recycled.
            view.itemBusiness.setTag(index);
            view.itemBusiness.setOnClickListener(this);

        }

    }

    /**
     * The count is four header rows plus one row per business. With no businesses it is 4, so the
     * header rows still appear.
     */
    @Override
    public int getItemCount() {
        return m_businessList.size() + 4;
    }

    /**
     * Each list is refilled in place rather than replaced. The nested adapters keep seeing the
     * current contents through the same list objects.
     */
    public void update(List<Business> filterList, List<Business> businessList, List<Order> preOrderList, List<Product> promotionList) {
        m_businessList.clear();
        m_filterList.clear();
        m_preOrderList.clear();
        m_promotionList.clear();

        m_filterList.addAll(filterList);
        m_businessList.addAll(businessList);
        m_preOrderList.addAll(preOrderList);
        m_promotionList.addAll(promotionList);

        // Header holders that have not been created yet are skipped. Their data is picked up when
        // they are first created, because their constructors read the refilled lists.
        if (m_logoView != null) {
            m_logoView.update();
        }

        if (m_preOrderView != null) {
            m_preOrderView.update();
        }

        // The promotion container is hidden here when the list is empty. onBindViewHolder also
        // collapses the row, so both must agree with the list state.
        if (m_promotionView != null) {
            if (m_promotionList.size() == 0) {
                m_promotionView.promotionContainer.setVisibility(View.GONE);
            } else {
                m_promotionView.promotionContainer.setVisibility(View.VISIBLE);
            }
            m_promotionView.update();
        }
        notifyDataSetChanged();
    }

    /**
     * Only business rows register this adapter as their click listener, so the tag is always the
     * Integer index set in onBindViewHolder.
     */
    @Override
    public void onClick(View view) {
        int index = (int)view.getTag();
        m_listener.onClickItem(view, index, VIEW_BUSINESS, Consts.OrderInfoType.NONE);
    }

    public class BusinessTitle extends RecyclerView.ViewHolder {
        public BusinessTitle(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the views of one business row. itemBusiness is the view that gets the click listener
     * and the index tag.
     */
    public class BusinessView extends RecyclerView.ViewHolder {
        LinearLayout itemBusiness;
        ImageView imgHeader;
        TextView lblBusinessName;
        SimpleRatingBar ratingBar;
        TextView time;
        TextView lblCategories;
        TextView deliveryFee;

        public BusinessView(@NonNull View itemView) {
            super(itemView);

            itemBusiness = itemView.findViewById(R.id.item_business);
            imgHeader = itemView.findViewById(R.id.img_header);
            lblBusinessName = itemView.findViewById(R.id.lbl_business_name);
            ratingBar = itemView.findViewById(R.id.rating_bar);
            time = itemView.findViewById(R.id.time);
            lblCategories = itemView.findViewById(R.id.lbl_categories);
            deliveryFee = itemView.findViewById(R.id.lbl_delivery_fee);
        }
    }

    /**
     * Header row that hosts a nested horizontal list of previous orders. It reports clicks as
     * VIEW_PREORDER and passes the order info type through.
     */
    public class PreOrderView extends RecyclerView.ViewHolder implements PreorderOnClickListener {

        RecyclerView preOrderListView;
        PreorderAdapter preorderAdapter;
        LinearLayout preorderContainer;

        public PreOrderView(@NonNull View itemView) {
            super(itemView);

            preorderContainer = itemView.findViewById(R.id.preorder_container);
            preOrderListView = itemView.findViewById(R.id.preorder_list_view);

            // The nested adapter is given the outer adapter's m_preOrderList, so it must be
            // created after that list is filled.
            preorderAdapter = new PreorderAdapter(m_preOrderList, this);
            preOrderListView.setAdapter(preorderAdapter);
        }

        /**
         * The position is passed on unchanged from the nested adapter. The receiver reads it as an
         * index into its own previous-orders list.
         */
        @Override
        public void onClickItem(View view, int position, Consts.OrderInfoType type) {
            if (m_listener != null) {
                m_listener.onClickItem(view, position, BusinessListAdapter.VIEW_PREORDER, type);
            }
        }

        /**
         * This hands the freshly refilled outer list to the nested adapter.
         */
        public void update() {
            preorderAdapter.update(m_preOrderList);
        }
    }

    // promotion
    public class PromotionView extends RecyclerView.ViewHolder implements ItemOnClickListener {

        /**
         * Header row that hosts the nested promotions list. promotionContainer is the part
         * update() shows or hides.
         */
        RecyclerView promotionListView;
        PromotionsAdapter promotionAdapter;
        LinearLayout promotionContainer;

        public PromotionView(@NonNull View itemView) {
            super(itemView);

            promotionContainer = itemView.findViewById(R.id.promotion_container);
            promotionListView = itemView.findViewById(R.id.promotion_list_view);

            // The nested adapter is built from the outer m_promotionList. Its clicks come back
            // through onClickItem below.
            promotionAdapter = new PromotionsAdapter(m_promotionList, this);
            promotionListView.setAdapter(promotionAdapter);
        }

        /**
         * Promotion clicks carry no order info type, so OrderInfoType.NONE is always sent.
         */
        @Override
        public void onClickItem(View view, int position) {
            if (m_listener != null) {
                m_listener.onClickItem(view, position, VIEW_PROMOTION, Consts.OrderInfoType.NONE);
            }
        }

        public void update() {
            promotionAdapter.update(m_promotionList);
        }
    }

    /**
     * Header row with the horizontal logo filter strip, built from m_filterList. It reports clicks
     * as VIEW_LOGO.
     */
    public class LogoView extends RecyclerView.ViewHolder implements ItemOnClickListener {

        LogoAdapter m_logoAdapter;
        public RecyclerView m_logoListView;

        public LogoView(@NonNull View itemView) {
            super(itemView);

            m_logoListView = itemView.findViewById(R.id.logo_list_view);
            // The receiver of VIEW_LOGO treats position 0 as a special first item, so this strip's
            // positions are one ahead of m_filterList indexes.
            m_logoAdapter = new LogoAdapter(m_filterList, this);
            m_logoListView.setAdapter(m_logoAdapter);
        }

        /**
         * The logo position is forwarded raw. The receiver subtracts 1 before indexing its filter
         * list.
         */
        @Override
        public void onClickItem(View view, int position) {
            if (m_listener != null) {
                m_listener.onClickItem(view, position, VIEW_LOGO, Consts.OrderInfoType.NONE);
            }
        }

        public void update() {
            m_logoAdapter.update(m_filterList);
        }
    }
}
