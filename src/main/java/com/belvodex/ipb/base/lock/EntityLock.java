/*
 * JPA entity that records which entity is locked and by which session, host and window.
 * EntityLockStrategyImpl decides ownership from its fields, and EntityLockDao stores it.
 */
package com.belvodex.ipb.base.lock;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A lock of one entity held by a user session from a host, and the browser tab it was taken in.
 */
@Entity
public class EntityLock implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Generated by the persistence provider and has no setter, so a new lock has a null id until
     * it is saved; merge returns the copy that carries it.
     */
    @Id
    @GeneratedValue
    private Long id;

    /**
     * Together with entityId, identifies the locked record.
     */
    private String entityType;

    private Long entityId;

    private String userHost;

    private String sessionId;

    /**
     * Tells locks apart between the tabs of one session; isTheSameUser does not compare it.
     */
    private String windowId;

    public Long getId() {
        return id;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public String getUserHost() {
        return userHost;
    }

    public void setUserHost(String userHost) {
        this.userHost = userHost;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getWindowId() {
        return windowId;
    }

    public void setWindowId(String windowId) {
        this.windowId = windowId;
    }
}
