package com.dorsatix.chettinad_thari.pojo;

/**
 * One country: its id, ISO3 code and name.
 */
public class Country_Names {

    String id;
    String iso3;
    String name;

    public Country_Names(String id, String iso3, String name) {
        this.id = id;
        this.iso3 = iso3;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
