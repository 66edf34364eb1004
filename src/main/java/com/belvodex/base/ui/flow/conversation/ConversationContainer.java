/*
 * Holds the conversations of one window, along with window-level attributes, a last-access time
 * and optional metadata. New conversations get ids from a per-container counter starting at 1,
 * each with its own lock, and when the count exceeds the maximum the oldest one is ended. A
 * pending faces message links the methods. A failed lookup on an empty container, or a soft-limit
 * notice raised with no faces context, is stored and then shown under the "growl" client id on the
 * next conversation creation.
 */
package com.belvodex.base.ui.flow.conversation;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.datatypes.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.webflow.conversation.Conversation;
import org.springframework.webflow.conversation.ConversationId;
import org.springframework.webflow.conversation.ConversationParameters;
import org.springframework.webflow.conversation.NoSuchConversationException;
import org.springframework.webflow.conversation.impl.JdkConcurrentConversationLock;
import org.springframework.webflow.conversation.impl.SimpleConversationId;
import org.springframework.webflow.core.collection.LocalAttributeMap;
import org.springframework.webflow.core.collection.MutableAttributeMap;

@CanInvoke
@CanExtend
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ConversationContainer implements Serializable {
    private static final long serialVersionUID = 4967104772165800314L;

    private static final Logger logger = LoggerFactory.getLogger(ConversationContainer.class);

    // SessionBindingConversationManager copies the PublicCloneable entries from here into
    // containers opened from this window.
    private MutableAttributeMap attributes;

    private long accessedOn;
    // Zero or negative means unlimited, per maxExceeded.
    private int maxConversations;

    private List<Conversation> conversations;
    // Only ever increases, so the ids of ended conversations are not reused.
    private int conversationIdSequence;
    // Passed to each JdkConcurrentConversationLock; the manager supplies this value in seconds.
    private int lockTimeout;

    // A message waiting for a faces context in which to be displayed; it is cleared once shown.
    private FacesMessage warnMessage;
    private WindowMetadata metadata;

    public ConversationContainer(int maxConversations, int lockTimeout) {
        this.attributes = new LocalAttributeMap();
        this.accessedOn = DateUtils.getCurrentTimestamp().getTime();
        this.lockTimeout = lockTimeout;
        this.maxConversations = maxConversations;
        this.conversations = new ArrayList<Conversation>();
    }

    public int size() {
        return conversations.size();
    }

    public synchronized Conversation createConversation(ConversationParameters parameters, List<ConversationListener> conversationListeners) {
        ContainedConversation conversation = new ContainedConversation(this, nextId(), new JdkConcurrentConversationLock(lockTimeout), conversationListeners);
        // The name, caption and description from the parameters are kept as conversation
        // attributes.
        conversation.putAttribute("name", parameters.getName());
        conversation.putAttribute("caption", parameters.getCaption());
        conversation.putAttribute("description", parameters.getDescription());

        conversations.add(conversation);
        // The new conversation is added first and the oldest trimmed afterwards, e.g. with a
        // maximum of 1, creating a second conversation ends the first. end() calls back into
        // removeConversation, which re-enters this object's monitor on the same thread.
        if (maxExceeded()) {
            logger.debug("The maximum number of flow executions has been exceeded for the current user. Removing the oldest conversation with id: {}", conversations
                    .get(0).getId());
            conversations.get(0).end();
        }

        // Assumes a current FacesContext whenever a message is pending.
        if (warnMessage != null) {
            FacesContext.getCurrentInstance().addMessage("growl", warnMessage);
            warnMessage = null;
        }
        return conversation;
    }

    private ConversationId nextId() {
        return new SimpleConversationId(++conversationIdSequence);
    }

    public synchronized Conversation getConversation(ConversationId id) throws NoSuchConversationException {
        // Scans the conversations in creation order.
        Iterator it = conversations.iterator();
        while (it.hasNext()) {
            Conversation conversation = (Conversation) it.next();
            if (conversation.getId().equals(id)) {
                return conversation;
            }
        }
        // Only a miss on an empty container queues the expired notice; a miss on a non-empty
        // container queues nothing.
        if (conversations.isEmpty()) {
            warnMessage = createMessage(FacesMessage.SEVERITY_INFO, "expiredMsg", "expiredDetail");
        }
        throw new NoSuchConversationException(id);
    }

    private FacesMessage createMessage(FacesMessage.Severity severity, String title, String message) {
        // Title and detail are keys looked up in the base/ConversationManager bundle for the
        // default locale. A missing key throws MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle("base/ConversationManager");
        return new FacesMessage(severity, bundle.getString(title), bundle.getString(message));
    }

    public synchronized void markSoftLimitExceeded() {
        FacesMessage softLimitExpiredMessage = createMessage(FacesMessage.SEVERITY_WARN, "softExceedMsg", "softExceedDetail");

        final FacesContext facesContext = FacesContext.getCurrentInstance();
        // Without a faces context the warning waits in warnMessage, overwriting any message
        // already pending.
        if (facesContext == null) {
            warnMessage = softLimitExpiredMessage;
        } else {
            facesContext.addMessage("growl", softLimitExpiredMessage);
        }
    }

    public synchronized void removeConversation(ConversationId id) {
        Iterator it = conversations.iterator();
        while (it.hasNext()) {
            Conversation conversation = (Conversation) it.next();
            if (conversation.getId().equals(id)) {
                // Removes only the first match; an unknown id is ignored.
                it.remove();
                break;
            }
        }
    }

    private boolean maxExceeded() {
        return maxConversations > 0 && conversations.size() > maxConversations;
    }

    public MutableAttributeMap getAttributes() {
        return attributes;
    }

    public void updateAccessedOn() {
        // The manager refreshes this on each container lookup, and ConversationContainerMap
        // compares it with its soft-limit timeout.
        accessedOn = DateUtils.getCurrentTimestamp().getTime();
    }

    public long getAccessedOn() {
        return accessedOn;
    }

    public WindowMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(WindowMetadata metadata) {
        this.metadata = metadata;
    }

}
