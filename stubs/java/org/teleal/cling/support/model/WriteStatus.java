// Stand-in for Cling 1.0 WriteStatus (org.teleal.cling.support.model.WriteStatus).
package org.teleal.cling.support.model;

public enum WriteStatus {
	WRITABLE,
	NOT_WRITABLE,
	UNKNOWN,
	MIXED
}
