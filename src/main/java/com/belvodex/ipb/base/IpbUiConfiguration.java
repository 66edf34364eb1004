package com.belvodex.ipb.base;

/**
 * UI settings of the platform, filled from the application settings.
 */
public class IpbUiConfiguration {

    private Boolean checkValidZip;

    public Boolean getCheckValidZip() {
        return checkValidZip;
    }

    public void setCheckValidZip(Boolean checkValidZip) {
        this.checkValidZip = checkValidZip;
    }
}
