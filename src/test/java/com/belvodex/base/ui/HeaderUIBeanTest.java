/*
 * Checks that the header bean lists only the brands the current user holds, labelled by the brand
 * resolver, and that picking a brand writes its code into the brand context of the current browser
 * window. The bean is wired with a user service, a brand resolver and a context manager whose
 * contexts come from a window scope over a tab conversation manager, and init must run before the
 * brand list is read. Window contexts are bound to the thread, so tearDown releases the one the
 * test leaves behind.
 */
package com.belvodex.base.ui;

import static org.junit.Assert.assertEquals;

import com.belvodex.base.ui.flow.conversation.ConversationContainerMap;
import com.belvodex.base.ui.flow.conversation.ConversationListener;
import com.belvodex.base.ui.flow.conversation.SessionBindingConversationManager;
import com.belvodex.base.ui.flow.conversation.WindowScope;
import com.belvodex.ipb.base.context.services.ContextManager;
import com.belvodex.ipb.base.datatypes.resolver.BrandResolver;
import com.belvodex.ipb.base.security.StandInCurrentUserService;
import com.belvodex.ipb.brand.context.BrandContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.faces.component.UIOutput;
import javax.faces.event.ValueChangeEvent;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class HeaderUIBeanTest {

    @After
    public void tearDown() {
        // Releases the thread-bound window context that each new BrowserWindowContext installs, so
        // a later test on the same thread does not start inside W1 or W2.
        BrowserWindowContext.releaseWindowContext();
    }

    /** Job 15: the user's brands are listed; the chosen one is locked in the tab's brand context, none clears it. */
    @Test
    public void listsTheUsersBrandsAndLocksTheChosenOneInTheTab() {
        StandInCurrentUserService users = new StandInCurrentUserService();
        users.setLanguages(new String[0]);
        // The user holds GLOBEX before ACME, yet the expected list has ACME first, so the list
        // follows the resolver's insertion order filtered by the user's codes; INITECH is left out
        // because the user lacks it.
        users.setBrandCodes(new String[] {"GLOBEX", "ACME"});
        Map<String, String> brands = new LinkedHashMap<String, String>();
        brands.put("ACME", "Acme Insurance");
        brands.put("INITECH", "Initech Life");
        brands.put("GLOBEX", "Globex Mutual");
        BrandResolver brandResolver = new BrandResolver();
        brandResolver.setBrands(brands);
        SessionBindingConversationManager tabs = new SessionBindingConversationManager(Collections.<ConversationListener>emptyList());
        tabs.setContainerMap(new ConversationContainerMap());
        WindowScope window = new WindowScope();
        window.setConversationManager(tabs);
        ContextManager contextManager = new ContextManager();
        contextManager.setContexts(window);
        HeaderUIBean bean = new HeaderUIBean();
        bean.setBrandResolver(brandResolver);
        bean.setCurrentUserService(users);
        bean.setContextManager(contextManager);
        bean.init();

        assertEquals(2, bean.getUserBrands().size());
        assertEquals("ACME", bean.getUserBrands().get(0).getValue());
        assertEquals("Globex Mutual", bean.getUserBrands().get(1).getLabel());

        // Constructing a BrowserWindowContext makes W1 the thread's current window, so the brand
        // change that follows is stored for W1.
        new BrowserWindowContext("W1", true, null);
        bean.onBrandChanged(new ValueChangeEvent(new UIOutput(), null, "GLOBEX"));
        assertEquals(Arrays.asList("GLOBEX"), locked(contextManager));

        // W2 names W1 as its parent and starts out with W1's locked GLOBEX; clearing the brand in
        // W2 (new value null) empties W2 only, as switching back to W1 shows GLOBEX still locked
        // there.
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("_parentWindowId", "W1");
        new BrowserWindowContext("W2", true, request);
        assertEquals(Arrays.asList("GLOBEX"), locked(contextManager));
        bean.onBrandChanged(new ValueChangeEvent(new UIOutput(), "GLOBEX", null));
        assertEquals(Collections.emptyList(), locked(contextManager));

        new BrowserWindowContext("W1", false, null);
        assertEquals(Arrays.asList("GLOBEX"), locked(contextManager));
    }

    /**
     * Reads the locked brand codes of whichever window context is current at the time of the call.
     */
    private static Object locked(ContextManager contextManager) {
        return ((BrandContext) contextManager.retrieve(BrandContext.class)).getLockedBrandCodes();
    }
}
