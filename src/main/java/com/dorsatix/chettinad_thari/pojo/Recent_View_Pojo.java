/*
 * Carries one related product as eight strings set once by the constructor; prices and currency
 * stay text, so formatting or comparing them needs parsing first.
 */
package com.dorsatix.chettinad_thari.pojo;

/**
 * One similar product shown on the product page. Prices are kept as plain strings.
 */
public class Recent_View_Pojo {

    String id;
    String name;
    String subsubcategory;
    String image;
    String price;
    String offer_price;
    String discount;
    String currency;

    /**
     * Unlike Grid_View_Pojo, the image comes fourth, before the prices, so argument lists cannot
     * be copied between the two.
     */
    public Recent_View_Pojo(String id, String name, String subsubcategory, String image, String price, String offer_price, String discount, String currency) {
        this.id = id;
        this.name = name;
        this.subsubcategory = subsubcategory;
        this.image = image;
        this.price = price;
        this.offer_price = offer_price;
        this.discount = discount;
        this.currency = currency;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubsubcategory() {
        return subsubcategory;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getOffer_price() {
        return offer_price;
    }

    public String getCurrency() {
        return currency;
    }
}
