/*
 * Transactional JPA service for number ranges. It searches by code prefix and status and returns
 * the matches as a pageable list, and it saves, finds by id and deletes ranges.
 */
package com.belvodex.ipb.base.numbergenerator.domain;

import com.belvodex.ipb.base.dataload.PageableList;
import com.belvodex.ipb.base.search.dto.SearchCriteria;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang3.StringUtils;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stores and finds number ranges in the database.
 */
@Transactional
public class NumberRangeManager {

    @PersistenceContext
    private EntityManager entityManager;

    /**
     * Ranges whose code starts with the criteria's code and whose status is the criteria's, by id.
     */
    @Transactional(readOnly = true)
    public PageableList<NumberRange> searchNumberRangePageable(SearchCriteria criteria, int pageSize) {
        // Each ":x is null or" clause turns an unset criterion into no filter at all.
        TypedQuery<NumberRange> query = entityManager.createQuery("select r from NumberRange r where (:code is null or r.rangeCd like :code)"
                + " and (:status is null or r.rangeStatus = :status) order by r.id", NumberRange.class);
        // A null or empty code disables the code filter; otherwise the code becomes a prefix
        // pattern, e.g. "AB" gives "AB%", and any % or _ in it acts as a wildcard.
        query.setParameter("code", StringUtils.isEmpty(criteria.getRangeCd()) ? null : criteria.getRangeCd() + "%");
        // A null status disables the status filter.
        query.setParameter("status", criteria.getRangeStatus());
        // All matches are loaded at once and then paged in memory by PageableList.
        return new PageableList<NumberRange>(query.getResultList(), pageSize);
    }

    public NumberRange save(NumberRange range) {
        return entityManager.merge(range);
    }

    @Transactional(readOnly = true)
    public NumberRange findById(Long id) {
        // Returns null when no range has that id.
        return entityManager.find(NumberRange.class, id);
    }

    public void delete(NumberRange range) {
        // remove needs a managed instance, so a detached range is merged first.
        entityManager.remove(entityManager.merge(range));
    }
}
