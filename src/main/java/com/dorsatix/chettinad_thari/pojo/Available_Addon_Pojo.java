package com.dorsatix.chettinad_thari.pojo;

/**
 * One add-on that can still be chosen for a cart item: the same values as a chosen one.
 */
public class Available_Addon_Pojo extends Already_Addon_Pojo {

    public Available_Addon_Pojo(String id, String addons_id, String name, String whole_sale_price, String price, String weight) {
        super(id, addons_id, name, whole_sale_price, price, weight);
    }
}
