package com.dorsatix.chettinad_thari.pojo;

/**
 * One city: its id, name and the id of its state.
 */
public class City_Names {

    String id;
    String name;
    String sid;

    public City_Names(String id, String name, String sid) {
        this.id = id;
        this.name = name;
        this.sid = sid;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
