package com.dorsatix.chettinad_thari.pojo;

/**
 * One customer review of FB_review_demo: an FB_Review_Pojo filled through the setters, with its id.
 */
public class Fb_review_demo_Pojo extends FB_Review_Pojo {

    String fb_id;

    public Fb_review_demo_Pojo() {
        super(null, null, null, null);
    }

    public void setFb_id(String fb_id) {
        this.fb_id = fb_id;
    }
}
