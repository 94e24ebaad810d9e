/*
 * Holds one Whish_list entry that pairs a user id with a product's id, name, variant id, price,
 * image, cart availability, and sub-sub-category id and name. All nine fields are strings stored
 * as given. The nine-argument constructor fills them at once, while the empty one leaves every
 * field null until setters run.
 */
package com.dorsatix.chettinad_thari.pojo;

public class Whish_list_Pojo {

    String user_id;
    String prd_id;
    String prd_name;
    String prd_vary_id;
    String prd_price;
    String cart_availablity;
    String sub_sub_cat_id;

    /**
     * All nine parameters are Strings, so a call that swaps two of them, such as the product and
     * variant ids, still compiles and stores each value under the wrong field.
     */
    public Whish_list_Pojo(String user_id, String prd_id, String prd_name, String prd_vary_id, String prd_price, String cart_availablity, String sub_sub_cat_id, String prd_image, String sub_sub_cat_name) {
        this.user_id = user_id;
        this.prd_id = prd_id;
        this.prd_name = prd_name;
        this.prd_vary_id = prd_vary_id;
        this.prd_price = prd_price;
        this.cart_availablity = cart_availablity;
        this.sub_sub_cat_id = sub_sub_cat_id;
        this.prd_image = prd_image;
        this.sub_sub_cat_name = sub_sub_cat_name;
    }


    /**
     * Declared below the constructor yet assigned by it, as its last two parameters.
     */
    String prd_image;
    String sub_sub_cat_name;

    public Whish_list_Pojo() {

    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPrd_id() {
        return prd_id;
    }

    public void setPrd_id(String prd_id) {
        this.prd_id = prd_id;
    }

    public String getPrd_name() {
        return prd_name;
    }

    public void setPrd_name(String prd_name) {
        this.prd_name = prd_name;
    }

    public String getPrd_vary_id() {
        return prd_vary_id;
    }

    public void setPrd_vary_id(String prd_vary_id) {
        this.prd_vary_id = prd_vary_id;
    }

    /**
     * Returns the price as the stored text, without parsing it.
     */
    public String getPrd_price() {
        return prd_price;
    }

    public void setPrd_price(String prd_price) {
        this.prd_price = prd_price;
    }

    /**
     * The availability value is a free string, and this class imposes no set of allowed values.
     */
    public String getCart_availablity() {
        return cart_availablity;
    }

    public void setCart_availablity(String cart_availablity) {
        this.cart_availablity = cart_availablity;
    }

    public String getSub_sub_cat_id() {
        return sub_sub_cat_id;
    }

    public void setSub_sub_cat_id(String sub_sub_cat_id) {
        this.sub_sub_cat_id = sub_sub_cat_id;
    }

    public String getPrd_image() {
        return prd_image;
    }

    public void setPrd_image(String prd_image) {
        this.prd_image = prd_image;
    }

    public String getSub_sub_cat_name() {
        return sub_sub_cat_name;
    }

    public void setSub_sub_cat_name(String sub_sub_cat_name) {
        this.sub_sub_cat_name = sub_sub_cat_name;
    }
}
