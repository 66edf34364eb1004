/*
 * Callback that a ContainedConversation invokes for each listener after removing itself from its
 * container on end.
 */
package com.belvodex.base.ui.flow.conversation;

import com.belvodex.ipb.base.annotations.CanExtend;
import com.belvodex.ipb.base.annotations.CanInvoke;

import org.springframework.webflow.conversation.Conversation;

@CanInvoke
@CanExtend
public interface ConversationListener {
    void conversationEnded(Conversation conversation);
}
