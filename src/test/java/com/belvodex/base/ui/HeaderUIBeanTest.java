package com.belvodex.base.ui;

import static org.junit.Assert.assertEquals;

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
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class HeaderUIBeanTest {

    @After
    public void tearDown() {
        RequestContextHolder.resetRequestAttributes();
    }

    @Test
    public void listsTheUsersBrandsAndLocksTheChosenOneInTheSession() {
        MockHttpServletRequest request = new MockHttpServletRequest();
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        StandInCurrentUserService users = new StandInCurrentUserService();
        users.setLanguages(new String[0]);
        users.setBrandCodes(new String[] {"GLOBEX", "ACME"});
        Map<String, String> brands = new LinkedHashMap<String, String>();
        brands.put("ACME", "Acme Insurance");
        brands.put("INITECH", "Initech Life");
        brands.put("GLOBEX", "Globex Mutual");
        BrandResolver brandResolver = new BrandResolver();
        brandResolver.setBrands(brands);
        HeaderUIBean bean = new HeaderUIBean();
        bean.setBrandResolver(brandResolver);
        bean.setCurrentUserService(users);
        bean.setContextManager(new ContextManager());
        bean.init();

        assertEquals(2, bean.getUserBrands().size());
        assertEquals("ACME", bean.getUserBrands().get(0).getValue());
        assertEquals("Globex Mutual", bean.getUserBrands().get(1).getLabel());

        bean.onBrandChanged(new ValueChangeEvent(new UIOutput(), null, "GLOBEX"));
        BrandContext brandContext = (BrandContext) request.getSession().getAttribute(BrandContext.class.getName());
        assertEquals(Arrays.asList("GLOBEX"), brandContext.getLockedBrandCodes());
        bean.onBrandChanged(new ValueChangeEvent(new UIOutput(), "GLOBEX", null));
        assertEquals(Collections.emptyList(), brandContext.getLockedBrandCodes());
    }
}
