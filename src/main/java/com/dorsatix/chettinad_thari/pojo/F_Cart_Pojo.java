/*
 * Carries one checkout row as fourteen strings fixed at construction, plus an add-on list set
 * afterwards. Getters return the name, quantity, prices, category name, currency, image and
 * add-ons.
 */
package com.dorsatix.chettinad_thari.pojo;

import java.util.ArrayList;

/**
 * One final cart row at checkout, with its add-ons. Values are kept as plain strings.
 */
public class F_Cart_Pojo {

    String id;
    String user_id;
    String product_id;
    String product_name;
    String product_varyid;
    String quantity;
    String original_price;
    String price_perproduct;
    String total;
    String packing_price;
    String date_created;
    String subsubcategory_name;
    String currency;
    String image;
    /**
     * Null until setAddon_Array is called; a row without add-ons keeps it null unless the caller
     * sets an empty list, so readers must check before iterating.
     */
    ArrayList<FC_Addon_Pojo> addon_Array;

    /**
     * Arguments go by position; packing_price precedes date_created here, the reverse of
     * Cart_List_Pojo's constructor.
     */
    public F_Cart_Pojo(String id, String user_id, String product_id, String product_name, String product_varyid, String quantity, String original_price, String price_perproduct, String total, String packing_price, String date_created, String subsubcategory_name, String currency, String image) {
        this.id = id;
        this.user_id = user_id;
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_varyid = product_varyid;
        this.quantity = quantity;
        this.original_price = original_price;
        this.price_perproduct = price_perproduct;
        this.total = total;
        this.packing_price = packing_price;
        this.date_created = date_created;
        this.subsubcategory_name = subsubcategory_name;
        this.currency = currency;
        this.image = image;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getPrice_perproduct() {
        return price_perproduct;
    }

    public String getTotal() {
        return total;
    }

    public String getSubsubcategory_name() {
        return subsubcategory_name;
    }

    public String getCurrency() {
        return currency;
    }

    public String getImage() {
        return image;
    }

    public ArrayList<FC_Addon_Pojo> getAddon_Array() {
        return addon_Array;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show through
     * getAddon_Array.
     */
    public void setAddon_Array(ArrayList<FC_Addon_Pojo> addon_Array) {
        this.addon_Array = addon_Array;
    }
}
