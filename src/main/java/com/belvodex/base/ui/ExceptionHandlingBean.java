/*
 * Serializable form object for the error page. It holds the exception being shown, its result
 * status, the printed stack trace and the view to go back to. ExceptionHandlingFormAction fills it
 * in setupForm and keeps it in flow scope.
 */
package com.belvodex.base.ui;

import com.belvodex.ipb.base.annotations.CanInvoke;
import com.belvodex.ipb.base.datatypes.ProcessingException;
import com.belvodex.ipb.base.datatypes.ResultStatus;

import java.io.Serializable;

@CanInvoke
public class ExceptionHandlingBean implements Serializable {

	private static final long serialVersionUID = 1L;

	
	/**
	 * Either an external return URL or the last breadcrumb request, as chosen by the form action.
	 */
	String previuosConsolidateView;
	
	/**
	 * Full printed stack trace of handledException.
	 */
	String exceptionStack;
	
	ProcessingException handledException;

	/**
	 * Copied from handledException when the form is set up, not computed on its own.
	 */
	ResultStatus resultStatus;

	public ResultStatus getResultStatus() {
		return resultStatus;
	}

	public void setResultStatus(ResultStatus resultStatus) {
		this.resultStatus = resultStatus;
	}

	public String getPreviuosConsolidateView() {
		return previuosConsolidateView;
	}

	public void setPreviuosConsolidateView(String previuosConsolidateView) {
		this.previuosConsolidateView = previuosConsolidateView;
	}

	public String getExceptionStack() {
		return exceptionStack;
	}

	public void setExceptionStack(String exceptionStack) {
		this.exceptionStack = exceptionStack;
	}

	public ProcessingException getHandledException() {
		return handledException;
	}

	public void setHandledException(ProcessingException handledException) {
		this.handledException = handledException;
	}

	
	
	
}
