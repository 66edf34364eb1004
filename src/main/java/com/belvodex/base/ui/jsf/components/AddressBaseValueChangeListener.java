/*
 * Records in the request map that a value changed and which control changed it, for
 * AddressBaseEdit to read while it repopulates the county menu.
 */
package com.belvodex.base.ui.jsf.components;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ValueChangeEvent;
import javax.faces.event.ValueChangeListener;

@CanInvoke
@CanExtend
public class AddressBaseValueChangeListener implements ValueChangeListener {

	public void processValueChange(ValueChangeEvent valueChangeEvent) throws AbortProcessingException {
		FacesContext context = FacesContext.getCurrentInstance();
		context.getExternalContext().getRequestMap().put(AddressBaseEdit.ZIP_CODE_CHANGED_FLAG, Boolean.TRUE);
		// AddressBaseEdit keeps only the part of this id before the first underscore.
		context.getExternalContext().getRequestMap()
				.put(AddressBaseEdit.ZIP_COMPONENT_ID, valueChangeEvent.getComponent().getId());
	}
}
