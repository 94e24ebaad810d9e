package com.dorsatix.chettinad_thari.pojo;

/**
 * One sub-subcategory with the names and ids of its parents.
 */
public class Sub_Sub_Category_Pojo {

    String id;
    String name;
    String images;
    String description;
    String parent;
    String parent_id;
    String subparent;
    String subparent_id;

    public Sub_Sub_Category_Pojo(String id, String name, String images, String description, String parent, String parent_id, String subparent, String subparent_id) {
        this.id = id;
        this.name = name;
        this.images = images;
        this.description = description;
        this.parent = parent;
        this.parent_id = parent_id;
        this.subparent = subparent;
        this.subparent_id = subparent_id;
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

    public String getSubparent() {
        return subparent;
    }

    public String getSubparent_id() {
        return subparent_id;
    }
}
