/*
 * Serializable item holding a label, a name and a detail string, all starting empty; the detail is
 * private and reachable only through setShowitemDetail and getShowItemDetail.
 */
package com.galsaza.model.alarm;

import java.io.Serializable;

public class AlarmMainDataItem implements Serializable {
	public String mLabel = "";
	public String mName = "";
	private String showItemDetail = "";

	public AlarmMainDataItem() {
	}

	public void setShowitemDetail(String detail) {
		showItemDetail = detail;
	}

	public String getShowItemDetail() {
		return showItemDetail;
	}

}
