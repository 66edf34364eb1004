/*
 * Bounds how many window containers are kept. Growth past the soft limit marks the eldest
 * container and evicts it once it has been idle longer than the timeout, while growth past the
 * hard limit evicts it outright. isNewWindowExceedsHardLimit first prunes idle containers beyond
 * the soft limit, then reports whether a new window name would not fit.
 */
package com.belvodex.base.ui.flow.conversation;

import com.belvodex.ipb.base.annotations.Internal;
import com.belvodex.ipb.base.datatypes.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps window name to container in insertion order. Use getSynchronizedInstance for access from
 * several threads.
 */
@Internal
public class ConversationContainerMap extends LinkedHashMap<String, ConversationContainer> {
	private static final long serialVersionUID = -4075563187332775883L;

	private int maxTabHardLimit = 10;
	private int maxTabSoftLimit = 5;
	/**
	 * Two minutes, in milliseconds, compared against container access times.
	 */
	private long softLimitTimeout = 2 * 60 * 1000;
	/**
	 * Wraps this map, so its lock guards every access made through it.
	 */
	private Map<String, ConversationContainer> synchronizedInstance = Collections
			.synchronizedMap(this);

	@Override
	protected boolean removeEldestEntry(Map.Entry<String, ConversationContainer> eldest) {
		ConversationContainer container = eldest.getValue();
		// Runs after each put and removes at most one entry. With the default limits, a sixth
		// window warns the eldest container, which is evicted if idle; an eleventh window evicts
		// it regardless of age.
		if (maxTabSoftLimit < size()) {
			container.markSoftLimitExceeded();
			return maxTabHardLimit < size() ? true : isExpired(container);
		} else {
			return false;
		}
	}

	private boolean isExpired(ConversationContainer container) {
		// Idle means the last access was earlier than now minus the timeout.
		return container.getAccessedOn() < DateUtils.getCurrentTimestamp().getTime()
				- softLimitTimeout;
	}

	public Map<String, ConversationContainer> getSynchronizedInstance() {
		return synchronizedInstance;
	}

	public List getEntryList() {
		return new ArrayList(synchronizedInstance.entrySet());
	}

	public boolean isNewWindowExceedsHardLimit(String windowName) {
		int n = 0;
		// The synchronized map's own lock, so no other window's request changes it while it is
		// iterated.
		synchronized (synchronizedInstance) {
			for (Iterator<ConversationContainer> i = synchronizedInstance.values().iterator(); i.hasNext();) {
				ConversationContainer container = i.next();
				// n counts zero-based positions from the eldest entry, so with a soft limit of 5
				// only containers at index 6 and later are candidates for removal.
				if (maxTabSoftLimit < n++ && isExpired(container)) {
					i.remove();
				}
			}
			// A window name already present never exceeds the limit; an unknown name does once the
			// size reaches the hard limit.
			return maxTabHardLimit <= synchronizedInstance.size()
					&& !synchronizedInstance.containsKey(windowName);
		}
	}

	public void setMaxTabHardLimit(int maxTabHardLimit) {
		this.maxTabHardLimit = maxTabHardLimit;
	}

	public void setMaxTabSoftLimit(int maxTabSoftLimit) {
		this.maxTabSoftLimit = maxTabSoftLimit;
	}

	public void setSoftLimitTimeout(long softLimitTimeout) {
		this.softLimitTimeout = softLimitTimeout;
	}

	public int getMaxTabSoftLimit() {
		return maxTabSoftLimit;
	}

	public long getSoftLimitTimeout() {
		return softLimitTimeout;
	}
}
