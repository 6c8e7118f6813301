/*
 * A login answer whose toString shows only the error code and message.
 */
package com.galsaza.model.rhapsody;

/**
 * A login answer.
 */
public class RhapsodyLoginResponse extends RhapsodyResponse {

	@Override
	public String toString() {
		return "errorCode=" + errorCode + " errorMessage=" + errorMessage;
	}
}
