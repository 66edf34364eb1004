/*
 * Builds the JSF component tree for an address editor: for each address property passed to it, it
 * creates a label, an input and a message and appends them to the parent container. Calls must
 * come in the order onStart, then any number of onStringProperty and onLookupProperty calls, then
 * onFinish. onStart stores the FacesContext, the parent and the AddressBaseEdit in fields that the
 * property callbacks read, and it adds a hidden field that remembers which text input last had
 * focus. The postal code text field and the country select also get a hidden RichFaces ajax button
 * that their onchange script clicks; it re-renders the collected field ids and then restores focus
 * from that hidden field.
 */
package com.belvodex.base.ui.jsf.components;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.jsf.components.AbstractPropertyGeneratorBuilder;
import com.belvodex.ipb.jsf.components.LookupItems;
import com.belvodex.ipb.jsf.components.MultiEditProperty;
import com.belvodex.ipb.jsf.components.PropertyGenerator;
import com.belvodex.ipb.jsf.components.PropertyGeneratorBuilder;

import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlInputText;
import javax.faces.component.html.HtmlMessage;
import javax.faces.component.html.HtmlOutputLabel;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.component.html.HtmlSelectOneMenu;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;

import org.richfaces.component.UIAttachQueue;
import org.richfaces.component.UICommandButton;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class generates address edit controls from {@link PropertyGenerator} and configuration
 */
@CanInvoke
@CanExtend
public class AddressBaseBuilder extends AbstractPropertyGeneratorBuilder {
    
    /**
     * Suffix appended to a user-assigned editor id to name the hidden focus field, e.g. "homeAddr"
     * gives "homeAddr__LASTFOCUS".
     */
    private final static String LAST_FOCUS_ID = "__LASTFOCUS";
    
    protected Logger log = LoggerFactory.getLogger(this.getClass());
    
    /**
     * context, parent and addressEdit are set only between onStart and onFinish; property
     * callbacks made outside that window fail on nulls.
     */
    protected FacesContext context;
    protected UIComponent parent;
    protected AddressBaseEdit addressEdit;
    /**
     * One listener instance per build, shared by every rich control created before onFinish.
     */
    private AddressBaseValueChangeListener addressBaseValueChangeListener;
    /**
     * The most recently created ajax button; createControls pushes the growing reRenderIds to it,
     * so only the latest button receives the ids of controls added after it.
     */
    private UICommandButton buttonForAjaxSubmit;
    /**
     * Comma-separated ids that the ajax button re-renders; starts from the editor's configured
     * value and grows by one id with each createControls call.
     */
    private String reRenderIds;
    /**
     * Id of the hidden input that holds the client id of the last focused text input; the focus
     * scripts and the oncomplete script both refer to it.
     */
    private String focusRetainId;

    public AddressBaseBuilder() {
    }

    /* (non-Javadoc)
     * @see com.belvodex.ipb.jsf.components.PropertyGeneratorBuilder#onStart(javax.faces.context.FacesContext,
     * javax.faces.component.UIComponent, javax.faces.component.UIComponent)
     */
    public void onStart(FacesContext context, UIComponent component, UIComponent parent) {
        this.context = context;
        this.parent = parent;
        this.addressEdit = (AddressBaseEdit) component;
        // create and initialize controls
        addressBaseValueChangeListener = new AddressBaseValueChangeListener();
        // reuse id if it is pre-configured, or create unique one
        focusRetainId = createIdForFocusRetainField();
        // Read before any field controls exist, so at this point it holds only the configured ids;
        // if it is null, the first createControls call starts the list.
        reRenderIds = addressEdit.getReRenderIds();
        // Must run after focusRetainId is set, because the hidden input takes that id, and before
        // any property callback, so the hidden triple comes before the address fields among the
        // parent's children.
        addFieldForFocusRetain();
    }

    /* (non-Javadoc)
     * @see com.belvodex.ipb.jsf.components.PropertyGeneratorBuilder#onFinish()
     */
    public void onFinish() {
        // After this, property callbacks fail on the cleared fields until onStart runs again.
        context = null;
        parent = null;
        addressEdit = null;
        addressBaseValueChangeListener = null;
        reRenderIds = null;
    }

    /**
     * Assigns ValueBindings to input component 
     * @param prop
     * @param input
     */
    private void assignValueBindings(PropertyGeneratorBuilder.PropertyData prop, UIComponent input) {
        // set ValueBinding for input
        for (Map.Entry<String, ValueBinding> e : prop.getValueBindings().entrySet()) {
            // Copies every binding, including "value", so the input reads and writes the same
            // expressions that describe the property.
            input.setValueBinding(e.getKey(), e.getValue());
        }
    }
    
    /**
     * Add special controls for edit component by calling appropriated methods on current parent 
     * @param prop
     * @param input
     */
    protected void createControls(PropertyGeneratorBuilder.PropertyData prop, UIComponent input) {
        // Each field gets its own label and message, attached around the input in the order label,
        // input, message.
        HtmlOutputLabel caption = (HtmlOutputLabel) context.getApplication().createComponent(HtmlOutputLabel.COMPONENT_TYPE);
        HtmlMessage message = (HtmlMessage) context.getApplication().createComponent(HtmlMessage.COMPONENT_TYPE);
        
        // set id for input
        // use properyName for unique id
        String inputId = getInputId(prop);
        
        // For a MultiEditProperty, only its user override input, if one exists, takes the
        // generated id; without an override the composite keeps its own id, while the label and
        // message still point at inputId.
        if (input instanceof MultiEditProperty) {
            UIComponent userInputComponent = PropertyGenerator.getUserOverrideInput(input);
            if (userInputComponent != null) {
                // set id only for user override component
                userInputComponent.setId(inputId);
            }
        } else {
            // set id for component otherwise
            input.setId(inputId);
        }

        // calculate rerender ids
        if (reRenderIds == null) {
            // e.g. starting from null, inputs homeAddr_city and then homeAddr_street give
            // "homeAddr_city,homeAddr_street".
            reRenderIds = inputId;
        } else {
            reRenderIds += "," + inputId;
        }

        // set rerender ids for ajax submitter
        if (buttonForAjaxSubmit != null) {
            // Keeps a previously created ajax button in step, so fields built after the postal
            // code or country control are still re-rendered by it.
            buttonForAjaxSubmit.setRender(reRenderIds);
        }

        // add parts to parent container
        parent.getChildren().add(caption);
        parent.getChildren().add(input);
        parent.getChildren().add(message);

        // set params and attributes for label
        caption.setRendered(prop.isRendered());
        caption.setValue(prop.getLabel());
        caption.setFor(inputId);
        // The same attribute entries are copied onto the label, the message and the input, so an
        // attribute given for the property appears on all three.
        caption.getAttributes().putAll(prop.getAttributes());

        // set params and attributes for error message
        message.setRendered(prop.isRendered());
        message.setFor(inputId);
        message.getAttributes().putAll(prop.getAttributes());
        // The message id derives from the input id, e.g. homeAddr_city_error.
        message.setId(inputId + "_error");

        // set params and attributes for input
        input.setRendered(prop.isRendered());
        input.getAttributes().putAll(prop.getAttributes());

        // Only plain text inputs track focus: on focus an input writes its own client id into the
        // hidden field found at formId:focusRetainId, and on blur it clears that field, with the
        // try ignoring a missing field. The lookup works only when the hidden field sits directly
        // in the form's naming scope.
        if (input instanceof HtmlInputText) {
            ((HtmlInputText) input).setOnfocus("document.getElementById(this.form.id+':" + focusRetainId + "').value=this.id;");
            ((HtmlInputText) input).setOnblur("try{document.getElementById(this.form.id+':" + focusRetainId + "').value='';} catch(e) {}");
        }
    }

    /**
     * Generate control id
     * 
     * @param propertyName
     * @param facesContext
     */
    public String generateInputId(String propertyName, FacesContext facesContext, PropertyGenerator propertyGenerator) {
        // A generator id that does not start with "_" counts as user-assigned: the property name,
        // with dots turned into underscores, is appended to it, e.g. "homeAddr" and "address.zip"
        // give "homeAddr_address_zip". Otherwise a view-unique id with the prefix "addred_" is
        // used.
        String parentId = propertyGenerator.getId();
        boolean userId = (parentId != null && !parentId.startsWith("_"));
        return (userId ? (parentId + "_" + propertyName.replace('.', '_')) : "addred_" + facesContext.getViewRoot().createUniqueId());
    }

    /**
     * Uses the editor stored in onStart as the generator, so it works only between onStart and
     * onFinish.
     */
    protected String getInputId(PropertyGeneratorBuilder.PropertyData prop) {
        return generateInputId(prop.getName(), context, addressEdit);
    }

    /**
     * Generate id for hidden field
     */
    private String createIdForFocusRetainField() {
        // reuse id if it is pre-configured
        String parentId = addressEdit.getId();
        // Same user-id rule as generateInputId, but the user id gets LAST_FOCUS_ID appended.
        boolean userId = (parentId != null && !parentId.startsWith("_"));
        return (userId ? (parentId + LAST_FOCUS_ID) : "addred_" + context.getViewRoot().createUniqueId());
    }

    protected void createRichControls(PropertyGeneratorBuilder.PropertyData prop, UIComponent input) {
        HtmlOutputLabel caption = (HtmlOutputLabel) context.getApplication().createComponent(HtmlOutputLabel.COMPONENT_TYPE);
        HtmlMessage message = (HtmlMessage) context.getApplication().createComponent(HtmlMessage.COMPONENT_TYPE);

        // set id for input
        // use properyName for unique id
        String inputId = getInputId(prop);
        if (input instanceof MultiEditProperty) {
            UIComponent userInputComponent = PropertyGenerator.getUserOverrideInput(input);
            if (userInputComponent != null) {
                // set id only for user override component
                userInputComponent.setId(inputId);
            }
        } else {
            // set id for component otherwise
            input.setId(inputId);
        }

        // add parts to parent container
        parent.getChildren().add(caption);

        // Created after the input id is known, so the button's id can derive from it, e.g.
        // homeAddr_postalCode_ajaxButton; the button is hidden and is triggered only by the
        // input's onchange script.
        buttonForAjaxSubmit = (UICommandButton) context.getApplication().createComponent(context,
                "org.richfaces.CommandButton", "org.richfaces.CommandButtonRenderer");
        // add attach queue for buttonForAjaxSubmit
        UIAttachQueue queue = (UIAttachQueue) context.getApplication().createComponent(
                "org.richfaces.AttachQueue");
        // Requests from this button go through the queue named "default"; with duplicate responses
        // ignored, a response is dropped when a newer similar request is already queued, and the
        // request delay is in milliseconds.
        queue.setName("default");
        queue.setIgnoreDupResponses(true);
        queue.setRequestDelay(1);
        buttonForAjaxSubmit.getChildren().add(queue);
        buttonForAjaxSubmit.setStyle("display: none;");
        buttonForAjaxSubmit.setId(inputId + "_ajaxButton");
        // After each ajax response this script puts focus back on the input recorded in the hidden
        // field.
        buttonForAjaxSubmit.setOncomplete(getRerenderJS());
        
        // set rerender ids for buttonForAjaxSubmit
        if (reRenderIds != null) {
            // This control's own id is never added to reRenderIds, so the button re-renders the
            // other fields but not the input that triggered it.
            buttonForAjaxSubmit.setRender(reRenderIds);
        }

        HtmlPanelGroup span = (HtmlPanelGroup) context.getApplication().createComponent(
                HtmlPanelGroup.COMPONENT_TYPE);
        // Input and button share one panel group, so the parent receives a single child between
        // label and message, which keeps the label, field, message sequence used by
        // createControls.
        span.getChildren().add(input);
        span.getChildren().add(buttonForAjaxSubmit);

        // add span to parent as one component
        parent.getChildren().add(span);
        parent.getChildren().add(message);

        // set params and attributes for label
        caption.setRendered(prop.isRendered());
        caption.setValue(prop.getLabel());
        caption.setFor(inputId);
        caption.getAttributes().putAll(prop.getAttributes());

        // set params and attributes for error message
        message.setRendered(prop.isRendered());
        message.setFor(inputId);
        message.getAttributes().putAll(prop.getAttributes());
        message.setId(inputId + "_error");

        // Rich controls get no focus scripts; instead onchange clicks the hidden button. Any input
        // that is not an HtmlInputText must be an HtmlSelectOneMenu, or the cast in the else
        // branch throws ClassCastException.
        if (input instanceof HtmlInputText) {
            ((HtmlInputText) input).setOnchange(
                    "document.getElementById(this.form.id+':" + buttonForAjaxSubmit.getId() + "').click();");
            ((HtmlInputText) input).addValueChangeListener(addressBaseValueChangeListener);
        } else {
            ((HtmlSelectOneMenu) input).setOnchange(
                    "document.getElementById(this.form.id+':" + buttonForAjaxSubmit.getId() + "').click();");
            ((HtmlSelectOneMenu) input).addValueChangeListener(addressBaseValueChangeListener);
        }
        // set params and attributes for input
        input.setRendered(prop.isRendered());
        input.getAttributes().putAll(prop.getAttributes());

        // set params and attributes for span
        span.setRendered(prop.isRendered());
        span.getAttributes().putAll(prop.getAttributes());
    }

    /* (non-Javadoc)
     * @see com.belvodex.ipb.jsf.components.PropertyGeneratorBuilder#onStringProperty(com.belvodex.ipb.jsf.components.
     * PropertyGeneratorBuilder.PropertyData)
     */
    @Override
    public void onStringProperty(PropertyGeneratorBuilder.PropertyData prop) {
        logEntry(prop, "onStringProperty");
        HtmlInputText input = (HtmlInputText) context.getApplication().createComponent(
                HtmlInputText.COMPONENT_TYPE);
        assignValueBindings(prop, input);
        // Only the property named postalCode gets the ajax controls; every other string property
        // becomes a plain text field.
        if (!"postalCode".equals(prop.getName())) {
            createControls(prop, input);
        } else {
            // zip postal code look up
            createRichControls(prop, input);
        }
        logExit("onStringProperty");
    }

    /* (non-Javadoc)
     * @see com.belvodex.ipb.jsf.components.PropertyGeneratorBuilder#onLookupProperty(com.belvodex.ipb.jsf.components.
     * PropertyGeneratorBuilder.PropertyData)
     */
    public void onLookupProperty(PropertyGeneratorBuilder.PropertyData prop) {
        logEntry(prop, "onLookupProperty");
        // Only these three lookup names become drop-downs; any other lookup property is built as a
        // text field by onStringProperty, which logs its own exit, hence the early return.
        if ("countryCd".equals(prop.getName()) || "county".equals(prop.getName()) || "stateProvCd".equals(prop.getName())) {
            HtmlSelectOneMenu selectOne = (HtmlSelectOneMenu) context.getApplication().createComponent(
                    HtmlSelectOneMenu.COMPONENT_TYPE);
            assignValueBindings(prop, selectOne);
            ValueBinding vb = selectOne.getValueBinding("value");
            // Without a value binding no converter is set; for a bound type other than String the
            // application's by-type converter is used, e.g. for a Long the submitted string is
            // converted to a Long.
            if (vb != null) {
                @SuppressWarnings("rawtypes")
                Class clazz = vb.getType(context);
                if (!String.class.isAssignableFrom(clazz)) {
                    // use converter for non-string type
                    selectOne.setConverter(context.getApplication().createConverter(clazz));
                }
            }

            // The LookupItems child supplies the options; its creation hooks run against selectOne
            // before it is attached as a child.
            LookupItems items = (LookupItems) context.getApplication().createComponent(
                    "com.belvodex.ipb.jsf.components.LookupItems");
            // set noSelectionLabel if available
            if (addressEdit.getNoSelectionLabel() != null) {
                items.setNoSelectionLabel(addressEdit.getNoSelectionLabel());
            }
            items.onComponentCreated(context, selectOne);
            items.onComponentPopulated(context, selectOne);
            // add LookupItems component to selectOne
            selectOne.getChildren().add(items);
            
            // Only countryCd triggers the ajax re-render; county and stateProvCd become plain
            // drop-downs.
            if ("countryCd".equals(prop.getName())) {
                createRichControls(prop, selectOne);
            } else {
                createControls(prop, selectOne);
            }
        } else {
            onStringProperty(prop);
            return;
        }
        logExit("onLookupProperty");
    }

    private String getDebugExpression(PropertyGeneratorBuilder.PropertyData prop) {
        ValueBinding vb = prop.getValueBindings().get("value");
        // For log output only; without a value binding it falls back to the property name in angle
        // brackets, e.g. <city>.
        return vb != null ? vb.getExpressionString() : "<" + prop.getName() + ">";
    }

    /**
     * Log prop fetching entry
     */
    private void logEntry(PropertyGeneratorBuilder.PropertyData prop, String method) {
        log.debug("+{} {}, rendered: {}", method, getDebugExpression(prop), prop.isRendered());
    }

    /**
     * Log prop fetching exit
     */
    private void logExit(String method) {
        log.debug("-{}", method);
    }

    /**
     * Add hidden input, label and error message for Focus retain
     */
    private void addFieldForFocusRetain() {
        // The hidden field is added as a label, input and message triple, the same child pattern
        // the address fields use, with all three hidden by style.
        HtmlOutputLabel caption = (HtmlOutputLabel) context.getApplication().createComponent(HtmlOutputLabel.COMPONENT_TYPE);
        caption.setStyle("display: none;");
        HtmlMessage message = (HtmlMessage) context.getApplication().createComponent(HtmlMessage.COMPONENT_TYPE);
        message.setStyle("display: none;");
        HtmlInputText lastFocus = new HtmlInputText();
        lastFocus.setId(focusRetainId);
        // hide input 
        lastFocus.setStyle("display: none;");

        // add parts to parent container
        parent.getChildren().add(caption);
        parent.getChildren().add(lastFocus);
        parent.getChildren().add(message);
    }

    /**
     * JavaScript to focus requred field
     */
    private String getRerenderJS() {
        // Scans the forms in order for the hidden field and focuses the element whose id it
        // stores, stopping at the first non-empty value; only a non-empty stored id leads to a
        // focus call.
        String result = "for(i=0;i<document.forms.length;i++) {" + 
        		"var component = document.getElementById(document.forms[i].id+':" + focusRetainId + "');" +
        		"if (component != undefined)" +
                "var focusId = component.value;" + 
                "if (focusId != undefined && focusId.length > 0) {" + 
                "document.getElementById(focusId).focus();" + 
                "break;}} ";
        return result;
    }
}
