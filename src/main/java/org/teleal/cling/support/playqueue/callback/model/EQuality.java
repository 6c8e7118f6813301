package org.teleal.cling.support.playqueue.callback.model;

/**
 * Track quality of a play list. The ordinal is what the device receives in Quality.
 */
public enum EQuality {
	FLUENCY_DEFINITION, COMPRESS_DEFINITION
}
