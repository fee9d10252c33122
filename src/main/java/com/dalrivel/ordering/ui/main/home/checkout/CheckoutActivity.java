/*
 * Runs the checkout screen for the cart held in Session. It fills in the business, address,
 * schedule, item and price views, and lets the user switch between delivery and pickup, pick a
 * driver tip, apply a coupon and choose a payment method. updateUI rebuilds every displayed figure
 * from Session state: subtotal, best discount, tax, service fee, delivery fee, tip and whether the
 * order minimum is met. Most handlers end by calling updateUI. Placing an order runs
 * getPlaceOrderData, then a server address update, then paymentExecute. paymentExecute charges
 * through Stripe, hands off to the PayPal PaymentActivity (whose result returns in
 * onActivityResult), or goes straight to placeOrder, and goOrderView then clears the cart. An
 * upselling sheet and a product detail sheet share the activity, with m_selProduct holding the
 * product being configured.
 */
package com.dalrivel.ordering.ui.main.home.checkout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.App;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.constants.OrderType;
import com.dalrivel.ordering.helper.BusinessHelper;
import com.dalrivel.ordering.helper.OrderHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.manager.AddressManager;
import com.dalrivel.ordering.manager.LayoutManager;
import com.dalrivel.ordering.manager.OrderManager;
import com.dalrivel.ordering.models.AddressInfo;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Cart;
import com.dalrivel.ordering.models.Ingredient;
import com.dalrivel.ordering.models.Offer;
import com.dalrivel.ordering.models.Option;
import com.dalrivel.ordering.models.Order;
import com.dalrivel.ordering.models.PayMethods;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.models.SubOption;
import com.dalrivel.ordering.models.User;
import com.dalrivel.ordering.ui.main.confirmation.ConfirmationActivity;
import com.dalrivel.ordering.ui.main.home.business.BusinessActivity;
import com.dalrivel.ordering.ui.main.home.business.UpsellingAdapter;
import com.dalrivel.ordering.ui.main.home.checkout.deliverytime.DeliveryTimeActivity;
import com.dalrivel.ordering.ui.main.home.checkout.payment.PaymentMethodActivity;
import com.dalrivel.ordering.ui.main.home.product.ProductActivity;
import com.dalrivel.ordering.ui.main.myorders.order.OrderInfoActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.DateUtils;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Paypal;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.AlertDialog;
import com.dalrivel.ordering.widget.ClickButton;
import com.dalrivel.ordering.widget.ClickImageButton;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PayPalService;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stream.customalert.CustomAlertDialogue;

/**
 * The activity is the click listener for every button and for the option rows built at runtime. It
 * is also the upselling adapter's item listener, so taps on upsell cards arrive in onClickedItem.
 */
public class CheckoutActivity extends AppCompatActivity implements View.OnClickListener, UpsellingAdapter.UpsellingItemClickListener {

    ActionBar actionBar;
    TextView lblNoProducts;
    ClickButton btnPlaceOrder;

    ScrollView scrollView;
    LinearLayout mainContainer;
    //business
    ClickButton btnDelivery;
    ClickButton btnPickup;
    ImageView imgBusinessLogo;
    TextView lblBusinessName;
    SimpleRatingBar ratingBar;
    TextView lblCategories;
    TextView lblBusinessOpenTime;
    TextView lblBusinessDeliveryFee;
    TextView lblBusinessAddress;
    MapView mapView;
    TextView lblAddress;
    LinearLayout containerDeliveryTime;
    TextView lblDeliveryTime;
    ClickButton btnChangeDeliveryTime;
    TextView lblDriverTipOption;
    LinearLayout containerDriverTipOptions;
    ClickButton btnDriverTip0p;
    ClickButton btnDriverTip10p;
    ClickButton btnDriverTip15p;
    ClickButton btnDriverTip20p;
    ClickButton btnDriverTip25p;
    TextView lblBtnDriverTip;
    TextView lblPayment;
    ClickButton btnChangePayment;
    //price
    LinearLayout containerProducts;
    TextView lblSubtotal;
    RelativeLayout containerTax;
    TextView titleTax;
    TextView lblTax;
    RelativeLayout containerDeliveryFee;
    TextView lblDeliveryFee;
    RelativeLayout containerDriverTip;
    TextView titleDriverTip;
    TextView lblDriverTip;
    RelativeLayout containerServiceFee;
    TextView titleServiceFee;
    TextView lblServiceFee;
    RelativeLayout containerDiscount;
    TextView titleDiscount;
    TextView lblDiscount;
    TextView lblTotalPrice;
    EditText txtCouponCode;
    ClickButton btnApply;
    EditText txtNote;

    LinearLayout upsellingView;
    LinearLayout containerUpsellingList;
    ClickImageButton btnClose;
    RecyclerView upsellingListView;
    ClickButton btnNoThanks;
    RelativeLayout productDetailView;
    ScrollView scrollProductView;
    ClickImageButton btnCloseP;
    ImageView imgProductLogo;
    TextView lblDescription;
    TextView lblProductPrice;
    LinearLayout optionContainer;
    ClickImageButton btnMinus;
    TextView lblCount;
    ClickImageButton btnPlus;
    RelativeLayout btnAdd;
    TextView lblBtnAddTitle;
    TextView lblProductTotalPrice;

    private GoogleMap googleMap;
    private int m_driverTip;        //0:none, 1:10%, 2:15%, 3:20%, 4:25%

    /**
     * Holds the business's upselling products. The list is taken again from Session in onCreate
     * and at the end of each updateUI and handed to the adapter. onClickedItem indexes into it by
     * the position the adapter reports.
     */
    private List<Product> m_upsellingList = new ArrayList<>();
    UpsellingAdapter m_upsellingAdapter;
    /**
     * Set once the map callback has run. googleMap, m_marker and m_pos stay null until then.
     */
    boolean map_ready = false;

    Marker m_marker = null;
    LatLng m_pos = null;
    /**
     * Zero means the map has not been positioned yet. The first onMapReady sees 0 and uses zoom
     * 16. Any later callback keeps whatever zoom the camera already has.
     */
    float m_zoom = 0;

    /**
     * Quantity chosen in the product detail sheet. showProductDetailView resets it to 1, and
     * onClickBtnMinus never lets it fall below 1.
     */
    int m_productCount;
    /**
     * Order lines built by getPlaceOrderData, one per cart product, in cart order. placeOrder
     * serializes this list. It must therefore be refilled just before ordering, or stale lines
     * from an earlier attempt would be sent.
     */
    List<Product> m_productList = new ArrayList<>();
    /**
     * Amount charged through Stripe or PayPal, computed in getPlaceOrderData. It is meaningful
     * only after that method runs.
     */
    double m_totalPrice = 0;
    /**
     * Written by updateUI: true when the discounted subtotal reaches the business minimum.
     * onClickBtnPlaceOrder returns at once while it is false.
     */
    boolean m_isOrderable = false;
    /**
     * Offer returned by the server for the typed coupon code. updateUI still checks its dates,
     * minimum and limit before using it, and a business offer with a larger discount replaces it.
     */
    Offer coupon = null;
    /**
     * Offer whose discount updateUI applied in its last run, or null. placeOrder sends its id as
     * offer_id.
     */
    Offer selOffer = null;

    /**
     * Product being added from the upselling sheet. The detail sheet, onClickOption,
     * calcOptionPrice and isAddEnable all read and change its ingredient and sub-option check
     * state directly.
     */
    Product m_selProduct  =  null;
    /**
     * Unit price, option surcharge and line total for the detail sheet. The line total is (m_price
     * + m_optionPrice) * m_productCount; for example, (8.00 + 1.50) * 2 = 19.00.
     */
    private double m_price = 0;
    private double m_optionPrice = 0;
    private double m_productTotalPrice = 0;

    /**
     * Mirrors the last isAddEnable result. onClickBtnAdd checks it so a tap cannot add a product
     * whose required options are still missing.
     */
    private boolean m_isAddEnable = false;

    /**
     * Becomes true once any upsell product is added. updateUI then labels the dismiss button
     * "continue" instead of "no thanks".
     */
    private boolean m_isAddedUpselling = false;
    /**
     * Tip amount from the last updateUI with delivery selected. getPlaceOrderData adds it to the
     * charged total for delivery orders, so the two must see the same tip choice.
     */
    private double m_driverTipValue = 0;
    /** The discount that updateUI took off the subtotal; the charged amount takes it off too. */
    private double m_discount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language is applied before setContentView, so the inflated layout picks up the
        // chosen locale.
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_checkout);
        LangUtils.getInstance().setActivity(this);
        actionBar = findViewById(R.id.action_bar);
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                onClickBtnBack();
            }

            @Override
            public void onClickedButtonRight() {

            }
        });
        lblNoProducts = findViewById(R.id.lbl_no_products);
        btnPlaceOrder = findViewById(R.id.btn_place_order);

        // With an empty cart only lblNoProducts and btnPlaceOrder are bound before returning.
        // Every other view field stays null, which is why onResume and onDestroy check scrollView
        // and mapView.
        if (Session.getInstance().cart().productList().size() == 0) {
            lblNoProducts.setVisibility(View.VISIBLE);
            btnPlaceOrder.setVisibility(View.GONE);
            return;
        }
        scrollView = findViewById(R.id.scroll_view);
        // Asks the scroll view's parent not to take over touch events.
        scrollView.requestDisallowInterceptTouchEvent(true);
        mainContainer = findViewById(R.id.main_container);
        btnDelivery = findViewById(R.id.btn_delivery);
        btnPickup = findViewById(R.id.btn_pickup);
        imgBusinessLogo = findViewById(R.id.img_business_logo);
        lblBusinessName = findViewById(R.id.lbl_business_name);
        ratingBar = findViewById(R.id.rating_bar);
        lblCategories = findViewById(R.id.lbl_categories);
        lblBusinessOpenTime = findViewById(R.id.lbl_open_time);
        lblBusinessDeliveryFee = findViewById(R.id.lbl_business_delivery_fee);
        lblBusinessAddress = findViewById(R.id.lbl_business_address);
        mapView = findViewById(R.id.mapView);
        lblAddress = findViewById(R.id.lbl_address);
        containerDeliveryTime = findViewById(R.id.container_delivery_time);
        lblDeliveryTime = findViewById(R.id.lbl_delivery_time);
        btnChangeDeliveryTime = findViewById(R.id.btn_change_delivery_time);
        lblDriverTipOption = findViewById(R.id.lbl_driver_tip_option);
        containerDriverTipOptions = findViewById(R.id.container_driver_tip_options);
        btnDriverTip0p = findViewById(R.id.btn_driver_tip_0p);
        btnDriverTip10p = findViewById(R.id.btn_driver_tip_10p);
        btnDriverTip15p = findViewById(R.id.btn_driver_tip_15p);
        btnDriverTip20p = findViewById(R.id.btn_driver_tip_20p);
        btnDriverTip25p = findViewById(R.id.btn_driver_tip_25p);
        lblBtnDriverTip = findViewById(R.id.lbl_btn_driver_tip);
        lblPayment = findViewById(R.id.lbl_payment);
        btnChangePayment = findViewById(R.id.btn_change_payment);
        containerProducts = findViewById(R.id.container_products);
        lblSubtotal = findViewById(R.id.lbl_subtotal);
        containerTax = findViewById(R.id.container_tax);
        titleTax = findViewById(R.id.title_tax);
        lblTax = findViewById(R.id.lbl_tax);
        containerDeliveryFee = findViewById(R.id.container_delivery_fee);
        lblDeliveryFee = findViewById(R.id.lbl_delivery_fee);
        containerDriverTip = findViewById(R.id.container_driver_tip);
        titleDriverTip = findViewById(R.id.title_driver_tip);
        lblDriverTip = findViewById(R.id.lbl_driver_tip);
        containerServiceFee = findViewById(R.id.container_service_fee);
        titleServiceFee = findViewById(R.id.title_service_fee);
        lblServiceFee = findViewById(R.id.lbl_service_fee);
        containerDiscount = findViewById(R.id.container_discount);
        titleDiscount = findViewById(R.id.title_discount);
        lblDiscount = findViewById(R.id.lbl_discount);
        lblTotalPrice = findViewById(R.id.lbl_total_price);
        txtCouponCode = findViewById(R.id.txt_coupon_code);
        txtCouponCode.clearFocus();
        btnApply = findViewById(R.id.btn_apply);

        btnDelivery.setOnClickListener(this);
        btnPickup.setOnClickListener(this);
        btnChangeDeliveryTime.setOnClickListener(this);
        btnDriverTip0p.setOnClickListener(this);
        btnDriverTip10p.setOnClickListener(this);
        btnDriverTip15p.setOnClickListener(this);
        btnDriverTip20p.setOnClickListener(this);
        btnDriverTip25p.setOnClickListener(this);
        btnChangePayment.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        btnPlaceOrder.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= 23) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                }
            });
        }

        // MapView needs its host's lifecycle forwarded. Here onCreate and onResume are forwarded
        // immediately and onDestroy is forwarded in onDestroy.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The map loads asynchronously. Once it is ready a marker is dropped on the selected
        // address and the camera is animated there.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                map_ready = true;
                AddressInfo addressInfo = AddressManager.getInstance().selectedAddress();
                double lat = addressInfo.lat();
                double lng = addressInfo.lng();
                m_pos = new LatLng(lat, lng);
                MarkerOptions markerOpt = new MarkerOptions().position(m_pos).title("");
                m_marker = googleMap.addMarker(markerOpt);
                if (m_zoom == 0) {
                    m_zoom = 16;
                } else {
                    m_zoom = googleMap.getCameraPosition().zoom;
                }
                CameraPosition cameraPosition = new CameraPosition.Builder().target(m_pos).zoom(m_zoom).build();
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
        });

        // The PayPal background service is started only when the business has a PayPal client id.
        // Its configuration uses the business's sandbox flag.
        Business business = Session.getInstance().cart().business();
        if (!business.payPaypalClientId().equals("")) {
            Intent intent = new Intent(this, PayPalService.class);
            intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, Paypal.config(business.payPaypalClientId(), business.isSandbox()));
            startService(intent);
        }

        upsellingView = findViewById(R.id.upselling_view);
        containerUpsellingList = findViewById(R.id.container_upselling_list);
        btnClose = findViewById(R.id.btn_close);
        // The adapter is created before loadBusiness returns, so it first shows the upselling list
        // already in Session. updateUI later swaps in the refreshed list.
        m_upsellingList = Session.getInstance().business().upsellingList();
        upsellingListView = findViewById(R.id.upselling_list_view);
        m_upsellingAdapter = new UpsellingAdapter(m_upsellingList, this);
        upsellingListView.setAdapter(m_upsellingAdapter);
        btnNoThanks = findViewById(R.id.btn_no_thanks);

        productDetailView = findViewById(R.id.product_detail_view);
        scrollProductView = findViewById(R.id.scroll_product_view);
        btnCloseP = findViewById(R.id.btn_close_p);
        imgProductLogo = findViewById(R.id.img_product_logo);
        lblDescription = findViewById(R.id.lbl_description);
        lblProductPrice = findViewById(R.id.lbl_p_price);
        optionContainer = findViewById(R.id.option_container);
        txtNote = findViewById(R.id.txt_note);
        btnMinus = findViewById(R.id.btn_minus);
        lblCount = findViewById(R.id.lbl_count);
        btnPlus = findViewById(R.id.btn_plus);
        btnAdd = findViewById(R.id.btn_add);
        lblBtnAddTitle = findViewById(R.id.lbl_btn_add_title);
        lblProductTotalPrice = findViewById(R.id.lbl_total_product_price);

        btnClose.setOnClickListener(this);
        btnNoThanks.setOnClickListener(this);
        btnCloseP.setOnClickListener(this);
        btnMinus.setOnClickListener(this);
        btnPlus.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        upsellingView.setOnClickListener(this);

        // With exactly one payment method on offer it is selected for the user. Otherwise the
        // selection is reset to 0, which updateUI shows as "add payment" and onClickBtnPlaceOrder
        // refuses.
        List<PayMethods> paymethods = Session.getInstance().cart().business().payMethods();
        if (paymethods.size() == 1) {
            PayMethods payMethods = paymethods.get(0);
            Session.getInstance().setPaymethod(payMethods.paymethodId());
        } else {
            Session.getInstance().setPaymethod(0);
        }

        // The delivery-time row appears only when pre-ordering is enabled in Config. The same flag
        // decides whether placeOrder sends delivery_datetime.
        if (Config.IS_PREORDER_OPTION) {
            containerDeliveryTime.setVisibility(View.VISIBLE);
        } else {
            containerDeliveryTime.setVisibility(View.GONE);
        }

        // loadBusiness fetches fresh business data and calls updateUI when it arrives.
        // showUpsellingView then opens the upsell sheet, or hides it if there is nothing to offer.
        loadBusiness();
        showUpsellingView();
    }

    @Override
    public void onDestroy() {
        // Not set up when the cart was empty in onCreate.
        if (mapView != null) mapView.onDestroy();
        // Stopping the PayPal service runs even if it was never started.
        stopService(new Intent(this, PayPalService.class));
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Session.getInstance().cart().productList().size() == 0) {
            lblNoProducts.setVisibility(View.VISIBLE);
            // not bound when the cart was already empty in onCreate
            if (scrollView != null) {
                scrollView.setVisibility(View.GONE);
            }
            btnPlaceOrder.setVisibility(View.GONE);
            return;
        }
        // isChangeAddress is raised elsewhere when the address changes. The business is then
        // fetched again and the flag is cleared, so the reload happens once per change.
        if (Session.getInstance().isChangeAddress()) {
            Session.getInstance().setChangeAddress(false);
            loadBusiness();
        }
        // updateUI runs on every resume so edits made in ProductActivity, DeliveryTimeActivity or
        // PaymentMethodActivity appear when returning. After a reload it runs a second time once
        // the business arrives.
        updateUI();
    }

    /**
     * Rebuilds the whole checkout display from Session. The steps are: business header,
     * delivery/pickup toggle, address and schedule, one row per cart product, then the discount,
     * tax, service fee, delivery fee and tip in that order. Tax, service fee, tip and the
     * minimum-order check are all computed on the subtotal after the discount. For example, items
     * of 40.00 with a 5.00 offer give 35.00; 8% tax adds 2.80, a 5% fee adds 1.75, delivery adds
     * 3.00 and a 15% tip adds 5.25, for a total of 47.80.
     */
    private void updateUI() {
        Business business = Session.getInstance().cart().business();
        ImageLoader.getInstance().displayImage(business.logo(), imgBusinessLogo, ImageOption.option());
        lblBusinessName.setText(business.getName());
        float rating = (float) business.score();
        ratingBar.setRating(rating);

        // The segmented delivery/pickup buttons swap their left and right drawables in
        // right-to-left layouts, so each segment keeps its rounded outer edge. The selected
        // segment gets the main style and white text; the other gets the light style.
        if (LayoutManager.layoutDirection(this) == View.LAYOUT_DIRECTION_RTL) {
            if (Session.getInstance().orderType() == OrderType.DELIVERY) {
                btnDelivery.setTextColor(ContextCompat.getColor(App.context(), R.color.white));
                btnDelivery.setBackgroundResource(R.drawable.btn_main_right_round_s);
                btnPickup.setTextColor(ContextCompat.getColor(App.context(), R.color.border));
                btnPickup.setBackgroundResource(R.drawable.btn_light_hint_left_round_s);
            } else {
                btnDelivery.setTextColor(ContextCompat.getColor(App.context(), R.color.border));
                btnDelivery.setBackgroundResource(R.drawable.btn_light_hint_right_round_s);
                btnPickup.setTextColor(ContextCompat.getColor(App.context(), R.color.white));
                btnPickup.setBackgroundResource(R.drawable.btn_main_left_round_s);
            }
        } else {
            if (Session.getInstance().orderType() == OrderType.DELIVERY) {
                btnDelivery.setTextColor(ContextCompat.getColor(App.context(), R.color.white));
                btnDelivery.setBackgroundResource(R.drawable.btn_main_left_round_s);
                btnPickup.setTextColor(ContextCompat.getColor(App.context(), R.color.border));
                btnPickup.setBackgroundResource(R.drawable.btn_light_hint_right_round_s);
            } else {
                btnDelivery.setTextColor(ContextCompat.getColor(App.context(), R.color.border));
                btnDelivery.setBackgroundResource(R.drawable.btn_light_hint_left_round_s);
                btnPickup.setTextColor(ContextCompat.getColor(App.context(), R.color.white));
                btnPickup.setBackgroundResource(R.drawable.btn_main_right_round_s);
            }
        }

        if (Session.getInstance().orderType() == OrderType.DELIVERY) {
            lblBusinessOpenTime.setText(business.deliveryTime());
        } else {
            lblBusinessOpenTime.setText(business.pickupTime());
        }
        lblBusinessDeliveryFee.setText(Utils.formatPrice(business.deliveryPrice()));
        lblBusinessAddress.setText(business.address());

        AddressInfo addressInfo = AddressManager.getInstance().selectedAddress();
        if (addressInfo != null) {
            lblAddress.setText(addressInfo.address());
        }

        // Shows the ASAP label, or the stored date and time joined by a space when a schedule was
        // chosen.
        if (Session.getInstance().scheduleType() == Consts.ScheduleType.ASAP) {
            lblDeliveryTime.setText(R.string.lbl_asap);
        } else {
            String deliveryTime = Session.getInstance().deliveryDate() + " " + Session.getInstance().deliveryTime();
            lblDeliveryTime.setText(deliveryTime);
        }

        // Product rows are rebuilt from scratch on each call, so row positions always match the
        // current cart indexes stored in the edit and delete tags.
        containerProducts.removeAllViews();
        List<Product> products = Session.getInstance().cart().productList();
        double subtotal = 0.0;
        for (int i = 0; i < products.size(); i++) {
            Product product = products.get(i);
            RelativeLayout view = (RelativeLayout)View.inflate(this, R.layout.item_checkout_product, null);
            ImageView imgProduct = view.findViewById(R.id.img_product_logo);
            TextView lblProductCount = view.findViewById(R.id.lbl_product_count);
            TextView lblProductName = view.findViewById(R.id.lbl_product_name);
            LinearLayout containerOptions = view.findViewById(R.id.container_options);
            TextView lblItemPrice = view.findViewById(R.id.lbl_product_price);
            ClickImageButton btnEdit = view.findViewById(R.id.btn_edit);
            ClickImageButton btnDelete = view.findViewById(R.id.btn_delete);

            // The tag holds the product's cart index. The edit handler copies that product by
            // reparsing its string form, so ProductActivity works on a copy. It then records the
            // index, the edit action and the CHECKOUT page in Session so ProductActivity knows
            // where to write back.
            btnEdit.setTag(i);
            btnEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (int)view.getTag();
                    Product product;
                    try {
                        product = new Product(Session.getInstance().cart().productList().get(index).toString());
                    } catch (JSONException e) {
                        return;
                    }
                    Session.getInstance().setProduct(product);
                    Session.getInstance().setProductIndex(index);
                    Session.getInstance().setProductActionType(Product.ACTION_EDIT);
                    Session.getInstance().setPage(Consts.Page.CHECKOUT);

                    Intent intent = new Intent(CheckoutActivity.this, ProductActivity.class);
                    startActivity(intent);
                }
            });
            // Deleting removes by index and rebuilds the screen at once, which renumbers the
            // remaining rows' tags.
            btnDelete.setTag(i);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int index = (int)view.getTag();
                    Session.getInstance().cart().removeProduct(index);
                    updateUI();
                }
            });
            ImageLoader.getInstance().displayImage(product.logo(), imgProduct, ImageOption.option());
            lblProductCount.setText(product.productCountString());
            lblProductName.setText(product.getName());

            // Unchecked ingredients are the ones the customer removed. They get a single heading,
            // then one "no <ingredient>" line each. The heading appears only if at least one is
            // unchecked.
            List<Ingredient> ingredients = product.ingredients();
            int unchecked_count = 0;
            for (int j = 0; j < ingredients.size(); j++) {
                Ingredient ingredient = ingredients.get(j);
                if (!ingredient.isChecked())
                    unchecked_count++;
            }
            if (unchecked_count > 0) {
                TextView subOptionView = (TextView) View.inflate(this, R.layout.item_check_option_title, null);
                subOptionView.setText(R.string.lbl_ingredients);
                containerOptions.addView(subOptionView);
            }
            for (int j = 0; j < ingredients.size(); j++) {
                Ingredient ingredient = ingredients.get(j);
                if (ingredient.isChecked())
                    continue;
                TextView subOptionView = (TextView) View.inflate(this, R.layout.item_sub_option_title, null);
                subOptionView.setText(LangUtils.getInstance().getString(R.string.lbl_no) + " " + ingredient.getName());
                containerOptions.addView(subOptionView);
            }
            // The option surcharge adds up the checked sub-options of every displayed option. Free
            // sub-options show just their name; priced ones show the price in brackets.
            double optionPrice = 0;
            int extrasCount = product.extraCount();
            for (int j = 0; j < extrasCount; j++) {
                List<Option> options = product.options(j);
                for (int k = 0; k < options.size(); k++) {
                    Option option = options.get(k);
                    // A conditioned option is listed only when its respectId names a sub-option
                    // that is checked in the same extra. Options with a null, empty or "null"
                    // respectId are skipped entirely. getPlaceOrderData uses the same rule, so
                    // display and order agree.
                    if (option.conditioned()) {
                        String respectId = option.respectId();
                        if (respectId == null)
                            continue;
                        if (respectId.equals("") || respectId.equals("null"))
                            continue;
                        if (!product.isCheckedSubOption(j, respectId))
                            continue;
                    }
                    TextView titleOptionView = (TextView) View.inflate(this, R.layout.item_check_option_title, null);
                    titleOptionView.setText(option.getName());
                    containerOptions.addView(titleOptionView);
                    List<SubOption> subOptions = option.subOptions();
                    for (int l = 0; l < subOptions.size(); l++) {
                        SubOption subOption  = subOptions.get(l);
                        if (subOption.isChecked()) {
                            optionPrice += subOption.price();
                            TextView subOptionView = (TextView) View.inflate(this, R.layout.item_sub_option_title, null);
                            if (subOption.price() == 0) {
                                subOptionView.setText(subOption.getName());
                            } else {
                                subOptionView.setText(subOption.getName() + " (" + Utils.formatPrice(subOption.price()) + ")");
                            }
                            containerOptions.addView(subOptionView);
                        }
                    }
                }
            }

            // The line price is (base price + option surcharge) * quantity. For example, (6.00 +
            // 1.50) * 2 = 15.00.
            double productPrice = product.price() + optionPrice;
            productPrice *= product.productCount();
            lblItemPrice.setText(Utils.formatPrice(productPrice));
            subtotal += productPrice;

            String comment = product.note();
            if (!comment.equals("")) {
                TextView titleOptionView = (TextView) View.inflate(this, R.layout.item_check_option_title, null);
                titleOptionView.setText(R.string.lbl_notes);
                containerOptions.addView(titleOptionView);
                TextView subOptionView = (TextView) View.inflate(this, R.layout.item_sub_option_title, null);
                subOptionView.setText(comment);
                containerOptions.addView(subOptionView);
            }

            containerProducts.addView(view);
        }

        lblSubtotal.setText(Utils.formatPrice(subtotal));

        // Finds the best discount. A valid coupon sets the starting point, then each business
        // offer that is in its date window, meets its minimum and has limit above 0 replaces it
        // only if its discount is strictly larger. For example, on a subtotal of 40.00 a 10%
        // coupon gives 4.00 and a fixed 5.00 offer wins; a tie keeps the earlier choice.
        List<Offer> offers = business.offerList();
        selOffer = null;
        int offerRateType = Offer.PERCENT;
        double maxOfferDiscount = 0;
        double offerRate = 0;
        // PERCENT offers take rate percent of the subtotal, so 10 on 40.00 gives 4.00. PRICE
        // offers take rate as a flat amount.
        if (coupon != null && DateUtils.enableOffer(coupon.startDate(), coupon.endDate()) && coupon.minimum() <= subtotal && coupon.limit() > 0) {
            selOffer = coupon;
            if (coupon.rateType() == Offer.PERCENT) {
                offerRateType = Offer.PERCENT;
                offerRate = coupon.rate();
                maxOfferDiscount = subtotal * coupon.rate() / 100;
            } else {
                offerRateType = Offer.PRICE;
                maxOfferDiscount = coupon.rate();
            }
        }
        int selOfferIndex = -1;
        if (offers.size() > 0) {
            for (int i = 0; i < offers.size(); i++) {
                Offer offer = offers.get(i);
                if (!DateUtils.enableOffer(offer.startDate(), offer.endDate()))
                    continue;
                if (offer.minimum() <= subtotal && offer.limit() > 0) {
                    double offerDiscount;
                    if (offer.rateType() == Offer.PERCENT) {
                        offerDiscount = subtotal * offer.rate() / 100;
                    } else {
                        offerDiscount = offer.rate();
                    }
                    if (offerDiscount > maxOfferDiscount) {
                        maxOfferDiscount = offerDiscount;
                        offerRateType = offer.rateType();
                        offerRate = offer.rate();
                        selOfferIndex = i;
                    }
                }
            }
            if (selOfferIndex != -1) {
                selOffer = offers.get(selOfferIndex);
            }
        }
        // m_discount is reset on every run, so a coupon or offer that stops qualifying also stops
        // reducing the charged total.
        m_discount = 0;
        if (selOffer == null) {
            containerDiscount.setVisibility(View.GONE);
        } else {
            containerDiscount.setVisibility(View.VISIBLE);
            // Only percentage offers rewrite the discount title with their rate. A flat discount
            // leaves the title as it already stands.
            if (offerRateType == Offer.PERCENT) {
                titleDiscount.setText(LangUtils.getInstance().titleDiscountString(offerRate));
            }
            lblDiscount.setText(Utils.formatDiscountPrice(maxOfferDiscount));
            subtotal -= maxOfferDiscount;
            m_discount = maxOfferDiscount;
        }

        double total = subtotal;
        double taxPrice = 0;
        // When taxType is 1 no tax row is shown and nothing is added. Otherwise tax is the
        // discounted subtotal times tax / 100.
        if (business.taxType() == 1) {
            containerTax.setVisibility(View.GONE);
        } else {
            titleTax.setText(LangUtils.getInstance().titleTaxString(business.tax()));
            taxPrice = subtotal * business.tax() / 100;
            containerTax.setVisibility(View.VISIBLE);
            lblTax.setText(Utils.formatPrice(taxPrice));
            total += taxPrice;
        }

        double serviceFeePrice = 0;
        if (business.serviceFee() == 0) {
            containerServiceFee.setVisibility(View.GONE);
        } else {
            containerServiceFee.setVisibility(View.VISIBLE);
            // The service fee is a percentage of the discounted subtotal. The row is hidden when
            // the percentage is 0.
            serviceFeePrice = subtotal * business.serviceFee() / 100;
            titleServiceFee.setText(LangUtils.getInstance().titleServiceFeeString(business.serviceFee()));
            lblServiceFee.setText(Utils.formatPrice(serviceFeePrice));
            total += serviceFeePrice;
        }

        lblDeliveryFee.setText(Utils.formatPrice(business.deliveryPrice()));
        // The delivery fee counts toward the total only for delivery. Its label is filled in
        // either way.
        double deliveryFee = 0;
        if (Session.getInstance().orderType() == OrderType.PICKUP) {
            containerDeliveryFee.setVisibility(View.GONE);
        } else {
            containerDeliveryFee.setVisibility(View.VISIBLE);
            deliveryFee = business.deliveryPrice();
            total += deliveryFee;
        }

        if (Session.getInstance().orderType() == OrderType.PICKUP) {
            lblDriverTipOption.setVisibility(View.GONE);
            containerDriverTipOptions.setVisibility(View.GONE);
            lblBtnDriverTip.setVisibility(View.GONE);
            containerDriverTip.setVisibility(View.GONE);
        } else {
            lblDriverTipOption.setVisibility(View.VISIBLE);
            containerDriverTipOptions.setVisibility(View.VISIBLE);
            lblBtnDriverTip.setVisibility(View.VISIBLE);
            containerDriverTip.setVisibility(View.VISIBLE);

            // The tip is a percentage of the discounted subtotal from driverTipPercent. It is
            // stored so getPlaceOrderData charges the same amount. For pickup the tip rows are
            // hidden and the tip is left out of the total.
            m_driverTipValue = subtotal * driverTipPercent() / 100;
            if (driverTipPercent() == 0) {
                titleDriverTip.setText(R.string.lbl_driver_tip);
            } else {
                titleDriverTip.setText(LangUtils.getInstance().titleDriverTipString(driverTipPercent()));
            }
            lblDriverTip.setText(Utils.formatPrice(m_driverTipValue));
            total += m_driverTipValue;
        }

        lblTotalPrice.setText(Utils.formatPrice(total));

        // The order minimum is compared with the subtotal after discount, but before tax and fees.
        // When it is not met, the place-order button shows the minimum and a hint background
        // instead of acting.
        m_isOrderable = true;
        if (subtotal < business.minPrice()) {
            m_isOrderable = false;
            String price = LangUtils.getInstance().getString(R.string.lbl_min_order) + ": " + Utils.formatPrice(business.minPrice());
            btnPlaceOrder.setText(price);
            btnPlaceOrder.setBackgroundResource(R.color.hint);
        } else {
            btnPlaceOrder.setText(R.string.lbl_place_order);
            btnPlaceOrder.setBackgroundResource(R.drawable.btn_main);
        }

        // A payment method id of 0 or less, or an id the business does not list, shows the "add
        // payment" prompt.
        if (Session.getInstance().paymethod() > 0) {
            PayMethods payMethod = business.payMethod(Session.getInstance().paymethod());
            if (payMethod != null) {
                if (payMethod.isStripe()) {
                    lblPayment.setText(payMethod.name());
                } else {
                    lblPayment.setText(payMethod.name());
                }
            } else {
                lblPayment.setText(R.string.lbl_add_payment);
            }
        } else {
            lblPayment.setText(R.string.lbl_add_payment);
        }

        if (m_isAddedUpselling)
            btnNoThanks.setText(LangUtils.getInstance().getString(R.string.lbl_continue));
        else
            btnNoThanks.setText(LangUtils.getInstance().getString(R.string.lbl_no_thanks));

        // The upselling list is taken from Session again on each refresh and pushed into the
        // adapter.
        m_upsellingList = Session.getInstance().business().upsellingList();
        m_upsellingAdapter.update(m_upsellingList);
    }

    /**
     * Goes back to order info when checkout was reached from there, and to the business page
     * otherwise. onBackPressed then closes this screen.
     */
    private void onClickBtnBack() {
        Intent intent;
        if (Session.getInstance().page() == Consts.Page.ORDER_INFO) {
            intent = new Intent(this, OrderInfoActivity.class);
        } else {
            intent = new Intent(this, BusinessActivity.class);
        }
        startActivity(intent);
        onBackPressed();
    }

    /**
     * Maps the tip choice index to a percentage: 1 gives 10, 2 gives 15, 3 gives 20, 4 gives 25.
     * Any other value gives 0. The same percentage is sent as driver_tip in placeOrder.
     */
    private float driverTipPercent() {
        if (m_driverTip == 1) {
            return 10;
        } else if (m_driverTip == 2) {
            return 15;
        } else if (m_driverTip == 3) {
            return 20;
        } else if (m_driverTip == 4) {
            return 25;
        }
        return 0;
    }

    /**
     * Routes clicks by view id. Ids for the main buttons come first, then the upselling and
     * product-sheet buttons. Anything else is treated as an ingredient or sub-option row from
     * updateProductDetailUI and decoded from its string tag.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_delivery)  { onClickBtnDelivery();
        } else if (view.getId() == R.id.btn_pickup) { onClickBtnPickup();
        } else if (view.getId() == R.id.btn_change_delivery_time) { onClickBtnChangeDeliveryTime();
        } else if (view.getId() == R.id.btn_driver_tip_0p) { onClickBtnDriverTip(0);
        } else if (view.getId() == R.id.btn_driver_tip_10p) { onClickBtnDriverTip(1);
        } else if (view.getId() == R.id.btn_driver_tip_15p) { onClickBtnDriverTip(2);
        } else if (view.getId() == R.id.btn_driver_tip_20p) { onClickBtnDriverTip(3);
        } else if (view.getId() == R.id.btn_driver_tip_25p) { onClickBtnDriverTip(4);
        } else if (view.getId() == R.id.btn_change_payment) { onClickBtnPayment();
        } else if (view.getId() == R.id.btn_apply) { onClickBtnApply();
        } else if (view.getId() == R.id.btn_place_order) { onClickBtnPlaceOrder(); }

        else if (view.getId() == R.id.btn_close) { onClickBtnClose();
        } else if (view.getId() == R.id.upselling_view) {
            // taps on the upselling backdrop are swallowed
        } else if (view.getId() == R.id.btn_no_thanks) { onClickBtnNoThanks();
        } else if (view.getId() == R.id.btn_close_p) { onClickBtnCloseP();
        } else if (view.getId() == R.id.btn_minus) { onClickBtnMinus();
        } else if (view.getId() == R.id.btn_plus) { onClickBtnPlus();
        } else if (view.getId() == R.id.btn_add) { onClickBtnAdd();
        } else {
            onClickOption(view);
        }
    }

    private void onClickBtnDelivery() {
        Session.getInstance().setOrderType(OrderType.DELIVERY);
        updateUI();
    }

    /**
     * With pickup disabled in Config the order type stays as it was, and the screen is only
     * refreshed.
     */
    private void onClickBtnPickup() {
        if (Config.IS_PICKUP)
            Session.getInstance().setOrderType(OrderType.PICKUP);
        updateUI();
    }

    private void onClickBtnChangeDeliveryTime() {
        Intent intent = new Intent(this, DeliveryTimeActivity.class);
        startActivity(intent);
    }

    /**
     * Resets all five tip buttons to the outlined style first, then fills the chosen one and sets
     * the matching caption. updateUI then recomputes the tip amount and the total.
     */
    private void onClickBtnDriverTip(int driverTip) {
        m_driverTip = driverTip;
        btnDriverTip0p.setBackgroundResource(R.drawable.driver_tip);
        btnDriverTip10p.setBackgroundResource(R.drawable.driver_tip);
        btnDriverTip15p.setBackgroundResource(R.drawable.driver_tip);
        btnDriverTip20p.setBackgroundResource(R.drawable.driver_tip);
        btnDriverTip25p.setBackgroundResource(R.drawable.driver_tip);

        btnDriverTip0p.setTextColor(ContextCompat.getColor(this, R.color.border));
        btnDriverTip10p.setTextColor(ContextCompat.getColor(this, R.color.border));
        btnDriverTip15p.setTextColor(ContextCompat.getColor(this, R.color.border));
        btnDriverTip20p.setTextColor(ContextCompat.getColor(this, R.color.border));
        btnDriverTip25p.setTextColor(ContextCompat.getColor(this, R.color.border));

        if (driverTip == 0) {
            btnDriverTip0p.setBackgroundResource(R.drawable.driver_tip_fill);
            btnDriverTip0p.setTextColor(ContextCompat.getColor(this, R.color.white));
            lblBtnDriverTip.setText(R.string.lbl_0p_of_the_tip_goes_to_your_driver);
        } else if (driverTip == 1) {
            btnDriverTip10p.setBackgroundResource(R.drawable.driver_tip_fill);
            btnDriverTip10p.setTextColor(ContextCompat.getColor(this, R.color.white));
            lblBtnDriverTip.setText(R.string.lbl_10p_of_the_tip_goes_to_your_driver);
        } else if (driverTip == 2) {
            btnDriverTip15p.setBackgroundResource(R.drawable.driver_tip_fill);
            btnDriverTip15p.setTextColor(ContextCompat.getColor(this, R.color.white));
            lblBtnDriverTip.setText(R.string.lbl_15p_of_the_tip_goes_to_your_driver);
        } else if (driverTip == 3) {
            btnDriverTip20p.setBackgroundResource(R.drawable.driver_tip_fill);
            btnDriverTip20p.setTextColor(ContextCompat.getColor(this, R.color.white));
            lblBtnDriverTip.setText(R.string.lbl_20p_of_the_tip_goes_to_your_driver);
        } else if (driverTip == 4) {
            btnDriverTip25p.setBackgroundResource(R.drawable.driver_tip_fill);
            btnDriverTip25p.setTextColor(ContextCompat.getColor(this, R.color.white));
            lblBtnDriverTip.setText(R.string.lbl_25p_of_the_tip_goes_to_your_driver);
        }
        updateUI();
    }

    private void onClickBtnPayment() {
        Intent intent = new Intent(this, PaymentMethodActivity.class);
        startActivity(intent);
    }

    /**
     * An empty code is rejected locally. Otherwise the server checks the code for this business.
     * On success the returned offer is stored and updateUI decides whether it qualifies and
     * whether it beats the business offers.
     */
    private void onClickBtnApply() {
        String code = txtCouponCode.getText().toString();
        if (code.equals("")) {
            Utils.showToast("Please enter coupon code");
            return;
        }

        int business_id = Session.getInstance().cart().business().getId();
        Utils.showProgress(this);
        OrderHelper.getInstance().checkCouponCode(business_id, code, new OrderHelper.CouponListener() {
            @Override
            public void onSuccess(Offer offer) {
                Utils.dismissProgress();
                coupon = offer;
                updateUI();
            }

            @Override
            public void onFailed(String status) {
                Utils.dismissProgress();
                Utils.showToast(status);
            }
        });
    }

    /**
     * The steps run in order. The minimum-order check comes first. getPlaceOrderData then fills
     * m_productList and m_totalPrice. A payment method must be chosen. The user's address is saved
     * on the server, and only after that does payment start. The progress dialog shown here stays
     * up until placeOrder or a failure path dismisses it.
     */
    private void onClickBtnPlaceOrder() {
        if (!m_isOrderable)
            return;
        Utils.tapEffect();

        getPlaceOrderData();
        if (Session.getInstance().paymethod() <= 0) {
            Utils.showToast(R.string.msg_add_payment);
            return;
        }

        AddressInfo addressInfo = AddressManager.getInstance().selectedAddress();
        User user = AppInfo.getInstance().user();
        String deliverDoor = "";
        // The door-delivery text is built only for delivery orders. For pickup, address_notes ends
        // with a newline followed by an empty string.
        if (Session.getInstance().orderType() == OrderType.DELIVERY) {
            deliverDoor = addressInfo.deliverToDoor(Session.getInstance().business().getName());
        }
        RequestParams params = new RequestParams();
        params.put("address", addressInfo.address());
        params.put("address_notes", addressInfo.deliveryNote() + "\n" + deliverDoor);
        params.put("email", user.email());
        params.put("lastname", user.lName());
        params.put("name", user.fName());
        params.put("location", addressInfo.location());
        Utils.showProgress(this);
        OrderHelper.getInstance().updateUserAddress(user.getId(), params, new BaseListener() {
            @Override
            public void onSuccess() {
                paymentExecute();
            }

            @Override
            public void onFailed(String status) {
                Utils.dismissProgress();
                Utils.showToast(status);
            }
        });
    }

    /**
     * Picks the payment path from the chosen method. Stripe is charged on the server with the
     * selected card and the amount, and placeOrder runs on success. PayPal Express opens the
     * PayPal UI and continues in onActivityResult. Any other method goes straight to placeOrder.
     */
    private void paymentExecute() {
        User user = AppInfo.getInstance().user();
        Cart cart = Session.getInstance().cart();
        PayMethods payMethod = Session.getInstance().cart().business().payMethod(Session.getInstance().paymethod());
        if (payMethod.isStripe()) {
            String cardId = Session.getInstance().selectedCard();
            RequestParams params = new RequestParams();
            params.put("business_id", cart.business().getId());
            params.put("gateway", "stripe");
            params.put("source_id", cardId);
            params.put("user_id", user.getId());
            params.put("description", "Pay");
            params.put("currency", "USD");
            params.put("amount", m_totalPrice);
            params.put("customer", user.toString());
            OrderHelper.getInstance().confirmStripe(params, new BaseListener() {
                @Override
                public void onSuccess() {
                    placeOrder();
                }

                @Override
                public void onFailed(String status) {
                    Utils.dismissProgress();
                    Utils.showToast(status);
                }
            });
        } else if (payMethod.isPaypalExpress()) {
            // Without a PayPal client id the PayPal path stops here. The dialog is dismissed and
            // nothing is charged.
            Business business = Session.getInstance().cart().business();
            if (business.payPaypalClientId().equals("")) {
                Utils.dismissProgress();
                Utils.showToast("Paypal service don't support");
                return;
            }

            // The amount goes through String.valueOf before BigDecimal, so the PayPal amount is
            // built from the double's decimal string form.
            PayPalPayment thingToBuy = new PayPalPayment(new BigDecimal(String.valueOf(m_totalPrice)), "USD", "Place order", PayPalPayment.PAYMENT_INTENT_SALE);
            Intent intent = new Intent(this, PaymentActivity.class);
            intent.putExtra(PaymentActivity.EXTRA_PAYPAL_CONFIGURATION, Paypal.config(business.payPaypalClientId(), business.isSandbox()));
            intent.putExtra(PaymentActivity.EXTRA_PAYMENT, thingToBuy);
            startActivityForResult(intent, Paypal.REQUEST_CODE);
        } else {
            placeOrder();
        }
    }

    /**
     * Handles only the PayPal request code. On success the payment id is taken from the
     * confirmation's JSON response and stored as pay data, then placeOrder submits the order.
     * Cancellation and invalid-configuration results dismiss the progress dialog and show a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Paypal.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm = data.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        // The confirmation JSON holds "response" as a nested value. It is read as
                        // a string and parsed again to reach its "id".
                        JSONObject jsonDetails = new JSONObject(confirm.toJSONObject().toString(4));
                        JSONObject response = new JSONObject(jsonDetails.getString("response"));
                        String payId = response.getString("id");
                        Session.getInstance().setPayData(payId);

                        placeOrder();
                    } catch (JSONException e) {
                        Log.e("subscription", "an extremely unlikely failure occurred: ", e);
                        Utils.dismissProgress();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("subscription", "The user canceled.");
                Utils.dismissProgress();
                Utils.showToast("The user canceled");
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i("subscription", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
                Utils.dismissProgress();
                Utils.showToast("An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
            }
        }
    }

    /**
     * Builds the order request. Customer details come from the user and the selected address. The
     * order object holds the payment method, business, optional schedule, order type, tip
     * percentage, products, card data, delivery zone, pay data and offer. Its content comes from
     * m_productList, selOffer and the tip choice, so getPlaceOrderData and updateUI must have run
     * first.
     */
    private void placeOrder() {
        Business business = Session.getInstance().cart().business();
        User user = AppInfo.getInstance().user();
        int customerId = AppInfo.getInstance().user().getId();
        AddressInfo addressInfo = AddressManager.getInstance().selectedAddress();
        user.setLocation(addressInfo.location());
        user.setAddress(addressInfo.toString());
        user.setAddressNotes(addressInfo.deliveryNote());
        user.setInternalNumber(addressInfo.internalNumber());
        PayMethods payMethod = Session.getInstance().cart().business().payMethod(Session.getInstance().paymethod());

        JSONArray products = new JSONArray();
        for (int i = 0; i < m_productList.size(); i++) {
            Product product = m_productList.get(i);
            products.put(product);
        }

        JSONObject customer = new JSONObject();
        try {
            customer.put("id", user.getId());
            customer.put("name", user.fName());
            customer.put("middle_name", null);
            customer.put("lastname", user.lName());
            customer.put("second_lastname", null);
            customer.put("photo", null);
            customer.put("email", user.email());
            customer.put("cellphone", user.phoneNumber());
            customer.put("address", addressInfo.address());
            customer.put("location", addressInfo.location());
            customer.put("internal_number", addressInfo.internalNumber());
            customer.put("address_notes", addressInfo.addressNotes());
            customer.put("zipcode", null);
            customer.put("map_data", addressInfo.mapData());
            customer.put("tag", "home");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject orderData = new JSONObject();
        try {
            orderData.put("paymethod_id",   Session.getInstance().paymethod());
            orderData.put("business_id",    business.getId());
            // A scheduled time is sent only when pre-ordering is enabled and the schedule type is
            // SCHEDULE. In 24-hour format ":00" is appended so the time carries seconds.
            if (Config.IS_PREORDER_OPTION && Session.getInstance().scheduleType() == Consts.ScheduleType.SCHEDULE) {
                String datetime = Session.getInstance().deliveryDate() + " " + Session.getInstance().deliveryTime();
                if (Config.IS_TIME_FORMAT_24)
                    datetime += ":00";
                orderData.put("delivery_datetime",  datetime);
            }
            orderData.put("delivery_type",  Session.getInstance().orderType());
            // The tip is sent as a percentage (0, 10, 15, 20 or 25), not as the computed amount.
            orderData.put("driver_tip", driverTipPercent());
            orderData.put("customer_id",    customerId);
            orderData.put("customer",   customer.toString());
            orderData.put("location",   addressInfo.location());
            orderData.put("products",   products.toString());
            // OpenPay sends the selected card as card data; every other method sends the literal
            // string "null".
            orderData.put("card_data",  payMethod.isOpenPay() ? Session.getInstance().selectedCard() : "null");
            orderData.put("app_id", Config.APP_ID);
            if (Session.getInstance().orderType() == OrderType.DELIVERY) {
                orderData.put("delivery_zone_id", business.deliveryZone());
            }
            // pay_data is included for Stripe and PayPal Express only. For PayPal it holds the
            // payment id stored in onActivityResult.
            if (payMethod.isStripe() || payMethod.isPaypalExpress()) {
                orderData.put("pay_data",  Session.getInstance().payData());
            }

            if (selOffer != null) {
                orderData.put("offer_id", selOffer.getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // OpenPay orders are wrapped with the app language, and the order is nested as a string.
        // Other methods send the order object as is.
        JSONObject _data = new JSONObject();
        try {
            _data.put("language",   AppInfo.getInstance().lang());
            _data.put("order",   orderData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success the returned order is stored in Session and the cart is cleared through
        // goOrderView. On failure the cart stays untouched so the user can retry.
        OrderHelper.getInstance().placeOrder(payMethod, payMethod.isOpenPay()?_data:orderData, new OrderHelper.OrderListener() {
            @Override
            public void onSuccess(Order order) {
                Utils.dismissProgress();
                Session.getInstance().setOrder(order);
                goOrderView();
            }

            @Override
            public void onFailed(String status) {
                Utils.dismissProgress();
                Utils.showToast(status);
            }
        });
    }

    /**
     * Turns each cart product into an order line. Each line holds the id, quantity, comment, the
     * ids of the removed (unchecked) ingredients, and an options array. The options array lists
     * each shown option that has at least one checked sub-option, with its sub-option ids. It also
     * recomputes the item sum with the same price rule as updateUI, before deriving m_totalPrice.
     */
    private void getPlaceOrderData() {
        m_productList.clear();
        List<Product> cart_products = Session.getInstance().cart().productList();
        double productsPrice = 0;
        for (int i = 0; i < cart_products.size(); i++) {
            Product product = new Product();
            Product cart_product = cart_products.get(i);
            JSONArray ingredientIds = new JSONArray();
            List<Ingredient> ingredients = cart_product.ingredients();
            for (int k = 0; k < ingredients.size(); k++) {
                Ingredient ingredient = ingredients.get(k);
                if (!ingredient.isChecked())
                    ingredientIds.put(ingredient.getId());
            }
            JSONArray optionArray = new JSONArray();
            double optionPrice = 0;
            int extrasCount = cart_product.extraCount();
            for (int j = 0; j < extrasCount; j++) {
                List<Option> options = cart_product.options(j);
                for (int k = 0; k < options.size(); k++) {
                    Option option = options.get(k);
                    if (option.conditioned()) {
                        String respectId = option.respectId();
                        if (respectId == null)
                            continue;
                        if (respectId.equals("") || respectId.equals("null"))
                            continue;
                        if (!cart_product.isCheckedSubOption(j, respectId))
                            continue;
                    }
                    JSONObject optionObject = new JSONObject();
                    List<SubOption> subOptions = option.subOptions();
                    JSONArray subOptionIds = new JSONArray();
                    for (int l = 0; l < subOptions.size(); l++) {
                        SubOption subOption  = subOptions.get(l);
                        if (subOption.isChecked()) {
                            optionPrice += subOption.price();
                            subOptionIds.put (subOption.getId());
                        }
                    }
                    // Options with no checked sub-option are left out of the request.
                    if (subOptionIds.length() > 0) {
                        try {
                            optionObject.put("id", option.getId());
                            optionObject.put("suboptions", subOptionIds);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        optionArray.put(optionObject);
                    }
                }
            }
            // The same per-line rule as updateUI is used, so the item sums agree: (base price +
            // checked sub-option prices) * quantity.
            double productPrice = (cart_product.price() + optionPrice) * cart_product.productCount();
            productsPrice += productPrice;

            try {
                product.put("id", cart_product.getId());
                product.put("code", "");
                product.put("quantity", cart_product.productCount());
                product.put("options", optionArray);
                product.put("ingredients", ingredientIds);
                product.put("comment", cart_product.note());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            m_productList.add(product);
        }

        // m_totalPrice is the total shown: the item sum less the discount, plus tax unless taxType
        // is 1, plus service fee, and for delivery the delivery price and driver tip. This is the
        // amount sent to Stripe and PayPal.
        productsPrice -= m_discount;
        m_totalPrice = productsPrice;
        Business business = Session.getInstance().cart().business();
        double taxPrice = 0;
        // The taxType rule matches updateUI. When it is 1, no tax is added to the charged amount.
        if (business.taxType() == 1) {
            containerTax.setVisibility(View.GONE);
        } else {
            taxPrice = productsPrice * business.tax() / 100;
            m_totalPrice += taxPrice;
        }
        // The service fee is always computed; a rate of 0 adds nothing. The delivery price and the
        // stored tip are added only when the order type is not pickup.
        double serviceFeePrice = productsPrice * business.serviceFee() / 100;
        if (Session.getInstance().orderType() != OrderType.PICKUP)
            m_totalPrice += business.deliveryPrice() + m_driverTipValue;
        m_totalPrice += serviceFeePrice;
    }

    /**
     * Resets the session after a successful order. The schedule returns to ASAP, the cart's
     * business and products are cleared, and finish flags are raised for the place-order, business
     * info and business list screens. The order list is then refreshed and the confirmation screen
     * opens, and this activity finishes.
     */
    private void goOrderView() {
        Session.getInstance().setScheduleType(Consts.ScheduleType.ASAP);
        Session.getInstance().cart().removeBusiness();
        Session.getInstance().cart().removeProductList();
        Session.getInstance().setFinishedPlaceOrder(true);
        Session.getInstance().setFinishBusinessInfo(true);
        Session.getInstance().setFinishBusinessList(true);

        OrderManager.getInstance().fetchOrderList();

        Intent intent = new Intent(CheckoutActivity.this, ConfirmationActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Fetches the cart business by id and replaces the cart's copy with the result. updateUI then
     * shows the fresh fees, offers, pay methods and upselling list. On failure the previous
     * business data stays in place.
     */
    private void loadBusiness() {
        int businessId = Session.getInstance().cart().business().getId();
        Utils.showProgress(this);
        BusinessHelper.getInstance().businessInfo(businessId, new BusinessHelper.BusinessInfoListener() {
            @Override
            public void onSuccess(Business business) {
                Utils.dismissProgress();
                Session.getInstance().cart().setBusiness(business);
                updateUI();
            }

            @Override
            public void onFailed(String status) {
                Utils.dismissProgress();
                Utils.showToast(status);
            }
        });
    }

    /**
     * Handles taps on an upsell card. ADD puts a simple product (no ingredients and no extras)
     * straight into the cart with quantity 1 and shows a confirmation. Any other product opens the
     * detail sheet first. PLUS and MINUS change the quantity stored on the upsell product itself;
     * MINUS stops at 1.
     */
    @Override
    public void onClickedItem(int position, int action) {

        m_selProduct = m_upsellingList.get(position);
        if (action == UpsellingAdapter.ACTION_ADD) {
            if (m_selProduct.ingredients().size() > 0 || m_selProduct.extraCount() > 0) {
                showProductDetailView();
            } else {
                m_selProduct.setProductCount(1);
                Session.getInstance().cart().addProduct(m_selProduct);
                m_isAddedUpselling = true;
                showAlert();
            }
        } else if (action == UpsellingAdapter.ACTION_PLUS) {
            int productCount = m_selProduct.productCount();
            productCount++;
            m_selProduct.setProductCount(productCount);
        } else if (action == UpsellingAdapter.ACTION_MINUS) {
            int productCount = m_selProduct.productCount();
            if (productCount > 1) {
                productCount--;
                m_selProduct.setProductCount(productCount);
            }
        }
        updateUI();
    }

    /**
     * Greys the minus button at quantity 1, since onClickBtnMinus will not go lower.
     */
    private void updateCountButton() {
        if (m_productCount == 1) {
            btnMinus.setColorFilter(ContextCompat.getColor(this, R.color.grey));
        } else {
            btnMinus.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    /**
     * Closing and "no thanks" both just slide the upsell sheet away.
     */
    private void onClickBtnClose() {
        hideUpsellingView();
    }
    private void onClickBtnNoThanks() {
        hideUpsellingView();
    }
    private void onClickBtnCloseP() {
        hideProductDetailView();
    }
    private void onClickBtnMinus() {
        if (m_productCount > 1) {
            m_productCount--;
        }
        lblCount.setText(""+m_productCount);
        updateCountButton();
        updateBtnAddStatus();
    }
    private void onClickBtnPlus() {
        m_productCount++;
        lblCount.setText(""+m_productCount);
        updateCountButton();
        updateBtnAddStatus();
    }

    /**
     * The m_isAddEnable check blocks adding while a required option is unmet. Otherwise the chosen
     * quantity is set on m_selProduct and that product is added to the cart, the keyboard is
     * hidden, the checkout is refreshed and the sheet slides away.
     */
    private void onClickBtnAdd() {

        if(!m_isAddEnable)
            return;

        Utils.tapEffect();

        m_selProduct.setProductCount(m_productCount);
        Session.getInstance().cart().addProduct(m_selProduct);
        Utils.hideKeyboard(this);
        m_isAddedUpselling = true;
        updateUI();
        hideProductDetailView();
    }


    /**
     * Opens the upsell sheet only when there are upsell products and the popup is enabled in
     * Config. It first snaps the sheet one screen height down, then animates it up over 300 ms. In
     * every other case it goes through the same hide path as "no thanks".
     */
    private void showUpsellingView() {

        if (m_upsellingList.size() > 0 && Config.IS_UPSELLING_POPUP) {
            upsellingView.setVisibility(View.VISIBLE);
            containerUpsellingList.setVisibility(View.VISIBLE);

            containerUpsellingList.animate().translationY(Utils.getScreenHeight()).setDuration(0);
            containerUpsellingList.animate().translationY(0).setDuration(300);
        } else {
            this.onClickBtnNoThanks();
        }
    }

    /**
     * The sheet slides down one screen height. Only after the animation ends is the backdrop set
     * GONE, so the slide stays visible.
     */
    private void hideUpsellingView() {
        containerUpsellingList.animate().translationY(Utils.getScreenHeight()).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                upsellingView.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Decodes a row tag. "i_3" toggles ingredient 3. "o_0_2_1" means extra 0, option 2, sub-option
     * 1. A malformed tag would fail in split or parseInt, so tags must keep exactly the form
     * updateProductDetailUI writes.
     */
    private void onClickOption(View view) {
        String tag = (String)view.getTag();
        String[] attr = tag.split("_");

        int productExtraIndex, optionIndex, subOptionIndex;
        if (attr[0].equals("i")) {
            productExtraIndex = Integer.parseInt(attr[1]);

            m_selProduct.checkIngredient(productExtraIndex);
        } else {
            productExtraIndex = Integer.parseInt(attr[1]);
            optionIndex = Integer.parseInt(attr[2]);
            subOptionIndex = Integer.parseInt(attr[3]);
            Option option = m_selProduct.option(productExtraIndex, optionIndex);
            // A min 1 and max 1 option behaves like a radio group: every sub-option in it is
            // cleared, then the tapped one is set.
            if (option.min() == 1 && option.max() == 1) {
                m_selProduct.checkSubOptions(productExtraIndex, optionIndex, false);
                m_selProduct.checkSubOption(productExtraIndex, optionIndex, subOptionIndex, true, false);
            } else {
                List<SubOption> subOptions = option.subOptions();
                int count = 0;
                // Works out how many sub-options would be checked after this tap. A checked
                // sub-option counts one less and an unchecked one counts one more. For example,
                // with max 2 and two already checked, tapping a third gives 3, which is over 2, so
                // the alert is shown and nothing changes.
                for (int i = 0; i < subOptions.size(); i++) {
                    SubOption subOption  = subOptions.get(i);
                    if (subOption.isChecked())
                        count++;
                }

                SubOption subOption  = subOptions.get(subOptionIndex);
                if (subOption.isChecked()) {
                    count--;
                } else {
                    count++;
                }
                if (count > option.max()) {
                    String title = LangUtils.getInstance().getString(R.string.app_name);
                    String msg = "Only choose max " + option.max() + " options.";
                    String okTitle = LangUtils.getInstance().getString(R.string.lbl_ok);
                    new CustomAlertDialogue.Builder(this)
                            .setStyle(CustomAlertDialogue.Style.DIALOGUE)
                            .setCancelable(false)
                            .setTitle(title)
                            .setMessage(msg)
                            .setPositiveText(okTitle)
                            .setPositiveColor(R.color.btn_main)
                            .setPositiveTypeface(Typeface.DEFAULT_BOLD)
                            .setOnPositiveClicked(new CustomAlertDialogue.OnPositiveClicked() {
                                @Override
                                public void OnClick(View view, Dialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setDecorView(getWindow().getDecorView())
                            .build()
                            .show();
                    return;
                }
                m_selProduct.checkSubOption(productExtraIndex, optionIndex, subOptionIndex, true, true);
            }
            // Only sub-option taps change the surcharge. Ingredient toggles skip calcOptionPrice
            // because ingredients carry no price here.
            calcOptionPrice();
        }

        updateProductDetailUI();
    }

    /**
     * Recomputes m_optionPrice by summing the checked sub-options of every option that is shown. A
     * conditioned option whose respected sub-option is unchecked has its own selections cleared
     * and is not counted. This way a dependent choice cannot keep adding cost after its parent is
     * deselected.
     */
    private void calcOptionPrice() {
        m_optionPrice = 0;

        int extrasCount = m_selProduct.extraCount();
        for (int j = 0; j < extrasCount; j++) {
            List<Option> options = m_selProduct.options(j);
            for (int k = 0; k < options.size(); k++) {
                Option option = options.get(k);
                if (option.conditioned()) {
                    String respectId = option.respectId();
                    if (respectId == null)
                        continue;
                    if (respectId.equals("") || respectId.equals("null"))
                        continue;
                    if (!m_selProduct.isCheckedSubOption(j, respectId)) {
                        m_selProduct.checkSubOptions(j, k, false);
                        continue;
                    }
                }
                List<SubOption> subOptions = option.subOptions();
                for (int l = 0; l < subOptions.size(); l++) {
                    SubOption subOption  = subOptions.get(l);
                    if (subOption.isChecked())
                        m_optionPrice += subOption.price();
                }
            }
        }
    }
    /**
     * Opens the detail sheet with a fresh configuration. Ingredients are reset, every extra is
     * unchecked, the quantity is set to 1 and the surcharge is zeroed before the rows are drawn.
     */
    private void showProductDetailView() {
        productDetailView.setVisibility(View.VISIBLE);
        productDetailView.animate().translationY(Utils.getScreenHeight()).setDuration(0);
        productDetailView.animate().translationY(0).setDuration(300);

        m_selProduct.updateIngredients();
        int extras_count = m_selProduct.extraCount();
        for (int i = 0; i < extras_count; i++)
            m_selProduct.uncheckExtra(i);

        ImageLoader.getInstance().displayImage(m_selProduct.logo(), imgProductLogo, ImageOption.option());
        lblDescription.setText(m_selProduct.description());

        lblProductPrice.setText(Utils.formatPrice(m_selProduct.price()));
        m_productCount = 1;
        m_price = m_selProduct.price();
        m_optionPrice = 0;
        m_productTotalPrice = (m_price + m_optionPrice) *  m_productCount;
        updateProductDetailUI();
    }
    /**
     * Moves the sheet a screen height down but leaves it VISIBLE. showProductDetailView snaps it
     * down again before animating it back, so reopening still slides in.
     */
    private void hideProductDetailView() {
        productDetailView.animate().translationY(Utils.getScreenHeight()).setDuration(300);
    }

    /**
     * Rebuilds the whole option list from m_selProduct on every change. The ingredients come first
     * as checkboxes, then each shown option with a title and its sub-options. Each row carries the
     * string tag that onClickOption parses, and clicks are routed through this activity. The boxes
     * themselves are not clickable, so taps reach the row.
     */
    private void updateProductDetailUI() {
        optionContainer.removeAllViews();

        List<Ingredient> ingredients = m_selProduct.ingredients();
        if (ingredients.size() > 0) {
            RelativeLayout titleView = (RelativeLayout) View.inflate(this, R.layout.item_option_title, null);
            TextView lblTitle = titleView.findViewById(R.id.lbl_title);
            TextView lblRequired = titleView.findViewById(R.id.lbl_required);
            lblTitle.setText(R.string.lbl_ingredients);
            lblRequired.setVisibility(View.GONE);
            optionContainer.addView(titleView);
        }
        for (int i = 0; i < ingredients.size(); i++) {
            Ingredient ingredient = ingredients.get(i);

            LinearLayout view = (LinearLayout)View.inflate(this, R.layout.item_check_box, null);
            CheckBox checkBox = view.findViewById(R.id.check_box);
            TextView lblName = view.findViewById(R.id.lbl_name);
            TextView lblPrice = view.findViewById(R.id.lbl_price);
            lblPrice.setVisibility(View.GONE);
            lblName.setText(ingredient.getName());
            checkBox.setClickable(false);

            if (ingredient.isChecked()) {
                checkBox.setChecked(true);
                lblName.setTypeface(null, Typeface.BOLD);
            } else {
                checkBox.setChecked(false);
                lblName.setTypeface(null, Typeface.NORMAL);
            }
            view.setTag("i_" + i);
            view.setOnClickListener(this);

            optionContainer.addView(view);
        }

        int extras_count = m_selProduct.extraCount();
        for (int i = 0; i < extras_count; i++) {
            List<Option> options = m_selProduct.options(i);
            for (int j = 0; j < options.size(); j++) {
                Option option = options.get(j);
                if (option.conditioned()) {
                    String respectId = option.respectId();
                    if (respectId == null)
                        continue;
                    if (respectId.equals("") || respectId.equals("null"))
                        continue;
                    if (!m_selProduct.isCheckedSubOption(i, respectId)) {
                        m_selProduct.checkSubOptions(i, j, false);
                        continue;
                    }
                }
                // The title carries the limits. For example, min 1 and max 2 give "Size (min 1/
                // max 2)". When min is 0 the min part is left out.
                String optionTitle = option.getName() + " (";
                if (option.min() > 0) {
                    optionTitle += "min " + option.min() + "/ ";
                }
                if (option.max() > 0) {
                    optionTitle += "max " + option.max() + ")";
                }

                RelativeLayout titleView = (RelativeLayout)View.inflate(this, R.layout.item_option_title, null);
                TextView lblTitle = titleView.findViewById(R.id.lbl_title);
                TextView lblRequired = titleView.findViewById(R.id.lbl_required);
                lblTitle.setText(optionTitle);
                optionContainer.addView(titleView);

                // Counts checked sub-options to decide how to colour the required label.
                // Radio-style groups set exist_checked; multi-select groups increment count.
                int count = 0;
                boolean exist_checked = false;
                List<SubOption> subOptions = option.subOptions();
                for (int k = 0; k < subOptions.size(); k++) {
                    String subOptionTagString = "o_" + i + "_" + j + "_" + k;
                    SubOption subOption = subOptions.get(k);

                    // Options with min 1 and max 1 are drawn as radio buttons; all others as
                    // checkboxes. onClickOption uses the same test to choose single or multiple
                    // selection.
                    if (option.min() == 1 && option.max() == 1) {
                        LinearLayout view = (LinearLayout)View.inflate(this, R.layout.item_radio_button, null);
                        RadioButton radioButton = view.findViewById(R.id.btn_radio);
                        TextView lblName = view.findViewById(R.id.lbl_name);
                        TextView lblPrice = view.findViewById(R.id.lbl_price);
                        lblName.setText(subOption.getName());
                        lblPrice.setText(Utils.formatPrice(subOption.price()));
                        radioButton.setClickable(false);

                        if (subOption.isChecked()) {
                            exist_checked = true;
                            radioButton.setChecked(true);
                            lblName.setTypeface(null, Typeface.BOLD);
                            lblPrice.setTypeface(null, Typeface.BOLD);
                        } else {
                            radioButton.setChecked(false);
                            lblName.setTypeface(null, Typeface.NORMAL);
                            lblPrice.setTypeface(null, Typeface.NORMAL);
                        }
                        if (subOption.price() == 0) {
                            lblPrice.setVisibility(View.GONE);
                        }
                        optionContainer.addView(view);
                        view.setTag(subOptionTagString);
                        view.setOnClickListener(this);
                    } else {
                        LinearLayout view = (LinearLayout)View.inflate(this, R.layout.item_check_box, null);
                        CheckBox checkBox = view.findViewById(R.id.check_box);
                        TextView lblName = view.findViewById(R.id.lbl_name);
                        TextView lblPrice = view.findViewById(R.id.lbl_price);
                        lblName.setText(subOption.getName());
                        lblPrice.setText(Utils.formatPrice(subOption.price()));
                        checkBox.setClickable(false);

                        if (subOption.isChecked()) {
                            count++;
                            checkBox.setChecked(true);
                            lblName.setTypeface(null, Typeface.BOLD);
                            lblPrice.setTypeface(null, Typeface.BOLD);
                        } else {
                            checkBox.setChecked(false);
                            lblName.setTypeface(null, Typeface.NORMAL);
                            lblPrice.setTypeface(null, Typeface.NORMAL);
                        }
                        if (subOption.price() == 0) {
                            lblPrice.setVisibility(View.GONE);
                        }
                        optionContainer.addView(view);
                        view.setTag(subOptionTagString);
                        view.setOnClickListener(this);
                    }

                }
                // For an option with a minimum, the required label is drawn in the primary colour
                // while unmet and in gray once satisfied.
                if (option.min() > 0) {
                    if (!exist_checked && count < option.min()) {
                        lblRequired.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    } else {
                        lblRequired.setTextColor(ContextCompat.getColor(this, R.color.gray));
                    }
                }
            }
        }

        updateBtnAddStatus();
    }

    /**
     * Enables or disables the add button from isAddEnable and refreshes the button caption and
     * line total. For example, quantity 2 at (8.00 + 1.50) shows "add 2 to cart" and 19.00.
     */
    private void updateBtnAddStatus() {
        if (isAddEnable()) {
            m_isAddEnable = true;
            btnAdd.setBackgroundResource(R.drawable.btn_main);
            btnAdd.setClickable(true);
        } else {
            m_isAddEnable = false;
            btnAdd.setBackgroundResource(R.drawable.btn_main_disable);
            btnAdd.setClickable(false);
        }

        m_productTotalPrice = (m_price + m_optionPrice) *  m_productCount;
        String strAdd = LangUtils.getInstance().getString(R.string.lbl_add) + " " + m_productCount + " " + LangUtils.getInstance().getString(R.string.lbl_to_cart);
        lblBtnAddTitle.setText(strAdd);
        lblProductTotalPrice.setText(Utils.formatPrice(m_productTotalPrice));
        // This also rebuilds the checkout behind the sheet on each tap, count change or sheet
        // open.
        updateUI();
    }

    /**
     * A product without extras can always be added. Otherwise it returns false at the first shown
     * option with a minimum above 0 and fewer checked sub-options than that minimum. Along the way
     * it clears the selections of conditioned options whose respected sub-option is unchecked.
     */
    private boolean isAddEnable() {
        if (!m_selProduct.isExtras())
            return true;
        boolean add = true;
        int extrasCount = m_selProduct.extraCount();
        for (int i = 0; i < extrasCount; i++) {
            List<Option> options = m_selProduct.options(i);
            for (int j = 0; j < options.size(); j++) {
                Option option = options.get(j);
                if (option.conditioned()) {
                    String respectId = option.respectId();
                    if (respectId == null)
                        continue;
                    if (respectId.equals("") || respectId.equals("null"))
                        continue;
                    if (!m_selProduct.isCheckedSubOption(i, respectId)) {
                        m_selProduct.checkSubOptions(i, j, false);
                        continue;
                    }
                }
                int min = option.min();
                if (min == 0) {
                    continue;
                }
                List<SubOption> subOptions = option.subOptions();
                int count = 0;
                for (int k = 0; k < subOptions.size(); k++) {
                    SubOption subOption = subOptions.get(k);
                    if (subOption.isChecked())
                        count++;
                }
                if (count < min) {
                    return false;
                }
            }
        }
        return add;
    }

    /**
     * Confirms that an upsell product with nothing to configure was added to the cart.
     */
    private void showAlert() {
        AlertDialog dialog = new AlertDialog(this);
        dialog.setTitle(R.string.lbl_ordering_co);
        dialog.setMessage(R.string.lbl_product_added_to_your_cart);
        dialog.show();
    }
}
