package com.belvodex.ipb.base.lock.strategy;

import com.belvodex.ipb.base.lock.EntityLock;

import org.apache.commons.lang3.StringUtils;

/**
 * Tells whether a lock belongs to the asking user session.
 */
public class EntityLockStrategyImpl {

    /**
     * The same user is the same session from the same host.
     */
    public boolean isTheSameUser(EntityLock entityLock, String userHost, String sessionId) {
        return StringUtils.equals(entityLock.getUserHost(), userHost) && StringUtils.equals(entityLock.getSessionId(), sessionId);
    }
}
