/*
 * Stamps each lock it saves or updates with the name of the current browser window, replacing any
 * earlier window id, before the base DAO persists it.
 */
package com.belvodex.base.ui.flow;

import com.belvodex.base.ui.BrowserWindowContext;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.lock.EntityLock;
import com.belvodex.ipb.base.lock.dao.EntityLockJpaDao;

@Internal
public class MultiTabEntityLockJpaDao extends EntityLockJpaDao {
	
	@Override
	public EntityLock saveOrUpdateEntityLock(EntityLock entityLock) {
		entityLock.setWindowId(BrowserWindowContext.getCurrentInstance().getName());
		return super.saveOrUpdateEntityLock(entityLock);
	}
}
