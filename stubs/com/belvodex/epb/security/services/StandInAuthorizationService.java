/*
 * STAND-IN for the platform's authorization server, which is not rebuilt here. It grants exactly
 * the privileges the setting security.grantedPrivileges lists, for any product, and names the
 * product of the setting security.currentProductCd (empty: none).
 */
package com.belvodex.epb.security.services;

import com.belvodex.epb.security.dto.ProductAccessCriteria;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class StandInAuthorizationService implements AuthorizationService, ProductAccessManager, SecurityContextProvider {

    private Set<String> grantedPrivileges = new HashSet<String>();

    private String currentProductCd;

    @Override
    public boolean granted(String privilege) {
        return grantedPrivileges.contains(privilege);
    }

    @Override
    public boolean isAccessGranted(String privilege, ProductAccessCriteria criteria) {
        return granted(privilege);
    }

    @Override
    public String getCurrentProductCd() {
        return currentProductCd;
    }

    public void setGrantedPrivileges(String[] grantedPrivileges) {
        this.grantedPrivileges = new HashSet<String>(Arrays.asList(grantedPrivileges));
    }

    public void setCurrentProductCd(String currentProductCd) {
        this.currentProductCd = StringUtils.trimToNull(currentProductCd);
    }
}
