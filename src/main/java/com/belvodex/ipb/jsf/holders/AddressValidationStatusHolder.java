/*
 * Holds the status strings that AddressValidationBean returns and flows compare against; the
 * defaults are "invalid" and "notValidated", and the setters can replace them.
 */
package com.belvodex.ipb.jsf.holders;

/**
 * Outcomes of an address validation, as the flows name them.
 */
public class AddressValidationStatusHolder {

    private String invalid = "invalid";

    private String notValidated = "notValidated";

    public String getInvalid() {
        return invalid;
    }

    public void setInvalid(String invalid) {
        this.invalid = invalid;
    }

    public String getNotValidated() {
        return notValidated;
    }

    public void setNotValidated(String notValidated) {
        this.notValidated = notValidated;
    }
}
