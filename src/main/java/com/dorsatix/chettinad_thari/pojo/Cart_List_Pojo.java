/*
 * Carries one cart row as sixteen strings set only by the constructor, with getters for values
 * such as name, quantity, per-product price, total, stock and image.
 */
package com.dorsatix.chettinad_thari.pojo;

/**
 * One cart row. Ids, quantities and prices are kept as plain strings, exactly as given.
 */
public class Cart_List_Pojo {

    String id;
    String user_id;
    String product_id;
    String product_name;
    String product_varyid;
    String quantity;
    String original_price;
    String price_perproduct;
    String total;
    String date_created;
    String packing_price;
    /**
     * Stock left for the product, held as a string; comparing it with quantity needs both parsed
     * to numbers first.
     */
    String available_quantity;
    String subsubcategory_name;
    String currency;
    String image;
    /**
     * One String, not a list, despite its name; any splitting is up to the reader.
     */
    String sub_sub_cat_id_array;

    /**
     * Arguments go by position: date_created comes before packing_price here, whereas F_Cart_Pojo
     * takes packing_price first, so code building both from one record must not copy the argument
     * list across unchanged.
     */
    public Cart_List_Pojo(String id, String user_id, String product_id, String product_name, String product_varyid, String quantity, String original_price, String price_perproduct, String total, String date_created, String packing_price, String available_quantity, String subsubcategory_name, String currency, String image, String sub_sub_cat_id_array) {
        this.id = id;
        this.user_id = user_id;
        this.product_id = product_id;
        this.product_name = product_name;
        this.product_varyid = product_varyid;
        this.quantity = quantity;
        this.original_price = original_price;
        this.price_perproduct = price_perproduct;
        this.total = total;
        this.date_created = date_created;
        this.packing_price = packing_price;
        this.available_quantity = available_quantity;
        this.subsubcategory_name = subsubcategory_name;
        this.currency = currency;
        this.image = image;
        this.sub_sub_cat_id_array = sub_sub_cat_id_array;
    }

    public String getId() {
        return id;
    }

    public String getProduct_id() {
        return product_id;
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

    public String getAvailable_quantity() {
        return available_quantity;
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

    public String getSub_sub_cat_id_array() {
        return sub_sub_cat_id_array;
    }
}
