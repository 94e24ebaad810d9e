/*
 * Top node of a three-level category tree: a Category_Pojo holds SC_Pojo children, which in turn
 * hold SSC_Pojo children.
 */
package com.dorsatix.chettinad_thari.pojo;

import java.util.ArrayList;

/**
 * One top category of the drawer tree, holding its subcategories.
 */
public class Category_Pojo {

    String id;
    String name;
    String images;
    ArrayList<SC_Pojo> subCategory_pojos;

    public Category_Pojo(String id, String name, String images) {
        this.id = id;
        this.name = name;
        this.images = images;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<SC_Pojo> getSubCategory_pojos() {
        return subCategory_pojos;
    }

    /**
     * The list is null until this is called, since the constructor leaves it unset; the reference
     * is stored, not copied.
     */
    public void setSubCategory_pojos(ArrayList<SC_Pojo> subCategory_pojos) {
        this.subCategory_pojos = subCategory_pojos;
    }
}
