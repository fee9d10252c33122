/*
 * Holds the field name strings for a user's name, last name, email, password and cell phone.
 */
package com.dalrivel.ordering.constants;

public class Key {
    public static String NAME = "name";
    public static String LASTNAME = "lastname";
    public static String EMAIL = "email";
    public static String PASSWORD = "password";
    public static String CELL_PHONE = "cellphone";
}
