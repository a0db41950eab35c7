/*
 * Serializable holder for one String, rent_id, which stays null until setRent_id stores a value.
 */
package com.zalmebex.schoolcar.model;

import java.io.Serializable;

public class Rent implements Serializable{
    private String rent_id;

    public String getRent_id() {
        return rent_id;
    }

    public void setRent_id(String rent_id) {
        this.rent_id = rent_id;
    }
}
