// Stand-in for Cling 1.0 ActionException: a failed action with its UPnP error code.
package org.teleal.cling.model.action;

public class ActionException extends Exception {

	private final int errorCode;

	public ActionException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public ActionException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
