/*
 * Shows a live tracking screen for the order held in Session. The screen lists the business, the
 * order number, status dots, the driver, priced product rows and the delivery address, with a map
 * marking the customer, the business and the driver. onCreate binds the views, docks the details
 * sheet in the lower third and fills it from the cached order. It then starts the map
 * asynchronously, registers for order and driver broadcasts, and fetches a fresh copy of the
 * order. Each fetch replaces the session order and redraws the screen on the UI thread. A swipe or
 * the detail button resizes the sheet, and the contact and receipt buttons hand their target to
 * the next screen through Session.
 */
package com.dalrivel.ordering.ui.main.confirmation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.App;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.gps.PermissionsManager;
import com.dalrivel.ordering.helper.OrderHelper;
import com.dalrivel.ordering.manager.MessageManager;
import com.dalrivel.ordering.manager.SocketManager;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Option;
import com.dalrivel.ordering.models.Order;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.models.SubOption;
import com.dalrivel.ordering.models.User;
import com.dalrivel.ordering.ui.main.myorders.chat.ChatActivity;
import com.dalrivel.ordering.ui.main.myorders.order.OrderInfoActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ClickButton;
import com.dalrivel.ordering.widget.ClickImageButton;

import java.util.List;

public class ConfirmationActivity extends AppCompatActivity implements View.OnClickListener {

    ClickImageButton btnClose;
    LinearLayout btnShowDetail;

    MapView mapView;

    ScrollView scrollView;
    LinearLayout containerView;

    ImageView imgBusinessLogo;
    TextView lblBusinessName;
    ClickImageButton btnBSPhone;
    ClickImageButton btnBSChat;

    TextView lblOrderNo;
    LinearLayout containerDot;
    ImageView imgDotPending;
    ImageView imgDotAcceptedByBusiness;
    ImageView imgDotAcceptedByDriver;
    ImageView imgDotPickupCompletedByDriver;
    ImageView imgDotDeliveryCompleteByDriver;
    TextView lblOrderStatus;

    RelativeLayout containerDriverDetail;
    TextView lblDriverName;
    ClickImageButton btnDriverPhone;
    ClickImageButton btnDriverChat;

    LinearLayout containerProductDetails;
    ClickButton btnReceipt;

    TextView lblAddress;

    /**
     * m_posX and m_posY hold the point where the last touch went down, and isTop records whether
     * the sheet is expanded (true) or docked (false).
     */
    int m_posX, m_posY;
    boolean isTop = false;

    /**
     * Stays false and googleMap stays null until the map callback runs, so updateMarker returns at
     * once before then.
     */
    boolean isReadyMap = false;
    GoogleMap googleMap;
    /**
     * The markers are kept so the next updateMarker call can remove them before it draws fresh
     * ones; otherwise each refresh would stack duplicates.
     */
    Marker m_markerMe = null;
    Marker m_markerDriver = null;
    Marker m_markerBusiness = null;
    LatLng m_posMe = null;
    LatLng m_posDriver = null;
    LatLng m_posBusiness = null;

    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout is inflated after the language change.
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_confirmation);

        LangUtils.getInstance().setActivity(this);

        btnClose = findViewById(R.id.btn_close);
        btnShowDetail = findViewById(R.id.btn_show_detail);

        mapView = findViewById(R.id.map_view);

        scrollView = findViewById(R.id.scroll_view);
        containerView = findViewById(R.id.container_view);
        imgBusinessLogo = findViewById(R.id.img_business_logo);
        lblBusinessName = findViewById(R.id.lbl_business_name);
        btnBSPhone = findViewById(R.id.btn_bs_phone);
        btnBSChat = findViewById(R.id.btn_bs_chat);
        lblOrderNo = findViewById(R.id.lbl_order_no);
        containerDot = findViewById(R.id.container_dot);
        imgDotPending = findViewById(R.id.img_dot_pending);
        imgDotAcceptedByBusiness = findViewById(R.id.img_dot_accept_by_business);
        imgDotAcceptedByDriver = findViewById(R.id.img_dot_accept_by_driver);
        imgDotPickupCompletedByDriver = findViewById(R.id.img_dot_complete_pickup);
        imgDotDeliveryCompleteByDriver = findViewById(R.id.img_dot_complete_delivery);
        lblOrderStatus = findViewById(R.id.lbl_order_status);
        containerDriverDetail = findViewById(R.id.container_driver_detail);
        lblDriverName = findViewById(R.id.lbl_driver_name);
        btnDriverPhone = findViewById(R.id.btn_driver_phone);
        btnDriverChat = findViewById(R.id.btn_driver_chat);
        containerProductDetails = findViewById(R.id.container_product_details);
        btnReceipt = findViewById(R.id.btn_receipt);
        lblAddress = findViewById(R.id.lbl_address);

        btnClose.setOnClickListener(this);
        btnShowDetail.setOnClickListener(this);
        btnBSPhone.setOnClickListener(this);
        btnBSChat.setOnClickListener(this);
        btnDriverPhone.setOnClickListener(this);
        btnDriverChat.setOnClickListener(this);
        btnReceipt.setOnClickListener(this);

        // Vertical swipe on the panel expands or collapses the details sheet
        containerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        m_posX = x;
                        m_posY = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The sheet moves only when the vertical distance exceeds 20 px in either
                        // direction. For example, a touch down at y=500 and up at y=560 gives -60,
                        // so an expanded sheet collapses. An up at y=470 gives 30, so a docked
                        // sheet expands. Anything from -20 to 20 is ignored.
                        if (m_posY - y < -20) {
                            if (isTop) {
                                moveDown();
                            }
                        } else if (m_posY - y > 20) {
                            if (!isTop) {
                                moveTop();
                            }
                        }
                        break;
                }
                // Returning true for ACTION_DOWN is what makes Android deliver the matching
                // ACTION_UP to this listener.
                return true;
            }
        });

        // Sizes the sheet before updateUI fills it, so the first frame already shows it docked.
        initScrollPosition();

        updateUI();

        // The MapView needs the activity lifecycle forwarded to it. Here onCreate and onResume are
        // called back to back, and onDestroy is forwarded from this activity's onDestroy.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                isReadyMap = true;

                // The map may become ready after updateUI has already run, so the markers are
                // drawn here as well.
                updateMarker();
            }
        });
        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        registerBroadcast();

        // Until this fetch returns, the screen shows the order cached in Session.
        loadOrder();
    }

    /**
     * Docks the sheet at a third of the visible height and shifts it down by two thirds, so it
     * sits at the bottom edge. For example, a visible height of 1800 gives a height of 600 and a
     * translation of 1200. A duration of 0 applies the shift with no visible animation.
     */
    private void initScrollPosition() {
        int height = Utils.visibleHeight(this) / 3;
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        scrollView.requestLayout();
        scrollView.animate().translationY(Utils.visibleHeight(this) * 2 / 3).setDuration(0);

        ViewGroup.LayoutParams containerParams = containerView.getLayoutParams();
        containerParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        containerParams.height = height;
    }

    /**
     * Rebuilds the whole screen from the session order, so it is safe to call again after every
     * reload.
     */
    private void updateUI() {
        Order order = Session.getInstance().order();

        ImageLoader.getInstance().displayImage(order.business().logo(), imgBusinessLogo, ImageOption.option());
        lblBusinessName.setText(order.business().getName());

        lblOrderNo.setText("# " + order.getId());
        lblOrderStatus.setText(order.statusStringId());

        // All five dots are reset to blank first, so at most one is filled after a status change.
        imgDotPending.setBackgroundResource(R.drawable.dot_blank);
        imgDotAcceptedByBusiness.setBackgroundResource(R.drawable.dot_blank);
        imgDotAcceptedByDriver.setBackgroundResource(R.drawable.dot_blank);
        imgDotPickupCompletedByDriver.setBackgroundResource(R.drawable.dot_blank);
        imgDotDeliveryCompleteByDriver.setBackgroundResource(R.drawable.dot_blank);

        containerDot.setVisibility(View.VISIBLE);

        // The status-to-dot mapping is not one to one. DRIVER_IN_BUSINESS and
        // PREPARATION_COMPLETED fill the accepted-by-driver dot, while ACCEPTED_BY_BUSINESS and
        // ACCEPTED_BY_DRIVER both fill the accepted-by-business dot.
        if (order.status() == Order.PENDING) {
            imgDotPending.setBackgroundResource(R.drawable.dot_fill);
        } else if (order.status() == Order.DRIVER_IN_BUSINESS ||
                order.status() == Order.PREPARATION_COMPLETED) {
            imgDotAcceptedByDriver.setBackgroundResource(R.drawable.dot_fill);
        } else if (order.status() == Order.ACCEPTED_BY_BUSINESS ||
                order.status() == Order.ACCEPTED_BY_DRIVER) {
            imgDotAcceptedByBusiness.setBackgroundResource(R.drawable.dot_fill);
        } else if (order.status() == Order.PICKUP_COMPLETED_BY_DRIVER) {
            imgDotPickupCompletedByDriver.setBackgroundResource(R.drawable.dot_fill);
        } else if (order.status() == Order.DELIVERY_COMPLETED_BY_DRIVER) {
            imgDotDeliveryCompleteByDriver.setBackgroundResource(R.drawable.dot_fill);
        } else {
            // Any other status hides the whole dot row and colours the status label with the
            // primary colour. No other branch sets that colour.
            containerDot.setVisibility(View.GONE);
            lblOrderStatus.setTextColor(ContextCompat.getColor(App.context(), R.color.colorPrimary));
        }

        User driver = order.driver();
        if (driver == null) {
            containerDriverDetail.setVisibility(View.GONE);
        } else {
            containerDriverDetail.setVisibility(View.VISIBLE);
            lblDriverName.setText(driver.userName());
        }

        List<Product> productList = order.productList();
        // Old rows are cleared so that repeated refreshes do not append duplicate products.
        containerProductDetails.removeAllViews();
        for (int i = 0; i < productList.size(); i++) {
            Product product = productList.get(i);
            RelativeLayout view = (RelativeLayout) View.inflate(this, R.layout.item_product_confirm, null);
            TextView lblCount = view.findViewById(R.id.lbl_product_count);
            TextView lblName = view.findViewById(R.id.lbl_product_name);
            TextView lblPrice = view.findViewById(R.id.lbl_product_price);

            lblCount.setText("" + product.quantity());
            lblName.setText(product.getName());

            // A row's price is the unit price plus every checked sub-option across all extras,
            // times the quantity. For example, a price of 5.00 with checked sub-options of 1.00
            // and 0.50 and a quantity of 2 gives (5 + 1.5) * 2 = 13.00.
            double extraPrice = 0;
            for (int e = 0; e < product.extraCount(); e++) {
                List<Option> options = product.options(e);
                for (int o = 0; o < options.size(); o++) {
                    Option option = options.get(o);
                    List<SubOption> subOptions = option.subOptions();
                    for (int s = 0; s < subOptions.size(); s++) {
                        SubOption subOption = subOptions.get(s);
                        if (subOption.isChecked()) {
                            extraPrice += subOption.price();
                        }
                    }
                }
            }

            lblPrice.setText(Utils.formatPrice((product.price() + extraPrice) * product.quantity()));

            containerProductDetails.addView(view);
        }

        // Markers are refreshed from here only when a driver is assigned. Without one, only the
        // map-ready callback draws them.
        if (order.driver() != null) {
            updateMarker();
        }

        lblAddress.setText(order.customer().fullAddress());
    }

    /**
     * Redraws the customer and business markers, and the driver marker when there is one, then
     * moves the camera so every drawn marker fits on screen.
     */
    private void updateMarker() {
        if (!isReadyMap) return;

        // Customer, business and driver markers from the previous refresh are removed before they
        // are added again.
        if (m_markerMe != null) m_markerMe.remove();
        if (m_markerBusiness != null) m_markerBusiness.remove();
        if (m_markerDriver != null) m_markerDriver.remove();

        Order order = Session.getInstance().order();

        double lat = order.customer().lat();
        double lng = order.customer().lng();
        m_posMe = new LatLng(lat, lng);

        MarkerOptions markerMe = new MarkerOptions()
                .position(m_posMe)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                .title("");
        m_markerMe = googleMap.addMarker(markerMe);

        Business business = order.business();
        double businessLat = business.lat();
        double businessLng = business.lng();
        m_posBusiness = new LatLng(businessLat, businessLng);

        MarkerOptions markerBusiness = new MarkerOptions()
                .position(m_posBusiness)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_store))
                .title("");
        m_markerBusiness = googleMap.addMarker(markerBusiness);

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(m_markerMe.getPosition());
        builder.include(m_markerBusiness.getPosition());

        if (order.driver() != null) {
            // Joins the assigned driver's socket room on every refresh where a driver is present.
            SocketManager.getInstance().joinDriverRoom(order.driver().getId());

            double driverLat = order.driver().lat();
            double driverLng = order.driver().lng();
            m_posDriver = new LatLng(driverLat, driverLng);
            MarkerOptions markerDriver = new MarkerOptions()
                    .position(m_posDriver)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_driver))
                    .title("");
            m_markerDriver = googleMap.addMarker(markerDriver);
            builder.include(m_markerDriver.getPosition());
        }

        // The 200 is padding in pixels between the markers and the map edge. The bounds always
        // hold at least the customer and business points.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 200);
        try {
            // newLatLngBounds can fail if the map has not been laid out yet, so any exception here
            // is only logged and the camera stays where it was.
            googleMap.animateCamera(cu);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The map is torn down before super.onDestroy and before the receiver is unregistered.
        mapView.onDestroy();
        super.onDestroy();

        removeBroadcast();
    }

    /**
     * One receiver instance is registered twice, once for each action, and both actions trigger
     * the same reload. A single unregisterReceiver call in removeBroadcast removes both
     * registrations.
     */
    public void registerBroadcast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(Consts.UPDATED_ORDER)) {
                    loadOrder();
                } else if (action.equals(Consts.UPDATED_DRIVER)) {
                    loadOrder();
                }
            }
        };

        IntentFilter filter = new IntentFilter(Consts.UPDATED_ORDER);
        registerReceiver(receiver, filter);

        filter = new IntentFilter(Consts.UPDATED_DRIVER);
        registerReceiver(receiver, filter);
    }

    public void removeBroadcast() {
        // The null check covers destruction before registerBroadcast has run.
        if (receiver != null) unregisterReceiver(receiver);
    }

    /**
     * Expands the sheet to four fifths of the visible height and shifts it down by one fifth, so
     * it still reaches the bottom. For example, a visible height of 1800 gives a height of 1440
     * and an offset of 360, animated over 300 ms.
     */
    private void moveTop() {
        int height = Utils.visibleHeight(this) * 4 / 5;
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        scrollView.requestLayout();

        scrollView.animate().translationY(Utils.visibleHeight(this) / 5).setDuration(300);

        isTop = true;
    }

    /**
     * Reverses moveTop using the same sizes as initScrollPosition, but animated over 300 ms
     * instead of applied at once.
     */
    private void moveDown() {
        int height = Utils.visibleHeight(this) / 3;
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = height;
        scrollView.requestLayout();

        int startY = Utils.visibleHeight(this) * 2 / 3;
        scrollView.animate().translationY(startY).setDuration(300);

        isTop = false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.btn_close) {
            onBackPressed();
        } else if (id == R.id.btn_show_detail) {
            if (isTop) moveDown();
            else moveTop();
        } else if (id == R.id.btn_bs_phone) {
            onClickBtnBSPhone();
        } else if (id == R.id.btn_bs_chat) {
            onClickBtnBSChat();
        } else if (id == R.id.btn_driver_phone) {
            onClickBtnDriverPhone();
        } else if (id == R.id.btn_driver_chat) {
            onClickBtnDriverChat();
        } else if (id == R.id.btn_receipt) {
            onClickBtnReceipt();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The slide-out-to-bottom transition is applied only when the back press actually finishes
        // the activity.
        if (isFinishing())
            overridePendingTransition(R.anim.animation_none, R.anim.animation_bottom_out);
    }

    private void onClickBtnBSPhone() {
        // The business's cell phone is preferred and its other phone is the fallback. If both are
        // empty, nothing happens.
        String phone = Session.getInstance().order().business().cellPhone();
        if (phone.equals(""))
            phone = Session.getInstance().order().business().phone();
        if (phone.equals("")) return;

        // Without the call permission, the tap only requests it, so the user has to tap again once
        // it is granted.
        if (!isPermissionGranted()) return;

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    private void onClickBtnBSChat() {
        // The chat target is handed to the chat screen through Session rather than through the
        // intent.
        Session.getInstance().setChatType(Consts.ChatType.BUSINESS);
        goChatActivity();
    }

    private void onClickBtnDriverPhone() {
        // Reachable only while the driver panel is visible, which updateUI shows only when the
        // order has a driver.
        String phone = Session.getInstance().order().driver().phoneNumber();
        if (phone.equals("")) return;

        if (!isPermissionGranted()) return;

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    private void onClickBtnDriverChat() {
        Session.getInstance().setChatType(Consts.ChatType.DRIVER);
        goChatActivity();
    }

    private void onClickBtnReceipt() {
        // The receipt view is chosen through Session before OrderInfoActivity opens.
        Session.getInstance().setOrderInfoType(Consts.OrderInfoType.TICKET);
        Intent intent = new Intent(this, OrderInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Fetches the order by the id of the current session order. On success the fresh copy replaces
     * the session order and the screen is redrawn. On failure nothing changes and the previous
     * data stays on screen.
     */
    private void loadOrder() {
        Order order = Session.getInstance().order();
        OrderHelper.getInstance().getOrder(order.getId(), new OrderHelper.OrderListener() {
            @Override
            public void onSuccess(Order order) {
                Session.getInstance().setOrder(order);
                updateMainUI();
            }

            @Override
            public void onFailed(String message) {

            }
        });
    }

    private void updateMainUI() {
        // Posting to the UI thread lets updateUI touch views whichever thread the order listener
        // calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    /**
     * Returns true only if the call permission is already granted. Otherwise it starts the
     * permission request and returns false, so the caller stops.
     */
    private boolean isPermissionGranted() {
        if (PermissionsManager.isCallPhonePermissionGranted(this))
            return true;

        PermissionsManager.requestCallPhonePermission(this);
        return false;
    }

    private void goChatActivity() {
        Order order = Session.getInstance().order();
        // When the chat opens for a different order than last time, the cached messages are
        // cleared first so the previous order's conversation is not shown. The new id is then
        // stored for the next comparison.
        if (order.getId() != Session.getInstance().orderId())
            MessageManager.getInstance().messageList().clear();
        Session.getInstance().setOrderId(order.getId());

        Intent intent = new Intent(this, ChatActivity.class);
        startActivity(intent);
    }
}
