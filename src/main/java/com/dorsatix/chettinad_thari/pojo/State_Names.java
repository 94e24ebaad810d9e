package com.dorsatix.chettinad_thari.pojo;

/**
 * One state: its id, name and the id of its country.
 */
public class State_Names {

    String id;
    String name;
    String cid;

    public State_Names(String id, String name, String cid) {
        this.id = id;
        this.name = name;
        this.cid = cid;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
