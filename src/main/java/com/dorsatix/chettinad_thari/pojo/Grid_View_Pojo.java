/*
 * Carries one listing product as twelve strings fixed at construction; price, offer price,
 * discount and wishlist count stay as strings, so any arithmetic or comparison on them needs
 * parsing first.
 */
package com.dorsatix.chettinad_thari.pojo;

/**
 * One product of a listing page. Ids, prices and counts are kept as plain strings.
 */
public class Grid_View_Pojo {

    String id;
    String name;
    String price;
    String offer_price;
    String discount;
    String subcategory;
    String subcategory_id;
    String subsubcategory;
    String subsubcategory_id;
    /**
     * A count kept as text, so testing it for zero means parsing it; the string "0" is not empty.
     */
    String wishlist_cnt;
    String currency;
    String image;

    /**
     * Twelve String arguments by position: swapping price and offer_price compiles and shows the
     * two prices in each other's places.
     */
    public Grid_View_Pojo(String id, String name, String price, String offer_price, String discount, String subcategory, String subcategory_id, String subsubcategory, String subsubcategory_id, String wishlist_cnt, String currency, String image) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.offer_price = offer_price;
        this.discount = discount;
        this.subcategory = subcategory;
        this.subcategory_id = subcategory_id;
        this.subsubcategory = subsubcategory;
        this.subsubcategory_id = subsubcategory_id;
        this.wishlist_cnt = wishlist_cnt;
        this.currency = currency;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getOffer_price() {
        return offer_price;
    }

    public String getDiscount() {
        return discount;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public String getSubsubcategory() {
        return subsubcategory;
    }

    public String getWishlist_cnt() {
        return wishlist_cnt;
    }

    public String getCurrency() {
        return currency;
    }

    public String getImage() {
        return image;
    }
}
