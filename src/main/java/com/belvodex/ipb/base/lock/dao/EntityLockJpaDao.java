/*
 * Stores locks through JPA, and each call runs in a transaction.
 */
package com.belvodex.ipb.base.lock.dao;

import com.belvodex.ipb.base.lock.EntityLock;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.springframework.transaction.annotation.Transactional;

@Transactional
public class EntityLockJpaDao implements EntityLockDao {

    @PersistenceContext
    private EntityManager entityManager;

    @Override
    public EntityLock saveOrUpdateEntityLock(EntityLock entityLock) {
        // merge returns a managed copy while the argument stays detached, so callers should use
        // the returned lock, e.g. for its generated id.
        return entityManager.merge(entityLock);
    }
}
