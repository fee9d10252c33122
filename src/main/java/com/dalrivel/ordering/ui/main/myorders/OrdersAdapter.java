/*
 * Binds each upcoming order to a card from item_order that shows the business logo and name,
 * price, number, delivery date, status and a map centred on the customer's location. The adapter
 * keeps its own copy of the list, filled by the constructor and by update. Taps on a card or on
 * its open button go to the ItemOnClickListener with the card's position. ItemView holds the
 * card's views and drives its MapView by hand on every bind.
 */
package com.dalrivel.ordering.ui.main.myorders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.models.Order;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ClickButton;

import java.util.ArrayList;
import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ItemView> implements View.OnClickListener {

    /**
     * Own copy, so later changes to the caller's list are not seen until update is called.
     */
    private List<Order> m_itemList = new ArrayList<>();
    private ItemOnClickListener m_listener;
    Bundle m_savedInstanceState;

    public OrdersAdapter(List<Order> itemList, ItemOnClickListener listener, Bundle savedInstanceState) {
        this.m_itemList.clear();
        this.m_itemList.addAll(itemList);
        this.m_listener = listener;
        this.m_savedInstanceState = savedInstanceState;
    }

    @NonNull
    @Override
    public ItemView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        return new ItemView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemView holder, int position) {
        Order order = m_itemList.get(position);
        // holder.itemView resolves to ItemView's RelativeLayout field, which hides ViewHolder's
        // own itemView, so the width goes on the item_view layout. With more than one order each
        // card is 80% of the screen width, so 1080 px gives 864; a lone card takes the full width.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (m_itemList.size() > 1){
            params.width = (int)(Utils.getScreenWidth() * 0.8);
        } else {
            params.width = Utils.getScreenWidth();
        }
        holder.itemView.requestLayout();
        ImageLoader.getInstance().displayImage(order.business().logo(), holder.imgBusinessLogo, ImageOption.option());
        holder.lblBusinessName.setText(order.business().getName());
        holder.initMap(order);
        holder.lblPrice.setText(Utils.formatPrice(order.price()));

        holder.lblOrderNo.setText("# " + order.getId());
        holder.lblOrderDate.setText(order.deliveryDate());
        holder.lblOrderStatus.setText(order.statusStringId());

        // The whole card and its open button carry the same bind-time position, so either tap
        // reports the same order.
        holder.itemOrder.setTag(position);
        holder.itemOrder.setOnClickListener(this);
        holder.btnOpenOrder.setTag(position);
        holder.btnOpenOrder.setOnClickListener(this);

    }

    @Override
    public int getItemCount() {
        return m_itemList.size();
    }

    /**
     * Replaces the whole list and rebinds every visible card, which also re-runs initMap for each
     * of them.
     */
    public void update(List<Order> itemList, List<Order> pastOrders) {
        this.m_itemList.clear();
        this.m_itemList.addAll(itemList);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // This is the position set during bind; update's notifyDataSetChanged rebinds the cards,
        // so the tags follow the new list.
        int position = (int)view.getTag();
        m_listener.onClickItem(view, position);
    }

    public class ItemView extends RecyclerView.ViewHolder  {

        RelativeLayout  itemView;
        View            itemOrder;
        MapView         mapView;
        ImageView       imgBusinessLogo;
        TextView        lblBusinessName;
        TextView        lblPrice;
        TextView        lblOrderNo;
        TextView        lblOrderDate;
        TextView        lblOrderStatus;
        ClickButton     btnOpenOrder;

        /**
         * Set on each bind and read by the map callback, so a callback that arrives after the
         * holder is rebound uses the newest order, not the one that asked for the map.
         */
        Order           m_order;

        public ItemView(@NonNull View v) {
            super(v);
            itemView = v.findViewById(R.id.item_view);
            itemOrder = v.findViewById(R.id.item_order);
            mapView = v.findViewById(R.id.map_view);
            imgBusinessLogo = v.findViewById(R.id.img_business_logo);
            lblBusinessName = v.findViewById(R.id.lbl_business_name);
            lblPrice = v.findViewById(R.id.lbl_price);
            lblOrderNo = v.findViewById(R.id.lbl_order_no);
            lblOrderDate = v.findViewById(R.id.lbl_order_date);
            lblOrderStatus = v.findViewById(R.id.lbl_order_status);
            btnOpenOrder = v.findViewById(R.id.btn_open_order);
        }

        public void initMap(Order order) {
            m_order = order;
            // The MapView only renders once its lifecycle calls are forwarded; null gives it no
            // saved state, and both calls repeat on every bind of a recycled holder.
            mapView.onCreate(null);
            mapView.onResume();
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    double lat = m_order.customer().lat();
                    double lng = m_order.customer().lng();
                    LatLng loc = new LatLng(lat, lng);
                    // A recycled card's map still holds the previous order's marker.
                    googleMap.clear();
                    googleMap.addMarker(new MarkerOptions().position(loc).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)).title(""));
                    // The camera is animated onto the customer's location rather than jumping
                    // there.
                    CameraPosition cameraPosition = new CameraPosition.Builder().target(loc).zoom(18).build();
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            });
        }
    }
}
