package com.dorsatix.chettinad_thari.pojo;

/**
 * One add-on of a final cart item: name and price as strings.
 */
public class FC_Addon_Pojo {

    String addon_name;
    String price;

    public FC_Addon_Pojo(String addon_name, String price) {
        this.addon_name = addon_name;
        this.price = price;
    }

    public String getAddon_name() {
        return addon_name;
    }

    public String getPrice() {
        return price;
    }
}
