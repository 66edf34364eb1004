/*
 * Lazy table model over a PageableList loaded beforehand; load returns one page by index and
 * setRowIndex maps table rows into that page.
 */
package com.belvodex.base.ui.domain.controller;

import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.dataload.PageableList;
import com.belvodex.ipb.base.numbergenerator.domain.NumberRange;

import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;

@Internal
public class NumberRangesLazyDataModel extends LazyDataModel<NumberRange> {

    private static final long serialVersionUID = 4727398934474200861L;

    private PageableList pl;

    public NumberRangesLazyDataModel(PageableList pl) {
        this.pl = pl;
    }

    public List<NumberRange> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, String> filters) {
        setRowCount(this.pl.size());
        // First row 40 with 20 per page gives page 2.
        int pageIndex = calculatePageIndex(first, pageSize);
        return this.pl.getPageByIndex(pageIndex);
    }

    @Override
    public void setRowIndex(int rowIndex) {
        if ((rowIndex == -1) || (getPageSize() == 0)) {
            super.setRowIndex(-1);
        } else {
            // Table row indexes count across all pages but only one page is loaded, so row 45 with
            // 20 per page becomes 5.
            super.setRowIndex(rowIndex % getPageSize());
        }
    }

    private int calculatePageIndex(int first, int pageSize) {
        return first / pageSize;
    }
}
