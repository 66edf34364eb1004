/*
 * Generates the edit controls of an address from a resource bundle and keeps the bound Address and
 * its menus in step with the postal code. resolveBundle chooses the properties, and
 * getValueBindings points each generated control at a sub-property of this component's own value
 * expression. onComponentPopulated then applies a default country, looks up county, city and state
 * for the postal code through the address reference service, and refills the county menu. A value
 * change listener shares two request-map entries with this class: a changed flag, and the id of
 * the changed control, whose part before the first underscore selects the exact county menu to
 * refill. The configured flags survive across requests through saveState and restoreState.
 */
package com.belvodex.base.ui.jsf.components;

import com.belvodex.ipb.base.IpbUiConfiguration;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.datatypes.Address;
import com.belvodex.ipb.base.lookups.CountyLookup;
import com.belvodex.ipb.base.lookups.dao.LookupDAO;
import com.belvodex.ipb.base.util.BeanFactoryAccess;
import com.belvodex.ipb.base.util.I18n;
import com.belvodex.ipb.jsf.components.LookupItems;
import com.belvodex.ipb.jsf.components.PropertyGenerator;
import com.belvodex.ipb.jsf.components.PropertyGeneratorBuilder;
import com.belvodex.ipb.jsf.utils.BeanLookupUtil;
import com.belvodex.ipb.jsf.utils.ValueBindingFactory;
import com.belvodex.ipb.web.services.AddressReferenceBaseService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.component.html.HtmlSelectOneMenu;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.model.SelectItem;

import org.apache.commons.lang3.StringUtils;

@CanInvoke
@CanExtend
public class AddressBaseEdit extends PropertyGenerator {

	public static final String COMPONENT_TYPE = "com.belvodex.base.ui.jsf.components.AddressBaseEdit"; //$NON-NLS-1$
	public static final String COMPONENT_FAMILY = "com.belvodex.base.ui.jsf.components.AddressBaseEdit"; //$NON-NLS-1$
	public static final String ZIP_CODE_CHANGED_FLAG = "zipCodeChangedFlag"; //$NON-NLS-1$
	public static final String ZIP_COMPONENT_ID = "zipComponentId"; //$NON-NLS-1$
	
	public static final String COUNTRY = "countryCd"; //$NON-NLS-1$
	public static final String POSTAL_CODE = "postalCode"; //$NON-NLS-1$
	public static final String CITY = "city"; //$NON-NLS-1$
	public static final String STATE_PROV_CD = "stateProvCd"; //$NON-NLS-1$
	public static final String ADDRESS_REFERENCE_SERVICE_BEAN = "addressServiceBase"; //$NON-NLS-1$
	public static final String LOOKUP_DAO_BEAN = "lookupDAO"; //$NON-NLS-1$
	public static final String I18N = "i18n"; //$NON-NLS-1$
	public static final String COUNTY = "county";  //$NON-NLS-1$
	
	/**
	 * Must match the whole value expression with no whitespace inside the braces; group 1 is the
	 * base path that createValueBinding extends.
	 */
	private static final Pattern EXPRESSION_PATTERN = Pattern
			.compile("#\\{(\\S*)\\}"); //$NON-NLS-1$

	private static final String BUNDLE_NAME = "META-INF/bundles/com/belvodex/jsf/components/AddressBaseEdit"; //$NON-NLS-1$

	/**
	 * Static, so it is shared by every instance: once checkValidZip() reads true from the
	 * configuration, it stays true for all later calls, even if the configuration later reads
	 * false.
	 */
	private static Boolean checkValidZip = Boolean.FALSE;
	
	private AddressReferenceBaseService addressRefSrv;

	private LookupDAO lookupDao;
	
	private I18n i18n;

	private PropertyGeneratorBuilder builder = new AddressBaseBuilder();

	/**
	 * Fallback for isDisabled when neither setDisabled nor a 'disabled' binding supplies a value.
	 */
	private boolean DEFAULT_DISABLED = false;

	private Boolean disabled = null;

	private String defaultCountry = null;

	private Boolean blankCountryIfNoDefault = Boolean.FALSE;

	private Boolean blankStateIfNoDefault = Boolean.FALSE;

	private Boolean noCountry = Boolean.FALSE;

	/**
	 * True by default, so resolveBundle drops the county key unless a page sets this to false.
	 */
	private Boolean noCounty = Boolean.TRUE;

	private String reRenderIds = null; 

	private String noSelectionLabel = null; 

	public AddressBaseEdit() {
		// The service, lookup DAO and i18n beans are fetched by name once, when the component is
		// constructed.
		addressRefSrv = (AddressReferenceBaseService) BeanFactoryAccess
				.getBean(ADDRESS_REFERENCE_SERVICE_BEAN);
		lookupDao = (LookupDAO) BeanFactoryAccess.getBean(LOOKUP_DAO_BEAN);
		i18n = (I18n) BeanFactoryAccess.getBean(I18N);
	}

	@Override
	public String getFamily() {
		return COMPONENT_FAMILY;
	}

	@Override
	protected PropertyGeneratorBuilder getBuilder() {
		return builder;
	}
	
	public void setBuilder(PropertyGeneratorBuilder builder) {
		this.builder = builder;
	}

	@Override
	protected Map<String, String> resolveBundle(FacesContext context) {
		// A LinkedHashMap keeps the iteration order of the loaded map, so the optional removals
		// below don't reorder the remaining entries.
		Map<String, String> result = new LinkedHashMap<String, String>();
		try {
			result.putAll(BeanLookupUtil.getResourceBundleLoader()
					.loadAsMap(BUNDLE_NAME, true));
			// Removing the key leaves the country or county property out of the returned map.
			if (noCountry)
				result.remove(COUNTRY);
			if (noCounty)
				result.remove(COUNTY);
		} catch (IOException e) {
			// A missing or unreadable bundle becomes an unchecked exception that carries the
			// bundle path.
			throw new IllegalArgumentException(BUNDLE_NAME, e);
		}

		return result;
	}

	@Override
	public void onComponentCreated(FacesContext context, UIComponent parent) {
		super.onComponentCreated(context, parent);
	}

	/**
	 * Scans only direct children and returns the first match or null. With findAll, any menu whose
	 * id ends in "_county" matches; otherwise only the id zipComponentId + "_county" does, so
	 * prefix "home" matches "home_county".
	 */
	private HtmlSelectOneMenu findCountyControl(UIComponent parent,
			String zipComponentId, boolean findAll) {
		@SuppressWarnings("unchecked")
		List children = parent.getChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object child = iter.next();
			if (child instanceof HtmlSelectOneMenu) {
				HtmlSelectOneMenu oneMenu = (HtmlSelectOneMenu) child;
				if (findAll) {
					if (oneMenu.getId().endsWith("_" + COUNTY)) {
						return oneMenu;
					}
				} else {
					if (oneMenu.getId().equals(zipComponentId + "_" + COUNTY)) {
						return oneMenu;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first direct child menu, or the first child of a panel group, whose id ends with
	 * the suffix; returns null when there is none.
	 */
	private HtmlSelectOneMenu findSelectOneMenuControl(UIComponent parent,
			String endsWith) {
		@SuppressWarnings("unchecked")
		List children = parent.getChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext()) {
			Object child = iter.next();
			// A menu that submits by ajax (the country) is the first child of a panel group.
			if (child instanceof HtmlPanelGroup) {
				child = ((HtmlPanelGroup) child).getChildren().get(0);
			}
			if (child instanceof HtmlSelectOneMenu) {
				HtmlSelectOneMenu oneMenu = (HtmlSelectOneMenu) child;
				if (oneMenu.getId().endsWith(endsWith)) {
					return oneMenu;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void generateFields(FacesContext context, UIComponent parent,
			Map<String, String> bundle) {
		// The parent builds the controls first, so the county menu exists before it is filled from
		// the full postal code.
		super.generateFields(context, parent, bundle);
		Address address = getAddressFromFacesContext(context);
		if (address != null) {
			String zipComponentId = getZipComponentId(context);
			populateCountyControl(findCountyControl(parent, zipComponentId, true),
					address.getCountryCd(), address
					.getPostalCode());
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onComponentPopulated(FacesContext context, UIComponent parent) {
		super.onComponentPopulated(context, parent);
		String zipComponentId = getZipComponentId(context);
		
		Address address = getAddressFromFacesContext(context);
		if (address != null) {
			// The default is applied before the blank-item step, so a default country counts as a
			// selection and no leading blank entry is kept.
			setDefaultCountryToAddress(address);
			setBlankCountryIfNoDefault(parent, address);
			// The county, city and state lookups below use this value, while generateFields passes
			// getPostalCode.
			String postCode = address.getPostalCodeFirst5();
			populateCountyToAddress(postCode, address);
			if (!getInquiryMode()) {
				String country = address.getCountryCd();
				HtmlSelectOneMenu countyControl = null;
				// With no postal code, the first county menu found is refilled from an empty
				// lookup and ends up holding one blank item.
				if (StringUtils.isBlank(postCode)) {
					countyControl = findCountyControl(parent, zipComponentId, true);
				} else {
					boolean zipCodeChangedFlag = getZipCodeChangedFlag(context);
					// When the listener flagged a change, the menu sharing the changed control's
					// prefix is chosen, so a page with several addresses refreshes the matching
					// one.
					countyControl = getCountyControl(parent, zipComponentId, zipCodeChangedFlag);
					populateDataToAddress(address, postCode, country);
				}
				populateCountyControl(countyControl, country, postCode);
			}
			// After the postal code lookup, so a state it cleared shows the blank choice.
			setBlankStateIfNoDefault(parent, address);
		}
		// The component whose postal code changed resets the request flag, so components populated
		// later in the same request match any county menu again.
		if (getId().equals(zipComponentId)) {
			context.getExternalContext().getRequestMap()
					.put(ZIP_CODE_CHANGED_FLAG, Boolean.FALSE);
		}
	}

	private void populateDataToAddress(Address address, String postCode, String country) {
		AddressDataHelper addressHelper = createAddressDataHelper(postCode, country);
		// Clearing runs before the copy: with valid-zip checking on, a field the lookup can't
		// supply ends up blank, and a supplied field overwrites the old value.
		resetDataFromAddressIfValidZip(address, addressHelper);
		populateDataToAddressIfNotBlank(address, addressHelper);
	}
	
	private AddressDataHelper createAddressDataHelper(String postCode, String country) {
		String city = addressRefSrv.getCityByPostalCode(country, postCode);
		String state = addressRefSrv.getStateByPostalCode(country, postCode);
		return new AddressDataHelper(city, state);
	}

	private void resetDataFromAddressIfValidZip(Address address,
			AddressDataHelper addressHelper) {
		if (checkValidZip()) {
			if (StringUtils.isBlank(addressHelper.getCity())) {
				address.setCity("");
			}
			if (StringUtils.isBlank(addressHelper.getState())) {
				address.setStateProvCd("");
			}
		}
	}

	private void populateDataToAddressIfNotBlank(Address address,
			AddressDataHelper addressHelper) {
		String city = addressHelper.getCity();
		if (StringUtils.isNotBlank(city)) {
			address.setCity(city);
		}
		String state = addressHelper.getState();
		if (StringUtils.isNotBlank(state)) {
			address.setStateProvCd(state);
		}
	}

	/**
	 * Reads the configuration on every call but only ever raises the static flag, never lowers it.
	 */
	private boolean checkValidZip() {
		IpbUiConfiguration ipbUiConfiguration = BeanLookupUtil
				.getIpbUiConfiguration();
		Boolean checkValidZipValue = ipbUiConfiguration.getCheckValidZip();
		if (checkValidZipValue != null && checkValidZipValue) {
			checkValidZip = true;
		}
		return checkValidZip;
	}

	private HtmlSelectOneMenu getCountyControl(UIComponent parent,
			String zipComponentId, boolean zipCodeChangedFlag) {
		HtmlSelectOneMenu countyControl = null;
		// An empty prefix, which getZipComponentId returns when no id was recorded, falls back to
		// matching any county menu.
		if (zipCodeChangedFlag && zipComponentId != null && !"".equals(zipComponentId)) {
			countyControl = findCountyControl(parent, zipComponentId, false);
		} else {
			countyControl = findCountyControl(parent, zipComponentId, true);
		}
		return countyControl;
	}

	private void populateCountyToAddress(String postCode, Address address) {
		String county = address.getCounty();
		// In inquiry mode, or with a blank postal code, the address keeps its current county.
		if (!getInquiryMode() && StringUtils.isNotBlank(postCode)) {
			county = getCounty(postCode, address, county);
		}
		address.setCounty(county);
	}
	
	/**
	 * No counties for the postal code gives null, and a single one is taken. With several, the
	 * current county is kept if it is listed; otherwise the first is taken. E.g. [A, B] with
	 * current B keeps B, and with current C gives A.
	 */
	private String getCounty(String postCode, Address address, String county) {
		List<String> counties = addressRefSrv.getCountiesByPostalCode(address.getCountryCd(), postCode);
		if (counties != null && !counties.isEmpty()) {
			if (counties.size() > 1 && !counties.contains(county)) {
				county = counties.get(0);
			}
			else if (counties.size() == 1) {
				county = counties.get(0);
			}
		} else {
			county = null;
		}
		return county;
	}

	private String getZipComponentId(FacesContext context) {
		// The value change listener stores the changed control's id here, cut to its part before
		// the first underscore, e.g. "home_postalCode" gives "home".
		String tempZipComponentId = (String) context.getExternalContext().getRequestMap().get(ZIP_COMPONENT_ID);
		return formedZipCodeId(tempZipComponentId);
	}

	private boolean getZipCodeChangedFlag(FacesContext context) {
		Boolean zipCodeChangedFlag = (Boolean) context.getExternalContext().getRequestMap()
				.get(ZIP_CODE_CHANGED_FLAG);
		if (zipCodeChangedFlag == null) {
			zipCodeChangedFlag = false;
		}
		return zipCodeChangedFlag;
	}

	private boolean getInquiryMode() {
		FacesContext currentContext = FacesContext.getCurrentInstance();
		// Evaluates flowScope.inquiryMode on the current context; an unset value counts as false.
		Boolean inquiryMode = (Boolean) currentContext.getApplication().createValueBinding("#{flowScope.inquiryMode}").getValue(currentContext);
		if (inquiryMode == null) {
			inquiryMode = false;
		}
		return inquiryMode;
	}

	@SuppressWarnings("unchecked")
	private void setBlankStateIfNoDefault(UIComponent parent, Address address) {
		if (getBlankStateIfNoDefault()) {

			HtmlSelectOneMenu stateControl = findSelectOneMenuControl(parent,
					"_" + STATE_PROV_CD);
			addBlankSelectItem(stateControl, address.getStateProvCd());
			// A null state becomes empty so that it matches the blank item just added.
			if (address.getStateProvCd() == null) {
				address.setStateProvCd(""); //$NON-NLS-1$
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void setBlankCountryIfNoDefault(UIComponent parent, Address address) {
		if (getBlankCountryIfNoDefault()) {
			HtmlSelectOneMenu countryControl = findSelectOneMenuControl(parent,
					"_" + COUNTRY); //$NON-NLS-1$
			addBlankSelectItem(countryControl, address.getCountryCd());
			// A null country becomes empty so that it matches the blank item just added.
			if (address.getCountryCd() == null) {
				address.setCountryCd(""); //$NON-NLS-1$
			}
		}
	}

	private void setDefaultCountryToAddress(Address address) {
		if (address.getCountryCd() == null && getDefaultCountry() != null) {
			address.setCountryCd(getDefaultCountry());
		}
	}

	@SuppressWarnings("unchecked")
	private void addBlankSelectItem(HtmlSelectOneMenu listControl,
			String selectedValue) {
		if (listControl == null) {
			return;
		}
		// Expects the menu's first child to hold its items as a list of SelectItem, edited in
		// place.
		LookupItems items = (LookupItems) listControl.getChildren().get(0);
		if (items != null) {
			List<SelectItem> itemsList = (List<SelectItem>) items.getValue();
			Object firstItem = itemsList.isEmpty() ? null : itemsList.get(0);
			boolean firstItemIsBlank = (firstItem != null
					&& firstItem instanceof SelectItem && "".equals(((SelectItem) firstItem)
					.getValue()));
			// A blank selection gets a leading blank item if the list is non-empty and lacks one,
			// while a real selection drops a leading blank. An empty list stays empty.
			if (selectedValue == null || "".equals(selectedValue)) {
				if (!itemsList.isEmpty() && !firstItemIsBlank)
					itemsList.add(0, new SelectItem(""));
			} else {
				if (firstItemIsBlank)
					itemsList.remove(0);
			}
		}
	}

	private Address getAddressFromFacesContext(FacesContext context) {
		ValueBinding vb = getValueBinding("value"); //$NON-NLS-1$
		// A missing 'value' binding, or one evaluating to null, throws IllegalStateException; a
		// value that isn't an Address yields null, which both callers skip.
		validateObjectState(vb, "No 'value' bound"); //$NON-NLS-1$
		Object result = vb.getValue(context);
		validateObjectState(result, "null 'value' bound"); //$NON-NLS-1$
		Address address = null;
		if (result instanceof Address) {
			address = (Address) result;
		}
		return address;
	}

	private void validateObjectState(Object obj, String message) {
		if (obj == null) {
			throw new IllegalStateException(message);
		}
	}

	private ValueBinding createValueBinding(FacesContext context,
			String propertyName) {
		// Derives a child expression from this component's own, e.g. "#{bean.address}" and "city"
		// give "#{bean.address.city}"; an expression the pattern rejects throws
		// IllegalArgumentException.
		String baseExpression = getValueBinding("value").getExpressionString(); //$NON-NLS-1$
		Matcher m = EXPRESSION_PATTERN.matcher(baseExpression);
		if (!m.matches()) {
			throw new IllegalArgumentException(baseExpression);
		}
		StringBuilder sb = new StringBuilder();
		sb.append("#{");
		sb.append(m.group(1));
		sb.append(".");
		sb.append(propertyName);
		sb.append("}");
		return ValueBindingFactory.createValueBinding(context, sb.toString());
	}

	private ValueBinding createDisabledBinding(FacesContext context,
			PropertyDefinition def) {
		// Precedence: a read-only property is always disabled, then this component's 'disabled'
		// binding applies, then a literal built from isDisabled().
		if (def.isReadOnly()) {
			return ValueBindingFactory.createValueBinding(context, "#{true}"); //$NON-NLS-1$
		} else {
			ValueBinding vb = getValueBinding("disabled"); //$NON-NLS-1$
			if (vb != null)
				return vb;
			// The current boolean is fixed into the expression, e.g. "#{false}", so later changes
			// to it don't reach this control.
			String expression = "#{" + isDisabled() + "}"; //$NON-NLS-1$ //$NON-NLS-2$
			return ValueBindingFactory.createValueBinding(context, expression);
		}
	}

	@Override
	protected Map<String, ValueBinding> getValueBindings(FacesContext context,
			PropertyDefinition def, String propertyName) {
		// Every generated control gets exactly these two bindings.
		Map<String, ValueBinding> result = new HashMap<String, ValueBinding>();
		result.put("value", createValueBinding(context, propertyName)); //$NON-NLS-1$
		result.put("disabled", createDisabledBinding(context, def)); //$NON-NLS-1$
		return result;
	}

	@Override
	protected PropertyDefinition getPropertyDefinition(FacesContext context,
			UIComponent parent, String propertyName) {
		return ValueBindingPropertyDefinition.get(context, this, propertyName);
	}

	public boolean isDisabled() {
		// A value given to setDisabled wins over the binding; a missing binding or a null value
		// falls back to DEFAULT_DISABLED.
		if (disabled != null)
			return disabled;
		ValueBinding vb = getValueBinding("disabled"); //$NON-NLS-1$
		Boolean v = vb != null ? (Boolean) vb.getValue(getFacesContext())
				: null;
		return v != null ? v : DEFAULT_DISABLED;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public void setDisabled(String disabled) {
		// Anything other than "true", ignoring case, parses to false, including null.
		this.disabled = Boolean.parseBoolean(disabled);
	}

	public String getDefaultCountry() {
		return defaultCountry;
	}

	public void setDefaultCountry(String defaultCountry) {
		this.defaultCountry = defaultCountry;
	}

	public Boolean getNoCountry() {
		return noCountry;
	}

	public void setNoCountry(Boolean noCountry) {
		this.noCountry = noCountry;
	}

	public Boolean getNoCounty() {
		return noCounty;
	}

	public void setNoCounty(Boolean noCounty) {
		this.noCounty = noCounty;
	}

	public String getReRenderIds() {
		return reRenderIds;
	}

	public void setReRenderIds(String reRenderIds) {
		this.reRenderIds = reRenderIds;
	}

	public Boolean getBlankCountryIfNoDefault() {
		return blankCountryIfNoDefault;
	}

	public void setBlankCountryIfNoDefault(Boolean blankCountryIfNoDefault) {
		this.blankCountryIfNoDefault = blankCountryIfNoDefault;
	}

	public Boolean getBlankStateIfNoDefault() {
		return blankStateIfNoDefault;
	}

	public void setBlankStateIfNoDefault(Boolean blankState) {
		this.blankStateIfNoDefault = blankState;
	}

	public String getNoSelectionLabel() {
		return noSelectionLabel;
	}

	public void setNoSelectionLabel(String noSelectionLabel) {
		this.noSelectionLabel = noSelectionLabel;
	}

	public static Boolean getCheckValidZip() {
		return checkValidZip;
	}

	/**
	 * Returns the text before the first underscore, or "" for null or an id without one; e.g.
	 * "home_zip" gives "home".
	 */
	public String formedZipCodeId(String tempZipCodeId) {
		if (tempZipCodeId != null) {
			int ind = tempZipCodeId.indexOf("_");
			if (ind != -1) {
				return tempZipCodeId.substring(0, ind);
			}
		}
		return "";
	}

	public String formedIdComponent(String idComponent) {
		if (idComponent != null) {
			int ind = idComponent.indexOf("_");
			// indexOf returns at least -1, so after the increment this test holds every time. An
			// id without an underscore is returned whole, e.g. "city" gives "city" and "home_city"
			// gives "city".
			if (++ind != -1) {
				return idComponent.substring(ind, idComponent.length());
			}
		}
		return "";
	}

	@CanInvoke
	class CountiesComparator implements Comparator<CountyLookup> {

		@Override
		public int compare(CountyLookup o1, CountyLookup o2) {
			return o1.getCode().trim()
					.compareToIgnoreCase(o2.getCode().trim());
		}

	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private List<SelectItem> getItemsListCounty(String country, String postalCode) {
		List<SelectItem> result = new ArrayList<SelectItem>();
		// A null postal code gives an empty list; found counties are sorted in natural string
		// order, each used as both value and label.
		if (postalCode != null) {
			List<String> zipCounties = addressRefSrv.getCountiesByPostalCode(country, postalCode);
			if (zipCounties != null && !zipCounties.isEmpty()) {
				Collections.sort(zipCounties);
				for (String county : zipCounties) {
					result.add(new SelectItem(county, county));
				}
			}
		}
		return result;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void populateCountyControl(HtmlSelectOneMenu countyControl,
			String country, String postCode) {		
		// Replaces the menu's items in place; when no county is found, a single blank item keeps
		// the menu non-empty.
		if (countyControl != null && !countyControl.getChildren().isEmpty()) {
			LookupItems items = (LookupItems) countyControl.getChildren().get(0);
			if (items != null) {
				List itemsList = (List) items.getValue();
				itemsList.clear();
				itemsList.addAll(getItemsListCounty(country, postCode));
				if (itemsList.isEmpty()) {
					itemsList.add(new SelectItem("", ""));
				}
			}
		}
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public void restoreState(FacesContext context, Object state) {
		// The slots must match the order in saveState: slot 0 is the parent's state, then
		// disabled, defaultCountry, noCountry, noCounty, reRenderIds and the two blank flags.
		Object values[] = (Object[]) state;
		super.restoreState(context, values[0]);
		disabled = (Boolean) values[1];
		defaultCountry = (String) values[2];
		noCountry = (Boolean) values[3];
		noCounty = (Boolean) values[4];
		reRenderIds = (String) values[5];
		blankCountryIfNoDefault = (Boolean) values[6];
		blankStateIfNoDefault = (Boolean) values[7];
	}

	@Override
	public Object saveState(FacesContext context) {
		// A newly saved field needs a new slot here and the same index in restoreState.
		Object values[] = new Object[8];
		values[0] = super.saveState(context);
		values[1] = disabled;
		values[2] = defaultCountry;
		values[3] = noCountry;
		values[4] = noCounty;
		values[5] = reRenderIds;
		values[6] = blankCountryIfNoDefault;
		values[7] = blankStateIfNoDefault;
		return values;
	}
	
	@Internal
	private static class AddressDataHelper {

		private String city;
		private String state;
		
		public AddressDataHelper(String city, String state) {
			this.city = city;
			this.state = state;
		}
		
		public String getCity() {
			return city;
		}
		public String getState() {
			return state;
		}
	}
}
