/*
 * Holds a postal address, either filled from a JSON object whose absent keys become null or left
 * empty for callers to set field by field.
 */
package com.sylavio.cc.model;

import org.json.JSONObject;

public class AddressBean {
    public String name;
    public String mobile;
    public String province;
    public String city;
    public String region;
    public String address;

    public AddressBean(JSONObject response) {
        // A null response leaves every field null.
        if (response != null) {
            name = response.optString("name",null);
            mobile = response.optString("mobile",null);
            province = response.optString("province",null);
            city = response.optString("city",null);
            region = response.optString("region",null);
            address = response.optString("address",null);
        }
    }

    public AddressBean() {
    }
}
