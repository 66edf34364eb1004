package com.belvodex.base.ui;

import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.context.services.ContextManager;
import com.belvodex.ipb.base.datatypes.BrandRef;
import com.belvodex.ipb.base.datatypes.resolver.BrandResolver;
import com.belvodex.ipb.base.security.CurrentUserService;
import com.belvodex.ipb.brand.context.BrandContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.springframework.beans.factory.annotation.Required;

/**
 * Backs a header brand selector. init builds select items from the brands the current user can
 * access, with the brand code as value and the name as label. onBrandChanged locks the active
 * BrandContext to the chosen code, or clears the lock, and hands the context back to the context
 * manager. init needs brandResolver and currentUserService set first; until it runs, userBrands is
 * null. selectedBrand and brandEnabled are plain properties that no method here reads.
 */
@Internal
public class HeaderUIBean {

	private BrandResolver brandResolver;
	
	private CurrentUserService currentUserService;

	private ContextManager contextManager;

	private List<SelectItem> userBrands;

	private String selectedBrand;
	
	private boolean brandEnabled;

	public void init() {
		initBrands();
	}
	
	/**
	 * Builds a new list on each call, so repeated init calls replace the items rather than add
	 * duplicates.
	 */
	private void initBrands() {
		userBrands = new ArrayList<SelectItem>();
		
		List<BrandRef> brands = brandResolver.resolveAccessibleBrands(currentUserService.getCurrentUserRef());
		for (BrandRef brandRef : brands) {
			SelectItem item = new SelectItem(brandRef.getCode(), brandRef.getName());
			userBrands.add(item);
		}
	}
	
	/**
	 * A null new value sets an empty list of locked codes; any other value locks exactly that one
	 * code.
	 */
	public void onBrandChanged(ValueChangeEvent event) {
		String lockedBrandCd = (String) event.getNewValue();
		BrandContext activeContext = (BrandContext) contextManager.retrieve(BrandContext.class);
		if (lockedBrandCd == null) {
			activeContext.setLockedBrandCodes(Collections.<String>emptyList());
		} else {
			activeContext.setLockedBrandCodes(Arrays.asList(lockedBrandCd));
		}
		// The modified context is passed back to switchContext so the change is applied, not just
		// left on the retrieved object.
		contextManager.switchContext(activeContext);
	}	

	@Required
	public void setBrandResolver(BrandResolver brandResolver) {
		this.brandResolver = brandResolver;
	}
	
	@Required
	public void setCurrentUserService(CurrentUserService currentUserService) {
		this.currentUserService = currentUserService;
	}

	public List<SelectItem> getUserBrands() {
		return userBrands;
	}

	public String getSelectedBrand() {
		return selectedBrand;
	}

	public void setSelectedBrand(String selectedBrand) {
		this.selectedBrand = selectedBrand;
	}
	
	public void setUserBrands(List<SelectItem> userBrands) {
		this.userBrands = userBrands;
	}
	
	/**
	 * Not marked required, yet onBrandChanged dereferences it.
	 */
	public void setContextManager(ContextManager contextManager) {
		this.contextManager = contextManager;
	}

	public boolean isBrandEnabled() {
		return brandEnabled;
	}

	public void setBrandEnabled(boolean brandEnabled) {
		this.brandEnabled = brandEnabled;
	}
	
}
