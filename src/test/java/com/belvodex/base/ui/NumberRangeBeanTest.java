/*
 * Runs NumberRangeBean against a real NumberRangeManager on an embedded H2 database, checking that
 * new ranges are saved as ready with an index and creation date, searched, paged 20 rows at a time
 * through the lazy data model, and deleted. Database is the Spring configuration, built afresh for
 * each test; ViewContext is a FacesContext holding a view with form numberRangeForm and table dt,
 * where the bean finds the table on delete. setUp hands the manager to the bean, and tearDown
 * releases the faces context and closes Spring.
 */
package com.belvodex.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvodex.ipb.base.numbergenerator.domain.NumberRange;
import com.belvodex.ipb.base.numbergenerator.domain.NumberRangeManager;
import com.belvodex.ipb.base.numbergenerator.domain.NumberRangeStatus;

import java.util.Collections;
import java.util.List;

import javax.faces.component.UIViewRoot;
import javax.faces.component.html.HtmlCommandButton;
import javax.faces.component.html.HtmlForm;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;
import javax.faces.event.ActionEvent;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.hibernate.jpa.HibernatePersistenceProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.primefaces.component.datatable.DataTable;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.transaction.annotation.EnableTransactionManagement;

public class NumberRangeBeanTest {

    /** The number range part of app-context.xml: the manager on an embedded H2 database. */
    @EnableTransactionManagement
    static class Database {
        @Bean
        DataSource dataSource() {
            // A generated database name gives each test its own database, so rows saved in one
            // test never appear in another.
            return new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).generateUniqueName(true).build();
        }

        @Bean
        LocalContainerEntityManagerFactoryBean entityManagerFactory(DataSource dataSource) {
            LocalContainerEntityManagerFactoryBean factory = new LocalContainerEntityManagerFactoryBean();
            factory.setDataSource(dataSource);
            factory.setPackagesToScan("com.belvodex.ipb.base.numbergenerator");
            // With hbm2ddl.auto set to update, Hibernate creates the tables for the entities of
            // the scanned package at startup.
            factory.setJpaPropertyMap(Collections.singletonMap("hibernate.hbm2ddl.auto", "update"));
            factory.setPersistenceProviderClass(HibernatePersistenceProvider.class);
            return factory;
        }

        @Bean
        JpaTransactionManager transactionManager(EntityManagerFactory factory) {
            return new JpaTransactionManager(factory);
        }

        @Bean
        NumberRangeManager numberRangeManager() {
            return new NumberRangeManager();
        }
    }

    /** The view the bean searches in: form numberRangeForm with table dt. */
    static class ViewContext extends FacesContextWrapper {
        final UIViewRoot root = new UIViewRoot();
        final DataTable table = new DataTable();

        /**
         * Installs itself as the current FacesContext as soon as it is built, so the field
         * initializer makes it current before setUp runs; with the ':' separator the table's
         * client id is numberRangeForm:dt.
         */
        ViewContext() {
            setCurrentInstance(this);
            HtmlForm form = new HtmlForm();
            form.setId("numberRangeForm");
            table.setId("dt");
            form.getChildren().add(table);
            root.getChildren().add(form);
        }

        /**
         * Returns no wrapped context, so only the methods overridden here can be called; any other
         * FacesContextWrapper method would delegate to null.
         */
        public FacesContext getWrapped() {
            return null;
        }

        public UIViewRoot getViewRoot() {
            return root;
        }

        public char getNamingContainerSeparatorChar() {
            return ':';
        }

        public boolean isProcessingEvents() {
            return false;
        }

        public void release() {
            setCurrentInstance(null);
        }
    }

    private AnnotationConfigApplicationContext spring;
    private NumberRangeManager manager;
    private NumberRangeBean bean = new NumberRangeBean();
    private ViewContext view = new ViewContext();

    @Before
    public void setUp() {
        spring = new AnnotationConfigApplicationContext(Database.class);
        manager = spring.getBean(NumberRangeManager.class);
        bean.setNumberRangeManager(manager);
    }

    @After
    public void tearDown() {
        view.release();
        spring.close();
    }

    /**
     * Loads 20 rows starting at row first, with no sort or filters, through the model built by the
     * last search.
     */
    private List<NumberRange> page(int first) {
        return bean.getNumberRangesLazyDataModel().load(first, 20, null, null, null);
    }

    /**
     * Deletes as the table's delete button does: the bean reads the range id, as a string, from
     * the rangeId attribute of the event's component.
     */
    private void delete(Long id) {
        HtmlCommandButton button = new HtmlCommandButton();
        button.getAttributes().put("rangeId", id.toString());
        bean.eliminateValue(new ActionEvent(button));
    }

    @Test
    public void savesSearchesPagesAndDeletesRanges() {
        bean.search();
        assertTrue(bean.isEmptyTable());

        // Saves 25 ranges: even i gives POL0, POL2 … POL24 (13 ranges) and odd i gives CLM1 …
        // CLM23 (12), each covering i*100 to i*100+99; newValue prepares a fresh range for each
        // saveValue.
        for (long i = 0; i < 25; i++) {
            bean.newValue();
            bean.getRangeValue().setRangeCd(i % 2 == 0 ? "POL" + i : "CLM" + i);
            bean.getRangeValue().setStartNo(i * 100);
            bean.getRangeValue().setEndNo(i * 100 + 99);
            bean.saveValue();
        }
        bean.search();
        assertFalse(bean.isEmptyTable());
        assertEquals(20, page(0).size());
        // Row 24 is the fifth row of the second page and the last one saved, POL24; its index
        // equals its start number, 2400.
        NumberRange last = page(20).get(4);
        assertEquals(25, bean.getNumberRangesLazyDataModel().getRowCount());
        assertEquals("POL24", last.getRangeCd());
        assertEquals(NumberRangeStatus.ready, last.getRangeStatus());
        assertEquals(Long.valueOf(2400), last.getIndx());
        assertTrue(System.currentTimeMillis() - last.getCreateDate().getTime() < 60000);

        // Delete searches again and puts the table back on its first page.
        view.table.setFirst(20);
        // After the delete 24 ranges remain, so the second page has 4 rows, and the table's first
        // row is reset from 20 to 0.
        delete(last.getId());
        assertNull(manager.findById(last.getId()));
        assertEquals(0, view.table.getFirst());
        assertEquals(4, page(20).size());

        // Searching for "CLM" finds the 12 odd ranges, so a partial code matches.
        bean.getSearchCriteria().setRangeCd("CLM");
        bean.search();
        assertEquals(12, page(0).size());
    }

    @Test
    public void onlyReadyRangesAreDeleted() {
        // A range saved directly as active cannot be deleted: the bean throws
        // IllegalStateException and the stored status stays active.
        NumberRange range = new NumberRange();
        range.setRangeCd("USED");
        range.setRangeStatus(NumberRangeStatus.active);
        range = manager.save(range);
        try {
            delete(range.getId());
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Range is not ready and can't be deleted", e.getMessage());
        }
        assertEquals(NumberRangeStatus.active, manager.findById(range.getId()).getRangeStatus());
    }
}
