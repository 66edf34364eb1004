/*
 * Entity lock strategy that treats a lock as the caller's own only when the base user check passes
 * and the lock belongs to the current browser window, so the same user in another window counts as
 * a different holder.
 */
package com.belvodex.base.ui.flow;

import com.belvodex.base.ui.BrowserWindowContext;
import com.belvodex.base.ui.flow.conversation.ConversationContainer;
import com.belvodex.base.ui.flow.conversation.ConversationContainerMap;
import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.lock.EntityLock;
import com.belvodex.ipb.base.lock.dao.EntityLockDao;
import com.belvodex.ipb.base.lock.strategy.EntityLockStrategyImpl;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Required;

@Internal
public class MultiTabEntityLockStrategy extends EntityLockStrategyImpl {

	private ConversationContainerMap conversationContainerMap;

	private EntityLockDao entityLockDao;

	@Override
	public boolean isTheSameUser(EntityLock entityLock, String userHost, String sessionId) {
		// The window check runs only after the base check succeeds, so locks held by other users
		// never cause a DAO save.
		return super.isTheSameUser(entityLock, userHost, sessionId) && isSameWindow(entityLock);
	}

	/**
	 * When no conversation container exists for the lock's window, the lock is saved again. With
	 * MultiTabEntityLockJpaDao, that save rewrites the window id to the current window, so the
	 * comparison then returns true. StringUtils.equals treats two nulls as equal.
	 */
	private boolean isSameWindow(EntityLock entityLock) {
		ConversationContainer container = conversationContainerMap.get(entityLock.getWindowId());
		if (container == null) {
			entityLockDao.saveOrUpdateEntityLock(entityLock);
		}
		return StringUtils.equals(entityLock.getWindowId(), BrowserWindowContext.getCurrentInstance().getName());
	}

	@Required
	public void setConversationContainerMap(ConversationContainerMap conversationContainerMap) {
		this.conversationContainerMap = conversationContainerMap;
	}

	@Required
	public void setEntityLockDao(EntityLockDao entityLockDao) {
		this.entityLockDao = entityLockDao;
	}

}
