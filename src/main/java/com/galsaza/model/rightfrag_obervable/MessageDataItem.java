/*
 * Serializable payload carrying one device's UUID string, which starts out empty.
 */
package com.galsaza.model.rightfrag_obervable;

import java.io.Serializable;

public class MessageDataItem implements Serializable {
	public String strDevUUID = "";

}
