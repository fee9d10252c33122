/*
 * Lets the user configure one product, add it to the cart or update its cart entry, and share a
 * link to it. The product, business, cart, action type and page all live in the Session singleton,
 * which this screen reads and changes directly. onCreate binds views and calls initUI, which
 * prepares the product for adding or loads its saved note and quantity, then showAlert, which may
 * offer to clear a cart that holds another business. onResume and every option tap call updateUI,
 * which rebuilds the whole list of ingredient and option rows from the product's checked flags and
 * refreshes the add button. onClickBtnAdd writes quantity and note back to the product, puts it in
 * the cart and closes the screen.
 */
package com.dalrivel.ordering.ui.main.home.product;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.constants.Url;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Ingredient;
import com.dalrivel.ordering.models.Option;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.models.SubOption;
import com.dalrivel.ordering.ui.main.home.business.BusinessActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ClickButton;
import com.dalrivel.ordering.widget.ClickImageButton;

import java.util.List;

import stream.customalert.CustomAlertDialogue;

/**
 * Handles every click itself: the fixed buttons by view id, and the generated option rows through
 * the string tag that updateUI sets on each row.
 */
public class ProductActivity extends AppCompatActivity implements View.OnClickListener {

    ClickImageButton btnClose;
    ClickImageButton btnShare;
    ScrollView scrollView;

    ImageView imgLogo;
    TextView lblProductName;
    TextView lblDescription;
    TextView lblPrice;

    LinearLayout optionContainer;

    EditText txtSpecialInstructions;

    TextView lblCount;
    ClickImageButton btnMinus;
    ClickImageButton btnPlus;

    ClickButton btnAddToCart;

    /**
     * Quantity shown in lblCount; it starts at 1, the minus button never takes it below 1, and in
     * edit mode initUI replaces it with the stored productCount.
     */
    private int m_count = 1;
    private double m_price = 0;
    /**
     * Sum of the prices of checked sub-options, rebuilt from zero by calcOptionPrice after each
     * option tap.
     */
    private double m_optionPrice = 0;
    /**
     * Set once in initUI from the base price and the quantity; for example a price of 4.5 with a
     * count of 2 and no options gives 9.0.
     */
    private double m_totalPrice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The language is changed before setContentView so the layout is inflated with the chosen
        // locale's strings; LangUtils is given the activity only after the content exists.
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_product);
        LangUtils.getInstance().setActivity(this);

        btnClose = findViewById(R.id.btn_close);
        btnShare = findViewById(R.id.btn_share);

        scrollView = findViewById(R.id.scroll_view);

        imgLogo = findViewById(R.id.img_logo);
        lblProductName = findViewById(R.id.lbl_product_name);
        lblDescription = findViewById(R.id.lbl_description);
        lblPrice = findViewById(R.id.lbl_price);

        optionContainer = findViewById(R.id.option_container);

        txtSpecialInstructions = findViewById(R.id.txt_special_instructions);

        lblCount = findViewById(R.id.lbl_count);
        btnMinus = findViewById(R.id.btn_minus);
        btnPlus = findViewById(R.id.btn_plus);
        btnAddToCart = findViewById(R.id.btn_add_to_cart);

        btnClose.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnMinus.setOnClickListener(this);
        btnPlus.setOnClickListener(this);
        btnAddToCart.setOnClickListener(this);

        // initUI must run before showAlert and before onResume, because it resets or loads the
        // product state that updateUI later draws.
        initUI();

        showAlert();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Building the option list here instead of in onCreate means it is rebuilt each time the
        // screen comes back to the front.
        updateUI();
    }

    private void initUI() {
        Product product = Session.getInstance().product();

        // In add mode the product's extras are cleared through uncheckExtra for each extra index,
        // so a new configuration starts empty; in edit mode the saved note and count are shown
        // instead.
        if (Session.getInstance().productActionType() == Product.ACTION_ADD) {
            product.updateIngredients();
            int count = product.extraCount();
            for (int i=0; i<count; i++) {
                product.uncheckExtra(i);
            }
            btnAddToCart.setText(LangUtils.getInstance().getString(R.string.lbl_add_to_cart));
        }
        else {
            btnAddToCart.setText(LangUtils.getInstance().getString(R.string.lbl_update_to_cart));
            txtSpecialInstructions.setText(product.note());

            m_count = product.productCount();
            lblCount.setText(m_count + "");
        }

        // The image is loaded only for a non-null, non-empty logo URL, so an empty logo leaves the
        // layout's default image in place.
        if (product.logo() != null && !product.logo().equals("")) {
            ImageLoader.getInstance().displayImage(product.logo(), imgLogo, ImageOption.option());
        }
        lblProductName.setText(product.getName());
        lblDescription.setText(product.description());
        // The price label shows only the base product price; option prices are shown on their own
        // rows.
        lblPrice.setText(Utils.formatPrice(product.price()));

        m_price = product.price();
        m_optionPrice = 0;
        m_totalPrice = ((m_price + m_optionPrice) * m_count);
    }

    private void updateUI() {
        // Every call discards all rows and inflates them again, so row views hold no state; the
        // checked flags on the product are the only source of truth.
        optionContainer.removeAllViews();

        Product product = Session.getInstance().product();

        //ingredients
        List<Ingredient> ingredients = product.ingredients();
        // The ingredients title row is added only when at least one ingredient exists; its
        // required label is hidden because ingredients have no minimum.
        if (ingredients.size() > 0) {
            RelativeLayout optionTitle = (RelativeLayout) View.inflate(this, R.layout.item_option_title, null);
            TextView lblTitle = optionTitle.findViewById(R.id.lbl_title);
            TextView lblRequired = optionTitle.findViewById(R.id.lbl_required);

            lblTitle.setText(R.string.lbl_ingredients);
            lblRequired.setVisibility(View.GONE);

            optionContainer.addView(optionTitle);
        }
        for (int j=0; j<ingredients.size(); j++) {
            Ingredient ingredient = ingredients.get(j);
            LinearLayout lnrCheckBox = (LinearLayout) View.inflate(this, R.layout.item_check_box, null);

            CheckBox checkBox = lnrCheckBox.findViewById(R.id.check_box);
            TextView lblName = lnrCheckBox.findViewById(R.id.lbl_name);
            TextView lblPrice = lnrCheckBox.findViewById(R.id.lbl_price);

            lblPrice.setVisibility(View.GONE);
            lblName.setText(ingredient.getName());
            // The check box itself is made non-clickable so a tap anywhere on the row reaches the
            // row's click listener and onClickOption.
            checkBox.setClickable(false);

            if (ingredient.isChecked()) {
                checkBox.setChecked(true);
                lblName.setTypeface(null, Typeface.BOLD);
            }
            else {
                checkBox.setChecked(false);
                lblName.setTypeface(null, Typeface.NORMAL);
            }

            // The tag "i_" plus the ingredient index, such as "i_3", is what onClickOption parses
            // to find which ingredient was tapped.
            String tag = "i_" + j;
            lnrCheckBox.setTag(tag);
            lnrCheckBox.setOnClickListener(this);

            optionContainer.addView(lnrCheckBox);
        }

        //options
        int size = product.extraCount();
        for (int i=0; i<size; i++) {
            List<Option> options = product.options(i);
            for (int j=0; j<options.size(); j++) {
                Option option = options.get(j);

                // A conditioned option is drawn only if its respectId names a checked sub-option
                // in the same extra; otherwise its sub-options are passed to checkSubOptions with
                // false and the option is skipped. An empty, null or literal "null" respectId
                // skips the option outright. The same rule is repeated in isAddEnable and
                // calcOptionPrice and must be kept in step with them.
                if (option.conditioned()) {
                    String respectId = option.respectId();
                    if (respectId != null && !respectId.equals("") && !respectId.equals("null")) {
                        if (!product.isCheckedSubOption(i, respectId)) {
                            product.checkSubOptions(i, j, false);
                            continue;
                        }
                    }
                    else {
                        continue;
                    }
                }

                String optionName = option.getName();

                RelativeLayout optionTitle = (RelativeLayout) View.inflate(this, R.layout.item_option_title, null);
                TextView lblTitle = optionTitle.findViewById(R.id.lbl_title);
                TextView lblRequired = optionTitle.findViewById(R.id.lbl_required);

                lblTitle.setText(optionName);

                // A min of 1 with a max of 1 marks a single-choice option, drawn as radio buttons
                // with no limit text. Any other pair gets a label built from the non-zero limits:
                // min 1, max 3 gives "min 1/ max 3", and min 0, max 2 gives "max 2".
                if (!(option.min() == 1 && option.max() == 1)) {
                    String required = "";
                    if (option.min() > 0) {
                        required = "min " + option.min() + "/ ";
                    }
                    if (option.max() > 0) {
                        required += "max " + option.max();
                    }
                    lblRequired.setText(required);
                }

                optionContainer.addView(optionTitle);

                // checkedCount counts checked check boxes and isChecked records whether any radio
                // is selected; both feed the colour of the required label below.
                int checkedCount = 0;
                boolean isChecked = false;

                List<SubOption> subOptions = option.subOptions();
                for (int k=0; k<subOptions.size(); k++) {
                    // The tag "o_" plus extra, option and sub-option indexes, such as "o_2_0_3",
                    // is split on underscores by onClickOption.
                    String tag = "o_" + i + "_" + j + "_" + k;
                    SubOption subOption = subOptions.get(k);

                    if (option.min() == 1 && option.max() == 1) { //radio button
                        LinearLayout lnrRadioButton = (LinearLayout) View.inflate(this, R.layout.item_radio_button, null);

                        RadioButton radioButton = lnrRadioButton.findViewById(R.id.btn_radio);
                        TextView lblName = lnrRadioButton.findViewById(R.id.lbl_name);
                        TextView lblPrice = lnrRadioButton.findViewById(R.id.lbl_price);

                        lblName.setText(subOption.getName());
                        lblPrice.setText(Utils.formatPrice(subOption.price()));

                        radioButton.setClickable(false);

                        // A radio group with a single choice is always marked selected in the
                        // product on every redraw, so the user never has to tap it to meet the
                        // minimum of 1.
                        if (subOptions.size() == 1) {
                            isChecked = true;
                            Session.getInstance().product().checkSubOption(i, j, k, true, false);
                            radioButton.setChecked(true);
                            lblName.setTypeface(null, Typeface.BOLD);
                            lblPrice.setTypeface(null, Typeface.BOLD);
                        }
                        else {
                            if (!subOption.isChecked()) {
                                radioButton.setChecked(false);
                                lblName.setTypeface(null, Typeface.NORMAL);
                                lblPrice.setTypeface(null, Typeface.NORMAL);
                            }
                            else {
                                isChecked = true;
                                radioButton.setChecked(true);
                                lblName.setTypeface(null, Typeface.BOLD);
                                lblPrice.setTypeface(null, Typeface.BOLD);
                            }
                        }
                        // Free sub-options hide their price label instead of showing a zero price.
                        if (subOption.price() == 0) {
                            lblPrice.setVisibility(View.GONE);
                        }

                        optionContainer.addView(lnrRadioButton);

                        lnrRadioButton.setTag(tag);
                        lnrRadioButton.setOnClickListener(this);
                    }
                    else { //check box
                        LinearLayout lnrCheckBox = (LinearLayout) View.inflate(this, R.layout.item_check_box, null);

                        CheckBox checkBox = lnrCheckBox.findViewById(R.id.check_box);
                        TextView lblName = lnrCheckBox.findViewById(R.id.lbl_name);
                        TextView lblPrice = lnrCheckBox.findViewById(R.id.lbl_price);

                        lblName.setText(subOption.getName());
                        lblPrice.setText(Utils.formatPrice(subOption.price()));

                        checkBox.setClickable(false);

                        if (subOption.isChecked()) {
                            checkedCount ++;

                            checkBox.setChecked(true);
                            lblName.setTypeface(null, Typeface.BOLD);
                            lblPrice.setTypeface(null, Typeface.BOLD);
                        }
                        else {
                            checkBox.setChecked(false);
                            lblName.setTypeface(null, Typeface.NORMAL);
                            lblPrice.setTypeface(null, Typeface.NORMAL);
                        }
                        if (subOption.price() == 0) {
                            lblPrice.setVisibility(View.GONE);
                        }

                        optionContainer.addView(lnrCheckBox);

                        lnrCheckBox.setTag(tag);
                        lnrCheckBox.setOnClickListener(this);
                    }
                }

                // The required label turns the primary colour while the minimum is unmet and grey
                // once it is met; for min 2 with one box checked it stays primary.
                if (option.min() > 0) { //min > 0
                    if (!isChecked && checkedCount < option.min()) {
                        lblRequired.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    }
                    else {
                        lblRequired.setTextColor(ContextCompat.getColor(this, R.color.gray));
                    }
                }
            }
        }

        // The add button's state is refreshed after every rebuild, so it follows each selection
        // change.
        updateBtnAddStatus();
    }

    /**
     * Returns true when each drawn option has at least its minimum of checked sub-options. Options
     * with a min of 0 never block; a product without extras always passes. It applies the same
     * conditioned-option skip as updateUI, including the checkSubOptions call, so it can change
     * selection state as well as read it.
     */
    private boolean isAddEnable() {
        Product product = Session.getInstance().product();
        if (!product.isExtras()) {
            return true;
        }

        int count = product.extraCount();
        for (int i=0; i<count; i++) {
            List<Option> options = product.options(i);
            for (int j=0; j<options.size(); j++) {
                Option option = options.get(j);

                if (option.conditioned()) {
                    String respectId = option.respectId();
                    if (respectId != null && !respectId.equals("") && !respectId.equals("null")) {
                        if (!product.isCheckedSubOption(i, respectId)) {
                            product.checkSubOptions(i, j, false);
                            continue;
                        }
                    }
                    else {
                        continue;
                    }
                }

                int min = option.min();
                if (min != 0) {
                    int checkedCount = 0;
                    List<SubOption> subOptions = option.subOptions();
                    for (int k = 0; k < subOptions.size(); k++) {
                        SubOption subOption = subOptions.get(k);
                        if (subOption.isChecked()) {
                            checkedCount++;
                        }
                    }

                    // A single unmet minimum is enough to refuse; for example min 2 with one
                    // checked returns false at once.
                    if (checkedCount < min) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Switching both the background and clickability keeps a disabled button from reacting to taps
     * as well as making it look inactive.
     */
    private void updateBtnAddStatus() {
        if (isAddEnable()) {
            btnAddToCart.setBackgroundResource(R.drawable.btn_main);
            btnAddToCart.setClickable(true);
        }
        else {
            btnAddToCart.setBackgroundResource(R.drawable.btn_main_disable);
            btnAddToCart.setClickable(false);
        }
    }

    /**
     * Greys out the minus button at a count of 1, where onClickBtnMinus will not lower the count
     * further.
     */
    private void updateCountButton() {
        if (m_count == 1) {
            btnMinus.setColorFilter(ContextCompat.getColor(this, R.color.grey));
        }
        else {
            btnMinus.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_close) {
            onClickBtnClose();
        }
        else if(v.getId() == R.id.btn_share) {
            onClickBtnShare();
        }
        else if(v.getId() == R.id.btn_minus) {
            onClickBtnMinus();
        }
        else if(v.getId() == R.id.btn_plus) {
            onClickBtnPlus();
        }
        else if (v.getId() == R.id.btn_add_to_cart) {
            onClickBtnAdd();
        }
        else {
            // Any other clicked view is a generated row, so the dispatch depends on rows carrying
            // the tags set in updateUI.
            onClickOption(v);
        }
    }

    private void onClickBtnClose() {
        finish();
    }

    private void onClickBtnShare() {

        Business business = Session.getInstance().business();
        Product product = Session.getInstance().product();

        // The share text is only the link built from the business id and product id, sent as plain
        // text to whichever app the user picks.
        String link = Url.getProductShareLink(business.getId(), product.getId());

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    private void onClickBtnMinus() {
        // The count is clamped at 1, but the label and minus colour are refreshed even when
        // nothing changed.
        if (m_count > 1) {
            m_count -= 1;
        }
        lblCount.setText(m_count + "");
        updateCountButton();
    }

    private void onClickBtnPlus() {
        m_count += 1;
        lblCount.setText(m_count + "");
        updateCountButton();
    }

    private void onClickBtnAdd() {
        // Re-checking here guards against the tap reaching this method while minimums are unmet.
        if (!isAddEnable()) {
            return;
        }
        Utils.tapEffect();

        // Quantity and note are written back onto the shared product before it is placed in the
        // cart, so the cart entry carries them.
        Session.getInstance().product().setProductCount(m_count);
        Session.getInstance().product().setNote(txtSpecialInstructions.getText().toString());

        // The cart is tied to the current business on every add, which is what showAlert compares
        // against the next time a product screen opens.
        Session.getInstance().cart().setBusiness(Session.getInstance().business());

        if (Session.getInstance().productActionType() == Product.ACTION_ADD) {
            Session.getInstance().cart().addProduct(Session.getInstance().product());
        }
        else {
            // In edit mode the product replaces the entry at the stored productIndex in the cart's
            // list instead of being appended.
            Session.getInstance().cart().productList().set(Session.getInstance().productIndex(), Session.getInstance().product());
        }

        Utils.hideKeyboard(this);

        // When the user came from the business info or checkout page, finishing returns there;
        // from anywhere else the business screen is opened first.
        if (Session.getInstance().page() != Consts.Page.BUSINESS_INFO && Session.getInstance().page() != Consts.Page.CHECKOUT) {
            startActivity(new Intent(this, BusinessActivity.class));
        }
        finish();
    }

    /**
     * Recomputes m_optionPrice from zero by adding the price of every checked sub-option in every
     * option that passes the conditioned-option rule, so a sub-option under a hidden option adds
     * nothing.
     */
    private void calcOptionPrice() {
        Product product = Session.getInstance().product();
        m_optionPrice = 0;

        int count = product.extraCount();
        for (int i=0; i<count; i++) {
            List<Option> options = product.options(i);
            for (int j=0; j<options.size(); j++) {
                Option option = options.get(j);

                if (option.conditioned()) {
                    String respectId = option.respectId();
                    if (respectId != null && !respectId.equals("") && !respectId.equals("null")) {
                        if (!product.isCheckedSubOption(i, respectId)) {
                            product.checkSubOptions(i, j, false);
                            continue;
                        }
                    }
                    else {
                        continue;
                    }
                }

                List<SubOption> subOptions = option.subOptions();
                for (int k=0; k<subOptions.size(); k++) {
                    SubOption subOption = subOptions.get(k);
                    if (subOption.isChecked()) {
                        m_optionPrice += subOption.price();
                    }
                }
            }
        }
    }

    /**
     * Parses the row tag to find what was tapped, updates the product's checked flags, recomputes
     * the option price for sub-option taps, and redraws the list.
     */
    private void onClickOption(View v) {
        String tag = (String) v.getTag();
        String[] subTags = tag.split("_");

        // An "i" tag carries one index, such as "i_3", and toggles that ingredient through
        // checkIngredient.
        if (subTags[0].equals("i")) {
            int index = Integer.parseInt(subTags[1]);
            Session.getInstance().product().checkIngredient(index);
        }
        else {
            // An "o" tag such as "o_2_0_3" yields extra 2, option 0 and sub-option 3, in the order
            // updateUI wrote them.
            int extraIndex = Integer.parseInt(subTags[1]);
            int optionIndex = Integer.parseInt(subTags[2]);
            int subOptionIndex = Integer.parseInt(subTags[3]);

            Option option = Session.getInstance().product().option(extraIndex, optionIndex);

            // For a single-choice option the whole group is first passed to checkSubOptions with
            // false, then only the tapped choice is checked, giving radio behaviour.
            if (option.min() == 1 && option.max() == 1) { //radio button
                Session.getInstance().product().checkSubOptions(extraIndex, optionIndex, false);
                Session.getInstance().product().checkSubOption(extraIndex, optionIndex, subOptionIndex, true, false);
            }
            else {
                List<SubOption> subOptions = option.subOptions();
                int checkedCount = 0;

                // The count after the tap is predicted by counting current checks and adding or
                // removing the tapped one; for max 2 with two checked, tapping a third unchecked
                // box gives 3 and triggers the alert.
                for (int i=0; i<subOptions.size(); i++) {
                    SubOption subOption = subOptions.get(i);
                    if (subOption.isChecked()) {
                        checkedCount ++;
                    }
                }

                if (subOptions.get(subOptionIndex).isChecked()) {
                    checkedCount --;
                }
                else {
                    checkedCount ++;
                }

                // Above a max, the alert is shown and the method returns before the selection, the
                // price or the view is touched.
                if (option.max() > 0 && checkedCount > option.max()) {
                    String title = LangUtils.getInstance().getString(R.string.app_name);
                    String message = "Only choose max " + option.max() + " options.";
                    String positiveText = LangUtils.getInstance().getString(R.string.lbl_ok);
                    new CustomAlertDialogue.Builder(this)
                            .setStyle(CustomAlertDialogue.Style.DIALOGUE)
                            .setCancelable(false)
                            .setTitle(title)
                            .setMessage(message)
                            .setPositiveText(positiveText)
                            .setPositiveColor(R.color.colorPrimary)
                            .setPositiveTypeface(Typeface.DEFAULT_BOLD)
                            .setOnPositiveClicked(new CustomAlertDialogue.OnPositiveClicked() {
                                @Override
                                public void OnClick(View view, Dialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .setDecorView(getWindow().getDecorView())
                            .build().show();

                    return;
                }

                // The tapped box is handed to checkSubOption with both flags true; the prediction
                // above treats this as flipping the tapped box.
                Session.getInstance().product().checkSubOption(extraIndex, optionIndex, subOptionIndex, true, true);
            }

            // Ingredient taps skip this, so only sub-option taps change m_optionPrice.
            calcOptionPrice();
        }

        // Redrawing after every tap also re-evaluates conditioned options, so options that depend
        // on the tapped choice appear or vanish.
        updateUI();
    }

    /**
     * Asks whether to start a new cart when the cart already belongs to a business other than the
     * selected one.
     */
    private void showAlert() {
        Business cartBusiness = Session.getInstance().cart().business();
        Business selectedBusiness = Session.getInstance().business();

        // With no business on the cart or none selected there is nothing to conflict with, so no
        // dialog is shown.
        if (cartBusiness == null || selectedBusiness == null) {
            return;
        }

        if (selectedBusiness.getId() == cartBusiness.getId()) {
            return;
        }

        String title = LangUtils.getInstance().getString(R.string.lbl_start_new_cart);
        String cartNote = LangUtils.getInstance().getString(R.string.lbl_your_cart_already_contains_an_item_from) + " " + cartBusiness.getName();
        String question = LangUtils.getInstance().getString(R.string.lbl_would_you_like_to_clear_the_cart_and_add_this_item_from) + " " + selectedBusiness.getName() + " " + LangUtils.getInstance().getString(R.string.lbl_instead);
        String message = cartNote + ". " + question;

        String newOrder = LangUtils.getInstance().getString(R.string.lbl_new_cart);
        String cancel = LangUtils.getInstance().getString(R.string.lbl_cancel);

        // The dialog cannot be dismissed by tapping outside, so the user must either clear the
        // cart or leave the product screen.
        new CustomAlertDialogue.Builder(this)
                .setStyle(CustomAlertDialogue.Style.DIALOGUE)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveText(newOrder)
                .setPositiveColor(R.color.colorPrimary)
                .setPositiveTypeface(Typeface.DEFAULT_BOLD)
                .setOnPositiveClicked(new CustomAlertDialogue.OnPositiveClicked() {
                    @Override
                    public void OnClick(View view, Dialog dialog) {
                        dialog.dismiss();
                        // Clearing both the cart's business and its product list lets this product
                        // be added for the new business.
                        Session.getInstance().cart().removeBusiness();
                        Session.getInstance().cart().removeProductList();
                    }
                })
                .setNegativeText(cancel)
                .setNegativeColor(R.color.text)
                .setOnNegativeClicked(new CustomAlertDialogue.OnNegativeClicked() {
                    @Override
                    public void OnClick(View view, Dialog dialog) {
                        dialog.dismiss();
                        // Cancelling closes the product screen, leaving the existing cart
                        // unchanged.
                        finish();
                    }
                })
                .setDecorView(getWindow().getDecorView())
                .build().show();
    }
}
