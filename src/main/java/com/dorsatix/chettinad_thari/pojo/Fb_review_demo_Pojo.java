package com.dorsatix.chettinad_thari.pojo;

/**
 * One customer review, filled through the setters.
 */
public class Fb_review_demo_Pojo {

    String fb_id;
    String fb_name;
    String fb_desc;
    String fb_image;

    public Fb_review_demo_Pojo() {
    }

    public void setFb_id(String fb_id) {
        this.fb_id = fb_id;
    }

    public String getFb_name() {
        return fb_name;
    }

    public void setFb_name(String fb_name) {
        this.fb_name = fb_name;
    }

    public String getFb_desc() {
        return fb_desc;
    }

    public void setFb_desc(String fb_desc) {
        this.fb_desc = fb_desc;
    }

    public String getFb_image() {
        return fb_image;
    }

    public void setFb_image(String fb_image) {
        this.fb_image = fb_image;
    }
}
