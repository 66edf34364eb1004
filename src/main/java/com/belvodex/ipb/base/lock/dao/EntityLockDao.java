package com.belvodex.ipb.base.lock.dao;

import com.belvodex.ipb.base.lock.EntityLock;

public interface EntityLockDao {

    /**
     * Stores a new lock or the changes of a stored one, and answers the stored lock.
     */
    EntityLock saveOrUpdateEntityLock(EntityLock entityLock);
}
