/*
 * Carries one address as twelve strings fixed by the constructor and read through getters; with no
 * setters, an edited address means building a new object.
 */
package com.dorsatix.chettinad_thari.pojo;

/**
 * One saved delivery address of the user. All values are kept as plain strings, exactly as given.
 */
public class Address_List_pojo {

    String id;
    String name;
    String email;
    String address;
    String landmark;
    String city;
    String state;
    String country;
    String pincode;
    String phone;
    String defaults;
    String reseller_type;

    /**
     * All twelve arguments are Strings taken by position, so swapping two, say city and state,
     * still compiles and stores them in the wrong fields; ResellerAdd_Pojo passes its values
     * through this same constructor.
     */
    public Address_List_pojo(String id, String name, String email, String address, String landmark, String city, String state, String country, String pincode, String phone, String defaults, String reseller_type) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.address = address;
        this.landmark = landmark;
        this.city = city;
        this.state = state;
        this.country = country;
        this.pincode = pincode;
        this.phone = phone;
        this.defaults = defaults;
        this.reseller_type = reseller_type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getLandmark() {
        return landmark;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getPincode() {
        return pincode;
    }

    public String getPhone() {
        return phone;
    }
}
