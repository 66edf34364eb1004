package com.belvodex.base.ui.flow.conversation;

import com.belvodex.ipb.base.annotations.Internal;

import org.springframework.webflow.conversation.ConversationManager;

/**
 * ConversationManager that also exposes the container holding the conversations it creates.
 */
@Internal
public interface ContainedConversationManager extends ConversationManager {

    /**
     * Finds organizing object for all newly allocated conversations in current request.
     */
    ConversationContainer getConversationContainer();
}
