package com.dorsatix.chettinad_thari.pojo;

/**
 * One add-on already chosen for a cart item. Ids and prices are kept as plain strings.
 */
public class Already_Addon_Pojo {

    String id;
    String addons_id;
    String name;
    String whole_sale_price;
    String price;
    String weight;

    public Already_Addon_Pojo(String id, String addons_id, String name, String whole_sale_price, String price, String weight) {
        this.id = id;
        this.addons_id = addons_id;
        this.name = name;
        this.whole_sale_price = whole_sale_price;
        this.price = price;
        this.weight = weight;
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
}
