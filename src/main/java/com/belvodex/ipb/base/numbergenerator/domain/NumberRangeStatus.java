package com.belvodex.ipb.base.numbergenerator.domain;

/**
 * Life of a range: ready until numbers are drawn from it, then active, then exhausted. Only ready
 * ranges may be deleted.
 */
public enum NumberRangeStatus {
    ready, active, exhausted
}
