/*
 * Mutable name and number pair, built empty and then filled through setters.
 */
package com.dorsatix.chettinad_thari.pojo;

/**
 * One phone contact: name and number.
 */
public class ContactsPojo {

    String people_name;
    String people_number;

    /**
     * Both fields are null until their setters run, so a getter read first returns null.
     */
    public ContactsPojo() {
    }

    public String getPeople_name() {
        return people_name;
    }

    public void setPeople_name(String people_name) {
        this.people_name = people_name;
    }

    public String getPeople_number() {
        return people_number;
    }

    public void setPeople_number(String people_number) {
        this.people_number = people_number;
    }
}
