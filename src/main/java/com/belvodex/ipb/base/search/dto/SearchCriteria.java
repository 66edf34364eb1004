/*
 * Serializable holder of a range code prefix and a status, read by NumberRangeManager's search.
 */
package com.belvodex.ipb.base.search.dto;

import com.belvodex.ipb.base.numbergenerator.domain.NumberRangeStatus;

import java.io.Serializable;

/**
 * Criteria of a number range search; a criterion left empty matches every range.
 */
public class SearchCriteria implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Matched as a prefix; null or empty disables this filter.
     */
    private String rangeCd;

    /**
     * Matched exactly; null disables this filter.
     */
    private NumberRangeStatus rangeStatus;

    public String getRangeCd() {
        return rangeCd;
    }

    public void setRangeCd(String rangeCd) {
        this.rangeCd = rangeCd;
    }

    public NumberRangeStatus getRangeStatus() {
        return rangeStatus;
    }

    public void setRangeStatus(NumberRangeStatus rangeStatus) {
        this.rangeStatus = rangeStatus;
    }
}
