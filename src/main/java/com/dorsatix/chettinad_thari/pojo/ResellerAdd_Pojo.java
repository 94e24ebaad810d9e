package com.dorsatix.chettinad_thari.pojo;

/**
 * One reseller (sender) address of the user: the same values as a delivery address.
 */
public class ResellerAdd_Pojo extends Address_List_pojo {

    public ResellerAdd_Pojo(String id, String name, String email, String address, String landmark, String city, String state, String country, String pincode, String phone, String defaults, String reseller_type) {
        super(id, name, email, address, landmark, city, state, country, pincode, phone, defaults, reseller_type);
    }
}
