/*
 * Shared, reassignable default quality, starting as FLUENCY_DEFINITION.
 */
package org.teleal.cling.support.playqueue.callback.source;

import org.teleal.cling.support.playqueue.callback.model.EQuality;

public class QualityDefaults {
	public static EQuality	defaultQuality	= EQuality.FLUENCY_DEFINITION;
}
