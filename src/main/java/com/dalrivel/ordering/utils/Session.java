/*
 * Holds the app's shared in-memory state in one lazily created instance, so screens can pass data
 * to each other by writing a value through a setter and later reading it back through the matching
 * getter. The state covers navigation (current and previous page, start flags), the profile,
 * address and order choices, the selected category, business, product and order, payment
 * selections, scheduling and deep-link ids. Nothing here is validated or cleared automatically.
 * Each value stays as last set until some caller overwrites it, so readers see whatever the last
 * writer left, or the field's default.
 */
package com.dalrivel.ordering.utils;

import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.constants.OrderType;
import com.dalrivel.ordering.models.AddressInfo;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Cart;
import com.dalrivel.ordering.models.Category;
import com.dalrivel.ordering.models.Order;
import com.dalrivel.ordering.models.Product;

/**
 * Each getter returns exactly the reference its setter last stored, with no copying. A model
 * object read from here is the same instance the writer passed in, and changes made to it are seen
 * by every later reader.
 */
public class Session {
    private static Session instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call. The
     * class keeps the implicit public constructor, so code that calls new Session() directly gets
     * a separate object that shares none of this state.
     */
    public static Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    //App Started
    private boolean m_isStarted = false;
    public void setStarted(boolean started) {
        this.m_isStarted = started;
    }
    public boolean isStarted() {
        return this.m_isStarted;
    }

    //Current Page Type
    private Consts.Page m_page = Consts.Page.NONE;
    /**
     * Only stores the current page and leaves prevPage unchanged. Callers that track back
     * navigation must call setPrevPage themselves.
     */
    public void setPage(Consts.Page page) {
        this.m_page = page;
    }
    public Consts.Page page() {
        return this.m_page;
    }

    //Current Prev Page Type
    private Consts.Page m_prevPage = Consts.Page.NONE;
    public void setPrevPage(Consts.Page page) {
        this.m_prevPage = page;
    }
    public Consts.Page prevPage() {
        return this.m_prevPage;
    }

    //Profile Info
    private int m_phoneCode = 0;
    /**
     * The calling code is kept as a number, separate from the phone number string, and reads as 0
     * until set.
     */
    public void setPhoneCode(int phoneCode) {
        this.m_phoneCode = phoneCode;
    }
    public int phoneCode() {
        return this.m_phoneCode;
    }

    /**
     * Profile strings start empty rather than null, so reading them before a profile is loaded
     * gives "". The setters still accept null and will then hand null back.
     */
    private String m_phoneNumber = "";
    public void setPhoneNumber(String number) {
        this.m_phoneNumber = number;
    }
    public String phoneNumber() {
        return this.m_phoneNumber;
    }

    private String m_firstName = "";
    public void setFirstName(String name) {
        this.m_firstName = name;
    }
    public String firstName() {
        return this.m_firstName;
    }

    private String m_middleName = "";
    public void setMiddleName(String name) {
        this.m_middleName = name;
    }
    public String middleName() {
        return this.m_middleName;
    }

    private String m_lastName = "";
    public void setLastName(String name) {
        this.m_lastName = name;
    }
    public String lastName() {
        return this.m_lastName;
    }

    private String m_email = "";
    public void setEmail(String email) {
        this.m_email = email;
    }
    public String email() {
        return this.m_email;
    }

    //Address Info
    private Consts.ActionType m_actionType = Consts.ActionType.ADD;
    /**
     * Tells the address screen whether it is adding or editing, and starts as ADD.
     */
    public void setActionType(Consts.ActionType type) {
        this.m_actionType = type;
    }
    public Consts.ActionType actionType() {
        return this.m_actionType;
    }

    /**
     * Null until an address is stored, so readers must check for null. isSettedAddress is a
     * separate flag that this setter does not change, so the two can disagree unless callers set
     * both.
     */
    private AddressInfo m_address = null;
    public void setAddress(AddressInfo info) {
        this.m_address = info;
    }
    public AddressInfo address() {
        return this.m_address;
    }

    private boolean m_isSettedAddress = false;
    public void settedAddress(boolean setted) {
        this.m_isSettedAddress = setted;
    }
    public boolean isSettedAddress() {
        return this.m_isSettedAddress;
    }

    /**
     * This flag and the ones below start false and change only when a caller sets them. Nothing
     * here resets them when a new order or business begins.
     */
    private boolean m_isFinishedPlaceOrder = false;
    public void setFinishedPlaceOrder(boolean finished) {
        this.m_isFinishedPlaceOrder = finished;
    }
    public boolean isFinishedPlaceOrder() {
        return this.m_isFinishedPlaceOrder;
    }

    private boolean m_isFinishBusinessInfo = false;
    public void setFinishBusinessInfo(boolean finished) {
        this.m_isFinishBusinessInfo = finished;
    }
    public boolean isFinishBusinessInfo() {
        return this.m_isFinishBusinessInfo;
    }

    private boolean m_isFinishBusinessList = false;
    public void setFinishBusinessList(boolean finished) {
        this.m_isFinishBusinessList = finished;
    }
    public boolean isFinishBusinessList() {
        return this.m_isFinishBusinessList;
    }

    private boolean m_isShowedInternetConnection = false;
    public void setShowInternetConnection(boolean showed) {
        this.m_isShowedInternetConnection = showed;
    }
    public boolean isShowedInternetConnection() {
        return this.m_isShowedInternetConnection;
    }

    /**
     * Unlike the other flags in this group, this one and isStartHome start out true.
     */
    private boolean m_isShowAddressPage = true;
    public void setShowAddressPage(boolean showed) {
        this.m_isShowAddressPage = showed;
    }
    public boolean isShowAddressPage() {
        return this.m_isShowAddressPage;
    }

    private boolean m_isStartHome = true;
    public void setStartHome(boolean started) {
        this.m_isStartHome = started;
    }
    public boolean isStartHome() {
        return this.m_isStartHome;
    }

    /**
     * The order type is a plain int from OrderType and starts at DELIVERY. The setter accepts any
     * int without checking it against the OrderType constants.
     */
    private int m_orderType = OrderType.DELIVERY;
    public void setOrderType(int type) {
        this.m_orderType = type;
    }
    public int orderType() {
        return this.m_orderType;
    }

    //Notification
    private Consts.NotifyType m_notifyType = Consts.NotifyType.NONE;
    public void setNotifyType(Consts.NotifyType type) {
        this.m_notifyType = type;
    }
    public Consts.NotifyType notifyType() {
        return this.m_notifyType;
    }

    //Current Category
    private Category m_category = null;
    public void setCategory(Category category) {
        this.m_category = category;
    }
    public Category category() {
        return this.m_category;
    }

    //Current Business
    private Business m_business = null;
    /**
     * Replacing the business does not reset the category, product, order or cart. Selections made
     * under a previous business remain until callers overwrite them.
     */
    public void setBusiness(Business business) {
        this.m_business = business;
    }
    public Business business() {
        return this.m_business;
    }

    //Current Product
    private Product m_product = null;
    public void setProduct(Product product) {
        this.m_product = product;
    }
    public Product product() {
        return this.m_product;
    }

    //Current Order
    private Order m_order = null;
    public void setOrder(Order order) {
        this.m_order = order;
    }
    public Order order() {
        return this.m_order;
    }

    //Current Order Id
    private int m_orderId = 0;
    /**
     * The order id is stored separately from order(), and setting one does not change the other.
     */
    public void setOrderId(int orderId) {
        this.m_orderId = orderId;
    }
    public int orderId() {
        return this.m_orderId;
    }

    //Stripe Api Key
    private String m_stripeApiKey = "";
    /**
     * The key and the token both start empty, and nothing in this class fills them in.
     */
    public void setStripeApiKey(String apiKey) {
        this.m_stripeApiKey = apiKey;
    }
    public String stripeApiKey() {
        return this.m_stripeApiKey;
    }

    //Stripe Token
    private String m_stripeToken = "";
    public void setStripeToken(String token) {
        this.m_stripeToken = token;
    }
    public String stripeToken() {
        return this.m_stripeToken;
    }

    //Current Cart
    private Cart m_cart = new Cart();
    /**
     * The cart is created together with the session and has no setter. Every caller receives the
     * same Cart object and must change its contents in place to empty or refill it.
     */
    public Cart cart() {
        return this.m_cart;
    }

    //Change Address
    private boolean m_isChangeAddress = false;
    public void setChangeAddress(boolean changed) {
        this.m_isChangeAddress = changed;
    }
    public boolean isChangeAddress() {
        return this.m_isChangeAddress;
    }

    //Product Action Type
    private int m_pActionType = Product.ACTION_ADD;
    public void setProductActionType(int type) {
        this.m_pActionType = type;
    }
    public int productActionType() {
        return this.m_pActionType;
    }

    //Product Index
    private int m_pIndex = -1;
    /**
     * The index starts at -1, below any valid list position, and keeps its last value until reset.
     */
    public void setProductIndex(int index) {
        this.m_pIndex = index;
    }
    public int productIndex() {
        return this.m_pIndex;
    }

    //Paymethod
    private int m_paymethod;
    /**
     * This field has no initializer, so paymethod reads as 0 until set.
     */
    public void setPaymethod(int paymethod) {
        this.m_paymethod = paymethod;
    }
    public int paymethod() {
        return this.m_paymethod;
    }

    //Pay data
    private String m_payData = "";
    public void setPayData(String payData) {
        this.m_payData = payData;
    }
    public String payData() {
        return this.m_payData;
    }

    //Selected card
    private String m_selectedCard = "";
    public void setSelectedCard(String card) {
        this.m_selectedCard = card;
    }
    public String selectedCard() {
        return this.m_selectedCard;
    }

    //Chat Type
    private Consts.ChatType m_chatType = Consts.ChatType.BUSINESS;
    public void setChatType(Consts.ChatType type) {
        this.m_chatType = type;
    }
    public Consts.ChatType chatType() {
        return this.m_chatType;
    }

    //Added Credit Card
    private boolean m_addedCard = false;
    public void setAddedCard(boolean added) {
        this.m_addedCard = added;
    }
    public boolean addedCard() {
        return this.m_addedCard;
    }

    //OrderInfo Type
    private Consts.OrderInfoType m_orderInfoType = Consts.OrderInfoType.TICKET;
    public void setOrderInfoType(Consts.OrderInfoType type) {
        this.m_orderInfoType = type;
    }
    public Consts.OrderInfoType orderInfoType() {
        return this.m_orderInfoType;
    }

    //Address Notes
    private String m_addressNotes = "";
    public void setAddressNotes(String notes) {
        this.m_addressNotes = notes;
    }
    public String addressNotes() {
        return this.m_addressNotes;
    }

    //Internal Number
    private String m_internalNumber = "";
    public void setInternalNumber(String number) {
        this.m_internalNumber = number;
    }
    public String internalNumber() {
        return this.m_internalNumber;
    }

    //Schedule Type
    private Consts.ScheduleType m_scheduleType = Consts.ScheduleType.ASAP;
    /**
     * The schedule starts as ASAP, with empty date and time strings. Changing the schedule type
     * does not clear deliveryDate or deliveryTime.
     */
    public void setScheduleType(Consts.ScheduleType type) {
        this.m_scheduleType = type;
    }
    public Consts.ScheduleType scheduleType() {
        return this.m_scheduleType;
    }

    private String m_deliveryDate = "";
    public void setDeliveryDate(String date) {
        this.m_deliveryDate = date;
    }
    public String deliveryDate() {
        return this.m_deliveryDate;
    }

    private String m_deliveryTime = "";
    public void setDeliveryTime(String time) {
        this.m_deliveryTime = time;
    }
    public String deliveryTime() {
        return this.m_deliveryTime;
    }

    //Deep Links
    private int m_deepBusinessId = 0;
    /**
     * Both deep-link ids stay 0 until set, and reading them does not reset them. A caller that
     * acts on a deep link must set them back itself.
     */
    public void setDeepBusinessId(int businessId) {
        this.m_deepBusinessId = businessId;
    }
    public int deepBusinessId() {
        return this.m_deepBusinessId;
    }

    private int m_deepProductId = 0;
    public void setDeepProductId(int productId) {
        this.m_deepProductId = productId;
    }
    public int deepProductId() {
        return this.m_deepProductId;
    }
}
