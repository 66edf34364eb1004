package com.belvodex.ipb.base.dataload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A search result read in pages of a fixed size.
 */
public class PageableList<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<T> rows;

    private final int pageSize;

    public PageableList(List<T> rows, int pageSize) {
        this.rows = rows;
        this.pageSize = pageSize;
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public int size() {
        return rows.size();
    }

    /**
     * The rows of the zero-based page; empty past the last page.
     */
    public List<T> getPageByIndex(int pageIndex) {
        int from = Math.min(pageIndex * pageSize, rows.size());
        return new ArrayList<T>(rows.subList(from, Math.min(from + pageSize, rows.size())));
    }
}
