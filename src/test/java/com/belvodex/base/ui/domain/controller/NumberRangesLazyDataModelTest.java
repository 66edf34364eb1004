/*
 * Checks that NumberRangesLazyDataModel, over a pageable list of 50 ranges in pages of 20, loads
 * the page on which a first-row offset falls and resolves an absolute row index to the right row
 * within that page.
 */
package com.belvodex.base.ui.domain.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belvodex.ipb.base.dataload.PageableList;
import com.belvodex.ipb.base.numbergenerator.domain.NumberRange;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NumberRangesLazyDataModelTest {

    @Test
    public void mapsFirstRowToPageAndAbsoluteRowToRowOfPage() {
        List<NumberRange> rows = new ArrayList<NumberRange>();
        for (long i = 0; i < 50; i++) {
            NumberRange range = new NumberRange();
            range.setStartNo(i);
            rows.add(range);
        }
        NumberRangesLazyDataModel model = new NumberRangesLazyDataModel(new PageableList<NumberRange>(rows, 20));

        // As the table does: load the page that row 40 starts, then walk its rows by absolute index.
        model.setPageSize(20);
        // Row 40 starts the third page (40 / 20 = 2), covering rows 40 to 49, so absolute index 45
        // is that page's sixth row with start number 45.
        model.setWrappedData(model.load(40, 20, null, null, null));
        assertEquals(50, model.getRowCount());
        model.setRowIndex(45);
        assertEquals(Long.valueOf(45), model.getRowData().getStartNo());

        // Index -1 selects no row.
        model.setRowIndex(-1);
        assertFalse(model.isRowAvailable());
        model.setRowIndex(45);
        // With a page size of 0 no absolute index can be mapped to a page, so setting 45 leaves
        // the row index at -1.
        model.setPageSize(0);
        model.setRowIndex(45);
        assertEquals(-1, model.getRowIndex());
    }
}
