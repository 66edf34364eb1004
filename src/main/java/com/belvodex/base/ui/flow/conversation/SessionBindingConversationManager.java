/*
 * A Web Flow conversation manager that keeps conversations per browser window. Every call resolves
 * the current window's container and delegates creation and lookup to it. Containers are cached on
 * the BrowserWindowContext, registered by window name in the shared ConversationContainerMap, and
 * created on first use. A newly opened window gets a fresh container seeded with clones of its
 * parent's PublicCloneable attributes. Conversation ids are plain integers.
 */
package com.belvodex.base.ui.flow.conversation;

import com.belvodex.base.ui.BrowserWindowContext;
import com.belvodex.ipb.base.PublicCloneable;
import com.belvodex.ipb.base.annotations.CanExtend;

import java.util.List;
import java.util.Map;

import org.springframework.webflow.conversation.Conversation;
import org.springframework.webflow.conversation.ConversationException;
import org.springframework.webflow.conversation.ConversationId;
import org.springframework.webflow.conversation.ConversationParameters;
import org.springframework.webflow.conversation.impl.BadlyFormattedConversationIdException;
import org.springframework.webflow.conversation.impl.SimpleConversationId;

@CanExtend
@SuppressWarnings({ "rawtypes", "unchecked" })
public class SessionBindingConversationManager implements ContainedConversationManager {
    // The per-container cap given to each new container. The default of 1 means beginning a
    // conversation ends the window's previous one.
    private int maxConversations = 1;
    // Passed to each container as its lock timeout.
    private int lockTimeoutSeconds = 30;

    private ConversationContainerMap containerMap;
    // Shared by every conversation created; each listener is notified when a conversation ends.
    private List<ConversationListener> conversationListeners;

    public SessionBindingConversationManager(List<ConversationListener> conversationListeners) {
        this.conversationListeners = conversationListeners;
    }

    public int getMaxConversations() {
        return maxConversations;
    }

    public void setMaxConversations(int maxConversations) {
        this.maxConversations = maxConversations;
    }

    public Conversation beginConversation(ConversationParameters conversationParameters) throws ConversationException {
        return getConversationContainer().createConversation(conversationParameters, conversationListeners);
    }

    public Conversation getConversation(ConversationId id) throws ConversationException {
        return getConversationContainer().getConversation(id);
    }

    public ConversationId parseConversationId(String encodedId) throws ConversationException {
        try {
            // Only decimal integers parse, e.g. "3" gives id 3, while "x3" raises
            // BadlyFormattedConversationIdException.
            return new SimpleConversationId(Integer.valueOf(encodedId));
        } catch (NumberFormatException e) {
            throw new BadlyFormattedConversationIdException(encodedId, e);
        }
    }

    protected ConversationContainer createConversationContainer() {
        return new ConversationContainer(maxConversations, getLockTimeoutSeconds());
    }

    protected ConversationContainer createConversationContainer(String windowName, ConversationContainer parent) {
        ConversationContainer container = createConversationContainer();
        if (windowName != null) {
            // With no window name the container is not registered and lives only on the window
            // context. The put may evict the eldest container through removeEldestEntry.
            containerMap.getSynchronizedInstance().put(windowName, container);
        }
        if (parent != null) {
            // Touching the parent keeps it from counting as idle while a child window is opened
            // from it.
            parent.updateAccessedOn();
            Map<String, Object> parentMap = parent.getAttributes().asMap();
            for (Map.Entry<String, Object> entry : parentMap.entrySet()) {
                // Only PublicCloneable values carry over, each through createClone; other parent
                // attributes are left behind.
                if (entry.getValue() instanceof PublicCloneable) {
                    container.getAttributes().put(entry.getKey(), ((PublicCloneable) entry.getValue()).createClone());
                }
            }
        }
        return container;
    }

    @Override
    public ConversationContainer getConversationContainer() {
        BrowserWindowContext window = BrowserWindowContext.getCurrentInstance();
        // Assumes a current BrowserWindowContext. A container already cached on it skips the map
        // entirely.
        ConversationContainer container = window.getConversationContainer();
        if (container == null) {

            Map<String, ConversationContainer> conversationContainers = containerMap.getSynchronizedInstance();
            if (window.isNewlyOpened()) {
                // The flag is cleared first, so only the window's first lookup creates a child
                // container. A parent name missing from the map means nothing is copied.
                window.setNewlyOpened(false);
                container = createConversationContainer(window.getName(), window.getParentName() == null ? null : conversationContainers.get(window.getParentName()));
            } else {
                // A known window whose container is absent from the map, for example because it
                // was evicted, gets an empty container with no parent attributes.
                container = conversationContainers.get(window.getName());
                if (container == null) {
                    container = createConversationContainer(window.getName(), null);
                }
            }

            window.setConversationContainer(container);
        }
        // Every lookup refreshes the access time that the map's idle checks use.
        container.updateAccessedOn();
        return container;
    }

    public int getLockTimeoutSeconds() {
        return lockTimeoutSeconds;
    }

    public void setLockTimeoutSeconds(int lockTimeoutSeconds) {
        this.lockTimeoutSeconds = lockTimeoutSeconds;
    }

    public void setContainerMap(ConversationContainerMap containerMap) {
        this.containerMap = containerMap;
    }
}
