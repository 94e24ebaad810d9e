package com.dorsatix.chettinad_thari.pojo;

/**
 * One product card of the swipe view: the same values as a listing product.
 */
public class Swipe_View_Pojo extends Grid_View_Pojo {

    public Swipe_View_Pojo(String id, String name, String price, String offer_price, String discount, String subcategory, String subcategory_id, String subsubcategory, String subsubcategory_id, String wishlist_cnt, String currency, String image) {
        super(id, name, price, offer_price, discount, subcategory, subcategory_id, subsubcategory, subsubcategory_id, wishlist_cnt, currency, image);
    }
}
