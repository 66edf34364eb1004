/*
 * Tests a JSF address editor built in a MyFaces mock environment, checking the child components it
 * generates and how it fills the address. wire() registers the component classes by type and
 * builds the postal code service and lookup DAO from classpath reference files. It publishes them,
 * with a configuration, through a map-backed bean lookup, and puts the shared Address in request
 * scope as #{address}. tag() imitates the tag handler before each check. The tests then inspect
 * generated children with find() and items(). They also run the validation and update phases, so a
 * submitted postal code flows into the bound Address.
 */
package com.belvodex.base.ui.jsf.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvodex.ipb.base.IpbUiConfiguration;
import com.belvodex.ipb.base.datatypes.Address;
import com.belvodex.ipb.base.lookups.dao.LookupDAO;
import com.belvodex.ipb.base.util.BeanFactoryAccess;
import com.belvodex.ipb.jsf.components.LookupItems;
import com.belvodex.ipb.web.services.AddressReferenceBaseService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UIInput;
import javax.faces.component.html.HtmlInputText;
import javax.faces.component.html.HtmlMessage;
import javax.faces.component.html.HtmlOutputLabel;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.component.html.HtmlSelectOneMenu;
import javax.faces.model.SelectItem;

import org.apache.myfaces.test.base.junit4.AbstractJsfTestCase;
import org.junit.Before;
import org.junit.Test;
import org.richfaces.component.UIAttachQueue;
import org.richfaces.component.UICommandButton;
import org.springframework.core.io.ClassPathResource;

public class AddressBaseEditTest extends AbstractJsfTestCase {

    /**
     * Bound as #{address} in wire(); JUnit makes a new test instance per test, so each test starts
     * with a fresh Address and reads the component's writes back from it.
     */
    private final Address address = new Address();

    @Before
    public void wire() throws Exception {
        for (Class<?> type : Arrays.asList(HtmlOutputLabel.class, HtmlMessage.class, HtmlInputText.class, HtmlSelectOneMenu.class,
                HtmlPanelGroup.class, UICommandButton.class, UIAttachQueue.class, LookupItems.class)) {
            // Reads each class's static COMPONENT_TYPE field by reflection (get(null) because it
            // is static) and maps that type to the class, so the application can create the
            // component by type; a class without the field makes wire() throw.
            application.addComponent((String) type.getField("COMPONENT_TYPE").get(null), type.getName());
        }
        AddressReferenceBaseService service = new AddressReferenceBaseService();
        service.setPostalCodes(new ClassPathResource("reference/postal-codes.txt"));
        // Called by hand once the resource is set, since no Spring container runs the
        // initialization step here.
        service.afterPropertiesSet();
        LookupDAO lookups = new LookupDAO();
        lookups.setLookups(new ClassPathResource("reference/lookups.txt"));
        lookups.afterPropertiesSet();
        IpbUiConfiguration configuration = new IpbUiConfiguration();
        configuration.setCheckValidZip(true);
        final Map<String, Object> beans = new HashMap<String, Object>();
        beans.put("addressServiceBase", service);
        beans.put("lookupDAO", lookups);
        beans.put("ipbUiConfiguration", configuration);
        // Bean lookups go straight to the map by name; a name not put here gives null from
        // HashMap.get rather than an error.
        new BeanFactoryAccess().setBeanAccessor(beans::get);
        request.setAttribute("address", address);
        // An empty map under flowScope, so expressions that name flowScope resolve to a map
        // instead of nothing.
        request.setAttribute("flowScope", new HashMap<String, Object>());
    }

    /** A component in the view, its fields generated and completed as its tag handler does. */
    private AddressBaseEdit tag(AddressBaseEdit edit) {
        // "addr" becomes the prefix of every generated child id the tests look for, such as
        // addr_city and addr_postalCode_ajaxButton.
        edit.setId("addr");
        edit.setValueBinding("value", application.createValueBinding("#{address}"));
        // Added to the view root before the callbacks, so processValidators and processUpdates on
        // the root reach it; later tests call onComponentPopulated again to recompute the choices.
        facesContext.getViewRoot().getChildren().add(edit);
        edit.onComponentCreated(facesContext, edit);
        edit.onComponentPopulated(facesContext, edit);
        return edit;
    }

    /**
     * Depth-first over getChildren() only (facets are not searched): each child's own id is
     * checked before descending into it, the first match in child order wins, and null means no
     * match anywhere below.
     */
    private static UIComponent find(UIComponent parent, String id) {
        for (UIComponent child : parent.getChildren()) {
            UIComponent found = id.equals(child.getId()) ? child : find(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Expects the named component's first child to be a LookupItems whose value is a list of
     * SelectItem, and returns their values in order; an unknown id fails with a
     * NullPointerException.
     */
    private static List<Object> items(UIComponent edit, String id) {
        List<Object> values = new ArrayList<Object>();
        for (Object item : (List<?>) ((LookupItems) find(edit, id).getChildren().get(0)).getValue()) {
            values.add(((SelectItem) item).getValue());
        }
        return values;
    }

    @Test
    public void postalCodeChangeFillsCityStateAndCountiesBeforeTheAjaxRender() {
        AddressBaseEdit edit = new AddressBaseEdit();
        edit.setNoCounty(false);
        edit.setDefaultCountry("US");
        tag(edit);
        List<String> labels = new ArrayList<String>();
        for (UIComponent child : edit.getChildren()) {
            // Only labels with a for target are kept, as "target=text" pairs in child order.
            if (child instanceof HtmlOutputLabel && ((HtmlOutputLabel) child).getFor() != null) {
                labels.add(((HtmlOutputLabel) child).getFor() + "=" + ((HtmlOutputLabel) child).getValue());
            }
        }
        assertEquals(Arrays.asList("addr_addressLine1=Address line 1", "addr_addressLine2=Address line 2", "addr_postalCode=Postal code",
                "addr_city=City", "addr_stateProvCd=State", "addr_county=County", "addr_countryCd=Country"), labels);
        assertTrue(find(edit, "addr_countryCd") instanceof HtmlSelectOneMenu);
        assertEquals("US", address.getCountryCd());
        String reRender = "[addr_addressLine1, addr_addressLine2, addr_city, addr_stateProvCd, addr_county]";
        // Both the postal code and country buttons are expected to re-render the same five fields,
        // neither of which is the postal code or the country.
        assertEquals(reRender, String.valueOf(((UICommandButton) find(edit, "addr_postalCode_ajaxButton")).getRender()));
        assertEquals(reRender, String.valueOf(((UICommandButton) find(edit, "addr_countryCd_ajaxButton")).getRender()));

        ((UIInput) find(edit, "addr_postalCode")).setSubmittedValue("20705");
        // Only the validation and update phases run, with no render, yet city, state and county
        // are expected already filled from the postal code.
        facesContext.getViewRoot().processValidators(facesContext);
        facesContext.getViewRoot().processUpdates(facesContext);
        assertEquals("20705", address.getPostalCode());
        assertEquals("Beltsville", address.getCity());
        assertEquals("MD", address.getStateProvCd());
        assertEquals(Arrays.asList("Montgomery", "Prince George's"), items(edit, "addr_county"));
        assertEquals("Prince George's", address.getCounty());
        assertEquals(Boolean.FALSE, externalContext.getRequestMap().get(AddressBaseEdit.ZIP_CODE_CHANGED_FLAG));
    }

    @Test
    public void blankChoicesWithoutDefaultsAndNoCountyWithoutPostalCode() {
        // A county set while there is no postal code is expected to stay on the address but not be
        // offered: the county list holds only the blank choice.
        address.setCounty("New York");
        AddressBaseEdit edit = new AddressBaseEdit();
        edit.setNoCounty(false);
        edit.setBlankCountryIfNoDefault(true);
        edit.setBlankStateIfNoDefault(true);
        // The string "TRUE" is expected to turn into the literal expression "#{true}" on the
        // generated fields.
        edit.setDisabled("TRUE");
        tag(edit);
        // With the blank flags and no defaults, the country and state lists start with "" and the
        // address gets "" instead of null.
        assertEquals(Arrays.asList("", "US", "CA"), items(edit, "addr_countryCd"));
        assertEquals("", address.getCountryCd());
        assertEquals(Arrays.asList("", "CA", "MD", "NY", "ON"), items(edit, "addr_stateProvCd"));
        assertEquals("", address.getStateProvCd());
        assertEquals("New York", address.getCounty());
        assertEquals(Arrays.asList(""), items(edit, "addr_county"));
        assertEquals("#{true}", find(edit, "addr_city").getValueBinding("disabled").getExpressionString());

        address.setStateProvCd("NY");
        // Once a state is set, repopulating is expected to drop the blank state choice.
        edit.onComponentPopulated(facesContext, edit);
        assertEquals(Arrays.asList("CA", "MD", "NY", "ON"), items(edit, "addr_stateProvCd"));

        address.setPostalCode("99999");
        // The test expects 99999 to be absent from the reference data: repopulating clears the
        // state to "", brings the blank choice back and sets the county to null.
        edit.onComponentPopulated(facesContext, edit);
        assertEquals("", address.getStateProvCd());
        assertEquals(Arrays.asList("", "CA", "MD", "NY", "ON"), items(edit, "addr_stateProvCd"));
        assertNull(address.getCounty());
    }

    @Test
    public void idsOfFieldsAndOfTheChangedPostalCode() {
        AddressBaseEdit edit = new AddressBaseEdit();
        AddressBaseBuilder builder = new AddressBaseBuilder();
        edit.setId("home");
        // The dot in the field path becomes an underscore after the component id: "home" plus
        // "mail.city" gives "home_mail_city".
        assertEquals("home_mail_city", builder.generateInputId("mail.city", facesContext, edit));
        edit.setId("_generated");
        assertTrue(builder.generateInputId("city", facesContext, edit).startsWith("addred_"));
        // formedZipCodeId returns what comes before "_postalCode", and "" when there is no prefix
        // or the id is null.
        assertEquals("home", edit.formedZipCodeId("home_postalCode"));
        assertEquals("", edit.formedZipCodeId("postalCode"));
        assertEquals("", edit.formedZipCodeId(null));
        edit.setNoCountry(true);
        // noCountry alone is expected to drop the county entry from the bundle as well as the
        // country entry.
        assertFalse(edit.resolveBundle(facesContext).containsKey(AddressBaseEdit.COUNTRY));
        assertFalse(edit.resolveBundle(facesContext).containsKey(AddressBaseEdit.COUNTY));
    }
}
