package com.belvodex.base.ui.flow;

import com.belvodex.ipb.base.annotations.Internal;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.faces.render.RenderKitWrapper;
import javax.faces.render.ResponseStateManager;

import org.springframework.faces.webflow.FlowResponseStateManager;
import org.springframework.faces.webflow.JsfUtils;
import org.springframework.webflow.execution.RequestContextHolder;

/**
 * Writes the conversation's token, which {@link SecurityFlowExecutionListener} keeps in conversation scope, into the
 * javax.faces.ViewState field of flow views in place of the flow execution key that Spring Faces writes there. The
 * flow view's state stays in view scope as Spring Faces keeps it, the form's action URL carries the key, and MyFaces
 * counts a request as a postback by the presence of the field, whatever its value.
 */
@Internal
public class FlowTokenRenderKit extends RenderKitWrapper {

	private final RenderKit wrapped;

	public FlowTokenRenderKit(RenderKit wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public RenderKit getWrapped() {
		return wrapped;
	}

	@Override
	public ResponseStateManager getResponseStateManager() {
		ResponseStateManager manager = wrapped.getResponseStateManager();
		return JsfUtils.isFlowRequest() ? new TokenResponseStateManager(manager) : manager;
	}

	/**
	 * Spring Faces' manager of a flow view, writing the token where it writes the key.
	 */
	static class TokenResponseStateManager extends FlowResponseStateManager {

		TokenResponseStateManager(ResponseStateManager wrapped) {
			super(wrapped);
		}

		@Override
		public void writeState(FacesContext context, Object state) throws IOException {
			ResponseWriter writer = context.getResponseWriter();
			writer.startElement("input", null);
			writer.writeAttribute("type", "hidden", null);
			writer.writeAttribute("name", VIEW_STATE_PARAM, null);
			writer.writeAttribute("id", VIEW_STATE_PARAM, null);
			writer.writeAttribute("value", getViewState(context, state), null);
			writer.endElement("input");
		}

		/**
		 * Spring Faces keeps the state in view scope and answers the key; the token is answered instead.
		 */
		@Override
		public String getViewState(FacesContext context, Object state) {
			super.getViewState(context, state);
			return (String) RequestContextHolder.getRequestContext().getConversationScope().get(VIEW_STATE_PARAM);
		}
	}
}
