package com.belvodex.base.jsf.converter;

import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.datatypes.TimeZoneUtils;
import com.belvodex.ipb.base.util.BeanFactoryAccess;
import com.belvodex.ipb.base.util.I18n;

import java.util.TimeZone;

import javax.faces.bean.ApplicationScoped;
import javax.faces.bean.ManagedBean;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;

@Internal
@ManagedBean
@ApplicationScoped
public class TimeZoneConverter implements Converter {

	@Override
	public Object getAsObject(FacesContext context, UIComponent component,
			String value) throws ConverterException {
		// Returns the zone with the longest ID that contains "/" and appears anywhere in the
		// submitted text, so a label such as "(GMT+02:00) Europe/Paris" resolves, and
		// "America/Bahia_Banderas" is not taken for "America/Bahia". IDs without "/" are never
		// matched. No match yields null.
		TimeZone found = null;
		for(String id : TimeZone.getAvailableIDs()) {
			if (id.contains("/") && value.contains(id) && (found == null || id.length() > found.getID().length())) {
				found = TimeZone.getTimeZone(id);
			}
		}
		return found;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component,
			Object value) throws ConverterException {
		if (value == null) {
			return null;
		} else if (value instanceof String) {
			return (String)value;
		} else if (value instanceof TimeZone) {
			// Labels use the locale of the "i18n" bean. Values that are neither String nor
			// TimeZone yield null.
			I18n i18n = (I18n) BeanFactoryAccess.getBean("i18n");
			return TimeZoneUtils.getTimeZoneLabel((TimeZone)value, i18n.getLocale());
		}		
		return null;
	}

}
