/*
 * A Web Flow conversation that lives inside a ConversationContainer. Attributes sit in a
 * per-conversation map, and locking is delegated to the lock given at construction. Ending a
 * conversation removes it from its container and then notifies each registered listener. Equality
 * and hash code rest on the conversation id alone.
 */
package com.belvodex.base.ui.flow.conversation;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.webflow.conversation.Conversation;
import org.springframework.webflow.conversation.ConversationId;
import org.springframework.webflow.conversation.impl.ConversationLock;

@CanInvoke
@CanExtend
@SuppressWarnings({ "rawtypes", "unchecked" })
class ContainedConversation implements Conversation, Serializable {
    private static final long serialVersionUID = 7840448156521507560L;

    // Logs under Spring's SessionBindingConversationManager logger name, not under this class's
    // name.
    private static final Logger logger = LoggerFactory.getLogger(org.springframework.webflow.conversation.impl.SessionBindingConversationManager.class);
    private ConversationContainer container;
    private ConversationId id;
    private ConversationLock lock;
    private Map attributes;
    // Supplied by the caller and iterated on end, so it must not be null there.
    private List<ConversationListener> conversationListeners;

    public ContainedConversation(ConversationContainer container, ConversationId id, ConversationLock lock, List<ConversationListener> conversationListeners) {
        this.conversationListeners = conversationListeners;
        this.container = container;
        this.id = id;
        this.lock = lock;
        // A plain HashMap, so null names and values are accepted.
        this.attributes = new HashMap();
    }

    @Override
    public ConversationId getId() {
        return id;
    }

    public void lock() {
        logger.debug("Locking conversation {}", id);
        lock.lock();
    }

    public Object getAttribute(Object name) {
        return attributes.get(name);
    }

    public void putAttribute(Object name, Object value) {
        logger.debug("Putting conversation attribute '{}' with value {}", name, value);
        attributes.put(name, value);
    }

    public void removeAttribute(Object name) {
        logger.debug("Removing conversation attribute '{}'", name);
        attributes.remove(name);
    }

    public void end() {
        logger.debug("Ending conversation {}", id);
        // Removal happens before listeners run, so a listener that looks this id up in the
        // container gets NoSuchConversationException.
        container.removeConversation(getId());
        for (ConversationListener listener : conversationListeners) {
            listener.conversationEnded(this);
        }
    }

    public void unlock() {
        logger.debug("Unlocking conversation {}", id);
        lock.unlock();
    }

    @Override
    public String toString() {
        return getId().toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ContainedConversation)) {
            return false;
        }
        // Instances with equal ids are equal even when they come from different containers. Each
        // container's id sequence starts at 1, so such collisions can occur.
        return id.equals(((ContainedConversation) obj).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
