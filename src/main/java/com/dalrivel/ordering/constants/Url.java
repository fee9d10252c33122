/*
 * Builds the REST endpoint strings. Most methods start from base_url and then build on one
 * another, so a product URL is a business URL plus category and product segments. Changing a
 * segment or a helper here changes every URL built on top of it. getStripeToken and
 * getProductShareLink do not go through base_url, so neither gets the language or project segment.
 */
package com.dalrivel.ordering.constants;

import com.dalrivel.ordering.utils.AppInfo;

public class Url {
    private static String AUTH = "auth";

    private static String FORGOT = "forgot";

    private static String LANGUAGES = "languages";

    private static String BUSINESS = "business";

    private static String REVIEWS = "reviews";

    private static String CATEGORIES = "categories";

    private static String MENUS = "menus";

    private static String PRODUCTS = "products";

    private static String PAYMETHODS = "paymethods";

    private static String ORDERS = "orders";

    private static String USERS = "users";

    private static String PAYMENTS = "payments";

    private static String GALLERY = "gallery";

    /**
     * Joins BASE_URL, the current language from AppInfo, PROJECT_NAME and the given path. The
     * language is read on every call, so a language switch shows up in the next URL built. With
     * lang "en", base_url("business") ends in "/v400/en/dalrivel/business".
     */
    public static String base_url(String path) {
        return Config.BASE_URL + AppInfo.getInstance().lang() + "/" + Config.PROJECT_NAME + "/" + path;
    }

    public static String auth() {
        return base_url(AUTH);
    }

    //facebook Auth
    public static String authWithFacebook() {
        return base_url(AUTH) + "/" + "facebook";
    }

    //register
    public static String register() {
        // register and forgot both start from the users path; register adds nothing to it, while
        // forgot appends "/forgot".
        return base_url(USERS);
    }

    //User API
    public static String users(int userId) {
        return base_url(USERS) + "/" + userId;
    }

    //users token API
    public static String updateToken(int userId){
        // Both token URLs sit under one user. deleteToken appends the token itself, as given, as
        // the last path segment.
        return users(userId) + "/notification_tokens";
    }
    public static String deleteToken(int userId, String token){
        return users(userId) + "/notification_tokens/" + token;
    }

    //forgot password
    public static String forgot() {
        return base_url(USERS) + "/" + FORGOT;
    }

    public static String getLanguages() {
        return base_url(LANGUAGES);
    }

    //get BusinessList
    public static String getBusiness() {
        return base_url(BUSINESS);
    }

    //get BusinessInfo
    public static String getBusinessById(int businessId) {
        return base_url(BUSINESS) + "/" + businessId;
    }

    public static String addBusinessReviewById(int businessId){
        // Gives business/{id}/reviews under the prefix; for example, addBusinessReviewById(4) ends
        // in business/4/reviews.
        return getBusinessById(businessId) + "/" + REVIEWS;
    }

    //get Category
    public static String getCategories(int businessId) {

        return getBusinessById(businessId) + "/" + CATEGORIES;
    }

    //get category by id
    public static String getCategory(int businessId, int categoryId) {

        return getCategories(businessId) + "/" + categoryId;
    }

    //get MenuList by business ID
    public static String getMenuList(int businessId) {

        return getBusinessById(businessId) + "/" + MENUS;
    }

    //get products
    public static String getProducts(int businessId, int categoryId) {

        return getCategory(businessId, categoryId) + "/" + PRODUCTS;
    }

    //get product by id
    public static String getProduct(int businessId, int categoryId, int productId) {

        // Trace for getProduct(5, 2, 9): business/5, then /categories/2, then /products/9, all
        // after base_url's prefix.
        return getProducts(businessId, categoryId) + "/" + productId;
    }

    public static String getProductGallery(int businessId, int categoryId, int productId){
        return getProduct(businessId, categoryId, productId) + "/" + GALLERY;
    }

    //get PayMethod
    public static String getPayMethods() {

        return base_url(PAYMETHODS);
    }

    //place order

    public static String placeOrder() {

        // placeOrder and getOrders return the same URL.
        return base_url(ORDERS);
    }

    //getOrderList
    public static String getOrders() {

        return base_url(ORDERS);
    }

    //Order Info by id
    public static String getOrder(int orderId) {

        return base_url(ORDERS) + "/" + orderId;
    }

    //get credentials
    public static String getCredentials() {

        // The query string is passed in as part of the path, so it lands at the very end: the URL
        // ends in payments/stripe/credentials?gateway=stripe.
        return base_url("payments/stripe/credentials" + "?" + "gateway=stripe");
    }

    //get paymentsCard
    public static String paymentsCard() {

        // paymentsCard and paymentsAddCard return the same URL.
        return base_url("payments/stripe/cards");
    }

    //add card
    public static String paymentsAddCard() {

        return base_url("payments/stripe/cards");
    }

    //default card setting
    public static String setDefaultCard() {

        return base_url("payments/stripe/cards/default");
    }

    //delete card
    public static String paymentsDeleteCard() {

        return base_url("payments/stripe/cards/delete");
    }

    public static String confirmStripe() {

        return base_url("payments/stripe");
    }

    //check coupon
    public static String checkCoupon(int businessId, String coupon) {

        // checkCoupon(7, "SAVE") ends in business/7/offers/SAVE?business_id=7, so the business id
        // appears in both the path and the query.
        return getBusinessById(businessId) + "/offers" + "/" + coupon + "?" + "business_id=" + businessId;
    }

    //messages
    public static String messages(int orderId){
        // Chat messages sit under one order, for example orders/12/messages for getOrder(12).
        return getOrder(orderId) + "/messages";
    }

    //getStripeToken
    public static String getStripeToken() {
        // Returns a fixed absolute URL for the Stripe API. It does not pass through base_url, so
        // the language and project segments are not added.
        return "https://api.stripe.com/v1/tokens";
    }

    //get added addresses
    public static String addresses (int userId){
        return users(userId) + "/addresses";
    }

    public static String address(int userId, int addressId){
        // address(3, 6) ends in users/3/addresses/6.
        return addresses(userId) + "/" + addressId;
    }

    public static String getProductShareLink(int businessID, int productID){
        // Both ids join DEEPLINK_BASE's existing query with "&". For example,
        // getProductShareLink(3, 8) ends in &business_id=3&product_id=8.
        return Config.DEEPLINK_BASE + "&business_id=" + businessID + "&product_id=" + productID;
    }
}
