/*
 * Carries one contact record as seven strings fixed at construction, each read back unchanged
 * through its own getter, with no setters.
 */
package com.dorsatix.chettinad_thari.pojo;

/**
 * One contact entry of the shop, all values kept as plain strings.
 */
public class Contact_Us_Pojo {

    String id;
    String email;
    String address;
    String office_phone;
    String customer_care;
    /**
     * created_at and updated_at stay as raw strings; nothing here parses them, so sorting or
     * showing them as dates is left to the reader.
     */
    String created_at;
    String updated_at;

    public Contact_Us_Pojo(String id, String email, String address, String office_phone, String customer_care, String created_at, String updated_at) {
        this.id = id;
        this.email = email;
        this.address = address;
        this.office_phone = office_phone;
        this.customer_care = customer_care;
        this.created_at = created_at;
        this.updated_at = updated_at;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getOffice_phone() {
        return office_phone;
    }

    public String getCustomer_care() {
        return customer_care;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
