/*
 * Leaf of the category tree, with six strings fixed at construction; because it carries both
 * parent and subparent names and ids, a single leaf is enough to rebuild its branch labels without
 * walking back up the tree.
 */
package com.dorsatix.chettinad_thari.pojo;

/**
 * One sub-subcategory of the drawer tree with the names and ids of its parents.
 */
public class SSC_Pojo {

    String id;
    String name;
    String parent;
    String parent_id;
    String subparent;
    String subparent_id;

    /**
     * parent_id follows parent and subparent_id follows subparent, each name before its id.
     */
    public SSC_Pojo(String id, String name, String parent, String parent_id, String subparent, String subparent_id) {
        this.id = id;
        this.name = name;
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
