package com.belvodex.ipb.jsf.components;

import com.belvodex.ipb.base.lookups.dao.LookupDAO;
import com.belvodex.ipb.base.util.BeanFactoryAccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

/**
 * The items of a select menu from the lookup named after the property the menu is bound to, e.g.
 * "#{flowScope.address.countryCd}" takes the lookup "countryCd".
 */
@FacesComponent(LookupItems.COMPONENT_TYPE)
public class LookupItems extends UISelectItems {

    public static final String COMPONENT_TYPE = "com.belvodex.ipb.jsf.components.LookupItems";

    private String noSelectionLabel;

    private String lookupName;

    public void setNoSelectionLabel(String noSelectionLabel) {
        this.noSelectionLabel = noSelectionLabel;
    }

    /**
     * Takes the lookup name from the last property of the menu's value expression.
     */
    public void onComponentCreated(FacesContext context, UIComponent parent) {
        String expression = parent.getValueExpression("value").getExpressionString();
        lookupName = expression.substring(expression.lastIndexOf('.') + 1, expression.lastIndexOf('}'));
    }

    /**
     * Fills the items, after a blank item with the no-selection label when one is set.
     */
    public void onComponentPopulated(FacesContext context, UIComponent parent) {
        List<SelectItem> items = new ArrayList<SelectItem>();
        if (noSelectionLabel != null) {
            items.add(new SelectItem("", noSelectionLabel));
        }
        Map<String, String> values = ((LookupDAO) BeanFactoryAccess.getBean("lookupDAO")).getLookupValues(lookupName);
        if (values != null) {
            for (Map.Entry<String, String> value : values.entrySet()) {
                items.add(new SelectItem(value.getKey(), value.getValue()));
            }
        }
        setValue(items);
    }
}
