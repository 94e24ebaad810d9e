/*
 * Carries one review entry (reviewer name, text, image reference and creation time), all as
 * strings. Only the four-argument constructor exists, so every instance starts with all four
 * values supplied, though setters can replace them later.
 */
package com.dorsatix.chettinad_thari.pojo;

public class FB_Review_Pojo {

    String fb_name;
    String fb_desc;
    String fb_image;
    String created_at;

    public FB_Review_Pojo(String fb_name, String fb_desc, String fb_image, String created_at) {
        this.fb_name = fb_name;
        this.fb_desc = fb_desc;
        this.fb_image = fb_image;
        this.created_at = created_at;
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

    /**
     * Returns created_at as the raw string passed in; no date parsing happens here.
     */
    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
