package com.dorsatix.chettinad_thari.pojo;

/**
 * One product of Product_Buy's SBT strip: id, name and image. Nothing constructs it yet.
 */
public class SBT_Pojo {

    String product_id;
    String product_name;
    String image;

    public String getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getImage() {
        return image;
    }
}
