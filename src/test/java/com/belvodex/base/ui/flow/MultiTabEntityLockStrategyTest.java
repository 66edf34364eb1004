/*
 * Tests that an entity lock is tied to a browser tab as well as to host and session. The DAO's
 * entity manager is a proxy that returns its first argument, so saveOrUpdateEntityLock hands back
 * the lock without a database. The strategy consults the same tab map the test edits. tearDown
 * releases the window context each step sets.
 */
package com.belvodex.base.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvodex.base.ui.BrowserWindowContext;
import com.belvodex.base.ui.flow.conversation.ConversationContainer;
import com.belvodex.base.ui.flow.conversation.ConversationContainerMap;
import com.belvodex.ipb.base.lock.EntityLock;

import java.lang.reflect.Proxy;

import javax.persistence.EntityManager;

import org.junit.After;
import org.junit.Test;
import org.springframework.test.util.ReflectionTestUtils;

public class MultiTabEntityLockStrategyTest {

	@After
	public void tearDown() {
		BrowserWindowContext.releaseWindowContext();
	}

	/** Job 20: a saved lock carries its tab; the same user in another tab does not hold it. */
	@Test
	public void lockPerTab() {
		ConversationContainerMap tabs = new ConversationContainerMap();
		tabs.put("W1", new ConversationContainer(1, 1));
		tabs.put("W2", new ConversationContainer(1, 1));
		MultiTabEntityLockJpaDao dao = new MultiTabEntityLockJpaDao();
		ReflectionTestUtils.setField(dao, "entityManager", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { EntityManager.class }, (proxy, method, args) -> args[0]));
		MultiTabEntityLockStrategy strategy = new MultiTabEntityLockStrategy();
		strategy.setConversationContainerMap(tabs);
		strategy.setEntityLockDao(dao);

		EntityLock lock = new EntityLock();
		lock.setUserHost("h");
		lock.setSessionId("S1");
		new BrowserWindowContext("W1", false, null);
		// Saving while W1 is the current window stamps W1 on the lock.
		assertEquals("W1", dao.saveOrUpdateEntityLock(lock).getWindowId());
		assertTrue(strategy.isTheSameUser(lock, "h", "S1"));
		new BrowserWindowContext("W2", false, null);
		// With the same host and session but W2 current, the lock's holder is not the same user.
		assertFalse(strategy.isTheSameUser(lock, "h", "S1"));

		// Once W1's tab is gone, the current tab W2 counts as the holder and the lock is
		// re-stamped with W2.
		tabs.remove("W1");
		assertTrue(strategy.isTheSameUser(lock, "h", "S1"));
		assertEquals("W2", lock.getWindowId());
	}
}
