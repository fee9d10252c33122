/*
 * Shows an order or ticket held in Session as a read-only receipt and lets the user put the same
 * order back into the cart. onCreate binds the views and then calls initUI, which builds one row
 * per ordered product and sums the line totals into a subtotal. It then applies the discount, tax,
 * driver tip, service fee and delivery fee to reach the total. The reorder button rebuilds each
 * product from the catalog of the order's business, fills the session cart and opens checkout.
 * Both paths read Session's current order, so that order has to be in the session before this
 * screen starts.
 */
package com.dalrivel.ordering.ui.main.myorders.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.App;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.constants.OrderType;
import com.dalrivel.ordering.manager.BusinessManager;
import com.dalrivel.ordering.manager.ProductManager;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Ingredient;
import com.dalrivel.ordering.models.Offer;
import com.dalrivel.ordering.models.Option;
import com.dalrivel.ordering.models.Order;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.models.SubOption;
import com.dalrivel.ordering.ui.main.home.checkout.CheckoutActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.ClickButton;
import com.dalrivel.ordering.widget.ClickImageButton;

import java.util.List;

/**
 * View references are bound once in onCreate; initUI and the click handlers then read them.
 */
public class OrderInfoActivity extends AppCompatActivity implements View.OnClickListener {

    ActionBar actionBar;

    ScrollView scrollView;
    LinearLayout containerProducts;

    /**
     * Amount labels. The title views beside them get localized captions that include the rate
     * being applied.
     */
    TextView lblSubTotal, lblDeliveryFee, lblTax, lblDriverTip, lblServiceFee, lblDiscount, lblTotalPrice;
    TextView titleTax, titleDriverTip, titleServiceFee, titleDiscount;

    /**
     * Each charge row is switched between GONE and VISIBLE, so a charge that does not apply leaves
     * no empty row.
     */
    RelativeLayout containerDeliveryFee, containerTax, containerDriverTip, containerServiceFee, containerDiscount;

    ClickButton btnReorder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language change comes before setContentView, so strings resolved during inflation
        // use the selected language.
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_order_info);
        LangUtils.getInstance().setActivity(this);

        actionBar = findViewById(R.id.action_bar);
        // The left button goes through onBackPressed so its broadcast logic runs; the right button
        // has no action.
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                OrderInfoActivity.this.onBackPressed();
            }

            @Override
            public void onClickedButtonRight() {

            }
        });

        scrollView = findViewById(R.id.scroll_view);
        containerProducts = findViewById(R.id.container_products);
        lblSubTotal = findViewById(R.id.lbl_subtotal);
        containerDeliveryFee = findViewById(R.id.container_delivery_fee);
        lblDeliveryFee = findViewById(R.id.lbl_delivery_fee);
        containerTax = findViewById(R.id.container_tax);
        titleTax = findViewById(R.id.title_tax);
        lblTax = findViewById(R.id.lbl_tax);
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

        btnReorder = findViewById(R.id.btn_reorder);
        // Only the reorder button is registered with this activity as its click listener.
        btnReorder.setOnClickListener(this);

        // Called last because it writes into every view bound above.
        initUI();

    }

    /**
     * Fills the product list and the price breakdown from Session's order. Each charge is derived
     * from the subtotal after the discount, not from the raw subtotal.
     */
    private void initUI() {
        Order order = Session.getInstance().order();

        // In ticket mode the title changes and reordering is not offered.
        if (Session.getInstance().orderInfoType() == Consts.OrderInfoType.TICKET) {
            actionBar.setTitle(LangUtils.getInstance().getString(R.string.lbl_ticket));
            btnReorder.setVisibility(View.GONE);
        } else {
            actionBar.setTitle(LangUtils.getInstance().getString(R.string.lbl_order));
        }

        // order content
        List<Product> listProducts = order.productList();
        // Clearing first keeps a repeated call from adding duplicate product rows.
        containerProducts.removeAllViews();
        double subtotal = 0;
        for (int i = 0; i < listProducts.size(); i++) {

            Product item = listProducts.get(i);
            // The catalog entry's logo is used when ProductManager still knows this product id;
            // otherwise the logo stored on the order item is shown.
            Product catalogProduct = ProductManager.getInstance().productById(item.productId());

            RelativeLayout layout = (RelativeLayout) View.inflate(OrderInfoActivity.this, R.layout.item_checkout_product, null);
            ImageView img = layout.findViewById(R.id.img_product_logo);
            TextView lblCount = layout.findViewById(R.id.lbl_product_count);
            TextView lblName = layout.findViewById(R.id.lbl_product_name);
            LinearLayout containerOptions = layout.findViewById(R.id.container_options);
            ClickImageButton btnEdit = layout.findViewById(R.id.btn_edit);
            ClickImageButton btnDelete = layout.findViewById(R.id.btn_delete);
            TextView lblPrice = layout.findViewById(R.id.lbl_product_price);

            // The shared checkout row layout has edit and delete buttons, which are hidden here
            // because this screen only displays the order.
            btnEdit.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);

            if (catalogProduct != null) {
                ImageLoader.getInstance().displayImage(catalogProduct.logo(), img, ImageOption.option());
            } else {
                ImageLoader.getInstance().displayImage(item.logo(), img, ImageOption.option());
            }

            lblCount.setText("" + item.quantity());
            lblName.setText(item.getName());

            // Each listed ingredient is shown as "No <name>", so this list holds removals. The
            // heading is added only when at least one exists.
            List<Ingredient> noList = item.ingredients();
            if (noList.size() > 0) {
                TextView title = (TextView) View.inflate(this, R.layout.item_check_option_title, null);
                title.setText(R.string.lbl_ingredients);
                containerOptions.addView(title);
            }
            for (int jj = 0;jj < noList.size(); jj ++) {
                Ingredient ingredient = noList.get(jj);

                TextView lbl = (TextView) View.inflate(this, R.layout.item_sub_option_title, null);
                lbl.setText(LangUtils.getInstance().getString(R.string.lbl_no) + " " + ingredient.getName());
                containerOptions.addView(lbl);
            }

            // Collects the price of every chosen sub-option. It is added to the unit price before
            // multiplying by quantity.
            double extraPrice = 0;

            List<Option> listOption = item.optionList();
            for (int p = 0; p < listOption.size(); p++) {
                Option option = listOption.get(p);
                {
                    TextView title = (TextView) View.inflate(this, R.layout.item_check_option_title, null);
                    title.setText(option.getName());
                    containerOptions.addView(title);
                }

                List<SubOption> listSubOption = option.subOptions();
                for (int qq = 0; qq < listSubOption.size(); qq++) {
                    SubOption subOption = listSubOption.get(qq);
                    extraPrice += subOption.price();

                    TextView lblSubOption = (TextView) View.inflate(this, R.layout.item_sub_option_title, null);
                    // Free sub-options show only their name; priced ones get the formatted price
                    // in parentheses.
                    if (subOption.price() == 0) {
                        lblSubOption.setText(subOption.getName());
                    } else {
                        lblSubOption.setText(subOption.getName() + " (" + Utils.formatPrice(subOption.price()) + ")");
                    }
                    containerOptions.addView(lblSubOption);
                }
            }
            // Example: unit price 10 with sub-options 1.5 and 0.5 and quantity 2 gives (10 + 2) *
            // 2 = 24.
            double total = (item.price() + extraPrice) * item.quantity();
            lblPrice.setText(Utils.formatPrice(total));
            subtotal += total;

            String comment = item.comment();
            // The notes heading and text are added only for a non-empty comment.
            if (!comment.equals("")) {
                TextView title = (TextView) View.inflate(this, R.layout.item_check_option_title, null);
                title.setText(R.string.lbl_notes);
                containerOptions.addView(title);

                TextView lblNote = (TextView) View.inflate(this, R.layout.item_sub_option_title, null);
                lblNote.setText(comment);
                containerOptions.addView(lblNote);
            }

			containerProducts.addView(layout);
        }

        // Lbl Subtotal
        lblSubTotal.setText(Utils.formatPrice(subtotal));

        // Lbl Discount
        if (order.discount() == 0) {
            // A zero discount hides the row and leaves the subtotal unchanged.
            containerDiscount.setVisibility(View.GONE);
        } else {
            containerDiscount.setVisibility(View.VISIBLE);
            // Only percent offers get a caption built from the offer rate; other offer types keep
            // the layout's own title.
            if (order.offerType() == Offer.PERCENT) {
                titleDiscount.setText(LangUtils.getInstance().titleDiscountString(order.offerRate()));
            }
            lblDiscount.setText(Utils.formatDiscountPrice(order.discount()));

            // From here on subtotal means the discounted amount, e.g. 24 - 4 = 20, and tax, tip
            // and service fee are all computed from it.
            subtotal -= order.discount();
        }

        // Tax, tip and service fee are all based on the discounted subtotal
        double runningTotal = subtotal;

        // Lbl Taxes
        if (order.taxType() == 1) {
            // When taxType equals 1 the row is hidden and nothing is added to runningTotal.
            containerTax.setVisibility(View.GONE);
        } else {
            containerTax.setVisibility(View.VISIBLE);
            String lbl = LangUtils.getInstance().titleTaxString(order.tax());
            titleTax.setText(lbl);

            double tax = 0;
            {
                tax = order.tax();
                // order.tax() is a percentage of the discounted subtotal, e.g. 20 * 10 / 100 = 2.
                tax = subtotal * tax / 100;
                lblTax.setText(Utils.formatPrice(tax));
            }
            runningTotal += tax;
        }

        // Lbl Driver Tips
        if (order.driverTips() == 0 || order.orderType() == OrderType.PICKUP) {
            // The tip row is hidden when no tip was set or the order is a pickup; in both cases no
            // tip is added.
            containerDriverTip.setVisibility(View.GONE);
        } else {
            containerDriverTip.setVisibility(View.VISIBLE);
            double tip = order.driverTips();

            String lbl = LangUtils.getInstance().titleDriverTipString(order.driverTips());
            titleDriverTip.setText(lbl);

            // driverTips is a percentage too, e.g. 20 * 15 / 100 = 3.
            tip = subtotal * tip / 100;
            lblDriverTip.setText(Utils.formatPrice(tip));

            runningTotal += tip;
        }

        // Lbl Service Fee
        double serviceFee = 0;
        serviceFee = order.serviceFee();
        // The service fee is a percentage of the discounted subtotal, e.g. 20 * 5 / 100 = 1. It is
        // kept out of runningTotal and added separately at the end.
        serviceFee = subtotal * serviceFee / 100;
        // The row is hidden whenever the computed amount is zero, which happens when either the
        // rate or the subtotal is zero.
        if (serviceFee == 0) {
            containerServiceFee.setVisibility(View.GONE);
        } else {
            containerServiceFee.setVisibility(View.VISIBLE);
            String lbl = LangUtils.getInstance().titleServiceFeeString(order.serviceFee());
            titleServiceFee.setText(lbl);

            lblServiceFee.setText(Utils.formatPrice(serviceFee));
        }

        // Lbl Delivery Fee
        lblDeliveryFee.setText(Utils.formatPrice(order.deliveryFee()));
        // The label text is filled in either way, but deliveryFee stays 0 for pickup, so the total
        // never includes it.
        double deliveryFee = 0;

        if (order.orderType() == OrderType.PICKUP) {
            containerDeliveryFee.setVisibility(View.GONE);
        } else {
            containerDeliveryFee.setVisibility(View.VISIBLE);
            deliveryFee = order.deliveryFee();
        }

        // Lbl Total Price
        double totalPrice = runningTotal + deliveryFee + serviceFee;
        // runningTotal already holds the discounted subtotal plus tax and tip. With the numbers
        // above and a delivery fee of 3 the total is 20 + 2 + 3 + 1 + 3 = 29.
        lblTotalPrice.setText(Utils.formatPrice(totalPrice));
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first. When placing an order has just finished, a
        // GO_UPCOMING broadcast is also sent through the application context.
        super.onBackPressed();
        if (Session.getInstance().isFinishedPlaceOrder()) {
            Intent intent = new Intent(Consts.GO_UPCOMING);
            App.context().sendBroadcast(intent);
        }

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; clicks from any other view are ignored.
        int id = v.getId();
        if (id == R.id.btn_close) {
            onBackPressed();
        } else if (id == R.id.btn_reorder) {
            onClickBtnReorder();
        }
    }

    /**
     * Turns the past order into a new cart, using the products of the order's business as the base
     * for each line.
     */
    private void onClickBtnReorder() {
        Order order = Session.getInstance().order();
        Business business = BusinessManager.getInstance().businessById(order.businessId());
        if (business == null) {
            // If the business is not found, nothing changes and the current cart stays intact.
            return;
        }

        // The old business and products are cleared first, so the reorder replaces the cart
        // instead of adding to it.
        Session.getInstance().cart().removeBusiness();
        Session.getInstance().cart().removeProductList();
        Session.getInstance().setBusiness(business);
        // The cart's business is read back from the session after it is set, so both refer to the
        // same business.
        Session.getInstance().cart().setBusiness(Session.getInstance().business());

        for (Product product : order.productList()) {
            // Each line is rebuilt from the business's product, not copied from the order item, so
            // the cart uses that product's data.
            Product newProduct = business.productById(product.productId());
            // A product no longer on the menu is left out.
            if (newProduct == null) continue;
            // The quantity is carried over from the past order.
            newProduct.setProductCount(product.quantity());

            newProduct.updateIngredients();
            int extraCount = newProduct.extraCount();
            // Every extra index below extraCount gets uncheckExtra before the order's own choices
            // are applied. The rebuilt product then reflects only the past order's selections.
            for (int jj = 0; jj < extraCount; jj ++) {
                newProduct.uncheckExtra(jj);
            }
            List<Ingredient> noList = product.ingredients();
            for (int jj = 0; jj < noList.size(); jj ++) {
                Ingredient ingredient = noList.get(jj);
                // Each ingredient the order had removed is set to false, matching the "No" lines
                // shown in initUI.
                newProduct.setIngredientById(ingredient.getId(), false);
            }

            List<Option> optionList = product.optionList();
            for (int jj = 0; jj < optionList.size(); jj ++) {
                Option option = optionList.get(jj);
                List<SubOption> subOptionList = option.subOptions();
                for (int p = 0; p < subOptionList.size(); p++) {
                    SubOption subOption = subOptionList.get(p);
                    // Each sub-option recorded on the order is turned on by its option id and
                    // sub-option id.
                    newProduct.setOptionById(option.getId(), subOption.getId(), true);
                }
            }
            // Products the business no longer has were skipped above, so the cart can hold fewer
            // lines than the original order.
            Session.getInstance().cart().addProduct(newProduct);
        }

        goCartActivity();
    }

    private void goCartActivity() {
        // The session page is set to ORDER_INFO before CheckoutActivity starts.
        Session.getInstance().setPage(Consts.Page.ORDER_INFO);

        Intent intent = new Intent(this, CheckoutActivity.class);
        startActivity(intent);
        // Calling finish after startActivity removes this screen, so going back from checkout does
        // not return here.
        finish();
    }
}
