package com.belvodex.ipb.jsf.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

/**
 * URLs of the current Faces request.
 */
public final class FaceletContextUtil {

    private FaceletContextUtil() {
    }

    private static HttpServletRequest request() {
        return (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
    }

    /**
     * The "returnUrl" request parameter, or null.
     */
    public static String getReturnUrl() {
        return request().getParameter("returnUrl");
    }

    /**
     * "http://host:port/context".
     */
    public static String getCurrentApplicationURL() {
        ExternalContext external = FacesContext.getCurrentInstance().getExternalContext();
        StringBuilder url = new StringBuilder(external.getRequestScheme()).append("://").append(external.getRequestServerName());
        url.append(':').append(external.getRequestServerPort());
        return url.append(external.getRequestContextPath()).toString();
    }

    /**
     * The requested URL with its query.
     */
    public static String getCurrentPageURL() {
        HttpServletRequest request = request();
        String query = request.getQueryString();
        // getRequestURL leaves out the query string, so it is added back after "?" when there is
        // one.
        return request.getRequestURL().append(query == null ? "" : "?" + query).toString();
    }

    public static String getEncodedCurrentApplicationURL() {
        return encode(getCurrentApplicationURL());
    }

    public static String getEncodedCurrentPageURL() {
        return encode(getCurrentPageURL());
    }

    public static String getRequestContextPath() {
        return FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath();
    }

    private static String encode(String url) {
        try {
            return URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this exception is not expected in practice.
            throw new IllegalStateException(e);
        }
    }
}
