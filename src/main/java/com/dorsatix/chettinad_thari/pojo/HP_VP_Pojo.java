package com.dorsatix.chettinad_thari.pojo;

/**
 * One product image: the variant id and the image path.
 */
public class HP_VP_Pojo {

    String id;
    String image;

    public HP_VP_Pojo(String id, String image) {
        this.id = id;
        this.image = image;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }
}
