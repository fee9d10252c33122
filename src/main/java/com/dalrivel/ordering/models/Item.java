/*
 * Holds one search-result row in plain fields set through setters; unlike the JSON-backed models
 * beside it, it parses nothing.
 */
package com.dalrivel.ordering.models;

/**
 * One row of the search results: a category or a business. The first row of each group carries
 * the group's type, which shows its title; the other rows are NONE.
 */
public class Item {
    public static int NONE = 0;
    public static int CATEGORY = 1;
    public static int BUSINESS = 2;

    /**
     * These start empty, so a row whose setters never ran still returns non-null strings.
     */
    private String m_name = "";
    private String m_logo = "";
    private boolean m_isOpen = false;
    /**
     * Starts at NONE, so any row never given a type shows no group title.
     */
    private int m_type = NONE;

    public void setName(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public void setLogo(String logo) {
        m_logo = logo;
    }

    public String logo() {
        return m_logo;
    }

    public void setOpen(boolean isOpen) {
        m_isOpen = isOpen;
    }

    public boolean isOpen() {
        return m_isOpen;
    }

    public void setType(int type) {
        m_type = type;
    }

    public int type() {
        return m_type;
    }
}
