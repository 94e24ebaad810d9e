/*
 * Carries one search hit as eight strings fixed at construction; the three category ids are stored
 * alongside, while getters give the id, name, price and image.
 */
package com.dorsatix.chettinad_thari.pojo;

/**
 * One search result. Ids and prices are kept as plain strings.
 */
public class Search_Pojo {

    String id;
    String name;
    String cat_id;
    String subcategory_id;
    String sub_subcategory_id;
    String price;
    String offer_price;
    String image;

    /**
     * cat_id, subcategory_id and sub_subcategory_id come in that order between name and price;
     * swapping them compiles silently.
     */
    public Search_Pojo(String id, String name, String cat_id, String subcategory_id, String sub_subcategory_id, String price, String offer_price, String image) {
        this.id = id;
        this.name = name;
        this.cat_id = cat_id;
        this.subcategory_id = subcategory_id;
        this.sub_subcategory_id = sub_subcategory_id;
        this.price = price;
        this.offer_price = offer_price;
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

    public String getImage() {
        return image;
    }
}
