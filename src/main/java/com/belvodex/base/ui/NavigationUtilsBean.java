/*
 * Exposes FaceletContextUtil's URL helpers as bean getters, so pages can read the current
 * application URL, page URL and return URL, plus encoded forms of the first two.
 */
package com.belvodex.base.ui;

import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.jsf.utils.FaceletContextUtil;

@CanInvoke
public class NavigationUtilsBean {	

	public String getCurrentAppUrl(){
		return FaceletContextUtil.getCurrentApplicationURL();
	}
	
	public String getCurrentPageUrl(){
		return FaceletContextUtil.getCurrentPageURL();
	}
	
	public String getReturnUrl() {
		return FaceletContextUtil.getReturnUrl();
	}
	
	public String getEncodedCurrentAppUrl(){
		return FaceletContextUtil.getEncodedCurrentApplicationURL();
	}
	
	public String getEncodedCurrentPageUrl(){
		return FaceletContextUtil.getEncodedCurrentPageURL();
	}

}
