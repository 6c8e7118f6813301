/*
 * Declares only the PathStatus enum, whose three values are SUCCESS, EXITS and ERROR.
 */
package com.galsaza.model.alarm.util;

public class FileUtils {
	public enum PathStatus {
		SUCCESS, EXITS, ERROR,
	}
}
