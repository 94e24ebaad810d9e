/*
 * Middle level of the category tree: carries its own id, name and images, the parent and parent_id
 * strings, and the SSC_Pojo list beneath it.
 */
package com.dorsatix.chettinad_thari.pojo;

import java.util.ArrayList;

/**
 * One subcategory of the drawer tree, holding its sub-subcategories.
 */
public class SC_Pojo {

    String id;
    String name;
    String images;
    String parent;
    String parent_id;
    ArrayList<SSC_Pojo> subsub_Category_pojos;

    public SC_Pojo(String id, String name, String images, String parent, String parent_id) {
        this.id = id;
        this.name = name;
        this.images = images;
        this.parent = parent;
        this.parent_id = parent_id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SSC_Pojo> getSubsub_Category_pojos() {
        return subsub_Category_pojos;
    }

    /**
     * Null until set, as the constructor leaves it unset; the list is stored as given, not copied.
     */
    public void setSubsub_Category_pojos(ArrayList<SSC_Pojo> subsub_Category_pojos) {
        this.subsub_Category_pojos = subsub_Category_pojos;
    }
}
