/*
 * JPA entity of a number range with its code, bounds, next index, status and creation time.
 * NumberRangeManager stores, finds, searches and deletes it.
 */
package com.belvodex.ipb.base.numbergenerator.domain;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A range of numbers that a generator draws from; indx is the next number to give.
 */
@Entity
public class NumberRange implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Generated by the persistence provider and has no setter, so it stays null until the range is
     * saved.
     */
    @Id
    @GeneratedValue
    private Long id;

    private String rangeCd;

    private Long startNo;

    private Long endNo;

    private Long indx;

    /**
     * Stored as the constant's name, e.g. "active", so renaming a constant breaks stored rows,
     * while reordering the constants does not.
     */
    @Enumerated(EnumType.STRING)
    private NumberRangeStatus rangeStatus;

    /**
     * Set by callers, for instance from DateUtils.getCurrentTimestamp(); nothing in this class
     * fills it.
     */
    private Timestamp createDate;

    public Long getId() {
        return id;
    }

    public String getRangeCd() {
        return rangeCd;
    }

    public void setRangeCd(String rangeCd) {
        this.rangeCd = rangeCd;
    }

    public Long getStartNo() {
        return startNo;
    }

    public void setStartNo(Long startNo) {
        this.startNo = startNo;
    }

    public Long getEndNo() {
        return endNo;
    }

    public void setEndNo(Long endNo) {
        this.endNo = endNo;
    }

    public Long getIndx() {
        return indx;
    }

    public void setIndx(Long indx) {
        this.indx = indx;
    }

    public NumberRangeStatus getRangeStatus() {
        return rangeStatus;
    }

    public void setRangeStatus(NumberRangeStatus rangeStatus) {
        this.rangeStatus = rangeStatus;
    }

    public Timestamp getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Timestamp createDate) {
        this.createDate = createDate;
    }
}
