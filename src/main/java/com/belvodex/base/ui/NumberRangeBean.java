/*
 * Backs a page that searches, creates and deletes number ranges through NumberRangeManager. search
 * asks the manager for a pageable result with PAGE_SIZE rows per page and wraps it in
 * NumberRangesLazyDataModel, which the data table reads page by page; emptyTable records whether
 * that result had no rows. newValue or setRangeValue must run before saveValue, since saveValue
 * only fills in and saves the existing rangeValue. eliminateValue deletes one ready range and then
 * repeats search so the table shows current data.
 */
package com.belvodex.base.ui;

import com.belvodex.base.ui.domain.controller.NumberRangesLazyDataModel;
import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.dataload.PageableList;
import com.belvodex.ipb.base.datatypes.DateUtils;
import com.belvodex.ipb.base.numbergenerator.domain.NumberRange;
import com.belvodex.ipb.base.numbergenerator.domain.NumberRangeManager;
import com.belvodex.ipb.base.numbergenerator.domain.NumberRangeStatus;
import com.belvodex.ipb.base.search.dto.SearchCriteria;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.primefaces.component.datatable.DataTable;
import org.primefaces.model.LazyDataModel;

@CanInvoke
@CanExtend
public class NumberRangeBean {

    /**
     * Also handed to the view by getPageSize, so the table's rows per page match the pages the
     * manager builds.
     */
    private static final int PAGE_SIZE = 20;

    private LazyDataModel<NumberRange> numberRangesLazyDataModel;

    private NumberRangeManager numberRangeManager;

    private PageableList pl;

    private SearchCriteria searchCriteria = new SearchCriteria();

    private NumberRange rangeValue;

    private boolean emptyTable = false;

    public void setNumberRangeManager(NumberRangeManager numberRangeManager) {
        this.numberRangeManager = numberRangeManager;
    }

    public void clear() {
        searchCriteria = new SearchCriteria();
        // Without a model the table shows no data until the next search.
        numberRangesLazyDataModel = null;
    }

    public void search() {
        DataTable dataTable = (DataTable) FacesContext.getCurrentInstance().getViewRoot().findComponent("numberRangeForm:dt");
        // Resetting the table component returns it to its first page, so a new result is not shown
        // at the page offset left from the previous search.
        dataTable.reset();

        pl = numberRangeManager.searchNumberRangePageable(searchCriteria, PAGE_SIZE);
        numberRangesLazyDataModel = new NumberRangesLazyDataModel(pl);

        emptyTable = pl.isEmpty();
    }

    public void newValue() {
        rangeValue = new NumberRange();
    }

    public void saveValue() {
        // A new range starts as ready with its index at the start number; a range starting at 1000
        // is saved with index 1000.
        rangeValue.setCreateDate(DateUtils.getCurrentTimestamp());
        rangeValue.setRangeStatus(NumberRangeStatus.ready);
        rangeValue.setIndx(rangeValue.getStartNo());
        numberRangeManager.save(rangeValue);
    }

    public void eliminateValue(ActionEvent event) {
        // The range id arrives as a String attribute named rangeId on the clicked component and is
        // parsed to a Long.
        Long id = Long.valueOf((String) event.getComponent().getAttributes().get("rangeId"));
        NumberRange currentValue = numberRangeManager.findById(id);
        // Only ready ranges may be deleted; any other status throws IllegalStateException before
        // delete is reached.
        if (currentValue.getRangeStatus() != NumberRangeStatus.ready) {
            throw new IllegalStateException("Range is not ready and can't be deleted");
        }
        numberRangeManager.delete(currentValue);
        search();
    }

    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    public void setSearchCriteria(SearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public NumberRange getRangeValue() {
        return rangeValue;
    }

    public void setRangeValue(NumberRange rangeValue) {
        this.rangeValue = rangeValue;
    }

    public LazyDataModel<NumberRange> getNumberRangesLazyDataModel() {
        return numberRangesLazyDataModel;
    }

    public void setNumberRangesLazyDataModel(NumberRangesLazyDataModel numberRangesLazyDataModel) {
        this.numberRangesLazyDataModel = numberRangesLazyDataModel;
    }

    public boolean isEmptyTable() {
        return emptyTable;
    }

    public int getPageSize() {
        return PAGE_SIZE;
    }

}
