/*
 * Tests the map from browser tabs to conversation containers, along with the per-container
 * conversation limit, attribute cloning into a tab opened from another, and the window bean scope.
 * When a tab is added or a new window is checked, the map evicts tabs. Past the soft limit it
 * evicts only tabs idle longer than the timeout; past the hard limit it evicts regardless. The
 * manager and the window scope find the current tab through BrowserWindowContext, which tearDown
 * releases.
 */
package com.belvodex.base.ui.flow.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belvodex.base.ui.BrowserWindowContext;
import com.belvodex.base.ui.NumberRangeBean;
import com.belvodex.ipb.base.PublicCloneable;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.webflow.conversation.ConversationParameters;

public class ConversationContainerMapTest {

	private final ConversationContainerMap tabs = new ConversationContainerMap();

	private final SessionBindingConversationManager manager = new SessionBindingConversationManager(null);

	@After
	public void tearDown() {
		BrowserWindowContext.releaseWindowContext();
	}

	/** Past the soft limit the eldest tab goes when idle past the timeout, past the hard limit always. */
	@Test
	public void tabLimitsAndExpiry() {
		tabs.setMaxTabSoftLimit(1);
		tabs.setMaxTabHardLimit(3);
		tabs.put("W1", new ConversationContainer(1, 1));
		tabs.put("W2", new ConversationContainer(1, 1));
		assertEquals(2, tabs.size());
		// A negative timeout makes every tab count as idle beyond it. Adding W3 past the soft
		// limit of 1 therefore drops one tab, the eldest, W1.
		tabs.setSoftLimitTimeout(-1000);
		tabs.put("W3", new ConversationContainer(1, 1));
		assertEquals("[W2, W3]", tabs.keySet().toString());

		tabs.setSoftLimitTimeout(60000);
		tabs.put("W4", new ConversationContainer(1, 1));
		// Three tabs are open, W2 to W4, and the hard limit is 3. A new W5 would exceed it, while
		// W4 is already present and does not count.
		assertTrue(tabs.isNewWindowExceedsHardLimit("W5"));
		assertFalse(tabs.isNewWindowExceedsHardLimit("W4"));
		// Putting W5 at the hard limit evicts the eldest, W2, even though it is not idle.
		tabs.put("W5", new ConversationContainer(1, 1));
		assertEquals("[W3, W4, W5]", tabs.keySet().toString());

		tabs.setSoftLimitTimeout(-1000);
		// With every tab idle, the check for W6 frees room, leaves W3 and W4, and reports no
		// excess.
		assertFalse(tabs.isNewWindowExceedsHardLimit("W6"));
		assertEquals("[W3, W4]", tabs.keySet().toString());

		// Another window's request that opens a tab while the tabs are checked waits for the check.
		tabs.setSoftLimitTimeout(60000);
		// getAccessedOn is read during the check, so the other thread's put happens while the
		// check is in progress. The join gives up after 200 ms instead of deadlocking if the check
		// holds the map's lock.
		tabs.put("W5", new ConversationContainer(1, 1) {
			@Override
			public long getAccessedOn() {
				Thread other = new Thread(() -> tabs.getSynchronizedInstance().put("W6", new ConversationContainer(1, 1)));
				other.start();
				try {
					other.join(200);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				return super.getAccessedOn();
			}
		});
		tabs.setSoftLimitTimeout(-1000);
		assertFalse(tabs.isNewWindowExceedsHardLimit("W7"));
	}

	/** maxConversations zero or less sets no limit. */
	@Test
	public void maxConversations() {
		// A limit of zero lets all three conversations be created.
		ConversationContainer unlimited = new ConversationContainer(0, 1);
		for (int i = 0; i < 3; i++) {
			unlimited.createConversation(new ConversationParameters("f", null, null), null);
		}
		assertEquals(3, unlimited.size());
	}

	/** A tab opened from a known one gets clones of its PublicCloneable attributes only. */
	@Test
	public void attributeCloning() {
		manager.setContainerMap(tabs);
		new BrowserWindowContext("W1", true, null);
		ConversationContainer parent = manager.getConversationContainer();
		// Its single method returns a new StringBuilder, so the child tab should see a value
		// reading copy.
		PublicCloneable cloneable = () -> new StringBuilder("copy");
		parent.getAttributes().put("cloneable", cloneable);
		parent.getAttributes().put("plain", "W1");

		MockHttpServletRequest request = new MockHttpServletRequest();
		// The _parentWindowId parameter names the tab that W2 was opened from.
		request.addParameter("_parentWindowId", "W1");
		new BrowserWindowContext("W2", true, request);
		ConversationContainer child = manager.getConversationContainer();
		assertEquals("copy", child.getAttributes().get("cloneable").toString());
		// Attributes that are not PublicCloneable, such as this plain string, are not carried
		// over.
		assertFalse(child.getAttributes().contains("plain"));

		request.setParameter("_parentWindowId", "W0");
		// W0 has no container, so W3 starts with empty attributes.
		new BrowserWindowContext("W3", true, request);
		assertTrue(manager.getConversationContainer().getAttributes().isEmpty());
	}

	/** Job 4: a bean declared in scope "window" lives once per tab. */
	@Test
	public void windowScope() throws Exception {
		manager.setContainerMap(tabs);
		DefaultListableBeanFactory beans = new DefaultListableBeanFactory();
		WindowScope scope = new WindowScope();
		scope.setConversationManager(manager);
		scope.setBeanFactory(beans);
		// Runs before any bean is fetched, so that the window-scoped definition below resolves
		// through this scope.
		scope.afterPropertiesSet();
		RootBeanDefinition definition = new RootBeanDefinition(NumberRangeBean.class);
		definition.setScope("window");
		beans.registerBeanDefinition("numberRangeBean", definition);

		new BrowserWindowContext("W1", true, null);
		Object first = beans.getBean("numberRangeBean");
		// Reusing W1, with false as the second argument, returns the same instance, while the new
		// window W2 gets its own.
		new BrowserWindowContext("W1", false, null);
		assertSame(first, beans.getBean("numberRangeBean"));
		new BrowserWindowContext("W2", true, null);
		assertNotSame(first, beans.getBean("numberRangeBean"));
	}
}
