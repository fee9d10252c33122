/*
 * Shows one business's menu: a header with the business details, horizontal favorite and featured
 * strips, and a long scrolling column of category titles each followed by its product rows. It
 * also has a sticky category bar, a search overlay and a cart button. onCreate wires views and
 * adapters, then loadBusiness fetches the business through BusinessHelper. On success the result
 * is stored in Session, and initProductList sorts its categories and calls updateUI, which
 * rebuilds every row and the product, featured and category-view lists that clicks, search and
 * scroll syncing read. Opening a product puts it, an add action and the return page into Session
 * before starting ProductActivity.
 */
package com.dalrivel.ordering.ui.main.home.business;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.App;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.helper.BusinessHelper;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.manager.CategoryManager;
import com.dalrivel.ordering.manager.ProductManager;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Cart;
import com.dalrivel.ordering.models.Category;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.ui.main.home.checkout.CheckoutActivity;
import com.dalrivel.ordering.ui.main.home.product.ProductActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ClickButton;
import com.dalrivel.ordering.widget.ClickImageButton;

import java.util.ArrayList;
import java.util.List;

import stream.customalert.CustomAlertDialogue;

/**
 * Serves as the click listener for its own buttons and product rows, and as the
 * ItemOnClickListener given to the search results adapter.
 */
public class BusinessActivity extends AppCompatActivity implements View.OnClickListener, ItemOnClickListener {

    ClickImageButton btnBack, btnBackC;
    /**
     * Starts empty and is replaced, not filled, by initProductList; both category adapters were
     * built on the empty instance, so each replacement must be followed by their update calls.
     */
    private List<Category> m_categoryList = new ArrayList<>();
    /**
     * Every distinct product in display order; a product row's tag is its index here, so updateUI
     * adds to this list exactly when it adds a row.
     */
    private List<Product> m_productList = new ArrayList<>();
    /**
     * Shared with m_adapter and refilled in place by searchProduct; the search-result click reads
     * its position from this list.
     */
    private List<Product> m_searchList = new ArrayList<>();
    private List<Product> m_promotionList = new ArrayList<>();
    /**
     * Replaced by ProductManager's favorite list on each updateUI; the favorite click listener
     * reads this field at click time, so it sees the current list.
     */
    private List<Product> m_favoriteList = new ArrayList<>();
    /**
     * Highlighted category, kept the same in both category adapters; it indexes m_categoryList and
     * m_categoryViews alike.
     */
    private int m_selCatIndex = 0;
    ScrollView scrollView;
    SimpleRatingBar ratingBar;
    ImageView imgHeader;
    TextView lblCategories, lblOpenTime, lblDeliveryFee;
    RecyclerView categoryListView;
    CategoryMenuAdapter m_categoryListAdapter;

    RecyclerView favoriteListView;
    FavoriteListAdapter favoriteListAdapter;
    LinearLayout containerFavorites;
    RecyclerView featuredListView;
    FavoriteListAdapter featuredListAdapter;
    LinearLayout containerFeatured;
    ImageView loadingView;
    LinearLayout container;
    LinearLayout noProducts;
    LinearLayout categoryBar;
    TextView lblBusinessName, lblBusinessNameC;
    ClickImageButton btnSearch, btnSearchC;

    RecyclerView categoryMenu;
    CategoryMenuAdapter m_categoryMenuAdapter;
    RelativeLayout searchBar;
    EditText txtSearch;
    ClickButton btnCancel;
    RecyclerView productListView;
    BusinessAdapter m_adapter;

    /**
     * One title view per category, in the same order as m_categoryList, rebuilt by updateUI and
     * used to compute scroll targets.
     */
    List<RelativeLayout> m_categoryViews = new ArrayList<>();
    /**
     * Lets scroll events animate the sticky bar only when its state changes, not on every scroll
     * frame.
     */
    boolean m_showedCategoryBar = false;
    boolean m_showedSearchBar = false;

    RelativeLayout btnViewCart;
    LinearLayout btnViewCartContainer;
    TextView lblCartPrice, lblCartCount, lblNoActiveProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_business);
        LangUtils.getInstance().setActivity(this);

        btnBack = findViewById(R.id.btn_back);
        btnBackC = findViewById(R.id.btn_back_c);
        btnBack.setOnClickListener(this);
        btnBackC.setOnClickListener(this);

        scrollView = findViewById(R.id.scroll_view);
        ratingBar = findViewById(R.id.rating_bar);
        imgHeader = findViewById(R.id.img_header);
        lblCategories = findViewById(R.id.lbl_categories);
        lblOpenTime = findViewById(R.id.lbl_open_time);
        lblDeliveryFee = findViewById(R.id.lbl_delivery_fee);

        categoryListView = findViewById(R.id.category_list_view);
        // The in-page category list scrolls the page so the chosen title lands under the category
        // bar, then moves the sticky menu's highlight to the same index.
        m_categoryListAdapter = new CategoryMenuAdapter(m_categoryList, new ItemOnClickListener() {
            @Override
            public void onClickItem(View view, int position) {
                m_selCatIndex = position;

                RelativeLayout view_category = m_categoryViews.get(position);
                int height = categoryBar.getHeight();
                int parentY = ((View)view_category.getParent()).getTop();
                // Title position in the scroll content, less the bar height and a further 125;
                // e.g. parent top 800, title top 1200, bar 150 gives 800 + 1200 - 150 - 125 =
                // 1725.
                int y = parentY + view_category.getTop() - height - 125;
                // ObjectAnimator drives the ScrollView's scrollY property to y over 500 ms.
                ObjectAnimator.ofInt(scrollView, "scrollY", new int[] {y}).setDuration(500).start();

                m_categoryMenuAdapter.selectItem(m_selCatIndex);
                categoryMenu.smoothScrollToPosition(m_selCatIndex);
            }
        });
        categoryListView.setAdapter(m_categoryListAdapter);

        containerFavorites = findViewById(R.id.container_favorites);
        favoriteListView = findViewById(R.id.favorite_list_view);
        favoriteListAdapter = new FavoriteListAdapter(m_favoriteList, new ItemOnClickListener() {
            @Override
            public void onClickItem(View view, int position) {
                // Favorite entries are matched by productId and featured ones below by getId; a
                // tap opens only a product found among those loaded for this business.
                Product product = m_favoriteList.get(position);
                Product m_product = getProductById(product.productId());
                if (m_product != null)
                    goProductActivity(m_product);
            }
        }, true);
        favoriteListView.setAdapter(favoriteListAdapter);
        // Both strips stay hidden until updateFavoriteList finds entries for them.
        containerFavorites.setVisibility(View.GONE);

        containerFeatured = findViewById(R.id.container_featured);
        featuredListView = findViewById(R.id.featured_list_view);
        featuredListAdapter = new FavoriteListAdapter(m_promotionList, new ItemOnClickListener() {
            @Override
            public void onClickItem(View view, int position) {
                Product product = m_promotionList.get(position);
                Product m_product = getProductById(product.getId());
                if (m_product != null)
                    goProductActivity(m_product);
            }
        }, false);
        featuredListView.setAdapter(featuredListAdapter);
        containerFeatured.setVisibility(View.GONE);

        loadingView = findViewById(R.id.loading_viewer);
        container = findViewById(R.id.container);
        noProducts = findViewById(R.id.no_products);
        categoryBar = findViewById(R.id.category_bar);
        lblBusinessName = findViewById(R.id.lbl_business_name);
        btnSearch = findViewById(R.id.btn_search);
        lblBusinessNameC = findViewById(R.id.lbl_business_name_c);
        btnSearchC = findViewById(R.id.btn_search_category);

        categoryMenu = findViewById(R.id.category_menu);
        categoryMenu.setLayoutManager(new LinearLayoutManager(App.context(), LinearLayoutManager.HORIZONTAL, false));
        // Same scroll as the in-page list but with a +10 offset and 250 ms; with the numbers
        // above, 800 + 1200 - 150 + 10 = 1860. It then syncs the in-page list's highlight.
        m_categoryMenuAdapter = new CategoryMenuAdapter(m_categoryList, new ItemOnClickListener() {
            @Override
            public void onClickItem(View view, int position) {
                m_selCatIndex = position;

                RelativeLayout view_category = m_categoryViews.get(position);
                int height = categoryBar.getHeight();
                int parentY = ((View)view_category.getParent()).getTop();
                int y = parentY + view_category.getTop() - height + 10;
                ObjectAnimator.ofInt(scrollView, "scrollY", new int[] {y}).setDuration(250).start();

                m_categoryListAdapter.selectItem(m_selCatIndex);
                categoryListView.smoothScrollToPosition(m_selCatIndex);
            }
        });
        categoryMenu.setAdapter(m_categoryMenuAdapter);

        searchBar = findViewById(R.id.search_bar);
        txtSearch = findViewById(R.id.txt_search);
        btnCancel = findViewById(R.id.btn_cancel);
        // Visible, but initUI moves it off screen; showSearchBar slides it in.
        searchBar.setVisibility(View.VISIBLE);

        productListView = findViewById(R.id.product_list_view);
        productListView.setLayoutManager(new LinearLayoutManager(this));
        // Hidden until searchProduct sees a non-empty keyword.
        productListView.setVisibility(View.GONE);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches on every edit, including the clear done by the cancel button, which
                // hides the result list again.
                searchProduct();
            }
        });
        m_adapter = new BusinessAdapter(m_searchList, this);
        productListView.setAdapter(m_adapter);

        // setOnScrollChangeListener needs API 23; below it, the category highlight and sticky bar
        // never follow the scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View nestedScrollView, int x, int y, int oldX, int oldY) {
                    // Distance from the end of the content to the bottom of the visible window;
                    // zero when scrolled to the very end.
                    int height = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom();
                    int diff = height - (scrollView.getHeight() + scrollView.getScrollY());
                    // The category is picked again only when the scroll has nearly settled (under
                    // 5 px since the last event), is at the top, or is at the end.
                    if(Math.abs(y - oldY) < 5 || y == 0 || diff == 0) {
                        int selIndex = -1;
                        // Keeps the last category whose title, less the bar height, lies above y;
                        // e.g. title positions 0, 900 and 1800 with y = 1000 select index 1. Index
                        // 0 is also chosen when y is still above the first title.
                        for(int i=0; i < m_categoryList.size(); i++){
                            RelativeLayout view_category = m_categoryViews.get(i);
                            int barHeight = categoryBar.getHeight();
                            int parentY = ((View)view_category.getParent()).getTop();
                            int titleY = parentY + view_category.getTop() - barHeight;
                            if(i == 0 && y < titleY)
                                selIndex = i;

                            if (titleY < y) {
                                selIndex = i;
                            }
                        }
                        // Guards the empty case: with no categories selIndex stays -1 and nothing
                        // is selected.
                        if(selIndex >= 0 && selIndex < m_categoryList.size()) {
                            m_selCatIndex = selIndex;
                            selectCategory();
                            categoryMenu.smoothScrollToPosition(m_selCatIndex);
                            categoryListView.smoothScrollToPosition(m_selCatIndex);
                        }
                    }

                    // The bar slides in once the page has scrolled past the bar's own height and
                    // out when back above it; the back button's tint switches with it.
                    if(y >= categoryBar.getHeight()){
                        if(!m_showedCategoryBar) {
                            showCategoryBar();
                            btnBack.setColorFilter(ContextCompat.getColor(BusinessActivity.this, R.color.dark_grey));
                        }
                    } else {
                        if(m_showedCategoryBar) {
                            hideCategoryBar();
                            btnBack.setColorFilter(ContextCompat.getColor(BusinessActivity.this, R.color.white));
                        }
                    }
                }
            });
        }

        lblNoActiveProducts = findViewById(R.id.lbl_no_active_products);
        // Runs before the fetch, so the header shows the business already in Session and the
        // category adapters still hold the empty list.
        initUI();
        initBtnViewCart();
        // Asynchronous; rows appear only when its success callback calls initProductList.
        loadBusiness();

        // Reads the business as stored before loadBusiness's callback replaces it.
        if(Session.getInstance().business().isOpen())
            lblNoActiveProducts.setVisibility(View.GONE);
        else
            lblNoActiveProducts.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Rebuilds the rows on each resume so their cart-count badges reflect the cart as it is
        // now, e.g. after returning from ProductActivity.
        delayUpdateUI();
        updateBtnViewCart();

        if(Session.getInstance().isFinishBusinessInfo()) {
            Session.getInstance().setFinishBusinessInfo(false);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Linear scan by getId; returns null when no loaded product matches, including before the
     * fetch completes.
     */
    private Product getProductById(int product_id) {

        for(Product product: m_productList) {

            if(product.getId() == product_id)
                return product;
        }

        return null;
    }

    private void initUI(){
        Business business = Session.getInstance().business();
        // Universal Image Loader loads the header image asynchronously into imgHeader.
        ImageLoader.getInstance().displayImage(business.hearder(), imgHeader, ImageOption.option());
        lblBusinessName.setText(business.getName());
        lblBusinessNameC.setText(business.getName());
        lblCategories.setText(business.categoryNames());

        if(business.isOpen())
            lblOpenTime.setText(business.openTime());
        else
            lblOpenTime.setText(R.string.lbl_closed);
        // Closed businesses show the closed label instead of their opening time.
        lblDeliveryFee.setText(Utils.formatPrice(business.deliveryPrice()));
        double rating = business.score() ;
        ratingBar.setRating((float) rating);
        m_categoryListAdapter.update(m_categoryList);
        m_categoryMenuAdapter.update(m_categoryList);
        lblBusinessName.setText(business.getName());

        categoryBar.setVisibility(View.VISIBLE);
        // Duration 0 jumps the category bar 400 px and the search bar 300 px up, off screen,
        // matching both show flags being false; the show and hide methods animate between these
        // offsets and 0.
        categoryBar.animate().translationY(-400).setDuration(0);
        searchBar.animate().translationY(-300).setDuration(0);

        lblBusinessNameC.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnSearchC.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void initBtnViewCart() {
        btnViewCartContainer = findViewById(R.id.btn_view_cart_container);
        btnViewCart = findViewById(R.id.btn_view_cart);
        lblCartPrice = findViewById(R.id.lbl_cart_price);
        lblCartCount = findViewById(R.id.lbl_cart_count);
        btnViewCart.setOnClickListener(this);
        updateBtnViewCart();
    }

    private void updateBtnViewCart() {
        Cart cart = Session.getInstance().cart();
        // An empty cart hides the whole button; otherwise it shows the cart's total price and
        // product count.
        if(cart.productCount() == 0) {
            btnViewCartContainer.setVisibility(View.GONE);
            return;
        }

        btnViewCartContainer.setVisibility(View.VISIBLE);
        lblCartPrice.setText(Utils.formatPrice(cart.totalPrice()));
        lblCartCount.setText(cart.productCount() + "");
    }

    private void delayUpdateUI() {
        // Message code 1 is posted 30 ms later; the handler ignores the code and always calls
        // updateUI.
        mHandler.sendEmptyMessageDelayed(1, 30);
    }

    /**
     * Built without a Looper, so it uses the creating thread's looper; as a field it is created on
     * the main thread, where updateUI must touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateUI();
        };
    };

    /**
     * Clears the rows and the three derived lists, then for each category inflates a title and one
     * row per product not already shown under an earlier category.
     */
    private void updateUI() {
        container.removeAllViews();
        m_productList.clear();
        m_promotionList.clear();
        m_categoryViews.clear();
        int pos = 0;
        for(int i=0; i < m_categoryList.size(); i++){
            Category category = m_categoryList.get(i);
            RelativeLayout item_category = (RelativeLayout) View.inflate(this, R.layout.item_title, null);
            TextView lblTitle = item_category.findViewById(R.id.lbl_title);
            lblTitle.setText(category.getName());

            m_categoryViews.add(item_category);
            container.addView(item_category);

            List<Product> subList = category.productList();
            for(int j = 0; j < subList.size(); j++){
                Product product = subList.get(j);

                // check duplicate
                boolean isDuplicated = false;
                // Products are matched by getId against those already added, so a product listed
                // in several categories gets a row only under the first.
                for(int k = 0; k < m_productList.size(); k++) {
                    Product m_product = m_productList.get(k);
                    if(m_product.getId() == product.getId()) {
                        isDuplicated = true;
                        break;
                    }
                }
                if(isDuplicated) continue;

                // Added after the duplicate check, so each featured product appears once in the
                // strip.
                if(product.isFeatured())
                    m_promotionList.add(product);
                m_productList.add(product);

                RelativeLayout item_product = (RelativeLayout) View.inflate(this, R.layout.item_product, null);
                RelativeLayout item_product_btn = item_product.findViewById(R.id.item_product);
                TextView lblName = item_product.findViewById(R.id.lbl_name);
                TextView lblDesc = item_product.findViewById(R.id.lbl_description);
                TextView lblPrice = item_product.findViewById(R.id.lbl_price);
                ImageView imgLogo = item_product.findViewById(R.id.img_logo);
                TextView lblCount = item_product.findViewById(R.id.lbl_p_count);

                lblName.setText(product.getName());
                lblDesc.setText(product.description());
                lblPrice.setText(Utils.formatPrice(product.price()));
                // Without a logo URL the image view keeps whatever the layout gives it.
                if(product.logo() != null && !product.logo().equals(""))
                    ImageLoader.getInstance().displayImage(product.logo(), imgLogo, ImageOption.option());

                // The badge shows how many of this product the cart holds and is hidden at zero.
                int count = Session.getInstance().cart().productCountById(product.getId());
                if(count == 0)
                    lblCount.setVisibility(View.GONE);
                else {
                    lblCount.setVisibility(View.VISIBLE);
                    lblCount.setText(count + "");
                }

                // pos advances only for rows actually added, so the tag equals the m_productList
                // index; e.g. A holding p1, p2 and B holding p2, p3 gives rows p1=0, p2=1, p3=2.
                item_product_btn.setTag(pos++);
                item_product_btn.setOnClickListener(this);

                container.addView(item_product);
            }
        }

        // Favorites are fetched again on each rebuild for the current Session business.
        m_favoriteList = ProductManager.getInstance().favoriteList(Session.getInstance().business());
        updateFavoriteList();
    }

    private void updateFavoriteList() {
        // Empty strips are hidden; the adapters get new data only when there is something to show.
        if(m_favoriteList.size() == 0)
            containerFavorites.setVisibility(View.GONE);
        else {
            containerFavorites.setVisibility(View.VISIBLE);
            favoriteListAdapter.update(m_favoriteList);
        }

        if(m_promotionList.size() == 0)
            containerFeatured.setVisibility(View.GONE);
        else {
            containerFeatured.setVisibility(View.VISIBLE);
            featuredListAdapter.update(m_promotionList);
        }
    }

    /**
     * Puts the same highlight on the in-page list and the sticky menu.
     */
    private void selectCategory() {
        m_categoryListAdapter.selectItem(m_selCatIndex);
        m_categoryMenuAdapter.selectItem(m_selCatIndex);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Every product row shares the item_product id; which product was tapped travels in the
        // view's tag.
        if(v.getId() == R.id.btn_back || v.getId() == R.id.btn_back_c)
            onClickBtnBack();
        else if(v.getId() == R.id.btn_search || v.getId() == R.id.btn_search_category){
            showSearchBar();
        } else if(v.getId() == R.id.btn_cancel) {
            // Clearing the text triggers searchProduct, which hides the result list before the bar
            // slides away.
            txtSearch.setText("");
            hideSearchBar();
            Utils.hideKeyboard(this);
        } else if(v.getId() == R.id.btn_view_cart) {
            onClickBtnViewCart();
        } else if (v.getId() == R.id.item_product) {
            onClickItem(v);
        }
    }

    private void onClickBtnBack() {
        // Cancels the pending business fetch before leaving.
        BusinessHelper.getInstance().cancelTask();
        onBackPressed();
    }

    private void onClickBtnViewCart() {
        // The screen finishes after starting checkout, so it leaves the back stack.
        startActivity(new Intent(this, CheckoutActivity.class));
        finish();
    }

    public void onClickItem(View view){
        // Rows of a closed business ignore taps.
        if(Session.getInstance().business().isOpen()) {
            int position = (Integer) view.getTag();
            Product product = m_productList.get(position);
            goProductActivity(product);
        }
    }

    public void goProductActivity(Product product) {
        // The product screen gets its product, action and return page through Session, not through
        // the Intent.
        Session.getInstance().setProductActionType(Product.ACTION_ADD);
        Session.getInstance().setProduct(product);
        Session.getInstance().setPage(Consts.Page.BUSINESS_INFO);
        startActivity(new Intent(this, ProductActivity.class));
    }

    public void initProductList() {
        // The fetched business's list becomes the new m_categoryList, sorted by CategoryManager
        // before the adapters and rows are built from it.
        m_categoryList = Session.getInstance().business().categoryList();
        CategoryManager.getInstance().sort(m_categoryList);

        m_categoryListAdapter.update(m_categoryList);
        m_categoryMenuAdapter.update(m_categoryList);
        updateUI();

        // The empty-state view shows only when no distinct product was added.
        if(m_productList.size() == 0)
            noProducts.setVisibility(View.VISIBLE);
        else
            noProducts.setVisibility(View.GONE);

        if(m_favoriteList.size() == 0)
            containerFavorites.setVisibility(View.GONE);
        else {
            containerFavorites.setVisibility(View.VISIBLE);
            favoriteListAdapter.update(m_favoriteList);
        }

        if(m_promotionList.size() == 0)
            containerFeatured.setVisibility(View.GONE);
        else {
            containerFeatured.setVisibility(View.VISIBLE);
            featuredListAdapter.update(m_promotionList);
        }
    }

    private void searchProduct(){
        // Case-insensitive substring match on product names; an empty keyword matches every
        // product but hides the result list.
        String keyword = txtSearch.getText().toString().toLowerCase();

        if(keyword.equals(""))
            productListView.setVisibility(View.GONE);
        else
            productListView.setVisibility(View.VISIBLE);
        // Cleared in place rather than replaced because m_adapter was built on this instance.
        m_searchList.clear();
        for(int i=0; i < m_productList.size(); i++){
            Product product = m_productList.get(i);

            if(product.getName().toLowerCase().contains(keyword))
                m_searchList.add(product);
        }

        m_adapter.update(m_searchList);
    }

    /**
     * The sticky bar and the in-page category list swap places: one shows while the other is
     * hidden.
     */
    private void hideCategoryBar() {
        m_showedCategoryBar = false;
        categoryBar.animate().translationY(-400).setDuration(300);
        categoryListView.setVisibility(View.VISIBLE);
    }

    private void showCategoryBar() {
        m_showedCategoryBar = true;
        categoryBar.animate().translationY(0).setDuration(300);
        categoryListView.setVisibility(View.GONE);
    }

    private void hideSearchBar() {
        m_showedSearchBar = false;
        searchBar.animate().translationY(-300).setDuration(300);
    }

    /**
     * Focuses the field and opens the keyboard so typing can start at once.
     */
    private void showSearchBar() {
        m_showedSearchBar = true;
        searchBar.animate().translationY(0).setDuration(300);
        txtSearch.requestFocus();
        Utils.showKeyboard();
    }

    /**
     * A non-cancellable dialog whose only button dismisses it and leaves the screen the same way
     * the back button does.
     */
    private void showAlert() {
        String title = LangUtils.getInstance().getString(R.string.app_name);
        String message = LangUtils.getInstance().getString(R.string.msg_no_active_products);
        String spText = LangUtils.getInstance().getString(R.string.lbl_ok);

        new CustomAlertDialogue.Builder(this)
                .setStyle(CustomAlertDialogue.Style.DIALOGUE)
                .setCancelable(false)
                .setTitle(title)
                .setMessage(message)
                .setPositiveText(spText)
                .setPositiveColor(R.color.colorPrimary)
                .setPositiveTypeface(Typeface.DEFAULT_BOLD)
                .setOnPositiveClicked(new CustomAlertDialogue.OnPositiveClicked() {
                    @Override
                    public void OnClick(View view, Dialog dialog) {
                        dialog.dismiss();
                        onClickBtnBack();
                    }
                })
                .setDecorView(getWindow().getDecorView())
                .build().show();
    }

    private void loadBusiness() {
        // Reads the id from the business already in Session, then asks for its full details.
        int businessId = Session.getInstance().business().getId();

        loadingView.setVisibility(View.VISIBLE);
        BusinessHelper.getInstance().businessInfo(businessId, new BusinessHelper.BusinessInfoListener() {
            @Override
            public void onSuccess(Business business) {
                // The fetched business replaces the Session copy before initProductList reads its
                // categories.
                loadingView.setVisibility(View.GONE);
                Session.getInstance().setBusiness(business);
                BusinessActivity.this.initProductList();
            }

            @Override
            public void onFailed(String error) {
                // On failure only a toast is shown; the lists and rows stay as they were.
                loadingView.setVisibility(View.GONE);
                Utils.showToast(error);
            }
        });
    }

    @Override
    public void onClickItem(View view, int position) {
        // As with the menu rows, a closed business opens no product.
        if (!Session.getInstance().business().isOpen()) return;
        // The position indexes m_searchList because this listener is the one given to m_adapter.
        Product product = m_searchList.get(position);
        Session.getInstance().setProduct(product);
        Session.getInstance().setProductActionType(Product.ACTION_ADD);
        Session.getInstance().setPage(Consts.Page.BUSINESS_INFO);
        startActivity(new Intent(BusinessActivity.this, ProductActivity.class));
    }
}
