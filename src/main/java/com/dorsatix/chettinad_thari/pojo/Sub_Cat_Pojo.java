package com.dorsatix.chettinad_thari.pojo;

/**
 * One subcategory with its parent category's name and id.
 */
public class Sub_Cat_Pojo {

    String id;
    String name;
    String images;
    String description;
    String parent;
    String parent_id;

    public Sub_Cat_Pojo(String id, String name, String images, String description, String parent, String parent_id) {
        this.id = id;
        this.name = name;
        this.images = images;
        this.description = description;
        this.parent = parent;
        this.parent_id = parent_id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImages() {
        return images;
    }

    public String getDescription() {
        return description;
    }

    public String getParent() {
        return parent;
    }

    public String getParent_id() {
        return parent_id;
    }
}
