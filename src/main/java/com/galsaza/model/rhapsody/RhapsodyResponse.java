package com.galsaza.model.rhapsody;

import java.io.Serializable;

/**
 * Answer of a login or logout through the speaker; errorCode and errorMessage are set when it
 * was refused.
 */
public class RhapsodyResponse implements Serializable {
	public String errorCode = "";
	public String errorMessage = "";
}
