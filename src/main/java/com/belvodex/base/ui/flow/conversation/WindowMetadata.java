/*
 * An immutable, serializable record of a window's title, flow id and return URL;
 * ConversationContainer holds one through its metadata property, which stays null until set.
 */
package com.belvodex.base.ui.flow.conversation;

import com.belvodex.ipb.base.annotations.Internal;

import java.io.Serializable;

@Internal
public class WindowMetadata implements Serializable{
	private static final long serialVersionUID = 5332851871422042594L;
	private String title;
	private	String flowId;
	private String returnUrl;
	
	
	public WindowMetadata(String title, String flowId, String returnUrl) {
		this.title = title;
		this.flowId = flowId;
		this.returnUrl = returnUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getFlowId() {
		return flowId;
	}

	public String getReturnUrl() {
		return returnUrl;
	}
}
