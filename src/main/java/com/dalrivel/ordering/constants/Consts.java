/*
 * Groups shared string keys and enums naming pages, notification kinds, order info modes, list
 * actions, chat partners and scheduling choices. Everything here is static, so no instance of
 * Consts is needed.
 */
package com.dalrivel.ordering.constants;

public class Consts {
    public static String BUSINESS_LIST = "business_list";
    public static String LANG_LIST = "lang_list";
    public static String MENU_LIST = "menu_list";
    public static String CATEGORY_LIST = "category_list";
    public static String ADDRESS_LIST = "address_list";
    public static String CARD_LIST = "card_list";
    public static String ORDER_LIST = "order_list";
    public static String MESSAGE_LIST = "message_list";
    public static String UPDATED_ORDER = "updated_order";
    public static String UPDATED_DRIVER = "updated_driver";
    public static String UPDATE_MESSAGE = "update_message";
    public static String GO_UPCOMING = "go_upcoming";

    /**
     * Each enum's ordinal() follows declaration order, so inserting or reordering constants
     * changes those ordinals.
     */
    public enum Page {
        NONE,
        LOGIN,
        SIGNUP,
        REGISTER,
        PHONE_REGISTER,
        HOME,
        SEARCH,
        PROMOTIONS,
        MY_ORDERS,
        ACCOUNT,
        BUSINESS_INFO,
        CHECKOUT,
        ORDER_INFO,
        REVIEW
    }

    /**
     * Shares its name with the top-level NotifyType class in this package, which holds int codes.
     * Inside Consts this nested enum hides that class, so refer to the other one by its full name.
     */
    public enum NotifyType {
        NONE,
        OrderMessage,
        OrderUpdate

    }

    public enum OrderInfoType {
        NONE,
        TICKET,
        REORDER
    }

    public enum ActionType {
        NONE,
        ADD,
        REMOVE,
        EDIT,
        SELECT
    }

    public enum ChatType {
        BUSINESS,
        DRIVER
    }

    /**
     * ASAP has ordinal 0 and SCHEDULE has ordinal 1.
     */
    public enum ScheduleType {
        ASAP,
        SCHEDULE
    }
}
